/*
 * Runs the screen that sets a new password. The completion button compares the two fields and, if
 * they match, sends a JSON "reset_password_new" request from a worker thread; the request carries
 * the number held in MyApplication.resetPhone and the digest from Tools.getMd5Value. The reply is
 * stored in RECODE, and message 17 hands it to the handler on the main thread, which closes the
 * loading dialog and either finishes the screen or shows an error.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldario.temperature.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.Tools;

/** 
 * @Description:修改密码界面
 */
public class ResetPwd_Activity extends BaseActivity implements View.OnClickListener{
	private Button tvLeftBar, btCompleteReset;
	private TextView tvTitleBar, tv_pwdInconsistent_reset;
	private EditText etNewpwdReset, etConfirmpwdReset;
	/**
	 * Raw reply of the last reset request; it is written by the worker thread and read by the
	 * handler after message 17.
	 */
	private String RECODE = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwdpage);	
		assignViews();
	}
	
	private void assignViews() {
		tvLeftBar = (Button) findViewById(R.id.tv_left_bar);
		tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
		tvTitleBar.setText(R.string.findpwd);
		tvLeftBar.setOnClickListener(this);
		tvLeftBar.setBackgroundResource(R.drawable.return_one);	
		etNewpwdReset = (EditText)findViewById(R.id.et_newpwd_reset);
		etConfirmpwdReset = (EditText)findViewById(R.id.et_confirmpwd_reset);
		btCompleteReset = (Button)findViewById(R.id.bt_complete_reset);
		tv_pwdInconsistent_reset = (TextView) findViewById(R.id.tv_pwdInconsistent_reset);
		// There is no gating on the completion button, so it responds even when both fields are
		// empty; two empty fields count as matching.
		btCompleteReset.setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_complete_reset:				
				// A mismatch leaves the switch here, before the dialog is shown or any thread is
				// started, so nothing is sent.
				if(!etNewpwdReset.getText().toString().equals(etConfirmpwdReset.getText().toString())){
					tv_pwdInconsistent_reset.setText(R.string.pwd_inconsistent);
					LogUtil.e("输入密码不一样");
					break;
				}
				tv_pwdInconsistent_reset.setText("");
				MyDialog.showLoadingDialog(ResetPwd_Activity.this);
				final String pwd = Tools.getMd5Value(etNewpwdReset.getText().toString());
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							JSONObject json = new JSONObject();
							JSONObject param = new JSONObject();
							// The phone number comes from a static field in MyApplication, not
							// from this screen, so that field must be set before the request is
							// sent.
							param.accumulate("mobile",MyApplication.resetPhone);
							param.accumulate("newpassword",pwd);
							json.accumulate("action", "reset_password_new");
							json.accumulate("params", param);

							RECODE =  Tools.removeBOM(ServerHttp.http(json));
							// The handler field is never nulled here, so the message is always
							// posted, even after the screen has closed.
							handler.sendEmptyMessage(17);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case R.id.tv_left_bar:
				ScreenSwitch.finish(ResetPwd_Activity.this);
				break;
		}
	}
	
	/**
	 * @description 处理重置密码请求的结果
	 */
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 17:
						MyDialog.dismissLoadingDialog();
						/*网络出错返回Exception,否则返回result标记*/
						if (RECODE.equals("Exception")) {
							MyToast.show(getApplication(), R.string.no_network);
						} else{
							/*从服务器返回的String串中取出errcode，如果errcode为0,则修改成功并关闭界面，否则提示错误*/
							if(Tools.getErrorCode(RECODE).equals("0")){
								MyToast.show(getApplication(), R.string.resetpwd_success);
								ScreenSwitch.finish(ResetPwd_Activity.this);
							}else{
								MyToast.show(getApplication(), R.string.else_err);
							}
						}
						break;
				}
			}
		};
	
}
