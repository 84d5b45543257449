/*
 * Shows two cards for one forum module: an account card whose rows depend on sign-in state, and a
 * forum card with member and statistics links. When the activity is ready, the fragment reads the
 * module id, looks up that module's settings, hides both cards and starts LoadCardsTask. That task
 * loads missing forum configuration and, if no user is known, logs in with stored credentials and
 * loads the user, then builds fresh card objects and fades out the progress bar. The cards read
 * the shared account and appContext fields when built, and their row clicks open forum activities
 * keyed by moduleId. The menu can rerun the load or submit a search, and the sign-out row clears
 * credentials before a background logout.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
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

/**
 * Implements the SearchView listeners so the search action view set up in onCreateOptionsMenu
 * reports submits and closes straight back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    /**
     * Card view holders looked up once in onActivityCreated; each load puts a newly built card
     * into them.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * The most recently started load; the refresh menu item checks its status so two loads never
     * run at once from that path.
     */
    private LoadCardsTask loadTask;

    /**
     * Settings for the module being shown; cards read its sign-in state and forumConfig when
     * built, and the load task decides what to fetch from them.
     */
    private ForumModuleSetting account;

    /**
     * Stays null unless the search item was made visible in onCreateOptionsMenu.
     */
    private SearchView searchView;
    protected MenuItem searchMenuItem = null;
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed on under the same key to every activity
     * this fragment launches.
     */
    protected long moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
        // The application object must be an ApplicationContext, otherwise this cast throws and the
        // fragment cannot be created.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            // Only the exact value "DARK" picks the dark layout; any other theme value falls
            // through to the light one. No parent is attached here, since the fragment framework
            // adds the returned view itself.
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is missing, so a fragment created without this
        // argument looks up module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumManager.getModule(moduleId);

        // The lookups go through the activity, so these ids must be unique in the whole activity
        // hierarchy, not just this fragment's layout.
        accountCard = ((CardViewNative) getActivity().findViewById(R.id.card_account));
        // Both cards stay hidden until LoadCardsTask has built them, so no empty card frame is
        // shown during the first load.
        accountCard.setVisibility(View.GONE);
        forumCard = ((CardViewNative) getActivity().findViewById(R.id.card_forum));
        forumCard.setVisibility(View.GONE);
        loadTask = new LoadCardsTask();
        // BaseAsyncTask takes no input, so an empty array is passed; the task works only from the
        // fragment's fields.
        loadTask.execute(new Void[0]);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu must contain menu_refresh and menu_search; the lookups below rely on
        // both ids.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        //set search menu
        try {

            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);


            // Search is offered only when the module allows it or a user is signed in, and only
            // inside MainActivity; in every other case the item is hidden.
            if ((account.isSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                // A separate try block, so a failure while configuring the search view still lets
                // the icons be chosen below.
                try {

                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // Searchable info is taken from the hosting activity's component; if that
                        // activity declares none, the view gets null info and search still reaches
                        // onQueryTextSubmit through the listener.
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // Color.parseColor throws IllegalArgumentException for an unparsable value, which
                // the outer catch logs, leaving the menu's default icons.
                int colorInt = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
                int oppositeColor = ColorUtils.getContrastColor(colorInt);
                // White icons are used only when the contrast color is exactly white; any other
                // contrast result gets the black icons.
                if (oppositeColor == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // Icons are not re-tinted in this branch, so the refresh item keeps the icon given
                // by the menu resource.
                searchMenuItem.setVisible(false);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the refresh id is handled; every other item goes straight to the base class.
        switch (item.getItemId()) {
            case R.id.menu_refresh:

                // reload only when no load is still running
                if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute(new Void[0]);
                }
                break;
        }

        // Even after starting a reload, the base class's return value is passed back rather than
        // true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 triggers a reload; results with any other code leave the cards as
        // they are.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * The fade animation alone does not change the bar's visibility, so this listener sets it to
     * GONE once the fade ends; without it the bar would show again after the animation finishes.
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


    /**
     * Fetches account data, then rebuilds both cards and fades out the progress bar; the cards are
     * rebuilt whatever loadAccount returned, so they show whatever state the account ended up in.
     */
    private final class LoadCardsTask extends BaseAsyncTask {
        @Override
        protected void onPostExecute(Object result) {
            // The fragment can be detached while the task runs; getString, getActivity and getView
            // would then fail, so nothing is built.
            if (!isAdded()) {
                return;
            }

            // A new card object is made on every load, and init builds the header and rows from
            // the account state at that moment.
            AccountCardList listCard = new AccountCardList(appContext);
            listCard.init();

            // The first load has no card in the view yet, so setCard is used; later loads swap the
            // existing card out with replaceCard.
            if (accountCard.getCard() == null) {
                accountCard.setCard(listCard);
            } else {
                accountCard.replaceCard(listCard);
            }
            accountCard.setVisibility(View.VISIBLE);

            ForumLinksCard linksCard = new ForumLinksCard(appContext);
            linksCard.init();

            if (forumCard.getCard() == null) {
                forumCard.setCard(linksCard);
            } else {
                forumCard.replaceCard(linksCard);
            }
            forumCard.setVisibility(View.VISIBLE);

            //all finished
            try {
                // getView returns null once the fragment's view is destroyed, and the fade is
                // skipped then.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    ani.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(ani);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected Object doInBackground() {
            // The Boolean from loadAccount becomes the task result handed to onPostExecute.
            return loadAccount();
        }

        @Override
        protected void onCancelled() {
        }


        /**
         * Steps run in a fixed order: configuration if absent, then, only when no user is loaded,
         * a login with stored credentials if the manager is not logged in, then the user load. For
         * example, with config present, no user and an active login, it only calls loadUser and
         * returns true. Any exception is logged and yields false, but steps already finished keep
         * their effect.
         */
        private Boolean loadAccount() {
            Boolean result = false;
            try {
                // Forum configuration
                if (account.forumConfig == null) {
                    // Configuration is fetched only while absent, so a refresh does not fetch it
                    // again once it is known.
                    appContext.forumManager.loadForumConfig(moduleId);
                }

                // Once a user is set, later loads neither log in nor reload the user; only
                // sign-out clears it.
                if (account.user == null) {
                    //Login
                    if (!appContext.forumManager.isLoggedIn()) {
                        String login = appContext.credentialStore.getLogin(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.login(login, password);
                    }

                    appContext.forumManager.loadUser(moduleId);
                }

                // True is reached only when every step above ran without throwing.
                result = true;
            } catch (Exception e) {
                ErrorLogger.log(e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Shows the bar before the background work starts; if the view or the bar is
                // missing, the error is logged and loading goes on without it.
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Account card whose header and rows are chosen from the sign-in state when init runs; a state
     * change shows only after the card is rebuilt by the next load.
     */
    public final class AccountCardList extends CardWithList {
        private List<ListObject> cards;

        public AccountCardList(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            // A signed-in user with a non-empty name gets that name and avatar URL in the header;
            // otherwise the header shows the generic "account" title with no icon URL, so the
            // default avatar is drawn.
            AccountHeaderCard header = new AccountHeaderCard(mContext);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.iconUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected void initCard() {
            // The card library's own progress bar is turned off; the fragment shows a separate one
            // while loading.
            setUseProgressBar(false);
        }

        @Override
        protected List<ListObject> initChildren() {
            // The list is rebuilt on every init, and the order of the adds below is the display
            // order. Signed out with registration "1" gives Sign in, Sign up; signed in with
            // messages on and conversations off gives Messages, Profile, Sign out.
            cards = new ArrayList<ListObject>();

            if (!account.isSignedIn()) {
                //Sign in
                AccountItem cSignIn = new AccountItem(this);
                cSignIn.label = getString(R.string.sign_in);
                cSignIn.action = "SIGNIN";
                cSignIn.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(cSignIn);
            }

            // Sign up needs a loaded config whose registrationEnabled is exactly the string "1"; a
            // null config, a null flag or any other value hides the row.
            if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.registrationEnabled != null
                    && account.forumConfig.registrationEnabled.equals("1")) {
                //Sign up
                AccountItem cSignUp = new AccountItem(this);
                cSignUp.label = getString(R.string.sign_up);
                cSignUp.action = "SIGNUP";
                cSignUp.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(cSignUp);
            }

            // Messages and Conversations each need a signed-in user plus their own module switch,
            // so either, both or neither may appear.
            if (account.isSignedIn() && account.isMessageEnabled()) {
                //Messages
                AccountItem cMessage = new AccountItem(this);
                cMessage.label = getString(R.string.messages);
                cMessage.action = "MESSAGE";
                cMessage.iconResId = R.drawable.ic_message_grey600_18dp;
                cards.add(cMessage);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                //conversations
                AccountItem cMessage = new AccountItem(this);
                cMessage.label = getString(R.string.conversations);
                cMessage.action = "CONVERSATION";
                cMessage.iconResId = R.drawable.ic_message_grey600_18dp;
                cards.add(cMessage);
            }

            if (account.isSignedIn()) {
                //Profile
                AccountItem cProfile = new AccountItem(this);
                cProfile.label = getString(R.string.profile);
                cProfile.action = "PROFILE";
                cProfile.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                cards.add(cProfile);
            }

            if (account.isSignedIn()) {
                //Sign out
                AccountItem cSignOut = new AccountItem(this);
                cSignOut.label = getString(R.string.sign_out);
                cSignOut.action = "SIGNOUT";
                cSignOut.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(cSignOut);
            }

            return cards;
        }

        @Override
        public int getChildLayoutId() {
            // Same theme rule as the fragment layout: only "DARK" selects the dark row layout.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public View setupChildView(ListObject card, View convertView) {

            // Both row layouts must contain row_label, row_value and icon, since the views are
            // used without null checks.
            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            // The cast holds because initChildren() only ever adds AccountItem entries to this card.
            AccountItem cItem = (AccountItem) card;
            title.setText(cItem.label);
            value.setText(cItem.value);
            icon.setImageResource(cItem.iconResId);
            // Every row icon gets the same fixed tint, alpha 200 of 255, whatever drawable it
            // shows.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        /**
         * One account row; its action string, not its label, decides what a click does.
         */
        public final class AccountItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public AccountItem(Card parentCard) {
                super(parentCard);
                // Each item registers its own listener, and the library passes the clicked item
                // back, which is why it is cast here.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        final AccountItem cItem = (AccountItem) card;
                        // Actions are matched by exact string; an action with no matching branch
                        // does nothing when clicked.
                        if (cItem.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cItem.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cItem.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cItem.action.equals("PROFILE")) {
                            // Sign-in state is checked again at click time, since it may have
                            // changed after the card was built.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (cItem.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the activity, so the result with request code 3 is
                            // delivered to the hosting activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (cItem.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (cItem.action.equals("SIGNOUT")) {
                            // Sign-out asks first; choosing No just closes the dialog and changes
                            // nothing.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user and stored credentials are cleared on the
                                            // UI thread before the network logout starts, and
                                            // navigation is refreshed at once without waiting for
                                            // the task. The cards are not rebuilt here.
                                            account.user = null;
                                            appContext.credentialStore.setLogin(account, null);
                                            appContext.credentialStore.setPassword(account, null);
                                            new SignOutTask().execute(new Void[0]);
                                            ((MainActivity) getActivity()).refreshNavigation();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null).show();
                        }

                    }
                });
            }
        }

        /**
         * Account header with an avatar image and a themed title.
         */
        public final class AccountHeaderCard extends CardHeader {
            public String iconUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) {
                    //Logo
                    SimpleDraweeView imgIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imgIcon != null) {
                        try {
                            // With no avatar URL a bundled default avatar matching the theme is
                            // shown; otherwise the image is loaded from the URL. Passing the old
                            // controller lets Fresco reuse it when the header view is set up
                            // again.
                            if (TextUtils.isEmpty(this.iconUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    imgIcon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(imgIcon.getController())
                                            .build());
                                } else {
                                    imgIcon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(imgIcon.getController())
                                            .build());
                                }
                            } else {
                                imgIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(imgIcon.getController())
                                        .build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    //Name
                    TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (cardHeaderTitle != null) {
                        // The title comes from mTitle, set in initCardHeader before the header is
                        // returned.
                        cardHeaderTitle.setText(this.mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    // Signs out of the forum and clears the stored session
    private final class SignOutTask extends BaseAsyncTask {
        private boolean loggedOut;

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground() {
            // The session and cookies are cleared after the logout call whatever it returned, so
            // local session state is dropped even if the server logout fails.
            loggedOut = appContext.forumManager.logout(moduleId);
            appContext.forumManager.session = null;
            appContext.forumManager.cookies = null;
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Forum-wide links card built by the same load as the account card; the statistics row is
     * always present.
     */
    public final class ForumLinksCard extends CardWithList {
        private List<ListObject> cards;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            ForumHeaderCard header = new ForumHeaderCard(mContext);
            // No icon URL is set here, so ForumHeaderCard always hides its image.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected void initCard() {
            setUseProgressBar(false);
        }

        @Override
        protected List<ListObject> initChildren() {
            cards = new ArrayList<ListObject>();

            // People needs a loaded config and a member list that is not hidden, and then either a
            // public member list flag of exactly "1" or a signed-in user. With publicMemberList
            // "0" and no user, only Statistics is listed.
            if (account.forumConfig != null && !account.isMemberListHidden()
                    && ((account.forumConfig.publicMemberList != null && account.forumConfig.publicMemberList.equals("1"))
                    || account.isSignedIn())) {
                //People
                ForumLinkItem cPeople = new ForumLinkItem(this);
                cPeople.label = getString(R.string.people);
                cPeople.action = "PEOPLE";
                cPeople.iconResId = R.drawable.ic_group_grey600_48dp;
                cards.add(cPeople);
            }

            //Statistics
            ForumLinkItem cStatistics = new ForumLinkItem(this);
            cStatistics.label = getString(R.string.statistics);
            cStatistics.action = "STATISTICS";
            cStatistics.iconResId = R.drawable.ic_view_list_grey600_18dp;
            cards.add(cStatistics);

            return cards;
        }

        @Override
        public int getChildLayoutId() {
            // Shares the account card's row layouts, so the same view ids are required here.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }

        }


        @Override
        public View setupChildView(ListObject card, View convertView) {

            TextView title = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            // The cast holds because initChildren() only ever adds ForumLinkItem entries to this card.
            ForumLinkItem cItem = (ForumLinkItem) card;
            title.setText(cItem.label);
            value.setText(cItem.value);
            icon.setImageResource(cItem.iconResId);
            // Same fixed tint as the account rows, so both cards match.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        public final class ForumLinkItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String action;


            public ForumLinkItem(Card parentCard) {
                super(parentCard);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                        final ForumLinkItem cItem = (ForumLinkItem) card;
                        // Each branch passes moduleId so the opened activity works on the same
                        // forum module.
                        if (cItem.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (cItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }

                    }
                });
            }

        }

        public final class ForumHeaderCard extends CardHeader {
            public String iconUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) {
                    //Logo
                    SimpleDraweeView imgIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imgIcon != null) {
                        // Unlike the account header, an empty URL hides the image rather than
                        // drawing a default.
                        if (TextUtils.isEmpty(this.iconUrl)) {
                            imgIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                imgIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(imgIcon.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    //Name
                    TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (cardHeaderTitle != null) {
                        cardHeaderTitle.setText(this.mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close behaviour of clearing the text and
        // collapsing.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens the search screen with the module id and the query, then collapses the search view
        // so it does not stay open when the user comes back.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchMenuItem.collapseActionView();
        // True marks the submit as handled, so SearchView does not also fire its own search
        // intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves live typing to SearchView; no filtering is done while the query is typed.
        return false;
    }

}
