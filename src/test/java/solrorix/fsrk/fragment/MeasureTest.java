/*
 * Drives the measure tab of the main screen, opened through the launcher for a logged-in member of
 * a given age. Readings arrive as a GATT notification from a simulated thermometer found by the
 * BLE scan, as broadcasts, or as server readings loaded by the refresh button. Tests check the
 * displayed value and unit, the warning dialog, the dial background chosen by fever band, the
 * upload to the server, and how age sets the fever and hypothermia thresholds. The Bluetooth
 * service and unit flags are static application fields, so the service is destroyed after each
 * test.
 */
package solrorix.fsrk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrorix.fsrk.AppHost.call;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldario.temperature.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.activity.MainActivity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.curve.ChartView_wai;
import solrorix.fsrk.util.BitMapTools;
import solrorix.fsrk.util.MyDialog;

/** The measure tab: readings, warnings, the dial's fever bands and age thresholds. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Home_Activity home;
	private Measurement_fragment measure;
	private View tab;
	private String memberId;
	/**
	 * An hour back, so preloaded readings are older than anything measured during the test.
	 */
	private long readingTime = System.currentTimeMillis() / 1000 - 3600;

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		// The service is held in a static field and would otherwise outlive this test.
		if (MyApplication.bleService != null) {
			MyApplication.bleService.onDestroy();
		}
	}


	/** Unix seconds of the day that many years ago, plus some days. */
	private static long born(int years, int days) {
		// born(11, 1) gives a birthday that falls tomorrow, so that member is one day short of 11.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -years);
		day.add(Calendar.DAY_OF_MONTH, days);
		return day.getTimeInMillis() / 1000;
	}

	private void addReading(String temperature) throws Exception {
		// Uses the current stamp and then advances it, so each added reading is later than the
		// last.
		call("add_temperature", new JSONObject().put("accountid", "x").put("memberid", memberId)
				.put("datetime", readingTime++).put("temperature", temperature));
	}

	/** A logged-in account with one member and these readings, opened from the launcher. */
	private void open(long birthday, String... readings) throws Exception {
		memberId = AppHost.loggedInMember(birthday);
		for (String reading : readings) {
			addReading(reading);
		}
		home = AppHost.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), Home_Activity.class);
		// The launcher binds the service, and the home screen loads the member behind a loading
		// dialog; the tab is ready only once all three settle.
		AppHost.waitFor(() -> MyApplication.member != null && MyApplication.bleService != null
				&& !MyDialog.dialog.isShowing());
		// The measure tab's fragment is found by type, not by position.
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof Measurement_fragment) {
				measure = (Measurement_fragment) fragment;
				tab = fragment.getView();
			}
		}
	}

	private void receive(String action, String key, Object value) {
		Intent intent = new Intent(action);
		// Numeric readings go as a double extra and error messages as a string extra.
		if (value instanceof Double) {
			intent.putExtra(key, (Double) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		app.sendBroadcast(intent);
		AppHost.waitFor(() -> true);
	}

	private String shown() {
		return ((TextView) tab.findViewById(R.id.tv_tempValue)).getText().toString();
	}

	/** Title and text of the warning dialog on screen, or null. */
	private String warning() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog without the warning title view, such as the loading dialog, counts as no
		// warning.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_title_warmtips) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.tv_title_warmtips)).getText() + "/"
				+ ((TextView) dialog.findViewById(R.id.tv_content_warmtips)).getText();
	}

	private int dial() {
		// The dial is identified by the resource id its background drawable was created from.
		return shadowOf(tab.findViewById(R.id.rela_tempbg).getBackground()).getCreatedFromResId();
	}

	@Test
	public void thermometerReadingIsShownPlottedAndUploaded() throws Exception {
		open(born(30, 0));
		View bluetoothIcon = tab.findViewById(R.id.iv_bluetoothLog);
		// The visible icon marks that no thermometer is connected.
		assertEquals(View.VISIBLE, bluetoothIcon.getVisibility());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
		shadowOf(device).setName("FSRKB-EWQ02");
		MyApplication.bleService.leScanCallback.onLeScan(device, -50, new byte[0]);
		// Advances the main looper 150 ms so the delayed connect after the scan runs and creates
		// the GATT client.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// A service holding a notifying characteristic with the standard client configuration
		// descriptor, made discoverable before the connection is reported.
		BluetoothGattService thermo = new BluetoothGattService(
				UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
		thermo.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(thermo);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		AppHost.waitFor(() -> bluetoothIcon.getVisibility() == View.INVISIBLE);

		// A notification payload that the following checks expect to be shown as 36.8℃ and
		// plotted.
		notify.setValue(BitMapTools.hexStringToBytes("0220dd08ff0e60"));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		AppHost.waitFor(() -> shown().equals("36.8℃"));
		ChartView_wai curve = (ChartView_wai) ((LinearLayout) tab.findViewById(R.id.relaer_wai)).getChildAt(0);
		assertEquals(1, curve.list1.size());
		assertTrue(curve.xScale > 0);
		assertEquals(36.8f, Float.parseFloat(curve.list1.get(0).getY()), 0);
		// 36.8 lies inside the adult range, so no warning shows.
		assertNull(warning());
		JSONObject range = new JSONObject().put("accountid", MyApplication.AccountId).put("memberid", memberId)
				.put("startdatetime", System.currentTimeMillis() / 1000 - 60)
				.put("stopdatetime", System.currentTimeMillis() / 1000 + 60);
		JSONArray[] uploaded = new JSONArray[1];
		// The upload runs asynchronously; the query covers a minute either side of now and is
		// repeated until the reading appears.
		AppHost.waitFor(() -> (uploaded[0] = call("get_temperature", range).getJSONArray("params")).length() > 0);
		assertEquals("36.8", uploaded[0].getJSONObject(0).getString("temperature"));

		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		AppHost.waitFor(() -> bluetoothIcon.getVisibility() == View.VISIBLE);
	}

	@Test
	public void feverAndFailedMeasurementsWarn() throws Exception {
		open(born(30, 0));
		String feverWarning = app.getString(R.string.temp_err) + "/" + app.getString(R.string.care_body);
		// The float is widened to double, so the value sent is exactly what a float 37.7 holds,
		// slightly above 37.7.
		receive("ble.datavalue", "tempValue", (double) 37.7f);
		assertEquals(feverWarning, warning());
		// The dial changes after a delay, so 150 ms of main-looper time pass before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(R.mipmap.turntable_or, dial());
		receive("ble.datavalue", "tempValue", (double) 36.8f);
		assertNull(warning());
		// A low reading warns just like a fever.
		receive("ble.datavalue", "tempValue", (double) 35.8f);
		assertEquals(feverWarning, warning());
		// A failed measurement shows the invalid-test title with the reason that was sent.
		receive("ble.MeasureErr", "ErrMSG", app.getString(R.string.test_low_voltage));
		assertEquals(app.getString(R.string.test_invalid) + "/" + app.getString(R.string.test_low_voltage), warning());

		MyApplication.isCentigrade = false;
		receive("ble.datavalue", "tempValue", (double) 36.8f);
		// 36.8f × 9 / 5 + 32 ≈ 98.24, shown as 98.2℉.
		assertEquals("98.2℉", shown());
		MyApplication.isDimi = true;
		receive("ble.datavalue", "tempValue", 37.0);
		// 37.0 × 9 / 5 + 32 = 98.6 exactly.
		assertEquals("98.6℉", shown());
	}

	@Test
	public void readingUploadedWhileTheCurveLoadsKeepsEachReply() throws Exception {
		open(born(30, 0), "36.5");
		tab.findViewById(R.id.bt_refresh_measurement).performClick();
		// The refresh's server reply (what 68) is now queued but not yet handled.
		awaitReply(68);
		// The private receiver is called directly, so the reading is processed while the refresh
		// reply still waits in the queue.
		Field receiver = Measurement_fragment.class.getDeclaredField("receiver");
		receiver.setAccessible(true);
		((BroadcastReceiver) receiver.get(measure)).onReceive(app, new Intent("ble.datavalue").putExtra("tempValue", 36.8));
		// The reading's own server reply (what 51) is queued too; the wait below lets both run.
		awaitReply(51);
		AppHost.waitFor(() -> !MyDialog.dialog.isShowing());
		ChartView_wai curve = (ChartView_wai) ((LinearLayout) tab.findViewById(R.id.relaer_wai)).getChildAt(0);
		// With both replies handled, the curve holds the one server reading, 36.5.
		assertEquals(1, curve.list1.size());
		assertEquals("36.5", curve.list1.get(0).getY());
	}

	/** Waits, without running the main looper, until a server reply of that kind is queued. */
	private void awaitReply(int what) throws InterruptedException {
		// Polls every 10 ms and fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		// hasMessages only inspects the queue, so the replies stay unhandled.
		while (!measure.handler.hasMessages(what)) {
			assertTrue("no reply " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void dialShowsFeverBandOfLatestReading() throws Exception {
		open(born(30, 0));
		String[] readings = {"35.8", "35.9", "37.6", "37.7", "38.9", "39.0"};
		int[] dials = {R.mipmap.turntable_bl, R.mipmap.turntable, R.mipmap.turntable, R.mipmap.turntable_or,
				R.mipmap.turntable_or, R.mipmap.turntable_red};
		for (int i = 0; i < readings.length; i++) {
			// Each reading is stored later than the previous one, so the refresh shows it as the
			// latest.
			addReading(readings[i]);
			tab.findViewById(R.id.bt_refresh_measurement).performClick();
			AppHost.waitFor(() -> !MyDialog.dialog.isShowing());
			assertEquals(readings[i], dials[i], dial());
		}
		assertEquals("39.0℃", shown());
	}

	@Test
	public void memberAgeSetsFeverThresholds() throws Exception {
		open(born(3, 0), "38.0");
		// Thresholds for a three-year-old; 38.0 is at or above 37.9, hence turntable_or.
		assertEquals(37.9f, MyApplication.lowFever, 0);
		assertEquals(36.1f, MyApplication.hypothermia, 0);
		assertEquals(R.mipmap.turntable_or, dial());
		long[] birthdays = {born(11, 0), born(11, 1), born(66, 0), born(66, 1), born(3, 1)};
		// Fever and hypothermia thresholds per birthday: exactly 11 gives 37.7/35.9, and a day
		// short of 11 gives 37.9/36.1. Exactly 66 gives 37.6/35.8, a day short of 66 gives
		// 37.7/35.9, and a day short of 3 gives 38.1/36.4.
		float[][] thresholds = {{37.7f, 35.9f}, {37.9f, 36.1f}, {37.6f, 35.8f}, {37.7f, 35.9f}, {38.1f, 36.4f}};
		for (int i = 0; i < birthdays.length; i++) {
			tab.findViewById(R.id.iv_memberPhoto_measurement).performClick();
			Intent edit = shadowOf(home).getNextStartedActivity();
			// Skips other recorded starts, such as the Bluetooth prompt, until the member editor's
			// intent.
			while (!edit.getComponent().getClassName().endsWith("MemberEdit_Activity")) {
				edit = shadowOf(home).getNextStartedActivity();
			}
			MemberJavaBean.Member member = new MemberJavaBean.Member();
			member.setMemberid(memberId);
			member.setName("Ann");
			member.setGender("1");
			member.setAvatar("");
			member.setBirthday(String.valueOf(birthdays[i]));
			// The edited member goes back through the static field, and the editor's result is
			// delivered with code 3, after which the thresholds are checked.
			MyApplication.member = member;
			shadowOf(home).receiveResult(edit, 3, null);
			AppHost.waitFor(() -> !MyDialog.dialog.isShowing());
			assertEquals(thresholds[i][0], MyApplication.lowFever, 0);
			assertEquals(thresholds[i][1], MyApplication.hypothermia, 0);
		}
		// 38.0 is below the last fever threshold of 38.1, so the dial is turntable.
		assertEquals(R.mipmap.turntable, dial());
	}
}
