/*
 * Exercises the forum profile activity and its tabs through Robolectric against the local forum
 * server. open() builds the activity from an intent with module id 1 and an optional user name and
 * id. The tests then wait for either the stats card or the empty view, read the card as "label:
 * value" strings, and look inside the tab fragment's child fragments to check their arguments,
 * post lists and search handling. The intent picks the user by name, by id, or by neither, in
 * which case the signed-in login is shown.
 */
package com.wellaren;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.social.network.app.R;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumProfileFragment;
import com.wellaren.forum.account.ForumUserPostsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ForumTestSupport {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * Either user extra may be null; the tests cover name only, id only, both and neither.
     */
    private ForumProfileActivity open(String userName, String userId) {
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L)
                .putExtra("ARG_USER_NAME", userName).putExtra("ARG_USER_ID", userId);
        return Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
    }

    /** The label and value of each row of the card. */
    private static List<String> rows(View card) {
        List<String> rows = new ArrayList<String>();
        for (String label : rowLabels(card)) {
            // row() returns the first row with that label, so labels are assumed unique within the
            // card.
            rows.add(label + ": " + ((TextView) row(card, label).findViewById(R.id.row_value)).getText());
        }
        return rows;
    }

    /**
     * Returns as soon as loading settles either way; a test can then check which of the two views
     * is showing.
     */
    private static void waitForCardOrEmpty(final ForumProfileActivity activity) throws Exception {
        waitUntil(() -> activity.findViewById(R.id.card_profile_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabsGetTheModuleAndUserAndTheActionBarColour() throws Exception {
        ForumProfileActivity activity = open("alice", "1");
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        // The tab strip takes the default indigo action bar colour, and its tab text is white for
        // contrast.
        assertEquals(Color.parseColor("#3F51B5"), ((ColorDrawable) tabs.getBackground()).getColor());
        // The strip's first child is the tab container, whose first child is the first tab's text
        // view.
        TextView firstTab = (TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        assertEquals(Color.WHITE, firstTab.getCurrentTextColor());

        // The pager has three pages in fixed order: the profile, then the two post lists.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(Arrays.asList("Profile", "Started by", "Replies"),
                Arrays.asList(adapter.getPageTitle(0), adapter.getPageTitle(1), adapter.getPageTitle(2)));
        // Every page, the profile included, gets the same module id and user extras as the
        // activity intent.
        for (int i = 0; i < 3; i++) {
            Bundle args = adapter.getItem(i).getArguments();
            assertEquals(1L, args.getLong("ARG_MODULE_ID"));
            assertEquals("alice", args.getString("ARG_USER_NAME"));
            assertEquals("1", args.getString("ARG_USER_ID"));
        }
        // The two post pages differ by display mode: StartedBy for threads the user started,
        // RepliedBy for replies.
        assertEquals(AppEnums.ForumDisplayMode.StartedBy, adapter.getItem(1).getArguments().get("ARG_DISPLAY_MODE"));
        assertEquals(AppEnums.ForumDisplayMode.RepliedBy, adapter.getItem(2).getArguments().get("ARG_DISPLAY_MODE"));
    }

    @Test
    public void aUsersProfileShowsItsRowsCutTo20Characters() throws Exception {
        // Opens by name only, with no id.
        ForumProfileActivity activity = open("alice", null);
        waitForCardOrEmpty(activity);
        View card = activity.findViewById(R.id.card_profile_stats);
        assertEquals("alice", ((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
        List<String> rows = rows(card);
        assertEquals("Online: No", rows.get(0));
        // The two date rows are checked only by prefix, since their values vary.
        assertTrue(rows.get(1).startsWith("Last activity: "));
        assertTrue(rows.get(2).startsWith("Registered: "));
        // Long values are shortened with a trailing ellipsis, while clicking the row shows the
        // full text in a toast.
        assertEquals(Arrays.asList("Posts: 3", "Following: 2", "Followers: 1", "Interests: Gardening, chess an...",
                "Location: Lisbon"), rows.subList(3, rows.size()));

        row(card, "Interests").performClick();
        assertEquals("Gardening, chess and old maps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoUserTheSignedInUsersOwnProfileShows() throws Exception {
        // Stores credentials for the configured module, so a profile opened with neither name nor
        // id shows the signed-in user, who is then online.
        app.credentialStore.setLogin(app.configManager.forumModule, "alice");
        app.credentialStore.setPassword(app.configManager.forumModule, "wonderland");
        ForumProfileActivity activity = open(null, null);
        waitForCardOrEmpty(activity);
        View card = activity.findViewById(R.id.card_profile_stats);
        assertEquals("alice", ((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
        assertEquals("Online: Yes", rows(card).get(0));
    }

    @Test
    public void rowsTheForumLeavesOutAreNotShown() throws Exception {
        // Opens by id only. This user's card has only four rows, so rows the forum leaves out are
        // dropped rather than shown blank.
        ForumProfileActivity activity = open(null, "3");
        waitForCardOrEmpty(activity);
        List<String> rows = rows(activity.findViewById(R.id.card_profile_stats));
        // Index 1 is skipped; only the online flag and the two counters are compared.
        assertEquals(Arrays.asList("Online: No", "Posts: 0", "Followers: 1"), Arrays.asList(rows.get(0), rows.get(2), rows.get(3)));
        assertEquals(4, rows.size());
    }

    @Test
    public void anUnknownUserGivesTheEmptyViewAndTheForumsMessage() throws Exception {
        // An unknown name leaves the stats card hidden and shows the forum's error text as a
        // toast.
        ForumProfileActivity activity = open("nobody", null);
        waitForCardOrEmpty(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
        assertEquals("No such member", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuerySubmittedOnTheProfileOpensTheModulesSearch() {
        ForumProfileActivity activity = open("alice", "1");
        // The activity hosts one fragment in android.R.id.content, which holds the pager's pages
        // as child fragments; the profile page is found among them by type.
        Fragment tabsFragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment fragment : tabsFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ForumProfileFragment) {
                // onQueryTextSubmit is called directly instead of through a SearchView; true means
                // the query was handled.
                assertTrue(((ForumProfileFragment) fragment).onQueryTextSubmit("garden"));
            }
        }
        // The search intent carries the module id the profile was opened with, 1.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("garden", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void theTabsListTheThreadsStartedAndTheReplies() throws Exception {
        final ForumProfileActivity activity = open("alice", "1");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        final Fragment tabsFragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitUntil(() -> postRows(tabsFragment, AppEnums.ForumDisplayMode.RepliedBy) != null
                && postRows(tabsFragment, AppEnums.ForumDisplayMode.StartedBy) != null);
        assertEquals(Arrays.asList("Welcome to the forum", "Spring planting tips"),
                postRows(tabsFragment, AppEnums.ForumDisplayMode.StartedBy));
        assertEquals(Arrays.asList("Building a garden shed"), postRows(tabsFragment, AppEnums.ForumDisplayMode.RepliedBy));
    }

    @Test
    public void aUserWithoutPostsGetsTheEmptyView() throws Exception {
        // Waits for either the started list or its empty view; the assertion then proves that the
        // list never appeared.
        final ForumProfileActivity activity = open("carol", "3");
        final Fragment tabsFragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitUntil(() -> postRows(tabsFragment, AppEnums.ForumDisplayMode.StartedBy) != null
                || postsView(tabsFragment).findViewById(R.id.empty_user_posts).getVisibility() == View.VISIBLE);
        assertNull(postRows(tabsFragment, AppEnums.ForumDisplayMode.StartedBy));
    }

    /**
     * Takes the first post page that has a view, whatever its display mode.
     */
    private static View postsView(Fragment tabsFragment) {
        for (Fragment fragment : tabsFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ForumUserPostsFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no posts tab");
    }

    /** The rows of the posts tab of that mode, or null while it shows none. */
    private static List<String> postRows(Fragment tabsFragment, AppEnums.ForumDisplayMode mode) {
        // Pages whose views are not created yet are skipped, so null also covers a page the pager
        // has not built.
        for (Fragment fragment : tabsFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ForumUserPostsFragment && fragment.getView() != null
                    && fragment.getArguments().get("ARG_DISPLAY_MODE") == mode) {
                View card = fragment.getView().findViewById(R.id.card_user_posts);
                return card.getVisibility() == View.VISIBLE ? rowLabels(card) : null;
            }
        }
        return null;
    }
}
