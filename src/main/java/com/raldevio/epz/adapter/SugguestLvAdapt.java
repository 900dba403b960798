/*
 * Supplies keyword suggestions from a list of Baidu map MKSuggestionInfo entries for a list or
 * dropdown. The list is handed to the ArrayAdapter superclass, and a separate reference is kept
 * that drives getCount and getView. Each row shows the suggestion key and the city joined directly
 * with the district. The key is kept as the city view's tag. setData swaps only the separate
 * reference and triggers no refresh itself.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKSuggestionInfo;
import com.raldevio.epz.R;

import java.util.List;

public class SugguestLvAdapt extends ArrayAdapter {
	private List<MKSuggestionInfo> mkSuggestionInfos = null;
	private LayoutInflater mInflater = null;
	private Integer resoureceId = null;

	public SugguestLvAdapt(Context context, int textViewResourceId,
			List<MKSuggestionInfo> list) {
		// The superclass holds the same list for its own use, such as the dropdown view built
		// below.
		super(context, textViewResourceId, list);
		mkSuggestionInfos = list;
		mInflater = LayoutInflater.from(context);
		resoureceId = textViewResourceId;
	}

	 @Override
		public int getCount() {
			// The count comes from the kept reference, so it follows setData rather than the
			// superclass's list.
			return mkSuggestionInfos.size();
		}

	   @Override
	public String getItem(int position) {
		return null;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Delegates dropdown rows to ArrayAdapter, which uses its own list and resource id, not
		// the custom holder layout.
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setData(List<MKSuggestionInfo> list) {
		// Only this reference changes: the superclass keeps the original list and no observers are
		// notified here.
		mkSuggestionInfos = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder Holder;
		if (convertView == null) {
			convertView = mInflater.inflate(resoureceId, null);
			Holder = new viewHolder();
			Holder.tv_city = (TextView) convertView
					.findViewById(R.id.suggest_item_city);
			Holder.tv_key = (TextView) convertView
					.findViewById(R.id.suggest_item_key);

			convertView.setTag(Holder);
		} else {
			Holder = (viewHolder) convertView.getTag();
		}

		Holder.tv_key.setText(mkSuggestionInfos.get(position).key);
		// City and district are concatenated with no separator, e.g. city "A" and district "B"
		// show as "AB".
		Holder.tv_city.setText(mkSuggestionInfos.get(position).city + mkSuggestionInfos.get(position).district);
		// The suggestion key is kept as the city view's tag and can be read back with getTag.
		Holder.tv_city.setTag(mkSuggestionInfos.get(position).key);
		return convertView;
	}

	static class viewHolder {
		public TextView tv_city; // 城市
		public TextView tv_key; // 关键字
	}
}
