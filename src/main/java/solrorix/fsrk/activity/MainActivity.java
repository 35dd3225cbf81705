/*
 * Start screen that requests phone-state and location permissions and continues only when they are
 * granted. It then records the screen size, model and device id in MyApplication and registers
 * them through WebserviceUtils. After a one-second pause on a worker thread it opens Home_Activity
 * or Pagehome, depending on the "isSkipPage" preference. Devices without BLE get a toast through
 * handler message 17 and the screen closes; if permission is denied it only logs and stays open.
 */
package solrorix.fsrk.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;

import cn.jpush.android.api.InstrumentedActivity;

import com.teldario.temperature.R;
import com.itheima.upload.WebserviceUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.UtilSharedPreference;

public class MainActivity extends InstrumentedActivity {

    /**
     * Shows the no-BLE toast on the main thread for the worker in enterNextPage, which cannot show
     * it itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 17:
                    MyToast.show(MainActivity.this.getApplication(), R.string.noSupportBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                LogUtil.e("----------授权成功---------------");
                // Runs before enterNextPage so that the MyApplication screen and model fields are
                // set before the next screen opens.
                getPhoneState();
                enterNextPage();

            }

            @Override
            public void onDenied(List<String> permissions) {
                LogUtil.e("-----------授权失败---------------");
            }
        });
    }

    /**
     * 延迟1秒进入第二页
     */
    private void enterNextPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    LogUtil.e("support BLE");
                    try {
                        // The pause runs on the worker thread, so the UI stays responsive while
                        // this screen is shown.
                        Thread.sleep(1000);
                        // false opens Home_Activity and true opens Pagehome; this screen is
                        // finished in both cases.
                        boolean isSkip = UtilSharedPreference.getBooleanValue(MainActivity.this, "isSkipPage");
                        if (!isSkip) {
                            ScreenSwitch.switchActivity(MainActivity.this, Home_Activity.class, null);
                        } else {
                            ScreenSwitch.switchActivity(MainActivity.this, Pagehome.class, null);
                        }
                        ScreenSwitch.finish(MainActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("------------" + e.toString());
                    }
                } else {
                    handler.sendEmptyMessage(17);
                    ScreenSwitch.finish(MainActivity.this);
                }
            }
        }).start();

    }

    /**
     * 获取手机分辨率和设备信息
     */
    private void getPhoneState() {
        Display display = getWindowManager().getDefaultDisplay();
        MyApplication.screenWidth = display.getWidth();
        MyApplication.screenHeight = display.getHeight();
        MyApplication.PhoneModel = Build.MODEL;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        LogUtil.e(" screen : " + MyApplication.screenWidth + "   " + MyApplication.screenHeight + "   " +
                MyApplication.PhoneModel + "    " + tm.getDeviceId());
        // getDeviceId needs READ_PHONE_STATE, which is why this method is only called from
        // onGranted.
        String  sb            = tm.getDeviceId(); //取出IMEI
        String  mo            = Build.MODEL; // 手机型号
        LogUtil.d("deviceId" + sb + "     " + mo);
        WebserviceUtils webserviceUtils = new WebserviceUtils(this);
        // The same key string is passed to both setCode and getCode, so a change to it must be
        // made in both places.
        webserviceUtils.setCode(this, sb, "fsrk20150918android10v2.1.1", "Android", mo);
        webserviceUtils.getCode(this, "fsrk20150918android10v2.1.1");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending no-BLE toast if the activity is destroyed before the message is handled.
        handler.removeMessages(17);
    }
}
