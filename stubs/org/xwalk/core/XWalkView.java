/*
 * Stand-in for Crosswalk's XWalkView, a renderer that no registry serves. It renders nothing: it keeps
 * the URL, the page history and the settings, hands each load to its resource client first, as a page's
 * own navigation would be, and logs under the tag XWalkView what it would show.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private static final String TAG = "XWalkView";
    private final XWalkSettings settings;
    private final XWalkNavigationHistory history = new XWalkNavigationHistory();
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context) {
        super(context);
        settings = new XWalkSettings(WebSettings.getDefaultUserAgent(context));
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void load(String url, String content) {
        if (resourceClient != null && resourceClient.shouldOverrideUrlLoading(this, url)) {
            return;
        }
        history.add(url);
        Log.i(TAG, "load " + url + " as " + settings.getUserAgentString());
    }

    public void reload(int mode) {
        Log.i(TAG, "reload " + getUrl());
    }

    public String getUrl() {
        return history.current();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void clearCacheForSingleFile(String url) {
    }

    public void stopLoading() {
    }

    public void onDestroy() {
    }
}
