/*
 * Walks pickup (接站) and drop-off (送站) booking through its screens under Robolectric. The service
 * page picks the kind; the first form takes phone, train number, station and day; the station page
 * shows service info and submits; the orders are then read back from the shared local server.
 * Other tests cover resubmitting or discarding an order cached in preferences, refusing past or
 * departed trains, form checks, login before booking, retrying a failed train lookup, and reaching
 * the form from the ticket list. Each screen is built from the intent the previous one recorded,
 * and network or database answers are awaited through waitFor.
 */
package com.example.redcap.dingdan;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.library.PullToRefreshListView;
import com.example.redcap.MainActivity;
import com.example.redcap.R;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.bean.StationInfo;
import com.example.redcap.bean.Train;
import com.example.redcap.bean.Trains;
import com.example.redcap.bean.TrainsSelect;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.tickets.TrainActivity;
import com.example.redcap.utils.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 接站/送站下单与缓存订单重新提交 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/**
	 * The local server is started once before any test of the class runs.
	 */
	@BeforeClass
	public static void startServer() {
		LocalServer.shared();
	}

	@Before
	public void setUp() {
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Null when no alert dialog has been recorded, so waits comparing against a message simply
	 * keep polling.
	 */
	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** 等车次的站点进入下拉框后选中 */
	private static void choose(final Spinner spinner, final String item) {
		// waitFor gives up after its time limit, so a station that never loads fails here. The
		// position is looked up again after the wait rather than reused.
		waitFor(() -> position(spinner.getAdapter(), item) >= 0);
		spinner.setSelection(position(spinner.getAdapter(), item));
	}

	/**
	 * Linear search returning the first index whose item equals the string, or -1 when none does.
	 * Non-string items never match.
	 */
	private static int position(Adapter adapter, String item) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (item.equals(adapter.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * isJie true gives a pickup-only form and false a drop-off-only one; a test wanting both adds
	 * isSong true afterwards.
	 */
	private static Intent kind(boolean jie) {
		return new Intent().putExtra("isJie", jie).putExtra("isSong", !jie);
	}

	/** 服务页 小红帽 → 接站/送站 → 填车次、选站、明天 → 下一步 → 站点信息 → 提交 */
	private static void book(int button, String phone, String train, String station) {
		// The form opened here gets the train number typed in lower case. The server later holds
		// it upper-cased, so g13 is found as G13.
		OrderWrite1Activity write1 = form(button, phone);
		((EditText) write1.findViewById(R.id.train_order_checi)).setText(train.toLowerCase());
		next(write1, button == R.id.bt_handle_jie, station);
	}

	/** 服务页 小红帽 → 接站/送站 → 表单带着手机号，只显示这一种的车站 */
	private static OrderWrite1Activity form(int button, String phone) {
		RedcapOrderActivity redcap = Robolectric.setupActivity(RedcapOrderActivity.class);
		// With a phone stored, the kind button opens the form directly; without one it goes to
		// login, as notLoggedInGoesThroughLoginKeepingTheKind shows.
		redcap.findViewById(button).performClick();
		OrderWrite1Activity write1 = start(OrderWrite1Activity.class, shadowOf(redcap).getNextStartedActivity());
		boolean jie = button == R.id.bt_handle_jie;
		// The phone field arrives prefilled from the stored phoneNumber preference.
		assertEquals(phone, text(write1, R.id.train_order_numbers));
		assertEquals(jie ? View.VISIBLE : View.GONE, write1.findViewById(R.id.ll_6).getVisibility());
		assertEquals(jie ? View.GONE : View.VISIBLE, write1.findViewById(R.id.ll_7).getVisibility());
		return write1;
	}

	/** 选站、明天 → 下一步 → 站点信息 → 提交 */
	private static void next(OrderWrite1Activity write1, boolean jie, String station) {
		// Pickup picks the arrival station and drop-off the departure station.
		choose((Spinner) write1.findViewById(jie ? R.id.train_station_arrive : R.id.train_station_start), station);
		choose((Spinner) write1.findViewById(R.id.train_start_datato), "明天");
		write1.findViewById(R.id.bt_next1).performClick();
		// Pops the intent the next button recorded; submit builds the station page from it and
		// expects the service text to start with the kind's name.
		submit(shadowOf(write1).getNextStartedActivity(), station, jie ? "接站" : "送站");
	}

	/** 站点信息页显示服务台信息，提交后预约成功，并记下车次和车站 */
	private static void submit(Intent intent, final String station, String charge) {
		final OrderWrite2bActivity write2 = start(OrderWrite2bActivity.class, intent);
		// The station info loads asynchronously; the name appears with the 站 suffix, so 南京南 shows
		// as 南京南站.
		waitFor(() -> text(write2, R.id.train_station_name).equals(station + "站"));
		assertTrue(text(write2, R.id.train_station_services1).startsWith(charge));
		write2.findViewById(R.id.bt_next22).performClick();
		waitFor(() -> "预约成功，小红帽会提前1小时接单，请耐心等待。".equals(dialogMessage()));
		// The booked station must be written into the islate preference by the time the success
		// dialog shows.
		assertTrue(prefs().getString("islate", "").contains(station));
		// Confirming the success dialog returns to MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(write2).getNextStartedActivity().getComponent().getClassName());
	}

	/** 服务器上该手机号的订单 */
	private static JSONArray serverOrders(String phone) throws Exception {
		// orderstatus * asks for orders of any status; only the first page of ten is fetched.
		return new JSONObject(LocalServer.shared().post("/APP/userorderlist.php",
				"ordernumbers", phone, "orderstatus", "*", "page", "1", "pagesize", "10")).getJSONArray("data");
	}

	private static JSONObject find(JSONArray orders, String checi) throws Exception {
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("order_checi").equals(checi)) {
				return orders.getJSONObject(i);
			}
		}
		// The whole list goes into the failure message, showing what the server did hold.
		throw new AssertionError(checi + " not on the server: " + orders);
	}

	@Test
	public void pickupAndDropOffOrdersReachTheServer() throws Exception {
		String phone = "13700000081";
		prefs().edit().putString("phoneNumber", phone).commit();
		// Both orders use one phone, so serverOrders returns them together and find tells them
		// apart by train number.
		book(R.id.bt_handle_jie, phone, "G13", "南京南");
		book(R.id.bt_handle_song, phone, "T109", "北京");

		// Tomorrow as yyyy-MM-dd, 86,400,000 ms being 24 hours; the expected times are the trains'
		// timetable times on that day.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		JSONArray orders = serverOrders(phone);
		JSONObject jie = find(orders, "G13");
		// The boolean pickup flag comes back from the server as the string 1.
		assertEquals("1", jie.getString("order_jie"));
		assertEquals("南京南", jie.getString("order_station_jie"));
		assertEquals(tomorrow + " 15:05:00", jie.getString("order_endTime"));
		assertEquals("2", jie.getString("order_status"));
		// 聚合数据查到的时刻表已上传，后台也能查到
		assertEquals(200, new JSONObject(LocalServer.shared().post("/APP/traininfos.php", "train_number", "G13")).getInt("code"));
		JSONObject song = find(orders, "T109");
		assertEquals("1", song.getString("order_song"));
		assertEquals("北京", song.getString("order_station_song"));
		// A drop-off keeps its departure time in order_startTime, while a pickup keeps its arrival
		// in order_endTime.
		assertEquals(tomorrow + " 19:33:00", song.getString("order_startTime"));
	}

	/** 先填 K282、站点载入后改成 T109：送站时刻按 T109 的站点算，与新开的表单一样是明天 */
	@Test
	public void correctedTrainNumberBooksTheCorrectedTrainsDay() throws Exception {
		String phone = "13700000082";
		prefs().edit().putString("phoneNumber", phone).commit();
		OrderWrite1Activity write1 = form(R.id.bt_handle_song, phone);
		EditText checi = (EditText) write1.findViewById(R.id.train_order_checi);
		final Spinner start = (Spinner) write1.findViewById(R.id.train_station_start);
		// K282's stations load first; after the change to t109, the wait requires T109's first
		// station at the top, so next() chooses from the new list.
		checi.setText("k282");
		choose(start, "苏州");
		checi.setText("t109");
		waitFor(() -> "北京".equals(start.getAdapter().getItem(0)));
		next(write1, false, "天津");

		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		// 20:58 is the expected time at 天津 tomorrow, taken from T109's stops as the comment above
		// the test requires.
		assertEquals(tomorrow + " 20:58:00", find(serverOrders(phone), "T109").getString("order_startTime"));
	}

	/**
	 * Builds the cached order JSON stored under savedingdan: one K282 order whose other fields
	 * depend on jie. With jie "1" it fills the pickup station and end time and zeroes the start
	 * time; any other value does the reverse. For example, jie "0", 南京 and time T give order_song
	 * 1, order_station_song 南京 and order_startTime T.
	 */
	private static String savedOrder(String phone, String jie, String station, String time) {
		String song = jie.equals("1") ? "0" : "1";
		String zero = "0000-00-00 00:00:00";
		return "{\"data\":[{\"order_id\":\"0\",\"order_numbers\":\"" + phone + "\",\"order_checi\":\"K282\","
				+ "\"order_jie\":\"" + jie + "\",\"order_song\":\"" + song + "\","
				+ "\"order_station_jie\":\"" + (jie.equals("1") ? station : "") + "\","
				+ "\"order_station_song\":\"" + (jie.equals("1") ? "" : station) + "\","
				+ "\"order_startTime\":\"" + (jie.equals("1") ? zero : time) + "\","
				+ "\"order_endTime\":\"" + (jie.equals("1") ? time : zero) + "\",\"order_status\":\"2\"}]}";
	}

	/**
	 * Either kind button opens the cached-order page when an order is cached; the page follows the
	 * saved order, not the button pressed.
	 */
	private static OrderWrite3bActivity openSaved(int button) {
		RedcapOrderActivity redcap = Robolectric.setupActivity(RedcapOrderActivity.class);
		redcap.findViewById(button).performClick();
		return start(OrderWrite3bActivity.class, shadowOf(redcap).getNextStartedActivity());
	}

	@Test
	public void savedOrderIsSubmittedAgain() throws Exception {
		String phone = "13700000082";
		Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow);
		prefs().edit().putString("phoneNumber", phone)
				.putString("savedingdan", savedOrder(phone, "0", "南京", day + " 10:41:00")).commit();

		OrderWrite3bActivity saved = openSaved(R.id.bt_handle_jie);
		assertEquals("送站", text(saved, R.id.redcap_addoreder_typed));
		assertEquals("南京", text(saved, R.id.redcap_addoreder_stationd));
		// The time shows as MM月dd日 followed by hour and minute, so 10:41 appears as 10点41分.
		assertEquals(new SimpleDateFormat("MM月dd日").format(tomorrow) + "10点41分", text(saved, R.id.redcap_addoreder_timesd));
		assertEquals(phone, text(saved, R.id.redcap_addoreder_numberd));
		assertEquals("K282", text(saved, R.id.redcap_addoreder_checid));
		saved.findViewById(R.id.bt_submit1d).performClick();
		// Resubmitting sets the cache to the literal string null rather than removing it.
		assertEquals("null", prefs().getString("savedingdan", ""));
		submit(shadowOf(saved).getNextStartedActivity(), "南京", "送站");
		JSONObject order = find(serverOrders(phone), "K282");
		assertEquals("南京", order.getString("order_station_song"));
		assertEquals(day + " 10:41:00", order.getString("order_startTime"));

		// 另一个按钮丢弃缓存的订单
		prefs().edit().putString("savedingdan", savedOrder(phone, "0", "南京", day + " 10:41:00")).commit();
		saved = openSaved(R.id.bt_handle_song);
		saved.findViewById(R.id.bt_submit2d).performClick();
		assertEquals("null", prefs().getString("savedingdan", ""));
		assertTrue(saved.isFinishing());
	}

	@Test
	public void expiredSavedOrderIsRefused() {
		// A full timestamp 24 hours back makes the cached pickup time already past.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
		prefs().edit().putString("phoneNumber", "13700000083")
				.putString("savedingdan", savedOrder("13700000083", "1", "苏州", yesterday)).commit();
		final OrderWrite3bActivity saved = openSaved(R.id.bt_handle_song);
		assertEquals("接站", text(saved, R.id.redcap_addoreder_typed));
		// The page's private isSave field is read by reflection, and the submit is tried only
		// after it turns true.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(saved, "isSave"));
		saved.findViewById(R.id.bt_submit1d).performClick();
		assertEquals("此单接送日期不合适，请重新添加新单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(saved).getNextStartedActivity());
		// A refused order is cleared from the cache as well.
		assertEquals("null", prefs().getString("savedingdan", ""));
	}

	/** 接站时刻已过的单（如缓存页在时间回复前转来的）：站点信息页按服务器时间拦下 */
	@Test
	public void pastOrderIsRefusedOnTheStationPage() {
		// An order object built directly, with a pickup end time 24 hours ago, skips the first
		// form and its checks.
		RedcapOrder order = new RedcapOrder();
		order.setOrder_checi("K282");
		order.setOrder_jie(true);
		order.setOrder_song(false);
		order.setOrder_station_jie("南京南");
		order.setOrder_endTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - 86400000L)));
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		final OrderWrite2bActivity write2 = start(OrderWrite2bActivity.class, new Intent().putExtra("order", bundle));
		waitFor(() -> ReflectionHelpers.<Boolean>getField(write2, "isSave"));
		write2.findViewById(R.id.bt_next22).performClick();
		assertEquals("此单接送日期不合适，请重新添加新单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextRefusesMissingOrWrongFields() {
		prefs().edit().putString("phoneNumber", "13700000084").commit();
		// The checks run in this order: empty phone, then missing train number, then a malformed
		// phone.
		OrderWrite1Activity write1 = start(OrderWrite1Activity.class, kind(true));
		EditText phone = (EditText) write1.findViewById(R.id.train_order_numbers);
		View next = write1.findViewById(R.id.bt_next1);
		phone.setText("");
		next.performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		phone.setText("13700000084");
		next.performClick();
		assertEquals("请输入车次！", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of the eleven in the stored number, are refused only once a train
		// number is present.
		phone.setText("1370000008");
		((EditText) write1.findViewById(R.id.train_order_checi)).setText("Z35");
		next.performClick();
		assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(write1).getNextStartedActivity());
	}

	/** 把车次的站名、到达、出发时刻存进本地库 */
	private static void store(String name, String[][] times) {
		// Each row of times is {station, arrival, departure}, stored with the train's name through
		// SQLUtil.CollectionAddData.
		Train train = new Train();
		train.setName(name);
		List<StationInfo> stops = new ArrayList<StationInfo>();
		for (String[] t : times) {
			StationInfo stop = new StationInfo();
			stop.setName(name);
			stop.setStation_name(t[0]);
			stop.setArrived_time(t[1]);
			stop.setLeave_time(t[2]);
			stops.add(stop);
		}
		SQLUtil.CollectionAddData(train, stops);
	}

	@Test
	public void trainThatHasLeftCannotBeBooked() {
		// 本地库里的车次：今天零点发车，零点到第二站
		store("K9981", new String[][] { { "甲", "----", "00:00" }, { "乙", "00:00", "00:01" }, { "丙", "00:02", "00:02" } });
		prefs().edit().putString("phoneNumber", "13700000085").commit();

		// Pickup at 乙 (arrives 00:00) and drop-off at 甲 (leaves 00:00) both fall at today's
		// midnight, already past whenever this runs. The form must therefore refuse both before
		// starting the next page.
		for (boolean jie : new boolean[] { true, false }) {
			OrderWrite1Activity write1 = start(OrderWrite1Activity.class, kind(jie));
			((EditText) write1.findViewById(R.id.train_order_checi)).setText("K9981");
			choose((Spinner) write1.findViewById(jie ? R.id.train_station_arrive : R.id.train_station_start), jie ? "乙" : "甲");
			choose((Spinner) write1.findViewById(R.id.train_start_datato), "今天");
			write1.findViewById(R.id.bt_next1).performClick();
			assertEquals(jie ? "该车次已发车，无法预约接站服务" : "该车次已发车，无法预约送站服务", dialogMessage());
			assertNull(shadowOf(write1).getNextStartedActivity());
		}
	}

	/** 接送都勾选、首站后就过午夜又过一次午夜的车次：只进一个下一步，订单带两站，终点站接站在第三天 */
	@Test
	public void pickupAndDropOffOnATrainPastTwoMidnights() {
		// 甲 leaves at 23:00 on the chosen day; 乙 at 01:00 is past one midnight; 丙 leaves at 23:02
		// that second day; 丁 at 01:00 is past a second midnight; 戊 arrives at 03:00. With 明天 as
		// the first station's day, 丙's departure lands on today+2 and 戊's arrival on today+3.
		store("K9982", new String[][] { { "甲", "-", "23:00" }, { "乙", "01:00", "01:02" }, { "丙", "23:00", "23:02" },
				{ "丁", "01:00", "01:02" }, { "戊", "03:00", "-" } });
		prefs().edit().putString("phoneNumber", "13700000088").commit();
		// Both extras true gives a form with both station choices.
		OrderWrite1Activity write1 = start(OrderWrite1Activity.class, kind(true).putExtra("isSong", true));
		((EditText) write1.findViewById(R.id.train_order_checi)).setText("K9982");
		choose((Spinner) write1.findViewById(R.id.train_station_start), "丙");
		choose((Spinner) write1.findViewById(R.id.train_station_arrive), "戊");
		choose((Spinner) write1.findViewById(R.id.train_start_datato), "明天");
		write1.findViewById(R.id.bt_next1).performClick();
		// After the first intent is taken, the queue must be empty, so only one next page was
		// started.
		RedcapOrder order = (RedcapOrder) shadowOf(write1).getNextStartedActivity().getBundleExtra("order").getSerializable("order");
		assertNull(shadowOf(write1).getNextStartedActivity());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("丙 " + day.format(new Date(System.currentTimeMillis() + 2 * 86400000L)) + " 23:02 戊 "
				+ day.format(new Date(System.currentTimeMillis() + 3 * 86400000L)) + " 03:00", order.getOrder_station_song() + " "
				+ order.getOrder_startTime() + " " + order.getOrder_station_jie() + " " + order.getOrder_endTime());
	}

	/** 改填的车次查询失败（连不上服务器）：列表不留上一车次的站，再查同一车次照样载入 */
	@Test
	public void failedLookupOfACorrectedTrainCanBeRetried() {
		prefs().edit().putString("phoneNumber", "13700000089").commit();
		OrderWrite1Activity write1 = start(OrderWrite1Activity.class, kind(false));
		EditText checi = (EditText) write1.findViewById(R.id.train_order_checi);
		final Spinner start = (Spinner) write1.findViewById(R.id.train_station_start);
		checi.setText("k282");
		choose(start, "苏州");
		String serve = Config.TRAIN_INFO_JUHE_SERVE;
		// An address where nothing listens makes the lookup for the changed number fail; the
		// finally block puts the real address back so later lookups reach the server.
		Config.TRAIN_INFO_JUHE_SERVE = "http://127.0.0.1:1/APP/traininfos.php";
		try {
			checi.setText("t109");
			// On failure, the list holds a single 无数据 entry instead of K282's stations.
			waitFor(() -> "无数据".equals(start.getAdapter().getItem(0)));
		} finally {
			Config.TRAIN_INFO_JUHE_SERVE = serve;
		}
		// The text is already t109, so a text change would not trigger anything; pressing done in
		// the field starts the lookup again.
		checi.onEditorAction(EditorInfo.IME_ACTION_DONE);
		choose(start, "北京");
	}

	@Test
	public void notLoggedInGoesThroughLoginKeepingTheKind() {
		RedcapOrderActivity redcap = Robolectric.setupActivity(RedcapOrderActivity.class);
		// The pickup press is only checked for carrying isJie; only the drop-off press is checked
		// for going to login.
		redcap.findViewById(R.id.bt_handle_jie).performClick();
		assertTrue(shadowOf(redcap).getNextStartedActivity().getBooleanExtra("isJie", false));
		redcap.findViewById(R.id.bt_handle_song).performClick();
		Intent intent = shadowOf(redcap).getNextStartedActivity();
		assertEquals(ConfirmationActivity.class.getName(), intent.getComponent().getClassName());

		// 手机验证后回到送站的订单页
		final ConfirmationActivity confirm = start(ConfirmationActivity.class, intent);
		((EditText) confirm.findViewById(R.id.ed_phone_number)).setText("13700000086");
		confirm.findViewById(R.id.bt_confirm_get).performClick();
		// String.valueOf turns a missing toast into "null", so the wait keeps polling until the
		// code toast arrives.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("轻松行验证码"));
		// Keeps the four digits following the marker text in the toast.
		String code = ShadowToast.getTextOfLatestToast().replaceAll(".*轻松行验证码(\\d{4}).*", "$1");
		((EditText) confirm.findViewById(R.id.ed_confirmation_number)).setText(code);
		confirm.findViewById(R.id.bt_confirm_into).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		OrderWrite1Activity write1 = start(OrderWrite1Activity.class, shadowOf(confirm).getNextStartedActivity());
		assertEquals(View.GONE, write1.findViewById(R.id.ll_6).getVisibility());
		assertEquals(View.VISIBLE, write1.findViewById(R.id.ll_7).getVisibility());
		assertEquals("13700000086", text(write1, R.id.train_order_numbers));
	}

	@Test
	public void longPressInTheTicketListOpensTheOrderForm() {
		// A query for tomorrow, all hours and any seat type fills the ticket list.
		TrainsSelect select = new TrainsSelect();
		select.setStart_station("北京");
		select.setStart_station_code("BJP");
		select.setEnd_station("上海");
		select.setEnd_station_code("SHH");
		select.setStart_time_date(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)));
		select.setStart_time_hour("00:00--24:00");
		select.setTrain_seat_type("不限");
		select.setTrain_types(true);
		TrainActivity tickets = start(TrainActivity.class, new Intent().putExtra("select", select));
		final ListView list = ((PullToRefreshListView) tickets.findViewById(R.id.lv_train_station_num)).getRefreshableView();
		// Row 1 is long-pressed below, so at least two rows must have loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		String train = ((Trains) list.getAdapter().getItem(1)).getStation_train_code();

		// The listener is called directly with a null view and position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// Without a stored phone, the neutral button only refuses with a toast; after one is
		// stored, the negative button opens the drop-off form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您未验证登陆，不能下单！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tickets).getNextStartedActivity());

		prefs().edit().putString("phoneNumber", "13700000087").commit();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		OrderWrite1Activity write1 = start(OrderWrite1Activity.class, shadowOf(tickets).getNextStartedActivity());
		// The form arrives with the long-pressed train filled in, and its stations load into the
		// departure list.
		assertEquals(train, text(write1, R.id.train_order_checi));
		assertEquals(View.VISIBLE, write1.findViewById(R.id.ll_7).getVisibility());
		Spinner stations = (Spinner) write1.findViewById(R.id.train_station_start);
		choose(stations, "北京南");
	}
}
