/*
 * Loads and shows one forum module's statistics as a card of labeled rows, or an empty-state view
 * when there is nothing to show. After the activity is created, the fragment reads the module id
 * and looks up that module's settings. It then starts a background task that loads the forum
 * config if it is missing and fetches the statistics. Back on the UI thread, each statistic that
 * is present becomes a formatted row inside a themed card, and the progress bar fades out. The
 * refresh menu item and any result for request code 111 rerun the same task, and dark or light
 * layouts are chosen by comparing the configured background color with "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.ForumStatisticItem;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.social.network.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Hidden until a load produces at least one row; the same view keeps its card across reloads,
	 * which is replaced rather than set again.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;
	/**
	 * The most recently started load; the refresh item checks its status so that two loads don't
	 * run at once.
	 */
	private LoadStatisticsTask loadTask;

	/**
	 * Set in onCreate and read by every nested class for config, resources and the forum manager,
	 * so nothing here may run before onCreate.
	 */
	protected ApplicationContext appContext;
	private ForumModuleSetting moduleSettings;
	protected long moduleId;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu is never invoked and the refresh
		// item doesn't appear.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only an exact "DARK" selects the dark layout; any other value, including a different
		// case, falls through to the light one.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a fragment created without this
		// argument asks the forum manager for module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		moduleSettings = appContext.forumManager.getModule(moduleId);

		// Both views are found through the activity's window, which by this point contains the
		// fragment's inflated layout; both start hidden so that neither shows before the first
		// result.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute(new Void[] {});
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
			// If the action bar color string can't be parsed, the exception is caught and logged,
			// and the icon stays as the menu resource defines it.
			int actionBarTextColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
			if (actionBarTextColor == Color.WHITE) {
				menuItemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A tap while a load is still running is ignored; a new task is created only when none
			// exists or the last one has finished.
			if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
				// Start statistics loading
				loadTask = new LoadStatisticsTask();
				loadTask.execute(new Void[] {});
			}
			break;
		}
		// The refresh item is not reported as consumed here; the method returns whatever the
		// superclass returns.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result for request code 111 reloads, whatever resultCode is, and unlike the refresh
		// item it skips the running-task check.
		if (requestCode == 111) {		
			// Reload statistics
			loadTask = new LoadStatisticsTask();
			loadTask.execute(new Void[] {});	
		}

	}

	

	private final class LoadStatisticsTask extends BaseAsyncTask {
		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null if the view is gone; the resulting exception is logged and
				// the load still proceeds.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			// The result is handed to onPostExecute as an Object and cast back there; it is null
			// when loading threw.
			return loadStatistics();
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

			// Don't handle the result when the fragment is no longer attached
			if (!ForumStatisticsFragment.this.isAdded()) {
				return;
			}

			// Rows are built only when the result exists, reports success and carries data;
			// anything else goes to the empty view.
			if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
				
	            // Uses the default locale's number pattern, so in an English locale 12345 becomes
	            // "12,345".
	            DecimalFormat nf = new DecimalFormat();
	            List<ForumStatisticItem> items = new ArrayList<ForumStatisticItem>();
	            // Each count is added only when present, always in the order threads, posts,
	            // members, active members, online, guests; if only posts and guests are non-null,
	            // the card has two rows.
	            if (serviceResult.data.totalThreads != null){
	            	ForumStatisticItem item = new ForumStatisticItem();
	            	item.label = getString(R.string.total_threads);
	            	item.value = nf.format(serviceResult.data.totalThreads);
	            	items.add(item);
	            }
	            if (serviceResult.data.totalPosts != null){
	            	ForumStatisticItem item = new ForumStatisticItem();
	            	item.label = getString(R.string.total_posts);
	            	item.value = nf.format(serviceResult.data.totalPosts);
	            	items.add(item);
	            }
	            if (serviceResult.data.totalMembers != null){
	            	ForumStatisticItem item = new ForumStatisticItem();
	            	item.label = getString(R.string.total_members);
	            	item.value = nf.format(serviceResult.data.totalMembers);
	            	items.add(item);
	            }
	            if (serviceResult.data.activeMembers != null){
	            	ForumStatisticItem item = new ForumStatisticItem();
	            	item.label = getString(R.string.active_members);
	            	item.value = nf.format(serviceResult.data.activeMembers);
	            	items.add(item);
	            }
	            if (serviceResult.data.totalOnline != null){
	            	ForumStatisticItem item = new ForumStatisticItem();
	            	item.label = getString(R.string.total_online);
	            	item.value = nf.format(serviceResult.data.totalOnline);
	            	items.add(item);
	            }
	            if (serviceResult.data.guestOnline != null){
	            	ForumStatisticItem item = new ForumStatisticItem();
	            	item.label = getString(R.string.guest_online);
	            	item.value = nf.format(serviceResult.data.guestOnline);
	            	items.add(item);
	            }
	            
	            // A successful result whose counts are all null still ends in the empty view.
	            if (items.size() > 0){
	            	StatisticsCard card = new StatisticsCard(appContext);		           		            	
		            card.statistics = items;	            
	            	card.init();
	            	// The first successful load attaches the card, and later loads swap it in
	            	// place.
	            	if (statisticsCard.getCard() == null){
	            		statisticsCard.setCard(card);
	            	}else{
	            		statisticsCard.replaceCard(card);
	            	}
	            	statisticsCard.setVisibility(View.VISIBLE);
	            	emptyView.setVisibility(View.GONE);
	            }else{
	            	statisticsCard.setVisibility(View.GONE);
	            	emptyView.setVisibility(View.VISIBLE);
	            }
			}else{
				statisticsCard.setVisibility(View.GONE);
            	emptyView.setVisibility(View.VISIBLE);
            	
            	// The failure toast appears only for a non-empty message; a null result shows the
            	// empty view silently.
            	if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0){
            		Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
            	}
			}
			try {
				// The bar stays visible while the fade runs and is set to GONE only when the
				// animation ends, through HideProgressListener.
				if (getView() != null) {

					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new HideProgressListener(progress));
					progress.startAnimation(anim);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> serviceResult = null;
			try {
				// The forum config is loaded on the background thread before statistics are
				// requested whenever the module has none yet; if moduleSettings itself is null,
				// the exception is logged and null is returned.
				if (moduleSettings.forumConfig == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}
				serviceResult = appContext.forumManager.getStatistics(moduleId);

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return serviceResult;
		}
	}

	

	/**
	 * Exists only to hide the given progress bar once its fade-out animation ends; the start and
	 * repeat callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar pb) {
			progressBar = pb;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	
	public final class StatisticsCard extends CardWithList {
		/**
		 * Must be assigned before init(), because initChildren iterates it to build the rows.
		 */
		List<ForumStatisticItem> statistics;
		private List<ListObject> rows;


		public StatisticsCard(Context context) {
			super(context);
		}
		
		@Override
		protected final CardHeader initCardHeader() {
			// Add header here
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			// imageUrl is never assigned here, so setupInnerViewElements hides the header icon.
			header.mTitle = getString(R.string.statistics);
			return header;
		}
		
		@Override
		protected List<ListObject> initChildren() {
			// Every statistic becomes one row, and all rows share the same list icon.
			rows = new ArrayList<ListObject>();

	        for (ForumStatisticItem statistic : statistics) {
	            StatisticsRow row = new StatisticsRow(this);
	            row.label = statistic.label;
	            row.value = statistic.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
	            rows.add(row);
	        }
						
			return rows;
		}
		
		public final class StatisticsHeaderCard extends CardHeader {			
			public String imageUrl;
			
			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);				
			}
			
			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						// An empty or null URL hides the icon view entirely instead of leaving a
						// blank space.
						if (TextUtils.isEmpty(imageUrl)) {
							ico.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it when the header
								// is set up again; a malformed URL is caught and logged.
								ico.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(ico.getController())
										.build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(mTitle);
						// The title color follows the same "DARK" test used for the layouts.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")){
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}else{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}
		
		public final class StatisticsRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
	
			public StatisticsRow(Card parentCard) {
				super(parentCard);
				// Tapping a row shows its full value in a toast, which matters when setupChildView
				// has shortened it.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject c) {
						StatisticsRow item = (StatisticsRow) c;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}
				});
	
			}
		}
		
		@Override
	    protected final void initCard() {
	        // The card's own progress bar is turned off, leaving the fragment's progress view as
	        // the only loading indicator.
	        setUseProgressBar(false);       
	    }

		@Override
		public View setupChildView(ListObject cardList, View contentView) {
			TextView rowLabel = (TextView) contentView.findViewById(R.id.row_label);
			TextView rowValue = (TextView) contentView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) contentView.findViewById(R.id.icon);
			
			StatisticsRow row = (StatisticsRow) cardList;
			rowLabel.setText(row.label);
			// Values longer than 20 characters show their first 19 plus "...", so a 25-character
			// value displays as 22 characters; a value of exactly 20 is shown whole.
			if (row.value.length() > 20){
				rowValue.setText(row.value.substring(0, 19) + "...");
			}else{
				rowValue.setText(row.value);	
			}
			
			icon.setImageResource(row.iconRes);
			// Every row icon gets the same tint, with an alpha of 200 out of 255.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return contentView;
		}
		
		@Override
		public final int getChildLayoutId() {
			// Row layouts use the same "DARK" check as the fragment's own layout, so the rows
			// match the chosen theme.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
		
	}
}
