/*
 * Opens BrowserViewer with the same "title" and "link" extras that InfoActivity sends, then checks
 * the title and the first URL loaded. It also checks the view's WebViewClient: an https link is
 * loaded inside the view, while a market link and a file link are consumed without loading.
 * Finally it checks that home closes the screen.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewerTest {
    @Test
    public void showsTitleLoadsLinkFollowsHttpRedirectsAndHomeCloses() {
        Intent intent = new Intent().putExtra("title", "Map Distance")
                .putExtra("link", "http://ads.example/apps/mapdistance.html");
        BrowserViewer activity = Robolectric.buildActivity(BrowserViewer.class, intent).setup().get();
        assertEquals("Map Distance", activity.getTitle().toString());
        // The WebView is the first child of the container rather than a layout view with its own
        // id.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.web_container)).getChildAt(0);
        assertEquals("http://ads.example/apps/mapdistance.html", shadowOf(webView).getLastLoadedUrl());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ads.example/apps/golfdistancepro.html"));
        assertEquals("https://ads.example/apps/golfdistancepro.html", shadowOf(webView).getLastLoadedUrl());
        // The client returns true here, yet the last loaded URL does not change, so the link is
        // handled without loading it in the view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=net.fendara.mapdistance"));
        assertEquals("https://ads.example/apps/golfdistancepro.html", shadowOf(webView).getLastLoadedUrl());
        // Containing "http:" later in the string is not enough for a file URL to be loaded.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///sdcard/http:/page.html"));
        assertEquals("https://ads.example/apps/golfdistancepro.html", shadowOf(webView).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
