package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;

import com.raldevio.epz.R;
import com.raldevio.epz.adapter.EpzGridViewAdapter;
import com.raldevio.epz.bean.HomeItem;
import com.raldevio.epz.widget.EpzGridView;

import java.util.ArrayList;

/**
 * 货主主界面（会员类型 10、20，游客也进入这里）：公共的头部、广告条和个人弹出菜单之外，是货主的功能宫格
 * （每项按名称调用 UIHelper 的方法；找车源、找专线按名称带上查询类别）和底部栏。
 * 登录界面打开时带 LOGIN；其他方式打开时，记住登录的用户到服务器重新验证一次。
 */
public class OwnerMainActivity extends BaseMainActivity {

	private EpzGridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseInitHeadView();
		BaseInitNavigation();
		BaseSetContentView(R.layout.owner_main);
		BaseSetFooterView(R.layout.main_owner_footer);
		BaseInitPopMenu(getString(R.string.main_role_owner));
		initGridView();
		BaseInitRoleHome();
		BaseSetFooterButton(R.id.home_page_fastchannel, new Intent(this, HomeActivity.class));
	}

	/**
	 * 货主的功能宫格
	 */
	private void initGridView() {
		ArrayList<HomeItem> items = new ArrayList<HomeItem>();
		items.add(new HomeItem(getString(R.string.home_item_publish_owner_source), R.drawable.home_goods_publish, "showPublishOwnerSource", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_owner_source), R.drawable.home_goods, "showOwnerSource", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_publish_goods_source), R.drawable.home_hy, "showPublishGoodsSource", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_search_car), R.drawable.home_car, "showSearch", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_search_line), R.drawable.home_line, "showSearch", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_express), R.drawable.home_search, "showExpress", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_driver_push), R.drawable.home_cy, "showDriverPush", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_owner_truck), R.drawable.home_car_publish, "showOwnerTruckPush", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_live_action_truck), R.drawable.home_push, "showLiveActionTruckSource", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_waybill), R.drawable.home_onroad, "showWaybillInfo", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_short_transport_order), R.drawable.home_trans, "showShortTransport", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_signin), R.drawable.home_lt, "showSignin", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_user_center), R.drawable.home_user_info, "showUserCenter", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_setting), R.drawable.home_config, "showSetting", this, 0));
		mGridView = (EpzGridView) findViewById(R.id.home_gridview);
		mGridView.setAdapter(new EpzGridViewAdapter(this, items, this));
	}
}
