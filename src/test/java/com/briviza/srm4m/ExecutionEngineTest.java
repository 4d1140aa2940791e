/*
 * End-to-end tests of decision-tree runs on the demo package. The StepRecorder listener keeps
 * every step shown, and its answer callback reacts to each step as a user would; the assertions
 * made right after start therefore read a run that has already gone as far as the answers take it.
 * The helpers build the two demo aircraft, fill forms and selections, and read a form's rows. The
 * tests cover the step sequence, unit display, going back, the error step of a division by zero,
 * resuming from a navigation string, and how form fields read numbers.
 */
package com.briviza.srm4m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.srm4m.core.external.models.DistanceHolder;
import com.briviza.srm4m.core.external.models.Msn;
import com.briviza.srm4m.core.external.models.Units;
import com.briviza.srm4m.core.sync.SrmEngine;
import com.briviza.srm4m.invariant.ExecutionEngine;
import com.briviza.srm4m.model.FormModel;
import com.briviza.srm4m.model.ListModel;
import com.briviza.srm4m.model.ObservableValue;
import com.briviza.srm4m.model.Stateful;
import com.briviza.srm4m.model.TextFormModel;
import com.briviza.srm4m.question.node.ContentStep;
import com.briviza.srm4m.question.node.ErrorStep;
import com.briviza.srm4m.question.node.QuestionNodeViewModel;
import com.briviza.srm4m.question.node.SelectionStep;
import com.briviza.srm4m.question.node.SoftwareInfoStep;
import com.briviza.srm4m.question.node.SrmRevisionStep;
import com.briviza.srm4m.tree.node.NodeUri;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;

public class ExecutionEngineTest {
    private final TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
    private final TestSupport.StepRecorder listener = new TestSupport.StepRecorder();
    private TestSupport.FolderFiles files;

    @Before
    public void setUp() throws Exception {
        // The demo folder is wrapped anew for each test, while the logger and listener are
        // instance fields.
        files = new TestSupport.FolderFiles(TestSupport.demoFiles());
    }

    @Test
    public void answeringEachStepReachesTheReportWithTheValuesInTheChosenUnit() {
        // Each step is answered with depth 12.5, count 2, area Flap and NO for the yes-no
        // questions.
        listener.answer = step -> answer(step, "12.5", "2", "Flap", "NO");
        new SrmEngine(logger, listener, files).start(aircraft(1001), new DistanceHolder(Units.DistanceUnit.Inches));

        // the missing SB is asked before the question that needs it, then the rib is embodied
        assertEquals(SelectionStep.class, listener.steps.get(2).getClass());
        // The embodiment question carries the SB's title as its header; answer() always replies
        // YES to it, whatever yesNo is.
        assertEquals("Wing rib reinforcement", ((SelectionStep) listener.steps.get(2)).getHeader().getValue());
        assertEquals("Part", rows(listener.steps.get(4)).get(0));
        assertEquals("Flap skin", rows(listener.steps.get(4)).get(1));
        SrmRevisionStep result = (SrmRevisionStep) listener.steps.get(5);
        assertEquals("Findings", rows(result).get(0));
        assertEquals("51-10-00-DEMO", result.getPlaceholder().getValue());
        SoftwareInfoStep report = (SoftwareInfoStep) listener.last();
        // Seven steps in all, the last one being the report.
        assertEquals(7, listener.steps.size());
        // A depth entered in inches also shows its millimetre value, 12.5 × 25.4 = 317.5; the NO
        // answer appears as "No".
        assertEquals("[Damage, Depth 12.5 inch (317.5 mm), Dents 2, Area Flap, No]", rows(report).toString());
        assertEquals("F-WTTN", report.getManufacturerSerialNumber().getValue().getRegistration());
        assertEquals("SRM A330 REV 1", report.getSrmRevision().getValue());
    }

    @Test
    public void theOtherAircraftWithoutTheSbReachesItsOwnSubTree() {
        listener.answer = step -> {
            // Only the SB question gets NO; every other step gets depth 3, count 1, area Slat and
            // YES.
            if (step instanceof SelectionStep && ((SelectionStep) step).getHeader().getValue().equals("Wing rib reinforcement")) {
                select(step, "NO");
            } else {
                answer(step, "3", "1", "Slat", "YES");
            }
        };
        new SrmEngine(logger, listener, files).start(aircraft(1002), new DistanceHolder(Units.DistanceUnit.Millimeters));
        // The step before the report shows the sub-tree chosen for serial 1002 as its first row.
        assertEquals("Repair scheme of MSN 1002", rows(listener.steps.get(listener.steps.size() - 2)).get(0));
        // In millimetres the depth has no converted value in brackets: "3.0 mm".
        assertEquals("[Damage, Depth 3.0 mm, Repair scheme of MSN 1002]", rows(listener.last()).toString());
    }

    @Test
    public void backReturnsToThePreviousQuestionWithItsAnswer() {
        listener.answer = step -> {
            // Only the first step, the form, is answered normally. The selection that follows gets
            // runOnFailure, which goes back, and the step shown after that gets no answer, so the
            // run waits there as the third step.
            if (step instanceof QuestionNodeViewModel && listener.steps.size() == 1) answer(step, "12.5", "2", "", "");
            else if (step instanceof SelectionStep && listener.steps.size() == 2) step.runOnFailure();
        };
        new SrmEngine(logger, listener, files).start(aircraft(1001), new DistanceHolder(Units.DistanceUnit.Millimeters));
        assertEquals(3, listener.steps.size());
        QuestionNodeViewModel again = (QuestionNodeViewModel) listener.last();
        // The form shown again still holds both earlier answers, and its count value is 1.
        assertEquals("12.5", again.getItems().getValue().get(0).getUserValue().getValue());
        assertEquals("2", again.getItems().getValue().get(1).getUserValue().getValue());
        assertEquals(1, (int) again.getCount().getValue());
    }

    @Test
    public void aDivisionByZeroGivesTheErrorStepWhichGoesBack() {
        List<String> seen = new ArrayList<>();
        listener.answer = step -> {
            // Records the class name of each step, so the test can find the step that followed the
            // error.
            seen.add(step.getClass().getSimpleName());
            if (step instanceof ErrorStep) {
                // Only the first ErrorStep goes back; a later one gets no answer, so the run
                // cannot cycle between the error and the step before it.
                if (seen.stream().filter("ErrorStep"::equals).count() == 1) step.runOnFailure();
            } else {
                // Depth 4 and count 5 lead the tree into a division by zero.
                answer(step, "4", "5", "Slat", "NO");
            }
        };
        new SrmEngine(logger, listener, files).start(aircraft(1001), new DistanceHolder(Units.DistanceUnit.Millimeters));
        ErrorStep error = (ErrorStep) listener.steps.stream().filter(s -> s instanceof ErrorStep).findFirst().get();
        // The error step's title is the message of the evaluator's ArithmeticException.
        assertEquals("[ERR_109] : Wrong numerical value", error.getTitle().getValue());
        assertTrue(error.isValid().getValue());
        // back from the error shows the last step again: the summary of the loop
        int index = seen.indexOf("ErrorStep");
        assertEquals("ContentStep", seen.get(index + 1));
    }

    @Test
    public void theNavigationStringOfARunHalfWayResumesItAtTheSameStep() {
        listener.answer = step -> {
            // Only forms are answered, so the run waits at the first selection, "Damaged area".
            if (step instanceof QuestionNodeViewModel) answer(step, "12.5", "2", "", "");
        };
        new SrmEngine(logger, listener, files);
        // The engine is created directly, after an SrmEngine has been constructed, so that its
        // navigation state can be read once the run waits.
        ExecutionEngine engine = new ExecutionEngine();
        engine.process(aircraft(1001), new DistanceHolder(Units.DistanceUnit.Inches));
        assertEquals("Damaged area", ((SelectionStep) listener.last()).getHeader().getValue());
        String saved = engine.getNavigationState().toString();

        TestSupport.StepRecorder resumed = new TestSupport.StepRecorder();
        // A new listener resumes from the saved string. Only the waiting step is shown, and its
        // count value is 2.
        new SrmEngine(logger, resumed, files).resume(saved);
        assertEquals(1, resumed.steps.size());
        SelectionStep step = (SelectionStep) resumed.last();
        assertEquals("Damaged area", step.getHeader().getValue());
        assertEquals(2, (int) step.getCount().getValue());
        // The callback is set before going back so that any later selection goes back as well.
        // runOnFailure on the restored step brings back the form with its answer 12.5.
        resumed.answer = s -> { if (s instanceof SelectionStep) s.runOnFailure(); };
        step.runOnFailure();
        assertEquals("12.5", ((QuestionNodeViewModel) resumed.last()).getItems().getValue().get(0).getUserValue().getValue());
    }

    @Test
    public void numbersAreReadWithACommaOrSpacesWhileFreeTextKeepsThem() {
        List<TextFormModel.ItemText> fields = new ArrayList<>();
        // Each field pairs a data type with the text typed into it: the free text keeps its comma,
        // the integer loses its space, and the decimal comma becomes a point.
        for (String[] field : new String[][] {{"STRING", "left wing, rear"}, {"INTNUMBER", "1 000"}, {"DECIMAL", "2,5"}}) {
            fields.add(new TextFormModel.ItemText(field[0], new ObservableValue<>(field[0]), new ObservableValue<>(""), TextFormModel.TextDataType.valueOf(field[0]),
                    new ObservableValue<>(Units.NoUnit.INSTANCE), new ObservableValue<>(field[1]), new ObservableValue<>("")));
        }
        QuestionNodeViewModel form = new QuestionNodeViewModel(new ObservableValue<>(1), new ObservableValue<>("Size"), new ObservableValue<>(""), new ObservableValue<>(fields),
                new ObservableValue<>(null), step -> Unit.INSTANCE, step -> Unit.INSTANCE, new ObservableValue<>(false), new ObservableValue<>(false), new NodeUri("main.json", 1));
        // validateInputs also rewrites the user values in place, as the next assertion reads.
        assertTrue(form.validateInputs());
        assertEquals("[left wing, rear, 1000, 2.5]", fields.stream().map(f -> f.getUserValue().getValue()).collect(Collectors.toList()).toString());
    }

    /**
     * Both aircraft use the demo package folder; they differ in number, rank, registration,
     * operator and weight variant.
     */
    static Msn aircraft(int number) {
        Msn msn = number == 1001
                ? new Msn(1001, "V1", 1, "A330-941", "F-WTTN", "TRENT7000", "DEMO AIRLINE", "A330NEO", "WV800")
                : new Msn(1002, "V1", 2, "A330-941", "F-WTTE", "TRENT7000", "DEMO CARGO", "A330NEO", "WV801");
        msn.setPackageFolderName("a330demoa330neo");
        return msn;
    }

    /** Answers a step as a user would: the two sizes, the area, the yes-no answers. */
    static void answer(Stateful step, String depth, String count, String area, String yesNo) {
        // The first two items of a form take the depth and the count.
        if (step instanceof QuestionNodeViewModel) {
            QuestionNodeViewModel form = (QuestionNodeViewModel) step;
            form.getItems().getValue().get(0).getUserValue().setValue(depth);
            form.getItems().getValue().get(1).getUserValue().setValue(count);
            step.runOnSuccess();
        } else if (step instanceof SelectionStep) {
            SelectionStep selection = (SelectionStep) step;
            // A selection whose first item is YES is a yes-no question: the SB question is always
            // answered YES, and the others get yesNo. Any other selection is treated as an area
            // list and gets area.
            boolean yesNo2 = selection.getItems().getValue().get(0).getValue().getValue().equals("YES");
            select(step, yesNo2 ? (selection.getHeader().getValue().equals("Wing rib reinforcement") ? "YES" : yesNo) : area);
        } else if (step instanceof ContentStep || step instanceof SrmRevisionStep) {
            step.runOnSuccess();
        }
    }

    /**
     * Selects every item whose value equals the given one, selecting nothing when none does, then
     * confirms the step.
     */
    static void select(Stateful step, String value) {
        for (ListModel.Item item : ((SelectionStep) step).getItems().getValue()) {
            if (item.getValue().getValue().equals(value)) item.getSelected().setValue(true);
        }
        step.runOnSuccess();
    }

    /**
     * Content text of each row of a step that is a FormModel.
     */
    static List<String> rows(Stateful step) {
        return ((FormModel) step).getRows().getValue().stream().map(f -> f.getContent().getValue()).collect(Collectors.toList());
    }
}
