package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.TruckJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.ImageLoaderCompat;
import com.raldevio.epz.widget.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live truck sources with their publisher's detail; the driver's find page with drivers nearby and a place. */
@RunWith(RobolectricTestRunner.class)
public class LiveAndNearByTest {

	private static final String[] FIX = { "epz.location.latitude", "29.652", "epz.location.longitude", "91.172",
			"epz.location.addr", "西藏自治区拉萨市城关区北京中路" };
	private final AppContext app = TestApp.app();

	/** The image loader is one per process; each test's app gets its own, as each run of the app does. */
	@Before
	public void newImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/**
	 * Loads the picture once before the screen does, so that the screen's loads come from the memory
	 * cache: Universal Image Loader 1.8 holds the stand-in view of loadImage weakly and drops a load
	 * whose view the garbage collector took.
	 */
	private void cachePicture(String url) throws Exception {
		final int[] state = { 0 };
		TestApp.until(() -> {
			if (state[0] == 0) {
				state[0] = 1;
				ImageLoaderCompat.getInstance(app).loadImage(url, new SimpleImageLoadingListener() {
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						state[0] = 2;
					}

					public void onLoadingCancelled(String uri, View view) {
						state[0] = 0;
					}
				});
			}
			return state[0] == 2;
		});
	}

	@After
	public void forgetTheFix() {
		for (int i = 0; i < FIX.length; i += 2) {
			System.clearProperty(FIX[i]);
		}
	}

	/** The titles of the sources in the three columns. */
	private static List<String> titles(Activity live) {
		List<String> titles = new ArrayList<String>();
		ViewGroup columns = (ViewGroup) live.findViewById(R.id.waterfall_container);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				titles.add(((TextView) column.getChildAt(i).findViewById(R.id.news_title)).getText().toString());
			}
		}
		return titles;
	}

	private static void pullDown(View view) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, i == 0 ? 0 : i * 1500, 0));
		}
	}

	@Test
	public void liveSourcesShowTheNextPageOnPullingDownAndOpenThePublishersDetail() throws Exception {
		User driver = logIn("40");
		app.uploadTruckSourcePicture(jpeg("live.jpg"));
		for (int i = 1; i <= 21; i++) {
			app.submitPublishTruckSource(car("泰州" + i, "合肥"), false);
		}
		logIn("10");
		cachePicture(String.valueOf(rows("truckPicture", "uid", driver.getUid()).get(0).get("sUrl")));
		app.setSearchContent("泰州;合肥", "liveActionTruckSearch");
		Activity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
		tap(home, home.getString(R.string.home_item_live_action_truck));
		final Activity live = TestApp.next(home);
		TestApp.until(() -> titles(live).size() == 20);
		assertFalse(titles(live).contains("泰州1-合肥"));
		pullDown(live.findViewById(R.id.trymyRV));
		TestApp.until(() -> titles(live).contains("泰州1-合肥"));

		((ViewGroup) ((ViewGroup) live.findViewById(R.id.waterfall_container)).getChildAt(0)).getChildAt(0).performClick();
		Activity detail = TestApp.next(live);
		final PullToRefreshListView sources = (PullToRefreshListView) detail.findViewById(R.id.liveAction_truckSource_detail_listView);
		loaded(sources);
		assertEquals(20, items(sources));
		assertTrue(text(detail, R.id.live_action_truck_source_detail_info).contains("沪A12***  箱式车  9.6米  20吨"));
		app.saveLoginInfo(driver);
		app.submitPublishTruckSource(car("泰兴", "合肥"), false);
		sources.clickRefresh();
		TestApp.until(() -> texts(row(sources, 0)).contains("泰兴"));
		sources.performItemClick(row(sources, 0), 1, 0);
		assertEquals(SearchCarDetail.class.getName(), started(detail).getComponent().getClassName());
	}

	@Test
	public void aPageThatFailsToLoadIsShownAndAskedForAgainOnPullingDown() throws Exception {
		User driver = logIn("40");
		app.uploadTruckSourcePicture(jpeg("live.jpg"));
		app.submitPublishTruckSource(car("镇江", "芜湖"), false);
		logIn("10");
		cachePicture(String.valueOf(rows("truckPicture", "uid", driver.getUid()).get(0).get("sUrl")));
		app.setSearchContent("镇江;芜湖", "liveActionTruckSearch");
		Backend.Api search = TestApp.backend().on("searchLiveActionSource", r -> {
			throw new IOException("down");
		});
		final Activity live = Robolectric.buildActivity(LiveActionTruckSourceActivity.class).setup().get();
		try {
			TestApp.until(() -> toast().equals(live.getString(R.string.http_status_code_error, 500)));
		} finally {
			TestApp.backend().on("searchLiveActionSource", search);
		}
		pullDown(live.findViewById(R.id.trymyRV));
		TestApp.until(() -> titles(live).contains("镇江-芜湖"));
	}

	private User locatedDriver(String plate, String latitude, String longitude) throws Exception {
		User driver = logIn("40");
		app.modifyTruckInfo(plate, "平板车", "6.8", "10", "扎西");
		app.updateLocationByService(latitude, longitude, "拉萨市城关区", driver.getMobile());
		return driver;
	}

	@Test
	public void theFindRowsOpenTheirScreensAndNearbyListsDriversAroundTheFix() throws Exception {
		for (int i = 0; i < FIX.length; i += 2) {
			System.setProperty(FIX[i], FIX[i + 1]);
		}
		locatedDriver("藏A10002", "29.70", "91.20");
		locatedDriver("藏A10001", "29.66", "91.18");
		User me = logIn("40");
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		home.findViewById(R.id.home_page_find).performClick();
		Activity find = TestApp.next(home);
		find.findViewById(R.id.driver_find_coupon).performClick();
		assertEquals(CouponsActivity.class.getName(), started(find).getComponent().getClassName());
		find.findViewById(R.id.driver_find_pointsMarket).performClick();
		assertTrue(((AdvertList.Advert) started(find).getSerializableExtra("advert")).getUrl().endsWith("uid=" + me.getUid()));
		find.findViewById(R.id.driver_find_luckyDraw).performClick();
		assertEquals(LuckyDrawActivity.class.getName(), started(find).getComponent().getClassName());

		find.findViewById(R.id.driver_find_poisearch).performClick();
		Activity nearby = TestApp.next(find);
		assertEquals("当前位置：西藏自治区拉萨市城关区北京中路", text(nearby, R.id.nearby_address));
		ListView list = (ListView) nearby.findViewById(R.id.hot_nearby);
		loaded(list);
		assertTrue(texts(row(list, 0)).matches(".*1km, 藏A10001 平板车 6.8.*"));
		assertTrue(texts(row(list, 1)).matches(".*5km, 藏A10002 .*"));
		row(list, 0).findViewById(R.id.nearby_listitem_third).performClick();
		Activity place = TestApp.next(nearby);
		assertEquals("经度 91.18，纬度 29.66", text(place, R.id.poisearch_coordinate));

		app.Logout();
		assertEquals(LoginDialog.class.getName(), started(Robolectric.buildActivity(NearByActivity.class).setup().get())
				.getComponent().getClassName());
	}
}
