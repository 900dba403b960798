package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.ShortTransport;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My publications: a logistics company's cars, lines and short transports, each opened to edit. */
@RunWith(RobolectricTestRunner.class)
public class MyPublishTest {

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Shows the catalog (0: the one shown first) and opens its one entry. */
	private static Activity openFirst(Activity screen, int catalog, String title) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.my_publish_listview);
		if (catalog != 0) {
			screen.findViewById(catalog).performClick();
		}
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		assertEquals(title, TestApp.texts(Screens.row(list, 1)).get(0));
		Screens.click(list, 1);
		return TestApp.next(screen);
	}

	@Test
	public void eachCatalogListsItsSourceAndOpensItsPublishScreen() throws Exception {
		Screens.logIn("30");
		Map<String, Object> member = TestApp.backend().member(TestApp.app().getLoginUid());
		member.put("truckLength", "13");
		member.put("truckWeight", "18");
		Screens.publishCar("杭州", "南京");
		Screens.publishLine("杭州", "合肥");
		ShortTransport shortTransport = new ShortTransport();
		shortTransport.setTruckNo("浙A22222");
		shortTransport.setTruckWeight(3.0);
		shortTransport.setRemark("市内配送");
		assertTrue(TestApp.app().submitPublishShortTransport(shortTransport).OK());
		Activity screen = Screens.fromHome(LogisticsMainActivity.class, R.string.home_item_my_publish);

		final Activity car = openFirst(screen, 0, "杭州—南京");
		TextView truck = (TextView) Screens.row((ListView) screen.findViewById(R.id.my_publish_listview), 1)
				.findViewById(R.id.my_publish_listitem_info3);
		assertTrue(truck.getText().toString().endsWith("13米   18吨"));
		assertEquals(PublishLogisticsSource.class, car.getClass());
		TestApp.until(() -> "南京".equals(field(car, R.id.publish_truck_arrival)));
		assertEquals("500", field(car, R.id.publish_price));

		final Activity line = openFirst(screen, R.id.my_publish_catalog_linesource, "杭州—合肥");
		assertEquals("180", field(line, R.id.publish_line_heavyGoodsPrice));
		Screens.type(line, R.id.publish_line_heavyGoodsPrice, "200");
		line.findViewById(R.id.publish_line_btn_submit).performClick();
		TestApp.until(() -> shadowOf(line).peekNextStartedActivity() != null);
		assertEquals("linesource", shadowOf(line).getNextStartedActivity().getStringExtra("myPublishCatalog"));
		assertEquals("200", TestApp.backend().table("line").where("uid", TestApp.app().getLoginUid()).get(0).get("heavyGoodsPrice"));

		Activity transport = openFirst(screen, R.id.my_publish_catalog_shorttransportsource, "张先生");
		assertEquals("浙A22222", field(transport, R.id.publish_short_transport_truckNo));
		assertEquals("市内配送", field(transport, R.id.publish_short_transport_remark));
	}
}
