/*
 * Drives the account screens under Robolectric against the stub server that AppHost.start brings
 * up. Each test checks what the user sees, the toasts, the result codes and the saved preferences.
 * Accounts are created directly through AppHost.call, using random phone numbers from newPhone and
 * MD5 hex passwords. waitFor and waitToast poll the main looper, because requests finish on the
 * app's own threads.
 */
package solrorix.fsrk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrorix.fsrk.AppHost.call;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldario.temperature.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.fragment.Measurement_fragment;
import solrorix.fsrk.fragment.More_fragment;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.UtilSharedPreference;

/** Log in, third-party sign-in, register, the policy page and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final Random RANDOM = new Random();

	/**
	 * Runs before each test: AppHost.start clears the static login fields, grants permissions and
	 * binds BluetoothService, and it starts the stub server only the first time.
	 */
	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void loginFromMeasurePhotoShowsLoggedInHome() throws Exception {
		String phone = newPhone();
		String id = register(phone, "secret1");
		// Built directly, so LogIn is still false from AppHost.start and the measurement tab shows
		// its please-login text.
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		Measurement_fragment measure = fragment(home, Measurement_fragment.class);
		assertEquals(View.VISIBLE, measure.getView().findViewById(R.id.tv_pleaseLogin_measurement).getVisibility());
		// Tapping the member photo while logged out asks for Login_Activity; follow starts it from
		// the intent that home requested.
		measure.getView().findViewById(R.id.iv_memberPhoto_measurement).performClick();
		Login_Activity login = AppHost.follow(home, Login_Activity.class);

		login(login, phone, "secret1");
		// The login request finishes off the click, so the test waits for the screen to finish
		// rather than checking straight away.
		AppHost.waitFor(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals(id, MyApplication.AccountId);
		assertEquals(id, UtilSharedPreference.getStringValue(login, "accountid", ""));
		// The saved password is the MD5 hex of the typed one, not the typed text.
		assertEquals(md5("secret1"), UtilSharedPreference.getStringValue(login, "accountpwd", ""));
		// A fresh login screen refills the phone from preferences but leaves the password empty,
		// so its login button is not clickable.
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
		assertEquals(phone, ((TextView) again.findViewById(R.id.et_phone_login)).getText().toString());
		assertEquals("no password kept in plain text", "",
				((TextView) again.findViewById(R.id.et_pwd_login)).getText().toString());
		assertFalse(again.findViewById(R.id.bt_login_login).isClickable());

		// Hands result code 1 back to home as the system would; after that, LogIn must be true.
		shadowOf(home).receiveResult(login.getIntent(), 1, null);
		assertTrue(MyApplication.LogIn);
		TextView name = (TextView) measure.getView().findViewById(R.id.tv_memberName_measurement);
		// The new account has no members, so the name label ends up showing no_member once the
		// member list has loaded.
		AppHost.waitFor(() -> home.getString(R.string.no_member).equals(name.getText().toString()));
		assertEquals(View.GONE, measure.getView().findViewById(R.id.tv_pleaseLogin_measurement).getVisibility());
		assertEquals(View.VISIBLE, fragment(home, More_fragment.class).getView()
				.findViewById(R.id.bt_exitlogin_about).getVisibility());
	}

	@Test
	public void loginRejectsBadPhoneWrongPasswordAndNoNetwork() throws Exception {
		String phone = newPhone();
		register(phone, "right");
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		// An empty phone and one with a letter both fail the local check with the no_phone toast;
		// the reset makes the second check see only the second toast.
		login(login, "", "right");
		assertEquals(login.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		login(login, "13a45", "right");
		assertEquals(login.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
		assertNull("no request for a bad phone", MyDialog.dialog);

		// A registered phone with a wrong password reaches the server and gets
		// account_or_pwd_error.
		login(login, phone, "wrong");
		waitToast(login, R.string.account_or_pwd_error);

		String url = ServerHttp.url;
		// Port 1 on localhost is not the stub server, so ServerHttp returns "Exception" and the
		// screen shows no_network. The finally restores the static url that later tests share.
		ServerHttp.url = "http://127.0.0.1:1/";
		try {
			login(login, phone, "right");
			waitToast(login, R.string.no_network);
		} finally {
			ServerHttp.url = url;
		}
		// None of these failures finishes the screen or saves an account id.
		assertFalse(login.isFinishing());
		assertEquals("", UtilSharedPreference.getStringValue(login, "accountid", ""));
	}

	@Test
	public void thirdPartySignInGivesTheSameAccountAgain() throws Exception {
		// The iv_share_qq button signs in with no phone or password and finishes with result 1, as
		// a normal login does.
		Login_Activity qq = Robolectric.buildActivity(Login_Activity.class).setup().get();
		qq.findViewById(R.id.iv_share_qq).performClick();
		AppHost.waitFor(qq::isFinishing);
		assertEquals(1, shadowOf(qq).getResultCode());
		String qqId = MyApplication.AccountId;
		// The saved accountid and accountpwd must open the account on the server, which get_member
		// checks.
		JSONObject members = new JSONObject().put("accountid", qqId)
				.put("password", UtilSharedPreference.getStringValue(qq, "accountpwd", ""));
		assertEquals("saved login opens the account", "0", errcode(call("get_member", members)));

		// A second sign-in through the same button must return the same account id, not create a
		// new one.
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
		again.findViewById(R.id.iv_share_qq).performClick();
		AppHost.waitFor(again::isFinishing);
		assertEquals(qqId, MyApplication.AccountId);

		// The iv_share_xinliang button gives a different account, and that account becomes the
		// saved accountid.
		Login_Activity weibo = Robolectric.buildActivity(Login_Activity.class).setup().get();
		weibo.findViewById(R.id.iv_share_xinliang).performClick();
		AppHost.waitFor(weibo::isFinishing);
		assertEquals(1, shadowOf(weibo).getResultCode());
		assertNotEquals(qqId, MyApplication.AccountId);
		assertEquals(MyApplication.AccountId, UtilSharedPreference.getStringValue(weibo, "accountid", ""));
	}

	@Test
	public void registerFromLoginThenLogIn() {
		String phone = newPhone();
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		login.findViewById(R.id.tv_register_login).performClick();
		Register_Activity register = AppHost.follow(login, Register_Activity.class);
		fillRegister(register, phone, "pw123", "pw123");
		// fillRegister ticks the agreement box and enters matching passwords, which makes the
		// button clickable.
		assertTrue(register.findViewById(R.id.bt_register_register).isClickable());
		register.findViewById(R.id.bt_register_register).performClick();
		waitToast(register, R.string.register_success);
		assertTrue(register.isFinishing());

		// The same login screen then logs in with the newly registered phone and password.
		login(login, phone, "pw123");
		AppHost.waitFor(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
	}

	@Test
	public void registerRefusesDifferentPasswordsAndTakenPhone() throws Exception {
		String phone = newPhone();
		// The phone is registered beforehand, so only the server can refuse it.
		register(phone, "first");
		Register_Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
		View button = register.findViewById(R.id.bt_register_register);
		TextView warning = (TextView) register.findViewById(R.id.tv_pwdInconsistent_register);
		// abc and abd differ, so the warning shows pwd_inconsistent and the button stays disabled
		// until the confirm field matches.
		fillRegister(register, phone, "abc", "abd");
		assertEquals(register.getString(R.string.pwd_inconsistent), warning.getText().toString());
		assertFalse(button.isClickable());

		setText(register, R.id.et_confirmpwd_register, "abc");
		// Compared after trimming, so a warning of only spaces also counts as cleared.
		assertEquals("", warning.getText().toString().trim());
		assertTrue(button.isClickable());
		button.performClick();
		// The form passes the local check, the server refuses the taken phone with
		// account_registered, and the screen stays open.
		waitToast(register, R.string.account_registered);
		assertFalse(register.isFinishing());
	}

	@Test
	public void policyLinkShowsBundledPageAndBackCloses() {
		Register_Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
		register.findViewById(R.id.tv_disclaimer_register).performClick();
		Policy_Activity policy = AppHost.follow(register, Policy_Activity.class);
		WebView page = (WebView) policy.findViewById(R.id.wv_policy);
		// The policy is a page bundled in the app's assets, not one loaded from the network.
		assertEquals("file:///android_asset/policy.html", shadowOf(page).getLastLoadedUrl());
		policy.findViewById(R.id.tv_left_bar).performClick();
		assertTrue(policy.isFinishing());
	}

	@Test
	public void forgotPasswordChecksPhoneAndSmsCodeThenResets() throws Exception {
		String phone = newPhone();
		register(phone, "old");
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		login.findViewById(R.id.tv_forgetpwd_login).performClick();
		// Started by hand from the login screen's intent, keeping the controller so that
		// screen.destroy() can run after this screen hands over to the reset screen.
		ActivityController<GetCode_Activity> screen = Robolectric.buildActivity(GetCode_Activity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		GetCode_Activity getCode = screen.get();
		TextView send = (TextView) getCode.findViewById(R.id.et_sendcode_getcode);
		String label = send.getText().toString();

		// A number that was never registered gets not_registered, and the send label keeps its
		// text, so no countdown began.
		setText(getCode, R.id.et_phone_getcode, newPhone());
		send.performClick();
		waitToast(getCode, R.string.not_registered);
		assertEquals(label, send.getText().toString());

		setText(getCode, R.id.et_phone_getcode, phone);
		send.performClick();
		// The code is read from the newest SMSSDK log line, which must name the phone and end with
		// the four-digit code.
		AppHost.waitFor(() -> !ShadowLog.getLogsForTag("SMSSDK").isEmpty());
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		String message = sms.get(sms.size() - 1).msg;
		assertTrue(message.contains(phone));
		String code = message.substring(message.length() - 4);
		// The label turning to "59s" shows that the countdown began after a successful send.
		AppHost.waitFor(() -> "59s".equals(send.getText().toString()));

		// Adds one, wraps at 10000 and pads to four digits, so the value always differs from the
		// real code: 0421 gives 0422 and 9999 gives 0000.
		setText(getCode, R.id.et_code_getcode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		getCode.findViewById(R.id.bt_next_getcode).performClick();
		waitToast(getCode, R.string.code_failed);
		assertFalse(getCode.isFinishing());

		// The right code opens ResetPwd_Activity and finishes this screen, leaving the phone in
		// MyApplication.resetPhone for the reset.
		setText(getCode, R.id.et_code_getcode, code);
		getCode.findViewById(R.id.bt_next_getcode).performClick();
		ResetPwd_Activity reset = AppHost.follow(getCode, ResetPwd_Activity.class);
		assertTrue(getCode.isFinishing());
		assertEquals(phone, MyApplication.resetPhone);
		screen.destroy();

		// Mismatched new passwords are caught on the screen itself with pwd_inconsistent; matching
		// ones reset the password through the server.
		setText(reset, R.id.et_newpwd_reset, "new1");
		setText(reset, R.id.et_confirmpwd_reset, "new2");
		reset.findViewById(R.id.bt_complete_reset).performClick();
		assertEquals(reset.getString(R.string.pwd_inconsistent),
				((TextView) reset.findViewById(R.id.tv_pwdInconsistent_reset)).getText().toString());
		setText(reset, R.id.et_confirmpwd_reset, "new1");
		reset.findViewById(R.id.bt_complete_reset).performClick();
		waitToast(reset, R.string.resetpwd_success);
		assertTrue(reset.isFinishing());

		// After the reset, the old password's hash no longer logs in (errcode "-3"), while the new
		// password logs in through the original login screen.
		assertEquals("-3", errcode(call("login", new JSONObject().put("mobile", phone).put("password", md5("old")))));
		login(login, phone, "new1");
		AppHost.waitFor(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
	}

	/**
	 * Sets both fields on every call, so a value left from an earlier attempt never carries over.
	 */
	private static void login(Login_Activity login, String phone, String pwd) {
		setText(login, R.id.et_phone_login, phone);
		setText(login, R.id.et_pwd_login, pwd);
		login.findViewById(R.id.bt_login_login).performClick();
	}

	private static void fillRegister(Register_Activity register, String phone, String pwd, String confirm) {
		((CheckBox) register.findViewById(R.id.cb_readAgree_register)).setChecked(true);
		setText(register, R.id.et_phone_register, phone);
		setText(register, R.id.et_pwd_register, pwd);
		setText(register, R.id.et_confirmpwd_register, confirm);
	}

	/**
	 * EditText is a TextView, so one cast covers both inputs and labels.
	 */
	private static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Checks only the latest toast, so an earlier toast with the same text already satisfies it.
	 */
	private static void waitToast(Activity activity, int text) {
		AppHost.waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the first attached fragment of the type; if there is none, an AssertionError names
	 * the missing type.
	 */
	private static <T extends Fragment> T fragment(Home_Activity home, Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Always 11 digits: 139 followed by 10000000 to 99999999; for example, nextInt 0 gives
	 * 13910000000.
	 */
	private static String newPhone() {
		return "139" + (10000000 + RANDOM.nextInt(90000000));
	}

	/** Registers the phone on the server and returns the new account id. */
	private static String register(String phone, String pwd) throws Exception {
		// Hashed the way the app saves passwords, so accounts made here accept passwords typed on
		// the app's screens.
		JSONObject reply = call("register", new JSONObject().put("mobile", phone).put("password", md5(pwd)));
		assertEquals("0", errcode(reply));
		return reply.getJSONArray("params").getJSONObject(0).getString("accountid");
	}


	/**
	 * getString throws if the reply has no errcode.
	 */
	private static String errcode(JSONObject reply) throws Exception {
		return reply.getString("errcode");
	}

	/**
	 * BigInteger with sign 1 reads the digest as positive, and %032x pads with leading zeros, so
	 * the result is always 32 lowercase hex digits.
	 */
	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
