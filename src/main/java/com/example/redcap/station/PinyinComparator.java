package com.example.redcap.station;

import java.util.Comparator;

/**
 * 根据拼音来排列ListView里面的数据类
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
	   // Entries tagged "热门" sort before every letter group and "@" entries after them; other tags
	   // compare ignoring case. Two entries with the same tag are equal.
	   if (o1.getSortLetters().equals(o2.getSortLetters())) {
	        return 0;
	   } else if (o1.getSortLetters().equals("@")
	            || o2.getSortLetters().equals("热门")) {
            return 1;
        } else if (o1.getSortLetters().equals("热门")
                || o2.getSortLetters().equals("@")) {
            return -1;
        } else {
            return o1.getSortLetters().compareToIgnoreCase(o2.getSortLetters());
        }
	}

}
