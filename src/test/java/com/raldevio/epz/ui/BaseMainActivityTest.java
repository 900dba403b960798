package com.raldevio.epz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.TmsTruck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home's advert gallery and the vehicle row of its user popup. */
@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {

	private Activity home;

	private void openHome(String memType, Class<? extends Activity> type, boolean withTruck) throws Exception {
		AppContext app = TestApp.app();
		String mobile = TestApp.register(memType, "secret6");
		app.saveLoginInfo(app.loginVerify(mobile, "secret6", memType));
		if (withTruck) {
			TmsTruck truck = new TmsTruck();
			truck.setTruckNo("沪B54321");
			truck.setLinkMan("王师傅");
			truck.setMobilePhone("13912345678");
			truck.setTruckTypeName("厢式车");
			truck.setTruckLength("9.6");
			truck.setWeight("15");
			truck.setGoodsTypeName("普货");
			assertEquals(true, app.submitNewTruck(truck).OK());
		}
		home = Robolectric.buildActivity(type, new Intent().putExtra("LOGIN", true)).setup().get();
	}

	/** Taps the gallery's advert with that title and returns the screen it opens. */
	private Intent tap(String title) throws Exception {
		final Gallery gallery = (Gallery) home.findViewById(R.id.home_advs_gallery);
		final int size = TestApp.backend().table("notice").rows.size();
		TestApp.until(() -> gallery.getAdapter().getItem(size - 1) != null);
		for (int i = 0; i < size; i++) {
			if (title.equals(((AdvertList.Advert) gallery.getAdapter().getItem(i)).getTitle())) {
				int position = 1073741823 - 1073741823 % size + i;
				gallery.performItemClick(gallery, position, position);
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no advert " + title);
	}

	@Test
	public void eachAdvertOpensWhatItsActivityTypeSays() throws Exception {
		openHome("40", DriverMainActivity.class, false);
		assertEquals(AdvActivity.class.getName(), tap("冷链专线").getComponent().getClassName());
		Intent detail = tap("维护通知");
		assertEquals(AdvertDetail.class.getName(), detail.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(AdvertDetail.class, detail).setup().get();
		assertEquals("维护通知", ((TextView) shown.findViewById(R.id.advert_detail_title)).getText().toString());
		assertEquals(LotteryRotaryIntroduction.class.getName(), tap("幸运大转盘").getComponent().getClassName());
	}

	@Test
	public void anAdvertPageIsPostedKeepsOutsidePagesOutAndClosesOnlyOnBack() throws Exception {
		openHome("40", DriverMainActivity.class, false);
		Activity advert = Robolectric.buildActivity(AdvActivity.class, tap("冷链专线")).setup().get();
		WebView web = (WebView) advert.findViewById(R.id.advert_activity_webview);
		assertNull(shadowOf(web).getLastLoadedUrl()); // 广告页带会员号提交，没有再被普通打开覆盖

		String inside = "http://m.freightapp.example/epz_phone/notice_detail.dounion?id=1";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, inside));
		assertEquals(inside, shadowOf(web).getLastLoadedUrl());
		String outside = "http://www.other.example/page.html";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
		assertEquals(inside, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(advert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + outside, browser.getAction() + " " + browser.getDataString());

		advert.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(advert.isFinishing());
		advert.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(advert.isFinishing());
	}

	private View scanRow() throws Exception {
		home.findViewById(R.id.main_head_usertip).performClick();
		final PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		TestApp.until(() -> ((TextView) popup.getContentView().findViewById(R.id.main_user_tip_username)).length() > 0);
		return popup.getContentView().findViewById(R.id.main_user_tip_ll_scan);
	}

	@Test
	public void theVehicleRowShowsOnceTheGarageHasATruckAndOpensTheScan() throws Exception {
		openHome("40", DriverMainActivity.class, false);
		assertEquals(View.GONE, scanRow().getVisibility());

		openHome("10", OwnerMainActivity.class, true);
		View row = scanRow();
		TestApp.until(() -> row.getVisibility() == View.VISIBLE);
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.main_user_tip_scan).performClick();
		assertEquals(ScanActivity.class, TestApp.next(home).getClass());
	}
}
