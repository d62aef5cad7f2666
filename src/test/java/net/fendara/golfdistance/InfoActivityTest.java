/*
 * Checks the info screen's list of apps, which it fetches over HTTP from ads.example. When asked
 * to serve, open starts a Python http.server on local port 80 for the stubs/ads directory and
 * polls until a socket connects before building the activity. tearDown stops that process. Because
 * the list fills asynchronously, the tests poll with Phone.waitFor rather than idling once.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Serves stubs/ads as README says, on this machine's port 80, which stubs/hosts names ads.example.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * Set only when a test serves; tearDown destroys it and waits for it to exit so the next test
     * can bind port 80 again.
     */
    private Process mServer;

    /**
     * True once a TCP connection to ads.example on port 80 opens; any exception, an unknown host
     * included, counts as not yet.
     */
    private static boolean serving() {
        try (Socket socket = new Socket("ads.example", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private InfoActivity open(boolean serve) throws Exception {
        Phone.setUp();
        if (serve) {
            mServer = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
                    "--directory", new File("stubs/ads").getAbsolutePath()).start();
            // Polls up to 100 times at 50 ms, about five seconds; if the server never answers, the
            // activity is built anyway.
            for (int i = 0; i < 100 && !serving(); i++) Thread.sleep(50);
        }
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (mServer != null) {
            mServer.destroy();
            mServer.waitFor();
        }
    }

    @Test
    public void listShowsTheServedAppsAndATapOpensTheirLink() throws Exception {
        InfoActivity activity = open(true);
        ListView list = activity.findViewById(R.id.ai_lv_applist);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 2, 5000));

        TextView title = list.getChildAt(0).findViewById(R.id.list_tv_apptitle);
        assertEquals("Map Distance", ((TextView) list.getChildAt(0).findViewById(R.id.list_tv_appname)).getText().toString());
        assertEquals("Measure the distance between two points on the map, on foot ...", title.getText().toString());
        assertEquals("The rangefinder without ads",
                ((TextView) list.getChildAt(1).findViewById(R.id.list_tv_apptitle)).getText().toString());

        // Tapping the second row starts BrowserViewer with that app's title and link as extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals("Golf Distance Pro", intent.getStringExtra("title"));
        assertEquals("http://ads.example/apps/golfdistancepro.html", intent.getStringExtra("link"));
    }

    @Test
    public void withNothingServedAMessageShowsAndTheListStaysEmpty() throws Exception {
        InfoActivity activity = open(false);
        // With no server the fetch fails, so a toast shows msg_info_failed and the adapter stays
        // empty.
        assertTrue(Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(activity.getString(R.string.msg_info_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.ai_lv_applist)).getAdapter().getCount());
        // The action bar's home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
