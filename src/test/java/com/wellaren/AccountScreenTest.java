/*
 * Drives the main activity's account screen through Robolectric against the local forum server
 * that the base class starts before each test. Each test changes shared application state before
 * or after building the activity: stored credentials, the forum module's flags, its forum config,
 * or the app config colours. It then polls with waitUntil until the account and forum cards show
 * the expected row labels. Row clicks are checked by reading the next started intent and building
 * that target activity to compare its title. Settings read while the screen is built are changed
 * before start(). Later changes are followed by refreshNavigation, the refresh menu item or a
 * result with request code 111.
 */
package com.wellaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.social.network.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModuleSetting;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends ForumTestSupport {
    /**
     * The running Robolectric application, cast to the app's own context so the tests can reach
     * its config manager, credential store and forum manager directly.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Holds the same object as configManager.forumModule, so flags set on it here are the ones the
     * app sees through that field.
     */
    private final ForumModuleSetting module = app.configManager.forumModule;

    /**
     * Stores a login and the given password for this module. An activity started or refreshed
     * afterwards is then expected to show the signed-in rows.
     */
    private void storeCredentials(String password) {
        app.credentialStore.setLogin(module, "alice");
        app.credentialStore.setPassword(module, password);
    }

    /**
     * Builds MainActivity from a plain ACTION_MAIN intent and runs it through create, start and
     * resume via setup(). The cards fill in asynchronously, so callers must wait before asserting
     * rows.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Waits until the card is visible and its row labels equal the given list in order. If the
     * wait times out, the assertEquals in the finally block throws in its place, so the failure
     * shows the expected and actual rows instead of only the generic timeout error.
     */
    private static void waitForRows(final MainActivity activity, final int cardId, String... rows) throws Exception {
        final java.util.List<String> expected = Arrays.asList(rows);
        try {
            waitUntil(() -> activity.findViewById(cardId).getVisibility() == View.VISIBLE
                    && expected.equals(rowLabels(activity.findViewById(cardId))));
        } finally {
            assertEquals(expected, rowLabels(activity.findViewById(cardId)));
        }
    }

    @Test
    public void startShowsTheSignedOutAccountScreen() throws Exception {
        MainActivity activity = start();
        // Signed out, the account card offers only the two sign-in rows and the forum card only
        // Statistics.
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        waitForRows(activity, R.id.card_forum, "Statistics");
        // The forum config is read only after the progress view is gone; by then it is expected to
        // report registration enabled as the string "1".
        waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("1", module.forumConfig.registrationEnabled);
        // With no stored login the header shows the generic title rather than a user name.
        assertEquals("Account", ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString());

        // Sign up is started for a result with request code 7; assertOpens then also builds the
        // target screen to check its title.
        row(activity.findViewById(R.id.card_account), "Sign up").performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertOpens(signUp.intent, "ForumSignUpActivity", "Sign up");
    }

    @Test
    public void storedCredentialsSignInWhileTheScreenLoads() throws Exception {
        // Credentials are stored before start, so the first load must already produce the full
        // signed-in row set without any user action.
        storeCredentials("wonderland");
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Messages", "Conversations", "Profile", "Sign out");
        waitForRows(activity, R.id.card_forum, "People", "Statistics");
        // Signed in, the header shows the stored login instead of the generic title.
        assertEquals("alice", ((TextView) activity.findViewById(R.id.card_header_title)).getText().toString());
    }

    @Test
    public void darkConfigPicksTheDarkLayouts() throws Exception {
        // Set before start so that the screen built in setup() sees the dark setting.
        app.configManager.config.PrimaryBgColor = "DARK";
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        // The account screen is the fragment in android.R.id.content; its root view's background
        // is expected to be a plain ColorDrawable of the dark theme colour.
        View screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(app.getResources().getColor(R.color.theme_dark_background),
                ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void cardRowsFollowTheForumConfigAndTheModule() throws Exception {
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        // Each batch of changes is followed by refreshNavigation, and the waits after it expect
        // rows rebuilt from the new values. Turning registration off removes Sign up, and a public
        // member list adds People.
        module.forumConfig.registrationEnabled = "0";
        module.forumConfig.publicMemberList = "1";
        activity.refreshNavigation();
        waitForRows(activity, R.id.card_account, "Sign in");
        waitForRows(activity, R.id.card_forum, "People", "Statistics");
        // The module's memberListHidden flag hides People even while the forum config keeps the
        // member list public.
        module.memberListHidden = true;
        activity.refreshNavigation();
        waitForRows(activity, R.id.card_forum, "Statistics");

        // Signed in with messages and conversations turned off on the module, only Profile and
        // Sign out remain in the account card.
        storeCredentials("wonderland");
        module.messageEnabled = false;
        module.conversationEnabled = false;
        activity.refreshNavigation();
        waitForRows(activity, R.id.card_account, "Profile", "Sign out");
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        storeCredentials("wonderland");
        MainActivity activity = start();
        waitForRows(activity, R.id.card_forum, "People", "Statistics");
        // Pairs of row label and the simple name of the activity it should start; the label is
        // also the expected title of that screen.
        String[][] rows = { { "Messages", "ForumMessageActivity" }, { "Conversations", "ForumConversationActivity" },
                { "Profile", "ForumProfileActivity" } };
        for (String[] row : rows) {
            row(activity.findViewById(R.id.card_account), row[0]).performClick();
            // Each click's intent is taken from the application shadow's queue of started
            // activities and checked for class, module id and title.
            assertOpens(shadowOf(app).getNextStartedActivity(), row[1], row[0]);
        }
        row(activity.findViewById(R.id.card_forum), "People").performClick();
        assertOpens(shadowOf(app).getNextStartedActivity(), "ForumPeopleActivity", "People");
        row(activity.findViewById(R.id.card_forum), "Statistics").performClick();
        assertOpens(shadowOf(app).getNextStartedActivity(), "ForumStatisticsActivity", "Statistics");

        // Profile is clicked a second time to read its extras: the user name is the stored login
        // and the user id is the string "1".
        row(activity.findViewById(R.id.card_account), "Profile").performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    /**
     * Checks that the intent targets the named class in the forum activity package and carries
     * this module's id; -1 is the default, returned only when the extra is absent. It then builds
     * that activity by reflection from the same intent and compares its window title.
     */
    private void assertOpens(Intent intent, String activityName, String title) throws Exception {
        assertEquals("com.wellaren.activity.forum." + activityName, intent.getComponent().getClassName());
        assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        assertEquals(title, screen.getTitle().toString());
    }

    @Test
    public void signInFromTheAccountScreen() throws Exception {
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        // Sign in is started for a result with request code 3. The test then drives the sign-in
        // screen itself, using the captured intent.
        row(activity.findViewById(R.id.card_account), "Sign in").performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        ((TextView) signIn.findViewById(R.id.login)).setText("alice");
        ((TextView) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in).performClick();
        // Success is recognised by the sign-in activity finishing; its result code and the
        // credential store are checked after that.
        waitUntil(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.credentialStore.getLogin(module));
        assertEquals("wonderland", app.credentialStore.getPassword(module));

        // Hands the sign-in result back to MainActivity as RESULT_OK with no data; the account
        // card is then expected to switch to the signed-in rows.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitForRows(activity, R.id.card_account, "Messages", "Conversations", "Profile", "Sign out");
    }

    @Test
    public void signInSaysWhatIsWrongAndStays() throws Exception {
        // Opens the sign-in screen directly, with only the module id as extra.
        Intent intent = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", module.id);
        final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        final TextView message = (TextView) signIn.findViewById(R.id.message);
        ((TextView) signIn.findViewById(R.id.login)).setText("alice");
        // With the password still empty, the message is already set when the click returns, so no
        // wait is needed before the assertion.
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals("Enter your login and password", message.getText().toString());

        ((TextView) signIn.findViewById(R.id.password)).setText("guess");
        // A wrong password needs a round trip to the forum, so the message is polled for.
        signIn.findViewById(R.id.sign_in).performClick();
        waitUntil(() -> message.getText().toString().equals("Wrong login or password"));
        // After a failed attempt the screen stays open, nothing is stored and the forum manager
        // reports no login.
        assertFalse(signIn.isFinishing());
        assertNull(app.credentialStore.getLogin(module));
        assertFalse(app.forumManager.isLoggedIn());
    }

    @Test
    public void signOutClearsTheUserAndEndsTheForumSession() throws Exception {
        storeCredentials("wonderland");
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Messages", "Conversations", "Profile", "Sign out");
        // Keeps the session id before signing out, so the forum can afterwards be asked whether it
        // still accepts it.
        String session = app.forumManager.session;
        row(activity.findViewById(R.id.card_account), "Sign out").performClick();
        // Sign out asks for confirmation; pressing the positive button of the latest dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        // Signing out clears the module's user, both stored credentials and the manager's session.
        assertNull(module.user);
        assertNull(app.credentialStore.getLogin(module));
        assertNull(app.credentialStore.getPassword(module));
        assertNull(app.forumManager.session);

        // Calls the forum's user endpoint with the old session cookie on the port the server was
        // started on. The \A delimiter makes Scanner return the whole body as one token, and
        // success false in it shows the forum itself ended the session.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/user").openConnection();
        connection.setRequestProperty("Cookie", "session=" + session);
        assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()
                .contains("\"success\":false"));
    }

    @Test
    public void searchOpensTheForumSearch() throws Exception {
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        // The options menu is read through the activity shadow after the first load. Search is
        // visible by default, and both icons are the white variants on the default action bar
        // colour.
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

        // Expanding the item and submitting a query with submit set to true must start the forum
        // search with the module id and the query. The search view must also collapse afterwards.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("garden", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("garden", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void searchHiddenWhenNotAllowedAndIconsDarkOnALightBar() throws Exception {
        // Search is disabled and a light yellow action bar colour is set before start, so the
        // first menu must hide search.
        module.searchEnabled = false;
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());

        module.searchEnabled = true;
        // invalidateOptionsMenu asks for the menu to be rebuilt, and idling the main looper lets
        // that happen before the menu is read again. The refresh icon must then be the black
        // variant that contrasts with the light bar.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshAndResult111LoadTheCardsAgain() throws Exception {
        MainActivity activity = start();
        waitForRows(activity, R.id.card_account, "Sign in", "Sign up");
        // Credentials are stored after the first signed-out load, so the account card picks them
        // up only through the refresh menu item.
        storeCredentials("wonderland");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForRows(activity, R.id.card_account, "Messages", "Conversations", "Profile", "Sign out");

        module.messageEnabled = false;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment's onActivityResult is called directly with request code 111, which must
        // trigger another reload; the rows then lack Messages because the module now disables it.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        waitForRows(activity, R.id.card_account, "Conversations", "Profile", "Sign out");
    }

    @Test
    public void contrastColorIsWhiteOnDarkAndBlackOnLight() {
        // getContrastColor must give white for dark inputs, including the default indigo, and
        // black for white and for the yellow used in the light-bar test.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.BLACK));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.WHITE));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
    }
}
