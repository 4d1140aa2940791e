/*
 * Robolectric tests of app start-up: the launcher entry, the splash screen and the disclaimer
 * screen. They check that the splash copies the demo data into the app's files folder and moves on
 * to the disclaimer, and that it shows a dialog instead when storage permission is denied. They
 * also check that the disclaimer rewrites the index on opening. The static helpers showScreen and
 * dialogMessage print or read what is on screen and are open to the package's other tests.
 */
package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity;
import com.briviza.srm4m.android.app.splashscreen.SplashScreenActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes showScreen draw real pixels into its bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Prints the texts of the screen an activity shows and draws it into target/<name>.png. */
    static void showScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[SCREEN " + activity.getClass().getSimpleName() + "]" + texts);
        // A view that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
        // width or height, hence the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first in child order, so the texts come out as the view tree holds them; a Button is a
     * TextView, so its label counts too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void aFreshInstallGoesThroughTheSplashToTheDisclaimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test runs with the real application class declared in the manifest.
        assertEquals("com.briviza.srm4m.android.app.SRM4MApplication", app.getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The splash must be the first activity resolved for the launcher intent.
        assertEquals(SplashScreenActivity.class.getName(), found.get(0).activityInfo.name);

        // The permissions are granted before the splash starts, so it copies the data without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The copy has already happened when setup() returns; these checks depend on that.
        assertTrue(new File(app.getFilesDir(), "index.json").isFile());
        assertTrue(new File(app.getFilesDir(), "a330demoa330neo/InvNotes/NOTE_AREA.json").isFile());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());

        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        assertTrue(disclaimer.findViewById(R.id.start_button).isShown());
        assertTrue(disclaimer.findViewById(R.id.sync_button).isShown());
        // The sync button's label is the first TextView under the button's parent.
        assertEquals(disclaimer.getString(R.string.sync), UnitAndSearchTest.views((View) disclaimer.findViewById(R.id.sync_button).getParent(), TextView.class).get(0).getText().toString());
        showScreen(disclaimer, "disclaimer");

        // a second start keeps the files as they are
        new File(app.getFilesDir(), "index.json").delete();
        // With index.json deleted, the second start leaves it missing, which shows the splash does
        // not copy the data again; the disclaimer still opens.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertFalse(new File(app.getFilesDir(), "index.json").exists());
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheStoragePermissionTheSplashSaysTheAppCannotWork() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The permission result is fed straight to the splash with request code 2 and a denial.
        splash.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.message_permission_impossible), dialogMessage());
        // the only activity started is the system's permission request: no disclaimer
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Nothing else was started after the permission request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theDisclaimerMarksInterruptedDownloadsCorruptedAndWarnsOfPackagesToValidate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two packages: an A330 left in Downloading and an A350 waiting for validation.
        String index = "{\"results\": [" + pack("A330", "Downloading") + ", " + pack("A350", "ToValidate") + "]}";
        Files.write(new File(app.getFilesDir(), "index.json").toPath(), index.getBytes(StandardCharsets.UTF_8));

        // The disclaimer is opened directly, with no intent from the splash.
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        String written = new String(Files.readAllBytes(new File(app.getFilesDir(), "index.json").toPath()), StandardCharsets.UTF_8);
        // The A330 package is written back as Corrupted, with the fields the input lacked filled
        // with defaults, in this exact order; the whole file is the failure message.
        assertTrue(written, written.contains("\"acType\":[\"A330\"],\"serie\":[\"DEMO\"],\"docType\":\"SRM\",\"model\":[],\"standard\":[\"S\"],\"custo\":\"\",\"revisionItems\":[],\"revisionDate\":\"01-Jan-2026\",\"revNumber\":\"\",\"revisionId\":\"\",\"hasAttachment\":false,\"hasHistory\":false,\"demo\":false,\"state\":\"Corrupted\""));
        // The ToValidate package brings up the validation alert.
        assertEquals(disclaimer.getString(R.string.alert_packages_to_validate), dialogMessage());
    }

    /**
     * Builds a minimal package entry; type and state are inserted without escaping, so they must
     * not contain quotes.
     */
    private static String pack(String type, String state) {
        return "{\"acType\": [\"" + type + "\"], \"serie\": [\"DEMO\"], \"standard\": [\"S\"], \"docType\": \"SRM\", "
                + "\"revisionDate\": \"01-Jan-2026\", \"state\": \"" + state + "\"}";
    }

    /**
     * Reads the newest dialog, which must still be showing, through the standard message view
     * android.R.id.message.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
