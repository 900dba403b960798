package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A waybill's details: its tracks, a track's pictures, and a description with phrases and pictures. */
public class OnroadDetailTest extends WaybillTestBase {

	@Test
	public void detailsShowTracksAndPicturesAndTakeADescriptionWithPictures() throws Exception {
		User user = logIn("40");
		Map<String, Object> bill = ownBill(user, "建材");
		UIHelper.showOnroadInfo(TestApp.app());
		Activity onroad = opened();
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		clickRow(lv, 1);
		Activity detail = opened();
		ViewGroup tracks = (ViewGroup) detail.findViewById(R.id.onroad_detail_tracks);
		TestApp.until(() -> tracks.getChildCount() > 0);
		assertTrue(TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).get(0)
				.startsWith("运单号：" + bill.get("transNo") + "\n上海 → 成都"));
		assertTrue(TestApp.texts(tracks).get(0).endsWith("发起运单\n上海市黄浦区\n（有图片，点击查看）"));

		tracks.getChildAt(0).performClick();
		Activity images = TestApp.next(detail);
		assertEquals(OnroadInfoTrackImg.class, images.getClass());
		GridView grid = (GridView) images.findViewById(R.id.onroad_info_detail_desc_gridview);
		TestApp.until(() -> grid.getAdapter().getCount() == 1);

		// 补充在途描述：点两条常用语，添一张图片，提交
		detail.findViewById(R.id.onroad_detail_desc).performClick();
		Activity desc = TestApp.next(detail);
		ViewGroup phrases = (ViewGroup) desc.findViewById(R.id.onroad_info_detail_desc_chooseAll_ll);
		TestApp.until(() -> phrases.getChildCount() > 0);
		((ViewGroup) phrases.getChildAt(0)).getChildAt(1).performClick();
		((ViewGroup) phrases.getChildAt(0)).getChildAt(3).performClick();
		EditText content = (EditText) desc.findViewById(R.id.onroad_info_detail_desc_content);
		assertEquals("已装货出发；正在高速上行驶；", content.getText().toString());
		GridView pictures = (GridView) desc.findViewById(R.id.onroad_info_detail_desc_gridview);
		pictures.performItemClick(null, 0, 0);
		pickFromAlbum(desc, 1200, 900);
		TestApp.until(() -> pictures.getAdapter().getCount() == 2);
		desc.findViewById(R.id.onroad_info_detail_desc_head_confirm).performClick();
		TestApp.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> track = backend.table("onroadTrack").where("onroadId", bill.get("id")).get(1);
		assertEquals("已装货出发；正在高速上行驶", track.get("trackstate"));
		assertEquals(1, backend.table("onroadTrackImg").where("trackId", track.get("id")).size());

		// 回到详情并重新加载：新运踪在最前
		Activity reloaded = TestApp.next(desc);
		ViewGroup newTracks = (ViewGroup) reloaded.findViewById(R.id.onroad_detail_tracks);
		TestApp.until(() -> newTracks.getChildCount() == 2);
		assertTrue(TestApp.texts(newTracks).get(0).contains("已装货出发；正在高速上行驶"));
	}

	@Test
	public void anEmptyDescriptionIsRefusedWithTheCodesMessage() throws Exception {
		Map<String, Object> bill = ownBill(logIn("40"), "钢材");
		UIHelper.showOnroadRedirect(TestApp.app(), (Integer) bill.get("id"), 2, "在途");
		Activity detail = opened();
		detail.findViewById(R.id.onroad_detail_desc).performClick();
		Activity desc = TestApp.next(detail);
		desc.findViewById(R.id.onroad_info_detail_desc_head_confirm).performClick();
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.table("onroadTrack").where("onroadId", bill.get("id")).size());
	}
}
