/*
 * Drives MainActivity under Robolectric against the shared local server. It covers switching
 * between the three tabs and the screen each tile opens, the first-launch station import, the
 * two-press back exit, the version check with its download path, and how a received push notice
 * routes to login or to order details. Helpers read a view's solid background colour, click a tile
 * and return the class of the activity it started, and broadcast a notice and return the dialog it
 * raised. Work answered off the main thread is checked through waitFor, which idles the main
 * looper until a condition holds.
 */
package com.example.redcap;

import static com.example.redcap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.example.redcap.bean.RedcapOrder2;
import com.example.redcap.dingdan.ConfirmationActivity;
import com.example.redcap.dingdan.RedcapOrderActivity;
import com.example.redcap.dingdan.TrainAdvisoryService;
import com.example.redcap.dingdan.TrainLoveChannel;
import com.example.redcap.mine.OrderDetailActivity2b;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.tickets.TrainIslateActivity;
import com.example.redcap.tickets.TrainQueryActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setUp only fetches the shared instance, so server state such as the newest version outlives
	 * a test; the version test puts its change back in a finally block.
	 */
	private LocalServer server;

	@Before
	public void setUp() {
		server = LocalServer.shared();
	}

	/**
	 * Assumes the view's background is a ColorDrawable; any other drawable makes the cast throw
	 * ClassCastException.
	 */
	private int background(int id, MainActivity activity) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Robolectric records started intents instead of launching them, and getNextStartedActivity
	 * removes the one it returns. Each call therefore sees only the screen its own click opened,
	 * and a click that opened nothing fails in classOf with a NullPointerException.
	 */
	private Class<?> opened(MainActivity activity, int tile) {
		activity.findViewById(tile).performClick();
		return classOf(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Turns the recorded component name into a Class so assertions can compare classes; an unknown
	 * name fails as an AssertionError.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void opensOnServicesTabsSwitchPagesTilesOpenScreensBackTwiceLeaves() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		int chosen = activity.getResources().getColor(R.color.powderblue4);
		// The pager opens on the middle page, index 1, which is the services tab, highlighted in
		// the chosen colour.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(chosen, background(R.id.navigation_tv_services, activity));
		assertEquals(TrainAdvisoryService.class, opened(activity, R.id.station_service));
		assertEquals(RedcapOrderActivity.class, opened(activity, R.id.redcap_service));
		assertEquals(TrainLoveChannel.class, opened(activity, R.id.loveheart_service));

		activity.findViewById(R.id.navigation_tv_tickets).performClick();
		// One simulated second lets the smooth scroll's time elapse before computeScroll settles
		// the page index.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();// 滚动由绘制推进，这里没有绘制
		assertEquals(0, pager.getCurrentItem());
		assertEquals(chosen, background(R.id.navigation_tv_tickets, activity));
		assertEquals(activity.getResources().getColor(R.color.powderblue2), background(R.id.navigation_tv_services, activity));
		assertEquals(TrainQueryActivity.class, opened(activity, R.id.tickets_select));
		assertEquals(TrainIslateActivity.class, opened(activity, R.id.traintime_select));

		activity.findViewById(R.id.navigation_tv_mine).performClick();
		assertEquals(2, pager.getCurrentItem());

		// 首次启动把车站表和热门车站从assets存进数据库
		waitFor(() -> SQLUtil.SQLStationCode(null, "name=? and citytype=?", new String[] { "上海", "hot" }, null).size() == 1);
		// get(0) throws if the import stored no row for the name, so this also requires the wait
		// above to have seen the import finish.
		assertEquals("BJP", SQLUtil.SQLStationCode(null, "name=?", new String[] { "北京" }, null).get(0).getCode());

		// onKeyDown is called directly, so the second press follows the first at once and counts
		// as the confirming press.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionCheckOffersOnlyANewerVersionAndRefusesAnUnsignedPackage() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		// There is no positive event to wait for when no update is due, so the looper is idled for
		// roughly one second, 50 rounds of 20 ms, to let the version reply arrive before asserting
		// no dialog.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A newest version of 2 makes each following launch offer an update; the finally block
		// sets it back to 1 so later launches raise no dialog.
		server.setNewestVersion(2);
		try {
			Robolectric.setupActivity(MainActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本更新！", shadowOf(dialog).getTitle().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The package served by the local server fails the app's verification, so installation
			// is refused with a toast instead.
			waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));

			// 下载出错（包存不下）时进度框也关掉
			File apk = new File(Environment.getExternalStorageDirectory(), "qsx.apk");
			// The previous download left a file at this path; replacing it with a directory makes
			// the next download's write fail. Because of &&, mkdir runs only if the delete
			// succeeded.
			assertTrue(apk.delete() && apk.mkdir());
			// Clearing the recorded dialogs makes the wait below see only the dialog from the new
			// launch, not the one already answered.
			ShadowAlertDialog.reset();
			Robolectric.setupActivity(MainActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling after the click lets the progress dialog be shown, so it is the latest dialog
			// recorded.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			// The progress dialog must close by itself once the write fails.
			waitFor(() -> !progress.isShowing());
		} finally {
			server.setNewestVersion(1);
		}
	}

	@Test
	public void pushNoticeOpensTheOrderOrTheLogin() throws Exception {
		// Tomorrow's date (86,400,000 ms is 24 hours) at 10:00, so the pickup time lies in the
		// future.
		String when = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 10:00";
		// Creates the order straight through the server's add action. Stripping every non-digit
		// from the reply's message leaves the new id, so a message such as "added 123" gives
		// "123"; this assumes the message holds no other digits.
		String added = server.post("/APP/orderforms.php?action=add", "order_name", "APP", "order_linknumber", "13900000012",
				"order_checi", "G1", "order_chexiang", "0", "order_jie", "true", "order_song", "false",
				"order_station_jie", "上海虹桥", "order_startTime", "0000-00-00 00:00:00", "order_endTime", when,
				"order_persons", "0", "order_smallBagnum", "0", "order_bigBagnum", "0", "order_price", "0-0",
				"order_numbers", "13900000012");
		String id = JSON.parseObject(added).getString("message").replaceAll("\\D", "");

		// 没有登录：确定后去验证手机号
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		push(activity, "您的订单(" + id + ")已有小红帽接单").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfirmationActivity.class, classOf(login));
		assertEquals("mine", login.getStringExtra("form"));

		// 已登录：确定后取订单，打开订单详情，未接的订单存为待提交订单
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("phoneNumber2", "13900000012").commit();
		// The phone is stored under phoneNumber2 before a fresh activity is set up.
		// TestActivityTest stores phoneNumber instead.
		activity = Robolectric.setupActivity(MainActivity.class);
		push(activity, "您的订单(" + id + ")已有小红帽接单").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The lambda needs an effectively final variable, and activity is reassigned above, hence
		// the copy.
		final MainActivity main = activity;
		// Fetching the order is asynchronous, so the wait only peeks; the intent is consumed on
		// the next line.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity2b.class, classOf(details));
		assertEquals(id, ((RedcapOrder2) details.getSerializableExtra("redcapOrder")).getOrder_id());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("savedingdan", "").contains(id));

		// 不带订单号的通知：确定只关掉对话框
		push(activity, "系统维护通知").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Every earlier intent was already consumed, so null here means this last click started
		// nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Resets recorded dialogs first, so the wait detects only the dialog this broadcast causes.
	 */
	private AlertDialog push(MainActivity activity, String alert) {
		ShadowAlertDialog.reset();
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_ALERT, alert));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// 转发的推送内容只发给本应用
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(activity.getPackageName(), sent.get(sent.size() - 1).getPackage());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message only has to contain the alert, leaving room for surrounding wording.
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(alert));
		return dialog;
	}
}
