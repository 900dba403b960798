package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Express lines: the owner home lists them, and a line's row books it through the order dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExpressActivityTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void anOwnerListsTheExpressLinesAndBooksOne() throws Exception {
		Backend backend = TestApp.backend();
		String mobile = Screens.logIn("10");
		Activity screen = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_express);
		ListView list = (ListView) screen.findViewById(R.id.express_listView);
		TestApp.until(() -> list.getTag() != null);
		List<Map<String, Object>> lines = backend.table("expressLine").rows;
		assertEquals(lines.size(), list.getAdapter().getCount() - 2);
		assertEquals("上海—北京快运专线", text(Screens.row(list, 1), R.id.express_item_title));
		View second = Screens.row(list, 2);
		assertEquals("杭州—广州快运专线", text(second, R.id.express_item_title));
		assertEquals("重货:380元/吨", text(second, R.id.express_item_heavyGoodsPrice));
		assertEquals("发车截止:每日17:00前收货", text(second, R.id.express_item_deliveryDeadline));

		second.findViewById(R.id.express_item_submit).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals(mobile, ((EditText) order.findViewById(R.id.express_order_mobile)).getText().toString());
		((EditText) order.findViewById(R.id.express_order_contact)).setText("李先生");
		order.findViewById(R.id.express_order_positiveButton).performClick();
		TestApp.until(() -> "预订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(order.isShowing());
		Map<String, Object> booked = backend.table("expressOrder").first("mobile", mobile);
		assertEquals(lines.get(1).get("id"), booked.get("lineId"));
		assertEquals("李先生", booked.get("contact"));

		screen.findViewById(R.id.express_header_back).performClick();
		assertEquals(true, screen.isFinishing());
	}
}
