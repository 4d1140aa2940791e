/*
 * Tests the variable store of a Context and its JSON round trip, the NavigationState string round
 * trip, and the Java serialization of an ObservableValue. It also tests how the InvariantResolver
 * looks up data tables, figures, notes and restrictions per aircraft serial number in the demo
 * package. setUp constructs an SrmEngine only for its side effects and keeps no reference to it,
 * then fetches the resolver bean. Each test starts from an empty Context.
 */
package com.briviza.srm4m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.srm4m.context.Context;
import com.briviza.srm4m.core.external.models.Units;
import com.briviza.srm4m.core.internal.exceptions.VariableCreationException;
import com.briviza.srm4m.core.sync.SrmEngine;
import com.briviza.srm4m.effectivity.LookupResult;
import com.briviza.srm4m.invariant.InvariantResolver;
import com.briviza.srm4m.invariant.NavigationState;
import com.briviza.srm4m.model.Note;
import com.briviza.srm4m.model.ObservableValue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlinx.serialization.json.Json;
import org.junit.Before;
import org.junit.Test;

public class ContextAndEffectivityTest {
    /**
     * Folder of the demo package; every resolved path starts with it, as in PACKAGE +
     * "/sub_1001.json".
     */
    private static final String PACKAGE = "a330demoa330neo";
    private InvariantResolver resolver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        File files = TestSupport.demoFiles();
        // The engine instance is dropped at once; only the beans fetched afterwards are used.
        new SrmEngine(new TestSupport.RecordingLogger(), new TestSupport.StepRecorder(), new TestSupport.FolderFiles(files));
        resolver = TestSupport.bean(InvariantResolver.class);
        context = new Context();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keepsVariablesByPathAndReadsThemBackFromTheirSerialForm() throws Exception {
        // Numeric path segments index into a list, so A.B.0 and A.B.1 make A.B a two-element list.
        context.getUser().set("A.B.0", "x");
        context.getUser().set("A.B.1", 3);
        context.getUser().set("A.C", 12.5);
        // A DistanceUnit passed to set is read back by getUnit as the unit of A.C.
        context.getUser().set("A.C", Units.DistanceUnit.Inches);
        // privateData is a store separate from the user variables, used here so that both take
        // part in the equality checks below.
        context.getPrivateData().set("navigation.currentStep", 2);
        assertEquals("x", context.getUser().get("A.B.0"));
        assertEquals(3, context.getUser().get("A.B.1"));
        assertEquals(Units.DistanceUnit.Inches, context.getUser().getUnit("A.C"));
        // Reading past the end of the list, or below a leaf value such as A.C, gives null rather
        // than a failure.
        assertNull(context.getUser().get("A.B.7"));
        assertNull(context.getUser().get("A.C.D"));
        try {
            // Index 5 on a two-element list must fail with VariableCreationException, since only
            // the next index, 2, may be created.
            context.getUser().set("A.B.5", "too far");
            fail("a list grows only at its end");
        } catch (Throwable e) {
            assertTrue(e instanceof VariableCreationException);
        }
        // Removing an element shifts the later ones down, so the 3 that was at index 1 is now at
        // index 0.
        context.getUser().remove("A.B.0");
        assertEquals(3, context.getUser().get("A.B.0"));
        // Removing a path that does not exist must not throw.
        context.getUser().remove("A.X.Y"); // not there: nothing to remove

        // The nonstrict JSON form must read back into an equal Context, covering the user
        // variables, units and private data set above.
        String text = Json.Companion.getNonstrict().stringify(Context.Companion.serializer(), context);
        assertEquals(context, Json.Companion.getNonstrict().parse(Context.Companion.serializer(), text));

        // advance records the current context in the history. A state restored from toString must
        // print the same string, and back on it must bring back the recorded user variables.
        NavigationState state = new NavigationState();
        state.setCurrentNode(context);
        state.advance();
        NavigationState restored = new NavigationState();
        restored.restore(state.toString());
        assertEquals(state.toString(), restored.toString());
        restored.back();
        assertEquals(context.getUser(), restored.getCurrentNode().getUser());

        // a value of a screen's model is serialized and, read back, tells its subscribers of a change
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip. The value read back must still deliver later changes to
        // a new subscriber.
        new ObjectOutputStream(bytes).writeObject(new ObservableValue<>("12.5"));
        ObservableValue<String> value = (ObservableValue<String>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        List<String> seen = new ArrayList<>();
        value.observe().subscribe(seen::add);
        value.setValue("13");
        // The subscriber sees only the change made after subscribing, not the value "12.5" that
        // was read back.
        assertEquals(Arrays.asList("13"), seen);
    }

    @Test
    public void eachAircraftGetsItsOwnSubTreeFigureAndNotes() {
        // DT_SUB resolves to a different file per serial number. Serial 9999, absent from the
        // table, gives Incomplete, while an unknown table id gives Unresolved.
        assertEquals(PACKAGE + "/sub_1001.json", match(resolver.resolveDataTable("DT_SUB", PACKAGE, 1001, context)));
        assertEquals(PACKAGE + "/sub_1002.json", match(resolver.resolveDataTable("DT_SUB", PACKAGE, 1002, context)));
        assertTrue(resolver.resolveDataTable("DT_SUB", PACKAGE, 9999, context) instanceof LookupResult.Incomplete);
        assertTrue(resolver.resolveDataTable("DT_NONE", PACKAGE, 1001, context) instanceof LookupResult.Unresolved);

        // The figure of a note is also chosen per serial number, under the SVG folder of the
        // package.
        assertEquals(PACKAGE + "/SVG/FIG_1001.svg", ((Note.NoteContent.UriContent) match(resolver.resolveFigure("main.json", "NOTE_DAMAGE", PACKAGE, 1001, context))).getUri());
        assertEquals(PACKAGE + "/SVG/FIG_1002.svg", ((Note.NoteContent.UriContent) match(resolver.resolveFigure("main.json", "NOTE_DAMAGE", PACKAGE, 1002, context))).getUri());

        // For 1001 the note list holds a text, a figure uri and a formatted uri with its label, in
        // that order; for 1002 it holds one text only.
        List<?> notes1001 = (List<?>) match(resolver.resolveNotes("main.json", "NOTE_AREA", PACKAGE, 1001, context));
        assertEquals("MSN 1001: inspect the flap and the slat of the left wing.", ((Note.NoteContent.TextContent) notes1001.get(0)).getText());
        assertEquals(PACKAGE + "/SVG/FIG_AREA.svg", ((Note.NoteContent.UriContent) notes1001.get(1)).getUri());
        Note.NoteContent.FormattedUriContent guide = (Note.NoteContent.FormattedUriContent) notes1001.get(2);
        assertEquals(Arrays.asList(PACKAGE + "/FileRef/REPAIR_GUIDE.pdf", "Repair guide"), Arrays.asList(guide.getUri(), guide.getText()));
        List<?> notes1002 = (List<?>) match(resolver.resolveNotes("main.json", "NOTE_AREA", PACKAGE, 1002, context));
        assertEquals("MSN 1002: inspect the flap and the slat of both wings.", ((Note.NoteContent.TextContent) notes1002.get(0)).getText());
        assertEquals(1, notes1002.size());
    }

    @Test
    public void serviceBulletinsDecideByEmbodimentAndAMissingOneIsReportedWithItsTitle() {
        // With no answer about the SB recorded, the lookup yields MissingSb, carrying the code and
        // title needed to ask the embodiment question.
        LookupResult<?> missing = resolver.resolveNotes("main.json", "NOTE_SB", PACKAGE, 1001, context);
        assertEquals("SB-A330-57-0001", ((LookupResult.MissingSb<?>) missing).getSb().getCode());
        assertEquals("Wing rib reinforcement", ((LookupResult.MissingSb<?>) missing).getSb().getTitle());

        // An answer is a MOD_SB_LIST entry with CODE and EMBODIED, the same paths that
        // askEmbodiment in ExecutionEngine writes.
        context.getUser().set("MOD_SB_LIST.0.CODE", "SB-A330-57-0001");
        context.getUser().set("MOD_SB_LIST.0.EMBODIED", true);
        assertEquals("With SB-A330-57-0001 the rib is reinforced.", firstText(resolver.resolveNotes("main.json", "NOTE_SB", PACKAGE, 1001, context)));
        // An embodied SB gives the POST restriction; when not embodied, the result is still a
        // Match, but with an empty string.
        assertEquals("POST", match(resolver.resolveRestrictions("REST_SB", PACKAGE, 1001, context)));
        context.getUser().set("MOD_SB_LIST.0.EMBODIED", false);
        assertEquals("Without SB-A330-57-0001 check the rib for cracks.", firstText(resolver.resolveNotes("main.json", "NOTE_SB", PACKAGE, 1001, context)));
        assertEquals("", match(resolver.resolveRestrictions("REST_SB", PACKAGE, 1001, context)));
    }

    /**
     * Fails with the result's string form unless it is a Match, and otherwise returns its content.
     */
    private static Object match(LookupResult<?> result) {
        assertTrue(String.valueOf(result), result instanceof LookupResult.Match);
        return ((LookupResult.Match<?>) result).getContent();
    }

    /**
     * Text of the first note in a matched note list.
     */
    private static String firstText(LookupResult<?> result) {
        return ((Note.NoteContent.TextContent) ((List<?>) match(result)).get(0)).getText();
    }
}
