/*
 * Exercises the more tab: the temperature unit setting surviving an application restart, the two
 * about entries, and logging out. It also covers how logout depends on the server and on the push
 * registration id. openMoreTab builds a fresh Home_Activity, clears the activities it starts and
 * switches to the third fragment. confirmLogout works the exit confirmation dialog. One test
 * points ServerHttp at an unreachable address, which is why the server URL is put back after every
 * test.
 */
package solrorix.fsrk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.teldario.temperature.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.activity.About_Activity;
import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.activity.Login_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.UtilSharedPreference;

/** The more tab's unit, about and log out, and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Home_Activity home;

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void restoreServer() {
		// Undoes the unreachable URL set by the push test, so later tests reach the real server
		// again.
		ServerHttp.url = app.getString(R.string.server_url);
	}

	@Test
	public void unitChoiceIsKeptAcrossRestart() {
		View more = openMoreTab();
		more.findViewById(R.id.radio_kg).performClick();
		assertFalse(MyApplication.isCentigrade);
		// Setting the field back and rerunning onCreate shows that the value is read back from
		// storage, not just left in memory.
		MyApplication.isCentigrade = true;
		app.onCreate();
		assertFalse(MyApplication.isCentigrade);
		assertTrue(((RadioButton) openMoreTab().findViewById(R.id.radio_kg)).isChecked());
		// Clicks on the first, still-attached view; the second onCreate must then restore the
		// other unit.
		more.findViewById(R.id.radio_lb).performClick();
		app.onCreate();
		assertTrue(MyApplication.isCentigrade);
	}

	@Test
	public void aboutShowsVersionFromBothButtons() throws Exception {
		View more = openMoreTab();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertNotNull(version);
		// Both the row and the button open the same about screen, which shows the package's
		// versionName after the string and " V".
		for (int button : new int[] {R.id.rela_aboutus, R.id.bt_aboutus}) {
			more.findViewById(button).performClick();
			About_Activity about = AppHost.follow(home, About_Activity.class);
			assertEquals(app.getString(R.string.version) + " V" + version,
					((TextView) about.findViewById(R.id.tv_version_about)).getText().toString());
		}
	}

	@Test
	public void logoutAfterConfirmUnbindsClearsLoginAndOpensLogin() throws Exception {
		AppHost.loggedIn();
		// Stored so the test can check that logout clears this key along with the two account
		// keys.
		UtilSharedPreference.saveString(app, "loginPwd", "pw");
		View more = openMoreTab();
		TextView name = (TextView) home.findViewById(R.id.tv_memberName_measurement);
		AppHost.waitFor(() -> app.getString(R.string.no_member).equals(name.getText().toString()));
		// Answering no keeps the account logged in and the exit button visible.
		confirmLogout(more, R.id.tv_no_poptip);
		assertTrue(MyApplication.LogIn);
		assertEquals(View.VISIBLE, more.findViewById(R.id.bt_exitlogin_about).getVisibility());

		confirmLogout(more, R.id.tv_yes_poptip);
		AppHost.follow(home, Login_Activity.class);
		assertFalse(MyApplication.LogIn);
		for (String key : new String[] {"accountid", "accountpwd", "loginPwd"}) {
			// Logout stores empty strings rather than removing the keys, so the reads return ""
			// and not the null default.
			assertEquals("", UtilSharedPreference.getStringValue(app, key, null));
		}
		assertEquals(app.getString(R.string.please_login), name.getText().toString());
		assertEquals(View.GONE, more.findViewById(R.id.bt_exitlogin_about).getVisibility());
	}

	@Test
	public void pushIdIsKeptAndLogoutWaitsForTheServerUnlessNoDeviceIsBound() throws Exception {
		String id = MyApplication.RegisterId;
		assertNotNull(id);
		// The registration id kept in MyApplication is the one the push library reports, and an
		// onCreate leaves it unchanged.
		assertEquals(JPushInterface.getRegistrationID(app), id);
		app.onCreate();
		assertEquals(id, MyApplication.RegisterId);

		String account = AppHost.loggedIn();
		View more = openMoreTab();
		// Port 1 on the loopback address refuses connections, so the unbind request for the device
		// fails.
		ServerHttp.url = "http://127.0.0.1:1/";
		// Remembers the threads that already exist, so the wait below can find the one the logout
		// starts.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		confirmLogout(more, R.id.tv_yes_poptip);
		// Waits until no new default-named thread is still running, meaning the logout's request
		// has ended.
		AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("Thread-")));
		assertTrue(MyApplication.LogIn);
		assertEquals(account, UtilSharedPreference.getStringValue(app, "accountid", null));
		assertEquals(View.VISIBLE, more.findViewById(R.id.bt_exitlogin_about).getVisibility());
		// After the failure the progress dialog is closed, and the account stays logged in with
		// its stored id.
		assertFalse(MyDialog.dialog.isShowing());
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

		// With no registration id there is no device to unbind, so logout skips the server and
		// goes straight to the login screen.
		MyApplication.RegisterId = null;
		confirmLogout(more, R.id.tv_yes_poptip);
		AppHost.follow(home, Login_Activity.class);
		assertFalse(MyApplication.LogIn);
		assertEquals("", UtilSharedPreference.getStringValue(app, "accountid", null));
	}

	private View openMoreTab() {
		home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		// Drains the activities started during setup, so AppHost.follow later sees only the ones a
		// click starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		home.findViewById(R.id.rb_more_tab).performClick();
		// The more tab is the third fragment the manager holds.
		return home.getSupportFragmentManager().getFragments().get(2).getView();
	}

	private static void confirmLogout(View more, int answer) {
		more.findViewById(R.id.bt_exitlogin_about).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks that the dialog is the exit confirmation before answering it.
		assertEquals(more.getContext().getString(R.string.whetherExit),
				((TextView) dialog.findViewById(R.id.tv_toptitle_poptip)).getText().toString());
		dialog.findViewById(answer).performClick();
		// Either answer closes the dialog.
		assertFalse(dialog.isShowing());
	}
}
