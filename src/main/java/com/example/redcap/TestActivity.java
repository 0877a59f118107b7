/*
 * Shows the alert text of a notification the user opened. One second later it acts on that text.
 * If no phone number is stored, it goes to ConfirmationActivity. If the alert holds an id in
 * parentheses, it fetches that order and opens its detail screen. The phone number comes from the
 * default SharedPreferences, where the literal "请输入手机号" doubles as the not-set default. Tapping
 * the title or pressing back returns to MainActivity and finishes this screen.
 */
package com.example.redcap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.dingdan.ConfirmationActivity;
import com.example.redcap.mine.OrderDetailActivity2b;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity{
	private TextView page_title, tv_notitfication;
	private String content, phoneNumber;
	private SharedPreferences mPerferences;
	private String tag="--TestActivity--";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notitfication_context);
		getActionBar().hide();
		page_title = (TextView) findViewById(R.id.page_title);
		tv_notitfication = (TextView) findViewById(R.id.tv_notitfication);
		page_title.setText("通知信息");
		page_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestActivity.this, MainActivity.class);
				startActivity(intent);
				finish();

			}
		});
		
		Intent intent = getIntent();
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default here is the same literal the timer task compares against, so a missing key
		// counts as no phone number. Changing one literal means changing the other.
		phoneNumber = mPerferences.getString("phoneNumber", "请输入手机号");
		
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			// The alert text is kept in content so the timer task can pull the order id out of it
			// later.
			content = bundle.getString(JPushInterface.EXTRA_ALERT);
			tv_notitfication.setText("系统提示 : " + content);
		}
		// Runs on the Timer's own thread one second after onCreate. The isFinishing check skips
		// all work if the user already left through the title or the back key.
		TimerTask timerTask = new TimerTask(){
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (phoneNumber.equals("请输入手机号")) {
					Intent intent_confirm = new Intent(TestActivity.this, ConfirmationActivity.class);
					intent_confirm.putExtra("form", "mine");
					startActivity(intent_confirm);
					finish();
				}else if (content.indexOf(")") > content.indexOf("(") && content.indexOf("(") >= 0) {
					// Toast and request setup need the main thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The id is the text between the first "(" and the first ")". It is
							// taken only when "(" exists and ")" comes after it, e.g. "订单(12345)"
							// yields "12345". Text with no such pair matches neither branch, so
							// the screen simply stays open.
							getListData(content.substring(content.indexOf("(")+1, content.indexOf(")")));
						}
					});
				}
				
			}
		}; 
		new Timer().schedule(timerTask, 1000); 
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly starts MainActivity and finishes this screen. super.onKeyDown is still
		// called afterwards for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Posts the order id to Config.REDCAPID_GET_INFO. On code "200" it opens OrderDetailActivity2b
	 * with the parsed order, the phone number and the server's currentTime. When offline it only
	 * shows a toast.
	 */
	public void getListData(String id){
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The order id travels as the "orderid" form field of the POST body.
			nameValuePairs.add(new BasicNameValuePair("orderid",id));
			params.addBodyParameter(nameValuePairs );
			
			System.out.println(tag+"-->>"+nameValuePairs);
			HttpRequest.HttpMethod type = HttpRequest.HttpMethod.POST;
			
			httpUtils.send(type, Config.REDCAPID_GET_INFO, params,
					new RequestCallBack<String>() {
				// These callback fields are filled only on a "200" reply and are then passed on as
				// extras.
				private RedcapOrder2 redcapOrder;
				private String currentTime;

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);

								// A reply with any other code is ignored without feedback. A
								// malformed body, or a missing "data" or "currentTime" key, throws
								// JSONException, which is only printed.
								if (jsonObject.getString("code").equals("200")) {
									JSONObject jsonObject2 = jsonObject	.getJSONObject("data");
									currentTime = jsonObject.getString("currentTime"); 
									 redcapOrder = JSON	.parseObject(jsonObject2.toString(), RedcapOrder2.class);
									System.out.println(tag+"点击对话框得到数据为---" + redcapOrder);
								Intent intent = new Intent(TestActivity.this, OrderDetailActivity2b.class);
								intent.putExtra("redcapOrder", redcapOrder);
								intent.putExtra("phoneNumber", phoneNumber);
								intent.putExtra("currentTime", currentTime);
								startActivity(intent);
								// Because this screen finishes, back from the detail screen does
								// not return here.
								finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// On failure only a toast is shown, and this screen stays open.
							Toast.makeText(TestActivity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();

						}
					});
		}
	}
}
