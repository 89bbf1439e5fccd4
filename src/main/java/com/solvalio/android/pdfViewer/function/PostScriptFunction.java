/*
 * Parses a type 4 function's decoded stream into a tree of PsProcedure objects, reading one parsed
 * object at a time until EofMarker. Braces open and close nested procedures, words become
 * operators, and numbers and booleans become operands; program ends up as the procedure current
 * after the first token.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdfViewer.postscript.PsOperand;
import com.solvalio.android.pdfViewer.postscript.PsOperator;
import com.solvalio.android.pdfViewer.postscript.PsProcedure;

public class PostScriptFunction extends PdfFunction {
	PsProcedure program;

	

	public PostScriptFunction(com.solvalio.android.pdf.stream.PdfStream dict) throws com.solvalio.android.pdf.PdfException {
		super(dict);
		// Root with no parent; for "{ 2 mul }" the first '{' creates a child P, so program is P,
		// and the closing '}' adds P to the root.
		PsProcedure current = new PsProcedure(null);
		com.solvalio.android.pdf.io.PeekingInputStream stream = new com.solvalio.android.pdf.io.PeekingInputStream(dict
				.getDecodedStream());
		com.solvalio.android.pdf.io.PdfParser parser = new com.solvalio.android.pdf.io.PdfParser();
		Object o = parser.nextObject(stream);
		while (!(o instanceof com.solvalio.android.pdf.io.EofMarker)) {
			current = parseToken(o, current);
			if (program == null) {
				program = current;
			}
			o = parser.nextObject(stream);
		}
	}

	@Override
	public FunctionEvaluator createEvaluator() {
		return new PostScriptEvaluator(this);
	}

	public PsProcedure parseToken(Object o, PsProcedure current) throws com.solvalio.android.pdf.PdfException {
		if (o instanceof String) {
			// The comparison ignores case.
			if (com.solvalio.android.pdf.io.PdfValueUtils.equalsIgnoreCaseStrings(o, "{")) {
				current = new PsProcedure(current);
			} else if (com.solvalio.android.pdf.io.PdfValueUtils.equalsIgnoreCaseStrings(o, "}")) {
				// A closing brace adds the finished procedure to its parent as an operand and
				// makes the parent current.
				if (current.getParent() != null) {
					current.getParent().add(new PsOperand(current));
				}
				current = current.getParent();
			} else {
				// An unknown operator name raises PdfException.
				PsOperator operator = PsOperator.forName((String) o);
				if (operator == null) {
					throw new com.solvalio.android.pdf.PdfException("Unrecognized postscript command: " + o);
				} else {
					current.add(operator);
				}
			}
		} else if (o instanceof Integer || o instanceof Double || o instanceof Boolean) {
			current.add(new PsOperand(o));
		} else {
			// Any other object type, such as a name or string, is rejected.
			throw new com.solvalio.android.pdf.PdfException("Unrecognized postscript token: " + o);
		}
		return current;
	}
}
