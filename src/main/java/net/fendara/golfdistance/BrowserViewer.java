/*
 * Activity that shows the page named by the intent extras "link" and "title" in a WebView built in
 * code and added to the web_container layout. onCreate prepares a spinner ProgressDialog and then
 * calls InitWebView, whose clients show the dialog when a page starts, update its percent text and
 * dismiss it when the page finishes. Navigation to http(s) URLs stays inside the same view,
 * JavaScript alerts become native dialogs, and load errors appear as toasts. onDestroy detaches
 * and destroys the WebView and closes any open dialog.
 */
package net.fendara.golfdistance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

public class BrowserViewer extends Activity {
    private final String TAG = "BrowserViewer";
    private Context mContext;
    /**
     * Reused across page loads; onPageStarted shows it and onPageFinished dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private String mTitle;
    private String mLink;

    private FrameLayout mFrameLayout;
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mContext = this;

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getResources().getIdentifier("action_bar_title", "id", "android");
        }

        // Both extras are read before InitWebView, which sets the title and loads the link.
        mTitle = getIntent().getStringExtra("title");
        mLink  = getIntent().getStringExtra("link");
        InitWebView(mContext);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate ends this activity.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container before destroy() is called on it.
        mFrameLayout.removeAllViews();
        mWebView.destroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void InitWebView(final Context context) {
        mFrameLayout = (FrameLayout)findViewById(R.id.web_container);
        // Built with the application context rather than this activity. Dialogs below use context,
        // which is the activity, because they need a window.
        mWebView = new WebView(getApplicationContext());
        mFrameLayout.addView(mWebView);
        setTitle(mTitle);
        try {
            // Wide viewport with overview mode fits wide pages to the screen width, and zoom
            // controls let the user enlarge them.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Scripts may ask for new windows, and those requests arrive at onCreateWindow below.
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // progress runs from 0 to 100, giving text such as "Loading...(45%)", which is
                    // seen only while the dialog is showing.
                    if (mProgressDialog != null) mProgressDialog.setMessage("Loading...(" + progress + "%)");
                }
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                        WebView newWebView = new WebView(view.getContext());
                        Log.i(TAG, "내부 브라우저를 띄우는 소스");
                        return true;
                    }
                    // Replaces the page's alert with a non-cancelable dialog. confirm() on OK lets
                    // the script go on, and returning true tells the WebView the alert is handled.
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                    new AlertDialog.Builder(context)
                        .setTitle("New window")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { result.confirm(); }
                        })
                    .setCancelable(false)
                    .create()
                    .show();

                    return true;
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // http(s) URLs load in this same view; any other scheme is dropped, even when
                    // "http:" appears later in the URL. Returning true means the WebView never
                    // handles navigation itself.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Log.i(TAG, "Browser Redirection:" + url);
                        view.loadUrl(url);
                    }
                    else {
                        Log.i(TAG, "Browser Redirection Skipped:" + url);
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Shows the error description as a long toast; the page is not retried.
                    Toast.makeText(context, "오류:" + description, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Recreates the dialog if the field is null.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(context);
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    // Checking isShowing avoids a second show() when a redirect starts a new page
                    // before the previous one finishes.
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) mProgressDialog.show();
                    Log.i(TAG, "Browser Load Started:" + url);
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    Log.i(TAG, "Browser Load Finished:" + url);
                }
            });

            Log.i(TAG, "Browser Start:" + mLink);
            // Load errors come back through onReceivedError; the catch below only logs exceptions
            // thrown while setting up the view.
            mWebView.loadUrl(mLink);
        }
        catch (Exception e)
        {
            Log.e(TAG, "ERROR : Failed to loadURL "+e.getMessage());
        }

    }
}
