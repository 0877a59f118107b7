/*
 * Opens the stop list for T109 from 天津 to 南京 on today's date, using the shared local server. It
 * waits for the list to fill, then checks each stop's name, arrival, departure and stop length,
 * and checks the text colour: stops from boarding to alighting are black and all others are
 * gainsboro.
 */
package com.example.redcap.tickets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.example.library.PullToRefreshListView;
import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.bean.Trains;
import com.example.redcap.utils.Config;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PassStationActivityTest {

	@BeforeClass
	public static void server() {
		// Runs once before any test of this class, so the stop request made by the activity has a
		// server to answer it.
		LocalServer.shared();
	}

	@Test
	public void stopsOutsideTheTravelledPartAreGrey() {
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		Trains t109 = new Trains();
		t109.setStation_train_code("T109");
		t109.setTrain_no("240000T1090B");
		t109.setFrom_station_telecode("TJP");
		t109.setTo_station_telecode("NJH");
		// The from and to telecodes TJP and NJH mark the part of the route travelled. The title
		// extra is separate text, and data carries the date as yyyy-MM-dd.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassStationActivity.class)
				.putExtra("title", "天津 至 南京").putExtra("data", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.putExtra("trains", t109);
		PassStationActivity activity = Robolectric.buildActivity(PassStationActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_detail_pass_station)).getRefreshableView();
		// Eight adapter items are the list header plus the seven stops in rows, which is why
		// getView is called with i + 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("T109次列车时刻表", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
		// Rows that give only a name check only the name cell, because the inner loop runs over
		// rows[i].length.
		String[][] rows = { { "北京", "----", "19:33", "----" }, { "天津", "20:52", "20:58", "6分钟" }, { "济南" }, { "徐州" },
				{ "南京", "06:58", "07:08", "10分钟" }, { "苏州" }, { "上海", "09:55", "----", "----" } };
		int[] ids = { R.id.detail_pass_station1, R.id.detail_pass_station2, R.id.detail_pass_station3, R.id.detail_pass_station4 };
		int grey = activity.getResources().getColor(R.color.gainsboro);
		for (int i = 0; i < rows.length; i++) {
			android.view.View row = list.getAdapter().getView(i + 1, null, list);
			for (int k = 0; k < rows[i].length; k++) {
				TextView view = (TextView) row.findViewById(ids[k]);
				assertEquals(rows[i][k], view.getText().toString());
				// Indices 1 to 4 are 天津, 济南, 徐州 and 南京, boarding to alighting inclusive. 北京 before
				// them and 苏州 and 上海 after them must be grey. The station name serves as the
				// failure message.
				assertEquals(rows[i][0], i >= 1 && i <= 4 ? Color.BLACK : grey, view.getCurrentTextColor());
			}
		}
	}
}
