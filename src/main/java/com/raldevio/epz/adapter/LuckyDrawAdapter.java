/*
 * Supplies the cells of a lucky-draw grid from a list of PrizeDetail records. Each cell is a
 * single TextView showing the prize name over a background resource chosen by position from the
 * colors array. Its size and text size come from dimension resources, and its text color depends
 * on the prize's win description. When a prize has a picture URL, AsyncImageLoader fetches it and
 * places it above the text. The callback applies the image only if the view still holds the same
 * prize tag.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevio.epz.R;
import com.raldevio.epz.bean.PrizeDetail;
import com.raldevio.epz.common.AsyncImageLoader;

import java.util.List;

public class LuckyDrawAdapter extends BaseAdapter {
	
	private List<PrizeDetail> prizeDetailList = null;
	/**
	 * Background resource ids indexed by cell position; the constructor replaces this array with
	 * the caller's, which needs at least one entry per prize.
	 */
	private int[] colors = new int[9];
	private Context context;
	private LayoutInflater listContainer;
	private AsyncImageLoader asyncImageLoader;


	public LuckyDrawAdapter(Context context , List<PrizeDetail> list,int[]color) {
		prizeDetailList = list;
		this.context=context;
		colors = color;
		listContainer = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();

	}
	
	@Override
	public int getCount() {
		return prizeDetailList.size();
	}

	@Override
	public Object getItem(int itemPosition) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int itemPosition, View convertView, ViewGroup parent) {
		final PrizeDetail prizeDetail = prizeDetailList.get(itemPosition);
		ListItemView  listItemView;
		if (convertView == null) { 
			//将里面的控件都分解到相应的内容中
			convertView = listContainer.inflate(R.layout.lucky_draw_item, null);
			listItemView=new ListItemView();
			 listItemView.prizeName = (TextView)convertView.findViewById(R.id.luckyItemText);
			convertView.setTag(listItemView); //标记为唯一					
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		// Text and tag are set before initImage runs, because initImage captures the tag to match
		// its callback against.
		listItemView.prizeName.setText(prizeDetail.getBasPrizeDetailName());
		listItemView.prizeName.setTag(prizeDetail);
         listItemView.prizeName.setBackgroundResource(colors[itemPosition]);
		// getDimension returns pixels, so the text size below is applied with the pixel unit to
		// avoid scaling it a second time.
		listItemView.prizeName.setWidth((int)context.getResources().getDimension(R.dimen.width));
		listItemView.prizeName.setHeight((int)context.getResources().getDimension(R.dimen.height));
		listItemView.prizeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.space_10));
		// Prizes whose win description ends with the marker text get one font color, all others
		// the other color.
		if(prizeDetail.getBasPrizeDetailWinDesc().endsWith("我要抽")){//根据不同的状态使用不同颜色的字体
			listItemView.prizeName.setTextColor(context.getResources().getColor(R.color.lucky_draw_font_w));
		}else{
			listItemView.prizeName.setTextColor(context.getResources().getColor(R.color.lucky_draw_font));
		}
		
		String url = prizeDetail.getBasPrizeDetailPic();
		// An image is requested only for a non-null, non-empty URL.
		if(url != null && !url.equals("")){
			initImage(url, listItemView.prizeName);
		}
			
		listItemView.prizeName.setGravity(Gravity.CENTER);//设置文本居中对齐
		return convertView;
	}
	/**
	 * 加载图片
	 * @param urlNews
	 * @param tv
	 */
	private void initImage(String urlNews, final TextView tv){
		// The tag at request time is captured; in the callback, the reference comparison skips the
		// image if the recycled view has since been bound to a different prize.
		final Object rowTag = tv.getTag();
		asyncImageLoader.loadDrawable(context, urlNews, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (tv.getTag() == rowTag) {
					// The drawable is set as the top compound drawable, so it appears above the
					// prize name.
					tv.setCompoundDrawablesWithIntrinsicBounds(null, imageDrawable, null, null);
				}
			}
		});
	}

	static class ListItemView{				//自定义控件集合
		public ImageView prizeImage;
		public TextView prizeName;
	}

	
}
