/*
 * Supplies the rows of a coupon list from a list of Coupons. A row view is inflated only when no
 * recycled view is offered, and its child views are cached in a ListItemView holder kept as the
 * view's tag. Each bind shows the row in one of two modes. When the coupon has a usable image URL,
 * the text panels are hidden and the picture panel shows the name plus an image loaded through
 * BitmapManager. Otherwise the picture panel is hidden and the text panels show content, scope,
 * code and validity period.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.Coupons;
import com.raldevio.epz.common.BitmapManager;

import java.util.List;

/**
 * 优惠券适配器
 *
 */
public class ListViewUserCouponAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Coupons> listItems;
	
	public ListViewUserCouponAdapter(Context context, List<Coupons> data, int resource){
		// The context is kept so each bind can reach resources to decode the placeholder bitmap.
		this.context = context;
		this.listContainer = LayoutInflater.from(context);		
		// Layout resource id inflated for every new row; it must contain all the view ids looked
		// up in getView.
		this.itemViewResource = resource;
		this.listItems = data;
	}
	
	@Override
	public int getCount() {
		return listItems.size(); //返回显示内容的长度
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 装载视图
		ListItemView  listItemView = null;
		//控件赋值
		if(convertView == null){
			// Inflated with no parent, so the layout's root params are not applied against the
			// list; the holder lookup below runs once per new view, not once per bind.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.couponName = (TextView)convertView.findViewById(R.id.mycoupon_name);				//优惠券名称
			listItemView.couponContent=(TextView)convertView.findViewById(R.id.mycoupon_content);			//优惠券详情
			listItemView.couponValidDate = (TextView)convertView.findViewById(R.id.mycoupon_date);			//优惠券有效期
			listItemView.couponScope = (TextView)convertView.findViewById(R.id.mycoupon_scope);	//优惠券使用范围
			listItemView.couponCode = (TextView)convertView.findViewById(R.id.mycoupon_code);	//优惠码
			listItemView.rlLeft=(RelativeLayout)convertView.findViewById(R.id.mycoupon_list_left);
			listItemView.llRight=(LinearLayout)convertView.findViewById(R.id.mycoupon_list_right);
			listItemView.llPic=(LinearLayout)convertView.findViewById(R.id.mycoupon_list_pic);
			listItemView.couponImage=(ImageView)convertView.findViewById(R.id.coupon_image);
			convertView.setTag(listItemView);
		}else{
			// A recycled view already carries its holder, so no findViewById calls are repeated.
			listItemView = (ListItemView)convertView.getTag();
		}		
		
		Coupons coupon = listItems.get(position);
		// A URL counts as present only if it is non-null, non-empty and not the text "null" in any
		// letter case, so "NULL" takes the text branch. Both branches set all three panel
		// visibilities because a recycled row may still be in the other mode.
		if(coupon.getCouponUrl()!=null&&!coupon.getCouponUrl().equals("")&&!coupon.getCouponUrl().equalsIgnoreCase("null")){
			listItemView.rlLeft.setVisibility(View.GONE);
			listItemView.llRight.setVisibility(View.GONE);
			listItemView.llPic.setVisibility(View.VISIBLE);
			listItemView.couponName.setText(coupon.getCouponName());
			// The bound coupon is kept on the name view, where it can be read back with getTag.
			listItemView.couponName.setTag(coupon);
			// A new BitmapManager is built and the placeholder drawable decoded on every bind in
			// picture mode; the URL and target ImageView are handed to it to fill.
			BitmapManager bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),R.drawable.temp_coupon));
			bmpManager.loadBitmap(coupon.getCouponUrl(), listItemView.couponImage);
		}else{
			listItemView.rlLeft.setVisibility(View.VISIBLE);
			listItemView.llRight.setVisibility(View.VISIBLE);	
			listItemView.llPic.setVisibility(View.GONE);
			listItemView.couponName.setText(coupon.getCouponName());
			listItemView.couponName.setTag(coupon);
			// Each text field is prefixed with its label; the validity line joins the begin and
			// end dates with a separator character between them.
			listItemView.couponContent.setText("内容详情:"+coupon.getCouponContent());					
			listItemView.couponScope.setText("使用范围:"+coupon.getCouponScope());
			listItemView.couponCode.setText("优惠码："+coupon.getMemCouponCode());
			listItemView.couponValidDate.setText("有效期："+coupon.getBeginDate()+"至"+coupon.getEndDate());
		}
		
		return convertView;
	}	
	
	/**
	 * Holds the child views found once at inflate time, reused across binds of the same recycled
	 * row.
	 */
	static class ListItemView{				//自定义控件集合
		 public TextView couponName;   
		 public TextView couponContent;
		 public TextView couponValidDate;
		 public TextView couponScope;
		 public TextView couponCode;
		 public RelativeLayout rlLeft;
		 public LinearLayout llRight;
		 public LinearLayout llPic;
		 public ImageView couponImage;

	}	
	
}
