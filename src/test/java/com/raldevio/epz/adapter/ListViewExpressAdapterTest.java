package com.raldevio.epz.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.LineList;
import com.raldevio.epz.ui.LoginDialog;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Express orders: an express line's row offers an order, which UIHelper takes in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListViewExpressAdapterTest {

	private Backend backend;
	private AppContext app;
	private Activity screen;

	@Before
	public void start() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The first express line's row, as the adapter binds the lines the backend lists. */
	private View firstLine() throws Exception {
		LineList lines = ApiClient.getExpressList(app, 0, 20, true, app.getLoginUid());
		ListViewExpressAdapter adapter = new ListViewExpressAdapter(screen, lines.getLinelist(), R.layout.express_item);
		return adapter.getView(0, null, new FrameLayout(screen));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aMemberOrdersAnExpressLineFromItsRow() throws Exception {
		String mobile = TestApp.register("10", "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", "10"));
		View row = firstLine();
		assertEquals("上海—北京快运专线", text(row, R.id.express_item_title));
		assertEquals("重货:420元/吨", text(row, R.id.express_item_heavyGoodsPrice));
		assertEquals("发车截止:每日18:00前收货", text(row, R.id.express_item_deliveryDeadline));
		assertEquals("送货:20元/单", text(row, R.id.express_item_sendCosts));

		row.findViewById(R.id.express_item_submit).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals(mobile, ((EditText) order.findViewById(R.id.express_order_mobile)).getText().toString());
		((EditText) order.findViewById(R.id.express_order_contact)).setText("李先生");
		order.findViewById(R.id.express_order_positiveButton).performClick();
		TestApp.until(() -> "预订成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(order.isShowing());

		List<Map<String, Object>> orders = backend.table("expressOrder").where("uid", app.getLoginUid());
		assertEquals(1, orders.size());
		assertEquals(1, orders.get(0).get("lineId"));
		assertEquals("李先生", orders.get(0).get("contact"));
		assertEquals(mobile, orders.get(0).get("mobile"));
	}

	@Test
	public void theOrderNeedsALoginAContactAndAMobile() throws Exception {
		app.Logout();
		firstLine().findViewById(R.id.express_item_submit).performClick();
		assertEquals(LoginDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		String mobile = TestApp.register("10", "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", "10"));
		firstLine().findViewById(R.id.express_item_submit).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.express_order_positiveButton).performClick();
		assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.express_order_contact)).setText("李先生");
		((EditText) order.findViewById(R.id.express_order_mobile)).setText("12345");
		order.findViewById(R.id.express_order_positiveButton).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.express_order_negativeButton).performClick();
		assertFalse(order.isShowing());
		assertTrue(backend.table("expressOrder").where("uid", app.getLoginUid()).isEmpty());
	}
}
