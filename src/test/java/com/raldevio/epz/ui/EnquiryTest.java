package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ShortTransportTest.logIn;
import static com.raldevio.epz.ui.ShortTransportTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.Goods;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Price enquiries: a goods on a route asks each provider serving it for its price; the provider answers. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

	private Backend backend;
	private AppContext app;

	@Before
	public void start() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
	}

	/** A logistics company offering the route at that price. */
	private Map<String, Object> provider(String arrival, String price) throws Exception {
		Map<String, Object> m = logIn("30");
		Car car = new Car();
		car.setDeparture("上海");
		car.setArrival(arrival);
		car.setPrice(price);
		car.setLimit("2");
		car.setFrequence("不刷新");
		car.setFrequenceValue("0");
		car.setAge("3");
		car.setAgeUnit("d");
		assertTrue(app.submitPublishTruckSource(car, false).OK());
		return m;
	}

	/** An owner publishes goods from 上海 to 北京; answers the enquiry it made to the provider. */
	private Map<String, Object> enquiryTo(Map<String, Object> provider) throws Exception {
		logIn("10");
		Goods goods = new Goods();
		goods.setDeparture("上海");
		goods.setArrival("北京");
		goods.setCdesc("服装 200箱");
		goods.setWeight("3");
		goods.setLinkMan("王女士");
		goods.setMobilePhone("13800001111");
		goods.setDeliveryDate("2天");
		assertTrue(app.submitOwnerGoodsSource(goods).OK());
		return backend.table("priceCompare").where("uid", provider.get("id")).get(0);
	}

	/** The provider taps the enquiry's push notification, which opens the enquiry. */
	private Enquiry openPush(Map<String, Object> provider, Object compareId) throws Exception {
		app.saveLoginInfo(app.loginVerify((String) provider.get("mobile"), "secret6", "30"));
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.addCategory(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"push_type\":\"compare\",\"compareId\":\"" + compareId + "\"}");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		return opened(Enquiry.class);
	}

	private static String text(Enquiry e, int id) {
		return ((TextView) e.findViewById(id)).getText().toString();
	}

	@Test
	public void eachProviderOnTheRouteIsAskedForItsPriceAndQuotesAnother() throws Exception {
		Map<String, Object> first = provider("北京", "300");
		Map<String, Object> second = provider("北京", "280");
		Map<String, Object> elsewhere = provider("广州", "500");
		Map<String, Object> mine = enquiryTo(first);
		assertEquals("300", mine.get("price"));
		assertEquals("280", backend.table("priceCompare").where("uid", second.get("id")).get(0).get("price"));
		assertTrue(backend.table("priceCompare").where("uid", elsewhere.get("id")).isEmpty());

		Enquiry enquiry = openPush(first, mine.get("id"));
		TestApp.until(() -> text(enquiry, R.id.enquiry_goods_desc).length() > 0);
		assertEquals("您好，货主 张先生 给您发来询价信息，是否立即报价？", text(enquiry, R.id.enquiry_nihao));
		assertEquals("上海 → 北京  发布时间：" + mine.get("publishDate") + "  有效期限：2天  报价：300元  货物描述:服装 200箱 3吨",
				text(enquiry, R.id.enquiry_goods_desc));

		((EditText) enquiry.findViewById(R.id.enquiry_price)).setText("320");
		enquiry.findViewById(R.id.enquiry_btn_im).performClick();
		assertEquals(LogisticsMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		TestApp.until(() -> "提交已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, mine.get("state"));
		assertEquals("320", mine.get("replyPrice"));
	}

	@Test
	public void theLogisticsCompaniesWhoseTrucksOrLinesServeTheRouteGetTheGoodsPushed() throws Exception {
		Map<String, Object> truck = provider("北京", "300");
		Map<String, Object> line = logIn("30");
		Screens.publishLine("上海", "北京");
		Map<String, Object> elsewhere = provider("广州", "500");
		enquiryTo(truck);
		assertEquals(1, backend.table("goodsPush").where("uid", line.get("id")).size());
		assertTrue(backend.table("goodsPush").where("uid", elsewhere.get("id")).isEmpty());

		app.saveLoginInfo(app.loginVerify((String) truck.get("mobile"), "secret6", "30"));
		Activity pushes = Screens.fromHome(LogisticsMainActivity.class, R.string.home_item_goods_push);
		ListView list = (ListView) pushes.findViewById(R.id.goods_push_listview);
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("上海", ((TextView) Screens.row(list, 1).findViewById(R.id.goods_push_listitem_departure)).getText().toString());
	}

	@Test
	public void aCancelIsKeptAndAnAnswerToAnotherProvidersEnquiryIsRefused() throws Exception {
		Map<String, Object> provider = provider("北京", "300");
		Map<String, Object> other = provider("北京", "310");
		Map<String, Object> mine = enquiryTo(provider);

		openPush(provider, mine.get("id")).findViewById(R.id.enquiry_btn_cancel).performClick();
		TestApp.until(() -> "提交已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, mine.get("state"));

		ShadowToast.reset();
		openPush(other, mine.get("id")).findViewById(R.id.enquiry_btn_quick).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(3, mine.get("state"));
	}
}
