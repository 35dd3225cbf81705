/*
 * Shows the second guide page; tapping its enter button starts Home_Activity through ScreenSwitch
 * and then ends the hosting activity through ScreenSwitch.
 */
package solrorix.fsrk.boot_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldario.temperature.R;

import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.util.ScreenSwitch;

/**
 * The second guide page; its button leads on to the main screen.
 */
public class Bootpage2_fragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.boot_page2, container, false);
		// The fragment is its own listener, so onClick handles only this button.
		view.findViewById(R.id.bt_enter_boot).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		ScreenSwitch.switchActivity(getActivity(), Home_Activity.class, null);
		// The new screen is started before the host is finished, while the host activity is still
		// alive.
		ScreenSwitch.finish(getActivity());
	}
}
