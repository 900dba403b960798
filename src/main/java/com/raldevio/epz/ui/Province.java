/*
 * Grid fragment for the province tab of the RegionDialog host activity. It casts its activity to
 * RegionDialog in onCreate and fills the grid from GridViewProvinceAdapter, adding a national
 * entry when catalog is 2. A tap writes the chosen province into the dialog, hands it to the City
 * fragment on the pager, and switches the tab host to the city tab.
 */
package com.raldevio.epz.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewProvinceAdapter;
import com.raldevio.epz.bean.RegionList;

import org.json.JSONException;

@SuppressLint("ValidFragment")
@SuppressWarnings("unused")
public class Province extends Fragment {
	private RegionDialog regionDialog;
	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is kept for later clicks; if the activity is not a RegionDialog this cast
		// throws.
		regionDialog = (RegionDialog) getActivity();
		fragmentManager = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.searchdialog_gridview,
				container, false);
		GridView searchGridView = (GridView) localView
				.findViewById(R.id.searchdialog_gridview);
		
		GridViewProvinceAdapter adapter = null;
		try {
			// catalog 2: nationwide goods search, offers a "全国" entry
			if(regionDialog.catalog == 2){
				adapter = new GridViewProvinceAdapter(this,"全国");
			} else {
				adapter = new GridViewProvinceAdapter(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the adapter constructor threw JSONException, the adapter is still null here and the
		// grid shows nothing.
		searchGridView.setAdapter(adapter);
		searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				RegionList.Region mRegion = null;
				if (view instanceof TextView) {
					// The tapped cell's tag is read as its Region.
					mRegion = (RegionList.Region) view.getTag();
				}
				regionDialog.mSelProvince.setText(mRegion.getName().trim());

				int pagerId = regionDialog.pager.getId();
				// FragmentPagerAdapter tags its fragments "android:switcher:<pager
				// id>:<position>", so this finds the City fragment at page 1 without holding a
				// reference to it; for pager id 7 the tag is "android:switcher:7:1".
				City ft2 = (City) fragmentManager
						.findFragmentByTag("android:switcher:" + pagerId + ":"
								+ 1);
				ft2.mProvinceName = mRegion.getName().trim();
				// Resets the city adapter's state to 0 and refreshes it so the grid redraws after
				// the new province name is set.
				ft2.gridViewSearchDialogAdapter.state = 0;
				ft2.gridViewSearchDialogAdapter.notifyDataSetChanged();

				regionDialog.mTabHost.setCurrentTab(1);

			}
		});
		return localView;
	}
}
