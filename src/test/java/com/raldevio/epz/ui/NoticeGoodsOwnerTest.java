package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/** A driver tells a goods owner by SMS how to track his waybill, paying with coins. */
public class NoticeGoodsOwnerTest extends WaybillTestBase {

	private User driver;
	private String lot;

	/** My waybills, public tab: a long press on a system bill opens the notice to its owner. */
	private ActivityController<NoticeGoodsOwner> noticeFromWaybill(int coins) throws Exception {
		driver = logIn("40");
		lot = "N" + driver.getUid();
		systemBill(driver.getMobile(), "13911112222", lot, "2026-12-01", "1500");
		backend.member(driver.getUid()).put("coins", coins);
		UIHelper.showOnroadInfo(TestApp.app());
		Activity onroad = opened();
		onroad.findViewById(R.id.frame_btn_onroad_public).performClick();
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0);
		Intent intent = shadowOf(TestApp.app()).getNextStartedActivity();
		return Robolectric.buildActivity(NoticeGoodsOwner.class, intent).setup();
	}

	private static Activity next(Activity notice, String mobile) throws Exception {
		((EditText) notice.findViewById(R.id.notice_phone_no)).setText(mobile);
		notice.findViewById(R.id.notice_next).performClick();
		Activity next = TestApp.next(notice);
		TestApp.until(() -> text(next, R.id.notice_goods_owner_next_checkbox).contains("剩余配载币")
				&& text(next, R.id.notice_goods_owner_next_desc).length() > 0);
		return next;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theMessageGoesToANumberFromTheRecentCallsAndCostsACoin() throws Exception {
		ActivityController<NoticeGoodsOwner> controller = noticeFromWaybill(3);
		// 手机的通话记录
		final MatrixCursor calls = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME });
		calls.addRow(new Object[] { "13955556666", "陈老板" });
		shadowOf(TestApp.app().getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
			public boolean moveToNext() {
				return calls.moveToNext();
			}

			public String getString(int column) {
				return calls.getString(column);
			}

			public void close() {
			}
		});
		Activity notice = controller.get();
		notice.findViewById(R.id.notice_address_book_near).performClick();
		Activity recent = TestApp.next(notice);
		ListView lv = (ListView) recent.findViewById(R.id.recent_calls_listView);
		assertTrue(TestApp.texts(lv.getAdapter().getView(0, null, lv)).contains("陈老板"));
		lv.performItemClick(null, 0, 0);
		controller.newIntent(shadowOf(recent).getNextStartedActivity());
		assertEquals("13955556666", text(notice, R.id.notice_phone_no));

		Activity next = next(notice, "13955556666");
		String desc = text(next, R.id.notice_goods_owner_next_desc);
		assertTrue(desc.contains("输入发车批次号(" + lot + ")") && desc.endsWith("[示例平台]"));
		next.findViewById(R.id.notice_goods_owner_next_msg_coins).performClick();
		confirm();
		TestApp.until(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(desc.replace("[示例平台]", ""), backend.table("sms").first("mobile", "13955556666").get("content"));
		assertEquals(2, backend.member(driver.getUid()).get("coins"));
		assertTrue(text(next, R.id.notice_goods_owner_next_checkbox).endsWith("剩余配载币2个"));
	}

	@Test
	public void aWrongNumberOrTooFewCoinsAreRefusedWithTheCodesMessages() throws Exception {
		Activity notice = noticeFromWaybill(1).get();
		notice.findViewById(R.id.notice_next).performClick();
		assertEquals("请输入货主的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) notice.findViewById(R.id.notice_phone_no)).setText("1395555");
		notice.findViewById(R.id.notice_next).performClick();
		assertEquals("请输入11位有效手机号码", ShadowToast.getTextOfLatestToast());

		Activity next = next(notice, "13955557777");
		next.findViewById(R.id.notice_goods_owner_next_msg_coins).performClick();
		assertEquals(next.getString(R.string.msg_notice_msg_send_not_enough_coins), ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.member(driver.getUid()).get("coins"));
	}
}
