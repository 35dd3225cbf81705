/*
 * Signs a user in with either a phone number and password or a third-party user id, sending a JSON
 * request to the server on a background thread. Each worker stores the reply in the shared RECODE
 * field and then posts message 17 (phone login) or 34 (third-party login) to the handler, which
 * reads RECODE on the main thread. On error code "0" the handler takes the account id from the
 * first params entry and stores it with the hashed password in MyApplication and shared
 * preferences. It then binds the push device and finishes with result 1. A text watcher keeps the
 * login button unclickable while either field is empty, and onDestroy nulls the handler so that
 * replies arriving later are dropped.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.teldario.temperature.R;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.Land_JavaBean;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.Tools;
import solrorix.fsrk.util.UtilSharedPreference;

import signin.ThirdPartySignIn;

public class Login_Activity extends BaseActivity implements View.OnClickListener {

    private Button    tvLeftBar;       // 标题栏 --返回
    private TextView  tvTitleBar;      // 标题栏 --标题
    private EditText  etPhoneLogin;    // 手机号
    private EditText  etPwdLogin;      // 密码
    private Button    btLoginLogin;
    private TextView  tvRegisterLogin;
    private TextView  tvForgetpwdLogin;
    /**
     * Set only by the phone-login click, so the third-party path saves whatever value this last
     * held, which is "" if the login button was never pressed.
     */
    private String    account   = "";  // 输入的手机号
    /**
     * Holds the MD5 hash of the password, never the typed text; the phone login sets it from the
     * field, otherLogin from the hash of its own constant, and the handler copies it into
     * AccountPwd and preferences.
     */
    private String    pwd       = "";  // 密码
    /**
     * Raw server reply with its BOM removed; a worker thread writes it before sending 17 or 34,
     * and handleMessage reads it, treating the value "Exception" as a network failure.
     */
    private String    RECODE;
    private RelativeLayout iv_share_qq;
    private RelativeLayout iv_share_xinliang;

    /**
     * login 输入手机号和密码
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The button is clickable only while both fields are non-empty, for example phone
            // "138" with an empty password leaves it unclickable; clickability is changed only
            // when its state actually differs.
            if (etPhoneLogin.getText().toString().length() > 0 &&
                    etPwdLogin.getText().toString().length() > 0) {
                if (!btLoginLogin.isClickable()) {
                    btLoginLogin.setClickable(true);
                }
            } else {
                if (btLoginLogin.isClickable()) {
                    btLoginLogin.setClickable(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * handler
     */
    private Handler    handler    = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    MyDialog.dismissLoadingDialog(); //隐藏进度条
                    // Compared before the error code is parsed, so a failed request never reaches
                    // Gson.
                    if (RECODE.equals("Exception")) {
                        MyToast.show(Login_Activity.this.getApplication(), R.string.no_network);
                    } else {
                        // "0" is success; "-3" gets the wrong account or password toast, and any
                        // other code gets the generic error toast.
                        if (Tools.getErrorCode(RECODE).equals("0")) {
                            Gson      gson   = new Gson();
                            Land_JavaBean bean   = gson.fromJson(RECODE, Land_JavaBean.class);
                            List<Land_JavaBean.ParamsEntity> params = bean.getParams();
                            // Only the first params entry is used; a success reply with an empty
                            // params list would throw here.
                            String                        accountid = params.get(0).getAccountid();
                            MyApplication.AccountId = accountid;
                            MyApplication.AccountPwd = Login_Activity.this.pwd;
                            UtilSharedPreference.saveString(getApplication(), "account", account); //保存帐号
                            UtilSharedPreference.saveString(getApplication(), "accountid", accountid);
                            UtilSharedPreference.saveString(getApplication(), "accountpwd", Login_Activity.this.pwd);

                            // Push is resumed before the device is bound with online = 1, so the
                            // newly signed-in account receives notifications.
                            JPushInterface.resumePush(Login_Activity.this); //恢复极光推送
                            bindJPushDevices(1);    // 登录绑定设备
                            // Result 1 tells the starting activity that a login succeeded before
                            // this screen closes.
                            Login_Activity.this.setResult(1);
                            ScreenSwitch.finish(Login_Activity.this);
                        } else {
                            if (Tools.getErrorCode(RECODE).equals("-3"))
                                MyToast.show(Login_Activity.this.getApplication(), R.string.account_or_pwd_error);
                            else
                                MyToast.show(Login_Activity.this.getApplication(), R.string.else_err);
                        }
                    }
                    break;
                //第三方登录返回
                case 34:
                    // No loading dialog is dismissed here because otherLogin never shows one, and
                    // only success versus a generic error is distinguished.
                    if (Tools.getErrorCode(RECODE).equals("0")) {
                        LogUtil.e("执行跳转");
                        Gson gson   = new Gson();
                        Land_JavaBean bean   = gson.fromJson(RECODE, Land_JavaBean.class);
                        List<Land_JavaBean.ParamsEntity> params = bean.getParams();
                        String                        accountid = params.get(0).getAccountid();
                        MyApplication.AccountId = accountid;
                        UtilSharedPreference.saveString(getApplication(), "account", account); // 保存帐号
                        UtilSharedPreference.saveString(getApplication(), "accountid", accountid);
                        UtilSharedPreference.saveString(getApplication(), "accountpwd", Login_Activity.this.pwd);
                        MyApplication.AccountPwd = Login_Activity.this.pwd;
                        bindJPushDevices(1);    // 登录绑定设备
                        Login_Activity.this.setResult(1);
                        ScreenSwitch.finish(Login_Activity.this);
                        LogUtil.e("ShareSdk跳转完毕");
                    } else {
                        MyToast.show(Login_Activity.this.getApplication(), R.string.else_err);
                    }
                    break;

            }
        }
    };

    /**
     * 将极光推送设备绑定到当前帐号
     */
    private void bindJPushDevices(final int online) {
        if (MyApplication.RegisterId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json   = new JSONObject();
                        JSONObject params = new JSONObject();
                        params.accumulate("accountid", MyApplication.AccountId);
                        params.accumulate("device", MyApplication.RegisterId);
                        params.accumulate("online", online);
                        json.accumulate("action", "set_banding_device");
                        json.accumulate("params", params);
                        ServerHttp.http(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 初始化布局
     */
    private void assignViews() {
        tvLeftBar = (Button) findViewById(R.id.tv_left_bar);
        tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
        tvTitleBar.setText(R.string.login);
        tvLeftBar.setOnClickListener(this);
        tvLeftBar.setBackgroundResource(R.drawable.return_one);
        etPhoneLogin = (EditText) findViewById(R.id.et_phone_login);
        // Prefills the phone number saved under "loginAccount" by the last login click.
        etPhoneLogin.setText(UtilSharedPreference.getStringValue(getApplication(), "loginAccount", ""));
        etPwdLogin = (EditText) findViewById(R.id.et_pwd_login);
        btLoginLogin = (Button) findViewById(R.id.bt_login_login);
        tvRegisterLogin = (TextView) findViewById(R.id.tv_register_login);
        tvForgetpwdLogin = (TextView) findViewById(R.id.tv_forgetpwd_login);
        btLoginLogin.setOnClickListener(this);
        iv_share_qq = (RelativeLayout) findViewById(R.id.iv_share_qq);
        iv_share_xinliang = (RelativeLayout) findViewById(R.id.iv_share_xinliang);
        // onClick writes an empty string under "loginPwd", so after any login attempt this fills
        // an empty password field.
        String pwd = UtilSharedPreference.getStringValue(getApplication(), "loginPwd", "");
        etPwdLogin.setText(pwd);

        iv_share_qq.setOnClickListener(this);
        iv_share_xinliang.setOnClickListener(this);
        tvRegisterLogin.setOnClickListener(this);
        tvForgetpwdLogin.setOnClickListener(this);
        etPhoneLogin.addTextChangedListener(textWatcher);
        etPwdLogin.addTextChangedListener(textWatcher);
        // setText ran before the watcher was attached, so the watcher never saw the prefilled
        // values and the initial button state has to be set here.
        if (etPhoneLogin.getText().length() == 0
                || etPwdLogin.getText().length() == 0) {
            btLoginLogin.setClickable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpage);
        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_login:

                // Account and hashed password are kept in fields because the worker thread and
                // later the handler read them.
                account = etPhoneLogin.getText().toString();
                pwd = Tools.getMd5Value(etPwdLogin.getText().toString());
                // Saved before validation, so even a rejected number is prefilled next time.
                UtilSharedPreference.saveString(getApplication(), "loginAccount", account);
                UtilSharedPreference.saveString(getApplication(), "loginPwd", ""); // 不保存明文密码
                // The number must be non-empty and pass Tools.isNumeric; otherwise only the
                // no_phone toast is shown and no request is sent.
                if (!account.equals("") && Tools.isNumeric(account)) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btLoginLogin.getWindowToken(), 0);
                    MyDialog.showLoadingDialog(this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json   = new JSONObject();
                                JSONObject params = new JSONObject();
                                params.accumulate("mobile", account);
                                params.accumulate("password", pwd);
                                json.accumulate("action", "login");
                                json.accumulate("params", params);
                                // ServerHttp.http blocks on the network, which is why this runs
                                // off the main thread.
                                RECODE = Tools.removeBOM(ServerHttp.http(json));
                                LogUtil.e("Recode===" + RECODE);
                                // The field is copied to a local because onDestroy may set it to
                                // null while this thread is running; after that the reply is
                                // discarded.
                                Handler h = handler;
                                if (h != null) {
                                    h.sendEmptyMessage(17);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    MyToast.show(getApplication(), R.string.no_phone);
                }

                break;
            case R.id.tv_register_login:
                LogUtil.e("---------------注册账号--------------");
                ScreenSwitch.switchActivity(this, Register_Activity.class, null);
                break;
            case R.id.tv_forgetpwd_login:
                LogUtil.e("---------------忘记密码--------------");
                ScreenSwitch.switchActivity(this, GetCode_Activity.class, null);
                break;

            case R.id.iv_share_qq:
                // Whatever getUserId returns is sent as is; otherLogin does not check it for null
                // or empty.
                otherLogin(ThirdPartySignIn.getUserId(this, ThirdPartySignIn.QQ));
                break;
            case R.id.iv_share_xinliang:
                otherLogin(ThirdPartySignIn.getUserId(this, ThirdPartySignIn.WEIBO));
                break;
            case R.id.tv_left_bar:
                ScreenSwitch.finish(this);
                break;
            default:
                break;
        }
    }

    /**
     * 使用第三方帐号登录服务器
     */
    private void otherLogin(final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // pwd is overwritten on this worker thread, and the handler later saves this
                    // value as the stored password for the account.
                    pwd = Tools.getMd5Value("123456");
                    JSONObject json   = new JSONObject();
                    JSONObject params = new JSONObject();
                    params.accumulate("otheruser", userid);
                    params.accumulate("password", pwd);
                    json.accumulate("action", "other_login");
                    json.accumulate("params", params);
                    LogUtil.e("ShareSdk otheruser===" + userid);
                    RECODE = Tools.removeBOM(ServerHttp.http(json));
                    LogUtil.e("ShareSdk Recode===" + RECODE);
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessage(34);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the field is nulled; the null check in each worker
        // keeps later replies from being posted.
        handler.removeMessages(17);
        handler.removeMessages(34);
        if (handler != null) {
            handler = null;
        }
    }
}
