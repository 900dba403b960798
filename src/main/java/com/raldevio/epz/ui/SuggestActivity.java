/*
 * Lets the user type a place name and lists Baidu map suggestions for it within the city given in
 * the "strCity" extra. Each text change starts a suggestion search through MKSearch. Its listener
 * then replaces the adapter's data and refreshes the list when a result arrives. Tapping a row
 * reads the string stored in the row view's tag and opens ShortTransportOrderActivity with it,
 * passing on the "fromSource" extra this screen was started with. The shared BMapManager on the
 * application object must exist and be started before MKSearch.init, and onCreate does that first.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.SugguestLvAdapt;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SuggestActivity extends BaseActivity {

	/**
	 * ViewUtils.inject binds these fields, so they stay null until onCreate calls it after
	 * setContentView.
	 */
	@ViewInject(R.id.publish_truck_header_back)
	private Button btnPublishTruckHeaderBack;
	@ViewInject(R.id.publish_truck_header_title)
	private TextView tvPublishTruckHeaderTitle;
	@ViewInject(R.id.suggest_form_content)
	private EditText edtSuggestFormContent;
	@ViewInject(R.id.suggest_form_search)
	private Button btnSuggestFormSearch;
	@ViewInject(R.id.suggest_form_listView)
	private ListView LViSuggestFormListView;
	private MKSearch mkSearch = null;
	/**
	 * Starts as an empty list handed to the adapter; later results reach the adapter through
	 * setData instead of being added here.
	 */
	private List<MKSuggestionInfo> mkSuggestionInfos = null;
	private SugguestLvAdapt sugguestLvAdapt = null;
	private String strCity = "";
	private String strSuggest = "";
	private String fromSource = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext app=(AppContext) getApplication();
		// The manager is created once and kept on the application object so later screens reuse
		// it, while start runs on every onCreate.
		if(app.mBMapManager==null){
			app.mBMapManager=new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new AppContext.MyGeneralListener());
		}
		app.mBMapManager.start();
		setContentView(R.layout.suggest_form);
		// Must follow setContentView so the annotated views can be found.
		ViewUtils.inject(this);
		btnPublishTruckHeaderBack.setOnClickListener(UIHelper.finish(this));
		tvPublishTruckHeaderTitle.setText("搜索地区");
		// Both extras must be present, because calling toString on a missing extra's null throws a
		// NullPointerException.
		strCity = getIntent().getStringExtra("strCity").toString();
		fromSource = getIntent().getStringExtra("fromSource").toString();
		mkSearch = new MKSearch();
		mkSearch.init(app.mBMapManager, new MyMksearchListener());
		mkSuggestionInfos = new ArrayList<MKSuggestionInfo>();
		sugguestLvAdapt = new SugguestLvAdapt(SuggestActivity.this, R.layout.sugguest_item, mkSuggestionInfos);
		LViSuggestFormListView.setAdapter(sugguestLvAdapt);
		edtSuggestFormContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than s and searches on every keystroke; each result
				// replaces the list, so the last result to arrive is what is shown.
				strSuggest = edtSuggestFormContent.getText().toString();
				mkSearch.suggestionSearch(strSuggest, strCity);
				Log.d("output", "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		LViSuggestFormListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String res = null;
				// A row may be a bare TextView or a layout holding suggest_item_city, and the tag
				// on that view carries the chosen string; a row with no tag does nothing.
				if (view instanceof TextView){
					res = (String) view.getTag();
				}else {
					TextView title = (TextView) view.findViewById(R.id.suggest_item_city);  
					res = (String) title.getTag();
				}
				if (res != null){
					Intent intent = new Intent(SuggestActivity.this,ShortTransportOrderActivity.class);
					intent.putExtra("fromSource", fromSource);
					intent.putExtra("resStr", res);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Only suggestion results are handled; the other callbacks stay empty, and this screen only
	 * calls suggestionSearch.
	 */
	class MyMksearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			// A non-zero error or a null result keeps the current list and shows a toast instead.
			if (error == 0 && res != null) {
				sugguestLvAdapt.setData(res.getAllSuggestions());
				sugguestLvAdapt.notifyDataSetChanged();
			}else {
				Toast.makeText(SuggestActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		
	}
	
}
