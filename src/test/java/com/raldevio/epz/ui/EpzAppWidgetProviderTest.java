package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.WidgetContent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home-screen widget: its rows from the backend, answering a row, and opening the app. */
@RunWith(RobolectricTestRunner.class)
public class EpzAppWidgetProviderTest {

	private WidgetContent row(String type) {
		for (WidgetContent row : EpzAppWidgetProvider.getWidgetContentListData()) {
			if (type.equals(row.getType())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void refreshShowsTheMembersRowsAndAcceptingARequestRemovesIt() throws Exception {
		AppContext app = TestApp.app();
		String driver = TestApp.register("40", "secret6");
		int driverId = app.loginVerify(driver, "secret6", "40").getUid();
		String owner = TestApp.register("10", "secret6");
		app.saveLoginInfo(app.loginVerify(owner, "secret6", "10"));
		assertEquals(true, app.locationRequest(driverId).OK());
		app.saveLoginInfo(app.loginVerify(driver, "secret6", "40"));

		app.sendBroadcast(new Intent(EpzAppWidgetProvider.BT_REFRESH_ACTION));
		TestApp.until(() -> row("2") != null);
		assertEquals("系统公告", row("1").getTitle());
		WidgetContent request = row("2");

		app.sendBroadcast(new Intent(EpzAppWidgetProvider.COLLECTION_VIEW_ACTION).putExtra("billID", request.getBillID())
				.putExtra("buttonName", "accept").putExtra("billType", "2"));
		Map<String, Object> stored = TestApp.backend().table("locationRequest").find(request.getBillID());
		TestApp.until(() -> "1".equals(String.valueOf(stored.get("requestStatus"))));
		assertNull(row("2"));

		app.sendBroadcast(new Intent(EpzAppWidgetProvider.COLLECTION_VIEW_ACTION).putExtra("buttonName", "item")
				.putExtra("billType", "1"));
		TestApp.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(LoginDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
