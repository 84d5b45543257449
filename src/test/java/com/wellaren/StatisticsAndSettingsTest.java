/*
 * Tests the forum statistics and forum settings screens against the local forum server. The
 * statistics tests sign users in through the forum manager, open the activity and poll the stats
 * card for a label's value. They then trigger reloads through the refresh menu item and through a
 * result with request code 111, and one test stops the server to check the failure path. The
 * settings test checks that the signature preference is kept under a key containing the module id
 * and survives reopening.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.social.network.app.R;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAndSettingsTest extends ForumTestSupport {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /**
     * setClass points the given intent at the screen, so callers pass only the extras.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /**
     * Waits until the stats card is visible, contains the label and shows exactly the given value
     * in that row.
     */
    private static void waitForValue(final Activity activity, final String label, final String value) throws Exception {
        final View card = activity.findViewById(R.id.card_statistics_stats);
        waitUntil(() -> card.getVisibility() == View.VISIBLE && rowLabels(card).contains(label)
                && ((TextView) row(card, label).findViewById(R.id.row_value)).getText().toString().equals(value));
    }

    @Test
    public void statisticsShowTheForumsCountersAndLoadAgain() throws Exception {
        // Signs in before opening, so one user is online when the counters load.
        app.forumManager.login("alice", "wonderland");
        ForumStatisticsActivity activity = open(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L));
        waitForValue(activity, "Online", "1");
        View card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online"), rowLabels(card));
        assertEquals("7", ((TextView) row(card, "Posts").findViewById(R.id.row_value)).getText().toString());
        assertEquals("1", app.configManager.forumModule.forumConfig.registrationEnabled);
        row(card, "Members").performClick();
        // Clicking a row shows its value in a toast.
        assertEquals("3", ShadowToast.getTextOfLatestToast());

        // Clearing session and cookies makes the next login start a separate forum session, so the
        // forum counts two users online.
        app.forumManager.session = null;
        app.forumManager.cookies = null;
        app.forumManager.login("bob", "builder");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForValue(activity, "Online", "2");

        // After logout, the reload through request code 111 must report one user online again.
        app.forumManager.logout(1L);
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        waitForValue(activity, "Online", "1");
    }

    @Test
    public void statisticsShowTheEmptyViewWhenTheForumFails() throws Exception {
        // Stopping the server first makes the load fail. startForum brings it back so that the
        // @After method has a server to stop.
        stopForum();
        final ForumStatisticsActivity activity = open(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L));
        waitUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        startForum();
    }

    @Test
    public void settingsKeepTheSignaturePerModule() throws Exception {
        ForumSettingsActivity activity = open(ForumSettingsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 7L));
        // The preference key ends with the module id from the intent, 7, so each module keeps its
        // own signature.
        EditTextPreference signature = (EditTextPreference) ((PreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("FORUM_SETTINGS_SIGNATURE_7");
        signature.setText("Cheers, Alice");
        assertEquals("Cheers, Alice", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("FORUM_SETTINGS_SIGNATURE_7", null));
        // The action bar container keeps its background in a private field, read by reflection to
        // compare with the default indigo.
        assertEquals(Color.parseColor("#3F51B5"),
                ((ColorDrawable) ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container),
                        "mBackground")).getColor());

        ForumSettingsActivity reopened = open(ForumSettingsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 7L));
        assertEquals("Cheers, Alice", ((EditTextPreference) ((PreferenceFragment) reopened.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("FORUM_SETTINGS_SIGNATURE_7")).getText());

        // Without a module id the settings screen finishes at once.
        assertTrue(open(ForumSettingsActivity.class, new Intent()).isFinishing());
    }
}
