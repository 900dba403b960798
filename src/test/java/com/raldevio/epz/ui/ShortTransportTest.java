package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.ShortTransport;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Short transports: publishing one, searching them, ordering one and the bill it makes. */
@RunWith(RobolectricTestRunner.class)
public class ShortTransportTest {

	private Backend backend;
	private AppContext app;

	@Before
	public void start() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
	}

	/** Registers a member of that type and logs the app in as it; returns the member's row. */
	static Map<String, Object> logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		TestApp.app().saveLoginInfo(TestApp.app().loginVerify(mobile, "secret6", memType));
		return TestApp.backend().table("member").first("mobile", mobile);
	}

	/** The screen that the app was last asked to open, started as the system would. */
	static <T extends Activity> T opened(Class<T> type) {
		Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a field that opens a wheel dialog and confirms the wheel's first entry. */
	static void pickFirst(EditText field) {
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A short transport offer as the publish form makes it. */
	private static ShortTransport offer(String truckNo, double beginPrice) {
		ShortTransport offer = new ShortTransport();
		offer.setTruckNo(truckNo);
		offer.setTruckLength("4.2");
		offer.setTruckWeight(2.0);
		offer.setTruckType("厢式车");
		offer.setRemark("");
		offer.setBeginPrice(beginPrice);
		return offer;
	}

	@Test
	public void aDriverPublishesAShortTransportFromTheShortTransportScreen() throws Exception {
		Map<String, Object> driver = logIn("40");
		UIHelper.showShortTransport(app);
		SearchShortTransport search = opened(SearchShortTransport.class);
		search.findViewById(R.id.short_transport_btn_publish).performClick();
		PublishShortTransport publish = opened(PublishShortTransport.class);

		assertEquals("沪A12345", text(publish, R.id.publish_short_transport_truckNo));
		pickFirst((EditText) publish.findViewById(R.id.publish_short_transport_truckLength));
		pickFirst((EditText) publish.findViewById(R.id.publish_short_transport_truckType));
		type(publish, R.id.publish_short_transport_truckWeight, "5.5");
		type(publish, R.id.publish_short_transport_truckBeginPrice, "80");
		type(publish, R.id.publish_short_transport_remark, "市区短驳 ");
		publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
		TestApp.until(() -> publish.isFinishing());

		assertEquals(publish.getString(R.string.msg_publish_short_transport_submit_successful),
				ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = backend.table("shortTransport").where("uid", driver.get("id"));
		assertEquals(1, rows.size());
		assertEquals(Arrays.asList("沪A12345", text(publish, R.id.publish_short_transport_truckLength),
				text(publish, R.id.publish_short_transport_truckType), "5.5", "80.0", "市区短驳", driver.get("mobile")),
				Arrays.asList(rows.get(0).get("truckNo"), rows.get(0).get("truckLength"), rows.get(0).get("truckType"),
						rows.get(0).get("truckWeight"), rows.get(0).get("beginPrice"), rows.get(0).get("remark"), rows.get(0).get("contactMobile")));
	}

	@Test
	public void eachMissingFieldShowsItsMessageAndNothingIsSent() throws Exception {
		Map<String, Object> driver = logIn("40");
		UIHelper.showPublishShortTransport(app);
		PublishShortTransport publish = opened(PublishShortTransport.class);
		type(publish, R.id.publish_short_transport_truckNo, "");
		int[][] steps = {
				{ R.string.msg_publish_short_transport_truckNo_null, 0 },
				{ R.string.msg_publish_short_transport_truckLength_null, R.id.publish_short_transport_truckNo },
				{ R.string.msg_publish_short_transport_truckWeight_null, R.id.publish_short_transport_truckLength },
				{ R.string.msg_publish_short_transport_truckType_null, R.id.publish_short_transport_truckWeight },
				{ R.string.msg_publish_short_transport_truckPrice_null, R.id.publish_short_transport_truckType } };
		for (int[] step : steps) {
			if (step[1] != 0) {
				type(publish, step[1], "5");
			}
			publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
			assertEquals(publish.getString(step[0]), ShadowToast.getTextOfLatestToast());
		}
		type(publish, R.id.publish_short_transport_truckBeginPrice, "80");
		type(publish, R.id.publish_short_transport_truckWeight, ".");
		publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
		assertEquals(publish.getString(R.string.msg_publish_short_transport_truckWeight_null), ShadowToast.getTextOfLatestToast());
		assertTrue(backend.table("shortTransport").where("uid", driver.get("id")).isEmpty());
	}

	@Test
	public void aChangeToAnOfferThatIsGoneShowsTheBackendsRefusal() throws Exception {
		logIn("40");
		ShortTransport gone = offer("沪A12345", 0);
		gone.setId(Integer.MAX_VALUE);
		UIHelper.showShortTransportDetail(app, gone, true);
		PublishShortTransport publish = opened(PublishShortTransport.class);
		assertEquals("2.0", text(publish, R.id.publish_short_transport_truckWeight));
		type(publish, R.id.publish_short_transport_truckBeginPrice, "70");
		publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
		TestApp.until(() -> "发布失败：该班车信息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!publish.isFinishing());
	}

	@Test
	public void theSearchPagesByTwentyRefreshesAndOpensAChatWithTheDriver() throws Exception {
		logIn("40");
		while (backend.table("shortTransport").rows.size() < 21) {
			assertTrue(app.submitPublishShortTransport(offer("沪B" + (10000 + backend.table("shortTransport").rows.size()), 60)).OK());
		}
		int total = backend.table("shortTransport").rows.size();
		UIHelper.showShortTransport(app);
		SearchShortTransport search = opened(SearchShortTransport.class);
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.short_transport_listview);
		TextView more = (TextView) search.findViewById(R.id.listview_foot_more);
		TestApp.until(() -> list.getTag() != null);
		assertEquals(1, list.getTag());
		assertEquals(search.getString(R.string.load_more), more.getText().toString());
		assertEquals(20, list.getAdapter().getCount() - 2);

		// 滚到底部：加载中（2），每次加一页，直到全部加载（3）
		while (Integer.valueOf(1).equals(list.getTag())) {
			int shown = list.getAdapter().getCount() - 2;
			list.setSelection(shown + 1);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(2, list.getTag());
			TestApp.until(() -> !Integer.valueOf(2).equals(list.getTag()));
			assertEquals(Math.min(total, shown + 20), list.getAdapter().getCount() - 2);
		}
		assertEquals(3, list.getTag());
		assertEquals(total, list.getAdapter().getCount() - 2);
		assertEquals(search.getString(R.string.load_full), more.getText().toString());

		// 下拉刷新：重新取第一页
		list.clickRefresh();
		TestApp.until(() -> list.getAdapter().getCount() - 2 == 20);
		assertEquals(1, list.getTag());
		assertEquals(Arrays.asList(search.getString(R.string.new_data_toast_none)), TestApp.texts(ShadowToast.getLatestToast().getView()));

		// 点一条：询盘与发布的司机聊天
		View row = list.getAdapter().getView(1, null, list);
		ShortTransport offer = (ShortTransport) row.findViewById(R.id.short_transport_listitem_contactName).getTag();
		assertTrue(TestApp.texts(row).contains("起步价 " + offer.getBeginPrice()));
		list.performItemClick(row, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
		Map<String, Object> publisher = backend.member((Integer) backend.table("shortTransport").find(offer.getId()).get("uid"));
		assertEquals(String.valueOf(publisher.get("chat_id")), chat.getStringExtra("anotherId"));
	}

	/** Picks a place for one end in SuggestActivity: types the keyword, taps the first suggestion. */
	private static void pickPlace(ActivityController<ShortTransportOrderActivity> order, int field, String keyword) {
		order.get().findViewById(field).performClick();
		SuggestActivity suggest = opened(SuggestActivity.class);
		type(suggest, R.id.suggest_form_content, keyword);
		ListView places = (ListView) suggest.findViewById(R.id.suggest_form_listView);
		View first = places.getAdapter().getView(0, null, places);
		places.performItemClick(first, 0, 0);
		order.newIntent(shadowOf(TestApp.app()).getNextStartedActivity());
	}

	/** Opens the order form from the owner's home: short transports, then its "now" or "order" button. */
	private static ActivityController<ShortTransportOrderActivity> orderForm(int button) {
		UIHelper.showShortTransport(Robolectric.buildActivity(OwnerMainActivity.class).setup().get());
		opened(SearchShortTransport.class).findViewById(button).performClick();
		Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
		assertEquals(ShortTransportOrderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShortTransportOrderActivity.class, intent).setup();
	}

	@Test
	public void anOwnerOrdersNowAndTheDriverOpensTheBillToCallTextOrChat() throws Exception {
		Map<String, Object> driver = logIn("40");
		assertTrue(app.submitPublishShortTransport(offer("沪A12345", 50)).OK());

		Map<String, Object> owner = logIn("10");
		ActivityController<ShortTransportOrderActivity> controller = orderForm(R.id.short_transport_btn_now);
		ShortTransportOrderActivity order = controller.get();
		assertEquals("现在短驳", text(order, R.id.publish_truck_header_title));
		assertEquals(View.GONE, order.findViewById(R.id.short_transport_order_date).getVisibility());
		assertEquals("上海市", text(order, R.id.short_transport_order_edittext_city));
		pickPlace(controller, R.id.short_transport_order_edittext_start, "人民广场");
		pickPlace(controller, R.id.short_transport_order_edittext_end, "外滩");
		assertEquals("人民广场", text(order, R.id.short_transport_order_edittext_start));
		assertEquals("外滩", text(order, R.id.short_transport_order_edittext_end));
		order.findViewById(R.id.short_transport_order_btn_money50).performClick();
		type(order, R.id.short_transport_order_edittext_remark, "家具 2件");
		type(order, R.id.short_transport_order_edittext_say_something, "下午搬运");
		order.findViewById(R.id.short_transport_order_btn_submit).performClick();
		TestApp.until(() -> order.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		List<Map<String, Object>> bills = backend.table("shortTransportBill").where("uid", owner.get("id"));
		assertEquals(1, bills.size());
		Map<String, Object> bill = bills.get(0);
		assertEquals("人民广场", bill.get("departure"));
		assertEquals("外滩", bill.get("arrival"));
		assertEquals("150.0", bill.get("amount"));
		assertEquals("家具 2件", bill.get("goodsInfo"));
		assertEquals("下午搬运", bill.get("remark"));
		assertEquals("0", bill.get("isBook"));
		assertEquals(bill.get("id"), backend.table("goodsPush").where("uid", driver.get("id")).get(0).get("pushGoodsId"));

		// 发布过班车的司机收到推送，打开运单详情
		app.saveLoginInfo(app.loginVerify((String) driver.get("mobile"), "secret6", "40"));
		UIHelper.showShortTransportBillDetail(app, (Integer) bill.get("id"));
		ShortTransportBillDetail detail = opened(ShortTransportBillDetail.class);
		TestApp.until(() -> detail.findViewById(R.id.short_transport_bill_detail_chat).getVisibility() == View.VISIBLE);
		List<String> shown = TestApp.texts(detail.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("人民广场", "外滩", "家具 2件", "150.0", "下午搬运", (String) owner.get("mobile"))));
		detail.findViewById(R.id.short_transport_bill_detail_call).performClick();
		assertEquals("tel:" + owner.get("mobile"), shadowOf(app).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.short_transport_bill_detail_text).performClick();
		assertEquals("smsto:" + owner.get("mobile"), shadowOf(app).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.short_transport_bill_detail_chat).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatDetail.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(owner.get("chat_id")), chat.getStringExtra("anotherId"));

		// 运单已不存在：提示没有找到相关数据
		backend.table("shortTransportBill").remove((Integer) bill.get("id"));
		UIHelper.showShortTransportBillDetail(app, (Integer) bill.get("id"));
		opened(ShortTransportBillDetail.class);
		TestApp.until(() -> "没有找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBookedOrderTakesTheDateFromThePickerAndKeepsIt() throws Exception {
		Map<String, Object> owner = logIn("10");
		ActivityController<ShortTransportOrderActivity> controller = orderForm(R.id.short_transport_btn_order);
		ShortTransportOrderActivity order = controller.get();
		assertEquals("预约短驳", text(order, R.id.publish_truck_header_title));
		pickPlace(controller, R.id.short_transport_order_edittext_start, "上海南站");
		pickPlace(controller, R.id.short_transport_order_edittext_end, "陆家嘴");
		type(order, R.id.short_transport_order_edittext_remark, "冰箱 1台");
		order.findViewById(R.id.short_transport_order_edittext_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.datepicker_btsure).performClick();
		String date = text(order, R.id.short_transport_order_edittext_date);
		assertTrue(Math.abs(StringUtils.toDate(date + ":00").getTime() - System.currentTimeMillis()) < 120000);
		order.findViewById(R.id.short_transport_order_btn_submit).performClick();
		TestApp.until(() -> order.isFinishing());

		List<Map<String, Object>> bills = backend.table("shortTransportBill").where("uid", owner.get("id"));
		assertEquals(1, bills.size());
		assertEquals("1", bills.get(0).get("isBook"));
		assertEquals(date, bills.get(0).get("bookDate"));
		assertEquals("100.0", bills.get(0).get("amount"));
	}

	@Test
	public void theOrderFormNamesWhatIsMissingAndRefusesABookingOverAMonthAhead() throws Exception {
		Map<String, Object> owner = logIn("10");
		ShortTransportOrderActivity order = orderForm(R.id.short_transport_btn_order).get();
		order.findViewById(R.id.short_transport_order_edittext_start).performClick();
		SuggestActivity suggest = opened(SuggestActivity.class);
		type(suggest, R.id.suggest_form_content, "中关村");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());

		Object[][] steps = { { "请输入预计时间", 0, "" },
				{ "为保证司机利益，预约时间不能超过1个月，请调整您的预约时间", R.id.short_transport_order_edittext_date,
						StringUtils.dateToString(new Date(System.currentTimeMillis() + 40 * 86400000L)).substring(0, 16) },
				{ "请输入出发地", R.id.short_transport_order_edittext_date, StringUtils.getDatetimeNow().substring(0, 16) },
				{ "请输入目的地", R.id.short_transport_order_edittext_start, "外滩" },
				{ "请填写说明", R.id.short_transport_order_edittext_end, "陆家嘴" } };
		for (Object[] step : steps) {
			if ((Integer) step[1] != 0) {
				((EditText) order.findViewById((Integer) step[1])).setText((String) step[2]);
			}
			order.findViewById(R.id.short_transport_order_btn_submit).performClick();
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(backend.table("shortTransportBill").where("uid", owner.get("id")).isEmpty());
	}
}
