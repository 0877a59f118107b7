/*
 * Shows the about screen with the action bar hidden, using the title text as a back control and
 * two buttons that open AgreementActivity and VersionActivity. initView must run before the button
 * listeners are attached, and the back key and the home item both close the screen.
 */
package com.example.redcap.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.redcap.R;

@SuppressLint("NewApi")
public class AboutActivity extends Activity {
	private TextView page_title;
	private Button tv_order_protocol;
	private Button tv_order_relata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about2);
		getActionBar().hide();
		page_title=(TextView)findViewById(R.id.page_title);
		page_title.setText("关于");
		// Tapping the title closes this screen, standing in for the hidden action bar's back
		// arrow.
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Fills the two button fields; the listener calls below would meet null fields if this ran
		// after them.
		initView();
		
		tv_order_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_agreement=new Intent(AboutActivity.this,AgreementActivity.class);
				startActivity(intent_agreement);
			}
		});
		tv_order_relata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_agreement=new Intent(AboutActivity.this,VersionActivity.class);
				startActivity(intent_agreement);
			}
		});
	}
	
	private void initView() {
		tv_order_protocol=(Button)findViewById(R.id.tv_order_protocol);
		tv_order_relata=(Button)findViewById(R.id.tv_order_relata);
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity; every key, back included, is reported as not
		// handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	

}
