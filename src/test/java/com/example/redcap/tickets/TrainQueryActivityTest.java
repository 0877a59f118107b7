/*
 * Drives the ticket search form. Each test starts TrainQueryActivity, and pickStation() taps a
 * station field, checks that it launched StationActivity, and returns a name and code with result
 * code 3. The first test covers the defaults, refusing equal start and end stations, swapping
 * them, choosing a later date through CalendarActivity, and the TrainsSelect handed to
 * TrainActivity. The second checks that the student-ticket box is clickable only on dates within
 * student periods.
 */
package com.example.redcap.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.bean.TrainsSelect;
import com.example.redcap.data2.CalendarActivity;
import com.example.redcap.station.StationActivity;
import com.example.redcap.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TrainQueryActivityTest {
	private TrainQueryActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		activity = Robolectric.setupActivity(TrainQueryActivity.class);
		shadow = shadowOf(activity);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void pickStation(int id, String name, String code) {
		activity.findViewById(id).performClick();
		// Only the intent is needed here; receiveResult matches it to the pending request.
		Intent request = shadow.getNextStartedActivity();
		assertEquals(StationActivity.class.getName(), request.getComponent().getClassName());
		shadow.receiveResult(request, 3, new Intent().putExtra("result", name).putExtra("traincode", code));
	}

	@Test
	public void formPassesStationsDateAndFiltersToTrainActivity() {
		assertEquals("北京", text(R.id.train_start));
		assertEquals("上海", text(R.id.train_arrive));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.train_start_today));
		pickStation(R.id.train_start, "南京", "NJH");
		assertEquals("南京", text(R.id.train_start));
		// An arrival equal to the current start is refused with a toast, and the field keeps 上海.
		pickStation(R.id.train_arrive, "南京", "NJH");
		assertEquals("请您重新选择！始发站和终到站不能相同", ShadowToast.getTextOfLatestToast());
		assertEquals("上海", text(R.id.train_arrive));
		// The swap moves the codes with the names: the TrainsSelect later shows SHH as the start
		// code.
		activity.findViewById(R.id.address_change).performClick();
		assertEquals("上海", text(R.id.train_start));
		assertEquals("南京", text(R.id.train_arrive));

		// The calendar: today is marked, a past day is refused, a later day is returned.
		activity.findViewById(R.id.train_start_today).performClick();
		Intent request = shadow.getNextStartedActivity();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, request).setup().get();
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int todayCell = 0;
		// Scans the grid's items, which are yyyy-MM-dd strings, for today's cell. The loop only
		// ends if today is among the cells shown.
		while (!today.equals(grid.getAdapter().getItem(todayCell))) {
			todayCell++;
		}
		TextView cell = (TextView) grid.getAdapter().getView(todayCell, null, grid);
		assertEquals("今天", cell.getText().toString());
		calendar.findViewById(R.id.btn_prev_month).performClick();
		// After going back a month, every cell is before today, so cell 14 is a past day and the
		// click leaves the calendar open.
		grid.performItemClick(null, 14, 0);
		assertFalse(calendar.isFinishing());
		calendar.findViewById(R.id.btn_next_month).performClick();
		calendar.findViewById(R.id.btn_next_month).performClick();
		// Two next-month clicks land one month past the start, where cell 14 is a future day. The
		// calendar then finishes with result code 1 and the date in the today extra.
		grid.performItemClick(null, 14, 0);
		assertTrue(calendar.isFinishing());
		assertEquals(1, shadowOf(calendar).getResultCode());
		String day = shadowOf(calendar).getResultIntent().getStringExtra("today");
		assertTrue(day.matches("\\d{4}-\\d{2}-\\d{2}") && day.compareTo(today) > 0);
		// The result is passed back by hand because Robolectric does not deliver it from the
		// calendar to the form.
		shadow.receiveResult(request, 1, shadowOf(calendar).getResultIntent());
		assertEquals(day, text(R.id.train_start_today));

		((Spinner) activity.findViewById(R.id.train_start_time)).setSelection(4);
		((Spinner) activity.findViewById(R.id.train_seat_type)).setSelection(7);
		// Spinner positions 4 and 7 map to 18:00--24:00 and 硬卧, as the TrainsSelect shows; ticking
		// T and K clears the all-types box.
		activity.findViewById(R.id.train_type_t).performClick();
		activity.findViewById(R.id.train_type_k).performClick();
		assertFalse(((CheckBox) activity.findViewById(R.id.train_types)).isChecked());
		activity.findViewById(R.id.bt_select).performClick();
		Intent next = shadow.getNextStartedActivity();
		assertEquals(TrainActivity.class.getName(), next.getComponent().getClassName());
		TrainsSelect select = (TrainsSelect) next.getSerializableExtra("select");
		assertEquals("上海", select.getStart_station());
		assertEquals("SHH", select.getStart_station_code());
		assertEquals("南京", select.getEnd_station());
		assertEquals("NJH", select.getEnd_station_code());
		assertEquals(day, select.getStart_time_date());
		assertEquals("18:00--24:00", select.getStart_time_hour());
		assertEquals("硬卧", select.getTrain_seat_type());
		assertFalse(select.isTrain_types());
		assertTrue(select.isTrain_type_t() && select.isTrain_type_k());
		assertFalse(select.isTrain_type_gdc() || select.isTrain_type_z() || select.isTrain_type_q());
	}

	@Test
	public void studentTicketOnlyInStudentPeriods() {
		activity.findViewById(R.id.train_start_today).performClick();
		Intent request = shadow.getNextStartedActivity();
		CheckBox student = (CheckBox) activity.findViewById(R.id.train_passenger_type);
		// Each date in out sits one day past the edge of a date in in: 05-31 before 06-01, 10-01
		// after 09-30, 11-30 before 12-01, 03-16 after 03-15.
		String[] in = { "2027-06-01", "2027-09-30", "2027-12-01", "2028-01-20", "2027-03-15" };
		String[] out = { "2027-05-31", "2027-10-01", "2027-11-30", "2027-03-16" };
		for (String day : in) {
			// The same request is answered each time with a hand-built intent that carries only
			// the today extra, as the calendar would return it.
			shadow.receiveResult(request, 1, new Intent().putExtra("today", day));
			assertTrue(day, student.isClickable());
			assertEquals(day, activity.getResources().getColor(R.color.black), student.getCurrentTextColor());
		}
		// The box is checked before the out dates so that the test can see it cleared, not merely
		// made unclickable.
		student.setChecked(true);
		for (String day : out) {
			shadow.receiveResult(request, 1, new Intent().putExtra("today", day));
			assertFalse(day, student.isClickable());
			assertFalse(day, student.isChecked());
			assertEquals(day, activity.getResources().getColor(R.color.hint1), student.getCurrentTextColor());
		}
	}
}
