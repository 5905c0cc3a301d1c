/*
 * Tests the HotFix plugin against an HTTP server that each test starts on the loopback address.
 * setUp builds a one-entry zip in memory, records every request URI, and points the HOTFIXHOST
 * preference at the server after the page is open. The tests cover the check, download, update and
 * reset actions, error answers from a 404 or from a stopped server, and calls that are missing
 * their argument. tearDown stops the server even when a test fails.
 */
package com.sohu.mail.hybrid.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sohu.mail.client.cordova.Page;
import com.sohu.mail.client.cordova.PushMainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotFixTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private Page page;
    private File hotfix;

    /**
     * The hot-fix server on this machine, answering /version with a JSON object and /download with a zip.
     */
    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write("<p>patched</p>".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, which is read back later for the host
        // preference.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The full URI, query included, is kept so the tests can check the exact request the
            // plugin builds.
            requests.add(exchange.getRequestURI().toString());
            String path = exchange.getRequestURI().getPath();
            // Any other path gets a 404 with no body, for example /gone/version when the host
            // preference ends in /gone.
            if (!path.equals("/version") && !path.equals("/download")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = path.equals("/version")
                    ? "{\"versionId\":\"2\",\"id\":\"77\"}".getBytes(StandardCharsets.UTF_8) : zip.toByteArray();
            // The body length is known in advance, so the response is sent with a fixed length,
            // and closing the body stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        page = Page.open(PushMainActivity.class);
        // The preference is changed after the plugin has loaded, so the requests reach this server
        // only if the plugin reads the host on each call.
        page.view.getCordovaWebView().getPreferences().set("HOTFIXHOST", "http://127.0.0.1:" + server.getAddress().getPort());
        // The patch directory comes from getDir, and the downloaded zip is expected next to it at
        // pkg/pkg.zip.
        hotfix = new File(page.activity.getDir("patch", Context.MODE_PRIVATE), "hotfix");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void checkAnswersTheLatestVersion() throws Exception {
        // check with version 1 must request /version?versionId=1 and pass the server's JSON
        // through unchanged.
        assertEquals("S11 {\"versionId\":\"2\",\"id\":\"77\"}", page.result(page.exec("HotFix", "check", "1")));
        assertEquals("/version?versionId=1", requests.get(0));
    }

    @Test
    public void downloadUnpacksThePackageInPlaceOfTheLastOne() throws Exception {
        // A file from an older package is planted first; its removal shows that download replaces
        // the whole folder and does not merge into it.
        File stale = new File(hotfix, "www/old.html");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        String md5 = page.result(page.exec("HotFix", "download", "77"));
        assertEquals("/download?id=77", requests.get(0));
        byte[] pkg = Files.readAllBytes(new File(hotfix.getParent(), "pkg/pkg.zip").toPath());
        StringBuilder hex = new StringBuilder();
        // The MD5 of the saved zip is recomputed as lower-case hex and must equal the string the
        // download answered.
        for (byte b : MessageDigest.getInstance("MD5").digest(pkg)) {
            hex.append(String.format("%02x", b));
        }
        assertEquals("S01 s" + hex, md5);
        assertEquals("<p>patched</p>", new String(Files.readAllBytes(new File(hotfix, "www/index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(stale.exists());

        // update answers the www folder inside the hot-fix directory, and reset answers ok and
        // deletes that directory.
        assertEquals("S01 s" + hotfix + "/www", page.result(page.exec("HotFix", "update")));
        assertEquals("S01 sok", page.result(page.exec("HotFix", "reset")));
        assertFalse(hotfix.exists());
    }

    @Test
    public void serverFailuresAnswerTheError() throws Exception {
        page.view.getCordovaWebView().getPreferences().set("HOTFIXHOST", "http://127.0.0.1:" + server.getAddress().getPort() + "/gone");
        // Both actions answer the same error text on a 404, and after the server stops, a failed
        // connection gives that answer too.
        assertEquals("F09 serror", page.result(page.exec("HotFix", "check", "1")));
        assertEquals("F09 serror", page.result(page.exec("HotFix", "download", "77")));
        server.stop(0);
        assertEquals("F09 serror", page.result(page.exec("HotFix", "check", "1")));
    }

    @Test
    public void actionsWithoutTheirArgumentAnswerTheParameterError() throws Exception {
        assertEquals("F09 s参数格式错误", page.result(page.exec("HotFix", "check")));
        assertEquals("F09 s参数格式错误", page.result(page.exec("HotFix", "download")));
        // Neither call reaches the server, so the argument is checked before any request is made.
        assertTrue(requests.isEmpty());
    }
}
