package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My waybills: add one with a receipt picture and the location fix, list, refresh, delete. */
@RunWith(RobolectricTestRunner.class)
public class OnroadInfoTest {

	private Backend backend;
	private User user;

	@Before
	public void setUp() throws Exception {
		backend = TestApp.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Registers and logs in a member of that type, as the login screen leaves it. */
	static User logIn(String memType) throws Exception {
		String mobile = TestApp.register(memType, "secret6");
		User user = TestApp.app().loginVerify(mobile, "secret6", memType);
		user.setAccount(mobile);
		user.setPwd("secret6");
		TestApp.app().saveLoginInfo(user);
		return TestApp.app().getLoginInfo();
	}

	/** Opens the driver's home and taps its grid item with that text. */
	static Activity fromDriverHome(int itemText) throws Exception {
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.driver_home_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (TestApp.texts(cell).contains(home.getString(itemText))) {
				cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}
		return TestApp.next(home);
	}

	/** A JPEG picked from the gallery, as the gallery hands it back. */
	static Intent galleryPick(int width, int height) throws Exception {
		File file = File.createTempFile("receipt", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return new Intent().setData(Uri.fromFile(file));
	}

	static void clickDialogItem(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
	}

	/** Taps the list row at that position (0 is the pull-to-refresh header). */
	static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private List<Map<String, Object>> myBills() {
		return backend.table("onroad").where("uid", user.getUid());
	}

	@Test
	public void addAWaybillWithAReceiptThenListAndDeleteIt() throws Exception {
		user = logIn("40");
		Activity onroad = fromDriverHome(R.string.home_item_onroad);
		assertEquals(OnroadInfo.class, onroad.getClass());

		// 右上角菜单：新增运单，从相册选一张回单照片
		onroad.findViewById(R.id.truck_delete).performClick();
		PopupWindow popup = shadowOf(onroad.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.onroad_info_tip_add).performClick();
		clickDialogItem(0);
		Intent pick = shadowOf(onroad).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(onroad).receiveResult(pick, Activity.RESULT_OK, galleryPick(1600, 1200));
		TestApp.until(() -> shadowOf(onroad).peekNextStartedActivity() != null);
		Activity add = TestApp.next(onroad);
		assertEquals(OnroadInfoAdd.class, add.getClass());

		((EditText) add.findViewById(R.id.onroad_info_add_departure)).setText("上海");
		((EditText) add.findViewById(R.id.onroad_info_add_arrival)).setText("成都");
		((EditText) add.findViewById(R.id.onroad_info_add_goodsname)).setText("家电");
		((EditText) add.findViewById(R.id.onroad_info_add_contact)).setText("李四");
		((EditText) add.findViewById(R.id.onroad_info_add_mobile)).setText("13900001111");
		((EditText) add.findViewById(R.id.onroad_info_add_price)).setText("3500");
		((EditText) add.findViewById(R.id.onroad_info_add_address)).setText("成都市武侯区");
		add.findViewById(R.id.onroad_info_add_submit).performClick();
		TestApp.until(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		assertEquals(1, myBills().size());
		Map<String, Object> bill = myBills().get(0);
		assertEquals("家电", bill.get("goodsName"));
		assertEquals("李四", bill.get("consignee"));
		assertEquals("13900001111", bill.get("consigneePhone"));
		Map<String, Object> track = backend.table("onroadTrack").first("onroadId", bill.get("id"));
		assertEquals(TestApp.app().getLongitude(), track.get("longitudel"));
		Map<String, Object> img = backend.table("onroadTrackImg").first("trackId", track.get("id"));
		assertEquals(800, ImageIO.read(new URL(String.valueOf(img.get("sUrl")))).getWidth());

		// 回到我的运单：列表先显示缓存，下拉刷新后出现新运单（另一条由应用的接口直接提交）
		TestApp.app().submitCustomerTrans("", "杭州", "南京", "服装", "王五", "13900002222", "800", "",
				null, "120.1", "30.2", "杭州市");
		OnroadInfo list = (OnroadInfo) TestApp.next(add);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> TestApp.texts(lv).contains(list.getString(R.string.onroad_load_empty)));
		lv.clickRefresh();
		TestApp.until(() -> lv.getAdapter().getCount() == 4);
		List<String> texts = TestApp.texts(lv);
		assertTrue(texts.containsAll(Arrays.asList(bill.get("sendLot"), "家电    ", "3500元", "服装    ", "800元")));

		// 右上角菜单：删除，选中两条后确定
		list.findViewById(R.id.truck_delete).performClick();
		shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.onroad_info_tip_delete).performClick();
		clickRow(lv, 1);
		clickRow(lv, 2);
		assertEquals("选中了2条", ((TextView) list.findViewById(R.id.onroad_info_selected_count)).getText().toString());
		list.findViewById(R.id.onroad_info_btn_submit).performClick();
		confirm();
		TestApp.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(myBills().isEmpty());
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void theFormNamesTheFirstMissingFieldAndSystemBillsCannotBeDeleted() throws Exception {
		user = logIn("40");
		Activity add = Robolectric.buildActivity(OnroadInfoAdd.class).setup().get();
		int[] fields = { R.id.onroad_info_add_departure, R.id.onroad_info_add_arrival, R.id.onroad_info_add_goodsname,
				R.id.onroad_info_add_contact, R.id.onroad_info_add_mobile, R.id.onroad_info_add_price };
		String[] messages = { "请输入出发地", "请输入目的地", "请输入货物名称", "请输入收货人", "请输入手机号", "请输入运费" };
		for (int i = 0; i < fields.length; i++) {
			add.findViewById(R.id.onroad_info_add_submit).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			((EditText) add.findViewById(fields[i])).setText("1");
		}
		assertTrue(myBills().isEmpty());

		// 系统派的运单在“公有运单”页，删除时不能选中
		WaybillInfoTest.systemBill(user.getMobile(), "13911112222", "S" + user.getUid(), "2026-12-01", "1500");
		UIHelper.showOnroadInfo(TestApp.app());
		Activity onroad = OnroadDetailTest.opened();
		onroad.findViewById(R.id.frame_btn_onroad_public).performClick();
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		onroad.findViewById(R.id.truck_delete).performClick();
		shadowOf(onroad.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.onroad_info_tip_delete).performClick();
		clickRow(lv, 1);
		assertEquals("系统单据不能删除！", ShadowToast.getTextOfLatestToast());
		onroad.findViewById(R.id.onroad_info_btn_submit).performClick();
		assertEquals("没有要删除的数据！", ShadowToast.getTextOfLatestToast());
	}
}
