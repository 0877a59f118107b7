/*
 * Second step of booking: it takes the order from the previous screen, lets the user set
 * traveller, small-bag and large-bag counts, shows an estimated fee and forwards the order to the
 * next step. Unit prices start from the defaults in jiePrice and songPrice. onCreate then asks the
 * server for the station's prices, once for pick-up and once for drop-off as the order requires.
 * Each counter listener recomputes both price1 and price2 from the three counts, and the confirm
 * button writes the counts and a "pickup-dropoff" price string into the order before starting the
 * third step. A completion code from that step is passed up and this screen closes.
 */
package com.example.redcap.dingdan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.bean.StationCode;
import com.example.redcap.utils.Config;
import com.example.redcap.utils.NetWorkInfo;
import com.example.redcap.widgest.AddAndSubView;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约第二页，选择人数和物品数量，并计算出预估的费用
 */
public class OrderWrite2Activity extends Activity{
	private TextView page_title; //标题
	private LinearLayout ll_order1;//存储自定义View1的数目  人数
	private LinearLayout ll_order2;//存储自定义View2的数目 小包
	private LinearLayout ll_order3;//存储自定义View3的数目 大包
	private AddAndSubView addAndSubView1;
	private AddAndSubView addAndSubView2;
	private AddAndSubView addAndSubView3;
	private Button bt_queding;//确定按钮
	private HttpUtils httpUtils;
	private TextView tv_orderprice_jie;//显示接站时的信息显示
	private TextView tv_orderprice_song;//显示送站时的信息显示
	private TextView tv_orderprice_jieprice;//接站人员合计
	private TextView tv_orderprice_songprice;//送站人员合计
	private LinearLayout redcap_jiezhanprice_heji;//接站合计
	private LinearLayout redcap_songzhanprice_heji;//送站合计
	
	/**
	 * Order received under bundle key "order"; it is changed in place and sent on under "order2".
	 */
	private RedcapOrder redcapOrder;
	/**
	 * Pick-up total; 0 means no counter has changed yet, which the confirm button and the price
	 * reply check before recomputing.
	 */
	private int price1;
	/**
	 * Drop-off total, kept by the same rules as price1.
	 */
	private int price2;
	/**
	 * Unit prices indexed 0 traveller, 1 small bag, 2 large bag; these defaults hold until a
	 * station reply overwrites them.
	 */
	private int[] jiePrice={10,5,10};//接站价格
	private int[] songPrice={10,5,10};//送站价格
	private String tag="--OrderWrite2Activity--";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_write2);
		getActionBar().hide();
		page_title=(TextView) findViewById(R.id.page_title);
		page_title.setText("收费详情");
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before the code below, which uses the views and counters it sets up.
		initView();
		Intent intent=getIntent();
		Bundle bundle=intent.getBundleExtra("order");
		// Read with no null checks, so the caller must pass a bundle under "order" holding the
		// order under the same key.
		redcapOrder=(RedcapOrder) bundle.getSerializable("order");
		System.out.println(tag+"传递的数据为------"+redcapOrder);

		//如果订单包含接人就显示接人，否则显示送站
		if(redcapOrder.getOrder_jie()){
			//包含接站
			tv_orderprice_jie.setVisibility(View.VISIBLE);
			redcap_jiezhanprice_heji.setVisibility(View.VISIBLE);
			tv_orderprice_song.setVisibility(View.GONE);
			redcap_songzhanprice_heji.setVisibility(View.GONE);
		}else{
			tv_orderprice_jie.setVisibility(View.GONE);
			redcap_jiezhanprice_heji.setVisibility(View.GONE);
			tv_orderprice_song.setVisibility(View.VISIBLE);
			redcap_songzhanprice_heji.setVisibility(View.VISIBLE);
		}
		bt_queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts are stored on the order as strings.
				redcapOrder.setOrder_persons(addAndSubView1.getNum()+"");//人数
				redcapOrder.setOrder_smallBagnum(addAndSubView2.getNum()+"");//小包数量
				redcapOrder.setOrder_bigBagnum(addAndSubView3.getNum()+"");//大包数量
				if(redcapOrder.getOrder_jie()){//判断是否包含接站
					// A non-zero total means a counter listener already computed it (a later price
					// reply recomputes it) and it is reused as is. It stays 0 only if no counter has
					// changed, so it is then computed here from the current counts.
					if(price1!=0){//已有合计时沿用
						
					}else{//自动计算合计
						// Example at default prices: 2 travellers, 1 small bag and 0 large bags
						// give 2*10+1*5+0*10 = 25.
						price1=addAndSubView1.getNum()*jiePrice[0]+addAndSubView2.getNum()*jiePrice[1]+addAndSubView3.getNum()*jiePrice[2];
					}
					// Price string is "pickup-dropoff", so the example above is written as "25-0".
					redcapOrder.setOrder_price(price1+"-"+"0");
				}else if(redcapOrder.getOrder_song()){//判断是否包含送站
					if(price2!=0){
						
					}else{//自动计算合计
						price2=addAndSubView1.getNum()*songPrice[0]+addAndSubView2.getNum()*songPrice[1]+addAndSubView3.getNum()*songPrice[2];
					}
					// Reached only when pick-up is not in the order, so the pick-up amount is
					// written as 0.
					redcapOrder.setOrder_price("0"+"-"+price2);
				}
				Intent intent_handle3=new Intent(OrderWrite2Activity.this, OrderWrite3Activity.class);
				Bundle bundle_order=new Bundle();
				bundle_order.putSerializable("order2", redcapOrder);
				intent_handle3.putExtra("order2", bundle_order);
				// Request code 11 is the one onActivityResult checks.
				startActivityForResult(intent_handle3, 11);
			}
		});
		addAndSubView1.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			
			@Override
			public void onNumChange(View view, int num) {
				// Zero travellers is refused: the counter is set back to 1 and the totals keep
				// their previous values.
				if(num==0){
					addAndSubView1.setNum(1);
					Toast.makeText(OrderWrite2Activity.this, "旅客人数不能为零！", Toast.LENGTH_LONG).show();
				}else{
					// num is the new traveller count; both totals are refreshed, whichever section
					// is visible.
					price1=num*jiePrice[0]+addAndSubView2.getNum()*jiePrice[1]+addAndSubView3.getNum()*jiePrice[2];
					price2=num*songPrice[0]+addAndSubView2.getNum()*songPrice[1]+addAndSubView3.getNum()*songPrice[2];
					tv_orderprice_jieprice.setText(price1+"");
					tv_orderprice_songprice.setText(price2+"");
				}
			}
		});
		
		addAndSubView2.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			
			@Override
			public void onNumChange(View view, int num) {
				// Same formula as the traveller listener, with num as the small-bag count.
				price1=addAndSubView1.getNum()*jiePrice[0]+jiePrice[1]*num+addAndSubView3.getNum()*jiePrice[2];
				price2=addAndSubView1.getNum()*songPrice[0]+songPrice[1]*num+addAndSubView3.getNum()*songPrice[2];
				tv_orderprice_jieprice.setText(price1+"");
				tv_orderprice_songprice.setText(price2+"");
			}
		});
		
		addAndSubView3.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			
			@Override
			public void onNumChange(View view, int num) {
				// Same formula again, with num as the large-bag count.
				price1=addAndSubView1.getNum()*jiePrice[0]+addAndSubView2.getNum()*jiePrice[1]+jiePrice[2]*num;
				price2=addAndSubView1.getNum()*songPrice[0]+addAndSubView2.getNum()*songPrice[1]+songPrice[2]*num;
				tv_orderprice_jieprice.setText(price1+"");
				tv_orderprice_songprice.setText(price2+"");
			}
		});
		//查询价格
		if(redcapOrder.getOrder_jie()){
			// Lookups are keyed by station name; an order with both pick-up and drop-off sends two
			// requests.
			selectStationInfo(redcapOrder.getOrder_station_jie(), true, false);
		}
		if(redcapOrder.getOrder_song()){
			selectStationInfo(redcapOrder.getOrder_station_song(), false, true);
		}
	}
	//按下返回键时退出当前activity，返回上一层activity
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back closes the screen without setting a result; the method returns false for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isOrderRequest=(requestCode==11);
		boolean isOrderDone=(resultCode==13);
		// Both the third step's request code and its completion code 13 must match. This screen
		// then reports 9 to its own caller and closes, so the booking flow unwinds.
		if(isOrderRequest&isOrderDone){
			setResult(9);
			finish();
		}
		
	}
	
	//初始化操作
	private void initView(){
		tv_orderprice_jie = (TextView) findViewById(R.id.tv_orderprice_jie);
		tv_orderprice_song = (TextView) findViewById(R.id.tv_orderprice_song);
		tv_orderprice_jieprice = (TextView) findViewById(R.id.tv_orderprice_jieprice);
		tv_orderprice_songprice =(TextView) findViewById(R.id.tv_orderprice_songprice);
		redcap_jiezhanprice_heji = (LinearLayout) findViewById(R.id.redcap_jiezhanprice_heji);
		redcap_songzhanprice_heji = (LinearLayout) findViewById(R.id.redcap_songzhanprice_heji);
		ll_order1=(LinearLayout) findViewById(R.id.ll_order1);
		ll_order2=(LinearLayout) findViewById(R.id.ll_order2);
		ll_order3=(LinearLayout) findViewById(R.id.ll_order3);
		// The traveller counter gets 1 and the bag counters 0, matching the traveller listener's
		// refusal of zero.
		addAndSubView1=new AddAndSubView(this, 1);
		ll_order1.addView(addAndSubView1);
		addAndSubView2=new AddAndSubView(this, 0);
		ll_order2.addView(addAndSubView2);
		addAndSubView3=new AddAndSubView(this, 0);
		ll_order3.addView(addAndSubView3);
		bt_queding=(Button) findViewById(R.id.bt_queding);
		httpUtils=new HttpUtils();
		// Limits the pool to one request thread, so at most one request runs at a time.
		httpUtils.configRequestThreadPoolSize(1);//配置请求的最大线程数
	}
	
	//返回上一层
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void selectStationInfo(String station_name,final boolean jie,final boolean song){
		// Without a connection only a toast is shown and the default unit prices stay in use.
		if(!NetWorkInfo.getInstance(this).isNetWorkConnected()){
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}else{
			final RequestParams params=new RequestParams();
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("name", station_name));
			params.addBodyParameter(nameValuePairs);
			// Sends the station name as the form field "name" in a POST body.
			httpUtils.send(HttpRequest.HttpMethod.POST, Config.STATION_INFO_SERVE,params, 
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the unit prices and totals are left unchanged.
							Toast.makeText(OrderWrite2Activity.this, "数据请求失败，请您稍后重试！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result=responseInfo.result;
							JSONObject jsonObject;
							JSONObject jsonObject2;
							try {
								jsonObject = new JSONObject(result);
								// The reply's "code" field is compared as the string "200"; its
								// "data" object holds the prices.
								if(jsonObject.getString("code").equals("200")){
									String message=jsonObject.getString("message");
									System.out.println(tag+"----"+message);
									jsonObject2 = jsonObject.getJSONObject("data");
									// fastjson maps the "data" object onto StationCode, whose
									// price getters fill the arrays below.
									StationCode station = JSON.parseObject(jsonObject2.toString(), StationCode.class);
									System.out.println(tag+"---->>>"+station);
									if(jie){
										tv_orderprice_jie.setText("接站价格：每人"+station.getPersonsPrice()+"元，小包"+station.getSmallBagPrice()+"元，大包"+station.getBigBagPrice()+"元。");
										jiePrice[0]=station.getPersonsPrice();
										jiePrice[1]=station.getSmallBagPrice();
										jiePrice[2]=station.getBigBagPrice();
										// Recomputes only a total that already exists. Example:
										// price1 was 25 from counts 2, 1 and 0, and the station
										// returns 15, 5 and 10, giving 2*15+1*5+0*10 = 35. A total
										// of 0 stays 0 and is computed at confirm time from the
										// new prices.
										if(price1!=0){//已有合计时按新价格重算
											price1=addAndSubView1.getNum()*jiePrice[0]+addAndSubView2.getNum()*jiePrice[1]+addAndSubView3.getNum()*jiePrice[2];
											tv_orderprice_jieprice.setText(price1+"");
										}
									}								
									if(song){
										tv_orderprice_song.setText("送站价格：每人"+station.getPersonsPrice()+"元，小包"+station.getSmallBagPrice()+"元，大包"+station.getBigBagPrice()+"元。");
										songPrice[0]=station.getPersonsPrice();
										songPrice[1]=station.getSmallBagPrice();
										songPrice[2]=station.getBigBagPrice();
										// Same rule as pick-up, applied to the drop-off total and
										// prices.
										if(price2!=0){
											price2=addAndSubView1.getNum()*songPrice[0]+addAndSubView2.getNum()*songPrice[1]+addAndSubView3.getNum()*songPrice[2];
											tv_orderprice_songprice.setText(price2+"");
										}
									}
								}else{
									// Any other code only logs, so the default prices remain.
									System.out.println(tag+"---->>>失败");
								}
							} catch (JSONException e) {
								// Malformed JSON is printed and the prices keep their previous
								// values.
								e.printStackTrace();
							}							
						}
			
					});
		}
	}
}
