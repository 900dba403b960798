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

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.api.ApiClient;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.LineList;
import com.raldevio.epz.ui.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Express orders: the order dialog that a line's row opens needs a login, a contact and a mobile. */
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
