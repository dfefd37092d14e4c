/*
 * Creates a mini-size thumbnail from a local video file and saves it to a target path, reporting
 * the thumbnail's width and height through a BitmapFactory.Options. saveVideoThumb calls
 * createVideoThumbnail and then BitmapUtils.saveBitmap, and returns null if either step fails.
 */
package com.calrelor.ginger.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

public class VideoThumbUtils {
	private static final String TAG = "Ginger.VideoUtils";
   
	public static BitmapFactory.Options saveVideoThumb(String vUrl, String targetPath){
		
		Bitmap thumb = VideoThumbUtils.createVideoThumbnail(vUrl);
		if (thumb == null) {
			LogUtils.warn(TAG, "save video thumb fail, create thumb FAIL, source path %s", vUrl);
			return null;
		}
		else {
			BitmapFactory.Options info = new BitmapFactory.Options();
			info.outWidth = thumb.getWidth();
			info.outHeight = thumb.getHeight();
			return BitmapUtils.saveBitmap(thumb, targetPath) ? info : null;
		}
	}
	
	public static Bitmap createVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		// An empty path or a missing file gives null without calling ThumbnailUtils.
		if (!TextUtils.isEmpty(videoPath)
				&& FileUtils.fileExists(videoPath)) {
			
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			LogUtils.info(TAG, "creata video thumb, result %s", 
					(bitmap == null) ? "null" : bitmap.getWidth() + "*" + bitmap.getHeight());
		}
		return bitmap;
	}
}
