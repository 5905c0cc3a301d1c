package org.apache.cordova.sohumail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sohu.mail.client.cordova.R;

import org.apache.cordova.CallbackContext;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

class BrowserDialog extends Dialog {

    /**
     * Kept so closeDialog can run on the UI thread and so the menu can reach the clipboard service
     * and start activities.
     */
    private final Activity activity;
    /**
     * Gets one success or error per closeDialog call; success comes only from a window-close URL.
     */
    private final CallbackContext callbackContext;
    /**
     * Created in the constructor and destroyed in closeDialog, so nothing may use it once the
     * dialog has closed.
     */
    private final XWalkView webView;

    public BrowserDialog(final Activity activity, final String url, String appendUserAgent, String sohuMailToken, CallbackContext callbackContext) {
        super(activity, android.R.style.Theme_NoTitleBar);
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.setContentView(R.layout.dialog_browser);
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        wmlp.windowAnimations = android.R.style.Animation_Dialog;

        webView = new XWalkView(activity);
        // Drops any cached copy of the start URL so the first load fetches it again.
        webView.clearCacheForSingleFile(url);

        webView.requestFocus();

        XWalkSettings settings = webView.getSettings();
        // Appends after a single space; a null appendUserAgent would add the literal text null
        // through string concatenation.
        settings.setUserAgentString(settings.getUserAgentString() + " " + appendUserAgent);

        webView.load(url, "");

        LinearLayout mainLayout = findViewById(R.id.layout_main);
        mainLayout.addView(webView);

        XWalkCookieManager cookieManager = new XWalkCookieManager();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptFileSchemeCookies(true);
        // Without a token no cookie is set; the cookie is marked HttpOnly, so page scripts cannot
        // read it through document.cookie.
        if (sohuMailToken != null) {
            cookieManager.setCookie("http://*.mail.sohu.com/", "x_sohumail_token=" + sohuMailToken + " ; Domain=.mail.sohu.com;" + " HttpOnly");
            Log.d("CookieManager", "BrowserDialog: add cookie");
        }
        XWalkResourceClient client = new XWalkResourceClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                boolean result;
                if (url.startsWith("window-close://")) {
                    String msg = url.substring("window-close://".length());
                    closeDialog(true, msg);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
                // Passing false cancels the load on any certificate error; the toast only tells
                // the user why the page stopped.
                callback.onReceiveValue(false);
                Toast.makeText(view.getContext(), "Ssl Certificate Error: " + SohuMailPlugin.getSslErrorString(error.getPrimaryError()), Toast.LENGTH_SHORT).show();
            }

            // Both interception overloads defer to the default behaviour and add no interception
            // of their own.
            @Override
            public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
                return super.shouldInterceptLoadRequest(view, url);
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                return super.shouldInterceptLoadRequest(view, request);
            }
        };
        webView.setResourceClient(client);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(new String[]{"刷新", "复制链接", "在系统浏览器中打开", "取消"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the item array: 0 reloads, 1 copies the URL, 2 opens the system
                // browser, and 3 (cancel) matches no case, so tapping it only dismisses the menu.
                switch (which) {
                    case 0:
                        webView.reload(1);
                        break;
                    case 1:
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Url", webView.getUrl()));
                        break;
                    case 2:
                        // Hands the current page URL to whichever activity handles viewing it,
                        // outside this dialog.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                        activity.startActivity(intent);
                        break;
                }
            }
        });

        // Built once and reused each time the menu button is tapped, with its window pinned to the
        // bottom of the screen.
        final Dialog menuDialog = builder.create();
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);

        final Button backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                XWalkNavigationHistory navigationHistory = webView.getNavigationHistory();
                // Steps back one history entry while one exists; only on the first page does this
                // button close the dialog, reporting an error.
                if (navigationHistory.canGoBack()) {
                    navigationHistory.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                } else {
                    closeDialog(false, "back button clicked");
                }
            }
        });

        final Button closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog(false, "close button clicked");
            }
        });

        final Button menuButton = findViewById(R.id.button_more);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuDialog.show();
            }
        });
    }

    /**
     * The system back key closes the dialog as the back button does on the first page.
     */
    @Override
    public void onBackPressed() {
        closeDialog(false, "back button clicked");
    }

    /**
     * isCloseByJS picks success or error on the callback with msg as its payload. The callback is
     * answered before the view is torn down, and the work is posted to the UI thread so callers on
     * other threads can use it.
     */
    public void closeDialog(final boolean isCloseByJS, final String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isCloseByJS) {
                    callbackContext.success(msg);
                } else {
                    callbackContext.error(msg);
                }
                // Halts any pending load before the view is destroyed and the dialog dismissed.
                webView.stopLoading();
                webView.onDestroy();
                BrowserDialog.this.dismiss();
            }
        });
    }
}
