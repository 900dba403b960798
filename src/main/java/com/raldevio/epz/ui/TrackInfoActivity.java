/*
 * Builds a static vertical timeline in code, one row per entry of year, across three columns:
 * connectors and a dot on the left, a label in the middle and a 60x60 picture on the right. The
 * first row is highlighted with an orange dot and orange text while the rest are grey. Per-row
 * margins keep the three columns aligned, and a final connector closes the left column.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;

public class TrackInfoActivity extends BaseActivity {

	private TextView[] tv_year;
	private final int space_year = 5;
	private TextView[] tv_month;
	private final int space_month = 5;

	private ImageView[] iv_points;
	private TextView[] tv_contents;

	private ImageView[] iv_pics;

	private TextView content;

	/**
	 * Only its length is read here, and it sets the number of timeline rows.
	 */
	private String[] year = {"2010","2011","2012","2013"};
	private String[][] month = {{"01","03","04","11"},{"07"},{"01","03","04","11"},{"07"}};	

	boolean menu_falg = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.track_info);

		initLayout();
	}

	private void initLayout() {
		LinearLayout timelayout =(LinearLayout) findViewById(R.id.track_info_list_left);		
		LinearLayout contentlayout =(LinearLayout) findViewById(R.id.track_info_list_mid);
		LinearLayout piclayout =(LinearLayout) findViewById(R.id.track_info_list_right);

		//轨迹页面的内容显示部分
		tv_contents = new  TextView[year.length];
		iv_pics = new ImageView[year.length];
		iv_points =new ImageView[year.length];
		// Each pass adds one view per column, so the three columns stay in the same row order.
		for(int i =0;i<year.length;i++){
			iv_points[i] = new ImageView(this);
			if(i == 0){
				iv_points[i].setBackgroundResource(R.drawable.onroad_point_orange);
			}else{
				iv_points[i].setBackgroundResource(R.drawable.onroad_point_grey);
			}

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first dot gets a smaller left margin (50 against 55), presumably to line up with
			// the differing top margins below.
			if(i == 0){
				layout.setMargins(50, 0, 0, 0);
			}else{
				layout.setMargins(55, 0, 0, 0);
			}

			iv_points[i].setLayoutParams(layout);
			ImageView iv_line = new ImageView(this);						
			iv_line.setBackgroundResource(R.drawable.onroad_point_line);
			LinearLayout.LayoutParams layout_line = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The connector's 60-pixel left margin keeps it under the dots.
			layout_line.setMargins(60, 0, 0, 0);
			iv_line.setLayoutParams(layout_line);		


			ImageView iv_line2 = new ImageView(this);
			LinearLayout.LayoutParams layout_line2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			iv_line2.setLayoutParams(layout_line2);

			// Each row adds a connector, a dot and an empty spacer, so connectors sit between
			// dots; the closing connector is added after the loop.
			timelayout.addView(iv_line);
			timelayout.addView(iv_points[i]);
			timelayout.addView(iv_line2);


			tv_contents[i] = new TextView(this);
			tv_contents[i].setText("内容" + String.valueOf(i));
			LinearLayout.LayoutParams layoutContent = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Top margins shrink from 60 to 55 to 50 so each label stays beside its dot.
			if(i == 0){
				layoutContent.setMargins(10, 60, 0, 0);
				tv_contents[i].setTextColor(getResources().getColor(R.color.orange));
			}else if(i == 1){
				layoutContent.setMargins(15, 55, 0, 0);
				tv_contents[i].setTextColor(getResources().getColor(R.color.gray));
			}else{
				layoutContent.setMargins(15, 50, 0, 0);
				tv_contents[i].setTextColor(getResources().getColor(R.color.gray));
			}
			tv_contents[i].setLayoutParams(layoutContent);
						contentlayout.addView(tv_contents[i]);
			
			iv_pics[i] = new ImageView(this);
			LinearLayout.LayoutParams layoutPic = new LinearLayout.LayoutParams(60,60);
			if(i == 0){
				layoutPic.setMargins(10, 50, 0, 0);
			}else if(i == 1){
				layoutPic.setMargins(15, 25, 0, 0);
			}else{
				layoutPic.setMargins(15, 20, 0, 0);			
			}
			// Row 1 gets no picture background, leaving its 60x60 slot blank while the other rows
			// show the certificate image.
			if(i != 1){
				iv_pics[i].setBackgroundResource(R.drawable.certificate);
			}
			iv_pics[i].setLayoutParams(layoutPic);
									
			piclayout.addView(iv_pics[i]);			
		}		
		// The final connector hangs below the last dot, using the same 60-pixel margin as the row
		// connectors.
		ImageView iv_line3 = new ImageView(this);						
		iv_line3.setBackgroundResource(R.drawable.onroad_point_line);
		iv_line3.setPadding(0, 0, 1, 0);
		LinearLayout.LayoutParams layout_line3 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout_line3.setMargins(60, 0, 0, 0);
		iv_line3.setLayoutParams(layout_line3);		
		timelayout.addView(iv_line3);
	}



	
}
