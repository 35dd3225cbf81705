/*
 * Main screen, with three fragments (measurement, curve and more) in a NoScrollViewPager that is
 * driven by a radio-button tab bar. On creation it copies the saved account id and password into
 * MyApplication and sets the login flag. It tells the server whether this push device is online
 * for the account, and asks the user to turn on Bluetooth when BLE is supported but off. On each
 * resume it binds BluetoothService, whose connection stores the service in
 * MyApplication.bleService, and 300 ms later starts the service's timer. Child screens report back
 * through result codes 1 to 4, and each code refreshes a specific fragment.
 */
package solrorix.fsrk.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.teldario.temperature.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.adapter.PageAdapter;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.ClientManager;
import solrorix.fsrk.fragment.Curve_fragment;
import solrorix.fsrk.fragment.Measurement_fragment;
import solrorix.fsrk.fragment.More_fragment;
import solrorix.fsrk.service.BluetoothService;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.UtilSharedPreference;
import solrorix.fsrk.view.NoScrollViewPager;

public class Home_Activity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private NoScrollViewPager vpNoscroll;
    private RadioGroup rgTab;
    private RadioButton rbMeasurementTab;
    private RadioButton rbCurveTab;
    private RadioButton rbMoreTab;
    private List<Fragment> list_frag;
    private Measurement_fragment measure_frag;
    private More_fragment more_frag;
    private Curve_fragment curve_frag;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds. Starting at 0 makes
     * the first press always show the toast.
     */
    private long time = 0;
    /**
     * Request code for the Bluetooth-enable prompt, matched in onActivityResult so that a
     * cancelled prompt is ignored.
     */
    private int REQUEST_ENABLE_BT = 22;
    private Home_Activity context;
    /**
     * Set to true after a member is added (result 2) or data is deleted (result 4). It is shared
     * statically and is not cleared here.
     */
    public static boolean needUpdate = false;

    private void assignViews() {
        vpNoscroll = (NoScrollViewPager) findViewById(R.id.vp_noscroll);
        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        rbMeasurementTab = (RadioButton) findViewById(R.id.rb_measurement_tab);
        rbCurveTab = (RadioButton) findViewById(R.id.rb_curve_tab);
        rbMoreTab = (RadioButton) findViewById(R.id.rb_more_tab);
        // The first tab is checked before the listener is attached, so this initial check does not
        // call onCheckedChanged.
        rbMeasurementTab.setChecked(true);
        rgTab.setOnCheckedChangeListener(this);
        list_frag = new ArrayList<Fragment>();
        measure_frag = new Measurement_fragment();
        curve_frag = new Curve_fragment();
        more_frag = new More_fragment();
        // The order of the adds fixes the page indices 0, 1 and 2 that onCheckedChanged passes to
        // setCurrentItem.
        list_frag.add(measure_frag);
        list_frag.add(curve_frag);
        list_frag.add(more_frag);
        vpNoscroll.setAdapter(new PageAdapter(this.getSupportFragmentManager(), list_frag));
        // With three pages the limit is 2, which keeps every fragment alive. The tab handlers can
        // then call methods on the same fragment instances at any time.
        vpNoscroll.setOffscreenPageLimit(list_frag.size() - 1);
        vpNoscroll.setCurrentItem(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        context = this;

        // An empty saved id counts as logged out. Either way the values replace whatever
        // MyApplication held before.
        String accountid = UtilSharedPreference.getStringValue(context, "accountid", "");
        String accountpwd = UtilSharedPreference.getStringValue(context, "accountpwd", "");
        LogUtil.e("accountid=" + accountid);
        MyApplication.AccountId = accountid;
        MyApplication.AccountPwd = accountpwd;
        // A logged-in account resumes push and reports online=1. Otherwise it reports online=0.
        if (!accountid.equals("")) {
            MyApplication.LogIn = true;
            JPushInterface.resumePush(this);
            bindJPushDevices(1);
        } else {
            MyApplication.LogIn = false;
            bindJPushDevices(0);
        }
        boolean isSupportedBle = isSupportedBLE();
        LogUtil.e("----isSupportedBle----" + isSupportedBle);

        // The enable prompt only opens when BLE is supported and the client reports Bluetooth as
        // off. The user's answer comes back to onActivityResult with REQUEST_ENABLE_BT.
        if (isSupportedBle) {
            if (!ClientManager.getClient().isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

        assignViews();
    }

    /**
     * 绑定或解绑极光推送设备
     *
     * @param online 0：离线
     *               1：在线
     */
    private void bindJPushDevices(final int online) {

        // Nothing is sent until a push registration id exists. The request has the shape
        // {"action":"set_banding_device","params":{"accountid":...,"device":...,"online":0|1}}. It
        // runs on a worker thread, and its reply is ignored.
        if (MyApplication.RegisterId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject param = new JSONObject();
                        param.accumulate("accountid", MyApplication.AccountId);
                        param.accumulate("device", MyApplication.RegisterId);
                        param.accumulate("online", online);
                        json.accumulate("action", "set_banding_device");
                        json.accumulate("params", param);
                        LogUtil.e("-----json---" + json.toString());
                        ServerHttp.http(json);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("-----onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("-----onResume-------");
        // Binds on every resume. hasBind records the result so that onDestroy only unbinds when a
        // bind succeeded.
        hasBind = this.bindService(new Intent(context, BluetoothService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        LogUtil.e("绑定服务 ： " + hasBind);
        // The 300 ms delay gives onServiceConnected time to store the service. If it is still null
        // when the delay ends, startTimer is skipped for this resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.bleService != null) {
                    MyApplication.bleService.startTimer();
                    LogUtil.e("-----开始扫描----");
                }
            }
        }, 300);
    }

    private Handler handler = new Handler();

    /**
     * 此为监听两次退出程序
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断触发时间的间隔
            if (System.currentTimeMillis() - time >= 1000) {
                MyDialog.dismissLoadingDialog();
                time = System.currentTimeMillis();
                MyToast.show(context, R.string.to_exit);
                return flag;
            } else {
                System.exit(0);
                finishAffinity();
                LogUtil.e("exit");
            }
        }
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    private boolean hasBind = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Casts the binder to BLEBinder and publishes the service globally. A failed initialize is
        // only logged, so the service stays stored.
        public void onServiceConnected(ComponentName className, IBinder service) {
            MyApplication.bleService = ((BluetoothService.BLEBinder) service).getService();
            LogUtil.e("获取对象成功");
            if (!MyApplication.bleService.initialize()) {
                LogUtil.e("初始化失败");
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the delayed startTimer and onDestroy skip the service.
            MyApplication.bleService = null;
        }
    };

    /**
     * 检测当前手机是否支持ble 蓝牙,如果不支持则退出程序
     */
    private boolean isSupportedBLE() {
        boolean isSupport = false;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.noSupportBLE, Toast.LENGTH_SHORT).show();
            ScreenSwitch.finish(this);
        } else {
            isSupport = true;
        }
        return isSupport;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changing tabs moves the pager and refreshes the fragment shown: the measurement tab
        // reloads temperature data and the curve tab reloads member info. The more tab only
        // switches pages.
        switch (checkedId) {
            case R.id.rb_measurement_tab:
                vpNoscroll.setCurrentItem(0);
                measure_frag.initTempData();
                break;
            case R.id.rb_curve_tab:
                vpNoscroll.setCurrentItem(1);
                curve_frag.initMemMsg();
                break;
            case R.id.rb_more_tab:
                vpNoscroll.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode:" + requestCode + "    resultCode:" + resultCode + "  data:" + data);
        // A cancelled enable prompt returns early and skips the super call. The other branches
        // check resultCode only, whatever request started the child screen.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
            LogUtil.e("-------onActivityResult-------");
            return;
        } else if (resultCode == 1) {
            LogUtil.e("登录成功回调");
            MyApplication.LogIn = true;
            rbMeasurementTab.setChecked(true);
            more_frag.setVisibleExit();
            measure_frag.initMember(true, this);
        } else if (resultCode == 2) {
            LogUtil.e("*****添加成员回调*****");
            needUpdate = true;
            measure_frag.addMember(MyApplication.member);

        } else if (resultCode == 3) {
            LogUtil.e("*****编辑成员回调******");
            measure_frag.editMember(MyApplication.member);
        } else if (resultCode == 4) {
            LogUtil.e("*****删除数据回调******");
            needUpdate = true;
            curve_frag.initMemMsg();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy");
        // Dismisses the shared loading dialog and clears its static reference, so a later screen
        // does not keep a dialog tied to this one.
        MyDialog.dismissLoadingDialog();
        MyDialog.dialog = null;
        // Disconnects the BLE service before unbinding, and unbinds only when the bind in onResume
        // succeeded.
        if (MyApplication.bleService != null) {
            MyApplication.bleService.disconnect();
        }
        if (serviceConnection != null && hasBind) {
            unbindService(serviceConnection);
        }
    }

}
