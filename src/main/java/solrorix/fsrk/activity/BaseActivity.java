/*
 * Common base for the app's screens. On creation it sets a light status bar with a fixed color
 * and, when the device has a navigation bar, passes the content view to AndroidWorkaround.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import solrorix.fsrk.util.AndroidWorkaround;
import solrorix.fsrk.util.SystemBars.Eyes;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Eyes.setStatusBarLightMode(this, 0xFFF3FDF3);

        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(this.findViewById(android.R.id.content));
        }
    }
}
