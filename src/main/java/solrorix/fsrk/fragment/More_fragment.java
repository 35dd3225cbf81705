/*
 * Shows the settings page: a title bar, two entries that open the about screen, a logout button
 * that is visible only while logged in, and a radio pair that picks Celsius or Fahrenheit.
 * onCreateView inflates the layout and hands off to assignViews, which finds the views, restores
 * the unit choice from MyApplication.isCentigrade and then attaches the listeners. Picking a unit
 * updates that shared flag and the "isCentigrade" preference. Logout asks for confirmation, then
 * on a worker thread tells the server this device is offline. It clears the stored login only when
 * there is no push registration id or the server answers error code "0", then returns to the UI
 * thread to open the login screen.
 */
package solrorix.fsrk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.teldario.temperature.R;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import solrorix.fsrk.activity.About_Activity;
import solrorix.fsrk.activity.Login_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.Tools;
import solrorix.fsrk.util.UtilSharedPreference;

public class More_fragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {



	private View view;

	private RadioGroup radioGroup2;
	private RadioButton radioCentigrade,radioFahrenheit;

	private Button tvLeftBar;
	private TextView tvTitleBar;

	private RelativeLayout relaAboutus;
	private Button btExitloginAbout,bt_aboutus;


	/**
	 * Every lookup goes through the field view, so this must run only after onCreateView has
	 * inflated the layout, which is the one place it is called.
	 */
	private void assignViews() {
		tvLeftBar = (Button) view.findViewById(R.id.tv_left_bar);
		tvTitleBar = (TextView) view.findViewById(R.id.tv_title_bar);
		tvLeftBar.setVisibility(View.GONE);
		tvTitleBar.setText(R.string.more);

		relaAboutus = (RelativeLayout) view.findViewById(R.id.rela_aboutus);
		btExitloginAbout = (Button) view.findViewById(R.id.bt_exitlogin_about);
		bt_aboutus = (Button) view.findViewById(R.id.bt_aboutus);


		radioGroup2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
		radioFahrenheit = (RadioButton)view.findViewById(R.id.radio_kg);
		radioCentigrade = (RadioButton)view.findViewById(R.id.radio_lb);

		/**
		 * 判断是华氏度还是摄氏度
		 */
		if (MyApplication.isCentigrade){
			// The ids radio_lb and radio_kg stand for Celsius and Fahrenheit, as in onCheckedChanged.
			// The change listener is attached only further down, so restoring the saved state here
			// does not fire it and write the value back.
			radioCentigrade.setChecked(true);
			radioFahrenheit.setChecked(false);
		}else {
			radioFahrenheit.setChecked(true);
			radioCentigrade.setChecked(false);
		}

		relaAboutus.setOnClickListener(this);
		btExitloginAbout.setOnClickListener(this);
		bt_aboutus.setOnClickListener(this);
		radioGroup2.setOnCheckedChangeListener(this);

		// Kept last because it reads btExitloginAbout, which is only found a few lines above.
		setVisibleExit();
	}

	/**
	 * 判断是否显示退出登录的按钮
	 */
	public void setVisibleExit(){
		if(MyApplication.LogIn){
			btExitloginAbout.setVisibility(View.VISIBLE);
		}else{
			btExitloginAbout.setVisibility(View.GONE);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.more, container, false);
		assignViews();
		return view;
	}


	@Override
	public void onClick(final View v) {
		// The about row and the about button lead to the same screen. The logout button only opens
		// a confirmation dialog here; the real logout starts from the dialog's confirm handler.
		switch (v.getId()) {
			case R.id.rela_aboutus:
				ScreenSwitch.switchActivity(getActivity(), About_Activity.class, null);
				break;
			case R.id.bt_aboutus:
				ScreenSwitch.switchActivity(getActivity(), About_Activity.class, null);
				break;
			case R.id.bt_exitlogin_about:
                // A title-less dialog that also closes on a touch outside it. Cancel only
                // dismisses it, while confirm dismisses it, shows the loading dialog and starts
                // the server call.
                final Dialog dialog = new Dialog(getActivity(), R.style.no_title);
                dialog.getWindow().setWindowAnimations(R.style.dialog_menu_animstyle);
                dialog.setCanceledOnTouchOutside(true);
                // This local view shadows the fragment's view field, so the lookups below search
                // the dialog's layout, not the page.
                View view = View.inflate(getActivity(), R.layout.poptips,
                    null);
                dialog.setContentView(view);
                dialog.show();
                ((TextView) view.findViewById(R.id.tv_toptitle_poptip))
                     .setText(R.string.whetherExit);
                // 取消
                view.findViewById(R.id.tv_no_poptip).setOnClickListener(
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          dialog.dismiss();
                      }
                  });
                // 确定
                view.findViewById(R.id.tv_yes_poptip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The loading dialog shown here is closed by whichever result branch
                        // bindJPushDevices posts back to the UI thread.
                        MyDialog.showLoadingDialog(getContext());
                        bindJPushDevices(0);
                    }
                });
				break;
		}
	}

	/**
	 * 绑定设备（退出登录）
	 */
	private void bindJPushDevices(final int online){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					JSONObject param = new JSONObject();
					param.accumulate("accountid", MyApplication.AccountId);
					param.accumulate("device", MyApplication.RegisterId);
					param.accumulate("online", online); //0:退出
					json.accumulate("action", "set_banding_device");
					json.accumulate("params", param);
					// Without a push registration id no device was bound, so nothing is sent to the
					// server and the local logout goes ahead.
					final String result = MyApplication.RegisterId == null ? "" : Tools.removeBOM(ServerHttp.http(json));
					// Otherwise local logout happens only when the server's error code is "0". Any
					// other reply leaves the stored credentials and the LogIn flag untouched.
					if (MyApplication.RegisterId == null || Tools.getErrorCode(result).equals("0")) { //绑定成功
						// bleService is null when the Bluetooth service was never bound. When it
						// is set, disconnect closes the GATT link and stopTimer halts the periodic
						// rescans, so the thermometer is not reconnected after logout.
						if(MyApplication.bleService!=null) {
							MyApplication.bleService.disconnect();
							MyApplication.bleService.stopTimer();
						}

							/*---------当前页清空-----------*/
						UtilSharedPreference.saveString(getActivity(), "account", "");
						UtilSharedPreference.saveString(getActivity(), "accountid", "");
						UtilSharedPreference.saveString(getActivity(), "accountpwd", "");
						UtilSharedPreference.saveString(getActivity(), "loginPwd", "");
						MyApplication.LogIn = false;
						MyApplication.member = null;
						getActivity().sendBroadcast(new Intent("ble.exit"));

						JPushInterface.stopPush(getContext());

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyDialog.dismissLoadingDialog();
								ScreenSwitch.switchActivity(getActivity(), Login_Activity.class, null);
								setVisibleExit();
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyDialog.dismissLoadingDialog();
								// A result equal to the string "Exception" shows the no-network
								// message. Any other failed reply shows the generic error.
								MyToast.show(getActivity(), result.equals("Exception") ? R.string.no_network : R.string.else_err);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * RadioGroup 选择按钮监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
         // radio_lb selects Celsius and radio_kg selects Fahrenheit. Each branch sets the
         // in-memory flag that assignViews reads and saves it under "isCentigrade". Any other id
         // changes nothing.
         switch (checkedId){
			 case R.id.radio_lb :  //摄氏度
				 MyApplication.isCentigrade = true;
				 UtilSharedPreference.saveBoolean(getContext(),"isCentigrade",true);   //保存状态
				 Logger.e("-------摄氏度-------");
				 break;

			 case R.id.radio_kg://华氏度
				 Logger.e("-------华氏度-------");
				 MyApplication.isCentigrade = false;
				 UtilSharedPreference.saveBoolean(getContext(),"isCentigrade",false);
				 break;
		 }

	}


}
