package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.ChatTest.home;
import static com.raldevio.epz.ui.ChatTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a friend by mobile number, typed or picked from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

	/** The device's contacts, ids 1 to 3: a name, then phones as number:type (2 is a mobile). */
	private static final String[][] CONTACTS = { { "张三", "138 0000 1111:2", "139 0000 2222:2" },
			{ "李四", "137 0000 3333:2", "021-12345678:1" }, { "王五", "021-87654321:3" } };

	/** The contacts provider, a stand-in for the device's. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			boolean phones = uri.getPath().startsWith("/data/phones");
			String id = phones ? selection.replaceAll("\\D", "") : uri.getLastPathSegment();
			String[] contact = CONTACTS[Integer.parseInt(id) - 1];
			MatrixCursor c = new MatrixCursor(phones ? new String[] { "data1", "data2" }
					: new String[] { "_id", "display_name", "has_phone_number" });
			if (!phones) {
				c.addRow(new Object[] { id, contact[0], 1 });
			}
			for (int i = 1; phones && i < contact.length; i++) {
				c.addRow(contact[i].split(":"));
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity chat;
	private Activity addFriend;
	private EditText telNo;

	/** Opens the chat list from the home and its add-friend button. */
	private void open() throws Exception {
		Activity home = home(DriverMainActivity.class);
		home.findViewById(R.id.home_page_chat).performClick();
		chat = TestApp.next(home);
		chat.findViewById(R.id.chat_header_addFriend).performClick();
		addFriend = TestApp.next(chat);
		telNo = (EditText) addFriend.findViewById(R.id.add_friend_telno);
	}

	@After
	public void leaveTheChatList() {
		ChatTest.leave(chat);
	}

	/** Types the number, confirms, and returns the screen started from the answer. */
	private Intent confirm(String mobile) throws Exception {
		telNo.setText(mobile);
		addFriend.findViewById(R.id.add_friend_btn_confirm).performClick();
		TestApp.until(() -> shadowOf(addFriend).peekNextStartedActivity() != null);
		return shadowOf(addFriend).getNextStartedActivity();
	}

	private void pickContact(int id) {
		addFriend.findViewById(R.id.add_friend_head_contacts).performClick();
		Intent pick = shadowOf(addFriend).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(addFriend).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + id)));
	}

	@Test
	public void aRegisteredMobileBecomesAFriendAndOpensTheTalk() throws Exception {
		User friend = logIn("30");
		User me = logIn("40");
		open();
		Intent talk = confirm(friend.getMobile());
		assertEquals(ChatDetail.class.getName(), talk.getComponent().getClassName());
		assertEquals(friend.getChatid() + " 张先生", talk.getStringExtra("anotherId") + " " + talk.getStringExtra("anotherName"));
		assertEquals(friend.getChatid(), TestApp.backend().table("chatFriend").first("chatId", me.getChatid()).get("friendChatId"));
		assertNotNull(TestApp.backend().table("chatFriend").first("chatId", friend.getChatid()));
	}

	@Test
	public void anUnregisteredMobileGetsAnInvitationAndWrongNumbersAreRefused() throws Exception {
		User me = logIn("40");
		open();
		Intent sms = confirm("13000000001");
		assertEquals("13000000001", sms.getStringExtra("address"));
		assertEquals(addFriend.getString(R.string.add_friend_message), sms.getStringExtra("sms_body"));

		telNo.setText("12345");
		addFriend.findViewById(R.id.add_friend_btn_confirm).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		telNo.setText(me.getMobile());
		addFriend.findViewById(R.id.add_friend_btn_confirm).performClick();
		assertEquals("不能输入自己的手机号！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aContactsMobileIsTakenOrChosenAmongSeveral() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		logIn("40");
		open();
		pickContact(2);
		assertEquals("13700003333", telNo.getText().toString());
		pickContact(3);
		assertEquals("联系人\"王五\"没有可用的手机号", ShadowToast.getTextOfLatestToast());

		pickContact(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView tels = (ListView) dialog.findViewById(R.id.add_friend_tel_lv);
		assertEquals(2, tels.getAdapter().getCount());
		tels.performItemClick(tels.getAdapter().getView(1, null, tels), 1, 1);
		assertEquals("13900002222", telNo.getText().toString());
		assertFalse(dialog.isShowing());
	}
}
