package com.raldevio.epz.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewExpressAdapter;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.LineList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.NewDataToast;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 快递线路：分页列出快递线路，每行的下单按钮预订该线路。
 */
public class ExpressActivity extends BaseActivity {

	private Button mClose;

	private ListViewExpressAdapter lvExpressAdapter;
	private List<Line> lvExpressData = new ArrayList<Line>();
	private View lvExpress_footer;
	private TextView lvExpress_foot_more;
	private ProgressBar lvExpress_foot_progress;
	private Handler lvExpressHandler;
	private int lvExpressSumData;

	private PullToRefreshListView expressListView;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.express);
		appContext = (AppContext) getApplication();
		mClose = (Button) findViewById(R.id.express_header_back);
		mClose.setOnClickListener(UIHelper.finish(this));
		initExpressListView();
		lvExpressHandler = getLvHandler(20);
		// 初始化加载
		loadLvExpressData(0, 1);
	}

	private void initExpressListView() {
		lvExpressAdapter = new ListViewExpressAdapter(this, lvExpressData, R.layout.express_item);

		lvExpress_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvExpress_foot_more = (TextView) lvExpress_footer.findViewById(R.id.listview_foot_more);
		lvExpress_foot_progress = (ProgressBar) lvExpress_footer
				.findViewById(R.id.listview_foot_progress);

		expressListView = (PullToRefreshListView) findViewById(R.id.express_listView);
		expressListView.addFooterView(lvExpress_footer);// 添加底部视图 必须在setAdapter前
		expressListView.setAdapter(lvExpressAdapter);
		expressListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				expressListView.onScrollStateChanged(view, scrollState);
				// 判断是否已经滚动到底部
				if (lvExpressData.isEmpty())
					return;
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvExpress_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// 1: 还有更多数据
				if (scrollEnd && StringUtils.toInt(expressListView.getTag()) == 1) {
					// 2: 正在加载
					expressListView.setTag(2);
					lvExpress_foot_more.setText(R.string.load_ing);
					lvExpress_foot_progress.setVisibility(View.VISIBLE);
					// 滚动加载
					loadLvExpressData(lvExpressSumData / 20, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				expressListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		expressListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新
				loadLvExpressData(0, 2);
			}
		});
	}

	private Handler getLvHandler(final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg.what, (LineList) msg.obj, msg.arg1);
					if (msg.what < pageSize) {
						// 3: 数据已全部加载
						expressListView.setTag(3);
						lvExpress_foot_more.setText(R.string.load_full);
					} else {
						// 1: 还有更多数据
						expressListView.setTag(1);
						lvExpress_foot_more.setText(R.string.load_more);
					}
					lvExpressAdapter.notifyDataSetChanged();
				} else {
					// 有异常--显示加载出错 & 弹出错误消息
					expressListView.setTag(1);
					lvExpress_foot_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(ExpressActivity.this);
				}
				if (lvExpressAdapter.getCount() == 0) {
					// 4: 无数据
					expressListView.setTag(4);
					lvExpress_foot_more.setText(R.string.load_empty);
				}
				lvExpress_foot_progress.setVisibility(ProgressBar.GONE);
				if (msg.arg1 == 2) {
					expressListView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					expressListView.setSelection(0);
				}
			}
		};
	}

	/**
	 * 首次加载和下拉刷新（1、2）换成取到的一页，滚动加载（3）只追加还没显示的线路。
	 */
	private void handleLvData(int what, LineList list, int actiontype) {
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		List<Line> shown = new ArrayList<Line>(lvExpressData);
		if (actiontype == 3) {
			lvExpressSumData += what;
		} else {
			lvExpressSumData = what;
			lvExpressData.clear();// 先清除原有数据
		}
		for (Line line : list.getLinelist()) {
			boolean b = false;
			for (Line old : shown) {
				if (line.getId() == old.getId()) {
					b = true;
					break;
				}
			}
			if (!b)
				newdata++;
			if (!b || actiontype != 3)
				lvExpressData.add(line);
		}
		if (actiontype == 2) {
			if (newdata > 0) {
				NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata),
						appContext.isAppSound()).show();
			} else {
				NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
			}
		}
	}

	private void loadLvExpressData(final int pageIndex, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					LineList list = appContext.getExpressList(pageIndex, true);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				lvExpressHandler.sendMessage(msg);
			}
		}.start();
	}
}
