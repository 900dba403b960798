/*
 * Feeds a Gallery with advert images and repeats the advert list endlessly: it reports a huge
 * count and wraps each position with modulo. Each call builds a fresh ImageView tagged with its
 * image URL. The async loader either returns a cached drawable at once or calls back later, and
 * the callback finds the view by that URL tag inside the gallery. When nothing is cached, an image
 * file already saved under the app files directory is used instead.
 */
package com.raldevio.epz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldevio.epz.bean.AdvertList;
import com.raldevio.epz.common.AsyncImageLoader;
import com.raldevio.epz.common.FileUtils;
import com.raldevio.epz.common.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdvGalleryAdapter extends BaseAdapter {

	Context context = null;
	Gallery gallery = null;

	private List<AdvertList.Advert> lvAdvertData = new ArrayList<AdvertList.Advert>();

	private AsyncImageLoader asyncImageLoader;

	// 构造方法,创建一个adapter对象时,可以进行一些所需要的初始化工作
	public AdvGalleryAdapter(Context cnt, List<AdvertList.Advert> lvData, Gallery currGallery) {
		context = cnt;
		gallery = currGallery;
		asyncImageLoader = new AsyncImageLoader();
		lvAdvertData = lvData;
	}

	// 在静态数组有一个元素能够正确获得数据的时候返回最大值,
	// 这样做可以使这个gallery在第一个和最后一个选项的左右滑动时达到无限滑动的效果
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// getItem does not wrap the position, so callers must pass positions below the list size;
		// getView does its own wrapping.
		return lvAdvertData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(context);
		String curr_URL = "http://www.app.example/image01.png";
		if (lvAdvertData.size() != 0) {
			// Example: with 3 adverts, position 7 gives 7 % 3 = 1, the second advert. The tag is
			// set only when data exists, so with an empty list no view can be found by the
			// callback.
			AdvertList.Advert item = lvAdvertData.get(position % lvAdvertData.size());
			curr_URL = item.getImageUrl();
			image.setTag(curr_URL);
		}

		//网络图片异步下载
		Drawable cacheImage = asyncImageLoader.loadDrawable(context,
				curr_URL, new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面的方法会执行
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// The callback can run after this view was scrolled off or rebuilt, so it
						// looks the view up by URL tag instead of holding image. A null lookup
						// means no current view wants this image.
						ImageView imageViewByTag = (ImageView) gallery
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
							notifyDataSetChanged();
						}
					}
				});
		if (cacheImage != null) {
			image.setImageDrawable(cacheImage);
		}else{
			// Fallback: the file name derived from the URL is looked up in the app's private files
			// directory and decoded from there.
			String filename = FileUtils.getFileName(curr_URL);
			String filepath = context.getFilesDir() + File.separator	+ filename;
			File file = new File(filepath);
			//存在文件
			if(file.exists()){
				Bitmap bmp = ImageUtils.getBitmap(context, filename);
				Drawable drawable = new BitmapDrawable(bmp);
				image.setImageDrawable(drawable);
			}
		}
		image.setAdjustViewBounds(true);
		image.setLayoutParams(new Gallery.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// 在初始化image的时候就设置好图像拉伸的参数适应image的高度而不会丢掉图片的中间部分
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		return image;
	}
}
