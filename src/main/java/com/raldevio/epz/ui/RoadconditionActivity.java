/*
 * Shows a list of road condition entries that can be filtered by a keyword. onCreate builds the
 * views and loads the list with an empty keyword, and the search button reloads it using the text
 * in mContent. Each load increases a request counter, clears the shared list and starts a worker
 * thread that fetches through AppContext and posts one message to a Handler on the UI thread. That
 * Handler changes the list and the progress bar only when its request is still the latest one.
 */
package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewRoadconditionAdapter;
import com.raldevio.epz.bean.Roadcondition;
import com.raldevio.epz.bean.RoadconditionList;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况信息查询
 */
public class RoadconditionActivity extends BaseActivity {
	private AppContext appContext;
	/**
	 * The adapter is given this same list instance, so updates are made in place with clear,
	 * addAll and notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<Roadcondition> roadconditionListData = new ArrayList<Roadcondition>();
	private RoadconditionList roadconditionList;
	private ListView roadconditionListView;
	private ListViewRoadconditionAdapter listViewRoadconditionAdapter;
	private TextView mContent;
	private Button mRoadconditionSearch;
	private ProgressBar mProgressbar;
	private TextView mTitle;
	private Button mClose;
	/**
	 * Changed only on the UI thread, by initRoadconditionData, and read by each Handler to find
	 * out whether its reply is still current.
	 */
	private int roadconditionRequestId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadcondition);
		appContext = (AppContext) getApplication();
		
		initView();
		// 初始化查询路况信息
		initRoadconditionData("");
	}
	
	private void initView() {
		mClose = (Button) findViewById(R.id.publish_truck_header_back);
		mClose.setOnClickListener(UIHelper.finish(this));
		mTitle = (TextView) findViewById(R.id.publish_truck_header_title);
		mTitle.setText("路况信息");
		mProgressbar = (ProgressBar) findViewById(R.id.publish_truck_header_progress);
		
		roadconditionListView = (ListView) findViewById(R.id.roadcondition_listView);
		listViewRoadconditionAdapter = new ListViewRoadconditionAdapter(this, roadconditionListData, R.layout.roadcondition_item);

		roadconditionListView.setAdapter(listViewRoadconditionAdapter);
		
		mContent = (TextView) findViewById(R.id.roadcondition_content);
		mRoadconditionSearch = (Button) findViewById(R.id.roadcondition_search);
		mRoadconditionSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String titleLike = mContent.getText().toString();
				initRoadconditionData(titleLike);
				
			}
		});
	}
	/**
	 * @param titleLike 标题关键字
	 * 初始化路况信息列表方法
	 */
	private void initRoadconditionData(final String titleLike) {
		mProgressbar.setVisibility(View.VISIBLE);
		// For example, two quick searches get ids 1 and 2; when the reply for 1 arrives the
		// counter is already 2, so it returns without touching the list or the progress bar.
		final int requestId = ++roadconditionRequestId;
		// 清空list内容
		roadconditionListData.clear();
		// Clearing before the fetch means a search that matches nothing leaves an empty list
		// instead of the previous results.
		listViewRoadconditionAdapter.notifyDataSetChanged();
				
		// Message codes: 1 carries a non-empty RoadconditionList. -1 carries either null when
		// nothing matched, which only hides the progress bar, or the caught exception, which is
		// shown as a toast. Replies to an earlier search are ignored.
		final Handler  roadconditionHandler = new Handler() {
			public void handleMessage(Message msg) {	
				if(requestId != roadconditionRequestId) {
					return;
				}
				// Only the latest request reaches this line, so the progress bar stays visible
				// until the newest reply arrives.
				mProgressbar.setVisibility(View.GONE);
				if(msg.what == 1 && msg.obj != null) {
					RoadconditionList roadconditionList = (RoadconditionList)msg.obj;
					// Cleared again so the list holds only this reply's entries.
					roadconditionListData.clear();
					roadconditionListData.addAll(roadconditionList.getRoadconditionlist());
					listViewRoadconditionAdapter.notifyDataSetChanged();
				}else if(msg.what == -1 && msg.obj instanceof AppException) {
					((AppException)msg.obj).makeToast(RoadconditionActivity.this);
				}
			}
		};
		
		new Thread() {
			public void run () {
				super.run();
				Message msg = new Message();
				try {
					AppContext  appContext = (AppContext)getApplication();
					RoadconditionList roadconditionList = appContext.getRoadconditionList(titleLike);
					// A null result and an empty result are both sent as -1 with a null object.
					if(roadconditionList != null && roadconditionList.getRoadconditionlist().size() > 0) { 
						msg.what = 1;
						msg.obj = roadconditionList;
					}else {  //未查询到路况信息
						msg.what = -1;
						msg.obj = null;
					}
				}catch(Exception e ) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				roadconditionHandler.sendMessage(msg);
			}
		}.start();
	}
}
