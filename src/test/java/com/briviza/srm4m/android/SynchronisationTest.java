package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;
import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity;
import com.briviza.srm4m.android.app.splashscreen.SplashScreenActivity;
import com.briviza.srm4m.android.app.synchronisation.SynchronisationActivity;
import com.briviza.srm4m.android.services.DownloadUnzipService;
import com.briviza.srm4m.android.services.CookieStore;
import com.briviza.srm4m.beans.BeanFactory;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import javax.net.ssl.HttpsURLConnection;
import kotlin.jvm.JvmClassMappingKt;
import org.koin.dsl.module.KoinContext;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class SynchronisationTest {

    @Test
    public void offlineTheLocalPackagesAreListedAndOneIsDeletedAfterConfirmation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // a second package, downloaded from the server, beside the demo one (which the screen does not list)
        File index = new File(app.getFilesDir(), "index.json");
        String demo = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        Files.write(index.toPath(), demo.replace("\"results\": [", "\"results\": [{\"program\": [\"P\"], \"acType\": [\"A350\"], \"serie\": [\"TEST\"], "
                + "\"standard\": [\"S1\"], \"revisionDate\": \"01-Jan-2026\", \"deleteDate\": \"01-Jan-2099\", \"state\": \"Downloaded\"},").getBytes(StandardCharsets.UTF_8));
        new File(app.getFilesDir(), "a350tests1").mkdirs();
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.sync_button).performClick();
        Intent toSync = shadowOf(app).getNextStartedActivity();
        assertTrue(toSync.getBooleanExtra("OFFLINE_MODE", false));

        DownloadUnzipService service = Robolectric.buildService(DownloadUnzipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadUnzipService.class), service.onBind(new Intent()));
        SynchronisationActivity sync = Robolectric.buildActivity(SynchronisationActivity.class, toSync).setup().get();
        UnitAndSearchTest.frame();
        assertTrue(listed(sync, "A350-TEST-S1"));

        Button delete = UnitAndSearchTest.views(sync.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.isShown() && b.getText().toString().equals(sync.getString(R.string.delete))).findFirst().get();
        delete.performClick();
        UnitAndSearchTest.frame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnitAndSearchTest.frame();
        String after = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        assertTrue(after, after.contains("A330") && after.contains("\"acType\":[\"A350\"]") && after.contains("\"state\":\"Available\""));
        assertFalse(new File(app.getFilesDir(), "a350tests1").exists());
    }

    @Test
    public void onlineTheServersManualListIsMergedIntoTheIndexAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeanFactory.INSTANCE.clear(); // the index manager of an earlier test's application holds its own cookie store
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        KoinContext.INSTANCE.<CookieStore>get(JvmClassMappingKt.getKotlinClass(CookieStore.class)).setCookie("SMSESSION=abc;JSESSIONID=42");
        String[] asked = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/1T40/api/documentService/getManualList", exchange -> {
            asked[0] = exchange.getRequestHeaders().getFirst("Cookie");
            asked[1] = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] body = ("{\"downloadAuthorized\": true, \"results\": [{\"program\": [\"P\"], \"acType\": [\"A350\"], \"serie\": [\"TEST\"], "
                    + "\"standard\": [\"S1\"], \"revisionDate\": \"01-Jan-2026\", \"deleteDate\": \"01-Jan-2099\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        portalAt = "http://localhost:" + server.getAddress().getPort();
        redirectTheExampleHostsToThisMachine();
        try {
            DownloadUnzipService service = Robolectric.buildService(DownloadUnzipService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadUnzipService.class), service.onBind(new Intent()));
            SynchronisationActivity sync = Robolectric.buildActivity(SynchronisationActivity.class, new Intent(app, SynchronisationActivity.class)).setup().get();
            for (int i = 0; i < 200 && !listed(sync, "A350-TEST-S1"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                UnitAndSearchTest.frame();
            }
            assertTrue(listed(sync, "A350-TEST-S1"));
        } finally {
            server.stop(0);
        }
        assertEquals("SMSESSION=abc;JSESSIONID=42", asked[0]);
        assertTrue(asked[1], asked[1].contains("SR4M"));
        String after = new String(Files.readAllBytes(new File(app.getFilesDir(), "index.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(after, after.contains("A330") && after.contains("\"acType\":[\"A350\"]"));
    }

    private static boolean listed(SynchronisationActivity sync, String name) {
        return UnitAndSearchTest.views(sync.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals(name));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Where this test's server listens; the app's https://*.example addresses are sent there. */
    private static volatile String portalAt;
    private static boolean redirected;

    /** A setting for this machine: the app's https addresses on the .example hosts go to the local server. */
    private static synchronized void redirectTheExampleHostsToThisMachine() {
        if (redirected) return;
        redirected = true;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().endsWith(".example")) throw new IOException("no network in tests: " + url);
                return new LocalConnection(url, (HttpURLConnection) new URL(portalAt + url.getFile()).openConnection());
            }
        });
    }

    /** Hands the app's https connection on to a plain one to the local server. */
    private static final class LocalConnection extends HttpsURLConnection {
        private final HttpURLConnection local;
        LocalConnection(URL url, HttpURLConnection local) { super(url); this.local = local; }
        public void setConnectTimeout(int timeout) { local.setConnectTimeout(timeout); }
        public void setRequestMethod(String method) throws java.net.ProtocolException { local.setRequestMethod(method); }
        public void setDoInput(boolean doInput) { local.setDoInput(doInput); }
        public void setDoOutput(boolean doOutput) { local.setDoOutput(doOutput); }
        public void setUseCaches(boolean useCaches) { local.setUseCaches(useCaches); }
        public void setRequestProperty(String key, String value) { local.setRequestProperty(key, value); }
        public OutputStream getOutputStream() throws IOException { return local.getOutputStream(); }
        public InputStream getInputStream() throws IOException { return local.getInputStream(); }
        public int getResponseCode() throws IOException { return local.getResponseCode(); }
        public int getContentLength() { return local.getContentLength(); }
        public long getContentLengthLong() { return local.getContentLengthLong(); }
        public Object getContent() throws IOException { return local.getContent(); }
        public void connect() throws IOException { local.connect(); }
        public void disconnect() { local.disconnect(); }
        public boolean usingProxy() { return false; }
        public String getCipherSuite() { return ""; }
        public Certificate[] getLocalCertificates() { return null; }
        public Certificate[] getServerCertificates() { return null; }
    }
}
