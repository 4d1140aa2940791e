/*
 * Robolectric tests of the app's logging and crash handling. The first test walks the splash,
 * disclaimer and unit screens, then writes one error through the Logger that Koin holds. It checks
 * that the session's log file is copied into Downloads when the next disclaimer screen starts, and
 * that removing the task through ClosingService deletes the log folder. The second test swaps in a
 * recording default handler to check that CrashReportHandler passes a crash on, and puts the real
 * handler back afterwards.
 */
package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity;
import com.briviza.srm4m.android.app.splashscreen.SplashScreenActivity;
import com.briviza.srm4m.android.app.unitscreen.UnitActivity;
import com.briviza.srm4m.android.services.ClosingService;
import com.briviza.srm4m.android.services.FileLogger;
import com.briviza.srm4m.android.utils.CrashReportHandler;
import com.briviza.srm4m.core.sync.logging.Logger;
import com.briviza.srm4m.log.message.ErrorLog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.dsl.module.KoinContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import kotlin.jvm.JvmClassMappingKt;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void aSessionLogsToItsFileWhichTheNextSessionExportsAndClosingTheTaskDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any screen starts, because the test later
        // checks for a copy in the public Downloads folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The disclaimer is built from the intent the splash screen started, so it receives what
        // the app itself would pass it.
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.start_button).performClick();
        assertEquals(UnitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The Logger is looked up in Koin's global context by its Kotlin class, so the error goes
        // through the instance the app's screens set up.
        Logger logger = KoinContext.INSTANCE.get(JvmClassMappingKt.getKotlinClass(Logger.class));
        logger.error(ErrorLog.FACTORY.msnNotFound("1234"));
        // Exactly one log file is expected, the one opened for this session.
        File[] logs = FileLogger.Companion.listLogFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The message passed to each assertion is the whole file, so a failure shows what was
        // written: a header beginning OS_VERSION:, then the error with level E, its code and its
        // text.
        assertTrue(log, log.startsWith("OS_VERSION:"));
        assertTrue(log, log.contains(" E: [ERR_101] : MSN 1234 not found."));

        // the next session exports the log of this one to Downloads
        Activity next = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // The copy keeps the log file's own name under SRM4M/logs in the public Downloads folder.
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SRM4M/logs/" + logs[0].getName());
        assertTrue(exported.isFile());
        assertEquals("The logs of the previous session were copied to Downloads/SRM4M/logs.", AppStartTest.dialogMessage());

        // removing the task deletes the log folder
        next.findViewById(R.id.start_button).performClick();
        // The folder must exist before the task is removed, otherwise the check after
        // onTaskRemoved would prove nothing.
        assertTrue(new File(FileLogger.Companion.getLogFolder()).exists());
        // The service is only created, not started or bound, and onTaskRemoved is given a null
        // intent.
        Robolectric.buildService(ClosingService.class).create().get().onTaskRemoved(null);
        assertFalse(new File(FileLogger.Companion.getLogFolder()).exists());
    }

    @Test
    public void anUncaughtCrashIsReportedThenHandedToThePreviousHandler() {
        // The lambda cannot assign a local variable, so what it receives is kept in an
        // AtomicReference.
        AtomicReference<Throwable> handed = new AtomicReference<>();
        // The current default handler is saved so the finally block can restore it and later tests
        // run with their usual handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.set(e));
        try {
            IllegalStateException crash = new IllegalStateException("crash");
            // The handler is called directly on this thread; the test expects the same exception
            // object to reach the handler that was the default before.
            new CrashReportHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handed.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
