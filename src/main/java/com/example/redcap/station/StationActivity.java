/*
 * Shows a searchable station picker and returns the chosen station's name and code to the caller.
 * onCreate starts initData on a worker thread, which fills stationList from the database or, when
 * that is empty, from the station.txt asset, then posts arg1 == 1 to the handler. On the main
 * thread the handler loads the hot stations through initNetData, builds tagged rows with
 * filledData, sorts them with PinyinComparator into a SortAdapter and hides the loading panel.
 * Typing calls filterData on the shared mSortList, the letter bar jumps to a section, and tapping
 * a row finishes with result code 3.
 */
package com.example.redcap.station;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.redcap.R;
import com.example.redcap.bean.MajorStationCode;
import com.example.redcap.bean.StationCode;
import com.example.redcap.sqldao.SQLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationActivity extends Activity {

	private ListView country_lv;
	private LetterListView letter_lv;
	private EditText search_edit;
	private TextView page_title;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private List<SortModel> mSortList;
	private PinyinComparator pinyinComparator;
	private LinearLayout ll_citys;
	/**
	 * Hot stations, filled once by initNetData; the loader skips its work while this list already
	 * has entries.
	 */
	private ArrayList<MajorStationCode> majorstationList= new ArrayList<MajorStationCode>();
	/**
	 * All stations; replaced by the database result in initData and extended from the asset when
	 * that result is empty.
	 */
	private ArrayList<StationCode> stationList= new ArrayList<StationCode>();
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; only messages with arg1 == 1, which initData sends, do anything.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1==1) {
				// initNetData sets an adapter too; the adapter set below replaces it with the same
				// list, hot stations included.
				initNetData();
				// 根据a-z进行排序源数据
			    List<SortModel> SourceDateList = filledData(stationList,majorstationList);

			    // Switches Collections.sort in this process to the JDK's legacy merge sort; the
			    // property is process-wide and is set before every sort in this class.
			    System.setProperty("java.util.Arrays.useLegacyMergeSort",  "true"); 
			    // 根据a-z进行排序
			    Collections.sort(SourceDateList, pinyinComparator);
			    adapter = new SortAdapter(StationActivity.this, SourceDateList);
			    country_lv.setAdapter(adapter);
			    // Text typed while the list was loading filters it now.
			    filterData(search_edit.getText().toString());
			    ll_citys.setVisibility(View.GONE);
			    
			}
		}
	};
	private String tag="--StationActivity--";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.layout_station_list);
		// initView must run before initData and setOnListenter, which use the views it looks up.
		initView();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		/*
		 *初始化数据
		 */
		initData();
		setOnListenter();
		page_title.setText("选择车站");
		page_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// The back key has already finished the activity; returning false leaves the key event
		// unconsumed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	 private void initData() {
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				// When the list already has entries nothing is loaded and no message is sent.
				if (stationList.size()==0) {
					
				    // With all arguments null, SQLUtil is asked for every stored station row.
				    stationList=SQLUtil.SQLStationCode(null, null, null, null);
					if (stationList.size()==0) {
						try {
							
							InputStream reader=getResources().getAssets().open("station.txt");
					    	 BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(reader,"UTF-8"));
					    	 // Only the first line is read. Splitting on "@" leaves the text
					    	 // before the first "@" at index 0, which the loop skips; for
					    	 // "@p1-n1-c1-t1@p2-n2-c2-t2" the entries are "p1-n1-c1-t1" and
					    	 // "p2-n2-c2-t2".
					    	 String[] train=bufferedReader.readLine().split("@");
							 for (int i = 1; i < train.length; i++) {
								 // Fields are pinyin, name, code and contents in that order, so
								 // each entry needs at least three "-" separators.
								 String[] split = train[i].split("-");
								 StationCode stationCode=new StationCode();
								 stationCode.setPinyin(split[0]);
								 stationCode.setName(split[1]);
								 stationCode.setCode(split[2]);
								 stationCode.setContents(split[3]);
								 stationList.add(stationCode);
							}
							 bufferedReader.close();
							 // Saving the parsed rows lets the next start load from the database
							 // and skip the asset.
							 SQLUtil.AddStationcode(stationList);
							 Message msg=handler.obtainMessage();
							 msg.arg1=1;
							 handler.sendMessage(msg);
					    	 
					    	 } catch (IOException e) {
					    		 // After a read failure no message is sent, so the list is never
					    		 // built and the loading panel stays shown.
					    		 e.printStackTrace();
					    	 }
					}else {
						Message msg=handler.obtainMessage();
						msg.arg1=1;
						handler.sendMessage(msg);
					}	
				}
				
			
			}
		}).start();
	 }
	/**
	 * Hot stations are loaded first (run in place, not on a new thread, so that the list below
	 * holds them), then the list is built.
	 */
	private void initNetData() {
		/*
		 * 热门城市添加数据
		 */
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (majorstationList.size()==0) {
							
						    // Rows marked citytype "hot" are the stored hot stations; this local
						    // list shadows the stationList field.
						    ArrayList<StationCode> stationList=SQLUtil.SQLStationCode(null, "citytype=?", new String[]{"hot"}, null);
							for(int i=0;i<stationList.size();i++){
								StationCode stationCode=stationList.get(i);
								 MajorStationCode majorstationCode=new MajorStationCode();
								 majorstationCode.setCode(stationCode.getCode());
								 majorstationCode.setName(stationCode.getName());
								 majorstationCode.setPinyin(stationCode.getPinyin());
								 majorstationList.add(majorstationCode);
							}
							if (majorstationList.size()==0) {
								try {
									
									InputStream reader=getResources().getAssets().open("favstation.txt");
							    	 BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(reader,"UTF-8"));
							    	 // Same layout as station.txt, but each entry has three
							    	 // fields: pinyin, name, code.
							    	 String[] train=bufferedReader.readLine().split("@");
									 for (int i = 1; i < train.length; i++) {
										 String[] split = train[i].split("-");
										 MajorStationCode stationCode=new MajorStationCode();
										 stationCode.setPinyin(split[0]);
										 stationCode.setName(split[1]);
										 stationCode.setCode(split[2]);
										 
										 majorstationList.add(stationCode);
										 ContentValues values=new ContentValues();
										 /*
										  * 将数据库保存的对应sqlbean对象更新数据：citystype为热门
										  */
										 values.put("citytype", "hot");
										 // Marks the stored row with the same name as hot, so the
										 // next load finds it through the citytype query above and
										 // skips the asset.
										 SQLUtil.SQLUpdataStationCode(values, "name=?", new String[]{split[1]});
									}
									 bufferedReader.close();
							    	 
							    	 } catch (IOException e) {
							    		 e.printStackTrace();
							    	 }
							}	
						}
						
					
					}
				}).run();

	   // 根据a-z进行排序源数据
	    List<SortModel> SourceDateList = filledData(stationList,majorstationList);
	    System.setProperty("java.util.Arrays.useLegacyMergeSort",  "true"); 
	    // 根据a-z进行排序
	    Collections.sort(SourceDateList, pinyinComparator);
	    adapter = new SortAdapter(this, SourceDateList);
	    
	    country_lv.setAdapter(adapter);
}
	 private void initView() {
		    page_title = (TextView) findViewById(R.id.page_title);
		    search_edit = (EditText) findViewById(R.id.search_edit);
		    search_edit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
	        country_lv = (ListView) findViewById(R.id.country_lv);
	        letter_lv = (LetterListView) findViewById(R.id.letter_lv);
	        ll_citys = (LinearLayout) findViewById(R.id.ll_citys);
	 		// Stays visible as the loading panel until the handler hides it after the first list
	 		// is shown.
	 		ll_citys.setVisibility(View.VISIBLE);
	 		
	    }
	 private void setOnListenter() {
		 /*
		  * 给LetterListView设置监听事件(A-Z)
		  */
		 letter_lv.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter's section. -1 means no row has that
				// letter, so the list is left where it is. Before the first list is shown there is
				// nothing to jump in.
				if (adapter==null) {
					return;
				}
				int position=adapter.getPositionForSection(s.charAt(0));
				if (position!=-1) {
					country_lv.setSelection(position);
				}
			}
		});
		 country_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index the adapter's current list, so after filtering they refer to the
				// filtered rows.
				String StationName=adapter.getItem(position).getName();
				String traincode=adapter.getItem(position).getCode();
					Intent intent=new Intent();
					intent.putExtra("result", StationName);
					intent.putExtra("traincode", traincode);
					// The caller reads the station name from "result" and its code from
					// "traincode" under result code 3.
					setResult(3, intent);
					finish();
			}
		});
		 search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	 }
	 

	  /* 
	     * 为ListView填充数据
	     */
	    private List<SortModel> filledData(ArrayList<StationCode> station,
				ArrayList<MajorStationCode> majorstation) {
	    	 // Kept in the field because filterData later filters this full list.
	    	 mSortList = new ArrayList<SortModel>();
	    	 /*
	    	  * 
	    	  * 对最主要的车站和主要的车站分别处理
	    	  */
	    	 for (int i = 0; i < majorstation.size(); i++) {
			// Hot stations come first, tagged "热门" so the comparator puts them ahead of the letter
			// groups; a hot station appears again under its letter in the loop below.
			SortModel sortModel=new SortModel();
			sortModel.setName(majorstation.get(i).getName());
			sortModel.setCode(majorstation.get(i).getCode());
            sortModel.setSortLetters("热门");
            mSortList.add(sortModel);
		    }
	    	 for (int i = 0; i < station.size(); i++) {
				SortModel sortModel=new SortModel();
				sortModel.setName(station.get(i).getName());
				sortModel.setCode(station.get(i).getCode());
				sortModel.setContents(station.get(i).getContents());
	            //汉字转换成拼音
	            String pinyin = characterParser.getSelling(station.get(i).getName());
	            String sortString;
	            // Either branch keeps at most the first character, uppercased: pinyin "beijing"
	            // gives the tag "B", and an empty result gives "".
	            if (pinyin.length()>=2) {
	            	sortString = pinyin.substring(0,1).toUpperCase();
				}else {
					sortString=pinyin.toUpperCase();
				}
	            // A tag that is not a single letter A–Z, such as "" or a digit, puts the station
	            // into the "热门" group.
	            if (sortString.matches("[A-Z]")) {
	                sortModel.setSortLetters(sortString.toUpperCase());
	            }else {
	                sortModel.setSortLetters("热门");
	            }
	            mSortList.add(sortModel);
		    }
	        return mSortList;

	    }


	  /**
	     * 根据输入框中的值来过滤数据并更新ListView
	     */
	   private void filterData(String filterStr) {
	        // Keeps rows whose name contains the text or whose pinyin starts with it. The pinyin
	        // is compared with its case unchanged. Text typed before the first list is shown
	        // is applied by the handler once it is.
	        if (adapter == null) {
	            return;
	        }
	        List<SortModel> filterDateList = new ArrayList<SortModel>();
	        if (TextUtils.isEmpty(filterStr)) {
	            // With empty text the full list itself is shown and sorted in place, which keeps
	            // its order because it is already sorted.
	            filterDateList = mSortList;
	        } else {
	            filterDateList.clear();
	            for (SortModel sortModel : mSortList) {
	                String name = sortModel.getName();
	                if (name.indexOf(filterStr.toString()) != -1 ||
	                        characterParser.getSelling(name).startsWith(filterStr.toString())) {
	                    filterDateList.add(sortModel);
	                }
	            }
	        }
	        // 根据a-z进行排序
	        Collections.sort(filterDateList, pinyinComparator);
	        // updateListView swaps the adapter's rows, so later clicks and letter jumps use the
	        // filtered list.
	        adapter.updateListView(filterDateList);
	    }


}
