/*
 * Stand-in for Crosswalk's XWalkSettings, which no registry serves: the user agent of an XWalkView
 * stand-in.
 */
package org.xwalk.core;

public class XWalkSettings {

    private String userAgent;

    XWalkSettings(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }
}
