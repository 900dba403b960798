/*
 * Shows the home screen grid: onCreate inflates the home_new layout, then init gives the grid an
 * adapter.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;

import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewHomeNewAdapter;
import com.raldevio.epz.widget.EpzGridView;

public class HomeActivity extends BaseActivity{
	
	private EpzGridView hotgridview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_new);
		init();
	}
	
	private void init(){
		hotgridview=(EpzGridView) findViewById(R.id.new_home_gridview);
		// Three copies of the same drawable id; the activity is passed as both the first and the
		// third adapter argument.
		int[] s={R.drawable.t5,R.drawable.t5,R.drawable.t5};
		GridViewHomeNewAdapter hotadapter=new GridViewHomeNewAdapter(this, s, this);
		hotgridview.setAdapter(hotadapter);
	}

}
