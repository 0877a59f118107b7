/*
 * Runs a train on-time and delay query screen: the user types a train number, picks a station from
 * a spinner, types a captcha and submits. Each edit of the number calls downloadStation, which
 * fills the spinner from the local SQLite cache, else from the app's own server, else from a
 * third-party URL; that last reply is cached locally and posted back to the own server. The
 * captcha image loads on a three-thread executor, and at start the query date is refreshed from a
 * server clock. Submitting hex-encodes the station name and sends it, with the number, date,
 * direction and captcha, through SelectTrainIslate. The shared fields defaultStation, mStationInfo
 * and arrayList link these steps, and defaultStation keeps late replies from overwriting the
 * spinner.
 */
package com.example.redcap.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.StationInfo;
import com.example.redcap.bean.Train;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.AllCapTransformation;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.example.redcap.widgest.ClearEditText;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two listener interfaces so that the captcha task and the query task, which are
 * both handed this activity, can call back into onGetImage and onGetResult.
 */
public class TrainIslateActivity extends Activity implements OnClickListener,
		OnGetImageResultListener, OnGetResultListener {

	private TextView page_title;
	private String tag = "-TrainIslateActivity--";
	private BitmapUtils bitmapUtils;

	private RadioGroup islate_type;
	private RadioButton islate_query_type_arrive;
	private RadioButton islate_query_type_start;
	private ClearEditText islate_query_checi;
	private ClearEditText islate_query_code;
	private ImageView islate_query_codemap;
	private Button islate_query_submit;
	private Button islate_query_reset;
	private TextView islate_query_result;
	private TextView islate_query_tishi;
	// The query date: the device's until the server's time arrives.
	private String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private Spinner islate_xuan_station;
	/**
	 * Only getCode2 uses this pool, so captcha refreshes run outside AsyncTask's default serial
	 * executor.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Built in initView with three request threads; every HTTP call here except the captcha
	 * download and the delay query goes through it.
	 */
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_train_islate);
		// Must run first, because everything after it uses the widgets and httpUtils that it
		// assigns.
		initView();
		// 设置标题栏标题
		page_title = (TextView) findViewById(R.id.page_title);
		page_title.setText("正晚点查询");
		page_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the title acts like the back key in onKeyDown: it sets result code 112
				// and finishes.
				setResult(112);
				finish();
			}
		});

		// Requested at once so the image is likely ready before the user submits.
		getCode2();
		// 让光标定位在文本结尾
		Editable etext = islate_query_checi.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			// Puts the cursor after any text already in the train number field.
			Selection.setSelection(spanText, etext.length());
		}

		// 获得当前系统的最新时间
		GetCurrentDate(Config.CURRENT_DATE);

		// 建立存储偏好信息的对象
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 构建spinner_train_name数据适配器
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		// adapter1 must exist before the text watcher, writeOrderDialog and downloadStation below,
		// since all of them clear or fill it.
		adapter1.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		islate_xuan_station.setAdapter(adapter1);

		islate_query_checi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// count < before means characters were removed: deleting the last character of
				// "G10" gives before=1 and count=0. The station list for the old number is then
				// dropped.
				if (count < before) {
					if (islate_xuan_station.getSelectedItem() != null) {
						adapter1.clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 下载数据
				downloadStation();
			}
		});

		islate_query_checi
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 下载数据
						downloadStation();
						// Returning false lets the default handling of the editor action run as
						// well.
						return false;
					}
				});
		// Seeds the spinner with the single placeholder entry, then looks up whatever number the
		// field holds.
		writeOrderDialog();
		downloadStation();

		// 接收列车历史偏好信息
		String dingdan = mPerferences.getString("islate", "null");
		// The default "null" string marks a missing key. This class only reads the "islate"
		// preference and never writes it.
		boolean equals = dingdan.equals("null");
		try {

			if (equals == false) {
				JSONObject dingdanjson = new JSONObject(dingdan);
				String islate_checi = dingdanjson.getString("islate_checi");
				String islate_station = dingdanjson
						.getString("islate_station");
				// 为控件赋值
				islate_query_checi.setText(islate_checi);

				// 下载数据
				downloadStation();

				// Reselection needs arrayList to be filled already. Within onCreate that happens
				// synchronously only through the local-database branch of getTrainStation; network
				// replies fill it later, after this loop has run.
				for (int i = 0; arrayList != null && i < arrayList.size(); i++) {
					if (arrayList.get(i).equals(islate_station)) {
						adapter1.clear();
						adapter1.addAll(arrayList);
						islate_xuan_station.setSelection(i);
						// Leaves onCreate at the first matching station name.
						return;
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 用户点击软键盘返回键的事件处理方法 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(112);
			finish();
			break;
		}
		// super.onKeyDown still runs after finish() for every key, including back.
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {

		islate_type = (RadioGroup) findViewById(R.id.islate_type);
		islate_query_type_arrive = (RadioButton) findViewById(R.id.islate_query_type_arrive);
		islate_query_type_start = (RadioButton) findViewById(R.id.islate_query_type_start);
		islate_query_checi = (ClearEditText) findViewById(R.id.islate_query_checi);

		// Only changes how the text is shown; downloadStation upper-cases the real text itself
		// before the lookup.
		islate_query_checi.setTransformationMethod(new AllCapTransformation());
		islate_query_code = (ClearEditText) findViewById(R.id.islate_query_code);
		islate_query_codemap = (ImageView) findViewById(R.id.islate_query_codemap);
		islate_query_submit = (Button) findViewById(R.id.islate_query_submit);
		islate_query_reset = (Button) findViewById(R.id.islate_query_reset);
		islate_query_result = (TextView) findViewById(R.id.islate_query_result);
		islate_xuan_station = (Spinner) findViewById(R.id.islate_xuan_station);

		islate_query_codemap.setOnClickListener(this);
		islate_query_submit.setOnClickListener(this);
		islate_query_reset.setOnClickListener(this);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configThreadPoolSize(1);
		httpUtils = new HttpUtils();
		httpUtils.configRequestThreadPoolSize(3);

		islate_query_tishi = (TextView) findViewById(R.id.islate_query_tishi);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				"正晚点查询只能查询过去1小时和未来3小时内列车正晚点信息");
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Indices 9 to 21 (end exclusive) cover the part of the notice that gives the time window,
		// "过去1小时和未来3小时内", which is drawn in red.
		builder.setSpan(redSpan, 9, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		islate_query_tishi.setText(builder);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.islate_query_codemap:
			getCode2();
			break;
		case R.id.islate_query_submit:

			// The checks run in order: the train number, then the captcha, then the station. Only
			// the first failing check shows a toast.
			if (islate_query_checi.getText().toString().equals("")) {
				Toast.makeText(TrainIslateActivity.this, "车次不能为空！！！", Toast.LENGTH_LONG)
						.show();

			} else if (islate_query_code.getText().toString().equals("")) {
				Toast.makeText(TrainIslateActivity.this, "验证码不能为空！！！", Toast.LENGTH_LONG)
						.show();
			} else {
				// 获取Spinner选中的值
				if (islate_xuan_station.getSelectedItem() != null) {
					// When the spinner has no selected item, submit does nothing and shows no
					// message.
					String station = islate_xuan_station.getSelectedItem()
							.toString();
					// 将站名转换成16进制，并在每两位前插入“-”
					String result = encodeTo(station);
					StringBuffer sb = new StringBuffer(result);
					int length = sb.length();
					int num = length / 2;
					int offset = 0;
					// Worked example: "4142" has length 4, so num is 2. The first insert at 0
					// gives "-4142", and the second at 3 gives "-41-42". Each pair gets a leading
					// dash.
					for (int i = 0; i < num; i++) {

						sb = sb.insert(offset, "-");
						// Steps over the two hex digits plus the dash just inserted.
						offset = offset + 3;

					}
					String czen = sb.toString();
					System.out.println(tag + "转换之后的16进制--->>" + czen);

					getIslateMessage3(station, islate_query_checi.getText()
							.toString(), czen, islate_query_code.getText()
							.toString());
				}
			}
			break;
		case R.id.islate_query_reset:
			islate_query_checi.setText("");
			islate_query_code.setText("");
			islate_query_result.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The captcha pool belongs to this screen; its threads end with it.
		executor.shutdown();
	}

	private void getCode2() {
		System.out.println(tag + "--获得验证码图片---");
		if (!NetWorkInfo.getInstance(TrainIslateActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(TrainIslateActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {

			// The bitmap, or null on failure, comes back through onGetImage.
			new DownloadCodeImage(TrainIslateActivity.this, this)
					.executeOnExecutor(executor,
							Config.TRAIN_ISLATE_INFO_CODE2);
		}

	}

	@Override
	public void onGetImage(Bitmap result) {
		// A null bitmap means the download failed, and a fixed drawable replaces the image.
		if (result != null) {
			islate_query_codemap.setImageBitmap(result);
			Toast.makeText(TrainIslateActivity.this, "验证码加载成功",
					Toast.LENGTH_SHORT).show();
		} else {
			islate_query_codemap.setImageResource(R.drawable.baijiantou);
			Toast.makeText(TrainIslateActivity.this, "验证码加载失败!!!",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onGetResult(String result) {
		if (result != null) {
			islate_query_result.setText(result);
			islate_query_result.setVisibility(View.VISIBLE);
		} else {
			// Not cancelable, so the user must press the button to dismiss it; the old result text
			// is hidden.
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage("查询失败！")
					.setPositiveButton("知道了", null).show();
			islate_query_result.setVisibility(View.GONE);
		}
	}

	private void getIslateMessage3(String station, String checi, String czen,
			String randCode) {

		if (!NetWorkInfo.getInstance(TrainIslateActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(TrainIslateActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {

			// 查询类型：0为到达，1为出发
			String str = "0";
			// "0" is also used when neither radio button is checked.
			if (islate_query_type_arrive.isChecked()) {
				str = "0";
			} else if (islate_query_type_start.isChecked()) {
				str = "1";
			}
			StringBuffer sb1 = new StringBuffer();
			// Sends the station both as plain text (cz) and as the dashed hex form (czEn). rq is
			// the format field, which is either the server date or the device date.
			sb1.append("cxlx=" + str).append("&").append("cz=" + station)
					.append("&").append("cc=" + checi).append("&")
					.append("czEn=" + czen).append("&").append("rq=" + format)
					.append("&").append("randCode=" + randCode);
			String param = sb1.toString();

			SelectTrainIslate task1 = new SelectTrainIslate(
					TrainIslateActivity.this);
			// The query text comes back through onGetResult.
			task1.execute(Config.TRAIN_ISLATE_INFO2 + "?" + param);
		}

	}

	/**
	 * Replaces the device date in format with the server's day. The request is asynchronous, so a
	 * submit made before the reply uses the device date.
	 */
	private void GetCurrentDate(String url) {
		if (!NetWorkInfo.getInstance(TrainIslateActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(TrainIslateActivity.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {

			httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(TrainIslateActivity.this, "最新时间获取失败！",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");

						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat dayNow = new SimpleDateFormat(
								"yyyy-MM-dd");
						// When code is not "200" or currentTime is empty, the device date is used.
						// A JSON or parse error leaves format as it was.
						if (code.equals("200")) {
							String currentTime = jsonObject
									.getString("currentTime");
							if (!currentTime.equals("")) {

								Date parse = df.parse(currentTime);
								// The time is parsed with the full pattern, but only its
								// yyyy-MM-dd part is kept.
								format = dayNow.format(parse);
							} else {

								Date date = new Date();
								format = dayNow.format(date);
							}
						} else {

							Date date = new Date();
							format = dayNow.format(date);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

			});
		}
	}

	/**
	 * Indexed by a 4-bit value from 0 to 15 to get its hex digit.
	 */
	private static String hexString = "0123456789ABCDEF";

	// 将字符串的字节转换为16进制字符串
	public static String encodeTo(String s) {
		// Uses the platform default charset, so a multi-byte character in a station name yields
		// two hex digits for each of its bytes.
		byte[] input_member = s.getBytes();
		StringBuilder sb = new StringBuilder(input_member.length * 2);
		for (int i = 0; i < input_member.length; i++) {
			int j = 0;
			// Masking with 0xf0 drops the sign bits of negative bytes. Byte -27 (0xE5) gives 0xE0
			// >> 4 = 14, which is 'E', never a negative index. Byte 0x41 gives 4 here and 1 below,
			// so "41".
			j = (input_member[i] & 0xf0) >> 4;
			sb.append(hexString.charAt(j));

			j = (input_member[i] & 0x0f) >> 0;
			sb.append(hexString.charAt(j));
		}
		return sb.toString();
	}

	/**
	 * 将16进制字符串转换为字符串
	 * 
	 * @param hexString
	 * @return
	 */
	public static String decodeTo(String hexString) {
		// Returns null for null, empty or odd-length input, because each byte needs exactly two
		// digits.
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		if (hexString.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Worked example: "E5" gives 14*16+5 = 229, which is stored as 229-256 = -27, the same
			// bit pattern as 0xE5.
			int tmp = hex2Dec(hexString.charAt(i * 2)) * 16
					+ hex2Dec(hexString.charAt(i * 2 + 1));
			// 大于等于128时减去256
			bytes[i] = (byte) (tmp < 128 ? tmp : tmp - 256);
		}
		// Decoded with the platform default charset, the same one encodeTo uses.
		return new String(bytes);
	}

	// 转换单个十六进制数的小工具方法
	private static int hex2Dec(char hex) {
		int back;
		if (hex == '0') {
			back = 0;
		} else if (hex == '1') {
			back = 1;
		} else if (hex == '2') {
			back = 2;
		} else if (hex == '3') {
			back = 3;
		} else if (hex == '4') {
			back = 4;
		} else if (hex == '5') {
			back = 5;
		} else if (hex == '6') {
			back = 6;
		} else if (hex == '7') {
			back = 7;
		} else if (hex == '8') {
			back = 8;
		} else if (hex == '9') {
			back = 9;
		} else if (hex == 'A' || hex == 'a') {
			back = 10;
		} else if (hex == 'B' || hex == 'b') {
			back = 11;
		} else if (hex == 'C' || hex == 'c') {
			back = 12;
		} else if (hex == 'D' || hex == 'd') {
			back = 13;
		} else if (hex == 'E' || hex == 'e') {
			back = 14;
		} else if (hex == 'F' || hex == 'f') {
			back = 15;
		} else {
			// Any character other than 0-9, A-F or a-f yields -1.
			back = -1;
		}

		return back;
	}

	// 成员变量，存储查询车站集合
	protected List<StationInfo> mStationInfo;
	/**
	 * Backs the station spinner. Callers always clear it before adding, so it holds one list at a
	 * time.
	 */
	private ArrayAdapter<String> adapter1;
	/**
	 * Station names of the last loaded train, in the same order as mStationInfo.
	 */
	private ArrayList<String> arrayList;
	private SharedPreferences mPerferences;

	/**
	 * Replaces the spinner items with one placeholder entry. It is used at start and when a lookup
	 * fails for the current number.
	 */
	private void writeOrderDialog() {
		ArrayList<String> stationlist = new ArrayList<String>();
		stationlist.add("无数据");

		adapter1.clear();
		adapter1.addAll(stationlist);
	}

	/**
	 * Template URL for the third-party lookup. downloadStation swaps the train number in where it
	 * contains "name=Z55".
	 */
	private String juheUrl = Config.TRAIN_STATION_PASS;
	/**
	 * Starts as a station name, not a train number. After the first lookup it holds the
	 * upper-cased number last requested.
	 */
	private String defaultStation = "北京西";

	// 下载数据
	private void downloadStation() {

		System.out.println(tag + "--onClick--1---->");
		// With an empty number there is no lookup, only a toast.
		if (islate_query_checi.getText().toString().equals("")) {
			Toast.makeText(TrainIslateActivity.this, "请您填写车次！", Toast.LENGTH_LONG).show();
		} else {
			System.out.println(tag + "--onClick--2--->");
			// Once a list is loaded, a number equal to the last request is skipped. Typing "G1"
			// then "G10" requests both; editing back to the same "G10" requests nothing.
			if (mStationInfo != null) {
				String train_name = islate_query_checi.getText().toString()
						.toUpperCase();
				String url = juheUrl.replace("name=Z55", "name=" + train_name);
				if (!defaultStation.equals(train_name)) {
					System.out.println(tag + "--onClick--444----");
					defaultStation = train_name;
					getTrainStation(url, train_name);
				}
			} else {
				System.out.println(tag + "--onClick--3--->");
				String train_name = islate_query_checi.getText().toString()
						.toUpperCase();
				String url = juheUrl.replace("name=Z55", "name=" + train_name);
				defaultStation = train_name;
				System.out.println(tag + "ggg--" + train_name);
				getTrainStation(url, train_name);
			}
		}

	}

	/**
	 * Lookup order: the local database, then the own server (selectTrainInfo), then the
	 * third-party URL (getNetStationInfo).
	 */
	private void getTrainStation(String url, String train_name) {
		// 查询本地数据库是否存在该车次列车详细数据
		boolean SQLTrain = SQLUtil.isSQLTrain(train_name);
		if (SQLTrain) {
			System.out.println(tag + "--getTrainStation--a4----");
			// 从查询本地数据库表取出指定车次列车详细数据
			mStationInfo = SQLUtil.SQLStationInfo(null, "name=?",
					new String[] { train_name }, null);
			// SQLDatas is fetched only for the log line below.
			List<Train> SQLDatas = SQLUtil.SQLTrains(null, null, null, null);
			System.out.println(tag + "从本地--数据库获取指定车次详细数据***1***"
					+ mStationInfo.size());
			System.out.println(tag + "从本地--数据库获取全部车次数据****2***"
					+ SQLDatas.size());

			// The number can be marked present locally yet have no station rows; that case also
			// goes to the network.
			if (mStationInfo.size() != 0) {
				System.out.println(tag + "--getTrainStation--a5-----");
				// 获取集合中的数据
				arrayList = new ArrayList<String>();
				for (int i = 0; i < mStationInfo.size(); i++) {
					arrayList.add(mStationInfo.get(i).getStation_name());
				}
				System.out.println(tag + "---" + arrayList);
				adapter1.clear();
				adapter1.addAll(arrayList);
			} else {
				System.out.println(tag + "--getTrainStation--888-----");
				selectTrainInfo(url, train_name);
			}

		} else {
			System.out.println(tag + "--getTrainStation--4--->");
			selectTrainInfo(url, train_name);
		}
	}

	/**
	 * Asks the app's own server for the train. Any reply whose code is not "200" falls through to
	 * the third-party source.
	 */
	private void selectTrainInfo(final String url, final String train_name) {
		System.out.println(tag + "--selectTrainInfo--5---->");
		if (!NetWorkInfo.getInstance(TrainIslateActivity.this).isNetWorkConnected()) {
			Toast.makeText(TrainIslateActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			// 发送请求，获取服务器详细的车次与车站信息
			RequestParams params = new RequestParams();

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair n = new BasicNameValuePair("train_number", train_name);
			parameters.add(n);
			params.addBodyParameter(parameters);
			// The train number goes in the POST body as train_number.
			httpUtils.send(HttpMethod.POST, Config.TRAIN_INFO_JUHE_SERVE, params, new RequestCallBack<String>() {
				private Train mTrain;

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(TrainIslateActivity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					System.out.println("从服务器--数据库获取全部车次数据-->" + result);
					try {
						JSONObject mJsonObject = new JSONObject(result);
						String code = mJsonObject.getString("code");
						// On success the payload sits under data, with station_list and train_info
						// inside it.
						if (code.equals("200")) {
							JSONObject data = mJsonObject.getJSONObject("data");
							JSONArray station_list = data
									.getJSONArray("station_list");
							JSONObject train_info = data
									.getJSONObject("train_info");

							mStationInfo = JSON.parseArray(
									station_list.toString(), StationInfo.class);
							mTrain = JSON.parseObject(train_info.toString(),
									Train.class);

							// 获取集合中的数据
							arrayList = new ArrayList<String>();

							for (int i = 0; i < mStationInfo.size(); i++) {
								// Tags each row with the train number so that getTrainStation's
								// "name=?" query finds them in the local database next time.
								mStationInfo.get(i).setName(train_name);
								arrayList.add(mStationInfo.get(i)
										.getStation_name());

							}
							// 将数据加入列车总表以及列车详细表
							SQLUtil.CollectionAddData(mTrain, mStationInfo);

							// defaultStation holds the number last typed; a late reply for an
							// earlier one leaves the spinner alone.
							if (train_name.equals(defaultStation)) {
								adapter1.clear();
								adapter1.addAll(arrayList);
							}
						} else {
							String message = mJsonObject.getString("message");
							System.out
									.println(tag + "selectTrainInfo->服务器-"
											+ message);
							System.out.println(tag + "--selectTrainInfo--6--->");
							// Same url and train_name are passed on, so the fallback looks up the
							// same number.
							getNetStationInfo(url, train_name);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * Third-party fallback. A success is cached locally, posted to the own server through
	 * insertTrainInfo and shown if the number is still current.
	 */
	private void getNetStationInfo(final String url, final String train_name) {
		System.out.println(tag + "-getNetStationInfo--7-->");
		if (!NetWorkInfo.getInstance(TrainIslateActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(TrainIslateActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {

			httpUtils.send(HttpMethod.GET, url,
					new RequestCallBack<String>() {
						private Train mTrain;

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(TrainIslateActivity.this, "数据请求失败，请您稍后重试！",
									Toast.LENGTH_SHORT).show();
							// On failure the spinner goes back to the placeholder, unless the
							// number has changed since.
							if (train_name.equals(defaultStation)) {
								writeOrderDialog();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							System.out.println(tag
									+ "从聚合--数据库获取全部车次数据-" + result);
							// A null body only shows a toast, and the spinner keeps what it had.
							if (result == null) {
								Toast.makeText(TrainIslateActivity.this,
										"聚合免费使用次数到达上限！",
										Toast.LENGTH_SHORT).show();

							} else {

								try {
									JSONObject mJsonObject = new JSONObject(
											result);
									String resultcode = mJsonObject
											.getString("resultcode");
									// This source uses resultcode instead of code, and puts the
									// payload under result instead of data.
									if (resultcode.equals("200")) {
										JSONObject jsonObject = mJsonObject
												.getJSONObject("result");
										JSONArray jsonArray = jsonObject
												.getJSONArray("station_list");
										JSONObject train_info = jsonObject
												.getJSONObject("train_info");
										mStationInfo = JSON.parseArray(
												jsonArray.toString(),
												StationInfo.class);
										mTrain = JSON.parseObject(
												train_info.toString(),
												Train.class);

										// 获取集合中的数据
										arrayList = new ArrayList<String>();

										for (int i = 0; i < mStationInfo.size(); i++) {

											mStationInfo.get(i).setName(
													train_name);
											arrayList.add(mStationInfo.get(i)
													.getStation_name());
										}
										// 将数据加入列车总表以及列车详细表
										SQLUtil.CollectionAddData(mTrain,
												mStationInfo);
										// 将数据添加到公共服务器
										insertTrainInfo(mTrain, mStationInfo,
												train_info.toString(),
												jsonArray.toString());

										if (train_name.equals(defaultStation)) {
											adapter1.clear();
											adapter1.addAll(arrayList);
										}

									} else if (train_name.equals(defaultStation)) {

										writeOrderDialog();
										Toast.makeText(
												TrainIslateActivity.this,
												"您输入的车次有误，请重新输入", Toast.LENGTH_LONG)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});

		}

	}

	/**
	 * Posts the raw train_info and station_list JSON strings, exactly as received from the
	 * third-party source, to the own server. The Train and list arguments are not sent.
	 */
	private void insertTrainInfo(Train train, List<StationInfo> mStationInfo,
			String train_info, String station_list) {
		System.out.println(tag + "-insertTrainInfo--8---服务器存储--");
		if (!NetWorkInfo.getInstance(TrainIslateActivity.this)
				.isNetWorkConnected()) {
			Toast.makeText(TrainIslateActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			NameValuePair p = new BasicNameValuePair("train_info", train_info);
			NameValuePair p1 = new BasicNameValuePair("station_list",
					station_list);

			parameters.add(p);
			parameters.add(p1);
			params.addBodyParameter(parameters);

			httpUtils.send(HttpMethod.POST, Config.TRAIN_INFO_JUHE, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(TrainIslateActivity.this, "数据请求失败，请您稍后重试！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							System.out.println(tag + "列车信息-->服务器--" + result);

							try {
								JSONObject jsonObject = new JSONObject(result);
								String code = jsonObject.getString("code");
								// For code 200 or 400 the server's message is shown to the user;
								// any other code is only logged.
								if (code.equals("200")) {

									String message = jsonObject
											.getString("message");

									System.out.println(tag + "列车信息-->服务器--"
											+ message);
									Toast.makeText(TrainIslateActivity.this,
											message, Toast.LENGTH_SHORT).show();

								} else if (code.equals("400")) {
									String message = jsonObject
											.getString("message");
									System.out.println(tag + "列车信息-->服务器--"
											+ message);
									Toast.makeText(TrainIslateActivity.this,
											message, Toast.LENGTH_SHORT).show();

								} else {

									System.out.println(tag + "列车信息-->服务器--失败");

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}

	}

}
