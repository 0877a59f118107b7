/*
 * Drives the train list from 北京 to 上海 against the shared local server. open() builds a
 * TrainsSelect from a day offset, a time window, a seat type and train-type letters, starts
 * TrainActivity with it, and returns once the day label has text; codes() and row() read the
 * adapter below its header. The tests cover listing and the three sort buttons, how the time, seat
 * and type filters combine, day navigation (a refused past day, a day with no trains), the detail
 * screen's seat classes and its link to the stop list, and a long press that opens a dialog
 * without starting another screen.
 */
package com.example.redcap.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.bean.Trains;
import com.example.redcap.bean.TrainsSelect;
import com.example.redcap.utils.Config;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainActivityTest {

	@BeforeClass
	public static void server() {
		LocalServer.shared();
	}

	@Before
	public void setUp() {
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	private static String day(int fromToday, String pattern) {
		// The offset is added to the device calendar, so expected dates follow the day the test
		// runs; Calendar.add carries over month and year ends.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** 北京→上海, with the time window, seat type and train types ("" = all; G, T, K, Z, q) */
	private static TrainActivity open(int fromToday, String hour, String seat, String types) {
		TrainsSelect s = new TrainsSelect();
		s.setStart_station("北京");
		s.setStart_station_code("BJP");
		s.setEnd_station("上海");
		s.setEnd_station_code("SHH");
		s.setStart_time_date(day(fromToday, "yyyy-MM-dd"));
		s.setStart_time_hour(hour);
		s.setTrain_seat_type(seat);
		// An empty types string sets only the all-types flag. Because contains is used, a string
		// such as GT would set both the G and T flags.
		s.setTrain_types(types.isEmpty());
		s.setTrain_type_gdc(types.contains("G"));
		s.setTrain_type_t(types.contains("T"));
		s.setTrain_type_k(types.contains("K"));
		s.setTrain_type_z(types.contains("Z"));
		s.setTrain_type_q(types.contains("q"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainActivity.class).putExtra("select", s);
		final TrainActivity activity = Robolectric.buildActivity(TrainActivity.class, intent).setup().get();
		// open returns only after the day label has text, which callers treat as the first query
		// having finished.
		TestSupport.waitFor(() -> text(activity, R.id.tickets_current_day).length() > 0);
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Goes through the window's decor view so that one View-based helper serves both
		// activities and list rows.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The train codes shown, below the list's one header row */
	private static List<String> codes(TrainActivity activity) {
		ListAdapter adapter = list(activity, R.id.lv_train_station_num).getAdapter();
		List<String> codes = new ArrayList<String>();
		// Starts at 1 because position 0 is the pull-to-refresh header, not a Trains item.
		for (int i = 1; i < adapter.getCount(); i++) {
			codes.add(((Trains) adapter.getItem(i)).getStation_train_code());
		}
		return codes;
	}

	private static List<String> row(ListView list, int position, int... ids) {
		// getView with a null convertView inflates a fresh row, so the texts come from the
		// adapter's binding and not from what is on screen.
		View view = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(view, id));
		}
		return texts;
	}

	@Test
	public void listsTrainsBetweenTwoStationsAndSortsThem() {
		TrainActivity activity = open(3, "00:00--24:00", "不限", "");
		assertEquals("北京 至 上海", text(activity, R.id.page_title));
		assertEquals(day(3, "yyyy年MM月dd号"), text(activity, R.id.tickets_current_day).split("-")[0]);
		// The first load's order matches the sort-by-start result checked at the end of this test.
		assertEquals(Arrays.asList("G1", "G13", "T109", "D321"), codes(activity));
		ListView list = list(activity, R.id.lv_train_station_num);
		int[] ids = { R.id.station_train_code, R.id.start_time, R.id.arrive_time, R.id.start_station_name,
				R.id.end_station_name, R.id.lishi, R.id.trains_seat_type, R.id.trains_seat_price, R.id.trains_seat_num };
		assertEquals(Arrays.asList("G1", "09:00", "13:28", "北京南", "上海虹桥", "04:28", "二等座", "￥553.0", "有票"),
				row(list, 1, ids));
		// Row 3 is T109, since the header takes position 0. Its seat count shows as 仅剩7张, while G1
		// shows 有票.
		assertEquals(Arrays.asList("T109", "19:33", "09:55", "北京", "上海", "14:22", "硬卧", "￥325.0", "仅剩7张"),
				row(list, 3, ids));

		activity.findViewById(R.id.trains_sort_dates).performClick();
		// After the dates sort, T109, whose run time of 14:22 is the longest shown, ends up last.
		assertEquals(Arrays.asList("G1", "G13", "D321", "T109"), codes(activity));
		activity.findViewById(R.id.trains_sort_tickets).performClick();
		// After the tickets sort, T109, the one train with a limited count (仅剩7张), comes first.
		assertEquals(Arrays.asList("T109", "G1", "G13", "D321"), codes(activity));
		activity.findViewById(R.id.trains_sort_start).performClick();
		assertEquals(Arrays.asList("G1", "G13", "T109", "D321"), codes(activity));
	}

	@Test
	public void timeSeatAndTypeFiltersAndTheirIntersection() {
		// Each call opens a new activity. The 18:00--24:00 window drops G1, which leaves at 09:00,
		// and keeps T109, which leaves at 19:33.
		assertEquals(Arrays.asList("T109", "D321"), codes(open(3, "18:00--24:00", "不限", "")));
		assertEquals(Arrays.asList("T109"), codes(open(3, "00:00--24:00", "硬卧", "")));
		assertEquals(Arrays.asList("G1", "G13", "D321"), codes(open(3, "00:00--24:00", "不限", "G")));
		// Filters intersect: the G type alone gives G1, G13 and D321, and adding 软卧 leaves only
		// D321.
		assertEquals(Arrays.asList("D321"), codes(open(3, "00:00--24:00", "软卧", "G")));
		// T109 passes all three filters: 19:33 is inside the window, its type is T, and it has 软卧.
		assertEquals(Arrays.asList("T109"), codes(open(3, "18:00--24:00", "软卧", "T")));
		TrainActivity none = open(3, "06:00--12:00", "不限", "T");
		assertEquals(Arrays.asList(), codes(none));
		// An empty result shows select_failure instead of a blank list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.select_failure).getVisibility());
	}

	@Test
	public void dayBeforeTodayIsRefusedNextDayLoadsAndAnEmptyDayShowsNoResult() {
		final TrainActivity activity = open(0, "00:00--24:00", "不限", "");
		// On today's date, stepping back a day is refused with a toast, yet the label moves to
		// yesterday and the failure view shows.
		activity.findViewById(R.id.tickets_previous_day).performClick();
		assertEquals("日期不合法!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.select_failure).getVisibility());
		assertEquals(day(-1, "yyyy年MM月dd号"), text(activity, R.id.tickets_current_day).split("-")[0]);

		TrainActivity next = open(1, "00:00--24:00", "不限", "");
		next.findViewById(R.id.tickets_next_day).performClick();
		// startsWith is used because, on a day with trains, the label holds the date followed by a
		// - and more text, which split removes elsewhere.
		TestSupport.waitFor(() -> text(next, R.id.tickets_current_day).startsWith(day(2, "yyyy年MM月dd号")));
		assertEquals(4, codes(next).size());
		next.findViewById(R.id.tickets_previous_day).performClick();
		TestSupport.waitFor(() -> text(next, R.id.tickets_current_day).startsWith(day(1, "yyyy年MM月dd号")));
		assertEquals(View.GONE, next.findViewById(R.id.select_failure).getVisibility());

		// 最后一天的后一天没有车次：标签显示所查的那天，前一天回到有车次的最后一天
		TrainActivity last = open(59, "00:00--24:00", "不限", "");
		last.findViewById(R.id.tickets_next_day).performClick();
		TestSupport.waitFor(() -> last.findViewById(R.id.select_failure).getVisibility() == View.VISIBLE);
		// On a day with no trains the label is the bare date, without the suffix.
		assertEquals(day(60, "yyyy年MM月dd号"), text(last, R.id.tickets_current_day));
		last.findViewById(R.id.tickets_previous_day).performClick();
		TestSupport.waitFor(() -> last.findViewById(R.id.select_failure).getVisibility() == View.GONE);
		assertEquals(day(59, "yyyy年MM月dd号"), text(last, R.id.tickets_current_day).split("-")[0]);

		// Day 90 is empty from the start, so the first load already shows the failure view and no
		// rows.
		TrainActivity empty = open(90, "00:00--24:00", "不限", "");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.select_failure).getVisibility());
		assertEquals(day(90, "yyyy年MM月dd号"), text(empty, R.id.tickets_current_day));
		assertEquals(Arrays.asList(), codes(empty));
	}

	@Test
	public void tappedTrainShowsEachSeatClassWithPriceAndCount() {
		TrainActivity activity = open(2, "00:00--24:00", "不限", "");
		// Position 1 is G1, the first train below the header. Robolectric only records the started
		// intent, so the detail activity is built from it by hand.
		list(activity, R.id.lv_train_station_num).performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrainsDetailActivity.class.getName(), intent.getComponent().getClassName());
		final TrainsDetailActivity detail = Robolectric.buildActivity(TrainsDetailActivity.class, intent).setup().get();
		assertEquals("北京 至 上海", text(detail, R.id.page_title));
		assertEquals("G1", text(detail, R.id.detail_pass_trainno));
		ListView list = list(detail, R.id.lv_train_detail_price);
		int[] ids = { R.id.detail_seat_name, R.id.detail_seat_price, R.id.detail_seat_num };
		// Four items are the header plus G1's three seat classes.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(Arrays.asList("二等座", "￥553.0", "有票"), row(list, 1, ids));
		assertEquals(Arrays.asList("一等座", "￥933.0", "有票"), row(list, 2, ids));
		assertEquals(Arrays.asList("商务座", "￥1748.0", "5张"), row(list, 3, ids));

		// Moving to the next day reloads the list; the wait on the day label ensures the rows
		// checked afterwards belong to day 3.
		detail.findViewById(R.id.detail_seat_nextday).performClick();
		TestSupport.waitFor(() -> text(detail, R.id.detail_seat_cuurrtday).startsWith(day(3, "yyyy年MM月dd号")));
		assertEquals(Arrays.asList("二等座", "￥553.0", "有票"), row(list, 1, ids));
		detail.findViewById(R.id.detail_pass_station).performClick();
		Intent stops = shadowOf(detail).getNextStartedActivity();
		assertEquals(PassStationActivity.class.getName(), stops.getComponent().getClassName());
		// The stop list opens for the date currently shown, day 3, not for the day the detail
		// screen was opened on.
		assertEquals(day(3, "yyyy-MM-dd"), stops.getStringExtra("data"));
		assertEquals("G1", ((Trains) stops.getSerializableExtra("trains")).getStation_train_code());
	}

	@Test
	public void longPressOnATrainOpensOnlyTheOrderDialog() {
		TrainActivity activity = open(2, "00:00--24:00", "不限", "");
		ListView list = list(activity, R.id.lv_train_station_num);
		// getChildAt(1) is the first train's on-screen view after the header. Real touch events
		// are dispatched so that the list's own long-press handling runs.
		View row = list.getChildAt(1);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper past the long-press timeout fires the long press before the up
		// event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No started activity shows that the up event after the long press was not also taken as a
		// tap that opens the detail screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
