package com.raldevio.epz.ui;

import static com.raldevio.epz.ui.OnroadDetailTest.opened;
import static com.raldevio.epz.ui.OnroadInfoTest.clickRow;
import static com.raldevio.epz.ui.WaybillInfoTest.systemBill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.raldevio.epz.R;
import com.raldevio.epz.TestApp;
import com.raldevio.epz.bean.TmsTruck;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The owner's on-road bills of one truck in his garage. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTruckPushOnroadListTest {

	/** The owner's truck garage with one truck driven by that driver, its row's on-road button. */
	private View onroadButton(User driver, String truckNo) throws Exception {
		User owner = OnroadInfoTest.logIn("10");
		TmsTruck truck = new TmsTruck();
		truck.setTruckNo(truckNo);
		truck.setLinkMan("张师傅");
		truck.setMobilePhone(driver.getMobile());
		truck.setTruckTypeName("厢式车");
		truck.setTruckLength("9.6");
		truck.setWeight("15");
		truck.setGoodsTypeName("自有车");
		assertTrue(TestApp.app().submitNewTruck(truck).OK());
		UIHelper.showOwnerTruckPush(TestApp.app());
		Activity garage = opened();
		ListView lv = (ListView) garage.findViewById(R.id.owner_truck_listview);
		TestApp.until(() -> lv.getAdapter().getCount() == 3);
		assertTrue(TestApp.texts(lv).contains(truckNo) && owner.getUid() > 0);
		return lv.getAdapter().getView(1, null, lv).findViewById(R.id.owner_truck_listitem_onroadNo);
	}

	@Test
	public void aTruckWithSeveralBillsOnTheRoadListsThemAndOpensOne() throws Exception {
		User driver = OnroadInfoTest.logIn("40");
		String lot = "T" + driver.getUid() + "-";
		systemBill(driver.getMobile(), "13911112222", lot + 1, "2026-12-01", "1200");
		systemBill(driver.getMobile(), "13911112222", lot + 2, "2026-12-02", "600");
		View button = onroadButton(driver, "沪A" + driver.getUid());
		Activity garage = (Activity) button.getContext();
		button.performClick();
		TestApp.until(() -> org.robolectric.Shadows.shadowOf(garage).peekNextStartedActivity() != null);
		Activity onroad = TestApp.next(garage);
		assertEquals(OwnerTruckPushOnroadList.class, onroad.getClass());
		ListView lv = (ListView) onroad.findViewById(R.id.frame_listview_onroad);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(TestApp.texts(lv).containsAll(Arrays.asList(lot + 1, lot + 2, "1200元", "600元")));

		clickRow(lv, 0);
		Activity detail = opened();
		assertEquals(OnroadDetail.class, detail.getClass());
		TestApp.until(() -> !TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).isEmpty());
		assertTrue(TestApp.texts(detail.findViewById(R.id.onroad_detail_bills)).get(0).contains("YD" + lot + 2));
	}

	@Test
	public void aTruckWithNoBillOnTheRoadSaysSo() throws Exception {
		User driver = OnroadInfoTest.logIn("40");
		View button = onroadButton(driver, "沪B" + driver.getUid());
		button.performClick();
		assertEquals("该车辆没有在途运单！", ShadowToast.getTextOfLatestToast());
	}
}
