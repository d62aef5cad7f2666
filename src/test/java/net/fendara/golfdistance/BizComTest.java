/*
 * Tests BizCom's static helpers, CfgInfo's string form and JsonParser under Robolectric, with the
 * app's files directory as the storage root. The interstitial test steps through the load, show
 * and one-minute wait by calling showAdmobInterstitial repeatedly and adjusting LAST_ADMOB_TIME.
 * The save and load tests check what happens on missing files and on mismatched names or ids. The
 * JSON test runs a local HTTP server and also a port with nothing listening.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BizComTest {
    private Context context;
    private String dir;

    @Before
    public void setUp() {
        Phone.setUp();
        context = RuntimeEnvironment.getApplication();
        // Every save and load call below uses this directory.
        dir = context.getFilesDir().getAbsolutePath();
    }

    @Test
    public void interstitialIsShownWhenReadyAtMostOnceAMinuteAndNeverBeforeTheRewardLimit() {
        long now = System.currentTimeMillis();
        // While the reward limit is still in the future, no interstitial is even created.
        BizCom.showAdmobInterstitial(context, true, now + 60000);
        assertNull(Phone.interstitial());

        // With a past limit, the first call only loads an interstitial; the second shows it and
        // records the time.
        BizCom.showAdmobInterstitial(context, true, 0);
        assertTrue(Phone.interstitial().isLoaded());
        BizCom.showAdmobInterstitial(context, true, 0);
        long shown = BizCom.LAST_ADMOB_TIME;
        assertTrue(shown >= now);
        assertFalse(Phone.interstitial().isLoaded());

        // Within a minute of showing, a call with true loads nothing new, while a call with false
        // loads one again.
        BizCom.showAdmobInterstitial(context, true, 0);
        assertFalse(Phone.interstitial().isLoaded());
        BizCom.showAdmobInterstitial(context, false, 0);
        assertTrue(Phone.interstitial().isLoaded());

        // Moving the last show time 61 s back lets the next call show the interstitial and record
        // a fresh time.
        BizCom.LAST_ADMOB_TIME = now - 61000;
        BizCom.showAdmobInterstitial(context, true, 0);
        assertFalse(Phone.interstitial().isLoaded());
        assertTrue(BizCom.LAST_ADMOB_TIME >= now);
    }

    @Test
    public void cfgInfoStringFormKeepsDefaultsForMissingFieldsAndResetsOnABadOne() {
        // The default string has eight pipe-separated fields, with the height written to six
        // decimals. A full saved string reads back unchanged.
        assertEquals("1.0|2.100000|m|m|0|true|true|0", new CfgInfo().toString());
        String saved = "1.1|1.700000|ft|yd|2|false|false|1234";
        assertEquals(saved, new CfgInfo(saved).toString());
        // Missing trailing fields take their defaults, and "1.7" is rewritten as "1.700000".
        assertEquals("1.0|1.700000|ft|m|0|true|true|0", new CfgInfo("1.0|1.7|ft").toString());
        // A single unreadable field resets every field to its default, not just that one.
        assertEquals(new CfgInfo().toString(), new CfgInfo("1.0|1.7|ft|yd|x").toString());
        assertEquals(new CfgInfo().toString(), new CfgInfo((String) null).toString());
    }

    @Test
    public void configMapsAdDateAndCfgInfoAreSavedAndLoaded() {
        HashMap<String, String> map = new HashMap<>();
        map.put(C.CFG_UNIT, "yd");
        BizCom.SaveConfig(dir, "Main", map);
        HashMap<String, String> loaded = new HashMap<>();
        // This key is gone after a successful load, which shows that the map is replaced rather
        // than merged.
        loaded.put("old", "kept until a load succeeds");
        BizCom.LoadConfig(dir, "Main", loaded);
        assertEquals(map, loaded);
        // Loading a name that was never saved leaves the map as it was.
        BizCom.LoadConfig(dir, "Missing", loaded);
        assertEquals(map, loaded);

        // With no ad date saved, the result is an empty string rather than null.
        assertEquals("", BizCom.GetAdDate(dir));
        BizCom.SaveAdDate(dir);
        assertEquals(Utils.GetDate(), BizCom.GetAdDate(dir));

        // Null before any save; the saved string is returned verbatim.
        assertNull(BizCom.LoadCfgInfo(dir));
        BizCom.SaveCfgInfo(dir, "1.0|1.7|m");
        assertEquals("1.0|1.7|m", BizCom.LoadCfgInfo(dir));
    }

    @Test
    public void heightsLoadSavedOrDefaultsAndAFailedLoadKeepsEarlierRows() {
        ArrayList<HashMap<String, String>> heights = new ArrayList<>();
        // With no saved file, three default rows with heights 2.1, 1.7 and 1.0 are filled in.
        BizCom.LoadHeight(context, dir, "id", heights);
        assertEquals(3, heights.size());
        assertEquals(context.getString(R.string.cfg_default_height1), heights.get(0).get(C.H_NAME));
        assertEquals("2.1", heights.get(0).get(C.H_HEIGHT));
        assertEquals("1.7", heights.get(1).get(C.H_HEIGHT));
        assertEquals("1.0", heights.get(2).get(C.H_HEIGHT));

        heights.remove(0);
        BizCom.SaveHeight(context, dir, "id", heights);
        ArrayList<HashMap<String, String>> loaded = new ArrayList<>();
        BizCom.LoadHeight(context, dir, "id", loaded);
        assertEquals(heights, loaded);
        // Rows saved under "id" are not loaded for "other", and the list keeps its previous
        // contents.
        BizCom.LoadHeight(context, dir, "other", loaded);
        assertEquals(heights, loaded);
    }

    @Test
    public void md5SearchUrlAndKoreanUrlEncoding() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", BizCom.md5("a"));
        // The language comes before the address, spaces become "+" and "&" is percent-encoded.
        assertEquals("https://maps.googleapis.com/maps/api/geocode/json?language=ko&address=Seoul+Tower%26Park",
                BizCom.GetSearchUrl("Seoul Tower&Park", "ko"));
        // Only non-ASCII characters are percent-encoded; the space, "?" and "=" stay as they are.
        assertEquals("http://a.example/%EA%B3%A8%ED%94%84 1?q=x", BizCom.Encode_URL_Kor("http://a.example/골프 1?q=x"));
        // An empty string gives null.
        assertNull(BizCom.Encode_URL_Kor(""));
    }

    @Test
    public void jsonParserPostsAndGivesOneObjectOrNull() throws Exception {
        // Binding to port 0 on loopback picks a free port for the test server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] methods = new String[1];
        server.createContext("/", exchange -> {
            methods[0] = exchange.getRequestMethod();
            byte[] body = (exchange.getRequestURI().getPath().equals("/object") ? "{\"distance\": 150}" : "[1, 2]")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://ads.example:" + server.getAddress().getPort();
            JSONObject object = new JsonParser().GetJSONFromUrl(base + "/object");
            assertEquals(150, object.getInt("distance"));
            // The request is sent as POST.
            assertEquals("POST", methods[0]);
            // A top-level JSON array gives null, not an object.
            assertNull(new JsonParser().GetJSONFromUrl(base + "/array"));
        } finally {
            server.stop(0);
        }
        int closedPort;
        // Takes a free port and closes it, so the request below has nothing to connect to and must
        // give null.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(new JsonParser().GetJSONFromUrl("http://ads.example:" + closedPort + "/object"));
    }
}
