/*
 * Runs the "mine" tab, where a user logs in with a phone number and an SMS code, and opens the
 * order, about and agreement screens. Login state is the "phoneNumber" entry in the default
 * SharedPreferences. The prompt text "请输入手机号" marks that no number is saved, and that decides
 * whether the confirmation panel shows and where the order tap leads. Asking for a code starts a
 * 90-second Timer, and its ticks reach the views through handler. An SMS ContentObserver calls
 * getSmsFromPhone, which fills in a four-digit code from a recent message and submits it through
 * LoginRedcap. Both network calls share one HttpUtils.
 */
package com.example.redcap.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.redcap.R;
import com.example.redcap.dingdan.ConfirmationActivity;
import com.example.redcap.mine.AboutActivity;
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

public class MineFragment extends Fragment implements View.OnClickListener {
	private TextView tv_order_all;
	private TextView tv_confirm_context_mine;
	private TextView tv_order_relation;
	private Button bt_exit_login;
	private LinearLayout ll_confirmation;
	private EditText ed_phone_number_mine;
	private Button bt_confirm_get_mine;
	private Button tv_confirm_get2_mine;
	private EditText ed_confirmation_number_mine;
	private Button bt_confirm_into_mine;
	private SharedPreferences mPerferences;
	private String currentPhoneNumber;
	private String tag = "-MineFragment--";
	private HttpUtils httpUtils;
	private Timer timer;
	private SmsObserver observer;

	/**
	 * Gets the countdown value in msg.what from the TimerTask. It is built on the fragment's
	 * thread, so these view changes run there and not on the Timer thread. Positive values are
	 * shown as they come; zero swaps back to the request button and cancels the timer, so a full
	 * run shows 90 down to 1 and then resets.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int num = msg.what;
			if (num > 0) {
				tv_confirm_get2_mine.setText(num + "");
			} else {
				tv_confirm_get2_mine.setText("0");
				tv_confirm_get2_mine.setVisibility(View.GONE);
				bt_confirm_get_mine.setVisibility(View.VISIBLE);
				timer.cancel();
			}

		};
	};
	/**
	 * Handles no messages itself; it only gives SmsObserver the thread that its onChange calls are
	 * delivered on.
	 */
	public Handler smsHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		};
		
	};
	/**
	 * Root SMS URI. It is registered with notifyForDescendants true, so a change under any of its
	 * sub-paths triggers the observer, and getSmsFromPhone queries the same URI.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_mine, container, false);
		tv_order_all = (TextView) view.findViewById(R.id.tv_order_all);
		tv_order_relation = (TextView) view
				.findViewById(R.id.tv_order_relation);
		bt_exit_login = (Button) view.findViewById(R.id.bt_exit_login);
		ll_confirmation = (LinearLayout) view
				.findViewById(R.id.ll_confirmation);
		ed_phone_number_mine = (EditText) view
				.findViewById(R.id.ed_phone_number_mine);
		bt_confirm_get_mine = (Button) view
				.findViewById(R.id.bt_confirm_get_mine);
		tv_confirm_get2_mine = (Button) view
				.findViewById(R.id.tv_confirm_get2_mine);
		ed_confirmation_number_mine = (EditText) view
				.findViewById(R.id.ed_confirmation_number_mine);
		bt_confirm_into_mine = (Button) view
				.findViewById(R.id.bt_confirm_into_mine);
		tv_confirm_context_mine = (TextView) view
				.findViewById(R.id.tv_confirm_context_mine);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();

		httpUtils = new HttpUtils();
		// A pool of one thread makes code requests and login requests run one at a time, in the
		// order they are sent.
		httpUtils.configRequestThreadPoolSize(1);

		mPerferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The prompt text doubles as the "no saved number" marker; any other stored value counts
		// as a logged-in number.
		currentPhoneNumber = mPerferences.getString("phoneNumber", "请输入手机号");

		if (!(currentPhoneNumber.equals("请输入手机号"))) {
			ll_confirmation.setVisibility(View.GONE);
		}
		//保存内容观察者，监听短信的收发
		observer = new SmsObserver(getActivity(), smsHandler);
		//注册内容观察者
		getActivity().getContentResolver().registerContentObserver(SMS_INBOX, true, observer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the preference again, so a number saved while the fragment was in the background
		// hides the panel on return. This path only hides the panel and never shows it again.
		if (!(mPerferences.getString("phoneNumber", "请输入手机号").equals("请输入手机号"))) {
			ll_confirmation.setVisibility(View.GONE);
		}
	}

	/**
	 * The countdown button tv_confirm_get2_mine gets no listener, so tapping it while it counts
	 * does nothing.
	 */
	private void initView() {
		tv_order_all.setOnClickListener(this);
		tv_order_relation.setOnClickListener(this);
		bt_exit_login.setOnClickListener(this);
		bt_confirm_get_mine.setOnClickListener(this);
		bt_confirm_into_mine.setOnClickListener(this);
		tv_confirm_context_mine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_all:
			// Reads the preference on each tap, because logging in and out change it after
			// onViewCreated.
			currentPhoneNumber = mPerferences.getString("phoneNumber", "请输入手机号");
			if (currentPhoneNumber.equals("请输入手机号")) {
				Intent intent_confirm = new Intent(getActivity(),
						ConfirmationActivity.class);
				intent_confirm.putExtra("form", "mine");
				startActivity(intent_confirm);
			} else {
				Intent intent = new Intent(getActivity(),
						AllOrderActivity2.class);
				intent.putExtra("phoneNumber", currentPhoneNumber);
				System.out.println(tag + "phoneNumber-----"
						+ currentPhoneNumber);
				startActivity(intent);
			}
			break;
		case R.id.tv_order_relation:
			Intent intent2 = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.bt_exit_login:
			SharedPreferences.Editor mEditor = mPerferences.edit();
			// Logout writes the marker text back instead of removing the key, so every marker
			// check reads the user as logged out; "phoneNumber2" keeps its old value.
			mEditor.putString("phoneNumber", "请输入手机号");
			mEditor.commit();
			Toast.makeText(getActivity(), "退出登录成功！", Toast.LENGTH_SHORT).show();
			ll_confirmation.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_confirm_get_mine:
			String number = ed_phone_number_mine.getText().toString();
			// Only the length is checked, so any 11 characters start the countdown. The countdown
			// starts before getValidate checks the network, so it still runs when that request is
			// never sent.
			if (number.length() == 11) {
				myTimerTask();
				System.out.println(tag + "接收验证码的手机号" + number);
				getValidate(Config.REDCAP_PHONE_VALIDATE, number);
			} else {
				Toast.makeText(getActivity(), "手机号输入有误，请重新输入", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.bt_confirm_into_mine:
			// The countdown ends and the request button comes back before any input is checked, so
			// even a rejected attempt resets it.
			if (timer != null) {
				timer.cancel();
			}
			tv_confirm_get2_mine.setVisibility(View.GONE);
			bt_confirm_get_mine.setVisibility(View.VISIBLE);

			String number2 = ed_phone_number_mine.getText().toString();
			String code = ed_confirmation_number_mine.getText().toString();

			if (!(number2.equals(""))) {
				if (number2.length() == 11) {
					if (code.equals("")) {
						Toast.makeText(getActivity(), "请输入验证码！",
								Toast.LENGTH_SHORT).show();
					} else {
						// Only the code is posted. The number is read from the field later, inside
						// the success callback, and that is the number saved.
						LoginRedcap(Config.REDCAP_PHONE_VALIDATE2, code);
					}
				} else {
					Toast.makeText(getActivity(), "手机号输入有误，请重新输入",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "请输入手机号！", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.tv_confirm_context_mine:
			Intent intent_agreement = new Intent(getActivity(),
					AgreementActivity.class);
			startActivity(intent_agreement);
			break;
		}
	}

	/**
	 * Stores the same number under "phoneNumber", which this fragment reads, and "phoneNumber2".
	 * commit writes synchronously before returning.
	 */
	private void savePhoneNumber(String phoneNumber) {
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("phoneNumber", phoneNumber);
		mEditor.putString("phoneNumber2", phoneNumber);
		mEditor.commit();
	}

	/**
	 * Each call builds a new Timer and task, so secondsLeft starts again at 90. Ticks at 0, 1000,
	 * 2000 ms and so on post 90, 89, ... 0, and handler cancels the timer on 0. The request button
	 * is hidden meanwhile, so it cannot start a second timer until handler restores it.
	 */
	private void myTimerTask() {
		TimerTask task = new TimerTask() {
			int secondsLeft = 90;

			@Override
			public void run() {
				Message msg = new Message();
				// The post-decrement sends the current value and then lowers it, so the first
				// message carries 90.
				msg.what = secondsLeft--;
				handler.sendMessage(msg);
			}
		};
		timer = new Timer();
		tv_confirm_get2_mine.setVisibility(View.VISIBLE);
		bt_confirm_get_mine.setVisibility(View.GONE);
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Every outcome here leaves the confirm button clickable again, undoing the disable that
	 * getSmsFromPhone sets before calling. This includes no network, a request failure and any
	 * response.
	 */
	private void LoginRedcap(String url, String code) {
		// 判断网络是否可用
		if (!(NetWorkInfo.getInstance(getActivity()).isNetWorkConnected())) {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
			bt_confirm_into_mine.setClickable(true);
		} else {
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("code", code));

			params.addBodyParameter(nameValuePairs);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String errorMessage) {
							Toast.makeText(getActivity(), "数据请求失败，请您稍后重试！",
									Toast.LENGTH_SHORT).show();
							bt_confirm_into_mine.setClickable(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							bt_confirm_into_mine.setClickable(true);

							System.out.println(tag + "返回数据----" + result);

							try {
								JSONObject jsonObject = new JSONObject(result);
								// Success for login is code "200", while getValidate treats "0" as
								// success. A missing "code" or "message" throws a JSONException
								// that is only printed, so the user sees nothing.
								if (jsonObject.getString("code").equals("200")) {
									String string = jsonObject
											.getString("message");

									// On success the panel hides, the field's number is saved, and
									// the same number becomes the JPush alias for this device.
									ll_confirmation.setVisibility(View.GONE);
									savePhoneNumber(ed_phone_number_mine
											.getText().toString());
									JPushInterface.setAlias(getActivity(),
											ed_phone_number_mine.getText().toString(), null);
									System.out.println(tag + "数据位-----" + string);
								} else {
									String string = jsonObject
											.getString("message");
									new AlertDialog.Builder(getActivity())
											.setTitle("注意！").setMessage(string)
											.setPositiveButton("确定", null)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Posts the number as "phone". A code of "0" shows the server message as a toast; any other
	 * code shows it in a dialog. A failure does not stop the countdown that onClick already
	 * started.
	 */
	private void getValidate(String url, String number) {
		// 判断网络是否可用
		if (!(NetWorkInfo.getInstance(getActivity()).isNetWorkConnected())) {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("phone", number));

			System.out.println(tag + "提交数据---" + nameValuePairs);

			params.addBodyParameter(nameValuePairs);

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String errorMessage) {
							Toast.makeText(getActivity(), "数据请求失败，请您稍后重试！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {

								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("code").equals("0")) {
									String string = jsonObject
											.getString("message");

									Toast.makeText(getActivity(), string,
											Toast.LENGTH_SHORT).show();

									System.out.println(tag + "数据位-----" + string);
								} else {
									String string = jsonObject
											.getString("message");
									new AlertDialog.Builder(getActivity())
											.setTitle("注意！").setMessage(string)
											.setPositiveButton("确定", null)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	/**
	 * 短信数据库变化时调用：查询2分钟内最新的一条短信，若为轻松行验证码短信，则提取4位验证码填入并直接登录
	 * */
	
	public void getSmsFromPhone() {
		//1.获取内容解析者
		ContentResolver cr = getActivity().getContentResolver();
		//查询条件 大于2分钟内
		String where = " date > " + (System.currentTimeMillis() - 2*60*1000);
		//2.查询内容
		Cursor cur = cr.query(SMS_INBOX, new String[]{"_id", "address", "person", "date", "type", "body"}, where, null, "date desc");
		
		//3.取最新的一条短信
		if(cur != null)
		{
			// The cursor holds only messages dated within the last two minutes, newest first; the
			// count is only logged.
			int count = cur.getCount();
			System.out.println(tag + "---count---" + count);
			//4. 查询短信正文
			if(cur.moveToNext())
			{
				// Only the first row, the newest message, is examined. A newer unrelated message
				// inside the window hides an earlier code message.
				String body = cur.getString(cur.getColumnIndex("body"));
				//5.判断是否包含特定短信   轻松行特定验证码
				if(body.contains("轻松行验证码"))
				{
					// Takes the first run of four digits in the body. For "…123456…" the match is
					// "1234", and substring(0, 4) leaves it unchanged.
					Pattern pattern=Pattern.compile("[0-9]{4}");  
				    Matcher matcher=pattern.matcher(body);  
				    // A code equal to what the field already holds is skipped. This stops repeated
				    // change notifications for the same message from submitting it twice.
				    if (matcher.find() && !matcher.group().equals(
				    		ed_confirmation_number_mine.getText().toString())){
				        String group = matcher.group(); 
				        String res = group.substring(0, 4);
				        
				        ed_confirmation_number_mine.setText(res);
						
						if (timer != null) {
							timer.cancel();
						}
						// Repeats the manual confirm path: stop the countdown, restore the request
						// button, then run the same number and code checks.
						tv_confirm_get2_mine.setVisibility(View.GONE);
						bt_confirm_get_mine.setVisibility(View.VISIBLE);

						String number2 = ed_phone_number_mine.getText().toString();
						String code = ed_confirmation_number_mine.getText().toString();

						if (!(number2.equals(""))) {
							if (number2.length() == 11) {
								if (code.equals("")) {
									Toast.makeText(getActivity(), "请输入验证码！",
											Toast.LENGTH_SHORT).show();
								} else {
									//设定注册按钮不可点
									bt_confirm_into_mine.setClickable(false);
									// The button is disabled first, so a manual tap cannot send a
									// second login while this one runs; LoginRedcap enables it
									// again.
									LoginRedcap(Config.REDCAP_PHONE_VALIDATE2, code);
								}
							} else {
								Toast.makeText(getActivity(), "手机号输入有误，请重新输入",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "请输入手机号！", Toast.LENGTH_SHORT)
									.show();
						}

				    }
				}
			}
			// Closed only when the query returned a cursor; when cursor is null there is nothing
			// to release.
			cur.close();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so each created view has one observer.
		// Without it, SMS changes would keep calling into a fragment whose views are gone.
		getActivity().getContentResolver().unregisterContentObserver(observer);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 捕获短信的状态，即短信的内容变化，例如，收到短信状态变化
	 */
	
	class SmsObserver extends ContentObserver	{
		/**
		 * The context argument is not used; the handler only decides which thread onChange runs
		 * on.
		 */
		public SmsObserver(Context context,Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			//获取系统短信内容变化，需要注册短信收发的监听内容
			//查询界面正在运行的activity的全路径
			ComponentName cn = ((ActivityManager)Config.MCONTEXT.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
			String className = cn.getClassName();
			System.out.println(tag + "className" + "---" + className);
			if(className.equals("com.example.redcap.MainActivity"))
			{
				getSmsFromPhone();
			}
		
		}
	}
}
