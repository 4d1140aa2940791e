package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;
import com.briviza.srm4m.android.app.decisiontree.DecisionTreeActivity;
import com.briviza.srm4m.android.app.disclaimerscreen.DisclaimerActivity;
import com.briviza.srm4m.android.app.help.HelpActivity;
import com.briviza.srm4m.android.app.zoom.ZoomActivity;
import com.briviza.srm4m.android.app.zoom.ZoomImageView;
import com.caverock.androidsvg.SVGImageView;
import com.github.barteksc.pdfviewer.PDFView;
import com.briviza.srm4m.android.app.splashscreen.SplashScreenActivity;
import com.briviza.srm4m.android.msn.MsnSerializationKt;
import com.briviza.srm4m.core.external.models.Msn;
import com.briviza.srm4m.core.external.models.Units;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecisionTreeScreenTest {
    private DecisionTreeActivity activity;

    @Before
    public void openTheTreeOfTheFirstDemoAircraft() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        open();
    }

    private void open() {
        Application app = RuntimeEnvironment.getApplication();
        Msn msn = new Msn(1001, "V1", 1, "A330-941", "F-WTTN", "TRENT7000", "DEMO AIRLINE", "A330NEO", "WV800");
        msn.setPackageFolderName("a330demoa330neo");
        Intent intent = new Intent(app, DecisionTreeActivity.class)
                .putExtra("msn", MsnSerializationKt.toSerializableMSN(msn))
                .putExtra("unit", Units.DistanceUnit.Inches);
        activity = Robolectric.buildActivity(DecisionTreeActivity.class, intent).setup().get();
        UnitAndSearchTest.frame();
    }

    @Test
    public void theStepsFollowEachOtherAndBackReturnsWithTheAnswerUpToTheReportPrinted() throws Exception {
        View step = shown();
        assertTrue(texts(step).contains("Size of the damage"));
        List<EditText> inputs = UnitAndSearchTest.views(step, EditText.class);
        inputs.get(0).setText("12.5");
        inputs.get(1).setText("2");
        next();
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Damaged area"));

        activity.findViewById(R.id.back_button).performClick();
        UnitAndSearchTest.frame();
        List<EditText> again = UnitAndSearchTest.views(shown(), EditText.class);
        assertEquals("12.5", again.get(0).getText().toString());
        assertEquals("2", again.get(1).getText().toString());

        next();
        choose("Flap");
        assertTrue(texts(shown()).contains("Wing rib reinforcement"));
        choose("YES");
        assertTrue(texts(shown()).contains("Is the skin cracked?"));
        choose("NO");
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Flap skin"));
        next();
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Findings"));
        next();
        List<String> report = texts(shown());
        assertTrue(report.toString(), report.contains("Depth 12.5 inch (317.5 mm)"));
        assertTrue(report.toString(), report.contains("F-WTTN"));

        // print: save the PDF and the XML in Downloads and share them, then restart
        Application app = RuntimeEnvironment.getApplication();
        UnitAndSearchTest.assertOnScreen(activity.findViewById(R.id.print_report_button));
        activity.findViewById(R.id.print_report_button).performClick();
        UnitAndSearchTest.frame();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet_tag");
        sheet.getView().findViewById(R.id.btn_ok).performClick();
        UnitAndSearchTest.frame();
        File reports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SRM4M/reports");
        File[] saved = reports.listFiles();
        assertEquals(2, saved.length);
        for (File file : saved) {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (file.getName().endsWith(".pdf")) assertTrue(content.startsWith("%PDF"));
            else assertTrue(content, file.getName().endsWith(".xml") && content.contains("registration=\"F-WTTN\"") && content.contains("Depth 12.5 inch (317.5 mm)"));
        }
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(activity.getString(R.string.restartDiag), ((TextView) activity.findViewById(R.id.print_report_button)).getText().toString());
        activity.findViewById(R.id.print_report_button).performClick();
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotesShowTheFigureToZoomAndMarkAndTheFileToRead() {
        Application app = RuntimeEnvironment.getApplication();
        UnitAndSearchTest.views(shown(), SVGImageView.class).get(0).performClick();
        Intent toZoom = shadowOf(app).getNextStartedActivity();
        assertEquals("a330demoa330neo/SVG/FIG_1001.svg", toZoom.getSerializableExtra("figureUri"));
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, toZoom).setup().get();
        ZoomImageView figure = zoom.findViewById(R.id.zoomView);
        assertTrue(figure.getDrawable() != null);
        zoom.findViewById(R.id.radio_horizontal).performClick();
        tap(figure, 40, 30);
        assertEquals(1, figure.getMarksHorizontal().size());
        zoom.findViewById(R.id.radio_remove).performClick();
        tap(figure, 40, 32);
        assertEquals(0, figure.getMarksHorizontal().size());

        UnitAndSearchTest.views(shown(), EditText.class).get(0).setText("1");
        UnitAndSearchTest.views(shown(), EditText.class).get(1).setText("1");
        next();
        assertTrue(texts(shown()).contains("MSN 1001: inspect the flap and the slat of the left wing."));
        // the file to read is scrolled to, seen whole and big enough for a finger
        ImageView fileReference = UnitAndSearchTest.views(shown(), ImageView.class).stream()
                .filter(i -> activity.getString(R.string.open_file_reference).equals(i.getContentDescription())).findFirst().get();
        fileReference.requestRectangleOnScreen(new Rect(0, 0, fileReference.getWidth(), fileReference.getHeight()), true);
        UnitAndSearchTest.frame();
        UnitAndSearchTest.assertOnScreen(fileReference);
        assertTrue(fileReference.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        shadowOf(app).clearNextStartedActivities();
        fileReference.performClick();
        Intent toHelp = shadowOf(app).getNextStartedActivity();
        assertEquals("a330demoa330neo/FileRef/REPAIR_GUIDE.pdf", toHelp.getSerializableExtra("pdfUri"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        PDFView pdf = help.findViewById(R.id.pdf_view);
        assertTrue(pdf.getFile().isFile());
    }

    @Test
    public void aMissingFigureShowsItsPlaceholderAndAnExpressionErrorRestartsFromTheDisclaimer() throws Exception {
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a330demoa330neo");
        assertTrue(new File(pack, "SVG/FIG_1001.svg").delete());
        Path tree = new File(pack, "main.json").toPath();
        Files.write(tree, new String(Files.readAllBytes(tree), StandardCharsets.UTF_8)
                .replace("${DEPTH} / (${COUNT} - ${COUNT})", "${DEPTH} / ${MISSING}").getBytes(StandardCharsets.UTF_8));
        open();
        UnitAndSearchTest.assertOnScreen(shown().findViewById(R.id.figureImageError));
        UnitAndSearchTest.assertOnScreen(shown().findViewById(R.id.item_note_text_value));
        assertEquals(activity.getString(R.string.figure_not_found), ((TextView) shown().findViewById(R.id.item_note_text_value)).getText().toString());

        UnitAndSearchTest.views(shown(), EditText.class).get(0).setText("4");
        UnitAndSearchTest.views(shown(), EditText.class).get(1).setText("5");
        next();
        choose("Slat");
        choose("YES");
        choose("NO");
        next();
        TextView restart = activity.findViewById(R.id.close_button);
        UnitAndSearchTest.assertOnScreen(restart);
        assertEquals(activity.getString(R.string.restart), restart.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        restart.performClick();
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void next() {
        activity.findViewById(R.id.next_button).performClick();
        UnitAndSearchTest.frame();
    }

    private void choose(String value) {
        UnitAndSearchTest.views(shown(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(value)).findFirst().get().performClick();
        next();
    }

    private View shown() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.getView();
    }

    private static List<String> texts(View root) {
        return UnitAndSearchTest.views(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }
}
