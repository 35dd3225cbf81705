package solrorix.fsrk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.IOException;
import java.net.BindException;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.service.BluetoothService;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.UtilSharedPreference;
import stubserver.StubServer;

/**
 * The host's part, as a phone and this machine give it: the stub server, a BLE device, the
 * permissions the user grants and the system's binding of BluetoothService.
 */
public class AppHost {
	public static final int PORT = 8765;
	private static StubServer server;

	public static void start() {
		startServer();
		MyApplication.LogIn = false;
		MyApplication.AccountId = "";
		MyApplication.AccountPwd = "";
		MyApplication.member = null;
		MyApplication.bleService = null;
		MyApplication.Chable = false;
		MyApplication.isDimi = false;
		Home_Activity.needUpdate = false;
		MyDialog.dialog = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
		ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
				service.get().onBind(new Intent(app, BluetoothService.class)));
	}

	private static synchronized void startServer() {
		if (server != null) {
			return;
		}
		try {
			server = StubServer.start(PORT);
		} catch (BindException e) {
			// the stub server already runs on this machine (README)
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts one action to the stub server through the app's ServerHttp and returns the reply. */
	public static JSONObject call(String action, Object params) throws Exception {
		return new JSONObject(ServerHttp.http(new JSONObject().put("action", action).put("params", params)));
	}

	/** Registers a new phone number on the server with the password and returns the account id. */
	public static String register(String password) throws Exception {
		JSONObject reply = call("register", new JSONObject()
				.put("mobile", "13" + (100000000 + new Random().nextInt(899999999))).put("password", password));
		assertEquals("0", reply.getString("errcode"));
		return reply.getJSONArray("params").getJSONObject(0).getString("accountid");
	}

	/** Registers an account on the server, saves its login as the app does and returns the account id. */
	public static String loggedIn() throws Exception {
		String account = register("pw");
		Application app = RuntimeEnvironment.getApplication();
		UtilSharedPreference.saveString(app, "accountid", account);
		UtilSharedPreference.saveString(app, "accountpwd", "pw");
		return account;
	}

	/** Logs in a new account with one member born at that Unix second; returns the member id. */
	public static String loggedInMember(long birthday) throws Exception {
		return call("add_member", new JSONObject().put("accountid", loggedIn()).put("name", "Ann").put("gender", "1")
				.put("birthday", birthday).put("avatar", "")).getJSONArray("params").getJSONObject(0).getString("memberid");
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the screen that the activity asked for last, as the system does. */
	public static <T extends Activity> T follow(Activity from, Class<T> to) {
		final Intent[] next = new Intent[1];
		final org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
		waitFor(() -> {
			Intent intent = shadow.peekNextStartedActivity();
			while (intent != null && (intent.getComponent() == null
					|| !to.getName().equals(intent.getComponent().getClassName()))) {
				shadow.getNextStartedActivity();
				intent = shadow.peekNextStartedActivity();
			}
			next[0] = intent;
			return intent != null;
		});
		shadow.getNextStartedActivity();
		return Robolectric.buildActivity(to, next[0]).setup().get();
	}

	/** The texts a person sees on the screen, one a line. */
	public static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
