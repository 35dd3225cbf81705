/*
 * Shows the first guide page by inflating its fixed layout; it holds no state and sets no
 * listeners.
 */
package solrorix.fsrk.boot_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldario.temperature.R;

/**
 * The first guide page.
 */
public class Bootpage1_fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.boot_page1, container, false);
	}
}
