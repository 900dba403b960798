/*
 * Shows a paged list of search results for one of three catalogs (goodssource, carsource,
 * linesource), fetched on a background thread through AppContext.getSearchList and handed to a
 * main-thread Handler that merges the rows and updates a list footer. curSearchCatalog is the
 * shared state. The tab buttons, the intent extra "searchCatalog" and the login member type all
 * set it, and each fetch checks it before posting, so a result for a catalog no longer shown is
 * dropped. Departure filters live in AppContext fields shared with the search dialogs: initView
 * defaults them from city or province, initCache restores them from saved strings, and
 * onActivityResult replaces them after a location pick. onCreate builds views and the adapter
 * first, then the handler, and only then requests page 0.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.AppException;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.ListViewSearchAdapter;
import com.raldevio.epz.bean.SearchList;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询界面
 */
public class Search extends BaseActivity {

	/**
	 * Backing list handed to the adapter and changed in place by the handler and the click
	 * listeners, each time followed by notifyDataSetChanged so the ListView matches it.
	 */
	private List<SearchList.Result> lvSearchData = new ArrayList<SearchList.Result>();
	private ListViewSearchAdapter lvSearchAdapter;
	private ListView mlvSearch;
	private View lvSearch_footer;
	private TextView lvSearch_foot_more;
	private ProgressBar lvSearch_foot_progress;
	/**
	 * Sum of the row counts reported by each loaded page; dividing it by the page size of 20 gives
	 * the index of the next page to request.
	 */
	private int lvSumData; // 已加载条数
	/**
	 * Footer state set by the handler: 1 means more rows can be loaded, 2 a load is running, 3 the
	 * last page arrived, 4 the list is empty; only state 1 lets scrolling start a load.
	 */
	private int curLvDataState;
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = 0x002;
	private Handler mSearchHandler; /** 当前查询的类型 */
	private String curSearchCatalog = "goodssource";
	private InputMethodManager imm;
	private TextView mHeadTitle;
	private Button btnBack;
	private Button mSearchDialog;
	private ProgressBar mProgressbar;
	/**
	 * Keys passed to AppContext.getSearchContent to read the saved goods, car and line filter
	 * strings in initCache.
	 */
	private String configGoodsStr = "GoodsDialogSearch";
	private String configCarStr = "CarDialogSearch";
	private String configLineStr = "LineDialogSearch";
	private AppContext appContext;
	private LinearLayout search_catalog_allsource;
	private Button search_catalog_goodssource;
	private Button search_catalog_carsource;
	private Button search_catalog_linesource;
	private Button btntruckpublish;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Must be set before initView, which reads login info, city and departure fields from it.
		appContext = (AppContext) getApplication();
		initView();
		initData();
		initCache(); // 加载查询条件
		// First fetch: page 0 with action 1, which makes the handler replace the list and scroll
		// to the top.
		loadLvSearchData(curSearchCatalog, 0, mSearchHandler, 1);
	}

	private void headButtonSwitch(int btnState) {
	}

	/**
	 * True only when login info and its member type are both non-null and the type equals "30",
	 * ignoring case; the null checks make it usable when no one is logged in.
	 */
	private boolean isMemType30() {
		return appContext.getLoginInfo() != null
				&& appContext.getLoginInfo().getMemType() != null
				&& appContext.getLoginInfo().getMemType()
						.equalsIgnoreCase("30");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, later getIntent calls would keep returning the intent that first started
		// the activity.
		setIntent(intent); // 必须要调用这句
		lvSearchData.clear();
		lvSearchAdapter.notifyDataSetChanged();
		// Reloads page 0 for the catalog already held; the new intent's searchCatalog extra is not
		// read again here.
		loadLvSearchData(curSearchCatalog, 0, mSearchHandler, 1);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {

		mSearchDialog = (Button) findViewById(R.id.search_dialog);
		mHeadTitle = (TextView) findViewById(R.id.car_detail_head_title);
		btnBack = (Button) findViewById(R.id.car_detail_back);
		btnBack.setOnClickListener(UIHelper.finish(this));
		mHeadTitle.setText("查询");
		String strDefultCity = "";
		btntruckpublish = (Button) findViewById(R.id.truck_delete);
		// Defaults run only when all three departures are empty: city first, then province, then
		// "全国", with the same value copied to all three so every catalog starts from one place.
		if (StringUtils.isNullOrEmpty(appContext.search_goods_dialog_departure)
				&& StringUtils
						.isNullOrEmpty(appContext.search_car_dialog_departure)
				&& StringUtils
						.isNullOrEmpty(appContext.search_line_dialog_departure)) {
			if (!StringUtils.isNullOrEmpty(appContext.getCity())) {
				btntruckpublish.setText(appContext.getCity());
				appContext.search_goods_dialog_departure = appContext.getCity();
				appContext.search_car_dialog_departure = appContext.getCity();
				appContext.search_line_dialog_departure = appContext.getCity();
				strDefultCity = appContext.getCity();
			} else if (!StringUtils.isNullOrEmpty(appContext.getProvince())) {
				btntruckpublish.setText(appContext.getProvince());
				appContext.search_goods_dialog_departure = appContext
						.getProvince();
				appContext.search_car_dialog_departure = appContext
						.getProvince();
				appContext.search_line_dialog_departure = appContext
						.getProvince();
				strDefultCity = appContext.getProvince();
			} else {
				btntruckpublish.setText("全国");
				appContext.search_goods_dialog_departure = "全国";
				appContext.search_car_dialog_departure = "全国";
				appContext.search_line_dialog_departure = "全国";
				strDefultCity = "全国";
			}
		}
		// For member type 30 the button becomes a publish button and the search label gets the
		// location appended, e.g. label "A" with default city "B" reads "A(B)"; when no default
		// was set above, the car departure is used.
		if (isMemType30()) {
			btntruckpublish.setText("发布");
			String strSearchDes = mSearchDialog.getText().toString();
			if (strDefultCity.equals(""))
				strDefultCity = appContext.search_car_dialog_departure;
			mSearchDialog.setText(strSearchDes + "(" + strDefultCity + ")");
		}
		btntruckpublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Member type 30 opens the publish screen for the car or line catalog, and
				// goodssource does nothing; other users open the location dialog.
				if (isMemType30()) {
					if (curSearchCatalog.equalsIgnoreCase("carsource"))
						UIHelper.showPublishLogiticsSource(v.getContext());
					else if (curSearchCatalog.equalsIgnoreCase("linesource"))
						UIHelper.showPublishLine(v.getContext());
				} else
					UIHelper.showSearchDialog(v.getContext(), 1);
			}
		});

		/** 查询按钮 */
		search_catalog_goodssource = (Button) findViewById(R.id.search_catalog_goodssource);
		search_catalog_carsource = (Button) findViewById(R.id.search_catalog_carsource);
		search_catalog_linesource = (Button) findViewById(R.id.search_catalog_linesource); // 用来控制查询板块的显示隐藏
		search_catalog_allsource = (LinearLayout) findViewById(R.id.search_catalog_allsource);
		search_catalog_goodssource.setOnClickListener(searchBtnClick(
				search_catalog_goodssource, "goodssource"));
		search_catalog_carsource.setOnClickListener(searchBtnClick(
				search_catalog_carsource, "carsource"));
		search_catalog_linesource.setOnClickListener(searchBtnClick(
				search_catalog_linesource, "linesource"));
		// Stays true when nobody is logged in, the member type is null, or it is neither "40" nor
		// "30".
		boolean isInit = true;
		if (appContext.isLogin()
				&& appContext.getLoginInfo().getMemType() != null) {
			if (appContext.getLoginInfo().getMemType()
					.equalsIgnoreCase("40")) {
				isInit = false;
				curSearchCatalog = "goodssource";
				search_catalog_goodssource.setVisibility(View.VISIBLE);
				search_catalog_carsource.setVisibility(View.VISIBLE);
				search_catalog_linesource.setVisibility(View.GONE);
			} else if (appContext.getLoginInfo().getMemType()
					.equalsIgnoreCase("30")) {
				isInit = false;
				curSearchCatalog = "linesource";
				search_catalog_allsource.setVisibility(View.GONE);
				search_catalog_goodssource.setVisibility(View.GONE);
				search_catalog_carsource.setVisibility(View.GONE);
				search_catalog_linesource.setVisibility(View.GONE);
				// Member type 30 takes its catalog from the intent extra and calls
				// equalsIgnoreCase on it, so the extra must be present for these users.
				curSearchCatalog = this.getIntent().getStringExtra(
						"searchCatalog");
				if (curSearchCatalog.equalsIgnoreCase("carsource"))
					mHeadTitle.setText("找车源");
				else if (curSearchCatalog.equalsIgnoreCase("linesource"))
					mHeadTitle.setText("找专线");
			}
		}
		// Default layout: car and line tabs shown, goods tab hidden.
		if (isInit) { // 默认显示
			curSearchCatalog = "carsource";
			search_catalog_goodssource.setVisibility(View.GONE);
			search_catalog_carsource.setVisibility(View.VISIBLE);
			search_catalog_linesource.setVisibility(View.VISIBLE);
		}
		// Whatever the branches above chose, curSearchCatalog ends up holding the intent extra,
		// and later code calls methods on it, so callers must supply searchCatalog.
		curSearchCatalog = this.getIntent().getStringExtra("searchCatalog");
		// The dialog is picked at click time from curSearchCatalog, so it follows later tab
		// switches.
		mSearchDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (curSearchCatalog.equalsIgnoreCase("goodssource")) {
					Intent intent = new Intent(Search.this,
							SearchGoodsDialog.class);
					startActivity(intent);
				} else if (curSearchCatalog.equalsIgnoreCase("carsource")) {
					Intent intent = new Intent(Search.this,
							SearchCarDialog.class);
					startActivity(intent);
				} else if (curSearchCatalog.equalsIgnoreCase("linesource")) {
					Intent intent = new Intent(Search.this,
							SearchLineDialog.class);
					startActivity(intent);
				}
			}
		}); // 找货源
		// The active catalog's button is disabled so it reads as selected, and the departure
		// button shows that catalog's departure.
		if (curSearchCatalog.equalsIgnoreCase("goodssource")) {
			search_catalog_goodssource.setEnabled(false);
			search_catalog_carsource.setEnabled(true);
			search_catalog_linesource.setEnabled(true);
			if (!StringUtils
					.isNullOrEmpty(appContext.search_goods_dialog_departure))
				btntruckpublish
						.setText(appContext.search_goods_dialog_departure);
		} else if (curSearchCatalog.equalsIgnoreCase("carsource")) {
			search_catalog_goodssource.setEnabled(true);
			search_catalog_carsource.setEnabled(false);
			search_catalog_linesource.setEnabled(true);
			// Member type 30 keeps the "发布" text set earlier instead of showing the departure.
			if (!isMemType30())
				if (!StringUtils
						.isNullOrEmpty(appContext.search_car_dialog_departure))
					btntruckpublish
							.setText(appContext.search_car_dialog_departure);
		} else if (curSearchCatalog.equalsIgnoreCase("linesource")) {
			search_catalog_goodssource.setEnabled(true);
			search_catalog_carsource.setEnabled(true);
			search_catalog_linesource.setEnabled(false);
			if (!isMemType30())
				if (!StringUtils
						.isNullOrEmpty(appContext.search_line_dialog_departure))
					btntruckpublish
							.setText(appContext.search_line_dialog_departure);
			mHeadTitle.setText("找专线");
		}

		/** 底部栏添加布局 */
		lvSearch_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		lvSearch_foot_more = (TextView) lvSearch_footer
				.findViewById(R.id.listview_foot_more);
		lvSearch_foot_progress = (ProgressBar) lvSearch_footer
				.findViewById(R.id.listview_foot_progress);

		/** 实例化适配器 */
		lvSearchAdapter = new ListViewSearchAdapter(this, lvSearchData,
				R.layout.search_listitem);

		/** 适配器绑定到控件 */
		mlvSearch = (ListView) findViewById(R.id.search_listview);
		// Kept hidden until loadLvSearchData makes it visible just before each fetch.
		mlvSearch.setVisibility(View.GONE);
		mlvSearch.addFooterView(lvSearch_footer);// 添加底部视图必须在setAdapter前面
		mlvSearch.setAdapter(lvSearchAdapter);
		mlvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the footer row carry no result and are ignored.
				if (view == lvSearch_footer)
					return;
				SearchList.Result res = null;
				// The result is read from a view tag: the row itself when it is a TextView,
				// otherwise the title view inside the row.
				if (view instanceof TextView) {
					res = (SearchList.Result) view.getTag();
				} else {
					TextView title = (TextView) view
							.findViewById(R.id.search_listitem_title);
					res = (SearchList.Result) title.getTag();
				}
				// A row without a tag opens nothing.
				if (res != null) {
					UIHelper.showSearchRedirect(view.getContext(),
							res.getObjid(), res.getCatalogType());
				}
			}
		});
		mlvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 数据为空--不用继续下面代码了
				if (lvSearchData.size() == 0)
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not being at the bottom.
				try {
					// The bottom is reached when the footer's adapter position equals the last
					// visible position, that is, when the footer is on screen.
					if (view.getPositionForView(lvSearch_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 starts a load; moving to state 2 blocks further loads until the
				// handler sets a new state.
				if (scrollEnd && curLvDataState == 1) {
					// 设置数据加载中...
					mlvSearch.setTag(DATA_LOAD_COMPLETE);
					curLvDataState = 2;
					lvSearch_foot_more.setText(R.string.load_ing);
					lvSearch_foot_progress.setVisibility(View.VISIBLE);
					// 当前显示第几页pageIndex
					int pageIndex = lvSumData / 20;
					/** 发送请求加载显示更多数据 */
					loadLvSearchData(curSearchCatalog, pageIndex, mSearchHandler,
							3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created on the thread that runs onCreate, the main thread, so handleMessage may touch
		// the list and views.
		mSearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.what holds the fetched page's row count, or -1 when the fetch threw;
				// msg.arg1 holds the action that started it.
				if (msg.what >= 0) {
					SearchList lvSearch = (SearchList) msg.obj;
					lvSearch.getNotice();
					switch (msg.arg1) {
					// Actions 1, 2 and 4 replace the list with the new page and restart the row
					// count.
					case 1:
					case 2:
					case 4:
						lvSumData = msg.what; // 获得总共条数
						lvSearchData.clear();// 先清除原有数据
						// 将新加载的数据重新赋给results
						lvSearchData.addAll(lvSearch.getResultlist());
						break;
					// Action 3 appends, skipping any row whose objid matches a held row; e.g. held
					// ids 1 and 2 with new ids 2 and 3 leave ids 1, 2 and 3.
					case 3:
						lvSumData += msg.what;
						if (lvSearchData.size() > 0) {
							for (SearchList.Result res1 : lvSearch
									.getResultlist()) {
								boolean b = false;
								// Each new row is compared with every held row, so the work grows
								// with list length times page size.
								for (SearchList.Result res2 : lvSearchData) {
									if (res1.getObjid() == res2.getObjid()) {
										b = true;
										break;
									}
								}
								if (!b) // 不存在相同id的才追加
									lvSearchData.add(res1);
							}
						} else {
							lvSearchData.addAll(lvSearch.getResultlist());
						}
						break;
					}
					// A page under 20 rows is the last one: e.g. 13 rows sets state 3 and the
					// "full" text, while exactly 20 sets state 1 so scrolling can fetch again.
					if (msg.what < 20) {
						curLvDataState = 3;
						lvSearchAdapter.notifyDataSetChanged();
						lvSearch_foot_more.setText(R.string.load_full);
					} else if (msg.what == 20) {
						curLvDataState = 1;
						lvSearchAdapter.notifyDataSetChanged();
						lvSearch_foot_more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					curLvDataState = 1;
					lvSearch_foot_more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(Search.this);
				}
				// An empty list overrides the states above with state 4, and the scroll listener
				// also returns early while the list is empty.
				if (lvSearchData.size() == 0) {
					curLvDataState = 4;
					lvSearch_foot_more.setText(R.string.load_empty);
				}
				lvSearch_foot_progress.setVisibility(View.GONE);
				// Load-more keeps the scroll position; every other action jumps back to the first
				// row.
				if (msg.arg1 != 3)
					mlvSearch.setSelection(0);
			}
		};
	}

	/**
	 * 初始化查询条件
	 */
	private void initCache() {
		// Runs after initView, so saved filters replace any departures that initView defaulted.
		String strGoodsContent = appContext.getSearchContent(configGoodsStr);
		if (!StringUtils.isNullOrEmpty(strGoodsContent)) {
			// The saved string must split into at least 8 fields, since indexes 0 to 7 are read;
			// String.split also drops trailing empty entries, so a string ending in empty fields
			// yields a shorter array and throws.
			String[] strGoodsContentArray = strGoodsContent.split(";");
			appContext.search_goods_dialog_departure = strGoodsContentArray[0]
					.toString().trim();
			appContext.search_goods_dialog_arrival = strGoodsContentArray[1]
					.toString().trim();
			appContext.search_goods_dialog_truckType = strGoodsContentArray[2]
					.toString().trim();
			appContext.search_goods_dialog_category = strGoodsContentArray[3]
					.toString().trim();
			appContext.search_goods_dialog_weight = strGoodsContentArray[4]
					.toString().trim();
			appContext.search_goods_dialog_isHonesty = strGoodsContentArray[5]
					.toString().trim();
			appContext.search_goods_dialog_isReal = strGoodsContentArray[6]
					.toString().trim();
			appContext.search_goods_dialog_quickSearch = strGoodsContentArray[7]
					.toString().trim();
		}
		String strCarContent = appContext.getSearchContent(configCarStr);
		if (!StringUtils.isNullOrEmpty(strCarContent)) {
			// Car filters need at least 11 fields, indexes 0 to 10.
			String[] strCarContentArray = strCarContent.split(";");
			appContext.search_car_dialog_departure = strCarContentArray[0]
					.toString().trim();
			appContext.search_car_dialog_arrival = strCarContentArray[1]
					.toString().trim();
			appContext.search_car_dialog_truckType = strCarContentArray[2]
					.toString().trim();
			appContext.search_car_dialog_truckLength = strCarContentArray[3]
					.toString().trim();
			appContext.search_car_dialog_weight = strCarContentArray[4]
					.toString().trim();
			appContext.search_car_dialog_isHonesty = strCarContentArray[5]
					.toString().trim();
			appContext.search_car_dialog_isReal = strCarContentArray[6]
					.toString().trim();
			appContext.search_car_dialog_quickSearch = strCarContentArray[7]
					.toString().trim();
			appContext.search_car_dialog_isSingle = strCarContentArray[8]
					.toString().trim();
			appContext.search_car_dialog_isTeam = strCarContentArray[9]
					.toString().trim();
			appContext.search_car_dialog_isPic = strCarContentArray[10]
					.toString().trim();
		}
		String strLineContent = appContext.getSearchContent(configLineStr);
		if (!StringUtils.isNullOrEmpty(strLineContent)) {
			// Line filters need at least 9 fields, indexes 0 to 8.
			String[] strLineContentArray = strLineContent.split(";");
			appContext.search_line_dialog_departure = strLineContentArray[0]
					.toString().trim();
			appContext.search_line_dialog_arrival = strLineContentArray[1]
					.toString().trim();
			appContext.search_line_dialog_heavyGoodsPrice = strLineContentArray[2]
					.toString().trim();
			appContext.search_line_dialog_lightGoodsPrice = strLineContentArray[3]
					.toString().trim();
			appContext.search_line_dialog_transTime = strLineContentArray[4]
					.toString().trim();
			appContext.search_line_dialog_transTimeUnit = strLineContentArray[5]
					.toString().trim();
			appContext.search_line_dialog_isHonesty = strLineContentArray[6]
					.toString().trim();
			appContext.search_line_dialog_isReal = strLineContentArray[7]
					.toString().trim();
			appContext.search_line_dialog_quickSearch = strLineContentArray[8]
					.toString().trim();
		}
	}

	/**
	 * 线程加载查询数据
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvSearchData(final String catalog, final int pageIndex,
			final Handler handler, final int action) {
		// Touches a view, so callers must be on the main thread; the network work happens only
		// inside the thread below.
		mlvSearch.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 2 and 3 ask getSearchList for a refresh; the page size is fixed at 20,
				// the same number the handler compares row counts against.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					SearchList lvNewsDataList = ((AppContext) getApplication())
							.getSearchList(catalog, pageIndex, 20, isRefresh);
					// The page's row count becomes msg.what, which decides whether more pages are
					// offered.
					msg.what = lvNewsDataList.getPageSize();
					msg.obj = lvNewsDataList;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 marks the error, and the exception rides in msg.obj for the handler's
					// toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; // 告知handler当前action
				// A result is posted only if the catalog is still the current one, so switching
				// tabs during a fetch drops the old catalog's rows.
				if (curSearchCatalog.equals(catalog)) {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 查询按钮切换事件
	 * 
	 * @param btn
	 *            按钮
	 * @param catalog
	 *            分类
	 * @return
	 */
	private View.OnClickListener searchBtnClick(Button btn, String catalog) {
		// Copied into finals so the anonymous listener can capture them.
		final String strCatalog = catalog;
		final Button btnNewsBtn = btn;
		return new View.OnClickListener() {
			public void onClick(View v) { // 按钮选中事件
				// The pressed button is disabled and the other two enabled, so exactly one of the
				// three looks selected.
				if (btnNewsBtn == search_catalog_goodssource) {
					search_catalog_goodssource.setEnabled(false);
					curSearchCatalog = "goodssource";
				} else
					search_catalog_goodssource.setEnabled(true);
				if (btnNewsBtn == search_catalog_carsource) {
					search_catalog_carsource.setEnabled(false);
					curSearchCatalog = "carsource";
				} else
					search_catalog_carsource.setEnabled(true);
				if (btnNewsBtn == search_catalog_linesource) {
					search_catalog_linesource.setEnabled(false);
					curSearchCatalog = "linesource";
				} else
					search_catalog_linesource.setEnabled(true);
				// The departure button switches to the departure stored for the newly chosen
				// catalog.
				if (curSearchCatalog.equalsIgnoreCase("goodssource")) // 找货源
					btntruckpublish
							.setText(appContext.search_goods_dialog_departure);
				else if (curSearchCatalog.equalsIgnoreCase("carsource")) // 找车源
					btntruckpublish
							.setText(appContext.search_car_dialog_departure);
				else if (curSearchCatalog.equalsIgnoreCase("linesource")) // 找专线
					btntruckpublish
							.setText(appContext.search_line_dialog_departure);
				// Set from the catalog bound to this listener, which matches the value chosen
				// above for these three buttons.
				curSearchCatalog = strCatalog;
				lvSearchData.clear(); // 清除原有数据
				lvSearchAdapter.notifyDataSetChanged();
				// Action 4 makes the handler replace the list and jump to the top.
				loadLvSearchData(strCatalog, 0,/** 从第一页进入 */
						mSearchHandler, 4);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; anything else leaves filters and list unchanged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (requestCode == 1) {
				if (bundle != null) {
					// Both "province" and "city" extras must be present, since toString is called
					// on each value.
					String strProvice = bundle.get("province").toString()
							.trim();
					String strCity = bundle.get("city").toString().trim();
					// An empty city means only a province was picked. The goods, car and line
					// departures are all updated.
					if ("".equals(strCity)) {
						appContext.search_goods_dialog_departure = strProvice;
						appContext.search_car_dialog_departure = strProvice;
						appContext.search_line_dialog_departure = strProvice;
						btntruckpublish.setText(strProvice);
					} else {
						appContext.search_goods_dialog_departure = strCity;
						appContext.search_car_dialog_departure = strCity;
						appContext.search_line_dialog_departure = strCity;
						btntruckpublish.setText(strCity);
					}
					// Rows from the old departure are cleared, then page 0 is fetched with the new
					// departure using action 1.
					lvSearchData.clear(); // 清除原有数据
					lvSearchAdapter.notifyDataSetChanged();
					loadLvSearchData(curSearchCatalog, 0,/** 从第一页进入 */
							mSearchHandler, 1);
				}
			}
			if (requestCode == 2) {
				if (bundle != null) {
					bundle.get("province").toString().trim();
					bundle.get("city").toString().trim();
				}
			}
		}
	}
}
