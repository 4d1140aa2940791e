/*
 * Robolectric tests of the synchronisation screen, both offline and against a DocumentServer that
 * serves a temporary folder over TLS. Each test clears BeanFactory, grants storage, runs the
 * splash screen and edits or serves an index.json. It then walks the disclaimer, login and
 * synchronisation screens, binding DownloadUnzipService by hand and feeding it the intents the
 * screens start. Helpers find a package row by its visible title and read a package's state from
 * the index with a regex. waitFor polls a value while running the main looper, because the app's
 * work runs on other threads. The server tests set the srm4m.server property and the default HTTPS
 * socket factory, and clear the property and stop the server in finally.
 */
package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity;
import com.briviza.srm4m.android.app.login.LoginActivity;
import com.briviza.srm4m.android.app.search.SearchActivity;
import com.briviza.srm4m.android.app.search.SearchViewModel;
import com.briviza.srm4m.android.app.splashscreen.SplashScreenActivity;
import com.briviza.srm4m.android.app.synchronisation.SynchronisationActivity;
import com.briviza.srm4m.android.app.synchronisation.SynchronisationViewModel;
import com.briviza.srm4m.android.msn.SerializableMSN;
import com.briviza.srm4m.android.services.CookieStore;
import com.briviza.srm4m.android.services.DownloadUnzipService;
import com.briviza.srm4m.beans.BeanFactory;
import com.briviza.srm4m.core.external.models.Units;
import documentserver.DocumentServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.dsl.module.KoinContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the server stand-in
public class SynchronisationTest {

    @Test
    public void offlineTheLocalPackagesAreListedAndOneIsDeletedAfterConfirmation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeanFactory.INSTANCE.clear(); // the index manager of an earlier test's application reads its own files
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // a second package, downloaded from the server, beside the demo one (which the screen does not list), and a third one awaiting validation
        File index = new File(app.getFilesDir(), "index.json");
        // Template for one index entry: the two %s take the standard and the state, and the
        // trailing comma lets it be put in front of the first existing result.
        String pack = "{\"program\": [\"P\"], \"acType\": [\"A350\"], \"serie\": [\"TEST\"], \"standard\": [\"%s\"], \"revisionDate\": \"01-Jan-2026\", \"deleteDate\": \"01-Jan-2099\", \"state\": \"%s\"},";
        // S3's acknowledged revision has no link, so there is nothing of it to download
        Files.write(index.toPath(), read(index).replace("\"results\": [", "\"results\": [" + String.format(pack, "S1", "Downloaded")
                + String.format(pack, "S3", "ToValidate").replace("\"state\"", "\"revisionItems\": [{\"acknowledged\": true}], \"state\"")).getBytes(StandardCharsets.UTF_8));
        // A folder under that package's name is made so the test can check that deleting the
        // package removes it.
        new File(app.getFilesDir(), "a350tests1").mkdirs();
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.sync_button).performClick();
        Intent toSync = shadowOf(app).getNextStartedActivity();
        // From the disclaimer, the sync button opens the synchronisation screen in offline mode.
        assertTrue(toSync.getBooleanExtra("OFFLINE_MODE", false));

        DownloadUnzipService service = Robolectric.buildService(DownloadUnzipService.class).create().get();
        // Robolectric does not create services for bindService on its own; mapping the component
        // to this instance's binder makes the screen's binding reach this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadUnzipService.class), service.onBind(new Intent()));
        SynchronisationActivity sync = Robolectric.buildActivity(SynchronisationActivity.class, toSync).setup().get();
        UnitAndSearchTest.frame();
        // listed compares shown text with the package name, which is made of type, series and
        // standard joined by hyphens.
        assertTrue(listed(sync, "A350-TEST-S1"));
        assertTrue(rowShows(sync, "A350-TEST-S3", R.string.state_to_validate));
        UnitAndSearchTest.assertOnScreen(sync.findViewById(R.id.button_refresh_packages));

        // The first shown delete button is taken; the test expects it to belong to the S1 row,
        // since afterwards S1's folder is gone and S3 is still listed.
        Button delete = UnitAndSearchTest.views(sync.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.isShown() && b.getText().toString().equals(sync.getString(R.string.delete))).findFirst().get();
        delete.performClick();
        UnitAndSearchTest.frame();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnitAndSearchTest.frame();
        String after = read(index);
        // The rewritten index is compact JSON, so the checks contain no spaces; it must hold the
        // demo entry again and an entry in the Available state.
        assertTrue(after, after.contains("A330") && after.contains("\"acType\":[\"A350\"]") && after.contains("\"state\":\"Available\""));
        assertFalse(new File(app.getFilesDir(), "a350tests1").exists());
        // the row that stays is refreshed by the rule it was made with
        assertTrue(listed(sync, "A350-TEST-S3"));
        // The S3 item's hasAvailable value must be false after the list is redrawn.
        assertFalse(ViewModelProviders.of(sync).get(SynchronisationViewModel.class).getItems().getList().stream()
                .filter(item -> item.getSync().getStandard().contains("S3")).findFirst().get().getHasAvailable().getValue());
    }

    @Test
    public void afterThePortalLoginAnOfferedPackageIsDownloadedValidatedUnzippedAndFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeanFactory.INSTANCE.clear(); // the index manager of an earlier test's application holds its own cookie store
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.sync_button).performClick();
        // The controller is kept, not only the service, so startCommand can later be sent with
        // each intent the screen starts.
        ServiceController<DownloadUnzipService> service = Robolectric.buildService(DownloadUnzipService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadUnzipService.class), service.get().onBind(new Intent()));
        SynchronisationActivity offline = Robolectric.buildActivity(SynchronisationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // no server: the hosts can't be had
        UnitAndSearchTest.frame();
        UnitAndSearchTest.assertOnScreen(offline.findViewById(R.id.button_refresh_packages));
        offline.findViewById(R.id.button_refresh_packages).performClick();
        // Without a server the refresh is expected to end in a dialog; waitFor polls until one
        // exists, then its texts are searched for the no-network message.
        Dialog noNetwork = waitFor(ShadowDialog::getLatestDialog);
        assertTrue(UnitAndSearchTest.views(noNetwork.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(app.getString(R.string.alert_nonetwork_message))));

        DocumentServer server = startTheServer();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the refresh button ignores a second click within 500 ms
            offline.findViewById(R.id.button_refresh_packages).performClick();
            // With the server up, the same refresh opens the login screen instead of a dialog.
            Intent toLogin = waitFor(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
            WebView page = login.findViewById(R.id.web_view);
            // the web view visits the portal, which sets the two session cookies
            for (String cookie : portalCookies(shadowOf(page).getLastLoadedUrl())) CookieManager.getInstance().setCookie(server.address(), cookie);
            // Intercepting the loaded page with both cookies present makes the login client store
            // them and start the synchronisation screen, as LoginTest checks.
            shadowOf(page).getWebViewClient().shouldInterceptRequest(page, LoginTest.request(shadowOf(page).getLastLoadedUrl()));

            ActivityController<SynchronisationActivity> screen = Robolectric.buildActivity(SynchronisationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            SynchronisationActivity sync = screen.get();
            // The lambda returns null until the S2 row is shown, because waitFor stops at the
            // first non-null value.
            waitFor(() -> listed(sync, "A350-TEST-S2") ? true : null);
            // left and come back to: the progress is still passed on once
            screen.pause().stop().restart().resume();
            waitFor(() -> listed(sync, "A350-TEST-S2") ? true : null);
            List<Integer> progress = new ArrayList<>();
            // Progress values are recorded only from here on, after the screen was left and
            // resumed.
            ViewModelProviders.of(sync).get(SynchronisationViewModel.class).getProgressSubject().subscribe(progress::add);
            // The list of started services is cleared, so getNextStartedService returns the intent
            // each install click starts.
            shadowOf(app).clearStartedServices();
            File index = new File(app.getFilesDir(), "index.json");
            // a package too large for the free space is refused, and the others still install
            rowButton(sync, "A350-TEST-S3", R.string.install).performClick();
            // S3 is offered with a size of 10^15, and its install must be refused with this dialog
            // text.
            assertEquals("Not enough disk space available for this package", AppStartTest.dialogMessage());
            for (String standard : new String[] {"S1", "S2"}) {
                // Each click starts a service intent, which is handed to the service by hand with
                // its own start id. The index is then polled until that entry's state is
                // Downloaded or Corrupted.
                rowButton(sync, "A350-TEST-" + standard, R.string.install).performClick();
                UnitAndSearchTest.frame();
                service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
                waitFor(() -> state(read(index), standard).matches("Downloaded|Corrupted") ? true : null);
            }
            assertEquals("Downloaded", state(read(index), "S1"));
            // S2's link leads to S1's zip while its own folder on the server holds only an empty
            // manifest; the expected outcome is Corrupted.
            assertEquals("Corrupted", state(read(index), "S2"));
            assertTrue(rowShows(sync, "A350-TEST-S2", R.string.state_corrupted));
            // The notification with id 0 must carry the summary text once both downloads are done.
            assertEquals("All packages have been downloaded", shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                    .getNotification(0)).getContentText());
            // asked again, the corrupted package is deleted, updated and downloaded again (its link still leads to another zip)
            rowButton(sync, "A350-TEST-S2", R.string.update).performClick();
            UnitAndSearchTest.frame();
            // The update's intent is run with start id 3, after ids 1 and 2 used by the two
            // installs.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            // waitFor hands back the state only once it reads Corrupted.
            assertEquals("Corrupted", waitFor(() -> state(read(index), "S2").equals("Corrupted") ? "Corrupted" : null));
            // S1's unzipped files must still be there after S2 was deleted and fetched again.
            assertTrue(new File(app.getFilesDir(), "a350tests1/msn_mapping.json").exists());
            // the demo package gives way to the first package asked for
            assertFalse(new File(app.getFilesDir(), "a330demoa330neo").exists() || read(index).contains("A330"));
            // Only the first four recorded values are compared, with the whole list shown on
            // failure.
            assertTrue(progress.toString(), progress.subList(0, 4).equals(Arrays.asList(0, 1, 80, 81)));
        } finally {
            // Clearing the property and stopping the server in finally keeps later tests from
            // reaching a stopped server, even after a failed assertion.
            System.clearProperty("srm4m.server");
            server.stop();
        }

        // a search finds the downloaded package's aircraft
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("unit", Units.DistanceUnit.Millimeters)).setup().get();
        UnitAndSearchTest.frame();
        View tab = search.getSupportFragmentManager().getFragments().get(0).getView();
        // The registration written into the package by serverFolder is typed into the first field
        // of the first tab, and the tab's first button is clicked.
        UnitAndSearchTest.views(tab, EditText.class).get(0).setText("F-WXWB");
        UnitAndSearchTest.views(tab, Button.class).get(0).performClick();
        UnitAndSearchTest.frame();
        SerializableMSN found = (SerializableMSN) ViewModelProviders.of(search).get(SearchViewModel.class).getSelectedAircraft().getValue();
        // The selected aircraft must come from the package folder downloaded above.
        assertEquals("a350tests1", found.toMSN().getPackageFolderName());
    }

    @Test
    public void offlineADownloadedZipAwaitingValidationIsValidatedAndUnzipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeanFactory.INSTANCE.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        DocumentServer server = startTheServer();
        try {
            // The cookie store is filled directly with the portal's cookies, joined by semicolons,
            // so no login screen is needed.
            KoinContext.INSTANCE.<CookieStore>get(JvmClassMappingKt.getKotlinClass(CookieStore.class))
                    .setCookie(String.join(";", portalCookies(server.address() + "/1T40/api/documentService/isAlive")));
            // the zip was downloaded, and the server could not be asked for its validation then
            File zip = new File(app.getFilesDir(), "SRM4M_Package/a350tests1.zip");
            zip.getParentFile().mkdirs();
            // The zip is fetched from the server's packages path over the same TLS settings and
            // saved into SRM4M_Package under the files folder.
            try (InputStream in = new URL(server.address() + "/packages/a350tests1.zip").openStream()) {
                Files.copy(in, zip.toPath());
            }
            File index = new File(app.getFilesDir(), "index.json");
            // The added entry is ToValidate, and its revision item id matches the zip's name.
            Files.write(index.toPath(), read(index).replace("\"results\": [", "\"results\": [{\"program\": [\"P\"], \"acType\": [\"A350\"], \"serie\": [\"TEST\"], \"standard\": [\"S1\"], "
                    + "\"revisionItems\": [{\"revisionItemId\": \"a350tests1\"}], \"revisionDate\": \"01-Jan-2026\", \"deleteDate\": \"01-Jan-2099\", \"state\": \"ToValidate\"},").getBytes(StandardCharsets.UTF_8));

            DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            disclaimer.findViewById(R.id.sync_button).performClick();
            DownloadUnzipService service = Robolectric.buildService(DownloadUnzipService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadUnzipService.class), service.onBind(new Intent()));
            // Only the synchronisation screen is built, with no click; the test expects it to
            // validate and unzip the waiting zip on its own.
            Robolectric.buildActivity(SynchronisationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            waitFor(() -> state(read(index), "S1").equals("Downloaded") ? true : null);
            assertTrue(new File(app.getFilesDir(), "a350tests1/msn_mapping.json").exists());
            // The zip must be removed once its contents are unzipped.
            assertFalse(zip.exists());
        } finally {
            System.clearProperty("srm4m.server");
            server.stop();
        }
    }

    /** The cookies the portal sets on a visit to its page. */
    private static List<String> portalCookies(String page) throws IOException {
        // The request is sent on the first header read. The loop starts at 1 because header 0 is
        // the status line, which has no key, and it stops at the first index without a key.
        HttpURLConnection portal = (HttpURLConnection) new URL(page).openConnection();
        List<String> cookies = new ArrayList<>();
        for (int i = 1; portal.getHeaderFieldKey(i) != null; i++) {
            // Header names are compared ignoring case, and each Set-Cookie value is kept whole,
            // with any attributes it carries.
            if (portal.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) cookies.add(portal.getHeaderField(i));
        }
        return cookies;
    }

    private static boolean listed(SynchronisationActivity sync, String name) {
        // A view counts only when it is shown and its text equals the name exactly.
        return UnitAndSearchTest.views(sync.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals(name));
    }

    /** The shown button with that text in the row of the named package, the list scrolled to it. */
    private static Button rowButton(SynchronisationActivity sync, String name, int text) {
        Button button = UnitAndSearchTest.views(row(sync, name), Button.class).stream()
                .filter(b -> b.isShown() && b.getText().toString().equals(sync.getString(text))).findFirst().get();
        // Requesting the button's own rectangle with immediate set scrolls the enclosing list at
        // once, so assertOnScreen can pass for rows below the fold.
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        UnitAndSearchTest.frame();
        UnitAndSearchTest.assertOnScreen(button);
        return button;
    }

    /** Whether the row of the named package shows that label. */
    private static boolean rowShows(SynchronisationActivity sync, String name, int text) {
        return UnitAndSearchTest.views(row(sync, name), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getHeight() > 0 && t.getText().toString().equals(sync.getString(text)));
    }

    private static ViewGroup row(SynchronisationActivity sync, String name) {
        // The first shown TextView with the name is the title, and its direct parent is taken as
        // the row, so only views under that parent are searched.
        TextView title = UnitAndSearchTest.views(sync.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.isShown() && t.getText().toString().equals(name)).findFirst().get();
        return (ViewGroup) title.getParent();
    }

    /** The server's folder: three offered packages (one with F-WXWB, one too large for any disk), the others' links leading to the first one's zip. */
    private static File serverFolder() throws IOException {
        // A fresh temporary folder per call, so each server starts from the same files.
        File folder = Files.createTempDirectory("documents").toFile();
        Path demo = new File("src/main/demo/a330demoa330neo").toPath();
        try (Stream<Path> files = Files.walk(demo)) {
            // Files.walk yields the root before its contents, and copying a directory creates an
            // empty one, so each folder exists before the files placed in it.
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, folder.toPath().resolve("a350tests1").resolve(demo.relativize(file).toString()));
        }
        File aircraft = new File(folder, "a350tests1/msn_mapping.json");
        // The demo's registration is replaced, so the search at the end can only be satisfied by
        // this package.
        Files.write(aircraft.toPath(), read(aircraft).replace("F-WTTN", "F-WXWB").getBytes(StandardCharsets.UTF_8));
        new File(folder, "a350tests2").mkdirs();
        // S2's folder holds nothing but an empty manifest.
        Files.write(new File(folder, "a350tests2/manifest.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // The three %s take the standard, the revision item id and the size as a string; every
        // offer's documentPath names the first package's revision item, and ${server} is written
        // as is.
        String offer = "{\"program\": [\"P\"], \"acType\": [\"A350\"], \"serie\": [\"TEST\"], \"standard\": [\"%s\"], \"revisionDate\": \"01-Jan-2026\", \"deleteDate\": \"01-Jan-2099\", "
                + "\"revisionItems\": [{\"revisionItemId\": \"%s\", \"acknowledged\": true, \"size\": \"%s\", \"right\": \"Full\", "
                + "\"documentPath\": [\"${server}/1T40/api/documentService/getDownloadLink?revisionItemId=a350tests1\"]}]}";
        // S3's size of 10^15 is the value the install is refused for.
        Files.write(new File(folder, "index.json").toPath(), ("{\"downloadAuthorized\": true, \"results\": [\n" + String.format(offer, "S1", "a350tests1", "1000")
                + ",\n" + String.format(offer, "S2", "a350tests2", "1000") + ",\n" + String.format(offer, "S3", "a350tests3", "1000000000000000") + "]}").getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    /** Starts the server stand-in, points the setting at it and has this machine's connections trust its certificate. */
    private static DocumentServer startTheServer() throws Exception {
        DocumentServer server = new DocumentServer(serverFolder(), 0);
        server.start();
        System.setProperty("srm4m.server", server.address());
        // The server's PKCS12 key store, opened with its password, doubles as the trust store for
        // the default HTTPS socket factory.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DocumentServer.KEY_STORE)) {
            keys.load(in, DocumentServer.PASSWORD);
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        // Asking for the SunJSSE provider builds the context with the JDK's TLS, matching the
        // ConscryptMode OFF on the class.
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        // The factory is the JVM-wide default, so it applies to every HttpsURLConnection opened
        // afterwards, including those in portalCookies and the zip fetch.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return server;
    }

    private static String state(String index, String standard) {
        // The pattern reads compact JSON. It finds the entry with that standard, then lazily
        // reaches the first state before any later "standard", so each entry's own state is read.
        // For ..."standard":["S2"],...,"state":"Corrupted"..., asking for S2 gives Corrupted in
        // group 2.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"standard\":\\[\"" + standard + "\"\\]((?!\"standard\").)*?\"state\":\"(\\w+)\"", java.util.regex.Pattern.DOTALL).matcher(index);
        // An empty string when no entry matches, so the matches and equals checks simply fail
        // instead of throwing.
        return m.find() ? m.group(2) : "";
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Lets the main looper run until the value is there (the app's work runs on its own threads). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // At most 300 rounds of 50 ms, about 15 seconds, then one last call whose value, null or
        // not, is returned.
        for (int i = 0; i < 300; i++) {
            T found = value.call();
            if (found != null) return found;
            Thread.sleep(50);
            // Idling the main looper runs what the app's threads posted to it in the meantime, so
            // results reach the views before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            UnitAndSearchTest.frame();
        }
        return value.call();
    }
}
