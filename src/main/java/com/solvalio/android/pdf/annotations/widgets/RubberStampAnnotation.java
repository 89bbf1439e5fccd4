/*
 * Represents a stamp annotation that draws itself on screen and writes its appearance into a PDF.
 * On screen, draw prefers stampBitmap scaled to the bounds. Without a bitmap it paints the cached
 * normal appearance form, then a rounded-border text label over it when labelText is set. The
 * cached form comes from generateAppearance, after the superclass builds the appearance
 * dictionary, or from renderPicture. Contents are kept in a field and mirrored into the annotation
 * dictionary when one exists.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.PopupAnnotation;
import com.solvalio.android.pdf.annotations.util.AppearanceStates;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.util.GraphicsUtils;
import com.solvalio.viewer.search.ViewUtils;

/**
 * Stamp drawn from a bitmap when one is set, otherwise from the normal appearance form plus an
 * optional text label.
 */
public class RubberStampAnnotation extends ContentAnnotation implements PopupAnnotation {
	private String iconName;
	private String stampContents;
	private int rotation;
	private String stampName;
	private String stampSource;
	private Bitmap stampBitmap;
	
	private String labelText;
	/**
	 * Label layout uses a fixed coordinate space, labelHeight units tall with labelPadding units
	 * of margin left and right, which drawLabel later scales to the bounds.
	 */
	private int labelHeight = 60;
	private int labelPadding = 15;
	private float scale = 1;
	
	private static final Typeface labelFont;
	private static final int GREEN_TRANSLUCENT;
	private static final int RED;
	private static final int BLUE;
	private static final int GREY;
	
	private static final int BORDER_RED;
	private static final int TEXT_RED;
	private static final int FILL_GREEN;
	private static final int FILL_BLUE;
	private static final int ACCENT_RED;
	private static final int ACCENT_BLUE;
	private static final int SHADOW_RED;
	private static final int HIGHLIGHT_RED;
	private static final int HIGHLIGHT_GREEN;
	private static final int HOVER_GREEN;
	private static final int HOVER_RED;
	private static final int PRESSED_RED;
	private static final int PRESSED_BLUE;
	private static final int DISABLED_RED;
	
	private Typeface labelTypeface;
	private float textSize;
	private FormXObject appearance;
	
	static {
		labelFont = Typeface.create("Arial", Typeface.BOLD_ITALIC);
		GREEN_TRANSLUCENT = Color.argb(128, 64, 174, 73);
		RED = Color.argb(255, 239, 63, 35);
		BLUE = Color.argb(255, 0, 114, 188);
		GREY = Color.argb(255, 217, 217, 217);
		
		BORDER_RED = RED;
		TEXT_RED = RED;
		FILL_GREEN = GREEN_TRANSLUCENT;
		FILL_BLUE = BLUE;
		ACCENT_RED = RED;
		ACCENT_BLUE = BLUE;
		SHADOW_RED = RED;
		HIGHLIGHT_RED = RED;
		HIGHLIGHT_GREEN = GREEN_TRANSLUCENT;
		HOVER_GREEN = GREEN_TRANSLUCENT;
		HOVER_RED = RED;
		PRESSED_RED = RED;
		PRESSED_BLUE = BLUE;
		DISABLED_RED = RED;
	}
	
	/**
	 * New stamps start with 32-unit label text, an opaque red annotation colour and the print flag
	 * set.
	 */
	public RubberStampAnnotation(float height) {
		super(height);
		textSize = 32;
		labelTypeface = labelFont;
		
		setAnnotationColor(0xffff0000);

		setPrintable(true);
	}	
	
	private void drawLabel(Canvas canvas, String labelText, int color) {
		float width = bounds.width();
		float height = bounds.height();
		
		// Zero, negative or NaN bounds would make the scale below degenerate, so nothing is drawn.
		if (!(width > 0 && height > 0)) {
			return;
		}
		
		// The shadow colour keeps the label colour's alpha but takes GREY's red, green and blue.
		int lightColor = Color.argb(Color.alpha(color), Color.red(GREY), Color.green(GREY), Color.blue(GREY));
		
		Matrix matrix = canvas.getMatrix();
		
		if (rotation != 0) {
			// For a rotated stamp the label is laid out in the rotated frame, taking its width and
			// height from the absolute origin of the box that rotatedBox returns.
			PageTransform pageTransform = PdfValueUtils.rotatedBox(-rotation, width, height);
			width = Math.abs(pageTransform.origin.x);
			height = Math.abs(pageTransform.origin.y);
			
			//Rotate the canvas
			canvas.concat(pageTransform.transform);
		}
		
		Paint textPaint = GraphicsUtils.createStrokePaint(4);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(labelTypeface);
		
		textPaint.setTextSize(textSize);
		
		// Label width is in label units; for example, text measuring 200 with padding 15 gives
		// 230.
		int textWidth = (int)textPaint.measureText(labelText) + labelPadding * 2;
		int labelWidth = textWidth;				
		
		// Maps the labelWidth by labelHeight space onto the bounds; for example, bounds of 115 by
		// 30 with labelWidth 230 and labelHeight 60 scale by 0.5 on both axes.
		canvas.scale(width / labelWidth, height / labelHeight);
		
		textPaint.setColor(lightColor);
		
		int textDropShadowYOffset = 1;
		// The shadow sits 3 units right of and 1 unit below the main text.
		int textDropShadowXOffset = labelPadding + 3;
		int textYOffset = (int) (labelHeight * 11f / 15f); // Text is at y = 11/15 of the label height
		
		canvas.drawText(labelText, textDropShadowXOffset, textDropShadowYOffset + textYOffset, textPaint);			
		
		textPaint.setColor(color);
		
		int textXOffset = labelPadding;
		
		canvas.drawText(labelText, textXOffset, textYOffset, textPaint);					

		int borderSpace = 2;
		// The border is inset 2 units from each edge and drawn with the same paint, so it takes
		// the label colour.
		RectF roundRect = new RectF(borderSpace, borderSpace, labelWidth - borderSpace, labelHeight - borderSpace);
		int roundX = 25;
		int roundY = 25;
		canvas.drawRoundRect(roundRect, roundX, roundY, textPaint);
		// Restoring the matrix saved at the start keeps the rotation and scale from leaking into
		// later drawing on this canvas.
		canvas.setMatrix(matrix);
	}
	
	@Override
	public PdfDictionary generateAppearance(PdfDocument pdf, boolean createDictionary) {
		// A null dictionary from the superclass leaves the cached appearance as it was.
		PdfDictionary stampAP = super.generateAppearance(pdf, createDictionary);
		if (stampAP != null) {
			// Only the normal state is kept.
			AppearanceStates appearanceStates = AppearanceUtil.createAppearance(stampAP, new ViewerContext(pdf.getPageTree()), null, getBounds());
			appearance = (FormXObject)appearanceStates.getNormal();
		}
		
		return stampAP;
	}
	
	@Override
	public void drawAppearance(ContentWriter writer, FormCanvas canvas) {
		// Both branches size the output to the bounds, truncated to whole units.
		if (stampName == null) {
			canvas.drawBitmap(stampBitmap, writer, (int) getBounds().width(), (int) getBounds().height());
		} else {
			canvas.drawResource(stampName, stampSource, writer, (int) getBounds().width(), (int) getBounds().height());
		}
	}

	@Override
	protected void renderPicture(AppearanceStates appearanceStates) {
		// Only a FormXObject normal appearance replaces appearance; anything else leaves it
		// unchanged.
		if (appearanceStates != null && appearanceStates.getNormal() instanceof FormXObject)
			appearance = (FormXObject)appearanceStates.getNormal();
	}
	
	@Override
	protected void readFromDictionary(PdfDictionary dic, ViewerContext pageTree, PageResources res, DestinationTable destTable, float dpi) throws PdfException {
		
		// Name is read only when the entry is present, and it is expected to be a PdfName.
		if(dic.get("Name")!=null){
			iconName = ((PdfName)dic.get("Name")).getName();
		}

		// Rotate is read before the superclass runs, and it later decides whether drawLabel
		// rotates the label.
		rotation = PdfValueUtils.toInt(dic.get("Rotate"));

		super.readFromDictionary(dic, pageTree, res, destTable, dpi);
	}
	
	
	@Override
	protected void invalidate() {
	
	}

	@Override
	public void draw(Canvas canvas, boolean suppressBorder) {
		
		if (isInvisible())
			return;

		// A bitmap takes precedence: the appearance form and the label are used only when there is
		// no bitmap.
		if (stampBitmap == null) {
			// Attempt to draw the appearance if it exists
			if (appearance != null) {
				try {
					// A paint failure is logged and drawing goes on, so the label can still
					// appear.
					appearance.paintScaled(canvas, getBounds());
				} catch (PdfException e) {
					ViewUtils.logError(e);
				}
			}
	
			// If the label text is not null draw the label
			if (labelText != null) {
				drawLabel(canvas, labelText, getAnnotationColor());
			}
		} else {
			Matrix matrix = new Matrix();
			// Only scaling is applied, mapping bitmap pixels onto the bounds size; for example, a
			// 200 by 100 bitmap in bounds of 100 by 50 is scaled by 0.5.
			matrix.preScale(getBounds().width() / stampBitmap.getWidth(), getBounds().height() / stampBitmap.getHeight());
			canvas.drawBitmap(stampBitmap, matrix, null);
		}
	}
	
	@Override
	public Picture getPicture() {
		// Rubber stamp annotations do not use the picture
		return null;
	}
	
	@Override
	public void setContents(String contents) {
		stampContents = contents;
		// stampContents is always updated, but the dictionary only when one exists. A null value
		// removes the entry instead of storing it.
		if (dictionary != null) {
			if (contents != null) {
				dictionary.put("Contents", new PdfString(contents));					
			} else {
				dictionary.remove("Contents");
			}		
		}
	}
	
	@Override
	public String getContents() {
		return stampContents;
	}
	
	/**
	 * Returns true once stampName is set, which is also the case in which drawAppearance writes
	 * the named resource instead of the bitmap.
	 */
	public boolean isImageStamp() {
		return stampName != null;
	}

	@Override
	public String getDefaultSubject() {
		return "Rubber Stamp";
	}

	@Override
	public String getSubtype() {
		return "Stamp";
	}
}
