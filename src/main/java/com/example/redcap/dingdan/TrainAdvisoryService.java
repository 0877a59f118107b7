/*
 * Activity that lets the user pick a railway station and look up its service hotline. On creation
 * a background thread loads the station list, from the database through SQLUtil or else by parsing
 * an asset file and storing the result, then messages the handler, which fills the autocomplete
 * adapter with names and closes the progress dialog. The query button posts the typed name to a
 * remote endpoint, and the reply decides which result views are shown. The parsed StationService
 * is kept in a field so that the dial icon can place a call to its hotline, and deleting text in
 * the input hides the results again.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

/**
 * 车站信息查询
 */
public class TrainAdvisoryService extends Activity {
	private AutoCompleteTextView train_advisory_station;
	private Button train_advisory_query;
	private ArrayAdapter<String> adapter1;
	private ProgressDialog progressDialog;
	private LinearLayout ll_service;
	private TextView train_advisory_number;
	private ImageView bohao_custom_service;
	private TextView train_advisory_result;
	private TextView train_advisory_result2;
	private TextView page_title;
	/**
	 * Holds the last StationService parsed from a code "200" reply. The dial icon reads its
	 * hotline, so it only has content after such a reply.
	 */
	private StationService stationService;
	private HttpUtils httpUtils;
	/**
	 * Filled off the main thread by initData and read by the handler once arg1 is 1. Each entry's
	 * name becomes one autocomplete suggestion.
	 */
	private ArrayList<StationCode> stationList = new ArrayList<StationCode>();
	private ArrayList<String> stationNames = new ArrayList<String>();
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity. handleMessage therefore runs there, not on the loader thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Only arg1 == 1 means a list was obtained; any other message just dismisses the
			// spinner.
			if (msg.arg1 == 1) {
				if (stationList.size() != 0) {
					for (int i = 0; i < stationList.size(); i++) {
						stationNames.add(stationList.get(i).getName());
					}
					progressDialog.cancel();
					adapter1.addAll(stationNames);
				} else {
					progressDialog.cancel();
				}
			}else{
				progressDialog.cancel();
			}
		};
	}; 

	private String tag = "-TrainAdvisoryService--";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_train_advisory);
		initView();
		page_title=(TextView)findViewById(R.id.page_title);
		page_title.setText("车站服务台");
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
		// The adapter starts empty. Station names are added later by the handler, not at
		// construction.
		adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		train_advisory_station.setAdapter(adapter1);
		train_advisory_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The raw input text is sent; getTrainAdvisoryInfo appends the station suffix
				 // itself.
				 getTrainAdvisoryInfo(train_advisory_station.getText().toString());
			}
		});
		bohao_custom_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number checked is the hotline that is shown and dialled.
				if(stationService.getHotline().equals("")){
					Toast.makeText(TrainAdvisoryService.this, "联系号码有误！", Toast.LENGTH_SHORT).show();
				}else{
					 // ACTION_CALL dials directly and needs the CALL_PHONE permission, otherwise
					 // startActivity throws a SecurityException.
					 Intent intent = new Intent(Intent.ACTION_CALL, Uri
		             .parse("tel:"+stationService.getHotline()));
				     startActivity(intent);
				}
			}
		});
		train_advisory_station.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count < before means characters were removed, for example deleting one character
				// gives before=1, count=0. Any deletion resets the panel to hide the old result
				// views; typing leaves them as they are.
				if(count<before){
					ll_service.setVisibility(View.VISIBLE);
					train_advisory_number.setVisibility(View.GONE);
					bohao_custom_service.setVisibility(View.GONE);
					train_advisory_result.setVisibility(View.GONE);
					train_advisory_result2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void initView(){
		train_advisory_station = (AutoCompleteTextView) findViewById(R.id.train_advisory_station);
		train_advisory_query = (Button) findViewById(R.id.train_advisory_query);
		ll_service=(LinearLayout)findViewById(R.id.ll_service);
		train_advisory_number=(TextView)findViewById(R.id.train_advisory_number);
		bohao_custom_service=(ImageView)findViewById(R.id.bohao_custom_service);
		train_advisory_result=(TextView)findViewById(R.id.train_advisory_result);
		train_advisory_result2=(TextView)findViewById(R.id.train_advisory_result2);
		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("车站数据初始化中...");
		httpUtils=new HttpUtils();
		// With a pool of one thread, queued requests from repeated button taps are executed one at
		// a time.
		httpUtils.configRequestThreadPoolSize(1);
	}
	/**
	 * Shows the spinner first, then does all database and asset I/O on a new thread so the UI
	 * thread is not blocked.
	 */
	private void initData(){
		    progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					// On first entry the field list is empty, so the database is consulted. A
					// non-empty list sends no message.
					if (stationList.size() == 0) {
						// Replaces the field with the database result. Only if that is also empty
						// does the code fall back to the bundled asset.
						stationList = SQLUtil.SQLStationCode(null, null, null, null);
						if (stationList.size() == 0) {
							try {
								InputStream in = TrainAdvisoryService.this.getResources()
										.getAssets().open("station.txt");
								BufferedReader reader = new BufferedReader(new InputStreamReader(
										in, "UTF-8"));
								String line = reader.readLine();
								// The asset is read as a single line of '@'-separated entries.
								// Index 0, the text before the first '@', is skipped by starting
								// the loop at 1.
								String[] array = line.split("@");
								for (int i = 1; i < array.length; i++) {
									// Each entry is '-'-separated into exactly four fields in the
									// order pinyin, name, code, contents. For example "a-b-c-d"
									// yields pinyin a, name b, code c and contents d.
									String[] values = array[i].split("-");
									StationCode stationcode = new StationCode();
									stationcode.setPinyin(values[0]);
									stationcode.setName(values[1]);
									stationcode.setCode(values[2]);
									stationcode.setContents(values[3]);
									stationList.add(stationcode);
								}
								reader.close();
								SQLUtil.AddStationcode(stationList);
								System.out.println(tag + "车站列表1-->>" + stationList.size());
								Message msg = handler.obtainMessage();// 获取消息
								msg.arg1 = 1;
								handler.sendMessage(msg);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = handler.obtainMessage();// 获取消息
							msg.arg1 =(1);
							handler.sendMessage(msg);
							System.out
									.println(tag + "不为空2--" + stationList.size());
						}
					} else {
						System.out.println(tag + "不为空3--" + stationList.size());
					}
				}
			}).start();
		}

/**
 * Checks connectivity first and returns with a toast when offline, so no request is queued in that
 * case.
 */
private void getTrainAdvisoryInfo(String Station) {
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Appends the character 站 to the input, so input X is sent as "X站".
		nameValuePairs.add(new BasicNameValuePair("station", Station+"站"));
		params.addBodyParameter(nameValuePairs);
		System.out.println(tag + "传递参数->>" + nameValuePairs);
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.STATION_INFO_SERVE_RANGE, params,new RequestCallBack<String>() {
          @Override
          public void onFailure(HttpException arg0, String arg1) {
		   	Toast.makeText(TrainAdvisoryService.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
          }
          
          @Override
          public void onSuccess(ResponseInfo<String> datas) {
        	  String result=datas.result;
  			try {
  				JSONObject jsonObject=new JSONObject(result);
  				// getString throws JSONException when "code" or "message" is absent. The catch
  				// then only prints the trace and leaves the views unchanged.
  				String code=jsonObject.getString("code");
  				System.out.println(tag + "code---" + code);
  				String message=jsonObject.getString("message");
  				// Code "400" shows the server message in a dialog and switches to the alternate
  				// result text with the hotline views hidden.
  				if(code.equals("400")){
  					new AlertDialog.Builder(TrainAdvisoryService.this).setMessage(message).setCancelable(false).setPositiveButton("知道了", null).show();
  					ll_service.setVisibility(View.VISIBLE);
  					train_advisory_number.setVisibility(View.GONE);
  					bohao_custom_service.setVisibility(View.GONE);
  					train_advisory_result.setVisibility(View.GONE);
  					train_advisory_result2.setVisibility(View.VISIBLE);
  				}else if(code.equals("200")){
  				JSONObject data=jsonObject.getJSONObject("data");
		        // fastjson maps the "data" object onto StationService. This assignment replaces
		        // whatever the dial icon would have called before.
		        stationService=JSON.parseObject(data.toString(), StationService.class);
		        // The result is treated as empty only when both hotline and hotlineservice are "".
		        // If either one is present, the number, dial icon and service text are shown.
		        if(stationService.getHotline().equals("")&&stationService.getHotlineservice().equals("")){
		        	ll_service.setVisibility(View.VISIBLE);
		        	train_advisory_number.setVisibility(View.GONE);
  					bohao_custom_service.setVisibility(View.GONE);
  					train_advisory_result.setVisibility(View.GONE);
  					train_advisory_result2.setVisibility(View.VISIBLE);
		        }else{
		        	ll_service.setVisibility(View.VISIBLE);
		        	train_advisory_number.setVisibility(View.VISIBLE);
  					bohao_custom_service.setVisibility(View.VISIBLE);
  					train_advisory_result.setVisibility(View.VISIBLE);
  					train_advisory_result2.setVisibility(View.GONE);
  					train_advisory_number.setText(stationService.getHotline());
  					train_advisory_result.setText(stationService.getHotlineservice());
		        }
		        System.out.println(tag + "******" + stationService);
		    }else{
		    	new AlertDialog.Builder(TrainAdvisoryService.this).setMessage(message).setCancelable(false).setPositiveButton("知道了", null).show();
		    }	
  			}catch (JSONException e) {
  				e.printStackTrace();
  			} 	
          }
		});
	}

	}
