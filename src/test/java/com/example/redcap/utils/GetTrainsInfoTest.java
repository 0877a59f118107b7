/*
 * Checks that GetTrainsInfo.getSeatPrice reads each seat's price out of yp_info, and that a seat
 * code missing from yp_info gives ￥0.0.
 */
package com.example.redcap.utils;

import static org.junit.Assert.assertEquals;

import com.example.redcap.bean.Trains;

import org.junit.Test;

public class GetTrainsInfoTest {

	@Test
	public void seatPricesAreDecodedFromYpInfo() {
		Trains trains = new Trains();
		trains.setSeat_types("O1M");
		trains.setSeat_feature("O313M3");
		// Each entry is a seat code, then a five-digit price in jiao, then a four-digit count, so
		// 00895 means 89.5 yuan.
		trains.setYp_info("O008950012" + "1017900000" + "M012340003");
		assertEquals("￥89.5", GetTrainsInfo.getSeatPrice(trains, "O"));
		assertEquals("￥179.0", GetTrainsInfo.getSeatPrice(trains, "1"));
		assertEquals("￥123.4", GetTrainsInfo.getSeatPrice(trains, "M"));
		assertEquals("￥0.0", GetTrainsInfo.getSeatPrice(trains, "9"));
	}
}
