/*
 * Builds type 4 functions from a program text with Domain and Range arrays through
 * FunctionFactory, then evaluates them on float inputs. The tests cover stack operators, branches,
 * integer, bitwise and trigonometric operators, clipping at both ends, and the rejection of an
 * unknown operator while the function is built.
 */
package com.solvalio.android.pdfViewer;

import static com.solvalio.android.pdfViewer.PdfObjects.stream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdfViewer.function.FunctionEvaluator;
import com.solvalio.android.pdfViewer.function.FunctionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Type 4 (PostScript calculator) functions, built and run the way shadings and colour spaces get
 * them: through FunctionFactory.
 */
@RunWith(RobolectricTestRunner.class)
public class PostScriptFunctionTest {

	/**
	 * The double[] arguments become arrays of reals, so the domain and range are given as flat
	 * min/max pairs, one pair per input or output.
	 */
	private static FunctionEvaluator calculator(String program, double[] domain, double[] range) throws PdfException {
		return new FunctionFactory().getFunction(stream(program, "FunctionType", 4, "Domain", domain, "Range", range))
				.createEvaluator();
	}

	/**
	 * The clipped call traces as follows: x = -1 becomes 0 with y = 1, which gives a mean of 0.5
	 * and a difference of 1. Since 0.5 gt is false, 2 mul gives 2, which Range then clips to 1.
	 */
	@Test
	public void runsStackArithmeticAndBranches() throws PdfException {
		// x y -> mean of x and y, then |y - x| doubled when the mean is at most 0.5, else 1.
		FunctionEvaluator f = calculator(
				"{ 2 copy add 2 div 3 1 roll exch sub abs 1 index 0.5 gt { pop 1 } { 2 mul } ifelse }",
				new double[] {0, 1, 0, 1}, new double[] {0, 1, 0, 1});
		// Trace for (0.25, 0.75): the mean is 0.5. The stack 0.5 x y then becomes 0.5 y x after
		// exch, so sub leaves y - x = 0.5. Then 1 index copies the mean, 0.5 gt is false, and 2
		// mul gives 1.
		assertArrayEquals(new float[] {0.5f, 1f}, f.evaluate(new float[] {0.25f, 0.75f}, null), 1e-6f);
		// Here the mean is 0.8 and the difference |0.7 - 0.9| is 0.2. Since 0.8 is greater than
		// 0.5, pop 1 replaces the difference with 1.
		assertArrayEquals(new float[] {0.8f, 1f}, f.evaluate(new float[] {0.9f, 0.7f}, null), 1e-6f);
		// Inputs are clipped to the Domain first.
		assertArrayEquals(new float[] {0.5f, 1f}, f.evaluate(new float[] {-1f, 1f}, null), 1e-6f);
	}

	@Test
	public void integerBitwiseAndTrigonometricOperators() throws PdfException {
		FunctionEvaluator f = calculator(
				"{ 4 mul cvi 3 idiv 1 0 atan 90 div 1 3 bitshift -2.5 round neg 10 true false xor { 1 } { 2 } ifelse sub }",
				new double[] {0, 1}, new double[] {0, 10, 0, 10, 0, 10, 0, 10, 0, 10});
		// For input 1: 4 mul cvi 3 idiv gives 1, and 1 0 atan gives 90 degrees, which 90 div turns
		// into 1. Then 1 3 bitshift gives 8, and -2.5 round gives -2 because a tie rounds to the
		// greater value, so neg leaves 2. Finally true xor false picks 1, and 10 1 sub gives 9.
		assertArrayEquals(new float[] {1f, 1f, 8f, 2f, 9f}, f.evaluate(new float[] {1f}, null), 1e-6f);
	}

	@Test
	public void rejectsAnUnknownOperator() {
		try {
			calculator("{ 1 add frobnicate }", new double[] {0, 1}, new double[] {0, 1});
			fail("an unknown operator must not load");
		} catch (PdfException e) {
			// The message must name the offending operator, so a caller can see which word failed.
			assertTrue(e.getMessage(), e.getMessage().contains("frobnicate"));
		}
	}

}
