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

public class RecommendFriendsRecentCalls extends BaseActivity {
	private Button btnBack;
	private Button btnSubmit;
	private TextView mHeadTitle;
	private ListView listViewContacts;
	// 通讯录的name
	private ArrayList<String> mContactsName = new ArrayList<String>();
	// 手机号码
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	private ListViewRecentCallsAdapter listViewRecentCallsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_calls);
		initHeadView();
		initData();
	}

	private void initData() {

		// The intent extras replace the empty lists the fields start with, so entry i of both
		// lists must describe the same call.
		mContactsName = getIntent().getStringArrayListExtra("ContactsName");
		mContactsNumber = getIntent().getStringArrayListExtra("ContactsNumber");

		listViewRecentCallsAdapter = new ListViewRecentCallsAdapter(
				RecommendFriendsRecentCalls.this, mContactsName,
				mContactsNumber);

		listViewContacts.setAdapter(listViewRecentCallsAdapter);
	}

	private void initHeadView() {
		btnBack = (Button) findViewById(R.id.publish_truck_header_back);
		mHeadTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		btnSubmit = (Button) findViewById(R.id.publish_truck_header_submit);
		btnSubmit.setVisibility(View.GONE);
		mHeadTitle.setText("最近通话");
		listViewContacts = (ListView) findViewById(R.id.recent_calls_listView);
		listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				 Intent intent = new Intent(RecommendFriendsRecentCalls.this,RecommendFriends.class);
				 // The boolean extra tells RecommendFriends that the number came from this list
				 // and not from another source.
				 intent.putExtra("RECENTCALLS", true);
				 // The row position is used directly as an index into the number list, so the
				 // adapter's rows must map one-to-one onto it in the same order.
				 intent.putExtra("contactsNumber", mContactsNumber.get(position));
				 startActivity(intent);
				
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RecommendFriendsRecentCalls.this.finish();

			}
		});
	}

}
