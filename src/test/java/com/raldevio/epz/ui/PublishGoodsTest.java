package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.EditText;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.Goods;
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing goods: the quick form and the owner's full form with its pictures. */
@RunWith(RobolectricTestRunner.class)
public class PublishGoodsTest {

	private Backend backend;
	private AppContext app;
	private int uid;
	private String mobile;

	@Before
	public void logIn() throws Exception {
		backend = TestApp.backend();
		app = TestApp.app();
		mobile = TestApp.register("10", "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", "10"));
		uid = app.getLoginUid();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theQuickFormPublishesTheGoods() throws Exception {
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		UIHelper.showPublishGoodsSource(home);
		final Activity form = TestApp.next(home);
		type(form, R.id.publish_goods_departure, "杭州");
		type(form, R.id.publish_goods_arrival, "成都");
		type(form, R.id.publish_goods_goodsname, "钢材");
		type(form, R.id.publish_goods_weight, "12");
		type(form, R.id.publish_goods_contact_name, "王先生");
		form.findViewById(R.id.publish_goods_btn_submit).performClick();
		TestApp.until(() -> form.isFinishing());
		assertEquals("货源发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> g = backend.table("goods").where("uid", uid).get(0);
		assertEquals("杭州", g.get("departrue"));
		assertEquals("钢材", g.get("cdesc"));
	}

	@Test
	public void theOwnerFormPublishesTheGoodsThenUploadsItsPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();

		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		UIHelper.showPublishOwnerSource(home);
		final Activity form = TestApp.next(home);
		final GridView grid = (GridView) form.findViewById(R.id.publish_owner_source_gridview);
		TestApp.until(() -> grid.getAdapter().getCount() == 1);
		type(form, R.id.publish_owner_departure, "杭州");
		type(form, R.id.publish_owner_arrival, "武汉");
		type(form, R.id.publish_owner_cdesc, "纸箱");
		type(form, R.id.publish_owner_weight, "3");
		shadowOf(grid).performItemClick(0);
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(0);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		TestApp.until(() -> grid.getAdapter().getCount() == 2);

		form.findViewById(R.id.publish_owner_header_submit).performClick();
		TestApp.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(OwnerSource.class, TestApp.next(form).getClass());
		final Map<String, Object> g = backend.table("goods").where("uid", uid).get(0);
		assertEquals("纸箱", g.get("cdesc"));
		assertEquals(mobile, g.get("mobilePhone"));
		TestApp.until(() -> backend.table("goodsPicture").where("goodsId", g.get("id")).size() == 1);
		String url = (String) backend.table("goodsPicture").where("goodsId", g.get("id")).get(0).get("sUrl");
		assertTrue(url.contains("/uploadfile/"));
		InputStream served = new URL(url).openStream();
		assertEquals(0xFF, served.read());
		assertEquals(0xD8, served.read());
		served.close();
	}

	/** Clears each field in turn on a filled form and checks the message its submit shows. */
	private static void assertEachMissingField(Activity form, int submit, int[] fields, int[] messages) {
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) form.findViewById(fields[i]);
			String value = field.getText().toString();
			field.setText("");
			form.findViewById(submit).performClick();
			assertEquals(form.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			field.setText(value);
		}
	}

	@Test
	public void eachMissingFieldShowsTheFormsMessage() throws Exception {
		Activity quick = Robolectric.buildActivity(PublishGoodsSource.class).setup().get();
		type(quick, R.id.publish_goods_departure, "杭州");
		type(quick, R.id.publish_goods_arrival, "成都");
		type(quick, R.id.publish_goods_goodsname, "钢材");
		type(quick, R.id.publish_goods_contact_name, "王先生");
		assertEachMissingField(quick, R.id.publish_goods_btn_submit,
				new int[] { R.id.publish_goods_departure, R.id.publish_goods_arrival, R.id.publish_goods_goodsname,
						R.id.publish_goods_contact_name, R.id.publish_goods_phone },
				new int[] { R.string.msg_publish_goods_departure_null, R.string.msg_publish_goods_arrival_null,
						R.string.msg_publish_goods_goodsname_null, R.string.msg_publish_goods_linkman_null,
						R.string.msg_publish_goods_phone_null });

		Activity owner = Robolectric.buildActivity(PublishOwnerSource.class).setup().get();
		type(owner, R.id.publish_owner_departure, "杭州");
		type(owner, R.id.publish_owner_arrival, "成都");
		type(owner, R.id.publish_owner_cdesc, "钢材");
		assertEachMissingField(owner, R.id.publish_owner_header_submit,
				new int[] { R.id.publish_owner_departure, R.id.publish_owner_arrival, R.id.publish_owner_linkMan,
						R.id.publish_owner_mobilePhone, R.id.publish_owner_cdesc },
				new int[] { R.string.msg_publish_truck_departure_null, R.string.msg_publish_truck_arrival_null,
						R.string.msg_publish_owner_linkMan_null, R.string.msg_publish_owner_mobilePhone_null,
						R.string.msg_publish_owner_cdesc_null });
		assertTrue(backend.table("goods").where("uid", uid).isEmpty());
	}

	@Test
	public void aVisitorsDraftIsKeptThroughTheLogin() throws Exception {
		app.Logout();
		Activity form = Robolectric.buildActivity(PublishGoodsSource.class).setup().get();
		type(form, R.id.publish_goods_departure, "杭州");
		type(form, R.id.publish_goods_arrival, "成都");
		type(form, R.id.publish_goods_goodsname, "钢材");
		type(form, R.id.publish_goods_contact_name, "王先生");
		form.findViewById(R.id.publish_goods_btn_submit).performClick();
		assertEquals(LoginDialog.class, TestApp.next(form).getClass());

		Activity again = Robolectric.buildActivity(PublishGoodsSource.class).setup().get();
		assertEquals("钢材", ((EditText) again.findViewById(R.id.publish_goods_goodsname)).getText().toString());
		assertEquals("王先生", ((EditText) again.findViewById(R.id.publish_goods_contact_name)).getText().toString());
	}

	@Test
	public void editingGoodsDeletedMeanwhileShowsTheBackendsRefusal() throws Exception {
		Screens.publish("杭州", "成都", "钢材");
		Goods goods = app.getMyGoodsList(0, true).getGoodslist().get(0);
		assertTrue(app.delOwnerSource(goods.getId()).OK());
		Intent edit = new Intent(app, PublishOwnerSource.class).putExtra("ownerSourceDetail", goods);
		final Activity form = Robolectric.buildActivity(PublishOwnerSource.class, edit).setup().get();
		type(form, R.id.publish_owner_departure, "杭州");
		type(form, R.id.publish_owner_arrival, "成都");
		type(form, R.id.publish_owner_cdesc, "钢材");
		ShadowToast.reset();
		form.findViewById(R.id.publish_owner_header_submit).performClick();
		TestApp.until(() -> "发布失败：该货源不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.table("goods").where("uid", uid).isEmpty());
	}
}
