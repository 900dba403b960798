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
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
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
	}
}
