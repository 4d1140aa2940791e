/*
 * Robolectric tests of the decision-tree screen on the demo package for MSN 1001, in inches. They
 * cover walking steps forward and back with answers kept, printing the report through the
 * permission request, resuming after re-creation, zooming and marking a figure, opening the file
 * reference, and broken package files. @Before runs the splash so the demo data sits in the files
 * folder, then open() starts the activity. The helpers next, choose, shown and texts act on the
 * fragment in R.id.fragment_container. UnitAndSearchTest.frame runs after each action so the
 * screen has settled before it is read.
 */
package com.briviza.srm4m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.briviza.srm4m.android.app.decisiontree.DecisionTreeActivity;
import com.briviza.srm4m.android.app.decisiontree.adapter.SummaryAdapter;
import com.briviza.srm4m.android.app.decisiontree.adapter.TextInputAdapter;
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
import com.briviza.srm4m.model.FormModel;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.TextFormModel;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DecisionTreeScreenTest {
    /**
     * Kept so a test can re-create the screen or save its state.
     */
    private ActivityController<DecisionTreeActivity> controller;
    /**
     * Replaced after every re-creation; all helpers read this field, so it must always hold the
     * current activity.
     */
    private DecisionTreeActivity activity;

    @Before
    public void openTheTreeOfTheFirstDemoAircraft() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash puts the demo package into the files folder; permissions are granted first so
        // it does not stop to ask.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        open();
    }

    private void open() {
        Application app = RuntimeEnvironment.getApplication();
        // An MSN matching the demo's first aircraft; its folder name must be set, because the
        // figure and file paths the screen builds start with it (see the zoom and help intents
        // below).
        Msn msn = new Msn(1001, "V1", 1, "A330-941", "F-WTTN", "TRENT7000", "DEMO AIRLINE", "A330NEO", "WV800");
        msn.setPackageFolderName("a330demoa330neo");
        Intent intent = new Intent(app, DecisionTreeActivity.class)
                .putExtra("msn", MsnSerializationKt.toSerializableMSN(msn))
                .putExtra("unit", Units.DistanceUnit.Inches);
        controller = Robolectric.buildActivity(DecisionTreeActivity.class, intent).setup();
        activity = controller.get();
        UnitAndSearchTest.frame();
    }

    @Test
    public void theStepsFollowEachOtherAndBackReturnsWithTheAnswerUpToTheReportPrinted() throws Exception {
        View step = shown();
        // Step 1 asks for the damage size through two text inputs.
        assertTrue(texts(step).contains("Size of the damage"));
        List<EditText> inputs = UnitAndSearchTest.views(step, EditText.class);
        inputs.get(0).setText("12.5");
        inputs.get(1).setText("2");
        next();
        // The step's texts are the failure message, so a wrong step shows what was on screen.
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Damaged area"));

        // Going back shows step 1 again with both typed values still in place.
        activity.findViewById(R.id.back_button).performClick();
        UnitAndSearchTest.frame();
        List<EditText> again = UnitAndSearchTest.views(shown(), EditText.class);
        assertEquals("12.5", again.get(0).getText().toString());
        assertEquals("2", again.get(1).getText().toString());

        next();
        // choose clicks an answer and presses next, so each call moves one step: Flap, then YES,
        // then NO.
        choose("Flap");
        assertTrue(texts(shown()).contains("Wing rib reinforcement"));
        choose("YES");
        assertTrue(texts(shown()).contains("Is the skin cracked?"));
        choose("NO");
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Flap skin"));
        next();
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Findings"));
        // the package is up to date, so the result shows no update warning
        assertTrue(UnitAndSearchTest.views(shown(), TextView.class).stream()
                .noneMatch(t -> t.isShown() && t.getText().toString().equals(activity.getString(R.string.update_warning))));
        next();
        List<String> report = texts(shown());
        // 12.5 inches × 25.4 = 317.5 mm, the conversion shown in the report line.
        assertTrue(report.toString(), report.contains("Depth 12.5 inch (317.5 mm)"));
        assertTrue(report.toString(), report.contains("F-WTTN"));

        // print: the storage permission is asked for once; once granted, the PDF and the XML are saved in Downloads and shared, then restart
        Application app = RuntimeEnvironment.getApplication();
        // Write permission is denied first, so printing has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnitAndSearchTest.assertOnScreen(activity.findViewById(R.id.print_report_button));
        activity.findViewById(R.id.print_report_button).performClick();
        UnitAndSearchTest.frame();
        // The same button must be clicked again on the new activity, since the old one no longer
        // shows.
        activity = controller.recreate().get(); // turned while the sheet is shown: the screen is made again without it
        UnitAndSearchTest.frame();
        UnitAndSearchTest.assertOnScreen(activity.findViewById(R.id.print_report_button));
        activity.findViewById(R.id.print_report_button).performClick();
        UnitAndSearchTest.frame();
        // The confirmation sheet is found by its tag in the new activity's fragment manager.
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("bottom_sheet_tag");
        sheet.getView().findViewById(R.id.btn_ok).performClick();
        // a bounded run of the main looper: a request loop would not end
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Drains every started activity and counts the permission requests among them; exactly one
        // is expected despite two print clicks.
        int asked = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) asked++;
        }
        assertEquals(1, asked);
        // No log line of a second request made while the first was still pending.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.startsWith("Can request only one set of permissions")));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with the activity's own request code, as the system would
        // after the user accepts.
        activity.onRequestPermissionsResult(DecisionTreeActivity.permissionWriteStorageTag, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        UnitAndSearchTest.frame();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Files saved in Downloads/SRM4M"));
        File reports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SRM4M/reports");
        // listFiles returns null if the folder is missing, which fails on the length check.
        File[] saved = reports.listFiles();
        assertEquals(2, saved.length);
        for (File file : saved) {
            // ISO-8859-1 maps each byte to one character, so binary PDF bytes decode without error
            // and the XML's ASCII text can still be searched.
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            if (file.getName().endsWith(".pdf")) assertBodyBelowTheHeaderLogo(file);
            else assertTrue(content, file.getName().endsWith(".xml") && content.contains("registration=\"F-WTTN\"") && content.contains("Depth 12.5 inch (317.5 mm)"));
        }
        // The earlier loop drained all older started activities, so the next one is the chooser
        // started by the share.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        controller.saveInstanceState(new Bundle()); // the chooser covers the screen
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share carries two streams, the PDF and the XML.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // After sharing, the print button's text has turned into restartDiag, and clicking it
        // opens the disclaimer.
        assertEquals(activity.getString(R.string.restartDiag), ((TextView) activity.findViewById(R.id.print_report_button)).getText().toString());
        activity.findViewById(R.id.print_report_button).performClick();
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the next diagnosis starts at step 1
        open();
        assertTrue(texts(shown()).contains("Size of the damage"));
    }

    @Test
    public void aReCreatedScreenResumesTheDiagnosisAtItsStepWithTheAnswers() {
        UnitAndSearchTest.views(shown(), EditText.class).get(0).setText("12.5");
        UnitAndSearchTest.views(shown(), EditText.class).get(1).setText("2");
        // Step 1 answered, then Flap chosen, which leads to the rib reinforcement step.
        next();
        choose("Flap");
        assertTrue(texts(shown()).contains("Wing rib reinforcement"));

        activity = controller.recreate().get(); // as on a rotation
        UnitAndSearchTest.frame();
        // After re-creation the same step is shown.
        assertTrue(texts(shown()).toString(), texts(shown()).contains("Wing rib reinforcement"));
        activity.findViewById(R.id.back_button).performClick();
        UnitAndSearchTest.frame();
        // get() throws if no Flap text is found, which fails the test.
        TextView flap = UnitAndSearchTest.views(shown(), TextView.class).stream().filter(t -> t.getText().toString().equals("Flap")).findFirst().get();
        // The chosen answer shows with the colorBackgroundLight text colour.
        assertEquals(activity.getColor(R.color.colorBackgroundLight), flap.getCurrentTextColor()); // selected
        activity.findViewById(R.id.back_button).performClick();
        UnitAndSearchTest.frame();
        // Two steps back, the first input still holds its value.
        assertEquals("12.5", UnitAndSearchTest.views(shown(), EditText.class).get(0).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the mini-map is drawn for real
    public void theNotesShowTheFigureToZoomAndMarkAndTheFileToRead() {
        Application app = RuntimeEnvironment.getApplication();
        // Clicking the first figure on step 1 starts the zoom screen with a path relative to the
        // files folder.
        UnitAndSearchTest.views(shown(), SVGImageView.class).get(0).performClick();
        Intent toZoom = shadowOf(app).getNextStartedActivity();
        assertEquals("a330demoa330neo/SVG/FIG_1001.svg", toZoom.getSerializableExtra("figureUri"));
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, toZoom).setup().get();
        ZoomImageView figure = zoom.findViewById(R.id.zoomView);
        assertTrue(figure.getDrawable() != null);
        // In horizontal mode a tap at (40, 30) adds one horizontal mark.
        zoom.findViewById(R.id.radio_horizontal).performClick();
        tap(figure, 40, 30);
        assertEquals(1, figure.getMarksHorizontal().size());
        // a pinch zooms in any mode, adds no mark, and the mini-map shows the whole figure small in a corner
        pinch(figure);
        float[] matrix = new float[9];
        figure.getImageMatrix().getValues(matrix);
        // A scale above 1 in the image matrix means the pinch zoomed in.
        assertTrue(matrix[Matrix.MSCALE_X] > 1);
        assertEquals(1, figure.getMarksHorizontal().size());
        // -1 is RadioGroup's "nothing checked": the pinch cleared the marking mode.
        assertEquals(-1, ((RadioGroup) zoom.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        Bitmap drawn = Bitmap.createBitmap(figure.getWidth(), figure.getHeight(), Bitmap.Config.ARGB_8888);
        figure.draw(new Canvas(drawn));
        assertEquals(0xFF1565C0, drawn.getPixel(5, 5)); // the figure's rectangle, from x 10 and y 10 of 200 x 120, a quarter of the view
        // In remove mode a tap at (40, 32), 2 px below the mark, still removes it, so removal
        // takes a mark near the tap and not only at its exact point.
        zoom.findViewById(R.id.radio_remove).performClick();
        tap(figure, 40, 32);
        assertEquals(0, figure.getMarksHorizontal().size());

        UnitAndSearchTest.views(shown(), EditText.class).get(0).setText("1");
        UnitAndSearchTest.views(shown(), EditText.class).get(1).setText("1");
        // Any values move on; step 2 shows the MSN's own note.
        next();
        assertTrue(texts(shown()).contains("MSN 1001: inspect the flap and the slat of the left wing."));
        // the file to read is scrolled to, seen whole and big enough for a finger
        ImageView fileReference = UnitAndSearchTest.views(shown(), ImageView.class).stream()
                .filter(i -> activity.getString(R.string.open_file_reference).equals(i.getContentDescription())).findFirst().get();
        // Asking for the whole icon rectangle with immediate set makes the scrolling parent bring
        // it fully into view at once.
        fileReference.requestRectangleOnScreen(new Rect(0, 0, fileReference.getWidth(), fileReference.getHeight()), true);
        UnitAndSearchTest.frame();
        UnitAndSearchTest.assertOnScreen(fileReference);
        // At least 48 dp tall: 48 × density pixels, e.g. 96 px at density 2.0.
        assertTrue(fileReference.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        // Older started activities are dropped so the next one read is the help screen's.
        shadowOf(app).clearNextStartedActivities();
        fileReference.performClick();
        Intent toHelp = shadowOf(app).getNextStartedActivity();
        assertEquals("a330demoa330neo/FileRef/REPAIR_GUIDE.pdf", toHelp.getSerializableExtra("pdfUri"));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        PDFView pdf = help.findViewById(R.id.pdf_view);
        // The help screen resolves the relative path to a file that exists.
        assertTrue(pdf.getFile().isFile());
    }

    @Test
    public void aMissingFigureShowsItsPlaceholderAndAnExpressionErrorRestartsFromTheDisclaimer() throws Exception {
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a330demoa330neo");
        // Step 1's figure is removed, so its placeholder must show.
        assertTrue(new File(pack, "SVG/FIG_1001.svg").delete());
        Path tree = new File(pack, "main.json").toPath();
        // The step expression is replaced by one that uses ${MISSING}, which makes evaluation fail
        // later in the tree.
        Files.write(tree, new String(Files.readAllBytes(tree), StandardCharsets.UTF_8)
                .replace("${DEPTH} / (${COUNT} - ${COUNT})", "${DEPTH} / ${MISSING}").getBytes(StandardCharsets.UTF_8));
        // the figure of the next step cut short, and its document in a format the screen does not show
        Path area = new File(pack, "SVG/FIG_AREA.svg").toPath();
        byte[] figure = Files.readAllBytes(area);
        // Only the first half of the figure's bytes is kept, e.g. 1000 bytes become 500.
        Files.write(area, Arrays.copyOf(figure, figure.length / 2));
        Path notes = new File(pack, "InvNotes/NOTE_AREA.json").toPath();
        // The note's document format turns from "PDF" into "DOCX".
        Files.write(notes, new String(Files.readAllBytes(notes), StandardCharsets.UTF_8).replace("\"PDF\"", "\"DOCX\"").getBytes(StandardCharsets.UTF_8));
        // The screen is opened again, after the edits, so it reads the changed files.
        open();
        UnitAndSearchTest.assertOnScreen(shown().findViewById(R.id.figureImageError));
        UnitAndSearchTest.assertOnScreen(shown().findViewById(R.id.item_note_text_value));
        // The note text reports the missing figure with figure_not_found.
        assertEquals(activity.getString(R.string.figure_not_found), ((TextView) shown().findViewById(R.id.item_note_text_value)).getText().toString());

        UnitAndSearchTest.views(shown(), EditText.class).get(0).setText("4");
        UnitAndSearchTest.views(shown(), EditText.class).get(1).setText("5");
        next();
        assertTrue(texts(shown()).contains("MSN 1001: inspect the flap and the slat of the left wing."));
        // The cut-short figure on step 2 also shows the placeholder instead of an image.
        UnitAndSearchTest.assertOnScreen(shown().findViewById(R.id.figureImageError));
        Intent toZoom = new Intent(activity, ZoomActivity.class).putExtra("figureUri", "a330demoa330neo/SVG/FIG_AREA.svg");
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, toZoom).setup().get();
        // The zoom screen opened on the broken figure stays open with no drawable instead of
        // closing.
        assertTrue(!zoom.isFinishing() && ((ZoomImageView) zoom.findViewById(R.id.zoomView)).getDrawable() == null);
        choose("Slat");
        choose("YES");
        choose("NO");
        next();
        // After the expression fails, the close button offers a restart, and clicking it opens the
        // disclaimer.
        TextView restart = activity.findViewById(R.id.close_button);
        UnitAndSearchTest.assertOnScreen(restart);
        assertEquals(activity.getString(R.string.restart), restart.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        restart.performClick();
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnHighlightAndInputState() {
        // A parent only for inflating rows; it is never shown.
        FrameLayout parent = new FrameLayout(activity);
        // a subtitle turns red before a highlighted row, which shows the cancel icon
        List<FormModel.FormField> entries = Arrays.asList(field(FormModel.FormElementType.Subtitle, null), field(FormModel.FormElementType.Row, true),
                field(FormModel.FormElementType.Subtitle, null), field(FormModel.FormElementType.Row, false));
        SummaryAdapter summary = new SummaryAdapter(entries);
        // For a subtitle (0) and a row (1): one holder is bound to the red or highlighted entry,
        // then reused for the plain entry two places on. Its colour and cancel icon must equal
        // those of a fresh holder bound only to that plain entry, so nothing from the first bind
        // may remain.
        for (int red : new int[] {0, 1}) {
            RecyclerView.ViewHolder recycled = summary.onCreateViewHolder(parent, summary.getItemViewType(red));
            summary.onBindViewHolder(recycled, red);
            summary.onBindViewHolder(recycled, red + 2);
            RecyclerView.ViewHolder fresh = summary.onCreateViewHolder(parent, summary.getItemViewType(red));
            summary.onBindViewHolder(fresh, red + 2);
            assertEquals(((TextView) fresh.itemView.findViewById(R.id.item_summary)).getCurrentTextColor(), ((TextView) recycled.itemView.findViewById(R.id.item_summary)).getCurrentTextColor());
            assertEquals(fresh.itemView.findViewById(R.id.cancel).getVisibility(), recycled.itemView.findViewById(R.id.cancel).getVisibility());
        }
        // a field of a type the form can't edit is disabled, and the field that takes its view again is not
        TextInputAdapter inputs = new TextInputAdapter(Arrays.asList(input(TextFormModel.TextDataType.LIST), input(TextFormModel.TextDataType.STRING)));
        // One holder is bound to the LIST field and then reused for the STRING field.
        TextInputAdapter.TextInputHolder holder = inputs.onCreateViewHolder(parent, 0);
        inputs.onBindViewHolder(holder, 0);
        assertFalse(holder.itemView.findViewById(R.id.textInput).isEnabled());
        inputs.onBindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.textInput).isEnabled());
    }

    private static FormModel.FormField field(FormModel.FormElementType type, Boolean highlight) {
        // A null highlight leaves the field with no highlight value at all.
        return new FormModel.FormField(new ObservableValue<>(type), new ObservableValue<>(type.name()), highlight == null ? null : new ObservableValue<>(highlight));
    }

    private static TextFormModel.ItemText input(TextFormModel.TextDataType type) {
        // Each field is named after its type, with no unit and empty values.
        return new TextFormModel.ItemText(type.name(), new ObservableValue<>(type.name()), new ObservableValue<>(""), type,
                new ObservableValue<>(Units.NoUnit.INSTANCE), new ObservableValue<>(""), new ObservableValue<>(""));
    }

    /** Two fingers moving apart. */
    private static void pinch(View view) {
        // The two fingers' x positions at each step: 60 and 260 (200 apart), then 40 and 280
        // (240), then 20 and 300 (280), so the gap grows.
        float[][] moves = {{60, 260}, {40, 280}, {20, 300}};
        touch(view, MotionEvent.ACTION_DOWN, moves[0][0]);
        // The pointer index 1 in the action bits says the second finger went down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), moves[0]);
        touch(view, MotionEvent.ACTION_MOVE, moves[1]);
        touch(view, MotionEvent.ACTION_MOVE, moves[2]);
        // The second finger lifts first, then the first finger ends the gesture alone.
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), moves[2]);
        touch(view, MotionEvent.ACTION_UP, moves[2][0]);
    }

    /**
     * One pointer per x value, with ids 0, 1 and so on, all at y 60.
     */
    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 60;
        }
        // Down time and event time are 0, with precision 1 and no meta state, buttons, device,
        // edges, source or flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The body of the PDF's first page starts below the logo of its header. */
    private static void assertBodyBelowTheHeaderLogo(File pdf) throws IOException {
        // One-element arrays so the anonymous listener can write results the outer method reads.
        float[] logoBottom = {Float.NaN};
        float[] bodyTop = {0};
        new PdfReaderContentParser(new PdfReader(pdf.getPath())).processContent(1, new RenderListener() {
            public void renderText(TextRenderInfo text) {
                // Header and footer texts are skipped; PDF y grows upward, so the highest ascent
                // line among the rest is the body's top.
                if (!text.getText().startsWith("SRM for Mechanics") && !text.getText().startsWith("Page ")) {
                    bodyTop[0] = Math.max(bodyTop[0], text.getAscentLine().getStartPoint().get(Vector.I2));
                }
            }

            public void renderImage(ImageRenderInfo image) {
                // I32 of the image matrix is the image's y offset, its bottom edge when unrotated;
                // each image overwrites it, so the last one drawn counts.
                logoBottom[0] = image.getImageCTM().get(com.itextpdf.text.pdf.parser.Matrix.I32);
            }

            public void beginTextBlock() {
            }

            public void endTextBlock() {
            }
        });
        // Some body text must exist and its top must lie below the logo's bottom, e.g. a body top
        // of 740 under a logo bottom of 760 passes.
        assertTrue(bodyTop[0] + " under " + logoBottom[0], bodyTop[0] > 0 && bodyTop[0] < logoBottom[0]);
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void next() {
        activity.findViewById(R.id.next_button).performClick();
        UnitAndSearchTest.frame();
    }

    /**
     * get() throws if no text matches exactly, which fails the test.
     */
    private void choose(String value) {
        UnitAndSearchTest.views(shown(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(value)).findFirst().get().performClick();
        next();
    }

    private View shown() {
        // The view of the fragment now in the container; a missing fragment fails with
        // NullPointerException.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.getView();
    }

    private static List<String> texts(View root) {
        // The texts come out in view-tree order, including those of hidden views.
        return UnitAndSearchTest.views(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }
}
