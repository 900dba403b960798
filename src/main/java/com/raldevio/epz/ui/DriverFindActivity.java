/*
 * Driver "find" menu: back finishes, and four tappable rows open other screens. Coupons open
 * through UIHelper.showCoupon; nearby search and lucky draw start their activities with no extras.
 * The points market builds an Advert holding a title and a URL that carries the current user's
 * uid, and hands it to AdvActivity as a Serializable in a Bundle.
 */
package com.raldevio.epz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldevio.epz.AppContext;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.bean.User;
import com.raldevio.epz.common.UIHelper;

public class DriverFindActivity extends BaseMainActivity {
	private Button btnBack;
	private LinearLayout llCoupon ,llPoisearch ,llPointsMarket,llLuckyDraw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_find);
		initView();
	}

	public void initView() {
		btnBack = (Button) findViewById(R.id.driver_find_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DriverFindActivity.this.finish();
			}
		});
		
		llCoupon = (LinearLayout)findViewById(R.id.driver_find_coupon);
		llCoupon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.showCoupon(DriverFindActivity.this);
			}
		});
		
		llPoisearch =(LinearLayout)findViewById(R.id.driver_find_poisearch);
		llPoisearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriverFindActivity.this, NearByActivity.class);
				startActivity(intent);
			}
		});
		
		llPointsMarket =(LinearLayout)findViewById(R.id.driver_find_pointsMarket);
		llPointsMarket.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AdvertList.Advert adv=new AdvertList.Advert();
				// Login info is read at tap time rather than in onCreate, so the uid in the URL
				// belongs to whoever is logged in when the row is tapped. For example, uid 123
				// gives a URL ending in "?uid=123".
				User user=((AppContext)getApplication()).getLoginInfo();
				adv.setTitle("兑换商城");
				adv.setUrl("http://m.freight.example/epz_phone/tms_points_market_getGoodsList.dounion?uid="+user.getUid());
				Intent intent = new Intent(DriverFindActivity.this, AdvActivity.class);
				
				Bundle bundle = new Bundle();
				// "advert" is the key under which AdvActivity receives the Advert; the sender and
				// the receiver must use the same key.
				bundle.putSerializable("advert", adv);  
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		llLuckyDraw =(LinearLayout)findViewById(R.id.driver_find_luckyDraw);
		llLuckyDraw.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DriverFindActivity.this, LuckyDrawActivity.class);
				startActivity(intent);
			}
			
		});
	}

}
