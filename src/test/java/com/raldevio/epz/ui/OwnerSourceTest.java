package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My goods: the owner's goods 20 a page with refresh and more, editing one, deleting one by long press. */
@RunWith(RobolectricTestRunner.class)
public class OwnerSourceTest {

	@Before
	public void logIn() throws Exception {
		Screens.logIn("10");
	}

	private static void publish(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			Screens.publish("杭州", "成都", "货物" + i);
		}
	}

	private static List<Map<String, Object>> myGoods() throws Exception {
		return TestApp.backend().table("goods").where("uid", TestApp.app().getLoginUid());
	}

	private static boolean shows(ListView list, int position, String text) {
		return TestApp.texts(Screens.row(list, position)).contains(text);
	}

	private static void deleteFirst(ListView list) {
		Screens.longClick(list, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theListPagesRefreshesAndOpensOneToEdit() throws Exception {
		publish(1, 20);
		final Activity screen = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_owner_source);
		final ListView list = (ListView) screen.findViewById(R.id.frame_listview_owner);
		TestApp.until(() -> list.getAdapter().getCount() == 22);
		assertTrue(shows(list, 1, "货物20, 重量8吨"));

		publish(21, 22);
		Screens.pullToRefresh(list);
		TestApp.until(() -> shows(list, 1, "货物22, 重量8吨"));
		assertEquals("[为您更新了2条数据]", TestApp.texts(ShadowToast.getLatestToast().getView()).toString());
		Screens.scrollToEnd(list);
		TestApp.until(() -> list.getAdapter().getCount() == 24);
		assertTrue(shows(list, 22, "货物1, 重量8吨"));

		Screens.click(list, 1);
		final Activity form = TestApp.next(screen);
		final EditText cdesc = (EditText) form.findViewById(R.id.publish_owner_cdesc);
		TestApp.until(() -> cdesc.getText().toString().equals("货物22"));
		cdesc.setText("钢管");
		form.findViewById(R.id.publish_owner_header_submit).performClick();
		TestApp.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals("钢管", myGoods().get(21).get("cdesc"));
		assertEquals(22, myGoods().size());
	}

	@Test
	public void aLongPressDeletesTheGoodsUnlessItIsGoneAlready() throws Exception {
		publish(1, 2);
		final Activity screen = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_owner_source);
		final ListView list = (ListView) screen.findViewById(R.id.frame_listview_owner);
		TestApp.until(() -> list.getAdapter().getCount() == 4);
		deleteFirst(list);
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("货物1", myGoods().get(0).get("cdesc"));

		assertTrue(TestApp.app().delOwnerSource((Integer) myGoods().get(0).get("id")).OK());
		deleteFirst(list);
		TestApp.until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		Screens.pullToRefresh(list);
		TestApp.until(() -> screen.findViewById(R.id.owner_source_null).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.owner_source_btn_publish).performClick();
		assertEquals(PublishOwnerSource.class, TestApp.next(screen).getClass());
	}
}
