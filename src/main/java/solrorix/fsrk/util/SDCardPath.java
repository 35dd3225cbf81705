/*
 * Builds external-storage paths and timestamped image names. It gives the storage root when
 * storage is mounted, the MyImages and MyImages_sl folders under a given root, and a jpg name from
 * the current local time.
 */
package solrorix.fsrk.util;

import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.xutils.common.util.LogUtil;

public class SDCardPath {
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir.toString();
	}

	/**
	 * Returns null instead of a path when the storage state is anything but mounted, so callers
	 * must check before building folders from it.
	 */
	public static String checkSDCard() {
		String sd = null;
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			LogUtil.d("SD card is not avaiable/writeable right now.");
			return sd;
		}else {
			File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
			return path.toString();
		}

	}

	/**
	 * Appends a folder to the given root, e.g. "/sdcard" gives "/sdcard/MyImages/"; the trailing
	 * slash lets a file name be concatenated directly.
	 */
	public static String getFilePath(String sdcard) {
		StringBuilder sb = new StringBuilder();
		sb.delete(0, sb.length());
		sb = sb.append(sdcard).append("/MyImages/");
		return sb.toString();
	}
	public static String getImgPath(String sdcard) {
		StringBuilder sb = new StringBuilder();
		sb.delete(0, sb.length());
		sb = sb.append(sdcard).append("/MyImages_sl/");
		return sb.toString();
	}

	/**
	 * Returns getUploadImageName() with ".jpg" appended, e.g. IMG_20240305_090702.jpg.
	 */
	public static String getImagePath(String filePath) {
		StringBuilder sb = new StringBuilder();
		sb.delete(0, sb.length());
		sb.append(getUploadImageName()+".jpg");
		return sb.toString();
	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1; local time 2024-03-05 09:07:02 yields
	 * IMG_20240305_090702.
	 */
	public static String getUploadImageName() {
		Calendar c = Calendar.getInstance(); // 获取系统的时间
		String imageName = String.format("IMG_%04d%02d%02d_%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
		LogUtil.d("系统时间=" + imageName);
		return imageName;
	}
}
