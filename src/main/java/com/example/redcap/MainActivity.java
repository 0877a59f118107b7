/*
 * Hosts a three-page ViewPager with a tab bar and coordinates the app's background work around it.
 * The phone number saved in default preferences is the shared key: it sets the JPush alias and
 * decides what the push dialog does. Broadcast push messages open a dialog, and confirming it can
 * fetch an order by the id found in parentheses and open its detail screen. At startup it also
 * checks the server's version code and may download an APK on a worker thread, feeding progress to
 * a main-thread Handler. It also seeds station data from assets into the database in the
 * background.
 */
package com.example.redcap;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.example.redcap.adapter.MyFragmentAdapter;
import com.example.redcap.bean.MajorStationCode;
import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.bean.StationCode;
import com.example.redcap.dingdan.ConfirmationActivity;
import com.example.redcap.fragment.MineFragment;
import com.example.redcap.fragment.ServiceFragment;
import com.example.redcap.fragment.TicketsFragment;
import com.example.redcap.mine.OrderDetailActivity2b;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.example.redcap.utils.NewHttpUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own tab click listener and page change listener, so taps and swipes both end in
 * onPageSelected, which keeps the tab highlight in step.
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager main_viewpager;
	private TextView navigation_tv_tickets, navigation_tv_services,
			navigation_tv_mine;
	private MyFragmentAdapter fragmentAdapter;
	/**
	 * Index of the highlighted tab; it starts at 1 to match setCurrentItem(1) in onCreate, and
	 * onPageSelected uses it to clear the previous tab.
	 */
	private int oldPageId = 1;
	private ArrayList<Fragment> fragments;
	/**
	 * Time of the last back press that showed the exit toast; 0 at start, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;
	public static boolean isRefrshMine = false;// 是否刷新Myfragment 的listview
	private SharedPreferences mPerferences;
	private String tag = "-MainActivity--";
	/**
	 * Tabs in page order, so a ViewPager position indexes straight into this array.
	 */
	private TextView[] navigationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_main);
		initView();
		initFragment();
		Config.MCONTEXT = MainActivity.this;
		Config.ACTIVITY = MainActivity.this;
		fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(),
				fragments);
		main_viewpager.setAdapter(fragmentAdapter);
		// With a limit of 3 and only three pages, every fragment stays alive while the user
		// switches tabs.
		main_viewpager.setOffscreenPageLimit(3);
		main_viewpager.setOnPageChangeListener(this);
		main_viewpager.setCurrentItem(1);
		// Highlights the starting tab directly, so the colour matches oldPageId before any page
		// change arrives.
		navigationId[oldPageId].setBackgroundResource(R.color.powderblue4);

		// 获取手机号码
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The placeholder default doubles as the "no number saved" marker; onCreate and the
		// dialog's OK button both compare against this exact string.
		phoneNumber = mPerferences.getString("phoneNumber2", "请输入手机号");
		System.out.println(tag + "--手机号---" + phoneNumber);
		JPushInterface.init(this);
		// An alias is only registered when a real number is stored, tying pushes to that number.
		if (!phoneNumber.equals("请输入手机号")) {
			JPushInterface.setAlias(getApplication(), phoneNumber,
					new TagAliasCallback() {

						@Override
						public void gotResult(int responseCode, String alias,
								Set<String> tags) {

							System.out.println(tag + "--极光推送--" + alias);
						}

					});
		}

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerMessageReceiver();

		// 版本更新
		VersionUpdate();
		// Broadcasts reach the receiver on the main thread only after onCreate returns, so manager
		// is set before any dialog button cancels a notification.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		DownloadStation();
	}

	/**
	 * List order fixes the page indices: 0 tickets, 1 services, 2 mine, which onClick and
	 * navigationId rely on.
	 */
	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new TicketsFragment());
		fragments.add(new ServiceFragment());
		fragments.add(new MineFragment());
	}

	private void initView() {
		main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		navigation_tv_tickets = (TextView) findViewById(R.id.navigation_tv_tickets);
		navigation_tv_services = (TextView) findViewById(R.id.navigation_tv_services);
		navigation_tv_mine = (TextView) findViewById(R.id.navigation_tv_mine);
		navigation_tv_tickets.setOnClickListener(this);
		navigation_tv_services.setOnClickListener(this);
		navigation_tv_mine.setOnClickListener(this);
		navigationId = new TextView[] { navigation_tv_tickets,
				navigation_tv_services, navigation_tv_mine };
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Double-press exit: a press at 10000 ms shows the toast and stores 10000; a press at
			// 11500 is 1500 ms later, within 3000, so the activity finishes. Back is consumed in
			// both cases.
			if (System.currentTimeMillis() - mExitTime > 3000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {

				finish();
			}
			handled = true;
		} else {

			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The old tab must be cleared before oldPageId is overwritten, or its highlight would
		// remain.
		navigationId[oldPageId].setBackgroundResource(R.color.powderblue2);
		oldPageId = position;
		navigationId[oldPageId].setBackgroundResource(R.color.powderblue4);
	}

	@Override
	public void onClick(View v) {
		// Only moves the pager; the highlight change then happens in onPageSelected.
		switch (v.getId()) {
		case R.id.navigation_tv_tickets:
			main_viewpager.setCurrentItem(0);
			break;
		case R.id.navigation_tv_services:
			main_viewpager.setCurrentItem(1);
			break;
		case R.id.navigation_tv_mine:
			main_viewpager.setCurrentItem(2);
			break;
		}
	}

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Senders must use this exact action and the KEY_ extra names below, or onReceive ignores the
	 * intent.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.redcapserve.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE_ID = "messageid";
	public static boolean isForeground = false;
	private NotificationManager manager;
	/**
	 * Notification id from the latest broadcast, read by both dialog buttons to cancel that
	 * notification; 0 means there is nothing to cancel.
	 */
	private int messgeid;
	private String phoneNumber;
	private ProgressDialog dialog;

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority puts this receiver early in the order when the broadcast is sent as
		// ordered.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				// Overwritten by every broadcast, so the dialog buttons cancel whichever id
				// arrived last.
				messgeid = intent.getIntExtra(KEY_MESSAGE_ID, 0);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(messge + "\n");
				System.out.println(tag + showMsg.toString());

				setCostomMsg(showMsg.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Shows a non-cancelable dialog for a push message. OK either sends a user with no saved
	 * number to ConfirmationActivity, or loads the order whose id sits in parentheses. Both
	 * buttons clear the related notification.
	 */
	private void setCostomMsg(final String msg) {
		View titlelayout1 = View.inflate(this, R.layout.dialog_title2, null);
		new AlertDialog.Builder(this)
				.setCustomTitle(titlelayout1)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The number may have been saved since onCreate, so preferences are read
						// again, and the result is stored for later requests.
						if (phoneNumber.equals("请输入手机号")) {
							phoneNumber = mPerferences.getString("phoneNumber2",
									"请输入手机号");
							if (phoneNumber.equals("请输入手机号")) {
								Intent intent_confirm = new Intent(
										MainActivity.this,
										ConfirmationActivity.class);
								// The "form" extra tells ConfirmationActivity it was opened from
								// the mine flow.
								intent_confirm.putExtra("form", "mine");
								startActivity(intent_confirm);
							} else if (msg.indexOf(")") > msg.indexOf("(")
									&& msg.indexOf("(") >= 0) {
								// For "Order (A123) ready", '(' is at 6 and ')' at 11, so
								// substring(7, 11) yields "A123". Without a '(' or with ')' before
								// it, the condition fails and nothing is requested.
								String orderid = msg.substring(
										msg.indexOf("(") + 1, msg.indexOf(")"));
								getListData(orderid);
							}

						} else if (msg.indexOf(")") > msg.indexOf("(")
								&& msg.indexOf("(") >= 0) {
							String orderid = msg.substring(
									msg.indexOf("(") + 1, msg.indexOf(")"));
							getListData(orderid);
						}
						if (messgeid != 0) {
							System.out.println(tag + "对话框订单编号" + messgeid);
							manager.cancel(messgeid);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (messgeid != 0) {
							System.out.println(tag + "对话框订单编号" + messgeid);
							manager.cancel(messgeid);
						}
					}
				}).show();

	}

	/**
	 * POSTs the order id and, on a "200" code, parses "data" into RedcapOrder2 with fastjson, then
	 * opens OrderDetailActivity2b with the order, phone number and server time. Offline, it shows
	 * a toast and sends nothing; other codes do nothing.
	 */
	public void getListData(final String id) {

		if (!NetWorkInfo.getInstance(MainActivity.this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		} else {

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("orderid", id));// 红包单号
			params.addBodyParameter(nameValuePairs);
			System.out.println(tag + ">>>>>>" + nameValuePairs);
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.REDCAPID_GET_INFO, params,
					new RequestCallBack<String>() {
						private RedcapOrder2 redcapOrder;
						private String currentTime;

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							// Network failure only shows a toast; no retry and no detail screen.
							Toast.makeText(MainActivity.this, "网络出错，数据加载失败",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("code").equals("200")) {
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("data");

									currentTime = jsonObject
											.getString("currentTime");
									redcapOrder = JSON.parseObject(
											jsonObject2.toString(),
											RedcapOrder2.class);

									System.out.println(tag
											+ "点击对话框得到订单数据为---" + redcapOrder);
									// 判断红包单状态
									if (redcapOrder.getOrder_status().equals("2")) {
										// 保存已定的红包
										SharedPreferences.Editor mEditor = mPerferences
												.edit();
										// Stored in the same shape as a list response,
										// {"data":[order],"errorMessage":"success"}, holding a
										// one-element list.
										Map<String, Object> map = new HashMap<String, Object>();
										ArrayList<RedcapOrder2> arrayList = new ArrayList<RedcapOrder2>();
										arrayList.add(redcapOrder);
										map.put("data", arrayList);
										map.put("errorMessage", "success");
										String jsonString = JSON
												.toJSONString(map);
										mEditor.putString("savedingdan",
												jsonString);
										// Replaces any order saved earlier under "savedingdan";
										// commit writes synchronously.
										mEditor.commit();
									}
									Intent intent = new Intent(
											MainActivity.this,
											OrderDetailActivity2b.class);
									intent.putExtra("redcapOrder", redcapOrder);
									intent.putExtra("phoneNumber", phoneNumber);
									intent.putExtra("currentTime", currentTime);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	// 版本更新
	private void VersionUpdate() {

		// Offline, it shows a toast and skips the check. Otherwise it GETs the latest version data
		// and offers an update when the server's version_code is greater than the installed
		// versionCode.
		if (!NetWorkInfo.getInstance(MainActivity.this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		} else {
			NewHttpUtil.sendGet(Config.REDCAP_BANBEN_NEW,

			new NewHttpUtil.SuccessCallback() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("code");
						System.out.println(tag + "得到版本信息" + result);
						if (code.equals("200")) {
							JSONObject jsonObject = obj.getJSONObject("data");

							String versionCode = jsonObject
									.getString("version_code");
							final String app_url = jsonObject
									.getString("app_url");
							final String version_remark = jsonObject
									.getString("version_remark");

							PackageManager packageManager = getPackageManager(); // 获取包管理器
							PackageInfo packageInfo = packageManager
									.getPackageInfo(getPackageName(), 0);

							System.out.println(tag + "versionCode---"
									+ packageInfo.versionCode + "--versionCode--"
									+ versionCode);
							// Compared as integers: server "12" against installed 11 shows the
							// dialog, while "11" or lower shows nothing.
							if (Integer.parseInt(versionCode) > packageInfo.versionCode) {
								new AlertDialog.Builder(MainActivity.this)
										.setTitle("版本更新！")
										.setCancelable(false)
										.setMessage(version_remark)
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Declining the update closes the activity.
														finish();
													}

												})
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Accepting starts the download with the app_url
														// from the same response.
														showdiagle(app_url);

													}

												}).show();

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Message codes passed from the download thread to handler.
	 */
	private static final int DOWNLOAD_COMPLETE = 1;
	private static final int UPDATE_PROGRESS = 0;

	/**
	 * Shows a non-cancelable horizontal progress dialog, then streams url in 1 KB chunks into
	 * qsx.apk at the external storage root on a new thread. It posts a percentage after each chunk
	 * and DOWNLOAD_COMPLETE at the end; an IO error dismisses the dialog.
	 */
	private void showdiagle(final String url) {

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("版本更新");
		dialog.setIcon(R.drawable.iconn2);
		dialog.setProgress(100);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse response = client.execute(httpGet);
					InputStream inputStream = response.getEntity()
							.getContent();
					// Total size from the response, used only as the divisor for the percentage.
					long fileL = response.getEntity().getContentLength();
					System.out.println(tag + "版本更新app保存地址---"
							+ Environment.getExternalStorageDirectory());
					File file = new File(
							Environment.getExternalStorageDirectory(),
							"qsx.apk");
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						total += len;
						// Float division keeps fractions: total 1024000 of fileL 2048000 gives 0.5
						// * 100 = 50. With long division, it would stay 0 until the end.
						int progress = (int) (total / (float) fileL * 100);
						Message msg = handler.obtainMessage();
						msg.what = UPDATE_PROGRESS;
						msg.arg1 = progress;
						handler.sendMessage(msg);
						fos.write(buffer, 0, len);
					}
					Message msg1 = handler.obtainMessage();
					msg1.what = DOWNLOAD_COMPLETE;
					handler.sendMessage(msg1);
					fos.close();
					inputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					dialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					dialog.dismiss();
				}

			}
		}).start();
	}

	/**
	 * Created on the main thread with the no-argument constructor, so messages from the download
	 * thread are handled on the UI thread, where the dialog can be updated.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				File apkFile = new File(
						Environment.getExternalStorageDirectory(), "qsx.apk");
				// The APK must be signed like the running app before the installer is launched; on
				// mismatch the dialog closes and nothing is installed.
				if (!isSignedLikeThisApp(MainActivity.this, apkFile)) {
					Toast.makeText(getApplication(), "安装包校验失败",
							Toast.LENGTH_LONG).show();
					dialog.cancel();
					break;
				}
				dialog.setTitle("下载完嘞");
				Toast.makeText(getApplication(), "下载完嘞", Toast.LENGTH_LONG).show();
				// Hands the file to the package installer with the APK MIME type; NEW_TASK is set
				// on the intent.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.cancel();
				break;
			case UPDATE_PROGRESS:

				dialog.setProgress(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and has a signature array equal, element by element in order, to the installed
	 * one. Any other case, including a missing installed package, returns false.
	 */
	public static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Filled on background threads; stationList is replaced outright by the database result.
	 */
	private ArrayList<StationCode> stationList = new ArrayList<StationCode>();
	private ArrayList<MajorStationCode> majorstationList = new ArrayList<MajorStationCode>();

	/**
	 * Runs in the background. If the in-memory list is empty it loads stations from the database,
	 * and if the table is also empty it parses station.txt, saves the rows and then builds the
	 * hot-station list.
	 */
	private void DownloadStation() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (stationList.size() == 0) {

					stationList = SQLUtil.SQLStationCode(null, null, null, null);
					if (stationList.size() == 0) {
						try {
							InputStream is = getResources().getAssets().open(
									"station.txt");
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "UTF-8"));
							String line = reader.readLine();
							// The asset is one line of '@'-separated entries; the loop starts at
							// 1, so text before the first '@' is skipped.
							String[] entries = line.split("@");
							for (int i = 1; i < entries.length; i++) {
								// Entry "a-b-c-d" gives pinyin a, name b, code c, contents d; each
								// entry needs four '-' fields.
								String[] fields = entries[i].split("-");
								StationCode stationcode = new StationCode();
								stationcode.setPinyin(fields[0]);
								stationcode.setName(fields[1]);
								stationcode.setCode(fields[2]);
								stationcode.setContents(fields[3]);
								stationList.add(stationcode);
							}
							reader.close();
							// 添加到数据库
							SQLUtil.AddStationcode(stationList);
							// Hot-station setup only runs in this branch, right after the table
							// has been seeded.
							new Thread(new Runnable() {

								@Override
								public void run() {

									if (majorstationList.size() == 0) {
										// 读取热门城市
										ArrayList<StationCode> sqlStationCode = SQLUtil
												.SQLStationCode(null,
														"citytype=?",
														new String[] { "hot" },
														null);
										for (int i = 0; i < sqlStationCode
												.size(); i++) {
											StationCode stationcode = sqlStationCode
													.get(i);
											MajorStationCode majorstationcode = new MajorStationCode();
											majorstationcode
													.setCode(stationcode
															.getCode());
											majorstationcode
													.setName(stationcode
															.getName());
											majorstationcode
													.setPinyin(stationcode
															.getPinyin());
											majorstationList
													.add(majorstationcode);
										}
										// 数据库没热门数据时从text读取
										if (majorstationList.size() == 0) {
											try {
												InputStream is = getResources()
														.getAssets()
														.open("favstation.txt");
												BufferedReader reader = new BufferedReader(
														new InputStreamReader(
																is, "UTF-8"));
												String line = reader
														.readLine();
												String[] entries = line.split("@");
												for (int i = 1; i < entries.length; i++) {
													String[] fields = entries[i]
															.split("-");
													MajorStationCode majorstationcode = new MajorStationCode();
													majorstationcode
															.setPinyin(fields[0]);
													majorstationcode
															.setName(fields[1]);
													majorstationcode
															.setCode(fields[2]);
													majorstationList
															.add(majorstationcode);
													// Marks the row with the same name as hot, so the
													// next database query finds it without reading the
													// asset.
													ContentValues cv = new ContentValues();
													cv.put("citytype", "hot");
													SQLUtil.SQLUpdataStationCode(
															cv,
															"name=?",
															new String[] { fields[1] });
												}
												reader.close();
											} catch (IOException e) {
												e.printStackTrace();
											}

										}
									}
								}
							}).start();
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

}
