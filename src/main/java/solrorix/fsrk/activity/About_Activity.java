/*
 * Shows the about screen: a title bar with a back button, and a line with the version label and
 * the running app's version name. The back button is the only click it handles, and it closes the
 * screen through ScreenSwitch.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldario.temperature.R;

import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.Tools;

public class About_Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitleBar;
    private Button tvLeftBar;
    private TextView tvVersionAbout;

    /**
     * 初始化 View
     */
    private void assignViews() {
        // The title-bar views come from the included layout, so these lookups only work after
        // setContentView has run in onCreate.
        tvLeftBar = (Button) findViewById(R.id.tv_left_bar);
        tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
        tvTitleBar.setText(R.string.about);
        tvLeftBar.setOnClickListener(this);
        tvLeftBar.setBackgroundResource(R.drawable.return_one);

        tvVersionAbout = (TextView) findViewById(R.id.tv_version_about);
        // The text is the localized version label, a space, "V", and then the name from
        // Tools.getVersionName, so a version name of 1.2 shows as the label followed by " V1.2".
        tvVersionAbout.setText(getResources().getString(R.string.version) + " V" + Tools.getVersionName(About_Activity.this));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        assignViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_bar:
                // 返回
                ScreenSwitch.finish(About_Activity.this);
                break;
            default:
                break;
        }
    }
}
