/*
 * Tests the station picker. Before each test the shared station table is filled from the
 * station.txt asset, StationActivity is opened, and the test waits until ll_citys is hidden. The
 * tests check three things: hot stations sit above rows whose sort letters never decrease; search
 * filters by Chinese name or capital pinyin and a tap returns the station; and text typed before
 * loading ends still filters the list loaded afterwards. shown() reads the adapter as it stands,
 * so it reflects whatever filter is active.
 */
package com.example.redcap.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.redcap.R;
import com.example.redcap.TestSupport;
import com.example.redcap.bean.StationCode;
import com.example.redcap.sqldao.SQLUtil;
import com.example.redcap.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationActivityTest {
	private StationActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
		// The station table is shared by the whole test JVM: make sure it holds the asset's stations
		// whichever test filled it first (the app loads them the same way when the table is empty).
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open("station.txt"), "UTF-8"));
		// The asset's first line holds every record joined by @. The loop starts at 1, skipping
		// the part before the first @, and each record splits on - into pinyin, name, code and
		// contents.
		String[] records = reader.readLine().split("@");
		reader.close();
		List<StationCode> stations = new ArrayList<StationCode>();
		for (int i = 1; i < records.length; i++) {
			String[] split = records[i].split("-");
			StationCode code = new StationCode();
			code.setPinyin(split[0]);
			code.setName(split[1]);
			code.setCode(split[2]);
			code.setContents(split[3]);
			stations.add(code);
		}
		// The full list is added even when the rows already exist; SQLUtilTest shows that a repeat
		// add does not duplicate rows.
		SQLUtil.AddStationcode(stations);
		activity = Robolectric.setupActivity(StationActivity.class);
		list = (ListView) activity.findViewById(R.id.country_lv);
		// ll_citys is visible right after create and turns GONE once the stations are in the list,
		// so waiting on it means the list is ready.
		TestSupport.waitFor(() -> activity.findViewById(R.id.ll_citys).getVisibility() == View.GONE);
	}

	private List<SortModel> shown() {
		List<SortModel> rows = new ArrayList<SortModel>();
		// Reads through the adapter rather than the child views, so rows scrolled off screen are
		// counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((SortModel) list.getAdapter().getItem(i));
		}
		return rows;
	}

	@Test
	public void hotStationsComeFirstThenLettersInOrder() {
		List<SortModel> rows = shown();
		assertEquals("热门", rows.get(0).getSortLetters());
		boolean hotOver = false;
		// last starts at A so the first lettered row passes the check. compareTo compares strings,
		// so the order is by character code.
		String last = "A";
		for (SortModel row : rows) {
			if (!row.getSortLetters().equals("热门")) {
				hotOver = true;
				assertTrue(row.getSortLetters() + " after " + last, row.getSortLetters().compareTo(last) >= 0);
				last = row.getSortLetters();
			} else {
				// Once a letter row has been seen, hotOver stays true, so any later 热门 row fails
				// here.
				assertTrue("热门 rows only at the top", !hotOver);
			}
		}
		assertTrue(hotOver);
		// Two hot rows are equal, not each larger than the other (a sort may throw on that)
		assertEquals(0, new PinyinComparator().compare(rows.get(0), rows.get(1)));
		// The letter index jumps to the first row of a letter.
		SortAdapter adapter = (SortAdapter) list.getAdapter();
		// The section character '热' maps to position 0, where the hot group begins.
		assertEquals(0, adapter.getPositionForSection('热'));
		// This assumes the asset has at least one station under S; the position returned for S
		// must hold an S row.
		assertEquals("S", adapter.getItem(adapter.getPositionForSection('S')).getSortLetters());
	}

	@Test
	public void searchByNameOrCapitalPinyinAndPick() {
		EditText search = (EditText) activity.findViewById(R.id.search_edit);
		search.setText("海");
		for (SortModel row : shown()) {
			assertTrue(row.getName(), row.getName().contains("海"));
		}
		// SHANGH is upper-case pinyin, and every row it matches must be a name starting with 上海.
		search.setText("SHANGH");
		List<SortModel> rows = shown();
		assertTrue(rows.size() > 0);
		for (SortModel row : rows) {
			assertTrue(row.getName(), row.getName().startsWith("上海"));
		}
		search.setText("");
		// Clearing the text restores the full list, which must be larger than the SHANGH matches.
		assertTrue(shown().size() > rows.size());

		search.setText("上海");
		// With 上海 typed, position 0 is the first row of the filtered list, so the click picks 上海
		// and not the first station of the full list.
		list.performItemClick(null, 0, 0);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(3, shadow.getResultCode());
		assertEquals("上海", shadow.getResultIntent().getStringExtra("result"));
		assertEquals("SHH", shadow.getResultIntent().getStringExtra("traincode"));
		// A pick sets result code 3 with the name and the station code as extras, then finishes
		// the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textTypedWhileLoadingFiltersTheLoadedList() {
		// create() stops after onCreate, so ll_citys is still visible and the text below is typed
		// before loading ends.
		final StationActivity early = Robolectric.buildActivity(StationActivity.class).create().get();
		assertEquals(View.VISIBLE, early.findViewById(R.id.ll_citys).getVisibility());
		((EditText) early.findViewById(R.id.search_edit)).setText("上海");
		TestSupport.waitFor(() -> early.findViewById(R.id.ll_citys).getVisibility() == View.GONE);
		// The field is reassigned so that shown() reads this early activity's list instead of the
		// one from setUp.
		list = (ListView) early.findViewById(R.id.country_lv);
		assertTrue(shown().size() > 0);
		for (SortModel row : shown()) {
			assertTrue(row.getName(), row.getName().contains("上海"));
		}
	}
}
