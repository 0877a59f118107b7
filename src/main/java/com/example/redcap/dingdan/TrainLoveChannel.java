/*
 * Lets a user pick a railway station, look up its assistance service over HTTP, and see either a
 * service description with a number to dial or a fallback prompt. At start, a background thread
 * loads the station list from the local database. If the database is empty, it parses a bundled
 * asset and saves the result there, then signals the main-thread handler, which fills the
 * autocomplete adapter with station names. The query button posts the typed name to a configured
 * endpoint, and the response callback stores the parsed StationService and switches which result
 * views are visible. The dial icon reads its number from that stored StationService, so it depends
 * on an earlier successful query.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.StationCode;
import com.example.redcap.bean.StationService;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainLoveChannel extends Activity {

	private AutoCompleteTextView train_channel_station; // 站点名称
	private Button train_channel_query; // 查询按钮
	private LinearLayout ll_aixin; // 框1
	private LinearLayout ll_aixin2; // 框2
	private TextView train_channel_title; // 框1 标题
	private TextView train_channel_result; // 框1 内容 --提供爱心服务热线
	private TextView train_channel_result2; // 框1 内容 --无服务时提示客服， 车次信息
	private TextView train_channel_number; // 框2 联系号码
	private ImageView bohao_custom_aixin; // 框2 拨打联系号码
	private TextView page_title;

	/**
	 * Written by the worker thread in initData and read by the handler only after the worker posts
	 * its message.
	 */
	private ArrayList<StationCode> stationList = new ArrayList<StationCode>(); // 存储车站信息
	/**
	 * Filled in stationList order each time the handler gets a message with arg1 == 1, then handed
	 * to the adapter.
	 */
	private ArrayList<String> stationNames = new ArrayList<String>();// 存储车站名
	private ArrayAdapter<String> adapter1;
	private ProgressDialog progressDialog;
	private HttpUtils httpUtils;
	/**
	 * Assigned only by a "200" response and read by the dial listener, so it holds nothing before
	 * the first such response.
	 */
	protected StationService stationService;
	private String tag = "-TrainLoveChannel--";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_train_channel);

		initView();

		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("爱心通道");
		page_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrainLoveChannel.this.finish();
			}
		});

		// initData runs before adapter1 is assigned below, but the adapter is used only in the
		// handler, which runs on this main thread after onCreate returns, so the adapter exists by
		// then.
		initData();

		// 只需传递默认的布局资源
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		train_channel_station.setAdapter(adapter1);

		train_channel_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the text as typed; getTrainAdvisoryInfo adds the station suffix.
				getTrainAdvisoryInfo(train_channel_station.getText().toString());
			}
		});

		bohao_custom_aixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number is the aisle field of the last successful query, and an empty string
				// counts as no number.
				if (stationService.getAisle().equals("")) {
					Toast.makeText(TrainLoveChannel.this, "联系号码有误！", Toast.LENGTH_SHORT).show();
				} else {

					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + stationService.getAisle()));
					startActivity(intent);
				}
			}
		});

		train_channel_station.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count < before means more characters were removed than inserted; for example,
				// one backspace gives before 1 and count 0. On such a deletion the result texts
				// and box 2 are hidden, so an edited name does not show stale results, while
				// typing or pasting leaves the view as it is.
				if (count < before) {
					ll_aixin.setVisibility(View.VISIBLE);
					ll_aixin2.setVisibility(View.GONE);
					train_channel_title.setVisibility(View.GONE);
					train_channel_result.setVisibility(View.GONE);
					train_channel_result2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		train_channel_station = (AutoCompleteTextView) findViewById(R.id.train_channel_station);
		train_channel_query = (Button) findViewById(R.id.train_channel_query);
		ll_aixin = (LinearLayout) findViewById(R.id.ll_aixin);
		train_channel_title = (TextView) findViewById(R.id.train_channel_title);
		train_channel_result = (TextView) findViewById(R.id.train_channel_result);
		train_channel_result2 = (TextView) findViewById(R.id.train_channel_result2);
		ll_aixin2 = (LinearLayout) findViewById(R.id.ll_aixin2);
		train_channel_number = (TextView) findViewById(R.id.train_channel_number);

		bohao_custom_aixin = (ImageView) findViewById(R.id.bohao_custom_aixin);
		// Shown by initData and cancelled in every branch of the handler.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("车站数据初始化中...");
		
		httpUtils = new HttpUtils();
		// With one request thread, repeated queries are sent one at a time.
		httpUtils.configRequestThreadPoolSize(1);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loading happens only while the in-memory list is empty.
				if (stationList.size() == 0) {

					// The database is tried first, and the asset is parsed only when it returns no
					// stations.
					stationList = SQLUtil.SQLStationCode(null, null, null, null);
					if (stationList.size() == 0) {
						try {
							AssetManager am = getResources().getAssets();
							InputStream is = am.open("station.txt");
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "UTF-8"));

							// All stations are expected on the first line, separated by '@'.
							// Starting the loop at 1 skips the piece before the first '@', and
							// each later piece is split on '-' into pinyin, name, code and
							// contents, so "x@p-n-c-t@q-m-d-u" yields two stations.
							String[] total = reader.readLine().split("@");

							for (int i = 1; i < total.length; i++) {
								String[] detaill = total[i].split("-");
								StationCode sc = new StationCode();
								sc.setPinyin(detaill[0]);
								sc.setName(detaill[1]);
								sc.setCode(detaill[2]);
								sc.setContents(detaill[3]);
								stationList.add(sc);
							}
							reader.close();
							// Stores the parsed stations so a later launch reads them from the
							// database instead of the asset.
							SQLUtil.AddStationcode(stationList);

							System.out.println(tag + "车站个数1--" + stationList.size());
							// arg1 = 1 tells the handler the list is ready. The handler then
							// touches views on the main thread, which this worker thread may not
							// do.
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						} catch (IOException e) {
							// On a read failure no message is sent.
							e.printStackTrace();
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						handler.sendMessage(msg);
						System.out.println(tag + "不为空2--" + stationList.size());
					}
				} else {
					System.out.println(tag + "不为空3--" + stationList.size());
				}

			}
		}).start();

	}

	/**
	 * Built with the no-argument constructor on the main thread, so it is bound to the main looper
	 * and may update the dialog and the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog, but names are added only when arg1 is 1
			// and the list holds stations.
			if (msg.arg1 == 1) {
				if (stationList.size() != 0) {
					for (int i = 0; i < stationList.size(); i++) {
						stationNames.add(stationList.get(i).getName());
					}
					progressDialog.cancel();
					adapter1.addAll(stationNames); // 给适配器设置选项
				} else {
					progressDialog.cancel();
				}
			} else {
				progressDialog.cancel();
			}
		}
	};

	/**
	 * 车站信息查询请求
	 * */
	private void getTrainAdvisoryInfo(String station) {
		if (!NetWorkInfo.getInstance(this).isNetWorkConnected()) {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}

		RequestParams params = new RequestParams();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// The server receives the name with "站" appended, so typed "Abc" is posted as "Abc站".
		nameValuePairs.add(new BasicNameValuePair("station", station + "站"));
		params.addBodyParameter(nameValuePairs);
		System.out.println(tag + "传递参数-->" + nameValuePairs);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Config.STATION_INFO_SERVE_RANGE, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(TrainLoveChannel.this, "数据请求失败，请您稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");
							System.out.println(tag + "code--" + code);
							String message = jsonObject.getString("message");
							// For code "400" the server's message is shown in a dialog, and only
							// the fallback prompt in box 1 stays visible.
							if (code.equals("400")) {
								new AlertDialog.Builder(TrainLoveChannel.this)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton("知道了", null).show();

								ll_aixin.setVisibility(View.VISIBLE);
								ll_aixin2.setVisibility(View.GONE);
								train_channel_title.setVisibility(View.GONE);
								train_channel_result.setVisibility(View.GONE);
								train_channel_result2
										.setVisibility(View.VISIBLE);
							} else if (code.equals("200")) { // 成功
								// A "200" reply must carry a "data" object, which fastjson maps
								// onto StationService. If "data" is missing, getJSONObject throws
								// a JSONException, which the catch below handles.
								JSONObject data = jsonObject
										.getJSONObject("data");
								stationService = JSON.parseObject(
										data.toString(), StationService.class);

								// An empty hotline means the station offers no service, so the
								// fallback prompt is shown. Otherwise both boxes appear, with the
								// aisle number in box 2 and the lovechannel text rendered as HTML
								// in box 1.
								if (stationService.getHotline().equals("")) {
									ll_aixin.setVisibility(View.VISIBLE);
									ll_aixin2.setVisibility(View.GONE);
									train_channel_title.setVisibility(View.GONE);
									train_channel_result.setVisibility(View.GONE);
									train_channel_result2
											.setVisibility(View.VISIBLE);
								} else {
									ll_aixin.setVisibility(View.VISIBLE);
									ll_aixin2.setVisibility(View.VISIBLE);
									train_channel_title.setVisibility(View.VISIBLE);
									train_channel_result.setVisibility(View.VISIBLE);
									train_channel_result2.setVisibility(View.GONE);
									
									train_channel_number.setText(stationService.getAisle());
									train_channel_result.setText(Html.fromHtml(stationService.getLovechannel()));
								}

								System.out.println(tag + stationService);
							} else {
								// Any other code only shows the server message and leaves the
								// views unchanged.
								new AlertDialog.Builder(TrainLoveChannel.this)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton("知道了", null).show();
							}
						} catch (JSONException e) {
							// Malformed JSON, or a missing "code" or "message", is printed and
							// leaves the views unchanged.
							e.printStackTrace();
						}

					}
				});
	}

}
