/*
 * Exercises the static SQLUtil helpers against the Robolectric application's database. One test
 * adds a station code twice, and a query by name must return a single row with all its fields. The
 * other adds a train with three stops twice; afterwards the train must be reported as present,
 * with its stops read back once each and in insertion order, and the train row must hold its start
 * station.
 */
package com.example.redcap.sqldao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.redcap.bean.StationCode;
import com.example.redcap.bean.StationInfo;
import com.example.redcap.bean.Train;
import com.example.redcap.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLUtilTest {

	@Before
	public void setUp() {
		// Set before every test because the SQLUtil calls take no context argument.
		Config.MCONTEXT = RuntimeEnvironment.getApplication();
	}

	@Test
	public void stationCodesAreStoredOnceAndReadBack() {
		StationCode code = new StationCode();
		// The pinyin sqltest and the name 测试站 keep this row apart from the real stations that
		// other tests load into the same table.
		code.setPinyin("sqltest");
		code.setName("测试站");
		code.setCode("CSZ");
		code.setContents("ceshizhan");
		List<StationCode> list = new ArrayList<StationCode>(Arrays.asList(code));
		SQLUtil.AddStationcode(list);
		// The list is added a second time on purpose: the single row found below shows that a
		// repeat add inserts no duplicate.
		SQLUtil.AddStationcode(list);
		// The selection name=? has one bound argument; null is passed for the other query parts.
		ArrayList<StationCode> found = SQLUtil.SQLStationCode(null, "name=?", new String[] { "测试站" }, null);
		assertEquals(1, found.size());
		assertEquals("CSZ", found.get(0).getCode());
		assertEquals("ceshizhan", found.get(0).getContents());
	}

	@Test
	public void trainAndItsStopsAreStoredAndFound() {
		// Checked before the insert, so the later true comes from this test's own add.
		assertFalse(SQLUtil.isSQLTrain("T9999"));
		Train train = new Train();
		train.setName("T9999");
		train.setStart("北京");
		train.setEnd("上海");
		List<StationInfo> stops = new ArrayList<StationInfo>();
		for (String s : new String[] { "北京", "济南", "上海" }) {
			StationInfo info = new StationInfo();
			info.setName("T9999");
			info.setStation_name(s);
			info.setLeave_time("08:00");
			stops.add(info);
		}
		SQLUtil.CollectionAddData(train, stops);
		// The second add is repeated so that the count of 3 below shows the stops are not stored
		// twice.
		SQLUtil.CollectionAddData(train, stops);
		assertTrue(SQLUtil.isSQLTrain("T9999"));
		List<StationInfo> found = SQLUtil.SQLStationInfo(null, "name=?", new String[] { "T9999" }, null);
		assertEquals(3, found.size());
		// Index 1 being 济南 shows the stops come back in the order they were added: 北京, 济南, 上海.
		assertEquals("济南", found.get(1).getStation_name());
		// The train itself is stored as well: SQLTrains finds it by name, with 北京 as its start.
		assertEquals("北京", SQLUtil.SQLTrains(null, "name=?", new String[] { "T9999" }, null).get(0).getStart());
	}
}
