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
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        assertTrue(UnitAndSearchTest.views(sync.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.isShown() && t.getText().toString().equals("A350-TEST-S1")));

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
}
