/*
 * Shows one forum user's profile as a card of label and value rows, loaded off the main thread by
 * LoadProfileTask. The arguments may name the user by name or id; with neither, the signed-in
 * user's profile is fetched, logging in first with stored credentials when needed. onPostExecute
 * turns each non-null profile field and each complete custom field into a ForumStatisticItem, and
 * ProfileCard renders those items under a header built from the fragment's profile field. A
 * progress bar is shown when a load starts and faded out when it ends. Loads start when the
 * activity is created, from the refresh menu item, and after an activity result with request code
 * 111.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumStatisticItem;
import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.entity.forum.ForumUserProfile;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.social.network.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	protected long moduleId;
	protected ApplicationContext context;
	private TextView emptyView;
	private CardViewNative statsCard;
	private ForumModuleSetting moduleSettings;
	/**
	 * The most recently started load; the refresh item checks its status so menu taps do not stack
	 * loads.
	 */
	private LoadProfileTask loadTask;
	/**
	 * Set only from a successful result and read by ProfileCard's header, so it must be assigned
	 * before the card is initialised.
	 */
	private ForumUserProfile profile;
	/**
	 * Optional target user; when both this and userId are null, fetchProfile loads the signed-in
	 * user instead.
	 */
	private String userName;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// A primary background of exactly "DARK" selects the dark layout; any other value gives
		// the light one.
		if (context.configManager.config.PrimaryBgColor.equals("DARK"))
			v = inflater.inflate(R.layout.forum_profile_dark, null);
		else
			v = inflater.inflate(R.layout.forum_profile_light, null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// getArguments() must not be null here; a missing module id key reads as 0.
		this.moduleId = args.getLong("ARG_MODULE_ID");
		if (args.containsKey("ARG_USER_NAME"))
			this.userName = args.getString("ARG_USER_NAME");
		if (args.containsKey("ARG_USER_ID"))
			this.userId = args.getString("ARG_USER_ID");

		moduleSettings = context.forumManager.getModule(moduleId);
		// Views are found through the activity rather than this fragment's view; both stay hidden
		// until the first result decides which one to show.
		this.statsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_profile_stats);
		this.statsCard.setVisibility(View.GONE);
		this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
		this.emptyView.setVisibility(View.GONE);
		// Started only after moduleSettings and the user arguments are set, because the background
		// fetch reads them.
		loadTask = new LoadProfileTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			// The refresh icon contrasts with the action bar colour: white when the contrast
			// colour is white, black otherwise. A colour string that cannot be parsed is logged
			// and leaves the menu's own icon.
			if (ColorUtils.getContrastColor(Color
					.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE)
				refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
			else
				refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the previous one has finished; a tap
			// during a running load does nothing.
			if (loadTask == null
					|| loadTask.status == BaseAsyncTask.Status.FINISHED) {
				loadTask = new LoadProfileTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying request code 111 reloads, whatever resultCode it has.
		if (requestCode == 111) {
			loadTask = new LoadProfileTask();
			loadTask.execute();
		}
	}

	/**
	 * A fade animation leaves the view visible once it ends, so the bar is set to GONE in
	 * onAnimationEnd to keep it hidden.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

	}

	private final class LoadProfileTask extends BaseAsyncTask {
		@Override
		protected Object doInBackground() {
			return fetchProfile();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Null when fetchProfile caught an exception or found no signed-in user.
			ServiceResult<ForumUserProfile> r = (ServiceResult<ForumUserProfile>) result;
			// The task can finish after the fragment is detached; getString and getActivity need
			// it attached, so nothing is updated then.
			if (isAdded()) {
				if (r != null && r.success && r.data != null) {
					profile = r.data;

					// Rows keep this fixed order: online, last activity, registration date, post
					// count, following, followers, then custom fields. Each is added only when its
					// value is non-null.
					List<ForumStatisticItem> stats = new ArrayList<ForumStatisticItem>();
					if (profile.isOnline != null) {
						ForumStatisticItem statItem = new ForumStatisticItem();
						statItem.label = getString(R.string.online);
						// For example, isOnline true gives the row value of the "yes" string
						// resource.
						statItem.value = profile.isOnline ? getString(R.string.yes)
								: getString(R.string.no);
						stats.add(statItem);
					}
					if (profile.lastActivity != null) {
						ForumStatisticItem statItem = new ForumStatisticItem();
						statItem.label = getString(R.string.last_activity);
						// Dates are shown in the device's default time zone.
						statItem.value = DateFormatter.formatDate(context, profile.lastActivity,
								TimeZone.getDefault());
						stats.add(statItem);
					}
					if (profile.registerDate != null) {
						ForumStatisticItem statItem = new ForumStatisticItem();
						statItem.label = getString(R.string.register_on);
						statItem.value = DateFormatter.formatDate(context, profile.registerDate,
								TimeZone.getDefault());
						stats.add(statItem);
					}
					if (profile.postCount != null) {
						ForumStatisticItem statItem = new ForumStatisticItem();
						statItem.label = getString(R.string.post_count);
						statItem.value = profile.postCount.toString();
						stats.add(statItem);
					}
					if (profile.followingCount != null) {
						ForumStatisticItem statItem = new ForumStatisticItem();
						statItem.label = getString(R.string.following_count);
						statItem.value = profile.followingCount.toString();
						stats.add(statItem);
					}
					if (profile.followerCount != null) {
						ForumStatisticItem statItem = new ForumStatisticItem();
						statItem.label = getString(R.string.follower_count);
						statItem.value = profile.followerCount.toString();
						stats.add(statItem);
					}
					if (profile.customFields != null) {
						// Custom fields with an empty label or an empty value are skipped; the
						// rest are copied into new items.
						for (ForumStatisticItem item : profile.customFields) {
							if (TextUtils.isEmpty(item.label)
									|| TextUtils.isEmpty(item.value))
								continue;

							ForumStatisticItem statItem = new ForumStatisticItem();
							statItem.label = item.label;
							statItem.value = item.value;
							stats.add(statItem);
						}
					}

					// A profile with no usable field shows the empty view, the same as a failed
					// load.
					if (stats.size() > 0) {
						// A new card is built on every load; profileItems must be set before
						// init(), which builds the header and the rows from it.
						ProfileCard statCard = new ProfileCard(context);
						statCard.profileItems = stats;
						statCard.init();
						// The first load attaches the card. Later loads hand the new card to replaceCard()
						// on the existing view.
						if (statsCard.getCard() == null) {
							statsCard.setCard(statCard);
						} else {
							statsCard.replaceCard(statCard);
						}
						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// The server message is shown only when it is non-empty; otherwise the empty
					// view appears without a toast.
					if (r != null && r.message != null && r.message.length() > 0) {
						Toast.makeText(getActivity(), r.message,
								Toast.LENGTH_LONG).show();
					}
				}
				// Runs after both success and failure. getView() is null once the view is
				// destroyed, and then the bar is left as it is.
				try {
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView()
								.findViewById(R.id.progress);
						Animation hide = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						hide.setAnimationListener(new HideProgressListener(
								progressBar));
						progressBar.startAnimation(hide);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		/**
		 * Runs on the background thread. It loads the forum config if it is missing. With a named
		 * user it fetches that profile; otherwise it loads the current user, logging in with
		 * stored credentials when not logged in, and fetches the own profile only if signed in.
		 * Any exception is logged and the result so far, usually null, is returned.
		 */
		private ServiceResult<ForumUserProfile> fetchProfile() {
			ServiceResult<ForumUserProfile> r = null;
			try {
				if (moduleSettings.forumConfig == null) {
					context.forumManager.loadForumConfig(moduleId);
				}
				if (userName != null || userId != null) {
					r = context.forumManager.getUserProfile(moduleId, userName, userId);
				} else {
					if (moduleSettings.user == null) {
						if (!context.forumManager.isLoggedIn()) {
							// This local userName shadows the field and holds the stored login,
							// not the profile target.
							String userName = context.credentialStore
									.getLogin(moduleSettings);
							String password = context.credentialStore
									.getPassword(moduleSettings);
							context.forumManager.login(userName,
									password);
						}
						context.forumManager.loadUser(moduleId);
					}
					// If login or loading the user did not produce a signed-in state, r stays null
					// and the empty view is shown without a message.
					if (moduleSettings.isSignedIn()) {
						r = context.forumManager.getUserProfile(moduleId,
								moduleSettings.user.userName, moduleSettings.user.userId);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return r;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {
			// getView() can be null before the view exists; the resulting exception is only
			// logged.
			try {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}


	@Override
	public boolean onClose() {
		// Returning false leaves closing to the SearchView's default behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(context,
				ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", this.moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// No filtering happens while the user types.
		return false;
	}
	
	/**
	 * List card of profile rows; profileItems must be assigned before init() calls initChildren.
	 */
	public final class ProfileCard extends CardWithList {
		List<ForumStatisticItem> profileItems;

		public ProfileCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			// Falls back to the "info" string title and no avatar when the profile is missing or
			// the field is empty.
			HeaderInfoCard header = new HeaderInfoCard(mContext);
			if (profile != null && !TextUtils.isEmpty(profile.displayName))
				header.mTitle = profile.displayName;
			else
				header.mTitle = getString(R.string.info);
			if (profile != null && !TextUtils.isEmpty(profile.avatarUrl))
				header.avatarUrl = profile.avatarUrl;
			else
				header.avatarUrl = null;
			return header;
		}

		@Override
		protected void initCard() {
			// The card never shows its own progress bar; loading progress uses the fragment's bar.
			setUseProgressBar(false);
		}

		private List<ListObject> rows;

		/**
		 * One row per item, in list order, each with the same list icon.
		 */
		@Override
		protected List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();
			for (ForumStatisticItem item : profileItems) {
				final ProfileRow profileRow = new ProfileRow(this);
				profileRow.label = item.label;
				profileRow.value = item.value;
				profileRow.iconRes = R.drawable.ic_view_list_grey600_18dp;

				rows.add(profileRow);
			}

			return rows;
		}

		/**
		 * Header using a custom layout; setupInnerViewElements fills its avatar image and title.
		 */
		public final class HeaderInfoCard extends CardHeader {
			public String avatarUrl;

			public HeaderInfoCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							// An empty avatar URL loads the default avatar for the current theme;
							// otherwise the image comes from the URL. setOldController lets Fresco
							// reuse the view's existing controller.
							if (TextUtils.isEmpty(this.avatarUrl)) {
								if (context.configManager.config.PrimaryBgColor
										.equals("DARK"))
									imageView
											.setController(Fresco
													.newDraweeControllerBuilder()
													.setImageRequest(ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_dark)
															.build())
													.setTapToRetryEnabled(false)
													.setOldController(imageView.getController())
													.build());
								else
									imageView
											.setController(Fresco
													.newDraweeControllerBuilder()
													.setImageRequest(ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_light)
															.build())
													.setTapToRetryEnabled(false)
													.setOldController(imageView.getController())
													.build());
							} else {
								imageView
										.setController(Fresco
												.newDraweeControllerBuilder()
												.setUri(Uri
														.parse(this.avatarUrl))
												.setTapToRetryEnabled(false)
												.setOldController(imageView.getController())
												.build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(this.mTitle);
						// Title colour follows the same "DARK" check as the layouts.
						if (context.configManager.config.PrimaryBgColor
								.equals("DARK"))
							title.setTextColor(context.getResources().getColor(
									R.color.theme_dark_title));
						else
							title.setTextColor(context.getResources().getColor(
									R.color.theme_light_title));
					}
				}
			}
		}

		public class ProfileRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public ProfileRow(Card parentCard) {
				super(parentCard);
				init();
			}

			// Shows the full value of a clicked row
			private void init() {
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject card) {
						// Every child built by initChildren is a ProfileRow, so the cast matches
						// the rows this card creates.
						ProfileRow profileRow = (ProfileRow) card;
						Toast.makeText(context, profileRow.value,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public View setupChildView(ListObject card, View convertView) {
			TextView label = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			ProfileRow row = (ProfileRow) card;
			label.setText(row.label);
			// Values longer than 20 characters are cut: a 25-character value shows its first 19
			// characters plus "...", 22 in all; a 20-character value shows in full.
			if (row.value.length() > 20)
				value.setText(row.value.substring(0, 19) + "...");
			else
				value.setText(row.value);

			icon.setImageResource(row.iconRes);
			// Every row icon gets the same tint, alpha 200 over RGB 60, 178, 239.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			// Row layout follows the same theme check as the fragment layouts.
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_profile_cardwithlist_item_dark;
			else
				return R.layout.forum_profile_cardwithlist_item_light;
		}
	}
}
