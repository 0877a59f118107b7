/*
 * Turns one train's raw query fields into the seat list the detail screen shows. getResidueTickets
 * checks each of ten per-class availability fields. For each it builds a TrainSeats entry with
 * name, code, count and a price that getSeatPrice cuts out of the train's yp_info string, then
 * returns the entries sorted by count, highest first. getSeatPrice relies on seat_types,
 * seat_feature and yp_info being aligned: the i-th seat code and the i-th ten-character price
 * block describe the same class.
 */
package com.example.redcap.utils;

import com.example.redcap.bean.TrainSeats;
import com.example.redcap.bean.Trains;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 获取火车票余票工具类
 */
public class GetTrainsInfo {
	private String tag="--GetTrainsInfo--";
	/**
	 * 获取某种座位类型的价格，价格取自车次数据 yp_info 中该座位对应的 10 位信息
	 * @param trains 车次
	 * @param seat_code 座位编号，如 "6"
	 * @return 形如 ￥123.4 的价格
	 */
	public static String getSeatPrice(Trains trains, String seat_code) {
		String price="";
		// seat_types only supplies the count n of seat classes; codes and price blocks are indexed
		// 0..n-1 below.
		int seat_num=trains.getSeat_types().length();//现包含座位的种类数
		char[] cs=trains.getSeat_feature().toCharArray();
		char[] seatCode=new char[seat_num];
		for (int i = 0; i <seat_num; i++) {//存放编号
			// Codes sit at the even positions of seat_feature, so it needs at least 2n-1
			// characters.
			seatCode[i]=cs[i*2];
		}
		String[] seat_info=new String[seat_num];//获取相应的座位的价格信息
		for (int i = 0; i < seat_num; i++) {
			// When exactly ten characters remain, the tail is taken as this block and the loop
			// stops; otherwise each block is the ten characters starting at i*10, so yp_info needs
			// at least 10*n characters.
			if ((trains.getYp_info().length()-i*10)==10) {
				seat_info[i]=trains.getYp_info().substring(i*10);
				break;
			}
			seat_info[i]=trains.getYp_info().substring(i*10, i*10+10);
		}
		int yuan=0;
		int jiao=0;
		for (int j = 0; j < seatCode.length; j++) {
			// If no code matches, yuan and jiao stay 0 and the result is "￥0.0"; if several match,
			// the last one wins.
			if ((seatCode[j]+"").equals(seat_code)) {
				// Within a block, characters 1-4 are the yuan and character 5 is the single jiao
				// digit: block "A012340000" gives "0123" → 123 and "4", so "￥123.4"; non-digits
				// there throw NumberFormatException.
				yuan=Integer.parseInt(seat_info[j].substring(1, 5));
				jiao=Integer.parseInt(seat_info[j].substring(5, 6));
			}
		}
		price="￥"+yuan+"."+jiao;
		return price;
	}
	/**
	 * 获取剩余余票信息
	 * @param trains
	 * @return
	 */
	public static ArrayList<TrainSeats> getResidueTickets(Trains trains) {
		ArrayList<TrainSeats> residueTickets=new ArrayList<TrainSeats>();
		TrainSeats trainSeats=null;
		// Each class follows the same rule: "--" leaves it out of the list, "无" gives 0, "有" gives
		// 3000, and any other text must be a whole number or Integer.parseInt throws.
		if (!(trains.getGr_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("高级软卧");
			trainSeats.setSeat_price(getSeatPrice(trains, "6"));
			trainSeats.setSeat_code("6");
			if (trains.getGr_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getGr_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getGr_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getRw_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("软卧");
			trainSeats.setSeat_price(getSeatPrice(trains, "4"));
			trainSeats.setSeat_code("4");
			if (trains.getRw_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getRw_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getRw_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getRz_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("软座");
			trainSeats.setSeat_price(getSeatPrice(trains, "2"));
			trainSeats.setSeat_code("2");
			if (trains.getRz_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getRz_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getRz_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getTz_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("特等座");
			trainSeats.setSeat_price(getSeatPrice(trains, "P"));
			trainSeats.setSeat_code("P");
			if (trains.getTz_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getTz_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getTz_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getWz_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("无座");
			trainSeats.setSeat_price(getSeatPrice(trains, "W"));
			trainSeats.setSeat_code("W");
			if (trains.getWz_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getWz_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getWz_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getYw_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("硬卧");
			trainSeats.setSeat_price(getSeatPrice(trains, "3"));
			trainSeats.setSeat_code("3");
			if (trains.getYw_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getYw_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getYw_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getYz_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("硬座");
			trainSeats.setSeat_price(getSeatPrice(trains, "1"));
			trainSeats.setSeat_code("1");
			if (trains.getYz_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getYz_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getYz_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getZe_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("二等座");
			trainSeats.setSeat_price(getSeatPrice(trains, "O"));
			trainSeats.setSeat_code("O");
			if (trains.getZe_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getZe_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getZe_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getZy_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("一等座");
			trainSeats.setSeat_price(getSeatPrice(trains, "M"));
			trainSeats.setSeat_code("M");
			if (trains.getZy_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getZy_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getZy_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		if (!(trains.getSwz_num().equals("--"))) {
			trainSeats=new TrainSeats();
			trainSeats.setSeat_name("商务座");
			trainSeats.setSeat_price(getSeatPrice(trains, "9"));
			trainSeats.setSeat_code("9");
			if (trains.getSwz_num().equals("无")) {
				trainSeats.setSeat_num(0);
			}else{
				if (trains.getSwz_num().equals("有")) {
					trainSeats.setSeat_num(3000);
				}else{
					trainSeats.setSeat_num(Integer.parseInt(trains.getSwz_num()));
				}
			}
			residueTickets.add(trainSeats);
		}
		// The comparator puts larger counts first; Collections.sort is stable, so classes with
		// equal counts keep the order in which the blocks above added them, and "有" classes (3000)
		// come ahead of any numeric count below 3000.
		Collections.sort(residueTickets,new Comparator<TrainSeats>() {//按余票数量从多到少排序

			@Override
			public int compare(TrainSeats lhs, TrainSeats rhs) {
				if ((lhs.getSeat_num()) < (rhs.getSeat_num())) {
					return 1;
				} else {
					if (lhs.getSeat_num().intValue() == rhs.getSeat_num().intValue()) {
						return 0;
					} else {
						return -1;
					}
				}
			}
		});
		return residueTickets;
	}

}
