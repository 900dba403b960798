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
import android.widget.EditText;
import android.widget.GridView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Publishing goods: the quick form, and the owner's full form with its picture grid. */
@RunWith(RobolectricTestRunner.class)
public class PublishGoodsTest {

	private static final int[] QUICK = { R.id.publish_goods_departure, R.id.publish_goods_arrival,
			R.id.publish_goods_goodsname, R.id.publish_goods_contact_name, R.id.publish_goods_phone };
	private static final int[] OWNER = { R.id.publish_owner_departure, R.id.publish_owner_arrival,
			R.id.publish_owner_linkMan, R.id.publish_owner_mobilePhone, R.id.publish_owner_cdesc };

	private String mobile;

	@Before
	public void logIn() throws Exception {
		mobile = Screens.logIn("10");
	}

	private static List<Map<String, Object>> myGoods() throws Exception {
		return TestApp.backend().table("goods").where("uid", TestApp.app().getLoginUid());
	}

	/** Types the values into the first fields of the form. */
	private static void fill(Activity form, int[] fields, String... values) {
		for (int i = 0; i < values.length; i++) {
			Screens.type(form, fields[i], values[i]);
		}
	}

	@Test
	public void theQuickFormPublishesTheGoods() throws Exception {
		final Activity form = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_publish_goods_source);
		fill(form, QUICK, "杭州", "成都", "钢材", "王先生");
		form.findViewById(R.id.publish_goods_btn_submit).performClick();
		TestApp.until(() -> form.isFinishing());
		assertEquals("货源发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("杭州", myGoods().get(0).get("departrue"));
		assertEquals(mobile, myGoods().get(0).get("mobilePhone"));
	}

	@Test
	public void theOwnerFormPublishesTheGoodsThenUploadsItsPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(TestApp.app().getCacheDir(), "goods.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();

		final Activity form = Screens.fromHome(OwnerMainActivity.class, R.string.home_item_publish_owner_source);
		final GridView grid = (GridView) form.findViewById(R.id.publish_owner_source_gridview);
		TestApp.until(() -> grid.getAdapter().getCount() == 1);
		form.findViewById(R.id.publish_owner_departure).performClick();
		Screens.pickRegion(form, "浙江", "杭州");
		form.findViewById(R.id.publish_owner_arrival).performClick();
		Screens.pickRegion(form, "湖北", "武汉");
		Screens.type(form, R.id.publish_owner_cdesc, "纸箱");
		Screens.click(grid, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		TestApp.until(() -> grid.getAdapter().getCount() == 2);

		shadowOf(form).clearNextStartedActivities();
		form.findViewById(R.id.publish_owner_header_submit).performClick();
		TestApp.until(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(OwnerSource.class, TestApp.next(form).getClass());
		final Map<String, Object> goods = myGoods().get(0);
		assertEquals("杭州—武汉 纸箱", goods.get("departrue") + "—" + goods.get("arrival") + " " + goods.get("cdesc"));
		TestApp.until(() -> TestApp.backend().table("goodsPicture").where("goodsId", goods.get("id")).size() == 1);
		String url = (String) TestApp.backend().table("goodsPicture").where("goodsId", goods.get("id")).get(0).get("sUrl");
		InputStream served = new URL(url).openStream();
		assertEquals(0xFF, served.read());
		served.close();
	}

	/** Clears each field in turn on a filled form and checks the message its submit shows. */
	private static void assertEachMissingField(Activity form, int submit, int[] fields, int... messages) {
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
		fill(quick, QUICK, "杭州", "成都", "钢材", "王先生");
		assertEachMissingField(quick, R.id.publish_goods_btn_submit, QUICK, R.string.msg_publish_goods_departure_null,
				R.string.msg_publish_goods_arrival_null, R.string.msg_publish_goods_goodsname_null,
				R.string.msg_publish_goods_linkman_null, R.string.msg_publish_goods_phone_null);

		Activity owner = Robolectric.buildActivity(PublishOwnerSource.class).setup().get();
		fill(owner, OWNER, "杭州", "成都");
		Screens.type(owner, R.id.publish_owner_cdesc, "钢材");
		assertEachMissingField(owner, R.id.publish_owner_header_submit, OWNER, R.string.msg_publish_truck_departure_null,
				R.string.msg_publish_truck_arrival_null, R.string.msg_publish_owner_linkMan_null,
				R.string.msg_publish_owner_mobilePhone_null, R.string.msg_publish_owner_cdesc_null);
		assertTrue(myGoods().isEmpty());
	}
}
