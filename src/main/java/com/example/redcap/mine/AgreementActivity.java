/*
 * Shows the agreement layout with a title bar; tapping the title closes the screen, so the title
 * serves as the only back control here.
 */
package com.example.redcap.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.redcap.R;

/**
 * 服务协议：协议正文写在布局里
 */
public class AgreementActivity extends Activity {
	private TextView page_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agreement);
		getActionBar().hide();
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("服务协议");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
