/*
 * Fragment that reads its arguments once its activity exists, hides both the card and the empty
 * view, and starts a background load of the user's posts. On the main thread, the result either
 * fills a card with one row per post or shows the empty view and any forum message. In both cases
 * the progress view is then hidden. Layouts and title colours follow the config's PrimaryBgColor:
 * the exact value DARK picks dark, anything else picks light.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumPost;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.DateFormatter;
import com.wellaren.util.ErrorLogger;
import com.social.network.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Lists the threads one forum user started, or the posts the user replied, as ARG_DISPLAY_MODE
 * says: a single card with a row per post. Its views are found in its own view, since the profile
 * tabs show two of these fragments at once.
 */
public final class ForumUserPostsFragment extends BaseFragment {
	protected long moduleId;
	protected ApplicationContext context;
	private String userName;
	private String userId;
	private AppEnums.ForumDisplayMode displayMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object, which holds the config and the forum manager used below.
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the exact string DARK picks the dark layout; any other value gets the light one.
		if (context.configManager.config.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_user_posts_dark, null);
		else
			return inflater.inflate(R.layout.forum_user_posts_light, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();
		// Arguments are read here, not in onCreate, and the bundle must be present. getLong gives
		// 0 when the id is absent.
		this.moduleId = args.getLong("ARG_MODULE_ID");
		this.userName = args.getString("ARG_USER_NAME");
		this.userId = args.getString("ARG_USER_ID");
		// This is null when the argument is missing. The request then sends the text null as its
		// mode, and the header falls back to the started-by title.
		this.displayMode = (AppEnums.ForumDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");

		// Both stay hidden until the load finishes, so only the progress view shows in the
		// meantime.
		getView().findViewById(R.id.card_user_posts).setVisibility(View.GONE);
		getView().findViewById(R.id.empty_user_posts).setVisibility(View.GONE);
		new LoadPostsTask().execute();
	}

	private final class LoadPostsTask extends BaseAsyncTask {
		@Override
		protected Object doInBackground() {
			try {
				// Runs on the shared serial executor. The fields it reads were all set in
				// onActivityCreated before execute was called.
				return context.forumManager.getUserPosts(moduleId, userName, userId, displayMode);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// A null result later shows the empty view without any message.
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<List<ForumPost>> r = (ServiceResult<List<ForumPost>>) result;
			// The fragment may have been detached while the load ran, and its views are gone then.
			if (!isAdded() || getView() == null)
				return;

			CardViewNative postsCard = (CardViewNative) getView().findViewById(R.id.card_user_posts);
			View emptyView = getView().findViewById(R.id.empty_user_posts);
			// A successful but empty list is treated like a failure: the empty view is shown
			// instead of a card.
			if (r != null && r.success && r.data != null && r.data.size() > 0) {
				PostsCard card = new PostsCard(context);
				card.posts = r.data;
				// posts must be set before init, because init builds the header and the rows from
				// it.
				card.init();
				postsCard.setCard(card);
				postsCard.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				postsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// Only a non-empty forum message is shown as a toast.
				if (r != null && !TextUtils.isEmpty(r.message)) {
					Toast.makeText(getActivity(), r.message, Toast.LENGTH_LONG).show();
				}
			}
			// The progress view is hidden on every path, success or not.
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
		}
	}

	/** Card whose header names the list, with one row per post: its title and its date. */
	public final class PostsCard extends CardWithList {
		/**
		 * Set by the fragment before init. initChildren iterates over it, so it must not be null
		 * by then.
		 */
		List<ForumPost> posts;

		public PostsCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			HeaderCard header = new HeaderCard(mContext);
			// Any mode other than RepliedBy, including null, gets the started-by title.
			header.mTitle = getString(displayMode == AppEnums.ForumDisplayMode.RepliedBy ? R.string.replies
					: R.string.started_by);
			return header;
		}

		@Override
		protected void initCard() {
			setUseProgressBar(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			List<ListObject> rows = new ArrayList<ListObject>();
			for (ForumPost post : posts) {
				// Each row carries its post, so setupChildView can read it back from the list
				// object.
				PostRow row = new PostRow(this);
				row.post = post;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public int getChildLayoutId() {
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_profile_cardwithlist_item_dark;
			else
				return R.layout.forum_profile_cardwithlist_item_light;
		}

		@Override
		public View setupChildView(ListObject card, View convertView) {
			// The library passes back the list objects built in initChildren, so each one is a
			// PostRow. A missing date leaves the value text blank; otherwise the date is shown in
			// the device's time zone.
			ForumPost post = ((PostRow) card).post;
			((TextView) convertView.findViewById(R.id.row_label)).setText(post.title);
			((TextView) convertView.findViewById(R.id.row_value)).setText(post.postDate == null ? ""
					: DateFormatter.formatDate(context, post.postDate, TimeZone.getDefault()));
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.ic_message_grey600_18dp);
			// The filter colour has alpha 200 out of 255 and is laid over the grey icon.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		public final class PostRow extends DefaultListObject {
			public ForumPost post;

			public PostRow(Card parentCard) {
				super(parentCard);
			}
		}

		public final class HeaderCard extends CardHeader {
			public HeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				// The header shows only the title; its icon view is hidden.
				view.findViewById(R.id.card_header_ico).setVisibility(View.GONE);
				TextView title = (TextView) view.findViewById(R.id.card_header_title);
				title.setText(this.mTitle);
				// The title colour uses the same DARK test as the layouts.
				title.setTextColor(context.getResources().getColor(
						context.configManager.config.PrimaryBgColor.equals("DARK") ? R.color.theme_dark_title
								: R.color.theme_light_title));
			}
		}
	}
}
