package solrorix.fsrk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the system screens that take a member's photo: the gallery, the camera and the crop
 * screen. The request codes are the ones MemberEdit_Activity.onActivityResult handles.
 */
public class HeadIconUtils {
	public static final int REQUEST_GALLERY = 17;
	public static final int REQUEST_CAMERA = 34;
	public static final int REQUEST_CROP_DATA = 51;
	public static final int REQUEST_CROP_FILE = 85;
	private static final int SIZE = 150;

	/** Picks an image from the gallery. */
	public static void gallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/** Takes a photo into the given file. */
	public static void camera(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** Crops the image square; the result carries the bitmap in the "data" extra. */
	public static void cropPhoto(Activity activity, Uri uri) {
		Intent intent = cropIntent(uri);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP_DATA);
	}

	/** From Android N: crops the file into itself. */
	public static void cropPicture(Activity activity, File file) {
		Uri uri = uriOf(activity, file);
		Intent intent = cropIntent(uri);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CROP_FILE);
	}

	private static Intent cropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", SIZE);
		intent.putExtra("outputY", SIZE);
		return intent;
	}

	private static Uri uriOf(Activity activity, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}
}
