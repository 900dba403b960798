/*
 * Collects route-search criteria in a form and seeds it from static fields on AppContext in
 * initData: departure, arrival, heavy and light goods prices, transit time with its unit, and
 * three yes/no flags. Pressing search writes the criteria back to those fields. The two city
 * buttons call UIHelper.showSearchDialog with 1 or 2, and onActivityResult uses the same numbers
 * as request codes to fill the departure or arrival field. On search the criteria are also saved
 * as one semicolon-joined string under configStr, then Search is started with searchCatalog
 * "linesource". initView must run before initData, because initData writes into views that
 * initView looks up.
 */
package com.raldevio.epz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

public class SearchLineDialog extends BaseActivity {

	private Button ivDepartureSearch, ivArrivalSearch, btnSearch, btnBack, btnMore;
	private EditText etDeparture, etArrival, etHeavyGoodsPrice, etLightGoodsPrice, etTransTime;
	private RadioButton rb_day, rb_hour;
	private RadioGroup rg;
	private LinearLayout more1, more2, moreAll;
	private CheckBox isHonesty, isReal, quickSearch;
	/**
	 * Toggled only by the btnMore listener; it decides whether the next press shows or hides the
	 * optional rows.
	 */
	private boolean isShowMore = false;//是否显示更多功能	
	private AppContext appContext;
	/**
	 * Key passed with both setSearchContent calls, so each search overwrites the same saved entry.
	 */
	private String configStr = "LineDialogSearch";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_line_dialog);
		
		appContext = (AppContext)getApplication();
		
		initView();
		initData();		
	}

	private void initView() {
		//出发城市搜索按钮
		ivDepartureSearch = (Button) findViewById(R.id.search_line_dialog_departure_search);
		ivDepartureSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult fills the departure field for request code 1, the same number
				// passed here.
				UIHelper.showSearchDialog(v.getContext(), 1);
			}
		});
		//出发城市搜索框
		etDeparture = (EditText) findViewById(R.id.search_line_dialog_departure);
		
		//到达城市搜索按钮
		ivArrivalSearch = (Button) findViewById(R.id.search_line_dialog_arrival_search);
		ivArrivalSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2 routes the picked place into the arrival field in onActivityResult.
				UIHelper.showSearchDialog(v.getContext(), 2);
			}
		});
		//到达城市搜索框
		etArrival = (EditText) findViewById(R.id.search_line_dialog_arrival);
		
		//重货运价
		etHeavyGoodsPrice = (EditText) findViewById(R.id.search_line_dialog_heavyGoodsPrice);
		//轻货运价
		etLightGoodsPrice = (EditText) findViewById(R.id.search_line_dialog_lightGoodsPrice);
		//运输时效
		etTransTime = (EditText) findViewById(R.id.search_line_dialog_transTime);
		//以天为单位
		rb_day = (RadioButton) findViewById(R.id.search_line_dialog_trans_unit_day);
		//以小时为单位
		rb_hour = (RadioButton) findViewById(R.id.search_line_dialog_trans_unit_hour);
		
		isShowMore = false;//默认无‘更多’
		
		//更多1
		more1 = (LinearLayout) findViewById(R.id.search_line_dialog_more1);
		//更多2
		more2 = (LinearLayout) findViewById(R.id.search_line_dialog_more2);
		moreAll = (LinearLayout) findViewById(R.id.search_line_dialog_more_all);
		
		//是否诚信联盟
		isHonesty = (CheckBox) findViewById(R.id.search_line_dialog_isHonesty);
		//是否真实货源
		isReal = (CheckBox) findViewById(R.id.search_line_dialog_isReal);
		//是否快速搜索
		quickSearch = (CheckBox) findViewById(R.id.search_line_dialog_quickSearch);
		
		//确定查询按钮
		btnSearch = (Button) findViewById(R.id.search_line_dialog_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed values go into static AppContext fields, so initData can refill the form
				// the next time this screen is created.
				AppContext.search_line_dialog_departure = etDeparture.getText().toString().trim();
				AppContext.search_line_dialog_arrival = etArrival.getText().toString().trim();
				AppContext.search_line_dialog_heavyGoodsPrice = etHeavyGoodsPrice.getText().toString().trim();
				AppContext.search_line_dialog_lightGoodsPrice = etLightGoodsPrice.getText().toString().trim();
				AppContext.search_line_dialog_transTime = etTransTime.getText().toString().trim();
				// Only two units exist: a checked rb_day gives "d", anything else "h"; initData
				// restores hour only for "h" in any case.
				AppContext.search_line_dialog_transTimeUnit = rb_day.isChecked() ? "d" : "h"; //d:day h:hour
				// Flags are stored as "1" or "0", and initData treats only "1" as checked.
				AppContext.search_line_dialog_isHonesty = isHonesty.isChecked() ? "1" : "0";
				AppContext.search_line_dialog_isReal = isReal.isChecked() ? "1" : "0";
				AppContext.search_line_dialog_quickSearch = quickSearch.isChecked()? "1" : "0";
				
				//存到配置
				if(AppContext.search_line_dialog_quickSearch.equals("1")){ //true 保存条件
					appContext.setSearchContent(AppContext.search_line_dialog_departure  //出发城市
							  + ";" + AppContext.search_line_dialog_arrival				 //到达城市
							  + ";" + AppContext.search_line_dialog_heavyGoodsPrice  	 //重货价格
							  + ";" + AppContext.search_line_dialog_lightGoodsPrice  	 //轻货价格
							  + ";" + AppContext.search_line_dialog_transTime 			 //运输时效
							  + ";" + AppContext.search_line_dialog_transTimeUnit   	 //时间单位
							  + ";" + AppContext.search_line_dialog_isHonesty 			 //诚信联盟
							  + ";" + AppContext.search_line_dialog_isReal				 //真实货源
							  + ";" + AppContext.search_line_dialog_quickSearch, 		 //快速搜索
							  configStr);
				}else{//false 只保存当前城市
					// Falls back from city to province, and to "全国" when both are null or empty.
					String initCity = "";
					if(!StringUtils.isNullOrEmpty(appContext.getCity())){
						initCity = appContext.getCity();
					}else if(!StringUtils.isNullOrEmpty(appContext.getProvince())){
						initCity = appContext.getProvince();
					}else{
						initCity = "全国";
					}
					// Same nine-slot layout with only the first slot filled and all flags "0", so
					// a reader splitting on ";" finds the fields at the same positions.
					appContext.setSearchContent(initCity  //出发城市
											  + ";" + ""	//到达城市
											  + ";" + "" 	//重货价格
											  + ";" + "" 	//轻货价格
											  + ";" + "" 	//运输时效
											  + ";" + "" 	//时间单位
											  + ";" + "0" //诚信联盟
											  + ";" + "0" //真实货源
											  + ";" + "0",//快速搜索
											  configStr);
				}
				
				// finish() is not called, so this form stays beneath Search on the back stack.
				Intent intent=new Intent(SearchLineDialog.this, Search.class);
	        	intent.putExtra("searchCatalog", "linesource"); // 执行搜索物流路线接口
	            startActivity(intent);
			}
		});
		
		//更多显示
		btnMore = (Button) findViewById(R.id.search_line_dialog_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three optional containers switch together, and the arrow on the button shows
				// which way the next press goes.
				if (!isShowMore) {
					more1.setVisibility(View.VISIBLE);
					more2.setVisibility(View.VISIBLE);
					moreAll.setVisibility(View.VISIBLE);
					btnMore.setText("更多选项 ∧");
					isShowMore = true;
				} else {
					more1.setVisibility(View.GONE);
					more2.setVisibility(View.GONE);
					moreAll.setVisibility(View.GONE);
					btnMore.setText("更多选项 ∨");
					isShowMore = false;
				}
			}
		});
		
		//取消按钮
		btnBack = (Button) findViewById(R.id.search_line_dialog_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the form without touching the AppContext fields, so the previous criteria
				// remain for next time.
				finish();
				return;
			}
		});
		
		//时间单位选择
		rg = (RadioGroup) findViewById(R.id.search_line_dialog_trans_unit);
	}
	
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, leaving the fields as they were.
        if (resultCode == Activity.RESULT_OK){
        	Bundle bundle = data.getExtras(); 
            
            if(requestCode == 1){//出发城市返回
            	if(bundle != null){
	                // Both "province" and "city" must be present, since toString is called on
	                // each; an empty city selects the province, e.g. province "X" with city ""
	                // puts "X" in the field.
	                String strProvice = bundle.get("province").toString().trim();
	                String strCity = bundle.get("city").toString().trim();
	                if("".equals(strCity)){
	                	etDeparture.setText(strProvice);
	                }
	                else{
	                	etDeparture.setText(strCity);
	                }
	                
	            }
            }
            if(requestCode == 2){//到达城市返回
            	if(bundle != null){
	                String strProvice = bundle.get("province").toString().trim();
	                String strCity = bundle.get("city").toString().trim();
	                
	                if("".equals(strCity)){
	                	etArrival.setText(strProvice);
	                }
	                else{
	                	etArrival.setText(strCity);
	                }
	                
	            }
            }
        }
    }

	private void initData() {
		etDeparture.setText(AppContext.search_line_dialog_departure);
		etArrival.setText(AppContext.search_line_dialog_arrival);
		etHeavyGoodsPrice.setText(AppContext.search_line_dialog_heavyGoodsPrice);
		etLightGoodsPrice.setText(AppContext.search_line_dialog_lightGoodsPrice);
		etTransTime.setText(AppContext.search_line_dialog_transTime);
		
		// A null, empty or unrecognised unit checks day, which matches the default written when
		// rb_day is checked.
		if(!StringUtils.isNullOrEmpty(AppContext.search_line_dialog_transTimeUnit) && 
				AppContext.search_line_dialog_transTimeUnit.equalsIgnoreCase("h")){
			rg.check(R.id.search_line_dialog_trans_unit_hour);
		}else{
			rg.check(R.id.search_line_dialog_trans_unit_day);
		}		
		
		isHonesty.setChecked("1".equals(AppContext.search_line_dialog_isHonesty)) ;
		isReal.setChecked("1".equals(AppContext.search_line_dialog_isReal));
		quickSearch.setChecked("1".equals(AppContext.search_line_dialog_quickSearch));
		
		// The rows start hidden on every creation, matching isShowMore false, so the first press
		// of btnMore shows them.
		isShowMore = false;//默认无‘更多’
		more1.setVisibility(View.GONE);//默认隐藏
		more2.setVisibility(View.GONE);//默认隐藏
	}

}
