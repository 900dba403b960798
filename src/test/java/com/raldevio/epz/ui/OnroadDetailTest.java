package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.OnroadInfoTest.clickDialogItem;
import static com.raldevio.epz.ui.OnroadInfoTest.clickRow;
import static com.raldevio.epz.ui.OnroadInfoTest.galleryPick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A waybill's details: its tracks, a track's pictures, and a description with phrases and pictures. */
@RunWith(RobolectricTestRunner.class)
public class OnroadDetailTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestApp.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the screen the app (UIHelper, from the application context) started last. */
	static Activity opened() throws Exception {
		Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The driver's own waybill, sent with its receipt through the app's call; returns its row. */
	static Map<String, Object> ownBill(Backend backend, User user, String goods) throws Exception {
		File receipt = new File(galleryPick(400, 300).getData().getPath());
		assertTrue(TestApp.app().submitCustomerTrans("", "上海", "成都", goods, "李四", "13900001111", "3500",
				"成都市武侯区", receipt, "121.47", "31.23", "上海市黄浦区").OK());
		List<Map<String, Object>> bills = backend.table("onroad").where("uid", user.getUid());
		return bills.get(bills.size() - 1);
	}

	@Test
	public void detailsShowTracksAndPicturesAndTakeADescriptionWithPictures() throws Exception {
		User user = OnroadInfoTest.logIn("40");
		Map<String, Object> bill = ownBill(backend, user, "建材");
		UIHelper.showOnroadInfo(TestApp.app());
		Activity onroad = opened();
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);

		// 点击运单：详情显示运单和运踪
		clickRow(lv, 1);
		Activity detail = opened();
		assertEquals(OnroadDetail.class, detail.getClass());
		View tracks = detail.findViewById(R.id.onroad_detail_tracks);
		TestApp.until(() -> ((ViewGroup) tracks).getChildCount() > 0);
		assertTrue(TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).get(0)
				.startsWith("运单号：" + bill.get("transNo") + "\n上海 → 成都"));
		assertTrue(TestApp.texts(tracks).get(0).contains("发起运单\n上海市黄浦区\n（有图片，点击查看）"));

		// 运踪的图片
		((ViewGroup) tracks).getChildAt(0).performClick();
		Activity images = TestApp.next(detail);
		assertEquals(OnroadInfoTrackImg.class, images.getClass());
		GridView grid = (GridView) images.findViewById(R.id.onroad_info_detail_desc_gridview);
		TestApp.until(() -> grid.getAdapter().getCount() == 1);

		// 补充在途描述：点两条常用语，添一张图片，提交
		detail.findViewById(R.id.onroad_detail_desc).performClick();
		Activity desc = TestApp.next(detail);
		ViewGroup phrases = (ViewGroup) desc.findViewById(R.id.onroad_info_detail_desc_chooseAll_ll);
		TestApp.until(() -> phrases.getChildCount() > 0);
		ViewGroup firstRow = (ViewGroup) phrases.getChildAt(0);
		firstRow.getChildAt(1).performClick();
		firstRow.getChildAt(3).performClick();
		EditText content = (EditText) desc.findViewById(R.id.onroad_info_detail_desc_content);
		assertEquals("已装货出发；正在高速上行驶；", content.getText().toString());
		GridView pictures = (GridView) desc.findViewById(R.id.onroad_info_detail_desc_gridview);
		pictures.performItemClick(null, 0, 0);
		clickDialogItem(0);
		Intent pick = shadowOf(desc).getNextStartedActivity();
		shadowOf(desc).receiveResult(pick, Activity.RESULT_OK, galleryPick(1200, 900));
		TestApp.until(() -> pictures.getAdapter().getCount() == 2);
		desc.findViewById(R.id.onroad_info_detail_desc_head_confirm).performClick();
		TestApp.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

		Map<String, Object> track = backend.table("onroadTrack").where("onroadId", bill.get("id")).get(1);
		assertEquals("已装货出发；正在高速上行驶", track.get("trackstate"));
		assertEquals(1, backend.table("onroadTrackImg").where("trackId", track.get("id")).size());

		// 提交后回到详情并重新加载：新运踪在最前
		Activity reloaded = TestApp.next(desc);
		assertEquals(OnroadDetail.class, reloaded.getClass());
		View newTracks = reloaded.findViewById(R.id.onroad_detail_tracks);
		TestApp.until(() -> ((ViewGroup) newTracks).getChildCount() == 2);
		assertTrue(TestApp.texts(newTracks).get(0).contains("已装货出发；正在高速上行驶"));
	}

	@Test
	public void anEmptyDescriptionIsRefusedWithTheCodesMessage() throws Exception {
		User user = OnroadInfoTest.logIn("40");
		Map<String, Object> bill = ownBill(backend, user, "钢材");
		UIHelper.showOnroadRedirect(TestApp.app(), (Integer) bill.get("id"), 2, "在途");
		Activity detail = opened();
		detail.findViewById(R.id.onroad_detail_desc).performClick();
		Activity desc = TestApp.next(detail);
		desc.findViewById(R.id.onroad_info_detail_desc_head_confirm).performClick();
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.table("onroadTrack").where("onroadId", bill.get("id")).size());
	}
}
