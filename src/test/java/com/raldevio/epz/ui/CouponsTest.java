package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.SigninTest.logIn;
import static com.raldevio.epz.ui.SigninTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.backend.Backend;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coupons on offer, claiming one, and my coupons by state. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/** The coupons list, opened from the driver home's find page. */
	private static Activity coupons() throws Exception {
		Activity home = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
		home.findViewById(R.id.home_page_find).performClick();
		Activity find = TestApp.next(home);
		find.findViewById(R.id.driver_find_coupon).performClick();
		final Activity coupons = TestApp.next(find);
		final ListView list = (ListView) coupons.findViewById(R.id.coupon_listView);
		TestApp.until(() -> list.getAdapter().getCount() > 0);
		return coupons;
	}

	/** Taps the row of the list (my coupons: position 0 is the pull header). */
	private static View tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static ListAdapter myCoupons(Activity mine) {
		ListView list = (ListView) mine.findViewById(R.id.mycoupon_listview);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void aClaimedCouponIsKeptAndListedInMyCoupons() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		Activity coupons = coupons();
		ListView list = (ListView) coupons.findViewById(R.id.coupon_listView);
		View row = tap(list, 0);
		Map<String, Object> offer = backend.table("coupon").first("couponName",
				((TextView) row.findViewById(R.id.coupon_name)).getText());

		Activity detail = TestApp.next(coupons);
		assertEquals(offer.get("couponContent"), text(detail, R.id.coupon_content));
		assertEquals(offer.get("couponScope"), text(detail, R.id.coupon_scope));
		assertEquals(offer.get("beginDate") + "至" + offer.get("endDate"), text(detail, R.id.coupon_date));
		detail.findViewById(R.id.coupon_detail_submit).performClick();
		TestApp.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Map<String, Object> held = backend.table("memberCoupon").where("uid", uid).get(0);
		assertEquals(offer.get("id"), held.get("couponId"));

		final Activity mine = TestApp.next(detail);
		TestApp.until(() -> myCoupons(mine).getCount() == 1);
		ListView myList = (ListView) mine.findViewById(R.id.mycoupon_listview);
		View mineRow = tap(myList, 1);
		assertTrue(TestApp.texts(mineRow).contains("优惠码：" + held.get("memCouponCode")));
		Activity myDetail = TestApp.next(mine);
		assertEquals(offer.get("couponScope"), text(myDetail, R.id.coupon_scope));
		assertEquals(View.INVISIBLE, myDetail.findViewById(R.id.coupon_detail_submit).getVisibility());
	}

	@Test
	public void aCouponIsClaimedOnceAndMyCouponsAreSortedByState() throws Exception {
		Backend backend = TestApp.backend();
		int uid = logIn("40");
		Activity coupons = coupons();
		tap((ListView) coupons.findViewById(R.id.coupon_listView), 0);
		final Activity detail = TestApp.next(coupons);
		detail.findViewById(R.id.coupon_detail_submit).performClick();
		TestApp.until(() -> shadowOf(detail).getNextStartedActivity() != null);
		detail.findViewById(R.id.coupon_detail_submit).performClick();
		TestApp.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您已经领取过该优惠券", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.table("memberCoupon").where("uid", uid).size());

		// used at a shop: it leaves the unused tab for the used one
		backend.table("memberCoupon").where("uid", uid).get(0).put("used", "1");
		coupons.findViewById(R.id.publish_truck_header_submit).performClick();
		final Activity mine = TestApp.next(coupons);
		final View list = mine.findViewById(R.id.mycoupon_listview);
		TestApp.until(() -> Integer.valueOf(4).equals(list.getTag()));
		mine.findViewById(R.id.coupon_btn_used).performClick();
		TestApp.until(() -> myCoupons(mine).getCount() == 1);
		mine.findViewById(R.id.coupon_btn_unuse).performClick();
		TestApp.until(() -> myCoupons(mine).getCount() == 0);
	}
}
