/*
 * Verifies a phone number by SMS code before opening an order screen. A tap on the get button
 * sends the number to the validate endpoint, remembers it in requestedPhone and starts a 90-second
 * countdown. A Timer drives the countdown, and its ticks reach the views through handler. The code
 * is then submitted by a confirm tap or by the SMS ContentObserver registered in onCreate, which
 * reads the newest recent message. A server reply of code 200 saves the number, sets it as the
 * push alias and forwards it to one of two activities chosen by the form extra.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.redcap.R;
import com.example.redcap.mine.AgreementActivity;
import com.example.redcap.mine.AllOrderActivity2;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationActivity extends Activity implements View.OnClickListener {

	private EditText ed_phone_number;
	private Button bt_confirm_get;
	private Button bt_confirm_into;
	private HttpUtils httpUtils;
	private TextView tv_confirm_context;
	private TextView page_title;
	private EditText ed_confirmation_number;
	private Button tv_confirm_get2;
	private Timer timer;
	private SharedPreferences mPerferences;
	/**
	 * Value of the "form" extra. After a successful login, "mine" opens AllOrderActivity2 and any
	 * other value opens OrderWrite1Activity.
	 */
	private String stringExtra;
	/**
	 * Flags read from the launching intent and passed on unchanged to whichever activity follows a
	 * successful login.
	 */
	private boolean isJie = false;
	private boolean isSong = false;
	// 最近一次获取验证码所用的手机号
	private String requestedPhone;
	private String tag = "--ConfirmationActivity--";
	/**
	 * Created as a field on the main thread, so the timer thread's tick messages update the
	 * countdown button on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int num = msg.what;
			// Tick values run 90, 89, ... 1, so the zero branch is reached on the 91st tick, about
			// 90 seconds after the first.
			if (num > 0) {
				tv_confirm_get2.setText(num + "");
			} else {
				// 倒数结束---我们把倒数复位回来！
				tv_confirm_get2.setText("0");
				tv_confirm_get2.setVisibility(View.GONE);
				bt_confirm_get.setVisibility(View.VISIBLE);
				// Cancelling stops the ticks, which would otherwise keep arriving as negative
				// numbers and re-enter this branch.
				timer.cancel();
			}
		}
	};

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_confirmation);
		// 隐藏标题栏
		getActionBar().hide();
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("手机验证");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		mPerferences = PreferenceManager
				.getDefaultSharedPreferences(ConfirmationActivity.this);
		stringExtra = getIntent().getStringExtra("form");
		isJie = getIntent().getBooleanExtra("isJie", false);
		isSong = getIntent().getBooleanExtra("isSong", false);
		// 创建短信观察者
		observer = new SmsObserver(this, smsHandler);
		// 注册短信变化监听
		getContentResolver().registerContentObserver(SMS_INBOX, true, observer);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Back closes the screen. Every key, back included, returns false, so the event is
		// reported as not consumed.
		return false;
	}

	private void initView() {
		ed_phone_number = (EditText) findViewById(R.id.ed_phone_number);
		bt_confirm_get = (Button) findViewById(R.id.bt_confirm_get);
		tv_confirm_get2 = (Button) findViewById(R.id.tv_confirm_get2);
		ed_confirmation_number = (EditText) findViewById(R.id.ed_confirmation_number);
		bt_confirm_into = (Button) findViewById(R.id.bt_confirm_into);
		tv_confirm_context = (TextView) findViewById(R.id.tv_confirm_context);

		bt_confirm_get.setOnClickListener(this);
		bt_confirm_into.setOnClickListener(this);
		tv_confirm_context.setOnClickListener(this);

		httpUtils = new HttpUtils();
		// 设置http上传的线程数
		httpUtils.configRequestThreadPoolSize(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm_get:// 点击验证
			String number = ed_phone_number.getText().toString();
			// Only the length is checked. The countdown starts before getValidate tests the
			// network, so it runs even when no request is sent.
			if (number.length() == 11) {
				myTimerTask();
				System.out.println(tag + "接收验证码的手机号" + number);
				getValidate(Config.REDCAP_PHONE_VALIDATE, number);
			} else {
				Toast.makeText(ConfirmationActivity.this, "手机号输入有误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.bt_confirm_into:// 点击进入--回到发单的界面
			// Stops the countdown and restores the get button before validating, so a rejected
			// submission still lets the user request a new code.
			if (timer != null) {
				timer.cancel();
			}
			tv_confirm_get2.setVisibility(View.GONE);
			bt_confirm_get.setVisibility(View.VISIBLE);
			String number2 = ed_phone_number.getText().toString();
			String code = ed_confirmation_number.getText().toString();
			if (!number2.equals("")) {
				// The number must equal the one the last code was requested for, so editing the
				// field after requesting fails here even with 11 digits.
				if (number2.length() == 11 && number2.equals(requestedPhone)) {
					if (code.equals("")) {
						Toast.makeText(ConfirmationActivity.this, "请输入验证码！", Toast.LENGTH_SHORT)
								.show();
					} else {
						LoginRedcap(Config.REDCAP_PHONE_VALIDATE2, code);
					}
				} else {
					Toast.makeText(ConfirmationActivity.this, "手机号输入有误，请重新输入", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(ConfirmationActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.tv_confirm_context:// 点击查看使用协议
			Intent intent_agreement = new Intent(ConfirmationActivity.this, AgreementActivity.class);
			startActivity(intent_agreement);
			break;
		}
	}

	// 保存输入的手机号到配置文件中
	private void savePhoneNumber(String phoneNumber) {
		// The same number goes under both keys, and commit writes it synchronously.
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("phoneNumber", phoneNumber);
		mEditor.putString("phoneNumber2", phoneNumber);
		mEditor.commit();
	}

	/**
	 * Each call makes a new Timer in timer. The counter i belongs to the new task, so every
	 * countdown restarts at 90.
	 */
	private void myTimerTask() {
		TimerTask task = new TimerTask() {
			int i = 90;

			@Override
			public void run() {
				// 需要做的事:发送消息
				Message msg = new Message();
				msg.what = i--;
				handler.sendMessage(msg);
			}
		};
		timer = new Timer();
		tv_confirm_get2.setVisibility(View.VISIBLE);
		bt_confirm_get.setVisibility(View.GONE);
		// 以每秒一次的频率执行 task代表要请求的时间 0代表从什么时候开始请求 1000间隔多少毫秒请求一次
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Posts the code to url and routes onward on a 200 reply. bt_confirm_into is made clickable
	 * again on no network, on failure and on success, which undoes the disable done by the SMS
	 * path.
	 */
	private void LoginRedcap(final String url, String code) {
		// 判断网络是否可用
		boolean connected = NetWorkInfo.getInstance(ConfirmationActivity.this)
				.isNetWorkConnected();
		if (!connected) {
			Toast.makeText(ConfirmationActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
			bt_confirm_into.setClickable(true);
		} else {// 有网络
				// 构造参数
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("code", code));
			// Captured now, so the callback uses the number this code was requested for even if
			// another code request replaces requestedPhone before the reply.
			final String phoneNumber = requestedPhone;
			System.out.println(tag + "提交数据---");
			params.addBodyParameter(nameValuePairs);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						// One dialog per request. onStart configures it, onLoading shows it, and
						// onFailure or onSuccess dismisses it, each guarded by isFinishing.
						ProgressDialog dialog = new ProgressDialog(
								ConfirmationActivity.this);

						@Override
						public void onStart() {
							super.onStart();
							// 对话框样式为圆形
							dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							dialog.setTitle("登录中...");
							dialog.setCancelable(false);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							if (!ConfirmationActivity.this.isFinishing()) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Toast.makeText(ConfirmationActivity.this,
									"服务器连接失败！", Toast.LENGTH_SHORT).show();
							bt_confirm_into.setClickable(true);
							if (!ConfirmationActivity.this.isFinishing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (!ConfirmationActivity.this.isFinishing()) {
								dialog.dismiss();
							}
							bt_confirm_into.setClickable(true);
							String result = responseInfo.result;
							System.out.println(tag + "返回数据----" + result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								// Success here is the string "200", while the code request treats
								// "0" as success.
								if (code.equals("200")) {
									String data = jsonObject.getString("message");
									if (stringExtra.equals("mine")) {
										Intent intent = new Intent(
												ConfirmationActivity.this,
												AllOrderActivity2.class);
										intent.putExtra("phoneNumber", phoneNumber);
										intent.putExtra("isJie", isJie);
										intent.putExtra("isSong", isSong);
										startActivity(intent);
										finish();
									}else {
										Intent intent_handle = new Intent(
												ConfirmationActivity.this,
												OrderWrite1Activity.class);
										intent_handle.putExtra("phoneNumber", phoneNumber);
										intent_handle.putExtra("isJie", isJie);
										intent_handle.putExtra("isSong", isSong);
										startActivity(intent_handle);
										finish();
									}
									// finish() only asks for the activity to close. These lines
									// still run, so the number is saved in both branches.
									savePhoneNumber(phoneNumber);
									// 调用接口设置设备别名()Push后台可以通过别名来筛选发送目标：强绑定手机号
									JPushInterface.setAlias(getApplication(), phoneNumber, null);
									System.out.println(tag + "数据位-----" + data);
								} else {
									// Any other code shows the server's message in a dialog that
									// cannot be cancelled; its button only closes it.
									String data = jsonObject.getString("message");
									if (!ConfirmationActivity.this.isFinishing()) {
										new AlertDialog.Builder(ConfirmationActivity.this)
												.setCancelable(false)
												.setTitle("注意！")
												.setMessage(data)
												.setPositiveButton("确定",new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														}).show();
									}
								}
							} catch (JSONException e) {
								// A reply that is not JSON or lacks code or message ends here and
								// is only printed. The confirm button was already made clickable
								// above.
								e.printStackTrace();
							}

						}

						@Override
						public void onCancelled() {
							super.onCancelled();

						}
					});
		}
	}

	/**
	 * Requests an SMS code for number. requestedPhone is set before the reply, so it holds this
	 * number even if the request then fails. With no network, it keeps its earlier value.
	 */
	private void getValidate(final String url, String number) {
		// 判断网络是否可用
		boolean connected = NetWorkInfo.getInstance(ConfirmationActivity.this)
				.isNetWorkConnected();
		if (!connected) {
			Toast.makeText(ConfirmationActivity.this, "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
		} else {// 有网络
				// 构造参数
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("phone", number));
			requestedPhone = number;
			System.out.println(tag + "提交数据---" + nameValuePairs);
			params.addBodyParameter(nameValuePairs);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Toast.makeText(ConfirmationActivity.this,
									"服务器睡着了！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								// Code "0" means the SMS was sent, and its message appears as a
								// toast. Any other code shows the message in a dialog, skipped
								// when the activity is finishing.
								if (code.equals("0")) {
									String data = jsonObject
											.getString("message");
									Toast.makeText(ConfirmationActivity.this,
											data, Toast.LENGTH_SHORT).show();
									System.out.println(tag + "数据位----" + data);

								} else {
									String data = jsonObject
											.getString("message");
									if (!ConfirmationActivity.this.isFinishing()) {
										new AlertDialog.Builder(
												ConfirmationActivity.this)
												.setTitle("注意！").setMessage(data)
												.setPositiveButton("确定", null)
												.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	// 得到所有信息服务中心的手机发来的信息
	public Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Reads only the newest SMS dated within the last two minutes (2 * 60 * 1000 = 120000 ms
	 * before now). When its body has the marker text, it takes the first run of four digits as the
	 * code and submits it the same way as a confirm tap.
	 */
	public void getSmsFromPhone() {

		ContentResolver cr = getContentResolver();
		String where = " date > " + (System.currentTimeMillis() - 2 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, new String[] { "_id", "address",
				"person", "date", "type", "body" }, where, null, "date desc");
		if (cur != null) {
			int count = cur.getCount();
			System.out.println(tag + "count---" + count);
			// On a fresh cursor, moveToNext lands on the first row, which with "date desc" is the
			// newest. Older rows are ignored.
			if (cur.moveToNext()) {
				// 这里我是要获取自己短信服务号码中的验证码~~
				String body = cur.getString(cur
						.getColumnIndex("body"));
				System.out.println(tag + "body---");
				if (body.contains("轻松行验证码")) {
					Pattern pattern = Pattern.compile("[0-9]{4}");
					Matcher matcher = pattern.matcher(body);
					// onChange can fire several times for one message, and skipping a code equal
					// to the field's current text keeps the same code from being submitted again.
					// For a body containing "5821", the group is "5821".
					if (matcher.find() && !matcher.group().equals(
							ed_confirmation_number.getText().toString())) {
						String group = matcher.group();
						System.out.println(tag + "group---");
						// The group is always exactly four digits, so this substring returns it
						// unchanged.
						String substring = group.substring(0, 4);
						System.out.println(tag + "--验证码-");
						ed_confirmation_number.setText(substring);

						if (timer != null) {
							timer.cancel();
						}
						tv_confirm_get2.setVisibility(View.GONE);
						bt_confirm_get.setVisibility(View.VISIBLE);
						String number2 = ed_phone_number.getText().toString();
						String code = ed_confirmation_number.getText()
								.toString();
						if (!number2.equals("")) {
							if (number2.length() == 11 && number2.equals(requestedPhone)) {
								if (code.equals("")) {
									Toast.makeText(ConfirmationActivity.this,
											"请输入验证码！", Toast.LENGTH_SHORT).show();
								} else {
									// Stays unclickable until LoginRedcap's no-network branch or
									// one of its callbacks sets it clickable again.
									bt_confirm_into.setClickable(false);
									LoginRedcap(
											Config.REDCAP_PHONE_VALIDATE2, code);
								}
							} else {
								Toast.makeText(ConfirmationActivity.this,
										"手机号输入有误，请重新输入", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ConfirmationActivity.this,
									"请输入手机号！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// Closed only when the query returned a cursor. A null cursor skips the whole read.
			cur.close();
		}
	}

	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			// The handler passed in onCreate is smsHandler, created on the main thread. onChange
			// therefore runs there, and getSmsFromPhone can change views.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Registered with descendants included, so any change under the SMS URI triggers a
			// read, not only a new message.
			getSmsFromPhone();
		}
	}

	private SmsObserver observer;
	/**
	 * Initialised as a field, so it is set before onCreate registers the observer on it.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销短信监听
		getContentResolver().unregisterContentObserver(observer);
		if (timer != null) {
			timer.cancel();
		}
	}
}
