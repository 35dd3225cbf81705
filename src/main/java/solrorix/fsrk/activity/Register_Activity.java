/*
 * Runs the account registration screen, where a phone number, a password and its confirmation are
 * entered and the register button only becomes clickable once all three are filled, the agreement
 * box is checked and the two passwords match. The text watcher and the checkbox listener both
 * recompute that button state, in the same order: enable first, then apply the mismatch check. A
 * click passes the password through Tools.getMd5Value, posts a JSON "register" request from a
 * worker thread, and stores the reply in ReCode. Message 17 then hands control to the handler on
 * the main thread, which reads ReCode, dismisses the loading dialog and shows the outcome.
 * onDestroy nulls the handler so that a late reply posts nothing.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teldario.temperature.R;

import org.json.JSONException;
import org.json.JSONObject;

import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.Tools;

/** 
 * @Description:注册界面
 */
public class Register_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private Button tvLeftBar, btRegisterRegister;
	private TextView tvTitleBar, tv_disclaimer_register, tv_pwdInconsistent_register;
	private EditText etPhoneRegister,etPwdRegister,etConfirmpwdRegister;
	private CheckBox cbReadAgreeRegister;
	/**
	 * Raw server reply shared between threads: the worker writes it before sending message 17, and
	 * the handler reads it only after that message arrives.
	 */
	private String ReCode = "";
	
	private void assignViews() {
		tvLeftBar = (Button) findViewById(R.id.tv_left_bar);
		tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
		tvTitleBar.setText(R.string.account_register);
		tvLeftBar.setOnClickListener(this);
		tvLeftBar.setBackgroundResource(R.drawable.return_one);
		etPhoneRegister = (EditText) findViewById(R.id.et_phone_register);
		etPwdRegister = (EditText) findViewById(R.id.et_pwd_register);
		etConfirmpwdRegister = (EditText) findViewById(R.id.et_confirmpwd_register);
		cbReadAgreeRegister = (CheckBox) findViewById(R.id.cb_readAgree_register);
		btRegisterRegister = (Button) findViewById(R.id.bt_register_register);
		tv_disclaimer_register = (TextView)findViewById(R.id.tv_disclaimer_register);
		tv_pwdInconsistent_register = (TextView)findViewById(R.id.tv_pwdInconsistent_register);
		tv_disclaimer_register.setOnClickListener(this);
		btRegisterRegister.setOnClickListener(this);
		cbReadAgreeRegister.setOnCheckedChangeListener(this);
		etPhoneRegister.addTextChangedListener(textWatcher);
		etPwdRegister.addTextChangedListener(textWatcher);
		etConfirmpwdRegister.addTextChangedListener(textWatcher);
		// setOnClickListener makes a view clickable, so this must come after the listener
		// registration above, or the button would start enabled while the fields are empty.
		btRegisterRegister.setClickable(false);
	}
	
	/*
	 * @description:监听输入框，填入手机号，密码，确认密码，然后点击阅读同意协议后，注册按钮为可点击状态,如果未完成，则恢复原状态
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enabling needs all three fields non-empty and the box checked; emptying any one
			// field disables the button again.
			if(etPhoneRegister.getText().toString().length()>0 && etPwdRegister.getText().toString().length()>0 && etConfirmpwdRegister.getText().toString().length()>0){
				if(!btRegisterRegister.isClickable() && cbReadAgreeRegister.isChecked()){
					btRegisterRegister.setClickable(true);
				}
			}else{
				if(btRegisterRegister.isClickable()){
					btRegisterRegister.setClickable(false);
				}
			}
			// This runs after the enabling step so it can override it: password "abc" with
			// confirmation "ab" first enables the button and is then disabled here. An empty
			// confirmation is skipped, and the blank text clears the warning while keeping the
			// row's space.
			if(etConfirmpwdRegister.getText().toString().length()>0){
				if(!etPwdRegister.getText().toString().equals(etConfirmpwdRegister.getText().toString())){
					tv_pwdInconsistent_register.setText(R.string.pwd_inconsistent);
					if(btRegisterRegister.isClickable()){
						btRegisterRegister.setClickable(false);
					}
				}else{
					tv_pwdInconsistent_register.setText("   ");
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_disclaimer_register:
			ScreenSwitch.switchActivity(Register_Activity.this, Policy_Activity.class, null);
			break;

		case R.id.bt_register_register:
			final String account = etPhoneRegister.getText().toString();
			// Only the digest from Tools.getMd5Value goes into the request; the typed password is
			// not sent.
			final String pwd = Tools.getMd5Value(etPwdRegister.getText().toString());
			/*
			 * 输入的手机号不为空并且为数字时，向服务器请求注册
			 */
			if (!account.equals("") && Tools.isNumeric(account)) {
				MyDialog.showLoadingDialog(Register_Activity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							JSONObject json = new JSONObject();
							JSONObject param = new JSONObject();
							param.accumulate("mobile", account);
							param.accumulate("password", pwd);
							json.accumulate("action", "register");
							json.accumulate("params", param);

							// The HTTP call blocks this worker thread, so it must stay off the
							// main thread; a leading byte-order mark is stripped before the reply
							// is stored.
							ReCode =  Tools.removeBOM(ServerHttp.http(json));
							// The field is copied to a local so the null check and the send use
							// the same reference, since onDestroy can null the field at any time.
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
		case R.id.tv_left_bar:
			ScreenSwitch.finish(Register_Activity.this);
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				MyDialog.dismissLoadingDialog();
				/*
				 * 网络出错返回Exception,否则返回result标记
				 */
				if (ReCode.equals("Exception")) {
					MyToast.show(getApplication(), R.string.no_network);
				} else {
					/*
					 * 从服务器返回的String串中取出errcode，如果errcode为0,则注册成功并关闭界面，
					 * 为-2则提示账号已注册，否则提示错误
					 */
					if (Tools.getErrorCode(ReCode).equals("0")) {
						MyToast.show(getApplication(), R.string.register_success);
						ScreenSwitch.finish(Register_Activity.this);
					} else if (Tools.getErrorCode(ReCode).equals("-2")) {
						MyToast.show(getApplication(), R.string.account_registered);
					} else {
						MyToast.show(getApplication(), R.string.else_err);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued message 17 and nulling the field stops the handler from showing toasts
		// or finishing an activity that is already destroyed.
		handler.removeMessages(17);
		handler = null;
	}

	/*
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 * @description:只有同意协议，输入手机号和密码，注册按钮才修改为可点击状态
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checkOrNot) {
		// This re-runs the watcher's rule when the box toggles, because unchecking must disable
		// the button even when all fields are filled.
		if(checkOrNot == true && etPhoneRegister.getText().toString().length()>0 && etPwdRegister.getText().toString().length()>0 && etConfirmpwdRegister.getText().toString().length()>0){
			btRegisterRegister.setClickable(true);
		}else{
			btRegisterRegister.setClickable(false);
		}
		// Unlike the watcher, this comparison also runs when the confirmation is empty, so
		// password "abc" with no confirmation shows the mismatch text.
		if(!etPwdRegister.getText().toString().equals(etConfirmpwdRegister.getText().toString())){
			tv_pwdInconsistent_register.setText(R.string.pwd_inconsistent);
			if(btRegisterRegister.isClickable()){
				btRegisterRegister.setClickable(false);
			}
		}else{
			tv_pwdInconsistent_register.setText("   ");
		}
	}
}
