/*
 * Hosts three tabs in a ViewPager with a PagerSlidingTabStrip: the user's profile, topics they
 * started and their replies. onViewCreated reads the module id and user from the arguments, styles
 * the strip from the action bar colour and attaches ProfileTabsAdapter. The adapter creates each
 * tab's fragment on demand and passes the same module id, user name and user id to each one. Posts
 * tabs also get a display mode, StartedBy or RepliedBy.
 */
package com.wellaren.forum.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.social.network.app.R;

public final class ForumProfileTabsFragment extends BaseFragment {
	protected ApplicationContext context;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private ProfileTabsAdapter adapter;
	private long moduleId;
	private String userName;
	private String userId;
	private ForumModuleSetting moduleSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Arguments must be read before the adapter is created, since getItem reads these fields.
		// A failure is only logged, and the children then get module id 0 and null user values.
		try {
			Bundle args = getArguments();
			this.moduleId = args.getLong("ARG_MODULE_ID");
			// For the profile tab, a null name and id mean the signed-in user is shown.
			this.userName = args.getString("ARG_USER_NAME");
			this.userId = args.getString("ARG_USER_ID");
			this.moduleSettings = context.forumManager.getModule(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// The strip background matches the action bar, and its text uses that colour's contrast
		// colour so the titles stay readable.
		tabStrip.setBackgroundColor(Color.parseColor(context.configManager.config.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xFF96AA39);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)));
		// Underline and dividers are made transparent and zero-sized, so only the indicator marks
		// the selected tab.
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		// The child fragment manager ties the tab fragments to this fragment rather than to the
		// activity.
		adapter = new ProfileTabsAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// 4 dp converted to pixels for this screen, for example 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Must follow setAdapter, because the strip reads its titles and count from the pager's
		// adapter.
		tabStrip.setViewPager(pager);

		// Every callback is empty, so page changes trigger nothing extra.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Tab positions follow the titles array: 0 profile, 1 started by, 2 replies. getCount returns
	 * its length, 3.
	 */
	public final class ProfileTabsAdapter extends FragmentPagerAdapter {

		/**
		 * Resolved when the adapter is built, which needs the fragment attached to read resources.
		 */
		private final String[] titles = { getString(R.string.profile),
				getString(R.string.started_by), getString(R.string.replies) };

		public ProfileTabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			Bundle args;
			// Positions 1 and 2 both create a posts list and differ only in display mode; any
			// other position gives the profile fragment.
			if (position == 1) {
				fragment = new ForumUserPostsFragment();
				args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", AppEnums.ForumDisplayMode.StartedBy);
				fragment.setArguments(args);
				// Each child is set to retain its instance across configuration changes.
				fragment.setRetainInstance(true);				
			} else if (position == 2) {
				fragment = new ForumUserPostsFragment();
				args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", AppEnums.ForumDisplayMode.RepliedBy);
				fragment.setArguments(args);
				fragment.setRetainInstance(true);				
			} else {
				fragment = new ForumProfileFragment();
				args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				fragment.setArguments(args);
				fragment.setRetainInstance(true);
			}
			return fragment;
		}

	}
}
