/*
 * Verifies a phone number by SMS before a password reset. Tapping send-code first asks the server
 * on a worker thread whether the number is registered. The reply goes to the handler as message 4,
 * and only an error code of "-2" starts the SMS request and a 60-second countdown on the send-code
 * label. Tapping next submits the typed code to SMSSDK with the area code. The SMSSDK callback
 * then either stores the phone in MyApplication.resetPhone and opens ResetPwd_Activity, or posts
 * message 3 to report the failure. Handler message numbers link the timer, the worker thread and
 * the callback to the screen: 1 for a tick, 2 for countdown end, 3 for failure and 4 for the
 * server reply.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.teldario.temperature.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.Tools;
import solrorix.fsrk.util.UtilSharedPreference;

public class GetCode_Activity extends BaseActivity implements View.OnClickListener {
    private Button tvLeftBar;
    private TextView tvTitleBar;

    private EditText etPhoneGetcode;
    private EditText etCodeGetcode;
    private TextView etSendcodeGetcode;
    private Button btNextGetcode;

    /**
     * Captured from the input fields on every click and then read by the worker thread and
     * sendCode, so they hold the values from the most recent tap.
     */
    private String phone;
    private String areaCode;

    /**
     * Seconds left before another code may be requested. sendCode resets it to 60, and the timer
     * task decrements it.
     */
    private int countdown = 60;

    /**
     * The timer and its task are both null exactly when no countdown is running. sendCode uses
     * that to refuse a second request, and stopTimer restores it.
     */
    private Timer codeTimer;//验证码倒计时
    private TimerTask codeTimerTask;//验证码倒计时
    /**
     * The raw server reply, with any BOM stripped, written on the worker thread and read by
     * handler message 4.
     */
    private String RECODE;
    private EditText et_area_getcode;

    private void assignViews() {
        /** Back */
        tvLeftBar = (Button) findViewById(R.id.tv_left_bar);
        tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
        tvTitleBar.setText(R.string.findpwd);
        tvLeftBar.setOnClickListener(this);
        tvLeftBar.setBackgroundResource(R.drawable.return_one);

        /** Main  */
        etPhoneGetcode = (EditText) findViewById(R.id.et_phone_getcode);
        et_area_getcode = (EditText) findViewById(R.id.et_area_getcode);
        // Prefills the phone field with the saved login account, or leaves it empty when nothing
        // is stored.
        etPhoneGetcode.setText(UtilSharedPreference.getStringValue(GetCode_Activity.this, "loginAccount", ""));
        etCodeGetcode = (EditText) findViewById(R.id.et_code_getcode);
        etSendcodeGetcode = (TextView) findViewById(R.id.et_sendcode_getcode);
        btNextGetcode = (Button) findViewById(R.id.bt_next_getcode);
        btNextGetcode.setOnClickListener(this);
        etSendcodeGetcode.setOnClickListener(this);
        etCodeGetcode.addTextChangedListener(textWatcher);
        etPhoneGetcode.addTextChangedListener(textWatcher);
        // The next button starts out disabled. setOnClickListener has just made it clickable, and
        // textWatcher enables it again once both the phone and the code are typed.
        btNextGetcode.setClickable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getcode);
        assignViews();
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // Success on EVENT_SUBMIT_VERIFICATION_CODE means the code matched. Success on
        // EVENT_GET_VERIFICATION_CODE is only logged. Any non-complete result casts data to
        // Throwable and then posts message 3, which dismisses the loading dialog and shows the
        // failure toast.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                super.afterEvent(event, result, data);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        LogUtil.d("验证码验证成功");
                        MyDialog.dismissLoadingDialog();
                        // The phone is stored before the switch, so the next screen can read it
                        // from MyApplication.resetPhone.
                        MyApplication.resetPhone = etPhoneGetcode.getText().toString();
                        ScreenSwitch.finish(GetCode_Activity.this);
                        ScreenSwitch.switchActivity(GetCode_Activity.this, ResetPwd_Activity.class, null);
                        // Stops the countdown so its task stops posting ticks for this screen.
                        stopTimer();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//如果是获取验证码回调
                        LogUtil.d("获取验证码成功");
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                    LogUtil.d("验证码 验证错误");
                    handler.sendEmptyMessage(3);
                }
            }
        };
        SMSSDK.registerEventHandler(eventHandler); //注册短信回调
    }


    /**
     * Watches only the phone and code fields, not the area code. The button becomes clickable when
     * both fields are non-empty and is disabled as soon as either one is empty; the area code is
     * checked on click instead.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etCodeGetcode.getText().toString().length() > 0 && etPhoneGetcode.getText().toString().length() > 0) {
                if (!btNextGetcode.isClickable()) {
                    btNextGetcode.setClickable(true);
                }
            } else {
                if (btNextGetcode.isClickable()) {
                    btNextGetcode.setClickable(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onClick(View v) {
        // All three fields are read on every click, including back, so phone and areaCode always
        // match what was on screen at the last tap.
        phone = etPhoneGetcode.getText().toString();
        areaCode = et_area_getcode.getText().toString();
        String code = etCodeGetcode.getText().toString();
        switch (v.getId()) {
            case R.id.et_sendcode_getcode:
                LogUtil.d("Click 获取验证码");
                // The phone must be non-empty and pass Tools.isNumeric before any request is sent.
                // Otherwise the no_phone toast is shown and nothing is sent.
                if (!phone.equals("") && Tools.isNumeric(phone)) {
                    // The server call runs off the main thread. Its JSON has the shape
                    // {"action":"query_register","params":{"mobile":phone}}, and the result
                    // reaches the UI only through handler message 4. Any exception is printed, and
                    // then no message is sent.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject();
                                JSONObject param = new JSONObject();
                                param.accumulate("mobile", phone);
                                json.accumulate("action", "query_register");
                                json.accumulate("params", param);
                                LogUtil.e("Json===" + json);
                                RECODE = Tools.removeBOM(ServerHttp.http(json));
                                LogUtil.e("RECODE===" + RECODE);
                                handler.sendEmptyMessage(4);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    MyToast.show(this.getApplication(), R.string.no_phone);
                }
                break;
            case R.id.bt_next_getcode:
                // The area code is checked before the phone, so when both are invalid only the
                // no_areaCode toast appears.
                if (!areaCode.equals("") && Tools.isNumeric(areaCode)) {
                    if (!phone.equals("") && Tools.isNumeric(phone)) {
                        // The loading dialog stays open until the SMSSDK callback dismisses it, on
                        // success directly or on failure through message 3.
                        MyDialog.showLoadingDialog(this);
                        //判断验证码
                        SMSSDK.submitVerificationCode(areaCode, phone, code);
                    } else {
                        MyToast.show(this.getApplication(), R.string.no_phone);
                    }
                } else {
                    MyToast.show(this.getApplication(), R.string.no_areaCode);
                }
                break;
            case R.id.tv_left_bar:
                ScreenSwitch.finish(this);
                break;

            default:
                break;
        }

    }

    /**
     * Does nothing while a countdown is active, so repeated taps cannot request a second SMS. Each
     * run creates a new Timer and TimerTask, because a cancelled Timer or an already-scheduled
     * TimerTask cannot be scheduled again.
     */
    private void sendCode() {
        if (codeTimer == null && codeTimerTask == null) {
            SMSSDK.getVerificationCode(areaCode, phone);
            LogUtil.d("正在获取验证码...");
            countdown = 60;

            //倒计时定时器
            if (codeTimer == null) {
                codeTimer = new Timer();
            }
            if (codeTimerTask == null) {
                // Counting from 60, ticks one to fifty-nine lower the count to 59 and then down to
                // 1, showing "59s" through "1s". The sixtieth tick, when countdown is 1, restores
                // the label through message 2 and stops the timer, about 59.5 seconds after the
                // start.
                codeTimerTask = new TimerTask() {
                    public void run() {
                        LogUtil.i("countdown = " + countdown);
                        if (countdown != 1) {
                            countdown--;
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                            stopTimer();
                        }
                    }
                };
            }

            if (codeTimer != null && codeTimerTask != null) {
                LogUtil.d("定时器不为空 ... " + " 执行定时器");
                // The first tick comes after 500 ms and each later one 1000 ms apart, on the
                // Timer's own thread, so UI updates go through the handler.
                codeTimer.schedule(codeTimerTask, 500, 1000);
            }
        }

    }

    /**
     * Cancels and clears both objects, which lets sendCode start a new countdown. Calling it when
     * nothing is running does nothing.
     */
    private void stopTimer() {
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        if (codeTimerTask != null) {
            codeTimerTask.cancel();
            codeTimerTask = null;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    etSendcodeGetcode.setText(countdown + "s");
                    break;
                case 2:
                    etSendcodeGetcode.setText(R.string.getcodeAgain);
                    break;
                case 3:
                    MyDialog.dismissLoadingDialog();
                    MyToast.show(GetCode_Activity.this.getApplication(), R.string.code_failed);
                    break;
                case 4:
                    // A reply equal to the literal "Exception" counts as a network failure.
                    // Otherwise Tools.getErrorCode decides: "-2" sends the SMS code, "-1" shows a
                    // generic error, and any other code shows not registered.
                    if (RECODE.equals("Exception")) {
                        MyToast.show(GetCode_Activity.this.getApplication(), R.string.no_network);
                    } else {
                        if (Tools.getErrorCode(RECODE).equals("-2")) {
                            LogUtil.e("PHONE===" + phone);
                            sendCode();
                        } else if (Tools.getErrorCode(RECODE).equals("-1")) {
                            MyToast.show(GetCode_Activity.this.getApplication(), R.string.else_err);
                        } else {
                            MyToast.show(GetCode_Activity.this.getApplication(), R.string.not_registered);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(" onDestroy");
        // Stops the countdown so the timer thread stops posting to the handler once the screen is
        // gone, and then drops every SMSSDK event handler registered in onCreate.
        stopTimer();
        SMSSDK.unregisterAllEventHandler();
    }
}
