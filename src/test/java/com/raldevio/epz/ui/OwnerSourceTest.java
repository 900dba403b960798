package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.Goods;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My goods: the owner's goods 20 a page, editing one, deleting one by long press. */
@RunWith(RobolectricTestRunner.class)
public class OwnerSourceTest {

	private Backend backend;
	private AppContext app;

	@Before
	public void logIn() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
		Screens.logIn("10");
	}

	private void publish(int from, int to) throws Exception {
		for (int i = from; i <= to; i++) {
			Goods goods = new Goods();
			goods.setDeparture("杭州");
			goods.setArrival("成都");
			goods.setLinkMan("王先生");
			goods.setMobilePhone("13800000000");
			goods.setCdesc("货物" + i);
			goods.setCategory("普通货物");
			goods.setWeight("5");
			goods.setPackageSize("箱");
			assertTrue(app.submitOwnerGoodsSource(goods).OK());
		}
	}

	private List<Map<String, Object>> myGoods() throws Exception {
		return backend.table("goods").where("uid", app.getLoginUid());
	}

	@Test
	public void theListPagesByTwentyAndOpensOneToEdit() throws Exception {
		publish(1, 20);
		final Activity screen = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_owner_source);
		final ListView list = (ListView) screen.findViewById(R.id.frame_listview_owner);
		TestApp.until(() -> list.getAdapter().getCount() == 22);
		assertTrue(TestApp.texts(Screens.row(list, 1)).contains("货物20, 重量5吨, 箱"));

		publish(21, 22);
		Screens.pullToRefresh(list);
		TestApp.until(() -> TestApp.texts(Screens.row(list, 1)).contains("货物22, 重量5吨, 箱"));
		assertEquals("[为您更新了2条数据]", TestApp.texts(ShadowToast.getLatestToast().getView()).toString());
		Screens.scrollToEnd(list);
		TestApp.until(() -> list.getAdapter().getCount() == 24);
		assertTrue(TestApp.texts(Screens.row(list, 22)).contains("货物1, 重量5吨, 箱"));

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
	public void aLongPressDeletesTheGoods() throws Exception {
		publish(1, 2);
		Activity screen = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_owner_source);
		final ListView list = (ListView) screen.findViewById(R.id.frame_listview_owner);
		TestApp.until(() -> list.getAdapter().getCount() == 4);

		Screens.longClick(list, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, myGoods().size());
		assertEquals("货物1", myGoods().get(0).get("cdesc"));

		assertTrue(app.delOwnerSource((Integer) myGoods().get(0).get("id")).OK());
		Screens.longClick(list, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOwnerWithoutGoodsIsOfferedThePublishForm() throws Exception {
		final Activity screen = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_owner_source);
		final View none = screen.findViewById(R.id.owner_source_null);
		TestApp.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.frame_listview_owner).getVisibility());
		screen.findViewById(R.id.owner_source_btn_publish).performClick();
		assertEquals(PublishOwnerSource.class, TestApp.next(screen).getClass());
	}
}
