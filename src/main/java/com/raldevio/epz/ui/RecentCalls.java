/*
 * Lists recent-call contacts passed in by the caller as two parallel string extras, and opens
 * NoticeGoodsOwner with the tapped contact's number. onCreate runs initHeadView before initData,
 * because initData sets the adapter on the ListView that initHeadView looks up. The header reuses
 * the publish_truck header views and hides their submit button.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewRecentCallsAdapter;

import java.util.ArrayList;

/**
 * 最近通话
 */
public class RecentCalls extends BaseActivity{

	private Button btnBack;
	private TextView mHeadTitle;
	private ListView listViewContacts;
	private Button btnSubmit;
	/**
	 * These empty lists are replaced in initData by the intent extras, which are null when the
	 * caller did not supply them.
	 */
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();

	private ListViewRecentCallsAdapter listViewRecentCallsAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recent_calls);

		initHeadView();
		initData();
	}

	private void initData() {
		mContactsName = getIntent().getStringArrayListExtra("ContactsName");
		mContactsNumber = getIntent().getStringArrayListExtra("ContactsNumber");
		// The lists are parallel: name i belongs to number i.
		listViewRecentCallsAdapter = new ListViewRecentCallsAdapter(this,mContactsName,mContactsNumber);
		listViewContacts.setAdapter(listViewRecentCallsAdapter);
	}

	private void initHeadView() {
		btnBack = (Button) this.findViewById(R.id.publish_truck_header_back);
		mHeadTitle = (TextView) this.findViewById(R.id.publish_truck_header_title);
		btnSubmit = (Button) this.findViewById(R.id.publish_truck_header_submit);
		// The shared header's submit button is hidden, so its empty click listener below is never
		// reached.
		btnSubmit.setVisibility(View.GONE);
		mHeadTitle.setText("最近通话");
		listViewContacts = (ListView) this.findViewById(R.id.recent_calls_listView);

		listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RecentCalls.this,NoticeGoodsOwner.class);
				intent.putExtra("RECENTCALLS",true);
				// The row position indexes the number list directly, so that list must be at least
				// as long as the rows the adapter shows.
				intent.putExtra("contactsNumber",mContactsNumber.get(position));
				startActivity(intent);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
