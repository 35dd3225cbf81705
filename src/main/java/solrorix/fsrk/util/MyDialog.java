/*
 * Builds and shows Android dialogs: a plain titled alert, a spinning loading dialog, a spinning
 * progress dialog with text, and a bottom sheet offering camera or gallery. The loading dialog is
 * kept in the static dialog field, so showLoadingDialog and dismissLoadingDialog pair up across
 * callers. The other dialogs are only returned, so their callers must keep and dismiss them. The
 * camera and gallery choices go through takePhoto and selectPhoto. Both ask Acp for storage and
 * camera permissions and hand off to HeadIconUtils when permission is granted.
 */
package solrorix.fsrk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldario.temperature.R;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

import org.xutils.common.util.LogUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyDialog {
	/**
	 * Holds only the latest loading dialog. Each showLoadingDialog call dismisses the one before
	 * it, so dismissLoadingDialog closes the one on screen.
	 */
	public static Dialog dialog;
	private static File tmpFile = null;
	/**
	 * builder.show() both creates and displays the alert, so the returned dialog is already on
	 * screen, with a title and no buttons.
	 */
	public static AlertDialog showDialog_State(Context context, String title) {
		AlertDialog.Builder builder = new Builder(context);
		builder.setTitle(title);
		AlertDialog dialog = builder.show();
		return dialog;
	}

	/**
	 * Dismisses any loading dialog still visible, then shows a new one whose ImageView spins with
	 * the progress animation; the linear interpolator keeps the rotation at an even speed instead
	 * of easing.
	 */
	public static Dialog showLoadingDialog(Context context) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.no_title1);
		View view = View.inflate(context, R.layout.dialog_pro, null);
		ImageView ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
		// 启动动画
		@SuppressLint("ResourceType") Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress);
		LinearInterpolator linin = new LinearInterpolator();
		rotateAnimation.setInterpolator(linin);
		ivProgress.startAnimation(rotateAnimation);

		// Neither the back key nor an outside tap closes it, so it stays until
		// dismissLoadingDialog runs or the returned dialog is dismissed.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Returning true consumes every touch event that reaches the dialog's content view.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * Closes only the dialog saved by the latest showLoadingDialog; when none is showing it just
	 * logs.
	 */
	public static void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		LogUtil.e("*****dismissLoadingDialog****");
	}

	/**
	 * Unlike showLoadingDialog, this dialog is not stored in the static field, so
	 * dismissLoadingDialog cannot close it and the caller must dismiss the returned one.
	 */
	public static Dialog showProgress_text(Context context) {
		Dialog dialog = new Dialog(context, R.style.no_title1);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		LinearLayout view = (LinearLayout) View.inflate(context, R.layout.dialog_pro_text, null);
		@SuppressLint("ResourceType") Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress);
		LinearInterpolator linin = new LinearInterpolator();
		rotateAnimation.setInterpolator(linin);
		ImageView iv_textprogress = (ImageView) view.findViewById(R.id.iv_textprogress);
		iv_textprogress.startAnimation(rotateAnimation);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();
		return dialog;

	}

	@SuppressLint("NewApi")
	public static Dialog showDialog(final Activity context, final File imgFile) {
		// Unlike the loading dialogs, this sheet closes on back or an outside tap; its window uses
		// dialog_menu_animstyle and bottom gravity.
		final Dialog dialog = new Dialog(context, R.style.no_title);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window win = dialog.getWindow();
		win.setWindowAnimations(R.style.dialog_menu_animstyle);
		// 对话框显示在底部
		win.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(R.layout.camera, null);
		TextView gallery = (TextView) view.findViewById(R.id.bt_xcxz_dialog);
		TextView camera = (TextView) view.findViewById(R.id.bt_xjpz_dialog);
		TextView cancel = (TextView) view.findViewById(R.id.bt_cancel_dialog);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 现场拍照
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed right after the permission request starts, and the
				// outcome is handled by takePhoto's listener, not by this dialog.
				MyDialog.takePhoto(context, imgFile);
				dialog.dismiss();
			}
		});
		// 相册选择
		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("相机拍照");
				selectPhoto(context);
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}
	/**
	 * Requests read and write external storage plus camera together; on grant HeadIconUtils.camera
	 * receives the activity and the target file, while a denial is only logged.
	 */
	private static void takePhoto(final Activity context, final File imageFile)
	{
	    Acp.getInstance(context).request(new AcpOptions.Builder()
	    		.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
	        .build(),
	        new AcpListener() {
	          @Override
	          public void onGranted() {
	        	  LogUtil.e("---------从相机选择图片-----onGranted------------");
	        	  HeadIconUtils.camera(context, imageFile);
	          }
	          @Override
	          public void onDenied(List<String> permissions) {
	        	  LogUtil.d("--------从相机选择图片--onDenied------------");
	          }
	        });
	}

	/**
	 * Same permission set as takePhoto, then opens HeadIconUtils.gallery. A denial is only
	 * logged.
	 */
	protected static void selectPhoto(final Activity context) {
		Acp.getInstance(context).request(new AcpOptions.Builder()
	    		.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
	        .build(),
	        new AcpListener() {
	          @Override
	          public void onGranted() {
	        	  HeadIconUtils.gallery(context);
	        	  LogUtil.d("--------camera--onGranted------------");
	          }
	          @Override
	          public void onDenied(List<String> permissions) {
	            LogUtil.d("--------camera--onDenied------------");
	          }
	        });
	}
}
