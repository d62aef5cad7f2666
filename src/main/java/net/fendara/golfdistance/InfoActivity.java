/*
 * Shows a list of apps read from an XML feed. onCreate binds the list view to an adapter over
 * mAppList and starts AppListLoader. The loader downloads and parses the feed on a background
 * thread. Its onPostExecute then runs on the main thread and appends the rows to that same list
 * before notifying the adapter. A tap reads the "AppName" and "LinkUrl" entries of the tapped row
 * and hands them to BrowserViewer as the "title" and "link" extras.
 */
package net.fendara.golfdistance;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The maker's app list, read from C.FENDARA_AD_URL; a tap opens the app's link in BrowserViewer.
 */
public class InfoActivity extends Activity {
    private final String TAG = "InfoActivity";

    /**
     * Shared with the adapter, which reads rows from this list. It is changed only in
     * onPostExecute, on the main thread.
     */
    private ArrayList<HashMap<String, String>> mAppList = new ArrayList<>();
    private AdBaseAdapter mAdBaseAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mAdBaseAdapter = new AdBaseAdapter(this, mAppList, "");
        mListView = (ListView) findViewById(R.id.ai_lv_applist);
        mListView.setAdapter(mAdBaseAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InfoActivity.this, BrowserViewer.class);
                // The keys are the child element names from the feed, so an app entry without an
                // AppName or LinkUrl element passes a null extra.
                intent.putExtra("title", mAdBaseAdapter.getItem(position).get("AppName"));
                intent.putExtra("link", mAdBaseAdapter.getItem(position).get("LinkUrl"));
                startActivity(intent);
            }
        });

        new AppListLoader().execute(C.FENDARA_AD_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads one map per app element, holding the text of each child element under its name.
     * Gives null when the list can't be read.
     */
    class AppListLoader extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        protected ArrayList<HashMap<String, String>> doInBackground(String... urls) {
            ArrayList<HashMap<String, String>> appList = new ArrayList<>();
            try (InputStream in = new URL(urls[0]).openStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                HashMap<String, String> app = null;
                // Walks the pull-parser events once. app is non-null only between an app start tag
                // and its end tag.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Each app start tag begins a new map, so elements seen before any app tag, or
                    // between two app entries, are ignored.
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("app")) {
                        app = new HashMap<>();
                    } else if (event == XmlPullParser.START_TAG && app != null) {
                        // nextText reads the element's text and moves to its end tag. A child
                        // whose content is not plain text makes the parser throw, which lands in
                        // the catch below.
                        app.put(parser.getName(), parser.nextText().trim());
                    } else if (event == XmlPullParser.END_TAG && parser.getName().equals("app")) {
                        // The map goes into the list only when its end tag arrives, so an app
                        // entry that is cut off mid-stream is never added.
                        appList.add(app);
                        app = null;
                    }
                }
            } catch (Exception e) {
                // Any failure, whether network or parse, discards the rows read so far: the whole
                // result becomes null rather than partial.
                Log.e(TAG, "ERROR:Failed to read the app list " + e.getMessage());
                return null;
            }
            return appList;
        }

        /**
         * Runs on the main thread, where it is safe to touch mAppList and the adapter.
         */
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            if (result == null) {
                Toast.makeText(InfoActivity.this, getResources().getString(R.string.msg_info_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // Appends rather than replaces. This is enough because the loader starts once per
            // onCreate, against a freshly created list.
            mAppList.addAll(result);
            mAdBaseAdapter.notifyDataSetChanged();
        }
    }
}
