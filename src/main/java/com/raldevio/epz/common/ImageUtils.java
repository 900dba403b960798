package com.raldevio.epz.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包：取相册图片的路径、生成缩略图、压缩保存上传用的图片。
 */
public class ImageUtils {

	/**
	 * 非标准的Uri（file://开头）直接取其文件路径，其他Uri返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri == null)
			return null;
		if ("file".equalsIgnoreCase(mUri.getScheme())) {
			return mUri.getPath();
		}
		return null;
	}

	/**
	 * 通过媒体库查询标准Uri（content://）对应的图片文件路径，查不到时返回空串
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String imagePath = "";
		if (uri == null)
			return imagePath;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(columnIndex);
				if (path != null)
					imagePath = path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imagePath;
	}

	/**
	 * 取媒体库为该文件名的图片生成的缩略图
	 * 
	 * @param imgName 图片文件名
	 * @param kind MediaStore.Images.Thumbnails.MICRO_KIND 或 MINI_KIND
	 * @return 媒体库中没有该图片时返回null
	 */
	public static Bitmap loadImgThumbnail(Context context, String imgName, int kind) {
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(imgName))
			return null;
		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bitmap;
	}

	/**
	 * 读取图片文件并缩小到不超过 w×h（保持比例），文件不存在或无法解码时返回null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		if (StringUtils.isEmpty(filePath) || !new File(filePath).exists())
			return null;
		Bitmap bitmap = decodeSampled(filePath, w, h);
		if (bitmap == null)
			return null;
		return zoomToFit(bitmap, w, h);
	}

	/**
	 * 读取应用私有目录（files）中的图片
	 * 
	 * @param fileName 文件名
	 * @return 文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = context.openFileInput(fileName);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * 生成上传用的图片：宽度超过 square_size 时按比例缩到该宽度，以JPEG质量 quality 保存
	 * 
	 * @param largeImagePath 原图路径
	 * @param thumbfilePath 生成的图片路径
	 * @param square_size 最大宽度
	 * @param quality JPEG质量 0-100
	 * @throws IOException 原图无法读取或无法写入时
	 */
	public static void createImageThumbnail(Context context, String largeImagePath,
			String thumbfilePath, int square_size, int quality) throws IOException {
		if (StringUtils.isEmpty(largeImagePath) || !new File(largeImagePath).exists())
			throw new IOException("图片不存在：" + largeImagePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(largeImagePath, opts);
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		if (srcWidth <= 0 || srcHeight <= 0)
			throw new IOException("无法读取图片：" + largeImagePath);

		Bitmap bitmap;
		if (srcWidth > square_size) {
			int dstHeight = (int) ((long) srcHeight * square_size / srcWidth);
			bitmap = decodeSampled(largeImagePath, square_size, dstHeight);
			if (bitmap == null)
				throw new IOException("无法读取图片：" + largeImagePath);
			if (bitmap.getWidth() != square_size) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, square_size, Math.max(dstHeight, 1), true);
				if (scaled != bitmap)
					bitmap.recycle();
				bitmap = scaled;
			}
		} else {
			bitmap = BitmapFactory.decodeFile(largeImagePath);
			if (bitmap == null)
				throw new IOException("无法读取图片：" + largeImagePath);
		}

		File thumbFile = new File(thumbfilePath);
		File parent = thumbFile.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream fos = new FileOutputStream(thumbFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
			bitmap.recycle();
		}
	}

	/**
	 * 按目标尺寸取2的幂的采样率解码，解码结果不小于目标尺寸的一半
	 */
	private static Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (opts.outWidth / (sampleSize * 2) >= reqWidth
					&& opts.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/**
	 * 大于 w×h 时按比例缩小到刚好放下，否则原样返回
	 */
	private static Bitmap zoomToFit(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (w <= 0 || h <= 0 || (width <= w && height <= h))
			return bitmap;
		float scale = Math.min((float) w / width, (float) h / height);
		int dstWidth = Math.max(1, Math.round(width * scale));
		int dstHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
