package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;

import com.raldevio.epz.R;
import com.raldevio.epz.adapter.EpzGridViewAdapter;
import com.raldevio.epz.bean.HomeItem;
import com.raldevio.epz.widget.EpzGridView;

import java.util.ArrayList;

/**
 * 司机主界面：公共的头部、广告条和个人弹出菜单之外，是司机的功能宫格（每项按名称调用 UIHelper 的方法）和底部栏。
 * 登录界面打开时带 LOGIN；其他方式打开时，记住登录的用户到服务器重新验证一次。
 */
public class DriverMainActivity extends BaseMainActivity {

	private EpzGridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseInitHeadView();
		BaseInitNavigation();
		BaseSetContentView(R.layout.driver_main);
		BaseSetFooterView(R.layout.main_footer);
		BaseInitPopMenu(getString(R.string.main_role_driver));
		initGridView();
		BaseInitRoleHome();
		BaseSetFooterButton(R.id.home_page_find, new Intent(this, DriverFindActivity.class));
	}

	/**
	 * 司机的功能宫格
	 */
	private void initGridView() {
		ArrayList<HomeItem> items = new ArrayList<HomeItem>();
		items.add(new HomeItem(getString(R.string.home_item_search_goods), R.drawable.home_search, "showGoodsSearch", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_goods_push), R.drawable.home_hy, "showGoodsPush", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_truck_source), R.drawable.home_car_publish, "showTruckSource", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_chat_query), R.drawable.home_cy, "showChatQuery", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_onroad), R.drawable.home_onroad, "showOnroadInfo", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_mybill), R.drawable.home_wh, "showMyBill", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_location_request), R.drawable.home_push, "showLocationRequest", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_short_transport), R.drawable.home_trans, "showShortTransport", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_signin), R.drawable.home_lt, "showSignin", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_lucky_draw), R.drawable.home_hotline, "showLuckyDraw", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_user_center), R.drawable.home_user_info, "showUserCenter", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_setting), R.drawable.home_config, "showSetting", this, 0));
		mGridView = (EpzGridView) findViewById(R.id.driver_home_gridview);
		mGridView.setAdapter(new EpzGridViewAdapter(this, items, this));
	}
}
