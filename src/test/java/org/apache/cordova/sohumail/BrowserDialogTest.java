/*
 * Tests BrowserDialog, which shows an XWalkView for a URL with a user-agent suffix, a token cookie
 * and a callback on the page's web view. Each way of closing must dismiss the dialog and answer
 * that callback: the back button or back key on the first page, the close button, or a
 * window-close navigation. A menu offers reload, copy link and open in browser.
 */
package org.apache.cordova.sohumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.LinearLayout;

import com.sohu.mail.client.cordova.Page;
import com.sohu.mail.client.cordova.PushMainActivity;
import com.sohu.mail.client.cordova.R;

import org.apache.cordova.CallbackContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class BrowserDialogTest {

    private static final String URL = "https://mail.sohu.com/fe/";
    private Page page;
    private BrowserDialog dialog;
    private XWalkView web;

    @Before
    public void setUp() {
        page = Page.open(PushMainActivity.class);
        // The callback is created directly with the id Browser1, not through exec, so page.result
        // reads the dialog's answers by that id.
        dialog = new BrowserDialog(page.activity, URL, "SohuMail/1.0", "T0KEN",
                new CallbackContext("Browser1", page.view.getCordovaWebView()));
        dialog.show();
        // The XWalkView is taken as the first child of the layout_main container.
        web = (XWalkView) ((LinearLayout) dialog.findViewById(R.id.layout_main)).getChildAt(0);
    }

    private String closedWith() throws Exception {
        // Pending main-thread work runs first, so the dialog is dismissed and its answer queued
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return page.result("Browser1");
    }

    @Test
    public void loadsTheUrlWithUserAgentAndTokenCookie() {
        assertEquals(URL, web.getUrl());
        // The given suffix is appended after a space to the default user agent and does not
        // replace it.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" SohuMail/1.0"));
        // The token must be in the cookie store under x_sohumail_token for the mail domain's
        // wildcard URL.
        assertTrue(CookieManager.getInstance().getCookie("http://*.mail.sohu.com/").contains("x_sohumail_token=T0KEN"));
    }

    @Test
    public void backStepsThroughHistoryThenCloses() throws Exception {
        // A second page gives the history two entries: the first back returns to the start URL,
        // and the second, on the first page, closes the dialog with an error.
        web.load(URL + "read", "");
        dialog.findViewById(R.id.button_back).performClick();
        assertEquals(URL, web.getUrl());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_back).performClick();
        assertEquals("F09 sback button clicked", closedWith());
    }

    @Test
    public void backKeyOnTheFirstPageClosesLikeTheBackButton() throws Exception {
        // The back key gives the same error answer as the back button.
        dialog.onBackPressed(); // what the system calls for the back key
        assertEquals("F09 sback button clicked", closedWith());
    }

    @Test
    public void closeButtonClosesWithAnError() throws Exception {
        dialog.findViewById(R.id.button_close).performClick();
        assertEquals("F09 sclose button clicked", closedWith());
    }

    @Test
    public void windowCloseNavigationClosesWithItsMessage() throws Exception {
        // A window-close URL closes the dialog with success, and its host part becomes the
        // message.
        web.load("window-close://sent", "");
        assertEquals("S01 ssent", closedWith());
    }

    @Test
    public void menuReloadsCopiesAndOpensTheLink() {
        // The more button opens an AlertDialog whose items, in order, reload, copy the current URL
        // and open it in a browser.
        dialog.findViewById(R.id.button_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLog.clear();
        shadowOf(menu).clickOnItem(0);
        // The reload is checked through the line logged under the XWalkView tag.
        assertEquals("reload " + URL, ShadowLog.getLogsForTag("XWalkView").get(0).msg);
        shadowOf(menu).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the current URL as the first item of the clipboard's primary clip.
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(menu).clickOnItem(2);
        Intent browser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }
}
