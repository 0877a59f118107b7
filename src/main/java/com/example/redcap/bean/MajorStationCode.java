package com.example.redcap.bean;

/**
 * 热门车站：拼音、站名和电报码，与车站代码同形
 */
public class MajorStationCode extends StationCode {
}
