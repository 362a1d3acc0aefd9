/*
 * Lets the user search places by keyword within the city given in the myCity extra, shows the
 * results in a paged list and acts on the tapped place. The edit box, search button and list share
 * mList and the page counter datai: any edit clears both, the button searches page datai, and
 * stopping at the bottom of the list asks for the next page, which onGetPoiResult appends. With
 * the Code extra set to 1, a search starts at once from the editData extra and a tap returns the
 * name; otherwise a tap stores the coordinates in DoulaoApplication. The PoiSearch made in
 * onCreate is released in onDestroy.
 */
package com.allarex.doulao.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.allarex.doulao.DoulaoApplication;
import com.allarex.doulao.R;
import com.allarex.doulao.app.BaseActivity;
import com.allarex.doulao.map.DataBase.Pioinfo;

import java.util.ArrayList;

public class PoiSearchActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener{
	private EditText through_edit;
	private TextView through_search_text;
	private ListView through_listview;
	private PoiSearch mPoiSearch = null;
	private ArrayList<Pioinfo> mList = new ArrayList<Pioinfo>();
	private String myCity;
	private String editData;; //输入框内容//查询关键字 
	private boolean flag = true;
	SearchDataAdapter dataAdapter;
	/**
	 * Page index passed to pageNum; it starts at 0, is reset by every edit and is raised before
	 * each scroll-triggered load.
	 */
	int datai = 0;
	private  Pioinfo pio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.map_poisearch_view);
		super.onCreate(savedInstanceState);
		// Starting this activity without any extras makes getExtras() return null and this line
		// throw.
		myCity = this.getIntent().getExtras().getString("myCity");
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		through_edit = (EditText) findViewById(R.id.through_edit);
		through_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImm(through_edit);
			}
		});
		through_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even retyping the same text, re-enables search and drops the old
				// pages, so the next search starts again at page 0.
				through_search_text.setEnabled(true);
				datai = 0;
				mList.clear();
				dataAdapter.notifyDataSetChanged();
			}
		});
		through_search_text = (TextView) findViewById(R.id.through_search_text);
		through_search_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editData = through_edit.getText().toString().trim();
				// The search is asynchronous and onGetPoiResult appends to mList, so only the text
				// watcher ever empties the list.
				mPoiSearch.searchInCity(new PoiCitySearchOption().city(myCity)
						.keyword(editData).pageNum(datai));
				// Every press disables the button until the text changes again.
				if (flag) {
					flag = false;
				}
				through_search_text.setEnabled(false);
			}
		});
		through_listview = (ListView) findViewById(R.id.through_listview);
		dataAdapter = new SearchDataAdapter(mList, this);
		through_listview.setAdapter(dataAdapter);
		through_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Code 1 is the address-picking mode: it returns the chosen name with result code
				// 50. The other mode sets the application-wide coordinates.
				if(getIntent().getIntExtra("Code", 0)==1){
					Intent intent = new Intent();
					// The position indexes mList directly, because the adapter shows mList in
					// order.
					intent.putExtra("address",mList.get(position).getName());
					setResult(50,intent);
				}else{
					// Static fields on the application class, so the chosen point can still be
					// read after this activity finishes.
					DoulaoApplication.through_latitude=mList.get(position).getLocation().latitude;
					DoulaoApplication.through_longitude=mList.get(position).getLocation().longitude;
				}
				PoiSearchActivity.this.finish();

			}
		});
		through_listview.setOnScrollListener(new AbsListView.OnScrollListener() {  
			 @Override  
			 public void onScrollStateChanged(AbsListView view, int scrollState) {  
				  switch (scrollState) {  
				   case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  //fling状态  
					    break;  
				   case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //idle状态  
					    // An idle scroll at the last row loads the next page, which onGetPoiResult
					    // appends. An empty list has no page to continue, so nothing is loaded.
					    if (mList.size() > 0 && through_listview.getLastVisiblePosition() ==through_listview.getCount() - 1) {   //滑动到了底部  
					    	editData = through_edit.getText().toString().trim();
							// The page number is raised before the request, e.g. once page 0 is
							// shown, the first stop at the bottom asks for page 1. Re-reading the
							// keyword matches the shown results, because any edit empties the list
							// and so blocks this branch.
							mPoiSearch.searchInCity(new PoiCitySearchOption().city(myCity).keyword(editData).pageNum(++datai));
					    }  
					    break;  
				   case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //touch_scroll状态  
				       break;  
				   default:  
				      break;  
				      }  
				   }  
			 @Override  
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
			   int totalItemCount) {  
			  // firstVisibleItem表示当前可以看到的第一个元素，visibleItemCount表示总的可以看到的元素，  
			  // totalItemCount表示所有总的元素(可以看到的与看不到，包括headView与footerView)  
			   }  
			   });  
		// In address-picking mode the search for page 0 runs at once with the passed keyword,
		// without the search button being pressed.
		if(getIntent().getIntExtra("Code",0)==1){
			editData = getIntent().getStringExtra("editData");
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(myCity).keyword(editData).pageNum(datai));
		}
	}

	@Override
	protected void initUi() {
		// The title follows the same Code extra that picks the mode in onItemClick.
		if(getIntent().getIntExtra("Code", 0)==1){
			setTitleCenterTxt("当前位置");
		}else{
			setTitleCenterTxt("穿越"); 
		}
		showTitleIBtnLeft();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}


	@Override
	protected void onDestroy() {
		// Releases the search instance created in onCreate; no search can run after this.
		mPoiSearch.destroy();
		super.onDestroy();
	}
	@Override
	public void onGetSuggestionResult(SuggestionResult suggestionResult) {
	}
	@Override
	public void onGetPoiResult(PoiResult poiResult) { 
		// A null or not-found result only shows a toast, and the list keeps any pages it already
		// has.
		if (poiResult == null ||poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// Each POI becomes a Pioinfo with its name, address and location and is appended, so
			// pages build up in the order they arrive.
			for(int i=0;i<poiResult.getAllPoi().size();i++){
				pio = new Pioinfo();
				pio.setName(poiResult.getAllPoi().get(i).name);
				pio.setAddress(poiResult.getAllPoi().get(i).address);
				pio.setLocation(poiResult.getAllPoi().get(i).location);
				mList.add(pio);
			}
			dataAdapter.notifyDataSetChanged();
		} else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// For an ambiguous keyword it lists the suggested cities, each followed by a comma,
			// e.g. cities A and B give 在A,B,找到结果. Other error codes get no message.
			String strInfo = "在";
			for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}

	/**
	 * Holds the very ArrayList passed in, here mList, so calling notifyDataSetChanged after
	 * changing mList is enough to refresh the rows.
	 */
	public class SearchDataAdapter extends BaseAdapter{
		private ArrayList<Pioinfo> mlist;
		private Context  mContext; 
		public SearchDataAdapter(ArrayList list, Context context) {
			mlist = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows are inflated and tagged with a holder; recycled rows reuse the holder
			// from their tag, which saves repeated findViewById calls.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.map_search_listview, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.addressnametext.setText(mlist.get(position).getName());
			holder.addresstext.setText(mlist.get(position).getAddress());
			return convertView;
		}
		/**
		 * Caches the name and address views of one row so getView can fill them directly.
		 */
		public class ViewHolder {
			public final  TextView addressnametext;
			public final  TextView addresstext;
			public final  View root;

			public ViewHolder(View root) {
				addressnametext = (TextView) root.findViewById(R.id.addressnametext);
				addresstext = (TextView) root.findViewById(R.id.addresstext);
				this.root = root;
			}
		}
	}
}
