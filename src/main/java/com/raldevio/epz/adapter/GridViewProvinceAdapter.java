/*
 * Lists provinces in a grid, one plain TextView per region, loaded at construction from
 * RegionList.provinceParse. Each cell's tag holds its Region object, and its text is the trimmed
 * region name.
 */
package com.raldevio.epz.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldevio.epz.bean.RegionList;
import com.raldevio.epz.ui.Province;

import java.util.List;

import org.json.JSONException;

public class GridViewProvinceAdapter extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private List<RegionList.Region> listItems;// 数据集合
	private Province province;

	public GridViewProvinceAdapter(Province province) throws JSONException {
		this.province = province;
		listItems = RegionList.provinceParse().getRegionlist();
	}
	
	/**
	 * Prepends a region that carries only the given name, so position 0 shows provinceName ahead
	 * of the parsed provinces.
	 */
	public GridViewProvinceAdapter(Province province, String provinceName) throws JSONException {
		this.province = province;
		listItems = RegionList.provinceParse().getRegionlist();
		RegionList.Region region = new RegionList.Region();
		region.setName(provinceName);
		listItems.add(0, region);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		TextView localTextView;
		if (convertView == null) {
			localTextView = new TextView(province.getActivity());
			localTextView.setLayoutParams(new AbsListView.LayoutParams(
					android.widget.AbsListView.LayoutParams.MATCH_PARENT,
					android.widget.AbsListView.LayoutParams.MATCH_PARENT));
			// The second setGravity call replaces the first, so the text ends up centred
			// horizontally only.
			localTextView
					.setGravity(Gravity.CENTER);
			localTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			localTextView
					.setTextSize(20.0F);
			localTextView.setTextColor(Color.BLACK);
		} else {
			localTextView = (TextView) convertView;
		}
		RegionList.Region region = this.listItems.get(index);
		// The name is trimmed, so each region, including the prepended one, needs a non-null name.
		localTextView.setText(region.getName().trim());
		localTextView.setTag(region);
		return localTextView;
	}
}
