/*
 * Reads this app's own package info and shows its version name and version code in two lines under
 * a title bar. Tapping the title closes the screen.
 */
package com.example.redcap.mine;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.redcap.R;

/**
 * 版本信息：显示本应用的版本名和版本号
 */
public class VersionActivity extends Activity {
	private TextView page_title;
	private TextView tv1;
	private TextView tv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getActionBar().hide();
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("版本信息");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		try {
			// Flag 0 asks for no extra package data; the version name and code are part of the
			// basic record.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv1.setText("版本名称：" + info.versionName);
			tv2.setText("版本号：" + info.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
