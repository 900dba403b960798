/*
 * Shows one row per chat conversation. Each row has an avatar loaded by Universal Image Loader
 * with rounded corners, an unread-count badge over the avatar, the sender name, shortened content,
 * a relative send time and the unread count as text. Rows are recycled through a ListItemView
 * holder kept in the view's tag. The badge object also lives in the holder and is replaced on
 * every bind. AnimateFirstDisplayListener fades an avatar in only the first time its URI finishes
 * loading. It tracks those URIs in a static list that is shared by every adapter instance.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.raldevio.epz.R;
import com.raldevio.epz.bean.ChatMessage;
import com.raldevio.epz.common.ImageLoaderCompat;
import com.raldevio.epz.common.StringUtils;
import com.raldevio.epz.widget.BadgeView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListViewChatAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private List<ChatMessage> listItems; // 信息数据集合
	private int itemViewResource; // 自定义项视图源
	private ImageLoader mImageLoader; // 解析图片的类
	private DisplayImageOptions mOptions;
	private ImageLoadingListener animateFirstListener;

	/**
	 * listItemView的细节视图内容
	 */
	static class ListItemView {
		/**
		 * Filled in getView rather than at inflation. It stays null until a row is first bound.
		 */
		public BadgeView badgeView;
		public TextView author;
		public ImageView image;
		public TextView content;
		public TextView date;
		public TextView unreadCount;
	}

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewChatAdapter(Context context, List<ChatMessage> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		mImageLoader = ImageLoaderCompat.getInstance(context);
		// One placeholder drawable serves for loading, an empty URI and a failed load. Images are
		// cached in memory and on disc and drawn with a corner radius of 20.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.chat_default_img)
				.showImageForEmptyUri(R.drawable.chat_default_img)
				.showImageOnFail(R.drawable.chat_default_img)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.author = (TextView) convertView
					.findViewById(R.id.chat_listitem_author);
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.chat_listitem_img);
			listItemView.content = (TextView) convertView
					.findViewById(R.id.chat_listitem_content);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.chat_listitem_date);
			listItemView.unreadCount = (TextView) convertView
					.findViewById(R.id.chat_listitem_unreadcount);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		ChatMessage res = listItems.get(position);
		// 校验图片地址格式
		try {
			// The parsed URL is discarded. A malformed address only prints a stack trace, and the
			// displayImage call below runs in both cases.
			if (res.getImageUrl() != null
					&& !res.getImageUrl().equalsIgnoreCase("")) {
				new URL(res.getImageUrl());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// 加载图片
		mImageLoader.displayImage(res.getImageUrl(), listItemView.image,
				mOptions, animateFirstListener);
		// 红点的处理
		if (listItemView.badgeView != null) {
			listItemView.badgeView.toggle();
			listItemView.badgeView.hide();
		}
		listItemView.badgeView = new BadgeView(context, listItemView.image);
		listItemView.badgeView.setTextSize(10);
		// The unread count is a String. The same value is parsed as an int further down.
		listItemView.badgeView.setText(res.getUnreadCount());
		listItemView.badgeView.setBadgePosition(2);
		listItemView.badgeView.show();
		// 其他
		listItemView.author.setText(res.getSenderName());
		listItemView.author.setTag(res);
		// The &gt;, &lt; and &nbsp; entities are turned back into plain characters. Content must
		// be non-null.
		String displayContent = res.getContent().replaceAll("&gt;", ">")
				.replaceAll("&lt;", "<").replaceAll("&nbsp;", " ");
		if (displayContent.length() > 30) {
			displayContent = displayContent.substring(0, 29) + "...";
		}
		listItemView.content.setText(displayContent);
		listItemView.date.setText(StringUtils.friendly_time(res.getSendTime()));
		listItemView.unreadCount.setText(res.getUnreadCount());
		// parseInt throws on a null or non-numeric count. A zero count hides the badge that was
		// shown just above, and a non-zero count keeps it.
		if (Integer.parseInt(res.getUnreadCount()) != 0) {
			listItemView.badgeView.show();
		} else {
			listItemView.badgeView.hide();
		}
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static and synchronized, so image-loader callbacks from any adapter
		 * instance share it. It gains one entry per distinct URI and is never cleared here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped. Otherwise the image fades in over 500 ms only if its URI
			// is not yet in displayedImages.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
