/*
 * Tests ExpressionEvaluator against a Context holding A = 4 and B = 2.0 inches. It covers
 * arithmetic with variables, functions and units, comparisons, the failure type raised by each
 * malformed expression, division by zero, and the printed form of coded log messages. setUp clears
 * the bean factory and registers a recording logger before building the evaluator, so the lines it
 * logs can be read back.
 */
package com.briviza.srm4m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.srm4m.beans.BeanFactory;
import com.briviza.srm4m.context.Context;
import com.briviza.srm4m.core.external.models.Units;
import com.briviza.srm4m.core.internal.exceptions.ComparisonCountFailure;
import com.briviza.srm4m.core.internal.exceptions.DecisionTreeFailure;
import com.briviza.srm4m.core.internal.exceptions.EmptyExpressionFailure;
import com.briviza.srm4m.core.internal.exceptions.NotComparisonFailure;
import com.briviza.srm4m.core.internal.exceptions.ParenthesisFailure;
import com.briviza.srm4m.core.sync.logging.Logger;
import com.briviza.srm4m.exceptions.SrmBaseFailure;
import com.briviza.srm4m.exceptions.InvalidTokenFailure;
import com.briviza.srm4m.expression.parser.ExpressionEvaluator;
import com.briviza.srm4m.log.message.ErrorLog;
import com.briviza.srm4m.log.message.WarningLog;
import org.junit.Before;
import org.junit.Test;

public class ExpressionEvaluatorTest {
    private final TestSupport.RecordingLogger logger = new TestSupport.RecordingLogger();
    private ExpressionEvaluator evaluator;
    private Context context;

    @Before
    public void setUp() {
        // Clearing first keeps beans registered by other tests from reaching this evaluator.
        BeanFactory.INSTANCE.clear();
        TestSupport.register(Logger.class, logger);
        evaluator = new ExpressionEvaluator();
        context = new Context();
        context.getUser().set("A", 4);
        context.getUser().set("B", 2.0);
        context.getUser().set("B", Units.DistanceUnit.Inches);
    }

    @Test
    public void computesAnExpressionWithVariablesFunctionsAndUnits() {
        // B is 2 inches, computed in millimetres: 4 * 2 + max(50.8, 3)
        assertEquals(58.8, evaluator.evaluateDouble("${A} * 2 + max(${B}, 3)", context), 1e-9);
        // A minus right after an operator is read as the sign of the number.
        assertEquals(-6.0, evaluator.evaluateDouble("2 * -3", context), 1e-9);
        // Power is right-associative: 3 ^ 2 = 9 first, then 2 ^ 9 = 512, whereas left to right
        // would give 64.
        assertEquals(512.0, evaluator.evaluateDouble("2 ^ 3 ^ 2", context), 1e-9);
        // The result is rounded to six decimals: 0.6666… becomes 0.666667, checked to within 1e-9.
        assertEquals(0.666667, evaluator.evaluateDouble("2 / 3", context), 1e-9);
        // With the flag true a distance also shows its millimetre value; with false, only the
        // value in its stored unit.
        assertEquals("B is 2.0 inch (50.8 mm), A is 4", evaluator.substituteVariables("B is ${B}, A is ${A}", context, true));
        assertEquals("B is 2.0 inch", evaluator.substituteVariables("B is ${B}", context, false));
    }

    @Test
    public void comparesToTrueOrFalse() {
        assertTrue(evaluator.evaluateBoolean("${A} >= 4", context));
        // <> means "not equal", so it is false when A is 4.
        assertFalse(evaluator.evaluateBoolean("${A} <> 4", context));
        context.getUser().set("OK", true);
        assertTrue(evaluator.evaluateBoolean("${OK} = true", context));
        // evaluateBoolean fails on an expression that contains no comparison.
        expectFailure(NotComparisonFailure.class, () -> evaluator.evaluateBoolean("1 + 2", context));
    }

    @Test
    public void malformedExpressionsRaiseTheFailureTheCallersCatchGets() {
        expectFailure(ParenthesisFailure.class, () -> evaluator.evaluateDouble("(1+2", context));
        expectFailure(ParenthesisFailure.class, () -> evaluator.evaluateDouble("1+2)", context));
        // An expression may hold only one comparison.
        expectFailure(ComparisonCountFailure.class, () -> evaluator.evaluateBoolean("1 <> 2 <> 3", context));
        expectFailure(EmptyExpressionFailure.class, () -> evaluator.evaluateDouble("", context));
        // Referring to a variable that is not set raises DecisionTreeFailure.
        expectFailure(DecisionTreeFailure.class, () -> evaluator.evaluateDouble("${MISSING} + 1", context));
        // input that ends inside a function name is an unknown token, not an endless loop
        expectFailure(InvalidTokenFailure.class, () -> evaluator.evaluateDouble("1+ma", context));
        expectFailure(InvalidTokenFailure.class, () -> evaluator.evaluateDouble("2*si", context));
    }

    @Test
    public void divisionByZeroIsAnArithmeticErrorThatIsLogged() {
        try {
            // A - 4 is 0, so this divides by zero. The thrown message and the logged line carry
            // the same code, ERR_109, with different texts.
            evaluator.evaluateDouble("${A} / (${A} - 4)", context);
            fail("no ArithmeticException");
        } catch (ArithmeticException e) {
            assertEquals("[ERR_109] : Wrong numerical value", e.getMessage());
        }
        assertEquals("[ERR_109] : Arithmetic exception.", logger.lines.get(logger.lines.size() - 1));
    }

    @Test
    public void logMessagesPrintTheirCodedForm() {
        // Each log message prints as "[CODE] : text", with its arguments placed into the text.
        assertEquals("[ERR_101] : MSN A1 not found.", ErrorLog.FACTORY.msnNotFound("A1").toString());
        assertEquals("[WARN_001] : a.svg not found. Used in b.xml.", WarningLog.FACTORY.fileNotFoundAt001("a.svg", "b.xml").toString());
        assertEquals("[WARN_005] : SB-1 not found in sb.json.", WarningLog.FACTORY.elementNotFound("SB-1").toString());
    }

    /** The failure must be the one named, and a SrmBaseFailure, which the nodes catch as InterpretationException. */
    private static void expectFailure(Class<? extends Throwable> expected, Runnable block) {
        try {
            block.run();
            fail("no " + expected.getSimpleName());
        } catch (Throwable e) {
            // On a mismatch the assertion message is the simple name of the class actually thrown.
            assertTrue(e.getClass().getSimpleName(), expected.isInstance(e) && e instanceof SrmBaseFailure);
        }
    }
}
