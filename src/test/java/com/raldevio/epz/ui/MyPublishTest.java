package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.Car;
import com.raldevio.epz.bean.Line;
import com.raldevio.epz.bean.ShortTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My publications: a logistics company's cars, lines and short transports, each opened to edit. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishTest {

	private static void publishOneOfEach(AppContext app) throws Exception {
		Car car = new Car();
		car.setDeparture("杭州");
		car.setArrival("南京");
		car.setPrice("300");
		car.setLimit("24");
		car.setFrequence("");
		car.setFrequenceValue("0");
		car.setAge("7");
		car.setAgeUnit("d");
		car.setCarNo("浙A11111");
		car.setLinkMan("李经理");
		car.setMobilePhone("13800000001");
		car.setCarTypeName("厢式车");
		car.setCarLength("9.6");
		car.setWeight("15");
		assertTrue(app.submitModifyLogisticSource(car, 3, 0).OK());

		Line line = new Line();
		line.setDeparture("杭州");
		line.setArrival("合肥");
		line.setHeavyGoodsPrice("180");
		line.setLightGoodsPrice("60");
		line.setLowestPrice("50");
		line.setLimit("48");
		line.setFrequence("");
		line.setFrequenceValue("0");
		line.setAge("7");
		line.setAgeUnit("d");
		assertTrue(app.submitPublishLine(line).OK());

		ShortTransport shortTransport = new ShortTransport();
		shortTransport.setTruckNo("浙A22222");
		shortTransport.setTruckLength("4.2");
		shortTransport.setTruckWeight(3.0);
		shortTransport.setTruckType("厢式车");
		shortTransport.setRemark("市内配送");
		shortTransport.setBeginPrice(80.0);
		assertTrue(app.submitPublishShortTransport(shortTransport).OK());
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static Activity openFirst(Activity screen, int catalog) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.my_publish_listview);
		if (catalog != 0) {
			screen.findViewById(catalog).performClick();
		}
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		Screens.click(list, 1);
		return TestApp.next(screen);
	}

	@Test
	public void eachCatalogListsItsSourceAndOpensItsPublishScreen() throws Exception {
		TestApp.backend();
		Screens.logIn("30");
		publishOneOfEach(TestApp.app());
		Activity screen = Screens.fromHome(LogisticsMainActivity.class, R.string.home_item_my_publish);

		final Activity car = openFirst(screen, 0);
		assertEquals(PublishLogisticsSource.class, car.getClass());
		assertEquals("杭州—南京", TestApp.texts(Screens.row((ListView) screen.findViewById(R.id.my_publish_listview), 1)).get(0));
		TestApp.until(() -> "浙A11111".equals(field(car, R.id.publish_logistics_carNo)));
		assertEquals("南京", field(car, R.id.publish_truck_arrival));

		final Activity line = openFirst(screen, R.id.my_publish_catalog_linesource);
		assertEquals(PublishLine.class, line.getClass());
		assertEquals("合肥", field(line, R.id.publish_line_arrival));
		assertEquals("180", field(line, R.id.publish_line_heavyGoodsPrice));
		((EditText) line.findViewById(R.id.publish_line_heavyGoodsPrice)).setText("200");
		line.findViewById(R.id.publish_line_btn_submit).performClick();
		TestApp.until(() -> shadowOf(line).peekNextStartedActivity() != null);
		assertEquals("linesource", shadowOf(line).getNextStartedActivity().getStringExtra("myPublishCatalog"));
		assertEquals("200", TestApp.backend().table("line").where("uid", TestApp.app().getLoginUid()).get(0).get("heavyGoodsPrice"));

		Activity shortTransport = openFirst(screen, R.id.my_publish_catalog_shorttransportsource);
		assertEquals(PublishShortTransport.class, shortTransport.getClass());
		assertEquals("浙A22222", field(shortTransport, R.id.publish_short_transport_truckNo));
		assertEquals("市内配送", field(shortTransport, R.id.publish_short_transport_remark));
	}
}
