package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.SigninTest.logIn;
import static com.raldevio.epz.ui.SigninTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.User;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Recommending a friend (typed, from recent calls or contacts), my rewards and the honour list. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFriendsTest {

	/** The phone's call log and contacts: two recent calls, one contact with a mobile. */
	public static class Phone extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if ("call_log".equals(uri.getAuthority())) {
				MatrixCursor c = new MatrixCursor(new String[] { "number", "name", "type", "date" });
				c.addRow(new Object[] { "13900001111", "王师傅", 1, 3 });
				c.addRow(new Object[] { "13900001111", "王师傅", 2, 2 });
				c.addRow(new Object[] { "13900002222", null, 1, 1 });
				return c;
			}
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { uri.getLastPathSegment(), 1 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Contacts.DISPLAY_NAME });
			c.addRow(new Object[] { "021 6666 0000", 1, "李师傅" });
			c.addRow(new Object[] { "138 0013 8000", 2, "李师傅" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	private static String newMobile() throws Exception {
		return "139" + (10000000 + TestApp.backend().random().nextInt(89999999));
	}

	/** The friend registers as a driver through the app's registration calls. */
	private static void registers(String mobile) throws Exception {
		AppContext app = TestApp.app();
		User user = new User();
		user.setMobile(mobile);
		user.setPwd("secret6");
		app.getRegVerifyCode(mobile);
		user.setVerifyCode(TestApp.backend().smsCode(mobile));
		app.submitRegister(user);
		user.setContactName("赵师傅");
		user.setTruckNo("苏E54321");
		user.setMemType("40");
		app.submitRegisterAddit(user);
	}

	private static ActivityController<RecommendFriends> recommend() {
		return Robolectric.buildActivity(RecommendFriends.class).setup();
	}

	private static void next(Activity recommend, String mobile) {
		((EditText) recommend.findViewById(R.id.notice_phone_no)).setText(mobile);
		recommend.findViewById(R.id.notice_next).performClick();
	}

	private static ListAdapter items(Activity a, int list) {
		ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static List<String> row(Activity a, int list, int position) {
		return TestApp.texts(items(a, list).getView(position, null, (ListView) a.findViewById(list)));
	}

	@Test
	public void anInvitedFriendWhoRegistersEarnsTheRewardShownInMyRewardsAndTheHonourList() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		String friend = newMobile();
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		home.findViewById(R.id.home_page_recommend).performClick();
		final Activity recommend = TestApp.next(home);
		next(recommend, friend);
		TestApp.until(() -> shadowOf(recommend).peekNextStartedActivity() != null);
		final Activity invite = TestApp.next(recommend);
		assertEquals(friend, text(invite, R.id.friend_phone));
		assertEquals("我正在使用第一配载网手机端进行配货，你也赶紧来试试吧！" + TestApp.app().getLoginInfo().getShareLink(),
				text(invite, R.id.recommend_friend_next_desc));
		invite.findViewById(R.id.recommend_friend_next_msg).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(friend, sms.getStringExtra("address"));
		TestApp.until(() -> !backend.table("recommend").where("loginUid", uid).isEmpty());
		Map<String, Object> record = backend.table("recommend").where("loginUid", uid).get(0);
		assertEquals(friend, record.get("phoneNum"));
		assertEquals("短信邀请", record.get("recordType"));

		registers(friend);
		recommend.findViewById(R.id.publish_truck_header_submit).performClick();
		final Activity rewards = TestApp.next(recommend);
		TestApp.until(() -> items(rewards, R.id.frame_listview_rewards).getCount() == 1
				&& text(rewards, R.id.frame_listview_title).length() > 0);
		assertEquals("您已推荐1位好友，其中1位已注册，共获得5元奖励", text(rewards, R.id.frame_listview_title));
		assertTrue(row(rewards, R.id.frame_listview_rewards, 0).containsAll(Arrays.asList(friend, "已注册")));

		rewards.findViewById(R.id.truck_delete).performClick();
		final Activity detail = TestApp.next(rewards);
		TestApp.until(() -> items(detail, R.id.frame_listview_reward).getCount() == 1);
		assertTrue(row(detail, R.id.frame_listview_reward, 0).containsAll(Arrays.asList("推荐好友注册奖励", "5")));
		assertTrue(text(detail, R.id.reward_detail_descrip).startsWith("好友通过您的邀请注册成功后"));

		recommend.findViewById(R.id.reward_list).performClick();
		final Activity honour = TestApp.next(recommend);
		String mine = (String) backend.member(uid).get("mobile");
		final String masked = mine.substring(0, 3) + "****" + mine.substring(7);
		TestApp.until(() -> TestApp.texts(honour.findViewById(R.id.reward_honour_added)).contains(masked));
		assertEquals("推荐好友荣誉榜", text(honour, R.id.reward_honour_title));
	}

	@Test
	public void theNumberIsCheckedBeforeTheInvitationAndAPendingOneCanBeSentAgain() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		final Activity recommend = recommend().get();
		next(recommend, "");
		assertEquals("请输入要发送信息的用户", ShadowToast.getTextOfLatestToast());
		next(recommend, "1390000");
		assertEquals("请输入11位有效手机号码", ShadowToast.getTextOfLatestToast());
		next(recommend, (String) backend.member(uid).get("mobile"));
		TestApp.until(() -> ShadowToast.getTextOfLatestToast().startsWith("该好友已经注册"));
		assertEquals("该好友已经注册第一配载网，请邀请其他好友", ShadowToast.getTextOfLatestToast());

		// invited through the share dialog and not registered yet: my rewards offers to invite again
		String friend = newMobile();
		next(recommend, friend);
		TestApp.until(() -> shadowOf(recommend).peekNextStartedActivity() != null);
		TestApp.next(recommend).findViewById(R.id.recommend_friend_next_qq_weixin).performClick();
		TestApp.until(() -> !backend.table("recommend").where("loginUid", uid).isEmpty());
		assertEquals("分享邀请", backend.table("recommend").where("loginUid", uid).get(0).get("recordType"));
		recommend.findViewById(R.id.publish_truck_header_submit).performClick();
		final Activity rewards = TestApp.next(recommend);
		TestApp.until(() -> items(rewards, R.id.frame_listview_rewards).getCount() == 1);
		assertTrue(row(rewards, R.id.frame_listview_rewards, 0).contains("再次邀请"));
		ListView list = (ListView) rewards.findViewById(R.id.frame_listview_rewards);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(friend, text(TestApp.next(rewards), R.id.friend_phone));
	}

	@Test
	public void aNumberIsPickedFromRecentCallsOrContacts() throws Exception {
		Robolectric.setupContentProvider(Phone.class, "call_log");
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		logIn("40");
		ActivityController<RecommendFriends> controller = recommend();
		final RecommendFriends recommend = controller.get();
		recommend.findViewById(R.id.notice_address_book_near).performClick();
		Activity calls = TestApp.next(recommend);
		assertEquals(2, items(calls, R.id.recent_calls_listView).getCount());
		assertEquals(Arrays.asList("未知", "13900002222"), row(calls, R.id.recent_calls_listView, 1));
		ListView list = (ListView) calls.findViewById(R.id.recent_calls_listView);
		list.performItemClick(null, 1, 1);
		controller.newIntent(shadowOf(calls).getNextStartedActivity());
		assertEquals("13900002222", ((EditText) recommend.findViewById(R.id.notice_phone_no)).getText().toString());

		recommend.findViewById(R.id.notice_address_book).performClick();
		Intent pick = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(recommend).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13800138000", ((EditText) recommend.findViewById(R.id.notice_phone_no)).getText().toString());
		recommend.findViewById(R.id.notice_next).performClick();
		TestApp.until(() -> shadowOf(recommend).peekNextStartedActivity() != null);
		assertEquals("李师傅", text(TestApp.next(recommend), R.id.friend_name));
	}
}
