/*
 * Shows the bundled policy.html asset in a WebView with JavaScript enabled, below a title bar
 * whose back button closes the screen. Links followed inside the page go through
 * HelloWebViewClient, which loads them in the same WebView.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.teldario.temperature.R;

import org.xutils.common.util.LogUtil;

import solrorix.fsrk.util.ScreenSwitch;

/**
 * 政策说明页面
 */
public class Policy_Activity extends BaseActivity implements View.OnClickListener {
    private Button tvLeftBar; // 返回按钮
    private TextView tvTitleBar; // 标题按钮
    private WebView wv_policy;  //WebView加载HTML

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url itself and returning true keeps navigation inside this WebView
            // instead of letting the system open another app.
            view.loadUrl(url);
            LogUtil.e("22222222222222");
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);
        tvLeftBar = (Button) findViewById(R.id.tv_left_bar); // 返回按钮
        tvTitleBar = (TextView) findViewById(R.id.tv_title_bar); // 获取标题文字控件
        tvLeftBar.setOnClickListener(this);
        tvLeftBar.setBackgroundResource(R.drawable.return_one);
        tvTitleBar.setText(R.string.policy);
        wv_policy = (WebView)findViewById(R.id.wv_policy);
        WebSettings webSettings =  wv_policy.getSettings();
        webSettings.setJavaScriptEnabled(true);        //开启JavaScript支持
        wv_policy.loadUrl("file:///android_asset/policy.html");
        // Links the user follows after the first page loads are routed through this client.
        wv_policy.setWebViewClient(new HelloWebViewClient());
        LogUtil.e("11111111111111");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_bar: // 返回键
            {
                ScreenSwitch.finish(this);
                break;
            }
            default:
                break;
        }
    }
}
