package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
		Dialog wheel = ShadowDialog.getLatestDialog();
		wheel.findViewById(R.id.positiveButton).performClick();
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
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
		((EditText) publish.findViewById(R.id.publish_short_transport_truckWeight)).setText("5.5");
		((EditText) publish.findViewById(R.id.publish_short_transport_truckBeginPrice)).setText("80");
		((EditText) publish.findViewById(R.id.publish_short_transport_remark)).setText("市区短驳 ");
		publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
		TestApp.until(() -> publish.isFinishing());

		assertEquals(publish.getString(R.string.msg_publish_short_transport_submit_successful),
				ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = backend.table("shortTransport").where("uid", driver.get("id"));
		assertEquals(1, rows.size());
		Map<String, Object> row = rows.get(0);
		assertEquals("沪A12345", row.get("truckNo"));
		assertEquals(text(publish, R.id.publish_short_transport_truckLength), row.get("truckLength"));
		assertEquals(text(publish, R.id.publish_short_transport_truckType), row.get("truckType"));
		assertEquals("5.5", row.get("truckWeight"));
		assertEquals("80.0", row.get("beginPrice"));
		assertEquals("市区短驳", row.get("remark"));
		assertEquals(driver.get("mobile"), row.get("contactMobile"));
	}

	@Test
	public void eachMissingFieldShowsItsMessageAndNothingIsSent() throws Exception {
		Map<String, Object> driver = logIn("40");
		UIHelper.showPublishShortTransport(app);
		PublishShortTransport publish = opened(PublishShortTransport.class);
		EditText truckNo = (EditText) publish.findViewById(R.id.publish_short_transport_truckNo);
		truckNo.setText("");
		int[][] steps = {
				{ R.string.msg_publish_short_transport_truckNo_null, 0 },
				{ R.string.msg_publish_short_transport_truckLength_null, R.id.publish_short_transport_truckNo },
				{ R.string.msg_publish_short_transport_truckWeight_null, R.id.publish_short_transport_truckLength },
				{ R.string.msg_publish_short_transport_truckType_null, R.id.publish_short_transport_truckWeight },
				{ R.string.msg_publish_short_transport_truckPrice_null, R.id.publish_short_transport_truckType } };
		for (int[] step : steps) {
			if (step[1] != 0) {
				((EditText) publish.findViewById(step[1])).setText("5");
			}
			publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
			assertEquals(publish.getString(step[0]), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(backend.table("shortTransport").where("uid", driver.get("id")).isEmpty());
	}

	@Test
	public void aChangeToAnOfferThatIsGoneShowsTheBackendsRefusal() throws Exception {
		logIn("40");
		ShortTransport gone = new ShortTransport();
		gone.setId(Integer.MAX_VALUE);
		gone.setTruckNo("沪A12345");
		gone.setTruckLength("4.2");
		gone.setTruckWeight(2.0);
		gone.setTruckType("厢式车");
		UIHelper.showShortTransportDetail(app, gone, true);
		PublishShortTransport publish = opened(PublishShortTransport.class);
		assertEquals("2.0", text(publish, R.id.publish_short_transport_truckWeight));
		((EditText) publish.findViewById(R.id.publish_short_transport_truckBeginPrice)).setText("70");
		publish.findViewById(R.id.publish_short_transport_btn_submit).performClick();
		TestApp.until(() -> "发布失败：该班车信息不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!publish.isFinishing());
	}

	@Test
	public void theSearchPagesByTwentyRefreshesAndOpensAChatWithTheDriver() throws Exception {
		logIn("40");
		while (backend.table("shortTransport").rows.size() < 21) {
			ShortTransport offer = new ShortTransport();
			offer.setTruckNo("沪B" + (10000 + backend.table("shortTransport").rows.size()));
			offer.setTruckLength("4.2");
			offer.setTruckWeight(3.0);
			offer.setTruckType("厢式车");
			offer.setRemark("");
			offer.setBeginPrice(60.0);
			assertTrue(app.submitPublishShortTransport(offer).OK());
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

		// 滚到底部：加载下一页
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, list.getTag());
		TestApp.until(() -> !Integer.valueOf(2).equals(list.getTag()));
		assertEquals(Math.min(total, 40), list.getAdapter().getCount() - 2);
		assertEquals(total >= 40 ? 1 : 3, list.getTag());
		assertEquals(search.getString(total >= 40 ? R.string.load_more : R.string.load_full), more.getText().toString());

		// 下拉刷新：重新取第一页
		list.clickRefresh();
		TestApp.until(() -> list.getAdapter().getCount() - 2 == 20);
		assertEquals(1, list.getTag());
		assertEquals(Arrays.asList(search.getString(R.string.new_data_toast_none)), TestApp.texts(ShadowToast.getLatestToast().getView()));

		// 点一条：询盘与发布的司机聊天
		View row = list.getAdapter().getView(1, null, list);
		ShortTransport offer = (ShortTransport) row.findViewById(R.id.short_transport_listitem_contactName).getTag();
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
		((EditText) suggest.findViewById(R.id.suggest_form_content)).setText(keyword);
		ListView places = (ListView) suggest.findViewById(R.id.suggest_form_listView);
		View first = places.getAdapter().getView(0, null, places);
		places.performItemClick(first, 0, 0);
		order.newIntent(shadowOf(app()).getNextStartedActivity());
	}

	private static AppContext app() {
		return TestApp.app();
	}

	/** Opens the order form from the owner's home: short transports, then its "now" or "order" button. */
	private static ActivityController<ShortTransportOrderActivity> orderForm(int button) {
		UIHelper.showShortTransport(Robolectric.buildActivity(OwnerMainActivity.class).setup().get());
		opened(SearchShortTransport.class).findViewById(button).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShortTransportOrderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShortTransportOrderActivity.class, intent).setup();
	}

	@Test
	public void anOwnerOrdersNowAndTheDriverOpensTheBillToCallTextOrChat() throws Exception {
		Map<String, Object> driver = logIn("40");
		ShortTransport offer = new ShortTransport();
		offer.setTruckNo("沪A12345");
		offer.setTruckLength("4.2");
		offer.setTruckWeight(2.0);
		offer.setTruckType("厢式车");
		offer.setRemark("");
		offer.setBeginPrice(50.0);
		assertTrue(app.submitPublishShortTransport(offer).OK());

		Map<String, Object> owner = logIn("10");
		ActivityController<ShortTransportOrderActivity> controller = orderForm(R.id.short_transport_btn_now);
		ShortTransportOrderActivity order = controller.get();
		assertEquals("现在短驳", ((TextView) order.findViewById(R.id.publish_truck_header_title)).getText().toString());
		assertEquals(View.GONE, order.findViewById(R.id.short_transport_order_date).getVisibility());
		assertEquals("上海市", text(order, R.id.short_transport_order_edittext_city));
		pickPlace(controller, R.id.short_transport_order_edittext_start, "人民广场");
		pickPlace(controller, R.id.short_transport_order_edittext_end, "外滩");
		assertEquals("人民广场", text(order, R.id.short_transport_order_edittext_start));
		assertEquals("外滩", text(order, R.id.short_transport_order_edittext_end));
		order.findViewById(R.id.short_transport_order_btn_money50).performClick();
		((EditText) order.findViewById(R.id.short_transport_order_edittext_remark)).setText("家具 2件");
		((EditText) order.findViewById(R.id.short_transport_order_edittext_say_something)).setText("下午搬运");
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
	}

	@Test
	public void aBookedOrderTakesTheDateFromThePickerAndKeepsIt() throws Exception {
		Map<String, Object> owner = logIn("10");
		ActivityController<ShortTransportOrderActivity> controller = orderForm(R.id.short_transport_btn_order);
		ShortTransportOrderActivity order = controller.get();
		assertEquals("预约短驳", ((TextView) order.findViewById(R.id.publish_truck_header_title)).getText().toString());
		pickPlace(controller, R.id.short_transport_order_edittext_start, "上海南站");
		pickPlace(controller, R.id.short_transport_order_edittext_end, "陆家嘴");
		((EditText) order.findViewById(R.id.short_transport_order_edittext_remark)).setText("冰箱 1台");
		order.findViewById(R.id.short_transport_order_edittext_date).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.datepicker_btsure).performClick();
		String date = text(order, R.id.short_transport_order_edittext_date);
		assertEquals(StringUtils.getDatetimeNow().substring(0, 13), date.substring(0, 13));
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
		((EditText) suggest.findViewById(R.id.suggest_form_content)).setText("中关村");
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
