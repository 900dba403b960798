package com.raldevio.epz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.raldevio.epz.R;

import java.util.ArrayList;

public class RegionDialog extends FragmentActivity {
	public TextView mSelProvince;
	public TextView mSelCity;
	private Button btnSubmit;
	TabHost mTabHost;
	TabManager mTabManager;
	public ViewPager pager = null;
	public int catalog = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region);
		 // Falls back to 0 when the launching intent has no such extra.
		 catalog = getIntent().getIntExtra("searchDialogCatalog", 0);
		// 取得地区名称
		mSelProvince = (TextView) findViewById(R.id.sel_province);
		mSelCity = (TextView) findViewById(R.id.sel_city);
		btnSubmit = (Button) findViewById(R.id.search_submint);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required before tabs are added to a TabHost that is looked up by id.
		mTabHost.setup();
		pager = (ViewPager) findViewById(R.id.viewpager);
		// The constructor registers the manager as the pager's adapter and as the listener of both
		// widgets, so the pager and the set-up TabHost must exist first.
		mTabManager = new TabManager(this, mTabHost, pager);
		// The order of addTab calls fixes the pager positions: Province is page 0 and City is page
		// 1.
		mTabManager.addTab(mTabHost.newTabSpec("Province")
				.setIndicator(getView("选择省")), Province.class, null);
		mTabManager.addTab(mTabHost.newTabSpec("City").setIndicator(
				getView("选择市")), City.class, null);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strProvice = mSelProvince.getText().toString();
				String strCity = mSelCity.getText().toString();
				Intent localIntent = new Intent(RegionDialog.this, Search.class);
				localIntent.putExtra("province", strProvice);
				localIntent.putExtra("city", strCity);
				// -1 is the value of Activity.RESULT_OK; the intent serves only to carry the two
				// extras back to the caller.
				RegionDialog.this.setResult(-1, localIntent);
				RegionDialog.this.finish();
			}
		});

	}

	/**
	 * Follows the same result path as the submit button, so code outside the click listener can
	 * end the dialog.
	 */
	public void onclick() {
		String strProvice = mSelProvince.getText().toString();
		String strCity = mSelCity.getText().toString();
		Intent localIntent = new Intent(this, Search.class);
		localIntent.putExtra("province", strProvice);
		localIntent.putExtra("city", strCity);
		setResult(-1, localIntent);
		finish();
	}

	private View getView(String paramString) {
		// Inflated without a parent, so the returned view is handed to the tab spec as its
		// indicator.
		View localView = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		((TextView) localView.findViewById(R.id.tv_tab))
				.setText(paramString);
		return localView;
	}

	/**
	 * Associates fragments with the tabs in a tab host and shows them in a
	 * ViewPager. Each tab gets an empty dummy view as its content; tab changes
	 * and page changes are kept in sync in both directions.
	 */
	static class TabManager extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
		/**
		 * Each entry's index is both its tab index and its pager position, because tabs are only
		 * appended.
		 */
		private final ArrayList<TabInfo> list = new ArrayList<TabInfo>();
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		private final ViewPager viewPager;

		public TabManager(FragmentActivity activity, TabHost tabHost,
				ViewPager paramViewPager) {
			super(activity.getSupportFragmentManager());
			mActivity = activity;
			mTabHost = tabHost;
			viewPager = paramViewPager;
			mTabHost.setOnTabChangedListener(this);
			// setAdapter runs while the list is still empty; later addTab calls notify the pager
			// as pages are added.
			viewPager.setAdapter(this);
			viewPager.setOnPageChangeListener(this);
		}

		public class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
			private final String tag;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				this.tag = _tag;
				this.clss = _class;
				this.args = _args;
			}
		}

		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// Each tab gets a zero-size placeholder view because the visible content comes
				// from the pager, not from the TabHost.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();
			list.add(new TabInfo(tag, clss, args));
			mTabHost.addTab(tabSpec);
			// Without this notification the pager would keep the count it read before the tab was
			// added.
			notifyDataSetChanged();
		}

		public void onTabChanged(String tabId) {
			// The current tab index is used as the page index, which holds because of the shared
			// ordering in list.
			int i = mTabHost.getCurrentTab();
			viewPager.setCurrentItem(i);
		}

		public Fragment getItem(int paramInt) {
			TabInfo tabInfo = list.get(paramInt);
			// FragmentPagerAdapter calls this only when it holds no fragment for the position; the
			// fragment is built from the stored class name and args, which are null for both tabs
			// here.
			return Fragment.instantiate(mActivity, tabInfo.clss.getName(),
					tabInfo.args);
		}

		public int getCount() {
			return list.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int paramInt) {
			TabWidget localTabWidget = mTabHost.getTabWidget();
			// The tab widget's focus setting is saved before the tab switch and written back after
			// it, undoing any change made during setCurrentTab.
			int i = localTabWidget.getDescendantFocusability();
			mTabHost.setCurrentTab(paramInt);
			localTabWidget.setDescendantFocusability(i);
		}

		public int getItemPosition(Object object) {
			// Keeps the default result, POSITION_UNCHANGED, so existing fragments stay in place
			// after notifyDataSetChanged.
			return super.getItemPosition(object);
		}

	}
}
