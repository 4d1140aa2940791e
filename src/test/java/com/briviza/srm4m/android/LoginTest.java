/*
 * Robolectric test of the login screen's web view client. Once the cookie manager holds both
 * session cookies for the portal, an intercepted request is expected to store them in CookieStore
 * and open the synchronisation screen, and to do so only once. The request helper builds a minimal
 * GET WebResourceRequest for a URL and is also used by SynchronisationTest.
 */
package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.briviza.srm4m.android.app.login.LoginActivity;
import com.briviza.srm4m.android.app.synchronisation.SynchronisationActivity;
import com.briviza.srm4m.android.services.CookieStore;
import java.util.Collections;
import java.util.Map;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.dsl.module.KoinContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void onceThePortalHasSetBothSessionCookiesTheyAreKeptAndSynchronisationOpens() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView page = login.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The screen's first page is the portal's isAlive address.
        assertEquals("https://portal.example/1T40/api/documentService/isAlive", shadowOf(page).getLastLoadedUrl());

        // before the sign-in, the portal's requests load as they are
        CookieManager.getInstance().setCookie("https://portal.example", "SMSESSION=abc");
        // With only one of the two cookies set, interception returns null, so the web view loads
        // the request itself and no activity is started.
        assertNull(client.shouldInterceptRequest(page, request("https://portal.example/login")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the portal has set both session cookies
        CookieManager.getInstance().setCookie("https://portal.example", "JSESSIONID=42");
        // The return value is not checked here; only the stored cookie and the started activity
        // matter.
        client.shouldInterceptRequest(page, request("https://portal.example/1T40/api/documentService/isAlive"));
        CookieStore store = KoinContext.INSTANCE.get(JvmClassMappingKt.getKotlinClass(CookieStore.class));
        // CookieStore is expected to hold the cookie manager's string for the portal: both
        // cookies, in the order they were set, joined by a semicolon with no space.
        assertEquals("SMSESSION=abc;JSESSIONID=42", store.getCookie());
        assertEquals(SynchronisationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the page's next requests open no second synchronisation
        client.shouldInterceptRequest(page, request("https://portal.example/1T40/api/documentService/isAlive"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Only the URL varies: the request is always a main-frame GET with no headers, no gesture and
     * no redirect.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
