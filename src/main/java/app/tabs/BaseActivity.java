package app.tabs;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Base of the tab screens: the toolbar, a tab strip and a pager (layout activity_tabs), and the ad
 * banner of the base chain. The subclass creates its fragments, registers them as tabs in order
 * and names the tab to open; currentTabPosition follows the selected tab.
 */
public abstract class BaseActivity extends app.ui.base.BaseActivity {

	protected int currentTabPosition;

	protected abstract void createTabFragments();

	protected abstract void registerTabs(TabBuilder tabs);

	protected abstract int getStartTabIndex();

	protected abstract void configurePager(ViewPager2 pager);

	@Override
	protected int getLayoutResId() {
		return LayoutRes.activity_tabs;
	}

	/**
	 * The toolbar shows the home-up arrow, which goes back.
	 */
	@Override
	protected boolean hasSidePanel() {
		return true;
	}

	@Override
	protected void afterContentSet(Bundle savedInstanceState) {
		super.afterContentSet(savedInstanceState);
		initTabs();
	}

	/**
	 * Shows the ad privacy options: the consent is reset and asked for again.
	 */
	public void ensureConnected() {
		showPrivacyOptions();
	}

	private void initTabs() {
		ViewPager2 pager = findViewById(ViewIds.view_pager);
		TabLayout tabLayout = findViewById(ViewIds.tab_layout);
		if (pager == null || tabLayout == null)
			return;
		createTabFragments();
		final TabBuilder tabs = new TabBuilder(this);
		registerTabs(tabs);
		configurePager(pager);
		pager.setAdapter(tabs);
		new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
				tab.setText(tabs.getTitle(position));
			}
		}).attach();
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				currentTabPosition = position;
			}
		});
		// A start index outside the registered tabs leaves the first tab open.
		int start = getStartTabIndex();
		if (start > 0 && start < tabs.getItemCount())
			pager.setCurrentItem(start, false);
	}
}
