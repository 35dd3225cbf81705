/*
 * Drives the measure tab's member features end to end against the test server that AppHost starts:
 * listing, refreshing, selecting, adding, editing and deleting family members, plus the
 * wrong-password redirect. Each test registers a fresh account and seeds members and readings
 * through raw server calls (call, member). It stores the credentials before building
 * Home_Activity, then works the UI the way a user would: the title-bar popup, list rows, the edit
 * screen and its dialogs. It checks the outcome on the measure tab's views, in MyApplication's
 * static fields, on the server (members) and in the local DatabaseDao. The edit screen is built
 * from the intent Home_Activity started (opened), and its result code is then fed back to
 * Home_Activity to finish the round trip.
 */
package solrorix.fsrk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldario.temperature.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.activity.Login_Activity;
import solrorix.fsrk.activity.MemberEdit_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.curve.ChartView_wai;
import solrorix.fsrk.db.DatabaseDao;
import solrorix.fsrk.time.WheelView;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.UtilSharedPreference;

/** Family members on the measure tab and the member edit screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * The password every test registers and logs in with; member lookups on the server send it as
	 * well.
	 */
	private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test so each test starts against its own prepared host; the tests rely
		// on it to create accounts.
		AppHost.start();
	}

	@Test
	public void memberListLoadsRefreshesAndSelectingShowsAgeBandAndLast30Days() throws Exception {
		String acc = AppHost.register(PWD);
		// Bob is added first, so he is the member the tab selects on load, which the wait below
		// relies on.
		member(acc, "Bob", "1", born(30));
		String ann = member(acc, "Ann", "0", born(5));
		long now = System.currentTimeMillis() / 1000;
		// This reading is 40 days old, outside the 30-day window, so the curve must leave it out.
		call("add_temperature", new JSONObject().put("accountid", acc).put("memberid", ann)
				.put("datetime", now - 40 * 86400).put("temperature", "38.5"));
		call("add_temperature", new JSONObject().put("accountid", acc).put("memberid", ann)
				.put("datetime", now - 86400).put("temperature", "36.8"));
		Measurement_fragment measure = measure(home(acc, PWD));
		// A fresh account's first member is shown without any click, so this waits only for the
		// initial server load.
		AppHost.waitFor(() -> "Bob".equals(text(measure, R.id.tv_memberName_measurement)));
		View pop = popup(measure);
		// Cy is added after the popup is already showing, so only a pull-to-refresh can bring Cy
		// into the list.
		member(acc, "Cy", "1", born(40));
		PullToRefreshListView list = (PullToRefreshListView) pop.findViewById(R.id.lv_memberlist);
		pull(list);
		// Waits for both the new row and the end of the refresh, so the order check below sees the
		// refreshed list.
		AppHost.waitFor(() -> AppHost.screenText(pop).contains("Cy\n") && !list.isRefreshing());
		// The rows keep the server's insertion order.
		assertTrue(AppHost.screenText(pop).contains("Bob\nAnn\n"));
		clickItem(pop, "Ann");
		AppHost.waitFor(() -> "36.8℃".equals(text(measure, R.id.tv_tempValue)));
		assertEquals("Ann", text(measure, R.id.tv_memberName_measurement));
		// born() puts the birthday on the 1st of this month, so the age is whole years, 0 months
		// and one day less than today's day of month. On the 15th, Ann reads as 5 years, 0 months,
		// 14 days.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		assertEquals(app.getString(R.string.me_thisyear) + "5" + app.getString(R.string.yearold) + "0"
				+ app.getString(R.string.month) + day + app.getString(R.string.day),
				text(measure, R.id.tv_memberBirth_measurement));
		// Selecting a five-year-old sets these two thresholds; the exact comparison with delta 0
		// needs the exact float values.
		assertEquals(37.9f, MyApplication.lowFever, 0f);
		assertEquals(36.1f, MyApplication.hypothermia, 0f);
		LinearLayout curve = (LinearLayout) measure.getView().findViewById(R.id.relaer_wai);
		// Of Ann's two readings only the one from a day ago falls within the last 30 days, so the
		// curve holds one point.
		assertEquals(1, ((ChartView_wai) curve.getChildAt(0)).list1.size());
		// Choosing a row closes the member popup.
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void addWithBirthdayAndCroppedPhotoIsSavedOnServerAndLocallyAndSelected() throws Exception {
		String acc = AppHost.register(PWD);
		Home_Activity home = home(acc, PWD);
		Measurement_fragment measure = measure(home);
		// A new account has no members, so the tab shows the no-member text instead of a name.
		AppHost.waitFor(() -> app.getString(R.string.no_member).equals(text(measure, R.id.tv_memberName_measurement)));
		popup(measure).findViewById(R.id.bt_addmember_measurement).performClick();
		// The add button puts the app in add mode; the edit test checks that the photo path leaves
		// it off.
		assertTrue(MyApplication.isADD);
		Intent open = opened(home);
		MemberEdit_Activity edit = Robolectric.buildActivity(MemberEdit_Activity.class, open).setup().get();
		View complete = edit.findViewById(R.id.bt_complete_memberEdit);
		// Complete stays unclickable until the nickname is not empty.
		assertFalse(complete.isClickable());
		((EditText) edit.findViewById(R.id.et_nickname_memberEdit)).setText("Cleo");
		assertTrue(complete.isClickable());
		complete.performClick();
		// A name alone is not enough; the gender is checked next and is reported by a toast.
		assertEquals(app.getString(R.string.please_sex), ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.rb_gril_memberEdit).performClick();
		Calendar birthday = Calendar.getInstance();
		// born() returns Unix seconds while Calendar takes milliseconds. The wheels index years
		// from 1900 and months from 0, and day index 0 is the 1st, which matches born().
		birthday.setTimeInMillis(born(2) * 1000);
		((WheelView) edit.findViewById(R.id.year)).setCurrentItem(birthday.get(Calendar.YEAR) - 1900);
		((WheelView) edit.findViewById(R.id.month)).setCurrentItem(birthday.get(Calendar.MONTH));
		((WheelView) edit.findViewById(R.id.day)).setCurrentItem(0);

		edit.findViewById(R.id.civHead).performClick();
		// The photo dialog's gallery button leads to a pick with request code 17. Its result leads
		// to a crop request with code 51, whose reply carries the bitmap in the "data" extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_xcxz_dialog).performClick();
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(17, pick.requestCode);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(51, crop.requestCode);
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The round avatar view now holds the 150-pixel bitmap returned by the crop.
		assertEquals(150, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.civHead))
				.getDrawable()).getBitmap().getWidth());

		complete.performClick();
		AppHost.waitFor(edit::isFinishing);
		// An add finishes with result code 2; the edit test expects 3.
		assertEquals(2, shadowOf(edit).getResultCode());
		JSONObject saved = members(acc).getJSONObject(0);
		assertEquals("Cleo", saved.getString("name"));
		assertEquals("0", saved.getString("gender"));
		assertEquals(String.valueOf(born(2)), saved.getString("birthday"));
		// The avatar reaches the server as lowercase hex, in whole byte pairs, and is never empty.
		assertTrue(saved.getString("avatar").matches("([0-9a-f]{2})+"));
		List<MemberJavaBean.Member> local = new DatabaseDao(app).getMember(acc);
		assertEquals(1, local.size());
		assertEquals(saved.getString("memberid"), local.get(0).getMemberid());
		assertEquals(saved.getString("avatar"), local.get(0).getAvatar());

		// Delivering code 2 to the home screen makes the measure tab switch to the newly added
		// member.
		shadowOf(home).receiveResult(open, 2, null);
		assertEquals("Cleo", text(measure, R.id.tv_memberName_measurement));
		assertTrue(text(measure, R.id.tv_memberBirth_measurement).startsWith(
				app.getString(R.string.me_thisyear) + "2" + app.getString(R.string.yearold) + "0"));
		View pop = popup(measure);
		AppHost.waitFor(() -> AppHost.screenText(pop).contains("Cleo\n"));
	}

	@Test
	public void photoClickEditsMemberShowingBirthdayAndSavesOnServerAndLocally() throws Exception {
		String acc = AppHost.register(PWD);
		long birth = born(30);
		String dan = member(acc, "Dan", "1", birth);
		// The edit path updates an existing local row, so this test seeds a local copy with the
		// server's memberid.
		new DatabaseDao(app).addMember(acc, "Dan", "1", String.valueOf(birth), "", dan);
		Home_Activity home = home(acc, PWD);
		Measurement_fragment measure = measure(home);
		AppHost.waitFor(() -> "Dan".equals(text(measure, R.id.tv_memberName_measurement)));
		// Tapping the photo on the tab opens the selected member for editing instead of adding
		// one.
		measure.getView().findViewById(R.id.iv_memberPhoto_measurement).performClick();
		assertFalse(MyApplication.isADD);
		Intent open = opened(home);
		MemberEdit_Activity edit = Robolectric.buildActivity(MemberEdit_Activity.class, open).setup().get();
		EditText nickname = (EditText) edit.findViewById(R.id.et_nickname_memberEdit);
		assertEquals("Dan", nickname.getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.rb_boy_memberEdit)).isChecked());
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(birth * 1000);
		assertEquals(birthday.get(Calendar.YEAR) - 1900, ((WheelView) edit.findViewById(R.id.year)).getCurrentItem());
		assertEquals(birthday.get(Calendar.MONTH), ((WheelView) edit.findViewById(R.id.month)).getCurrentItem());
		// The stored birthday is the 1st of a month, so the day wheel sits at index 0.
		assertEquals(0, ((WheelView) edit.findViewById(R.id.day)).getCurrentItem());

		edit.findViewById(R.id.civHead).performClick();
		// The camera button starts image capture with request code 34. No result is fed back, so
		// the avatar is left unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_xjpz_dialog).performClick();
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(34, camera.requestCode);

		nickname.setText("Dan B");
		edit.findViewById(R.id.bt_complete_memberEdit).performClick();
		AppHost.waitFor(edit::isFinishing);
		// Result code 3 marks an edit; the name and the unchanged birthday are then checked on the
		// server and locally.
		assertEquals(3, shadowOf(edit).getResultCode());
		JSONObject saved = members(acc).getJSONObject(0);
		assertEquals("Dan B", saved.getString("name"));
		assertEquals(String.valueOf(birth), saved.getString("birthday"));
		assertEquals("Dan B", new DatabaseDao(app).getMember(acc).get(0).getName());
		shadowOf(home).receiveResult(open, 3, null);
		assertEquals("Dan B", text(measure, R.id.tv_memberName_measurement));
	}

	@Test
	public void editingMemberTheServerNoLongerHasSaysSo() throws Exception {
		String acc = AppHost.register(PWD);
		String eve = member(acc, "Eve", "0", born(8));
		Home_Activity home = home(acc, PWD);
		Measurement_fragment measure = measure(home);
		AppHost.waitFor(() -> "Eve".equals(text(measure, R.id.tv_memberName_measurement)));
		// The member is deleted on the server after the app has loaded it, so the app's copy is
		// stale.
		call("delete_member", new JSONObject().put("memberid", eve));
		measure.getView().findViewById(R.id.iv_memberPhoto_measurement).performClick();
		MemberEdit_Activity edit = Robolectric.buildActivity(MemberEdit_Activity.class, opened(home)).setup().get();
		edit.findViewById(R.id.bt_complete_memberEdit).performClick();
		AppHost.waitFor(() -> app.getString(R.string.no_thismember).equals(ShadowToast.getTextOfLatestToast()));
		// On the no-such-member reply the edit screen shows a toast and stays open instead of
		// finishing.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void deleteModeConfirmsThenRemovesMemberOnServerAndFromList() throws Exception {
		String acc = AppHost.register(PWD);
		member(acc, "Ann", "0", born(5));
		member(acc, "Bob", "1", born(30));
		Measurement_fragment measure = measure(home(acc, PWD));
		AppHost.waitFor(() -> "Ann".equals(text(measure, R.id.tv_memberName_measurement)));
		View pop = popup(measure);
		pop.findViewById(R.id.bt_delmember_measurement).performClick();
		// Delete mode shows each row's delete icon. The wait also gives the list time to redraw
		// before a row is clicked.
		AppHost.waitFor(() -> item(pop, "Ann").findViewById(R.id.iv_delete_adapter).getVisibility() == View.VISIBLE);
		clickItem(pop, "Ann");
		// Clicking a row in delete mode asks for confirmation; the yes button performs the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes_poptip).performClick();
		// Removing the selected member moves the selection to the one that remains.
		AppHost.waitFor(() -> "Bob".equals(text(measure, R.id.tv_memberName_measurement)));
		JSONArray left = members(acc);
		assertEquals(1, left.length());
		assertEquals("Bob", left.getJSONObject(0).getString("name"));
		AppHost.waitFor(() -> !AppHost.screenText(pop).contains("Ann\n"));
	}

	/**
	 * The selected member sits below the deleted one, so its position in the list shifts by one.
	 * The test checks that a later edit result still updates the member being shown.
	 */
	@Test
	public void deletingAMemberAboveTheSelectedOneKeepsEditsOnTheSelected() throws Exception {
		String acc = AppHost.register(PWD);
		member(acc, "Ann", "0", born(5));
		member(acc, "Bob", "1", born(30));
		Home_Activity home = home(acc, PWD);
		Measurement_fragment measure = measure(home);
		AppHost.waitFor(() -> "Ann".equals(text(measure, R.id.tv_memberName_measurement)));
		View pop = popup(measure);
		clickItem(pop, "Bob");
		AppHost.waitFor(() -> "Bob".equals(text(measure, R.id.tv_memberName_measurement)));
		pop = popup(measure);
		pop.findViewById(R.id.bt_delmember_measurement).performClick();
		clickItem(pop, "Ann");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes_poptip).performClick();
		AppHost.waitFor(() -> members(acc).length() == 1);
		AppHost.waitFor(() -> true);
		measure.getView().findViewById(R.id.iv_memberPhoto_measurement).performClick();
		Intent open = opened(home);
		// Changes the shared member object directly, in place of the edit screen, before code 3 is
		// delivered.
		MyApplication.member.setName("Bob B");
		shadowOf(home).receiveResult(open, 3, null);
		assertEquals("Bob B", text(measure, R.id.tv_memberName_measurement));
	}

	@Test
	public void changedPasswordSendsToLogin() throws Exception {
		// The stored password differs from the registered one, so the home screen's login fails
		// and it moves on to the login screen with a toast.
		Home_Activity home = home(AppHost.register(PWD), "wrong");
		AppHost.follow(home, Login_Activity.class);
		assertEquals(app.getString(R.string.pwd_Onchange), ShadowToast.getTextOfLatestToast());
	}

	private static JSONObject call(String action, Object params) throws Exception {
		// Wraps the action and its params in one request object; any reply whose errcode is not
		// "0" fails the test right here.
		JSONObject reply = new JSONObject(ServerHttp.http(new JSONObject().put("action", action).put("params", params)));
		assertEquals("0", reply.getString("errcode"));
		return reply;
	}

	private static String member(String acc, String name, String gender, long birthday) throws Exception {
		// The new member's id comes back as the first element of the reply's params array.
		return call("add_member", new JSONObject().put("accountid", acc).put("name", name).put("gender", gender)
				.put("birthday", String.valueOf(birthday)).put("avatar", ""))
				.getJSONArray("params").getJSONObject(0).getString("memberid");
	}

	private static JSONArray members(String acc) throws Exception {
		// Returns the server's current member list for the account, which tests use to confirm
		// saves and deletes.
		return call("get_member", new JSONObject().put("accountid", acc).put("password", PWD)).getJSONArray("params");
	}

	/** Local midnight of the first of this month, the given years ago, in Unix seconds. */
	private static long born(int years) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		// set() clears hours, minutes and seconds but leaves today's milliseconds, which the
		// division by 1000 below then drops.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	private Home_Activity home(String acc, String pwd) {
		// These preferences must be written before the activity is built, since it logs in with
		// them during setup.
		UtilSharedPreference.saveString(app, "accountid", acc);
		UtilSharedPreference.saveString(app, "accountpwd", pwd);
		return Robolectric.buildActivity(Home_Activity.class).setup().get();
	}

	private static Measurement_fragment measure(Home_Activity home) {
		// Finds the tab by type rather than by index.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof Measurement_fragment) {
				return (Measurement_fragment) f;
			}
		}
		throw new AssertionError("no measure tab");
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private PopupWindow latestPopup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	/** Opens the member list the way the user does, by the title bar's left button. */
	private View popup(Fragment measure) {
		measure.getView().findViewById(R.id.tv_left_bar).performClick();
		View content = latestPopup().getContentView();
		// The content is only usable once laid out; before then the rows have no size and cannot
		// be found.
		AppHost.waitFor(() -> content.getHeight() > 0);
		return content;
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp; the down event starts 10 pixels into the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// 40 moves of 30 pixels each carry the finger to 1200, far past the refresh header's
		// height.
		for (int y = 30; y <= 1200; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1200, 0));
	}

	private static ListView list(View pop) {
		return ((PullToRefreshListView) pop.findViewById(R.id.lv_memberlist)).getRefreshableView();
	}

	private static View item(View pop, String name) {
		ListView list = list(pop);
		// Only rows currently laid out as children are searched, so the name must be on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = (TextView) list.getChildAt(i).findViewById(R.id.tv_memberName_adapter);
			// Header rows have no name label, so a null label is skipped.
			if (label != null && name.contentEquals(label.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no " + name + " in the list");
	}

	private static void clickItem(View pop, String name) {
		ListView list = list(pop);
		View row = item(pop, name);
		// The adapter position is taken from the view itself, which keeps header rows from
		// shifting the index.
		int position = list.getPositionForView(row);
		assertNotEquals(ListView.INVALID_POSITION, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The intent the screen started for MemberEdit_Activity, past the Bluetooth prompt. */
	private static Intent opened(Activity from) {
		Intent intent;
		// Skips every other started intent, including those with no component, until the member
		// edit screen is found; the queue empties on the way.
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (intent != null && (intent.getComponent() == null
				|| !MemberEdit_Activity.class.getName().equals(intent.getComponent().getClassName())));
		if (intent == null) {
			throw new AssertionError("member edit not opened");
		}
		return intent;
	}
}
