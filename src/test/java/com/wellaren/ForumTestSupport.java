/*
 * Base class for the Robolectric tests: it starts the local forum server on port 8089 before each
 * test and stops it after. It also offers polling and card-reading helpers used by every test
 * class. Subclasses call waitUntil wherever the app loads data in the background, then read cards
 * with rowLabels and row.
 */
package com.wellaren;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.social.network.app.R;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import forum.ForumServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in forum of stubs/ for each test, on the port that the app's config names. */
public abstract class ForumTestSupport {
    private ForumServer server;

    @Before
    public void startForum() throws Exception {
        server = ForumServer.start(8089);
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's tasks talk to the forum. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 15 second limit is wall-clock time, so a screen that never settles fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs callbacks posted by background work; the short sleep
            // gives that work time to reach the forum between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The label of each row of a card view, the header left out. */
    public static List<String> rowLabels(View card) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
            TextView label = (TextView) ((ViewGroup) card).getChildAt(i).findViewById(R.id.row_label);
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** The row view whose label is the text given. */
    public static View row(View card, String label) {
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
            View row = ((ViewGroup) card).getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.row_label);
            if (text != null && text.getText().toString().equals(label)) {
                return row;
            }
        }
        // Fails with the labels actually present, so a mismatch shows what the card held.
        throw new AssertionError("no row " + label + " in " + rowLabels(card));
    }
}
