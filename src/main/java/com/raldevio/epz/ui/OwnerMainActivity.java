package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.adapter.EpzGridViewAdapter;
import com.raldevio.epz.bean.HomeItem;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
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
		initFooterView();

		if (!getIntent().getBooleanExtra("LOGIN", false)) {
			User user = ((AppContext) getApplication()).getLoginInfo();
			if (user.isRememberMe() && !StringUtils.isEmpty(user.getAccount())
					&& !StringUtils.isEmpty(user.getPwd())) {
				login(user.getAccount(), user.getPwd(), user.isRememberMe(), user.getMemType());
			}
		}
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

	/**
	 * 底部栏：消息、论坛、路况、客服、推荐好友、快速通道
	 */
	private void initFooterView() {
		((Button) findViewById(R.id.home_page_chat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OwnerMainActivity.this, Chat.class));
			}
		});
		((Button) findViewById(R.id.home_page_forum)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OwnerMainActivity.this, Forum.class));
			}
		});
		((Button) findViewById(R.id.home_page_roadcondition)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OwnerMainActivity.this, RoadconditionActivity.class));
			}
		});
		((Button) findViewById(R.id.home_page_service)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OwnerMainActivity.this, CustomerService.class);
				intent.putExtra("backBtnIsFinsh", true);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.home_page_recommend)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OwnerMainActivity.this, RecommendFriends.class));
			}
		});
		((Button) findViewById(R.id.home_page_fastchannel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OwnerMainActivity.this, HomeActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 主界面按返回键退出应用
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.Exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
