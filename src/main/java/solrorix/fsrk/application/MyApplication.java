package solrorix.fsrk.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import cn.jpush.android.api.JPushInterface;

import com.teldario.temperature.R;

import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.service.BluetoothService;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.UtilSharedPreference;

/**
 * The application: app-wide state shared by the screens, the fragments and BluetoothService.
 */
public class MyApplication extends Application {
	public static String AccountId = "";
	public static String AccountPwd = "";
	public static boolean LogIn = false;
	/** Push registration id; device binding is skipped while it is null. */
	public static String RegisterId;
	/** The selected family member, or null when there is none. */
	public static MemberJavaBean.Member member;
	/** True when MemberEdit_Activity adds a member, false when it edits MyApplication.member. */
	public static boolean isADD = false;
	public static String resetPhone;
	/** The year Record_Activity lists, as four digits. */
	public static String Year;
	public static boolean isCentigrade = true;
	/** True when the last reading came from the FSRKB-EWQ02 thermometer. */
	public static boolean isDimi = false;
	/** Fever bands in °C; selectMember sets lowFever and hypothermia by the member's age. */
	public static float highFever = 39.0f;
	public static float lowFever = 37.7f;
	public static float hypothermia = 35.9f;
	/** True while notifications from the thermometer are enabled. */
	public static boolean Chable = false;
	public static BluetoothService bleService;
	public static BluetoothAdapter mBluetoothAdapter;
	public static String Address;
	public static int screenWidth, screenHeight;
	public static String PhoneModel;

	@Override
	public void onCreate() {
		super.onCreate();
		ServerHttp.url = getString(R.string.server_url);
		isCentigrade = UtilSharedPreference.getBooleanValue(this, "isCentigrade", true);
		JPushInterface.init(this);
		RegisterId = JPushInterface.getRegistrationID(this);
	}
}
