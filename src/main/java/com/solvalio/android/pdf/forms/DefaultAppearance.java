/*
 * Parses a form field's default appearance string (its DA entry or a fallback) into a font, font
 * size, text and background colors, and the color spaces those colors were given in. The
 * constructor first cuts Td operators out of the string. resolveAppearance then parses it object
 * by object, pushing operands on a stack until an operator consumes them: Tf sets size and font
 * name, and color operators go to applyOperator. Finally the font name is looked up in the page
 * resources, then among standard fonts, else replaced by the first resource font or the default
 * font, and the string is rewritten to use the substituted name.
 */
package com.solvalio.android.pdf.forms;

import android.graphics.Color;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.ContentStreamProcessor;
import com.solvalio.android.pdf.content.ObjectParser;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfEndOfInput;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceCmykColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceGrayColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceRgbColorSpace;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ResourceNameMap;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.font.FontResolver;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Stack;

public class DefaultAppearance {
	
	private Font font;
	private String fontName;
	private float fontSize = 0f;
	private int textColor = Color.BLACK;
	private int backgroundColor = Color.BLACK;
	/**
	 * Becomes true once setTextColor runs, including from a color operator, so callers can tell a
	 * parsed text color from the default black.
	 */
	private boolean colorSet = false;
	
	/**
	 * Operands of the last color operator, each in string form followed by a space, then the
	 * operator text.
	 */
	private String contentText = ""; //$NON-NLS-1$
	
	/**
	 * Color spaces that sc/scn and SC/SCN use to convert their operands; rg, k, g, cs and CS
	 * replace them.
	 */
	private ColorSpace strokePaint = DeviceRgbColorSpace.getInstance();
	private ColorSpace fillPaint = DeviceRgbColorSpace.getInstance();
	
	private String defaultAppearance;
	
	public DefaultAppearance(){
		
	}
	
	/**
	 * padding becomes the appearance string when there is no DA entry; if both are null, parsing
	 * is skipped and only the default font is chosen.
	 */
	public DefaultAppearance(PdfDictionary annotDict, PageResources pageResources, ViewerContext vc, String padding)
			throws PdfException {
		
		PdfString da = (PdfString)annotDict.get("DA"); //$NON-NLS-1$
		
		if (da != null){
			defaultAppearance = da.getString();
		} else {
			defaultAppearance = padding;
		}
		
		defaultAppearance = stripTdOperators(defaultAppearance);
		
		resolveAppearance(pageResources, vc);
	}

	/**
	 * Pops the operands of one color operator, converts them to an Android color and stores it as
	 * text or background color. Operands come off in reverse: for "1 0.5 0 rg" blue 0 is popped
	 * first, then green 0.5, then red 1, giving rgb(255, 127, 0).
	 */
	private void applyOperator(PdfKeyword op, Stack stack, PageResources pageResources, ViewerContext vc) throws PdfException{	
		
		StringBuilder opBuilder = new StringBuilder();
		
		for (int si = 0; si < stack.size(); si++){
			opBuilder.append(stack.get(si) + " "); //$NON-NLS-1$
		}
		
		this.contentText = opBuilder.toString() + op.getText();
		
		if (op.isString("rg") || op.isString("RG")){ //$NON-NLS-1$ //$NON-NLS-2$
			float b = PdfValueUtils.toFloat(stack.pop());
			// Each component is clamped to 0..1 before scaling, so 1.2 gives 255 and -0.1 gives 0.
			float br = Math.max(0f, Math.min(1f, b));
			
			float g = PdfValueUtils.toFloat(stack.pop());
			float gr = Math.max(0f, Math.min(1f, g));
			
			float r = PdfValueUtils.toFloat(stack.pop());
			float rr = Math.max(0f, Math.min(1f, r));
			
			int blue = (int) (br * 255);
			int green = (int) (gr * 255);
			int red = (int) (rr * 255);
			
			int color = Color.rgb(red, green, blue);
			
			// If stroking, the color is actually a background color
			if (op.isString("rg")) { //$NON-NLS-1$
				setTextColor(color);
				setStrokePaint(DeviceRgbColorSpace.getInstance());
			} else {
				setBackgroundColor(color);
				setFillPaint(DeviceRgbColorSpace.getInstance());
			}
		} else if (op.isString("k") || op.isString("K")){ //$NON-NLS-1$ //$NON-NLS-2$
			float black = PdfValueUtils.toFloat(stack.pop());
			float yellow = PdfValueUtils.toFloat(stack.pop());
			float magenta = PdfValueUtils.toFloat(stack.pop());
			float cyan = PdfValueUtils.toFloat(stack.pop());
			
			float[] colorComps = new float[]{cyan, magenta, yellow, black};
			
			int color = DeviceCmykColorSpace.getInstance().toRgb(colorComps);
			
			// If stroking, the color is actually a background color
			if (op.isString("k")) { //$NON-NLS-1$
				setTextColor(color);
				setStrokePaint(DeviceCmykColorSpace.getInstance());
			} else {
				setBackgroundColor(color);
				setFillPaint(DeviceCmykColorSpace.getInstance());
			}
		} else if (op.isString("g") || op.isString("G")){ //$NON-NLS-1$ //$NON-NLS-2$
			float gray = PdfValueUtils.toFloat(stack.pop());
			
			// For example 0.5 gives (int) 127.5 = 127 in all three channels.
			int color = (int) (255f * gray);
			color = android.graphics.Color.rgb(color, color, color);
			
			// If stroking, the color is actually a background color
			if (op.isString("g")){ //$NON-NLS-1$
				setTextColor(color);
				setStrokePaint(DeviceGrayColorSpace.getInstance());
			} else {
				setBackgroundColor(color);
				setFillPaint(DeviceGrayColorSpace.getInstance());
			}
		}else if (op.isString("sc") || op.isString("SC") //$NON-NLS-1$ //$NON-NLS-2$
				|| op.isString("scn") || op.isString("SCN")){ //$NON-NLS-1$ //$NON-NLS-2$
			
			// The lowercase operators convert with strokePaint and the uppercase ones with
			// fillPaint, the same pairing the other operators use when they set these spaces.
			ColorSpace cs = (op.isString("sc") || op.isString("scn")) ? getStrokePaint() : getFillPaint(); //$NON-NLS-1$ //$NON-NLS-2$
			PdfName pattern = null;
			// A name operand on top marks a pattern; the color then becomes black instead of being
			// converted.
			if ((op.isString("scn") || op.isString("SCN")) && stack.peek() instanceof PdfName) //$NON-NLS-1$ //$NON-NLS-2$
				pattern = (PdfName) stack.pop();
			
			// Every operand left on the stack becomes a component, including ones pushed before
			// this operator, and the stack ends empty.
			float[] colComps = new float[stack.size()];
			for (int i=0; i<stack.size(); i++){
				colComps[i] = PdfValueUtils.toFloat(stack.elementAt(i));
			}
			stack.clear();
			
			int color = (pattern != null) ? Color.BLACK : cs.toRgb(colComps);
			
			if (op.isString("sc") || op.isString("scn")){ //$NON-NLS-1$ //$NON-NLS-2$
				setTextColor(color);
			} else {
				setBackgroundColor(color);
			}
			
		} else if (op.isString("CS") || op.isString("cs")){ //$NON-NLS-1$ //$NON-NLS-2$
			// CS sets fillPaint and cs sets strokePaint, so a later SC/sc converts in the space
			// just named.
			PdfObject csObject = (PdfObject) stack.pop();

			ColorSpace cs = vc.getFontCache().resolveColorSpace(csObject, pageResources, vc);
			
			if (op.isString("CS")) //$NON-NLS-1$
				setFillPaint(cs);
			else
				setStrokePaint(cs);
			
		} else {
			// Reached for a listed color operator not handled above, which aborts the whole parse.
			throw new PdfException("Unsupported color operation: " + op); //$NON-NLS-1$
		}
	}
	
	// Removes each Td operator together with its two operands
	private String stripTdOperators(String defaultAppearance) {
		if (defaultAppearance != null){
			int tdIndex = defaultAppearance.indexOf("Td"); //$NON-NLS-1$
			int lastIndex = 0;
			
			while (tdIndex >= 0){
				// The cut runs from the space before the first operand to three characters past
				// the start of Td. For "10 20 Td /Helv 12 Tf" no earlier space exists, so
				// lastIndex is 0 and the result is "/Helv 12 Tf".
				int preIndex = defaultAppearance.substring(0, tdIndex-1).lastIndexOf(" "); //$NON-NLS-1$
				if (preIndex >= 0)
					lastIndex = Math.max(0, defaultAppearance.substring(0, preIndex).lastIndexOf(" ")); //$NON-NLS-1$
				
				defaultAppearance = defaultAppearance.substring(0, lastIndex) + defaultAppearance.substring(Math.min(tdIndex + 3, defaultAppearance.length()));
				// The search restarts from the beginning after each cut, so every Td is removed.
				tdIndex = defaultAppearance.indexOf("Td"); //$NON-NLS-1$
			}
		}
		
		return defaultAppearance;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	public void setTextColor(int color){
		colorSet = true;
		textColor = color;
	}
	
	public void setBackgroundColor(int hexC){
		this.backgroundColor = hexC;
	}
	
	public void setStrokePaint(ColorSpace cs) {
		strokePaint = cs;
	}
	
	public void setFillPaint(ColorSpace cs) {
		fillPaint = cs;
	}

	/**
	 * The local fontName hides the field; only a Tf sets it, so without Tf the default font and
	 * its name are used.
	 */
	public void resolveAppearance(PageResources pr, ViewerContext vc) throws PdfException {
		 
		String fontName = null;
		if (defaultAppearance != null){

			PeekingInputStream pis = new PeekingInputStream(new ByteArrayInputStream(defaultAppearance.getBytes()));

			PdfObject obj = ObjectParser.parseObject(pis);
			Stack stack = new Stack();

			// The loop ends only when parseObject returns a PdfEndOfInput.
			while (!(obj instanceof PdfEndOfInput)){
				// Tf pops the size, then the name; a name operand gives its name, a string its
				// toString form, and any other operand leaves fontName unchanged.
				if (obj.isString("Tf")){ //$NON-NLS-1$
					PdfObject fs = (PdfObject) stack.pop();
					float fontSize = (float) fs.doubleValue();
					setFontSize(fontSize);
					
					// Grab the font name
					if (stack.peek() instanceof PdfName){
						fontName = ((PdfName)stack.pop()).getName();
					} else if (stack.peek() instanceof PdfString){
						fontName = ((PdfString)stack.pop()).toString();
					}
					setFontName(fontName);
				} else if (obj instanceof PdfKeyword && ContentStreamProcessor.COLOR_OPERATORS.contains(((PdfKeyword)obj).getText())){
					applyOperator((PdfKeyword)obj, stack, pr, vc);
				} else{
					stack.push(obj);
				}
				
				obj = ObjectParser.parseObject(pis);
			}
		}
		
		// Lookup order: the page's font dictionary by name, then a standard font, then the first
		// font in the page's font map, then the default font.
		Font f = FontResolver.getDefaultFont();
		PdfDictionary fontDict = null;
		
		if (fontName != null) {
			if (pr != null) {
				fontDict = pr.findFontDict(fontName);
			}
			
			if (fontDict == null){
				f = FontResolver.getStandardFont(fontName, getFontSize());
				if (f == null) {
					
					if (pr != null) {
						ResourceNameMap frm = pr.getFontMap();
						
						Enumeration efk = frm.keys();
						if (efk != null && efk.hasMoreElements()) {
							String firstFontName = PdfValueUtils.toStringOrNull(efk.nextElement());
							fontDict = frm.findFont(firstFontName);
							f = vc.getRenderCache().getFont(fontDict, getFontSize(), vc, pr, Color.BLACK);
							
							// String.replace swaps every occurrence of the old name in the
							// appearance string, not just the Tf operand.
							defaultAppearance = defaultAppearance.replace(fontName, firstFontName);
							
							setFontName(firstFontName);
						} else {
							f = FontResolver.getDefaultFont();
							
							defaultAppearance = defaultAppearance.replace(fontName, f.getName());
							setFontName(f.getName());
						}
					} else {
						f = FontResolver.getDefaultFont();
						
						defaultAppearance = defaultAppearance.replace(fontName, f.getName());
						setFontName(f.getName());
					}
				}
			} else {
				// Any failure while building the font, errors included, falls back to the default
				// font, renames it in the string and logs the problem.
				try {
					f = vc.getRenderCache().getFont(fontDict, getFontSize(), vc, pr, Color.BLACK);
				} catch (Throwable e){
					f = FontResolver.getDefaultFont();
					defaultAppearance = defaultAppearance.replace(fontName, f.getName());
					setFontName(f.getName());
					LicenseChecker.logError(e);
				}
			}
		} else {
			setFontName(f.getName());
		}
		
		setFont(f);
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	public int getTextColor() {
		return textColor;
	}
	
	public ColorSpace getStrokePaint() {
		return strokePaint;
	}
	
	public ColorSpace getFillPaint() {
		return fillPaint;
	}

	public String getDefaultAppearance() {
		return defaultAppearance;
	}
	
	public boolean isColorSet(){
		return colorSet;
	}
}
