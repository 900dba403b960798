/*
 * Lists the cities of the province named by city.mProvinceName in a grid of TextViews. The list is
 * parsed lazily in getCount and cached, with state as a flag: 0 means parse again on the next
 * getCount, and 1 means reuse the cached list.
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
import com.raldevio.epz.ui.City;

import java.util.List;

import org.json.JSONException;

public class GridViewSearchDialogAdapter extends BaseAdapter {

	private LayoutInflater listContainer;// 视图容器

	private List<RegionList.Region> listItems;// 数据集合

	private City city;

	public int state = 0;// 0、加载全部;

	public GridViewSearchDialogAdapter(City city) throws JSONException {
		this.city = city;
	}

	@Override
	public int getCount() {
		try {
			// Parsing here picks up whatever province name is set at the time. If parsing throws,
			// listItems keeps its earlier value, which is null before the first success.
			if (state == 0) {
				listItems = RegionList.cityParse(city.mProvinceName.toString())
						.getRegionlist();
				state = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		List<RegionList.Region> regionlist;
		try {
			// Returns the whole freshly parsed list, not one region, and falls back to the cached
			// list on a parse error.
			regionlist = RegionList.cityParse(city.mProvinceName.toString())
					.getRegionlist();
		} catch (JSONException e) {
			e.printStackTrace();
			regionlist = listItems;
		}
		return regionlist;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		TextView localTextView;
		if (convertView == null) {
			localTextView = new TextView(city.getActivity());
			localTextView.setLayoutParams(new AbsListView.LayoutParams(
					android.widget.AbsListView.LayoutParams.MATCH_PARENT,
					android.widget.AbsListView.LayoutParams.MATCH_PARENT));
			localTextView
					.setGravity(Gravity.CENTER);
			localTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			localTextView
					.setTextSize(20.0F);
			localTextView.setTextColor(Color.BLACK);
		} else {
			localTextView = (TextView) convertView;
		}

		RegionList.Region card = listItems.get(index);
		if (card != null) {
			localTextView.setText(card.getName().trim());
			localTextView.setTag(card);
			// Binding any cell resets state to 0, so the next getCount parses again for the
			// current province name.
			state = 0;
		}

		return localTextView;
	}
}
