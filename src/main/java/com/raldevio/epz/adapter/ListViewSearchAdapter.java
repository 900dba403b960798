/*
 * Binds search results to list rows, reusing inflated rows through a ListItemView holder kept in
 * each view's tag. getView builds the title from departure and arrival. It hides the details block
 * when the author is empty; otherwise it fills the shared goods, price, address and icon views in
 * different ways for the "goodssource", "linesource" and "carsource" catalog types. The honesty
 * and real-name icons are then set for every row. Because rows are recycled, each branch sets the
 * visibility, text or color of the views it uses, so a row does not keep what the previous result
 * showed.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.SearchList;
import com.raldevio.epz.common.StringUtils;

import java.util.List;

/**
 * 搜索结果
 * 
 */
public class ListViewSearchAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<SearchList.Result> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源

	/**
	 * Holds the child views of one row so a recycled row skips findViewById. The two
	 * ColorStateList fields keep the layout's original text colors.
	 */
	static class ListItemView {
		// 自定义控件集合
		public TextView title;
		public TextView author;
		public TextView date;
		public LinearLayout layout;
		public LinearLayout layout2;
		public TextView goodsname;
		public TextView goodscategory;
		public TextView goodsweight;
		public TextView allthings;
		public LinearLayout expect;
		public LinearLayout llCurrentAddress;
		public TextView currentAddress;
		public ImageView ivCheng;
		public ImageView ivShi;
		public ImageView ivTpType;
		public ImageView isHavePic;
		public ColorStateList defaultCategoryColor;
		public ColorStateList defaultWeightColor;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewSearchAdapter(Context context, List<SearchList.Result> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {

		// The list passed to the constructor is held by reference, so changes made to it appear
		// once notifyDataSetChanged is called.
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// child views are looked up once.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.title = (TextView) convertView
					.findViewById(R.id.search_listitem_title);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.search_listitem_author);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.search_listitem_date);
			listItemView.layout = (LinearLayout) convertView
					.findViewById(R.id.search_listitem_ll);
			listItemView.layout2 = (LinearLayout) convertView
					.findViewById(R.id.search_listitem_ll2);
			listItemView.goodsname = (TextView) convertView
					.findViewById(R.id.search_listitem_goodsname);
			listItemView.goodscategory = (TextView) convertView
					.findViewById(R.id.search_listitem_goodscategory);
			listItemView.goodsweight = (TextView) convertView
					.findViewById(R.id.search_listitem_goodsweight);
			listItemView.allthings = (TextView) convertView
					.findViewById(R.id.search_listitem_allthings);
			listItemView.expect = (LinearLayout) convertView
					.findViewById(R.id.search_listitem_line_expect);
			listItemView.llCurrentAddress = (LinearLayout) convertView
					.findViewById(R.id.search_listitem_currentAddress_ll);
			listItemView.currentAddress = (TextView) convertView
					.findViewById(R.id.search_listitem_currentAddress);
			listItemView.ivCheng = (ImageView) convertView
					.findViewById(R.id.search_listitem_cheng);
			listItemView.ivShi = (ImageView) convertView
					.findViewById(R.id.search_listitem_shi);
			listItemView.ivTpType = (ImageView) convertView
					.findViewById(R.id.search_listitem_tptype);
			listItemView.isHavePic = (ImageView) convertView
					.findViewById(R.id.search_listitem_pic);
			// Captured once at inflation, before any branch recolors the text, so a goods-source
			// row can restore the color a car-source row painted blue.
			listItemView.defaultCategoryColor = listItemView.goodscategory.getTextColors();
			listItemView.defaultWeightColor = listItemView.goodsweight.getTextColors();
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A reused row gets its child views from the holder stored by setTag at first
			// inflation, with no new search.
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		SearchList.Result res = listItems.get(position);

		String strTitle = res.getDeparture() + "—" + res.getArrival();
		listItemView.title.setText(strTitle);
		// Stores the whole Result on the title view, so code holding that view can get back to the
		// row's data.
		listItemView.title.setTag(res);
		// With no author, only the details block is hidden, and none of the catalog-specific
		// binding below runs.
		if (StringUtils.isEmpty(res.getAuthor())) {
			listItemView.layout.setVisibility(View.GONE);
		} else {
			listItemView.layout.setVisibility(View.VISIBLE);
			listItemView.author.setText(res.getAuthor());
			listItemView.date.setText(StringUtils.friendly_time(res.getPubDate()));
			if (res.getCatalogType().equals("goodssource")) {
				listItemView.goodsname.setText("货物名称：" + res.getGoodsCdesc());
				listItemView.goodscategory.setText("货物类型：" + res.getCategoryName());
				String goodsWeight = "";
				// Weight is rounded to whole tons, so "12.6" becomes 13 and shows as "13吨". An
				// empty weight leaves the text empty.
				if (!res.getGoodsWeight().isEmpty()) {
					goodsWeight = Math.round(Double.parseDouble(res.getGoodsWeight())) + "吨";
				}
				listItemView.goodsweight.setText(goodsWeight);
				// Restores the colors captured at inflation, undoing the blue a car-source row may
				// have set on this recycled view.
				listItemView.goodscategory.setTextColor(listItemView.defaultCategoryColor);
				listItemView.goodsweight.setTextColor(listItemView.defaultWeightColor);
				listItemView.expect.setVisibility(View.GONE);
				listItemView.llCurrentAddress.setVisibility(View.GONE);
				listItemView.ivTpType.setVisibility(View.GONE);
				listItemView.isHavePic.setVisibility(View.GONE);
			}
			if (res.getCatalogType().equals("linesource")) {
				listItemView.goodsname.setText(res.getTransTime() + "到货");
				// Html.fromHtml below turns the font tags into spans, so both prices show in red;
				// with a heavy-goods price of 80, the text reads "重货:80元/吨" with 80 in red.
				String source = "重货:<font color='red'>" + res.getHeavyGoodsPrice()
						+ "</font>元/吨   轻货:<font color='red'>"
						+ res.getLightGoodsPrice() + "</font>元/立方  最低一票:"
						+ res.getLowestPrice() + "元";

				listItemView.allthings.setText(Html.fromHtml(source));
				listItemView.expect.setVisibility(View.VISIBLE);
				listItemView.goodscategory.setText("");
				listItemView.goodsweight.setText("");
				listItemView.llCurrentAddress.setVisibility(View.GONE);
				listItemView.ivTpType.setVisibility(View.GONE);
				listItemView.isHavePic.setVisibility(View.GONE);
			} else if (res.getCatalogType().equals("carsource")) {
				listItemView.expect.setVisibility(View.GONE);
				// Truck numbers longer than five characters keep their first four and get "***",
				// so "ABCDEFG" shows as "ABCD***". Numbers of five or fewer characters are shown
				// whole.
				if (!StringUtils.isNullOrEmpty(res.getTruckNo())) {
					String truckNo = res.getTruckNo();
					if (!StringUtils.isNullOrEmpty(truckNo) && truckNo.length() > 5) {
						truckNo = truckNo.substring(0, 4) + "***";
					}
					listItemView.goodsname.setText(truckNo);
				} else {
					listItemView.goodsname.setText("");
				}
				// For car sources the goods fields carry vehicle data. An empty weight clears the
				// text. Otherwise the description is followed by the length in meters: "厢式" and
				// "9.6" give "厢式 9.6米", while a weight of "0" gives just "厢式 ".
				if (res.getGoodsWeight().equals("")) {
					listItemView.goodscategory.setText(res.getGoodsWeight());
				} else {
					listItemView.goodscategory.setText(res.getGoodsCdesc()
							+ " "
							+ (res.getGoodsWeight().equalsIgnoreCase("0") ? ""
									: res.getGoodsWeight() + "米"));
				}
				listItemView.goodscategory.setTextColor(context.getResources()
						.getColor(R.color.blue));
				if (!res.getCategoryName().equals("")) {
					// The category name holds the tonnage here. A number like "15.5" is rounded
					// and shown as "16吨"; text that does not parse is shown as given with "吨"
					// appended.
					try {
						listItemView.goodsweight
								.setText(Math.round(Double.parseDouble(res.getCategoryName())) + "吨");
					} catch (NumberFormatException ex) {
						listItemView.goodsweight.setText(res.getCategoryName()
								+ "吨");
					}

				} else {
					listItemView.goodsweight.setText("");
				}
				
				listItemView.goodsweight.setTextColor(context.getResources().getColor(R.color.blue));
				if (!StringUtils.isNullOrEmpty(res.getCurrentAddress())) {
					listItemView.llCurrentAddress.setVisibility(View.VISIBLE);
					listItemView.currentAddress.setText(res.getCurrentAddress());
				} else {
					listItemView.llCurrentAddress.setVisibility(View.GONE);
				}
				
				// The type icon is always shown for car sources: the person tip when isPerson is
				// "1", and the truck tip otherwise.
				if (!StringUtils.isNullOrEmpty(res.getIsPerson()) && res.getIsPerson().equals("1")) {
					listItemView.ivTpType.setVisibility(View.VISIBLE);
					listItemView.ivTpType.setImageResource(R.drawable.tip_person);
				} else {
					listItemView.ivTpType.setVisibility(View.VISIBLE);
					listItemView.ivTpType.setImageResource(R.drawable.tip_truck);
				}
				// The picture marker shows for any non-empty value other than "0".
				if (!StringUtils.isNullOrEmpty(res.getIsHavePic()) && !res.getIsHavePic().equals("0")) {
					listItemView.isHavePic.setVisibility(View.VISIBLE);
				} else {
					listItemView.isHavePic.setVisibility(View.GONE);
				}
			}
		}
		
		// 设置诚信图标
		if (res.getIsHonesty() != null
				&& res.getIsHonesty().equalsIgnoreCase("1")) {
			listItemView.ivCheng.setVisibility(View.VISIBLE);
		} else {
			listItemView.ivCheng.setVisibility(View.GONE);
		}

		// 设置实图标
		if (res.getIsRealnameAuto() != null
				&& res.getIsRealnameAuto().equalsIgnoreCase("1")) {
			listItemView.ivShi.setVisibility(View.VISIBLE);
		} else {
			listItemView.ivShi.setVisibility(View.GONE);
		}

		return convertView;
	}

}
