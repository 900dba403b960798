package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;

import com.raldevio.epz.R;
import com.raldevio.epz.adapter.EpzGridViewAdapter;
import com.raldevio.epz.bean.HomeItem;
import com.raldevio.epz.widget.EpzGridView;

import java.util.ArrayList;

/**
 * 物流公司主界面（会员类型 30）：公共的头部、广告条和个人弹出菜单之外，是物流公司的功能宫格
 * （每项按名称调用 UIHelper 的方法；找车源、找专线按名称带上查询类别）和底部栏。
 * 登录界面打开时带 LOGIN；其他方式打开时，记住登录的用户到服务器重新验证一次。
 */
public class LogisticsMainActivity extends BaseMainActivity {

	private EpzGridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseInitHeadView();
		BaseInitNavigation();
		BaseSetContentView(R.layout.logistics_main);
		BaseSetFooterView(R.layout.main_logistics_footer);
		BaseInitPopMenu(getString(R.string.main_role_logistics));
		initGridView();
		BaseInitRoleHome();
		BaseSetFooterButton(R.id.home_page_fastchannel, new Intent(this, HomeActivity.class));
	}

	/**
	 * 物流公司的功能宫格
	 */
	private void initGridView() {
		ArrayList<HomeItem> items = new ArrayList<HomeItem>();
		items.add(new HomeItem(getString(R.string.home_item_publish_logistics_source), R.drawable.home_car_publish, "showPublishLogiticsSource", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_publish_line), R.drawable.home_line, "showPublishLine", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_publish_short_transport), R.drawable.home_trans, "showPublishShortTransport", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_my_publish), R.drawable.home_wh, "showMyPublish", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_search_car), R.drawable.home_car, "showSearch", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_search_line), R.drawable.home_search, "showSearch", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_goods_push), R.drawable.home_hy, "showGoodsPush", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_waybill), R.drawable.home_onroad, "showWaybillInfo", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_user_center), R.drawable.home_user_info, "showUserCenter", this, 0));
		items.add(new HomeItem(getString(R.string.home_item_setting), R.drawable.home_config, "showSetting", this, 0));
		mGridView = (EpzGridView) findViewById(R.id.home_gridview);
		mGridView.setAdapter(new EpzGridViewAdapter(this, items, this));
	}
}
