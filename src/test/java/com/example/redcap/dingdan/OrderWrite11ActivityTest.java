/*
 * Robolectric tests for the order form OrderWrite11Activity. The first test steps through the
 * form's validation toasts one field at a time. The second fills in a pick-up order and follows it
 * through the price page, the preview page and the local server, then reads the stored order back.
 * The helpers share the activity field. pickStation fakes the station picker by delivering a
 * result to the activity, and pickTime sets the dialog's date and time pickers and presses OK. The
 * toast from the next button is what the validation checks observe.
 */
package com.example.redcap.dingdan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.bean.RedcapOrder;
import com.example.redcap.station.StationActivity;
import com.example.redcap.utils.Config;

import java.time.LocalDate;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderWrite11ActivityTest {
	/**
	 * Kept so the second test can ask the server for the order it just placed.
	 */
	private LocalServer server;
	private OrderWrite11Activity activity;

	@Before
	public void setUp() {
		server = LocalServer.shared();
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast. If the click showed no new toast, this is still the previous one.
	 */
	private String next() {
		activity.findViewById(R.id.bt_next1_2).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点车站栏，车站选择页带回站名（结果码 3） */
	private void pickStation(int id, String station) {
		activity.findViewById(id).performClick();
		// Takes the picker the click started for a result, then delivers result code 3 with the
		// station under "result" and a "traincode" extra.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(picker.intent, 3, new Intent().putExtra("result", station).putExtra("traincode", "XXX"));
	}

	/** 点时间栏，在日期时间对话框里选好后点确定 */
	private void pickTime(int id, LocalDate day, int hour, int minute) {
		activity.findViewById(id).performClick();
		// Expects the latest dialog to be an AlertDialog that holds the datepicker and timepicker
		// views.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(minute);
		// The positive button applies the picked date and time. The following idle runs any work
		// the click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFormRefusesEachMissingField() {
		activity = Robolectric.setupActivity(OrderWrite11Activity.class);
		assertEquals("", text(activity, R.id.train_order_numbers_2));
		// Ticking pick-up before a train number is entered is refused: a toast appears, the box
		// stays unticked and ll_6_2 stays hidden.
		activity.findViewById(R.id.train_station_jie_2).performClick();
		assertEquals("2请您填写车次！", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) activity.findViewById(R.id.train_station_jie_2)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_6_2).getVisibility());
		assertEquals("请从接站与送站中至少勾选一项！", next());

		// With a train number present, the tick takes effect and the pick-up section ll_9_2
		// becomes visible.
		type(R.id.train_order_checi_2, "G1");
		activity.findViewById(R.id.train_station_jie_2).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_9_2).getVisibility());
		// The first gap reported after that is the name.
		assertEquals("请输入姓名！", next());
		// 姓名栏用文字键盘
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) activity.findViewById(R.id.train_order_name_2)).getInputType() & InputType.TYPE_MASK_CLASS);
		type(R.id.train_order_name_2, "赵六");
		type(R.id.train_order_numbers_2, "");
		assertEquals("请输入手机号！", next());
		// The checks run in a fixed order: name, empty phone, train number, carriage, and only
		// then phone format. That is why the seven-digit "1391111" passes the empty check and is
		// refused only after the carriage is filled.
		type(R.id.train_order_numbers_2, "1391111");
		type(R.id.train_order_checi_2, "");
		assertEquals("请输入车次！", next());
		type(R.id.train_order_checi_2, "G1");
		assertEquals("请输入车厢！", next());
		type(R.id.train_order_chexiang_2, "5");
		assertEquals("手机号输入有误！", next());
		type(R.id.train_order_numbers_2, "13911110013");
		// Each ticked direction then needs a station and a time. Ticking drop-off adds the
		// drop-off checks after the pick-up ones.
		assertEquals("接站车站不能为空！", next());
		pickStation(R.id.train_orstation_arrive_2, "北京西");
		assertEquals("接站时间不能为空！", next());
		pickTime(R.id.train_start_datain_2, LocalDate.now().plusDays(1), 9, 5);
		activity.findViewById(R.id.train_station_song_2).performClick();
		assertEquals("送站车站不能为空！", next());
		pickStation(R.id.train_station_start_2, "上海");
		assertEquals("送站时间不能为空！", next());
		// 最后打开的仍是车站选择页，没有进入下一步
		assertEquals(StationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// 送站时间选在明年：订单带所选的年份
		int year = LocalDate.now().getYear() + 1;
		// Picking 5 January of next year at 8:30 for drop-off must put "<year>-01-05 08:30" into
		// order_startTime, keeping the chosen year.
		pickTime(R.id.train_start_datato_2, LocalDate.of(year, 1, 5), 8, 30);
		next();
		// The order travels as a Serializable under "order", inside a bundle extra that is also
		// named "order".
		RedcapOrder order = (RedcapOrder) shadowOf(activity).getNextStartedActivity().getBundleExtra("order").getSerializable("order");
		assertEquals(year + "-01-05 08:30", order.getOrder_startTime());
	}

	@Test
	public void aManualOrderGoesThroughPricesAndPreviewToTheServer() {
		// The phone is saved in the default preferences before the activity is built. The order
		// later carries it as order_numbers even though the phone field is never typed into.
		String phone = "13911110014";
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("phoneNumber", phone).commit();
		activity = Robolectric.setupActivity(OrderWrite11Activity.class);
		type(R.id.train_order_name_2, "赵六");
		// The lower-case "g7" typed here must reach the order as "G7".
		type(R.id.train_order_checi_2, "g7");
		type(R.id.train_order_chexiang_2, "8");
		activity.findViewById(R.id.train_station_jie_2).performClick();
		pickStation(R.id.train_orstation_arrive_2, "北京南");
		LocalDate day = LocalDate.now().plusDays(1);
		pickTime(R.id.train_start_datain_2, day, 9, 5);
		// LocalDate.toString gives yyyy-MM-dd, so the expected text is that date followed by the
		// zero-padded "09:05".
		String time = day + " 09:05";
		assertEquals(time, text(activity, R.id.train_start_datain_2));
		// 再打开时从这段文字读回所选的日期
		activity.findViewById(R.id.train_start_datain_2).performClick();
		// Reopening the dialog must parse the field text back. DatePicker months are zero-based,
		// hence the +1 before comparing.
		DatePicker reopened = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(),
				reopened.getYear() + "-" + (reopened.getMonth() + 1) + "-" + reopened.getDayOfMonth());
		// Dismissed so the unused dialog is closed before the next step.
		ShadowDialog.getLatestDialog().dismiss();

		activity.findViewById(R.id.bt_next1_2).performClick();
		Intent toPrices = shadowOf(activity).getNextStartedActivity();
		RedcapOrder order = (RedcapOrder) toPrices.getBundleExtra("order").getSerializable("order");
		// The pick-up time ends up in order_endTime, while the drop-off time went to
		// order_startTime in the first test.
		assertEquals("G7 " + phone + " " + time, order.getOrder_checi() + " " + order.getOrder_numbers() + " " + order.getOrder_endTime());

		// 收费详情：北京南站的价格，加到两人一个小包
		final OrderWrite2Activity prices = Robolectric.buildActivity(OrderWrite2Activity.class, toPrices).setup().get();
		// Waits for the station's pick-up prices to arrive from the server before touching the
		// counters.
		TestSupport.waitFor(() -> text(prices, R.id.tv_orderprice_jie).equals("接站价格：每人25元，小包5元，大包10元。"));
		((ViewGroup) ((ViewGroup) prices.findViewById(R.id.ll_order1)).getChildAt(0)).getChildAt(2).performClick();
		((ViewGroup) ((ViewGroup) prices.findViewById(R.id.ll_order2)).getChildAt(0)).getChildAt(2).performClick();
		// Child 2 of each counter is its plus button. Two people at 25 plus one small bag at 5
		// gives 2×25+5 = 55.
		assertEquals("55", text(prices, R.id.tv_orderprice_jieprice));
		prices.findViewById(R.id.bt_queding).performClick();
		// The price page opens the preview with startActivityForResult, so the intent is taken
		// from the for-result queue.
		Intent toPreview = shadowOf(prices).getNextStartedActivityForResult().intent;

		// 订单预览，提交
		final OrderWrite3Activity preview = Robolectric.buildActivity(OrderWrite3Activity.class, toPreview).setup().get();
		assertEquals("北京南 2人 1个小包  55元", text(preview, R.id.redcap_addoreder_station) + " "
				+ text(preview, R.id.redcap_addoreder_persons) + " " + text(preview, R.id.redcap_addoreder_bags) + " "
				+ text(preview, R.id.redcap_addoreder_fines));
		preview.findViewById(R.id.bt_submit).performClick();
		// The submission counts as finished once ll_orderjiesong3 becomes visible on the preview.
		TestSupport.waitFor(() -> preview.findViewById(R.id.ll_orderjiesong3).getVisibility() == View.VISIBLE);

		// Asks the server for this phone's orders, with any status, first page of 10, and takes
		// the first entry.
		JSONObject placed = JSON.parseObject(server.post("/APP/userorderlist.php", "ordernumbers", phone,
				"orderstatus", "*", "page", "1", "pagesize", "10")).getJSONArray("data").getJSONObject(0);
		// The server stores the time with ":00" seconds added and the price as pick-up then
		// drop-off, "55-0". It also stores two persons, the phone as the link number, and status
		// "2".
		assertEquals("G7 北京南 " + time + ":00 55-0 2 " + phone + " 2", placed.getString("order_checi") + " "
				+ placed.getString("order_station_jie") + " " + placed.getString("order_endTime") + " "
				+ placed.getString("order_price") + " " + placed.getString("order_persons") + " "
				+ placed.getString("order_linknumber") + " " + placed.getString("order_status"));
	}
}
