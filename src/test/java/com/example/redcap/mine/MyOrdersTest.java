/*
 * Tests 我的订单 (AllOrderActivity2) and the order screen it opens (OrderDetailActivity2b) end to end.
 * Orders are placed and moved between states through the local server's HTTP endpoints, and the
 * list is then opened for the order's phone. The tests check rows, buttons, dialogs, result codes
 * and the status the server has stored. Each test uses its own phone number, so the lists don't
 * mix. Two tests swap a Config URL to force a failed or empty answer, and restore it in finally.
 */
package com.example.redcap.mine;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.adapter.RefreshOrderListAdapter2;
import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.utils.Config;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 我的订单 (AllOrderActivity2) and one order (OrderDetailActivity2b) against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	/**
	 * One day in milliseconds, held as a long so that offsets such as 3 * DAY are computed in
	 * long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void setUp() {
		LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	/** POSTs a form to the server, the way the app does, and returns the JSON answer. */
	private static JSONObject post(String path, String... pairs) {
		return JSON.parseObject(LocalServer.shared().post(path, pairs));
	}

	/** Places a 接站 (or 送站) order with the fields OrderWrite2bActivity sends; its time is now plus offset. */
	private static void placeOrder(String phone, String checi, boolean jie, long offset) {
		// Formats now plus offset as the server's date-time; for example, an offset of 2 * DAY
		// gives the same clock time two days on.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
		String zero = "0000-00-00 00:00:00";
		// jie picks the order's kind. A 接站 order names order_station_jie and puts the time in
		// order_endTime with a zero start; a 送站 order names order_station_song and puts the time
		// in order_startTime with a zero end.
		JSONObject answer = post("/APP/orderforms.php?action=add", "order_name", "APP", "order_linknumber", phone,
				"order_checi", checi, "order_chexiang", "0", "order_jie", "" + jie, "order_song", "" + !jie,
				jie ? "order_station_jie" : "order_station_song", "北京西", "order_startTime", jie ? zero : time,
				"order_endTime", jie ? time : zero, "order_persons", "0", "order_smallBagnum", "0",
				"order_bigBagnum", "0", "order_price", "0-0", "order_numbers", phone);
		assertEquals("200", answer.getString("code"));
	}

	/** The phone's order at index i (0 = newest) as the server holds it. */
	private static JSONObject order(String phone, int i) {
		// Asks for every status (*) on one page of 50, which covers the 12 orders at most that any
		// test here places for one phone.
		return post("/APP/userorderlist.php", "ordernumbers", phone, "orderstatus", "*", "page", "1", "pagesize", "50")
				.getJSONArray("data").getJSONObject(i);
	}

	private static ListView listOf(AllOrderActivity2 activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_order_my)).getRefreshableView();
	}

	/** Opens 我的订单 for a phone and waits for its orders (the list has one header row). */
	private static AllOrderActivity2 openList(String phone, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllOrderActivity2.class)
				.putExtra("phoneNumber", phone);
		final AllOrderActivity2 activity = Robolectric.buildActivity(AllOrderActivity2.class, intent).setup().get();
		// The list holds one header row on top of the orders, hence rows + 1; two orders mean a
		// count of 3.
		waitFor(() -> listOf(activity).getCount() == rows + 1);
		return activity;
	}

	/** The row at a list position (1 = the first order), as the adapter draws it. */
	private static View row(AllOrderActivity2 activity, int position) {
		ListView list = listOf(activity);
		// Drawn fresh through the adapter rather than taken from the ListView's children, so the
		// row need not be on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps a row of the list and opens the order screen it starts. */
	private static OrderDetailActivity2b tapRow(AllOrderActivity2 list, int position) {
		// performItemClick goes through the list's click listener. Robolectric only records the
		// started Intent, so the detail screen is built from it by hand.
		shadowOf(listOf(list)).performItemClick(position);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailActivity2b.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(OrderDetailActivity2b.class, started).setup().get();
	}

	/** Waits for the dialog (titled 注意！) that shows the server's answer. */
	private static AlertDialog notice() {
		// Polls until the latest dialog carries the 注意！ title, since the server's answer arrives
		// after the click returns.
		waitFor(() -> "注意！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listShowsThePhonesOrdersWithKindTrainTimeAndStatus() {
		placeOrder("13911100001", "K7101", true, 2 * DAY);
		placeOrder("13911100001", "K7102", false, 3 * DAY);
		AllOrderActivity2 activity = openList("13911100001", 2);
		assertEquals("我的订单", text(activity.getWindow().getDecorView(), R.id.page_title));
		View newest = row(activity, 1);
		// Newest first: the 送站 order placed second comes first, drawn with the song icon and a
		// time ending 发, while the 接站 row's time ends 到.
		assertEquals(R.drawable.song, shadowOf(newest.findViewById(R.id.type_icon3).getBackground()).getCreatedFromResId());
		assertEquals("K7102", text(newest, R.id.type_train_checi3));
		String time = new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() + 3 * DAY));
		// Only the date part is predicted; the clock part is matched as two-digit hours and
		// minutes.
		assertTrue(text(newest, R.id.type_train_time3).matches(time + " \\d\\d:\\d\\d发"));
		assertEquals("未接", text(newest, R.id.type_order_status3));
		View older = row(activity, 2);
		assertEquals(R.drawable.jie, shadowOf(older.findViewById(R.id.type_icon3).getBackground()).getCreatedFromResId());
		assertTrue(text(older, R.id.type_train_time3).endsWith("到"));
	}

	@Test
	public void orderMarkedNeitherJieNorSongIsDrawnWithItsStartTime() {
		// Feeds the adapter directly with an order whose order_jie and order_song are both '0' and
		// whose start lies far after now. placeOrder cannot create such an order, because it
		// always sets exactly one of the two flags true.
		RefreshOrderListAdapter2 adapter = new RefreshOrderListAdapter2(RuntimeEnvironment.getApplication());
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		adapter.setData(JSON.parseArray("[{order_checi:'K7181',order_jie:'0',order_song:'0',order_status:'2',"
				+ "order_startTime:'2999-01-01 08:00:00',order_endTime:'0000-00-00 00:00:00'}]", RedcapOrder2.class), now);
		View row = adapter.getView(0, null, null);
		assertEquals("K7181", text(row, R.id.type_train_checi3));
		assertEquals("未接", text(row, R.id.type_order_status3));
	}

	@Test
	public void tappedOrderShowsKindStationTimePhoneAndTrain() {
		placeOrder("13911100002", "K7103", true, 2 * DAY);
		OrderDetailActivity2b detail = tapRow(openList("13911100002", 1), 1);
		View screen = detail.getWindow().getDecorView();
		assertEquals(R.drawable.jie,
				shadowOf(((ImageView) detail.findViewById(R.id.icon_jiesong2b)).getDrawable()).getCreatedFromResId());
		assertEquals("接站", text(screen, R.id.redcap_addoreder_type2b));
		assertEquals("北京西", text(screen, R.id.redcap_addoreder_station2b));
		String time = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 2 * DAY));
		assertTrue(text(screen, R.id.redcap_addoreder_times2b).matches(time + "\\d\\d点\\d\\d分"));
		assertEquals("13911100002", text(screen, R.id.redcap_addoreder_number2b));
		assertEquals("K7103", text(screen, R.id.redcap_addoreder_checi2b));
		// 未接：只能取消
		assertEquals(View.GONE, detail.findViewById(R.id.bt_submit1b).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_submit2b).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_bohao_new1).getVisibility());
	}

	@Test
	public void pullingUpAtTheEndLoadsTheNextTenOrders() {
		// Twelve orders, K7111 to K7122. The first page holds ten of them, with K7122 newest at
		// the top.
		for (int i = 1; i <= 12; i++) {
			placeOrder("13911100003", "K71" + (10 + i), true, 2 * DAY);
		}
		AllOrderActivity2 activity = openList("13911100003", 10);
		assertEquals("K7122", text(row(activity, 1), R.id.type_train_checi3));
		// 上拉失败，留在本页；再上拉仍取第二页
		String url = Config.TRAIN_SELECT_ORDER;
		Config.TRAIN_SELECT_ORDER = LocalServer.shared().base() + "/none";
		try {
			pullUp(activity);
			waitFor(() -> "数据加载失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		} finally {
			Config.TRAIN_SELECT_ORDER = url;
		}
		// Dismissing the failure dialog with its negative button leaves the list on page one. The
		// next pull up still fetches page two, adding K7112 and K7111 for a count of 13 with the
		// header.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pullUp(activity);
		waitFor(() -> listOf(activity).getCount() == 13);
		assertEquals("K7112", text(row(activity, 11), R.id.type_train_checi3));
		assertEquals("K7111", text(row(activity, 12), R.id.type_train_checi3));
		// 订单完成返回后列表重新从第一页加载，再上拉仍是第二页
		shadowOf(listOf(activity)).performItemClick(1);
		// Result code 32 is the one a completed order finishes with (see
		// orderWithAPorterIsConfirmedDone). Handing it back makes the list reload page one only, a
		// count of 11, and the next pull up fetches page two again.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 32, null);
		waitFor(() -> listOf(activity).getCount() == 11);
		pullUp(activity);
		waitFor(() -> listOf(activity).getCount() == 13);
		assertEquals("K7112", text(row(activity, 11), R.id.type_train_checi3));
	}

	/** Scrolls to the last row and drags the list up past the threshold. */
	private static void pullUp(AllOrderActivity2 activity) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_order_my);
		// Selecting the last row and idling the main looper scrolls the list to its end, so the
		// upward drag from y=300 to y=100 below happens at the bottom of the list.
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void statusLabelsFollowTheServerAndItsClock() throws InterruptedException {
		String phone = "13911100004";
		placeOrder(phone, "K7131", true, 2 * DAY);	// 已完成
		placeOrder(phone, "K7132", true, 2 * DAY);	// 未接
		placeOrder(phone, "K7133", false, 2000);	// 两秒后过期
		// due is when K7133, a 送站 order starting two seconds ahead, lapses. The sleep below lasts
		// until then; Math.max stops it going negative, which Thread.sleep would reject.
		long due = System.currentTimeMillis() + 2000;
		placeOrder(phone, "K7134", true, 2 * DAY);	// 已取消
		placeOrder(phone, "K7135", true, 2 * DAY);	// 已接
		// The server lists orders newest first, so index 0 is K7135 and index 1 is K7134, while
		// index 4 is the oldest, K7131, which gets a porter before it is completed.
		LocalServer.shared().assignPorter(order(phone, 0).getString("order_id"), "王师傅", "13811100005");
		post("/APP/orderforms.php", "action", "usercancel", "orderid", order(phone, 1).getString("order_id"),
				"phone", phone, "order_userCancelReason", "7");
		String done = order(phone, 4).getString("order_id");
		LocalServer.shared().assignPorter(done, "王师傅", "13811100005");
		post("/APP/orderforms.php", "action", "completed", "orderid", done);
		Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
		AllOrderActivity2 activity = openList(phone, 5);
		// Expected labels in list order, newest first: K7135, K7134, K7133, K7132, K7131.
		String[] labels = { "已接", "已取消", "订单过期", "未接", "已完成" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(row(activity, i + 1), R.id.type_order_status3));
		}
		// 过期的订单不再可取消
		OrderDetailActivity2b expired = tapRow(activity, 3);
		waitFor(() -> expired.findViewById(R.id.bt_submit2b).getVisibility() == View.GONE);
	}

	@Test
	public void waitingOrderIsCancelledAfterConfirmingAndKeptForResubmitting() {
		placeOrder("13911100006", "K7141", true, 2 * DAY);
		AllOrderActivity2 list = openList("13911100006", 1);
		shadowOf(listOf(list)).performItemClick(1);
		Intent started = shadowOf(list).getNextStartedActivity();
		OrderDetailActivity2b detail = Robolectric.buildActivity(OrderDetailActivity2b.class, started).setup().get();
		// Cancelling a waiting order asks for a plain confirmation. Confirming cancels it on the
		// server (status 1) and finishes the screen with result code 31.
		detail.findViewById(R.id.bt_submit2b).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要取消订单吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(31, shadowOf(detail).getResultCode());
		assertEquals("1", order("13911100006", 0).getString("order_status"));
		// The cancelled order is also kept in the savedingdan preference, as JSON whose data array
		// holds it; the test reads the train number from there.
		String saved = PreferenceManager.getDefaultSharedPreferences(detail).getString("savedingdan", null);
		RedcapOrder2 kept = JSON.parseArray(JSON.parseObject(saved).getString("data"), RedcapOrder2.class).get(0);
		assertEquals("K7141", kept.getOrder_checi());
		// 返回列表后重新加载
		shadowOf(list).receiveResult(started, 31, null);
		waitFor(() -> text(row(list, 1), R.id.type_order_status3).equals("已取消"));
	}

	@Test
	public void orderWithAPorterShowsHimCallsHimAndIsCancelledWithAReason() {
		placeOrder("13911100007", "K7151", false, 2 * DAY);
		String id = order("13911100007", 0).getString("order_id");
		LocalServer.shared().assignPorter(id, "李师傅", "13811100008");
		OrderDetailActivity2b detail = tapRow(openList("13911100007", 1), 1);
		// The porter's name and number arrive after the screen opens, so the test waits for the
		// number before checking the rest.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.order_custom_number2b).equals("13811100008"));
		assertEquals("李师傅", text(detail.getWindow().getDecorView(), R.id.order_custom_name2b));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bohao_new1).getVisibility());
		detail.findViewById(R.id.bohao_custom_number2b).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13811100008", call.getDataString());
		detail.findViewById(R.id.bt_submit2b).performClick();
		// With a porter assigned, cancel opens a list of reasons instead. Picking the third and
		// pressing the negative button closes it without cancelling, yet the pick is kept for the
		// next opening.
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(reasons).clickOnItem(2);
		reasons.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// 再次打开时选中的仍是上次点的原因
		detail.findViewById(R.id.bt_submit2b).performClick();
		reasons = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, reasons.getListView().getCheckedItemPosition());
		assertEquals("小红帽联系不上", reasons.getListView().getAdapter().getItem(1));
		shadowOf(reasons).clickOnItem(1);
		// Choosing the second reason, 小红帽联系不上, and confirming stores reason code 5 with the
		// cancelled order.
		reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(31, shadowOf(detail).getResultCode());
		assertEquals("1", order("13911100007", 0).getString("order_status"));
		assertEquals("5", order("13911100007", 0).getString("order_userCancelReason"));
	}

	@Test
	public void porterLookupWithNoEntriesLeavesTheOrderCancellable() {
		placeOrder("13911100012", "K7191", false, 2 * DAY);
		LocalServer.shared().assignPorter(order("13911100012", 0).getString("order_id"), "钱师傅", "13811100013");
		AllOrderActivity2 list = openList("13911100012", 1);
		// 小红帽查询答 200 却没有数据（借一个没有订单的订单列表来答）
		String url = Config.REDCAP_INFO;
		Config.REDCAP_INFO = LocalServer.shared().base() + "/APP/userorderlist.php";
		OrderDetailActivity2b detail;
		try {
			detail = tapRow(list, 1);
		} finally {
			// REDCAP_INFO is put back once the detail screen is built. Cancelling must still go
			// through: the confirm's positive button finishes the screen, and the server holds
			// status 1.
			Config.REDCAP_INFO = url;
		}
		detail.findViewById(R.id.bt_submit2b).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals("1", order("13911100012", 0).getString("order_status"));
	}

	@Test
	public void orderWithAPorterIsConfirmedDone() {
		placeOrder("13911100009", "K7161", true, 2 * DAY);
		LocalServer.shared().assignPorter(order("13911100009", 0).getString("order_id"), "赵师傅", "13811100010");
		OrderDetailActivity2b detail = tapRow(openList("13911100009", 1), 1);
		// With a porter assigned, the complete button is usable. The server's reply comes in the
		// 注意！ dialog, and its positive button finishes the screen with result code 32 and status 3
		// on the server.
		detail.findViewById(R.id.bt_submit1b).performClick();
		AlertDialog notice = notice();
		assertEquals("订单已完成，感谢您使用小红帽服务", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals(32, shadowOf(detail).getResultCode());
		assertEquals("3", order("13911100009", 0).getString("order_status"));
	}

	@Test
	public void refusedCancelIsShownInADialog() {
		placeOrder("13911100011", "K7171", true, 2 * DAY);
		OrderDetailActivity2b detail = tapRow(openList("13911100011", 1), 1);
		// 订单已在别处取消，服务器拒绝再次取消
		post("/APP/orderforms.php", "action", "usercancel", "orderid", order("13911100011", 0).getString("order_id"),
				"phone", "13911100011", "order_userCancelReason", "7");
		// The detail screen still offers cancel because it loaded before the order was cancelled
		// elsewhere. The server's refusal shows in the 注意！ dialog, and the screen stays open.
		detail.findViewById(R.id.bt_submit2b).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("订单已取消，不能取消", shadowOf(notice()).getMessage().toString());
		assertFalse(detail.isFinishing());
	}
}
