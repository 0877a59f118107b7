/*
 * Shows a pull-to-refresh list of orders filtered by the status and order numbers that the caller
 * passes to setOrderStatus. Once the view exists, it adds a placeholder text as the list's empty
 * view, attaches an adapter and asks the server for the first page. A pull from either end runs
 * the same fetch again. Each fetch posts the filter with page 1 and page size 10, and a "200" code
 * replaces the adapter's data with the parsed orders. Both callbacks end the refresh indicator.
 */
package com.example.redcap.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.library.ILoadingLayout;
import com.example.library.PullToRefreshBase;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshAllOrderAdapter;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.utils.Config;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllOrderFragment extends Fragment{

	/**
	 * Prefix for this fragment's console output.
	 */
	private String tag = "--AllOrderFragment--";
	private PullToRefreshListView pull_refresh_list;
	private RefreshAllOrderAdapter cricleAdapter;
	private ListView listView;
	private List<RedcapOrder> parseArray;
	private RelativeLayout relative;
	private int morderStatus;
	private String mNumbers;
	/**
	 * Call this before the view is created, because every fetch, including the first one in
	 * onViewCreated, reads these two fields at send time.
	 */
	public void setOrderStatus(int orderStatus,String numbers) {
		this.morderStatus = orderStatus;
		this.mNumbers = numbers;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_allorder, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.lv_train_allorder);
		relative = (RelativeLayout) view.findViewById(R.id.relative);
		relative.setGravity(Gravity.CENTER);
		TextView tv = new TextView(getActivity());
		tv.setText("正在加载数据");
		tv.setTextSize(20f);
		tv.setTextColor(0xffabced8);
		relative.addView(tv);
		// The list shows this loading text while the adapter holds no items, so it stays visible
		// if the server returns no rows.
		pull_refresh_list.setEmptyView(tv);
		listView = pull_refresh_list.getRefreshableView();
		cricleAdapter = new RefreshAllOrderAdapter(getActivity());
		// The request is answered through a callback, so the adapter can be attached after this
		// call and still receive the data.
		getListData();
		listView.setAdapter(cricleAdapter);
		// BOTH turns on pulling from the top and from the bottom. Both go through the same
		// listener, so pulling up reloads page 1 instead of appending a next page.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		initIndicator();
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getListData();
			}
		});
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}
	
	private void initIndicator() {
		// The flags choose the header (start) labels here and the footer (end) labels below, so
		// each direction gets its own text.
		ILoadingLayout startLabels = pull_refresh_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setReleaseLabel("释放刷新");
		startLabels.setRefreshingLabel("正在刷新");
		ILoadingLayout endLabels = pull_refresh_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");
		endLabels.setReleaseLabel("释放加载");
		endLabels.setRefreshingLabel("正在加载");
	}

	private void getListData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("ordernumbers", this.mNumbers));
		paramsList.add(new BasicNameValuePair("orderstatus", morderStatus+""));
		// Page and size are fixed, so every request asks for the first 10 orders under the current
		// filter.
		paramsList.add(new BasicNameValuePair("page", "1"));
		paramsList.add(new BasicNameValuePair("pagesize", "10"));
		params.addBodyParameter(paramsList);
		System.out.println(tag + "---->>"+paramsList);
		http.send(HttpRequest.HttpMethod.POST, Config.TRAIN_SELECT_ORDER, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getActivity(), "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						pull_refresh_list.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject j = new JSONObject(result);
							String code = j.getString("code");
							// Any other code leaves the adapter's current data as it is.
							if (code.equals("200")) {
								JSONArray array = j.getJSONArray("data");
								// The array is serialized back to text so fastjson can bind it to
								// RedcapOrder objects. The result replaces the old list as a
								// whole.
								parseArray = JSON.parseArray(array.toString(),
										RedcapOrder.class);
								cricleAdapter.setData(parseArray);
								System.out.println(tag + "得到数据为--"+parseArray);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This sits after the try block, so the indicator also stops when the code
						// is not "200" or a JSONException was caught.
						pull_refresh_list.onRefreshComplete();
					}
				});
	}
}
