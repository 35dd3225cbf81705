/*
 * Launches the app through its entry activity under different stored settings and checks where it
 * lands. With nothing stored, it reaches the main screen with the Bluetooth service bound and an
 * enable prompt. Without Bluetooth LE it shows a toast and exits, and with the isSkipPage flag set
 * it shows two guide pages. Other tests check that saved credentials log the main screen in, that
 * one back press only warns, and the fixed text of the rounding check screen.
 */
package solrorix.fsrk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.teldario.temperature.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.UtilSharedPreference;

/** The start, the guide pages, the main screen and the rounding check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void launcherOpensMainScreenWithServiceBound() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Home_Activity home = AppHost.follow(main, Home_Activity.class);
		// Finishing the launcher and binding the service both happen asynchronously after the
		// switch.
		AppHost.waitFor(() -> main.isFinishing() && MyApplication.bleService != null);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
				MyApplication.screenWidth);
		// The first start the main screen records is the system request to turn Bluetooth on.
		Intent prompt = shadowOf(home).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
		// No credentials are stored, so the app starts logged out on the first page.
		assertFalse(MyApplication.LogIn);
		assertEquals(0, ((ViewPager) home.findViewById(R.id.vp_noscroll)).getCurrentItem());
	}

	@Test
	public void withoutBleTheLauncherSaysSoAndCloses() {
		// Without the LE feature the launcher stops instead of continuing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor(main::isFinishing);
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.noSupportBLE), ShadowToast.getTextOfLatestToast());
		// No screen follows the toast.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	@Test
	public void guidePagesLeadToMainScreen() {
		// With this flag set, the launcher opens the guide pages instead of the main screen.
		UtilSharedPreference.saveBoolean(RuntimeEnvironment.getApplication(), "isSkipPage", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Pagehome guide = AppHost.follow(main, Pagehome.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_page);
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		// The enter button belongs to the second page's view, which exists only once the pager has
		// built it.
		AppHost.waitFor(() -> guide.findViewById(R.id.bt_enter_boot) != null);
		guide.findViewById(R.id.bt_enter_boot).performClick();
		assertTrue(guide.isFinishing());
		AppHost.follow(guide, Home_Activity.class);
	}

	@Test
	public void mainScreenRestoresLoginAndAsksTwiceBeforeExit() {
		// Stored credentials are read back on create and mark the user logged in.
		UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "accountid", "7");
		UtilSharedPreference.saveString(RuntimeEnvironment.getApplication(), "accountpwd", "pw");
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		assertTrue(MyApplication.LogIn);
		assertEquals("7", MyApplication.AccountId);
		assertEquals("pw", MyApplication.AccountPwd);
		// A single back press only shows the exit hint; the activity stays open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void roundingCheckScreenShowsOneDecimal() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		TextView result = (TextView) test.findViewById(R.id.tvResult);
		assertNotNull(result);
		// Both values come from the screen rounding fixed inputs to one decimal.
		assertEquals("---result--98.4-----result1--98.5", result.getText().toString());
	}
}
