/*
 * Fragment shown inside a RegionDialog activity that displays a grid of regions and passes the
 * tapped region's name back to that activity. onCreate casts the host activity to RegionDialog, so
 * it must be attached to one; onCreateView builds the grid with an adapter that is given this
 * fragment.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.GridViewSearchDialogAdapter;
import com.raldevio.epz.bean.RegionList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class City extends Fragment {
	AppContext appContext;
	private FragmentManager fragmentManager;
	private RegionDialog regionDialog;
	private List<RegionList.Region> cityList = new ArrayList<RegionList.Region>();
	GridViewSearchDialogAdapter gridViewSearchDialogAdapter;
	public String mProvinceName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		try {
			gridViewSearchDialogAdapter = new GridViewSearchDialogAdapter(this);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		searchGridView.setAdapter(gridViewSearchDialogAdapter);
		searchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				RegionList.Region region = null;

				// The clicked cell's tag carries its RegionList.Region; its trimmed name goes into
				// the dialog's mSelCity, then the dialog's onclick runs.
				if (v instanceof TextView) {
					region = (RegionList.Region) v.getTag();
				}
				regionDialog.mSelCity.setText(region.getName().trim());
				regionDialog.onclick();

			}
		});

		return localView;
	}
}
