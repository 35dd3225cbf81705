/*
 * Shows the two boot-page fragments in a swipeable ViewPager that opens on the first page.
 */
package solrorix.fsrk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.teldario.temperature.R;

import java.util.ArrayList;
import java.util.List;

import solrorix.fsrk.adapter.PageAdapter;
import solrorix.fsrk.boot_page.Bootpage1_fragment;
import solrorix.fsrk.boot_page.Bootpage2_fragment;

/**
 * @describe 首页
 */
public class Pagehome extends BaseActivity {
	private ViewPager vpPage;
	private Pagehome context;
	private List<Fragment> list_frag;
	private Bootpage1_fragment page1;
	private Bootpage2_fragment page2;
	private void assignViews() {
		vpPage = (ViewPager) findViewById(R.id.vp_page);
		page1=new Bootpage1_fragment();
		page2=new Bootpage2_fragment();
		list_frag=new ArrayList<Fragment>();
		list_frag.add(page1);
		list_frag.add(page2);
		vpPage.setAdapter(new PageAdapter(getSupportFragmentManager(), list_frag));
		// The limit is size minus one, here 1, so both pages stay loaded and swiping between them
		// does not rebuild either fragment.
		vpPage.setOffscreenPageLimit(list_frag.size()-1);
		vpPage.setCurrentItem(0);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagehome);
		context = this;
		assignViews();
	}

}
