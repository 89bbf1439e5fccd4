/*
 * Keeps a Java-side model of a page annotation (bounds, colour, flags, border paint, dates, title,
 * subject) in step with its PDF annotation dictionary. The static create path picks a subclass
 * from the Subtype entry and attaches the source dictionary. It then runs loadFromDictionary for
 * the shared entries, builds any Popup child recursively, and lets the subclass
 * readFromDictionary, leaving loaded annotations with needsAppearance cleared. Setters write both
 * the field and the matching dictionary key, and the visual ones call invalidate, which drops the
 * cached Picture and marks the appearance stale. generateAppearance and writeFormXObject turn a
 * stale annotation into a Form stream through the subclass drawAppearance and place it on a page
 * content stream, while drawing is gated by the flags and optional content.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.PdfVisitor;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.util.ActionUtil;
import com.solvalio.android.pdf.annotations.util.AppearanceStates;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.ActionKeys;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.OptionalContentConfig;
import com.solvalio.android.pdfViewer.document.OptionalContentMembership;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.util.GraphicsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public abstract class PdfAnnotation implements AnnotationBase, PdfVisitor {

	/**
	 * Annotation rectangle in the viewer's coordinate space; every setter that changes it writes
	 * it back to Rect through rectToPdfArrayFlipped with pageHeight.
	 */
	protected RectF bounds = new RectF();
	private PdfPage page;
	private String annotationName;
	/**
	 * Set only when a loaded dictionary has an IRT entry; nothing in this class sets it back to
	 * false.
	 */
	private boolean inReplyTo;
	/**
	 * ARGB colour whose alpha comes from CA when loading or from setOpacity.
	 */
	private int color = Color.BLACK;
	/**
	 * Cleared when the C entry cannot be parsed or by setVisible(false); setAnnotationColor sets
	 * it again.
	 */
	private boolean visible = true;

	/**
	 * Zero-width by default, so drawBorder writes nothing until a width is set or loaded.
	 */
	private Paint borderPaint = GraphicsUtils.createStrokePaint(0f);
	/**
	 * First letter of the BS style name; 'D' adds a dash pattern in setIconCode and drawBorder,
	 * and 'U' makes drawBorder draw only a bottom line.
	 */
	protected char borderStyle = 'S';

	protected ActionKeys additionalActions; 

	/**
	 * Flag bits; setFlags mirrors the whole value into the F entry.
	 */
	private int flags = 0;

	/**
	 * Maps a relationship key to a Vector of annotations; created lazily by addRelatedAnnotation.
	 */
	private HashMap relatedAnnotations;

	private Date modifiedDate;

	private String title;

	private String subject;

	/**
	 * True while no current appearance stream exists; new annotations start stale, loaded ones are
	 * cleared in createFromDictionary, and invalidate sets it again.
	 */
	protected boolean needsAppearance = true;
	/**
	 * Cached rendering; invalidate nulls it whenever size or style changes.
	 */
	protected Picture picture;

	protected float pageHeight;

	private StickyNoteAnnotation popup = null;

	protected OptionalContentMembership optionalContent;

	/**
	 * Backing dictionary; the constructor makes a fresh one, and createFromDictionary replaces it
	 * with the source dictionary before loading.
	 */
	protected PdfDictionary dictionary;

	public PdfAnnotation(float pageHeight) {
		this.pageHeight = pageHeight;
		// The dictionary has to exist before the setters below run, since each one mirrors its
		// value into it; getSubtype and getDefaultSubject are overridable calls made from the
		// constructor, so they run before subclass field initialisers.
		dictionary =  new PdfDictionary();
		dictionary.put("Type", new PdfName("Annot"));
		if(dictionary != null)
			dictionary.put("Subtype", new PdfName(getSubtype()));
		// Flag 4 is the same bit setPrintable toggles.
		setFlags(4);
		// NM starts as the hex form of random bytes, giving each new annotation its own name.
		setName(PdfValueUtils.toHex(PdfValueUtils.randomBytes()));
		// T starts as whatever PdfSettings.getDefaultFontName returns.
		setTitle(PdfSettings.getDefaultFontName());
		setSubject(getDefaultSubject());
		Calendar cal = Calendar.getInstance();
		// Milliseconds are zeroed, as setModifiedDate also does, so a new annotation stores the
		// same value that setter would.
		cal.set(Calendar.MILLISECOND, 0);
		setModifiedDate(cal.getTime());
	}

	/**
	 * Returns a RubberStampAnnotation only when the dictionary has an AP entry, so an unrecognised
	 * subtype that carries its own appearance can still be shown; without AP the result is null
	 * and the caller creates nothing.
	 */
	private static PdfAnnotation createFallback(PdfDictionary dict, float pageHeight, PdfName subtype) {
		PdfAnnotation fallback = dict.get("AP") != null ? new RubberStampAnnotation(pageHeight) : null;

		if(LicenseChecker.isDebug())
			System.out.println("Unsupported annotation type: " + (subtype == null ? null : subtype.getName()));

		return fallback;
	}
	/**
	 * Dispatches on Subtype. Sound and Widget give null, and Popup gives a StickyNoteAnnotation
	 * only when popup is true, which is the case only when reached through a parent's Popup entry.
	 * Line, Polygon, PolyLine, markup and Caret subtypes read IT first because their constructors
	 * take the intent.
	 */
	private static PdfAnnotation createFromDictionary(PdfDictionary dict, ViewerContext vc, DestinationTable links, float pageHeight, boolean popup) throws PdfException {
		PdfAnnotation annot = null;

		PdfName subtype = (PdfName) dict.getExact("Subtype");
		if(subtype == null) {
			annot = createFallback(dict, pageHeight, subtype);
		} else if (subtype.isName("Link")) {
			annot = new LinkAnnotation(pageHeight);
		} else if (subtype.isName("Text")) {
			annot = new TextAnnotation(pageHeight);
		} else if(subtype.isName("FreeText")) {
			annot = FreeTextAnnotation.newInstance(pageHeight, dict);
		} else if (subtype.isName("Sound")) {
			annot = null;
		} else if (subtype.isName("Line")) {
			String contents = dict.get("Contents") != null ? ((PdfString)dict.get("Contents")).getString() : null;
			PdfArray a = (PdfArray) dict.get("L");
			// A Line without its L array yields null rather than a line with default end points.
			if (a == null)
				return annot;
			// Y values are flipped against the page height: with pageHeight 792 and L [10 20 100
			// 200] the line runs from (10, 772) to (100, 592).
			float x1 = PdfValueUtils.toFloat(a.getObject(0));
			float y1 = pageHeight - PdfValueUtils.toFloat(a.getObject(1));
			float x2 = PdfValueUtils.toFloat(a.getObject(2));
			float y2 = pageHeight - PdfValueUtils.toFloat(a.getObject(3));
			PdfObject itObj = dict.get("IT");
			String intent = null;
			if( itObj != null && itObj instanceof PdfName) {
				intent = ((PdfName)itObj).toString();
			}
			annot = new LineAnnotation(contents, x1, y1, x2, y2, intent, pageHeight);
		} else if (subtype.isName("Square")) {
			annot = new SquareAnnotation(pageHeight);
		} else if (subtype.isName("Circle")) {
			annot = new CircleAnnotation(pageHeight);
		} else if (subtype.isName("Ink")) {
			annot = new InkAnnotation(pageHeight);
		} else if (subtype.isName("Polygon")) {
			PdfObject itObj = dict.get("IT");
			String intent = null;
			if( itObj != null && itObj instanceof PdfName) {
				intent = ((PdfName)itObj).toString();
			}
			// Only an IT name whose string form equals PolygonCloud selects the cloud subclass;
			// any other or absent intent gives PolygonAnnotation with that intent.
			if(intent != null && intent.equals("PolygonCloud")) {
				annot = new PolygonCloudAnnotation(pageHeight);
			} else { // default handling to PolygonAnnotation
				annot = new PolygonAnnotation(pageHeight, intent);
			}
		} else if (subtype.isName("PolyLine")) {
			PdfObject itObj = dict.get("IT");
			String intent = null;
			if( itObj != null && itObj instanceof PdfName) {
				intent = ((PdfName)itObj).toString();
			}
			annot = new PolyLineAnnotation(pageHeight, intent);
		} else if (subtype.isName("Highlight") ||
				subtype.isName("Underline") ||
				subtype.isName("StrikeOut") ||
				subtype.isName("Squiggly")) { 
			// All four text-markup subtypes map to HighlightAnnotation; the subtype name itself is
			// not passed to the constructor.
			PdfObject itObj = dict.get("IT");
			String intent = null;
			if( itObj != null && itObj instanceof PdfName) {
				intent = ((PdfName)itObj).toString();
			}
			annot = new HighlightAnnotation(pageHeight, intent);
		} else if (subtype.isName("FileAttachment")) {
			annot = new FileAttachmentAnnotation(pageHeight);
		} else if (subtype.isName("Stamp")) {
			annot = new RubberStampAnnotation(pageHeight);
		} else if (subtype.isName("Caret")) {
			PdfObject itObj = dict.get("IT");
			String intent = null;
			if (itObj != null && itObj instanceof PdfName) {
				intent = ((PdfName)itObj).toString();
			}
			annot = new CaretAnnotation(pageHeight, intent, 10);
		} else if (subtype.isName("Popup")) {
			// A top-level Popup dictionary is skipped, since popups are only built as children of
			// the annotation that owns them.
			if (!popup)
				return annot;
			annot = new StickyNoteAnnotation(pageHeight);
		} else if (subtype.isName("Widget")) {
			return annot;
		} else {
			annot = createFallback(dict, pageHeight, subtype);
		}


		if (annot != null) {
			// Assigned before loading so that methods used during the load, such as getIntent and
			// getDashPattern, read the source dictionary; the NM, T, Subj, M and F entries the
			// constructor put in its fresh dictionary are discarded with it.
			annot.dictionary = dict;
			// pageResources is passed as null, so appearance rendering during load gets no page
			// resources from this path.
			annot.loadFromDictionary(dict, vc, null, links, pageHeight);
			if(dict.get("Popup") != null) {
				PdfDictionary popupDict = (PdfDictionary) dict.get("Popup");
				if(popupDict != null) {
					// The child is built with popup set so its Popup subtype is accepted; if it
					// yields null the popup field is simply set to null.
					annot.setPopup((StickyNoteAnnotation) createFromDictionary(popupDict, vc, links, pageHeight, true));
				}
			}

			// The subclass reads its own entries only after the shared ones and the popup are in
			// place.
			annot.readFromDictionary(dict, vc, null, links, pageHeight);

			// An annotation read from a file treats its existing AP as current, so
			// generateAppearance does nothing until override is passed or invalidate runs.
			annot.needsAppearance = false;
		}

		return annot;
	}

	/**
	 * Create an annotation subclass from the given annotation dictionary. The
	 * resulting annotation will have been loaded from the dictionary.
	 * 
	 * @param dict dictionary object to load the annotation from
	 * @param needsField not used
	 * @param vc viewer context of the document
	 * @param links destination table that may be needed when the annotation
	 * 	has a link action.
	 * @param pageHeight height of the page the annotation is on
	 * @return the resulting annotation, or null if none is created for the subtype.
	 */
	public static PdfAnnotation create(PdfDictionary dict, boolean needsField, ViewerContext vc, DestinationTable links, float pageHeight) throws PdfException {
		// needsField is ignored and popup is false, so a Popup dictionary passed here returns
		// null.
		return createFromDictionary(dict, vc, links, pageHeight, false);
	}

	/**
	 * Returns an empty string, not null, when there is no dictionary, no IT name, or reading
	 * fails.
	 */
	public String getIntent() {
		try {
			if(dictionary != null) {
				PdfObject itObj = dictionary.get("IT");
				if(itObj != null && itObj instanceof PdfName) {
					return ((PdfName)itObj).toString();
				}
			}
		} catch (Exception ex) {
			if(LicenseChecker.isDebug())
				ex.printStackTrace();
		}
		return "";
	}
	/**
	 * Follows AP then N; null if the dictionary, AP or N is absent.
	 */
	protected PdfDictionary getNormalAppearance() {
		PdfDictionary dict = getDictionary();
		if (dict != null) {
			PdfDictionary ap = (PdfDictionary) dict.get("AP");
			if (ap != null) {
				return (PdfDictionary)ap.get("N");
			}
		}
		return null;
	}
	protected Paint getBorderPaint() {
		return borderPaint;
	}

	public PdfPage getPage() {
		return page;
	}

	/**
	 * Reads the dash array from BS/D; an odd-length array is padded by repeating its last value,
	 * so [5] becomes [5, 5] and [2 1 4] becomes [2, 1, 4, 4]. Each entry must be a PdfReal. With
	 * no BS or D the pattern is {3, 3}.
	 */
	protected float[] getDashPattern() {
		float[] pattern = null;
		try {
			if (false) {
				throw (PdfException) null;
			}
			PdfDictionary ap;
			if(dictionary != null && (ap = (PdfDictionary) dictionary.get("BS")) != null) {
				PdfArray dash = (PdfArray) ap.get("D");
				if(dash != null) {
					if(dash.size() % 2 == 0) {
						pattern = new float[dash.size()];
					} else {
						pattern = new float[dash.size() + 1];
					}
					for(int i = 0; i < dash.size(); i++) {
						pattern[i] = (float) ((PdfReal) dash.getObject(i)).doubleValue();
					}
					if(dash.size() % 2 == 1) {
						pattern[pattern.length - 1] = pattern[pattern.length - 2];
					}
				}
			}
		} catch (PdfException e) {
			e.printStackTrace();
			
		}
		if(pattern == null)
			pattern = new float[] {3f, 3f};

		return pattern;
	}

	@Override
	public float getLineWidth() {
		// -1 signals that no border paint exists.
		return borderPaint == null ? -1f : borderPaint.getStrokeWidth();
	}

	/**
	 * Draws into a FormCanvas sized to the bounds with its origin at 0,0, so subclasses draw in
	 * local coordinates. It then replaces the whole AP entry with a new dictionary holding only N
	 * as an indirect stream. Returns null both when nothing needed generating and when a
	 * PdfException occurred; needsAppearance is cleared only on success.
	 */
	public PdfDictionary generateAppearance(PdfDocument doc, boolean override) {
		PdfDictionary ap = null;
		if(needsAppearance || override) {
			try {
				FormCanvas c = new FormCanvas(doc, null, new RectF(0, 0, getBounds().width(), getBounds().height()));
				ContentWriter stream = c.loadAnnotations();
				drawAppearance(stream, c);
				ap = new PdfDictionary();
				getDictionary().put("AP", ap);
				ap.putIndirect("N", stream);
				needsAppearance = false;
			} catch (PdfException e) {
				Log.e("error", Log.getStackTraceString(e));
			}
		}
		return ap;
	}

	/**
	 * Builds the chain only from the A entry, not AA, using the link resolver of the given page's
	 * document; returns null when there is no A entry.
	 */
	public List<Action> collectActions(PdfPage page) throws PdfException {
		DestinationTable linkResolver = page.getDocument().getLinkResolver();
		OptionalContentConfig optionalHiddenBlocks = page.getDocument().getPageTree();
		Vector actions = null;
		ArrayList<Action> action = null;
		PdfDictionary ap = (PdfDictionary) dictionary.getExact("A");
		if (ap != null) {
			actions = new Vector();			
			ActionUtil.buildActionChain(ap, actions, linkResolver, optionalHiddenBlocks);
			action = new ArrayList<Action>(actions);
		}
		return action;
	}

	@Override
	public void setIconCode(char c) {
		borderStyle = c;
		invalidate();
		setBorderEntry("S", new PdfName(String.valueOf(c)));
		if(c == 'D') {
			PdfArray dash = new PdfArray();
			float []pattern = getDashPattern();

			for(int i = 0; i < pattern.length; i++) {
				dash.add(new PdfReal(pattern[i]));
			}
			setBorderEntry("D", dash);
		}
	}

	@Override
	public void setLineWidth(float lineWidth) {
		if(borderPaint == null) {
			borderPaint = GraphicsUtils.createStrokePaint(lineWidth);
		} else {
			borderPaint.setStrokeWidth(lineWidth);
		}
		setBorderEntry("W", new PdfReal(lineWidth));			
		invalidate();
	}

	/**
	 * Takes a width and height, not a right and bottom. Only a size change invalidates, since the
	 * appearance is drawn in local coordinates: with bounds (0,0)-(50,20), setBounds(10,10,50,20)
	 * keeps the picture, while setBounds(10,10,60,20) drops it. Rect is rewritten on any change.
	 */
	public void setBounds(float x0, float y0, float w, float h) {
		if(bounds == null) {
			bounds = new RectF();
		}

		if(x0 != bounds.left || y0 != bounds.top || w != bounds.width() || h != bounds.height()) {

			// Both branches store the same rectangle; they differ only in whether the appearance
			// is invalidated.
			if(bounds.width() == w && bounds.height() == h) {
				bounds.set(x0, y0, x0 + w, y0 + h);
			} else {
				bounds.set(x0, y0, x0 + w, y0 + h);
				invalidate();
			}
			if(dictionary != null) {
				dictionary.put("Rect", PdfUtils.rectToPdfArrayFlipped(bounds, pageHeight));
			}
		}
	}

	@Override
	public final void drawAppearance(Canvas gfx, boolean forPrinting) {
		boolean drawMe = true;
		drawMe = !isHidden() && !isOpen();
		if(drawMe && optionalContent != null) { 
			drawMe &= optionalContent.isVisible();
		}

		if(drawMe) {
			draw(gfx, forPrinting);
		}
	}
	public void setPicture(Picture pic) {
		this.picture = pic;
	}
	/**
	 * Set the bounds with the rectangle's bounds.
	 */
	public void setBoundsRect(RectF rc) {
		if(bounds == null) {
			bounds = new RectF(); 
		}

		if(!bounds.equals(rc)) {

			if(bounds.width() == rc.width() && bounds.height() == rc.height()) {
				bounds.set(rc);
			} else {
				bounds.set(rc);
				invalidate();
			}
			if(dictionary != null) {
				dictionary.put("Rect", PdfUtils.rectToPdfArrayFlipped(bounds, pageHeight));
			}
		}
	}

	/**
	 * Draw the border for the annotation. This is a utility function that
	 * helps draw a consistent border around annotations.
	 * 
	 * @param stream
	 *            content stream the border is written to
	 * @param fgColor
	 *            color of the border that will be drawn
	 */
	protected void drawBorder(ContentWriter stream, int fgColor) {
		// A colour of 0, which is fully transparent, is treated as no border. For width 2 and
		// bounds 100x40, the rectangle is inset to (1,1) with size 98x38, so the stroke centred on
		// it stays inside the bounds. Style 'U' instead draws a full-width line at y = 38 + 1 =
		// 39.
		if (getLineWidth() > 0 && fgColor != 0) {
			DrawStyle drawStyle = new DrawStyle();
			drawStyle.setLineWidth(getLineWidth());
			drawStyle.setStrokeColor(fgColor);
			drawStyle.setPaintMode(PaintMode.STROKE);
			if(getIconCode() == 'D') {
				drawStyle.setDashPattern(getDashPattern(), 0f);
			}
			float rectX = getLineWidth() / 2,
					rectY = getLineWidth() / 2, 
					rectW = bounds.width() - getLineWidth(),
					rectH = bounds.height() - getLineWidth();			
			if(getIconCode() =='U'){
				stream.strokeLine(drawStyle, 0 , rectH + (getLineWidth() / 2), bounds.width(), rectH + (getLineWidth() / 2));
			}else{
				stream.appendRect(
						drawStyle,
						rectX, 
						rectY, 
						rectW, 
						rectH);
			}
		}
	}
	/**
	 * Subclasses write their appearance into the stream in local coordinates spanning the bounds'
	 * width and height.
	 */
	protected abstract void drawAppearance(ContentWriter stream, FormCanvas c) throws PdfException;
	/**
	 * write the contents of this annotation into a
	 * form XObject.
	 * @param doc the document used when the appearance has to be generated
	 * @param appearanceResources - The resources for this appearance stream, used to add the resulting XObject to the /Resources dictionary.
	 * @param pageResources - the page resources that register the form name
	 * @param forContent - The content stream that this annotation will be added to.
	 */
	public void writeFormXObject(PdfDocument doc, PdfDictionary appearanceResources, PageResources pageResources, ContentWriter forContent) { 
		PdfDictionary ap = getNormalAppearance();
		// A stale or missing appearance is regenerated with override so an appearance exists
		// before placement.
		if(needsAppearance || ap == null) {
			generateAppearance(doc, true);
			ap = getNormalAppearance();
		}
		if(ap != null) {
			RectF rcBbox = PdfUtils.toRectF((PdfArray)ap.get("bbox"));

			// A zero-width or zero-height box is skipped, which also avoids dividing by zero when
			// the scale factors are computed.
			if(rcBbox.width() != 0 && rcBbox.height() != 0){
				Matrix matrix = new Matrix();
				// The optional six-number matrix is applied to the box first, so scaling is
				// measured against the transformed box.
				if(ap.get("matrix") != null) {
					PdfArray mtrx = (PdfArray) ap.get("matrix");
					matrix.setValues(GraphicsUtils.matrixValues(PdfValueUtils.toFloat(mtrx.getObject(0)), PdfValueUtils.toFloat(mtrx.getObject(1)), PdfValueUtils.toFloat(mtrx.getObject(2)), PdfValueUtils.toFloat(mtrx.getObject(3)), PdfValueUtils.toFloat(mtrx.getObject(4)), PdfValueUtils.toFloat(mtrx.getObject(5))));
				}
				RectF rcBbox2 = new RectF(rcBbox);
				matrix.mapRect(rcBbox2);
	
				Matrix matrix2 = new Matrix(matrix);
				RectF rcRect = PdfUtils.toRectF((PdfArray) getDictionary().get("Rect"));
				float fx = rcRect.width() / rcBbox2.width();
				float fy = rcRect.height() / rcBbox2.height();
	
				//align the matrix to the bounds of the annotation, then scale about its corner
				matrix2.postTranslate(rcRect.left - rcBbox2.left, rcRect.top - rcBbox2.top);
	
				matrix2.postScale(fx, fy, rcRect.left, rcRect.top);
	
	
				PdfArray matrixAry = new PdfArray();
				GraphicsUtils.writeMatrix(matrixAry, matrix2);
				ap.put("Matrix", matrixAry);
	
				//re-write the subtype 
				if(PdfValueUtils.isBlank(ap.get("Subtype"))) {
					ap.put("Subtype", new PdfName("Form"));
				}
	
				// The form is registered under a resource name, and a Do operator with that name
				// is written to the target content stream.
				forContent.writeNamedOp("Do", pageResources.addFormName(appearanceResources, ap.toReference()));
			}
		}
	}

	/**
	 * Only a normal appearance that is a FormXObject is recorded. The picture size truncates the
	 * bounds to whole pixels.
	 */
	protected void renderPicture(AppearanceStates appearance){
		// On a PdfException the recording is still ended and stored, holding whatever was painted
		// before the failure.
		if(appearance != null && appearance.getNormal() instanceof FormXObject){
			FormXObject obj = (FormXObject) appearance.getNormal();
			Picture picture = new Picture();
			Canvas canvas = picture.beginRecording((int)getBounds().width(), (int)getBounds().height());
			try {
				obj.paintScaled(canvas, getBounds());
			} catch (PdfException e) {
				Log.e("Exception on appearance stream generation", Log.getStackTraceString(e));
			}
			picture.endRecording();
			setPicture(picture);
		}
	}
	/**
	 * Called by the final drawAppearance only after the visibility checks pass.
	 */
	public abstract void draw(Canvas gfx, boolean forPrinting);

	public void setPopup(StickyNoteAnnotation pfa) {
		popup = pfa;		
	}

	public void onDictionaryLoaded(PdfDictionary dict) {

	}

	/**
	 * Called by createFromDictionary after loadFromDictionary and after the popup is attached.
	 */
	protected abstract void readFromDictionary(PdfDictionary dict, ViewerContext vc, PageResources pageResources, DestinationTable links, float pageHeight) throws PdfException;

	/**
	 * Appends the chain built from actionDict to the caller's vector; subclasses may override it
	 * to change how actions are collected.
	 */
	protected void loadActions(PdfDictionary actionDict, Vector actions, DestinationTable linkResolver, OptionalContentConfig config) throws PdfException {
		ActionUtil.buildActionChain(actionDict, actions, linkResolver, config);
	}

	@Override
	public void setAdditionalActions(ActionKeys key) {
		additionalActions = key;
	}

	/**
	 * Creates the map and the per-key Vector lazily; an annotation already in that key's list (by
	 * equals) is not added again.
	 */
	public void addRelatedAnnotation(String kIRT, PdfAnnotation pa) {
		if(relatedAnnotations == null) {
			relatedAnnotations = new HashMap();
		}

		if(!relatedAnnotations.containsKey(kIRT)){
			relatedAnnotations.put(kIRT, new Vector());
		}

		if(!((Vector)relatedAnnotations.get(kIRT)).contains(pa)) {
			((Vector)relatedAnnotations.get(kIRT)).add(pa);			
		}
	}
	/**
	 * Creates BS when absent, so the first border setter on a new annotation adds it; does nothing
	 * when there is no dictionary.
	 */
	protected void setBorderEntry(String entry, PdfObject obj) {
		if(dictionary != null) {
			PdfDictionary ba = null;
			try {
				if (false) {
					throw (PdfException) null;
				}
				ba = (PdfDictionary) dictionary.get("BS");
			} catch (PdfException e) {
				e.printStackTrace();
			}
			if(ba == null) {
				ba = new PdfDictionary();
				dictionary.put("BS", ba);
			}
			ba.put(entry, obj);
		}
	}

	/**
	 * A null date clears both the field and M. Otherwise the field holds a new Date with
	 * milliseconds zeroed, not the object passed in.
	 */
	public void setModifiedDate(Date modDate) {
		if(modDate == null) {
			this.modifiedDate = null;
			if(dictionary != null) {
				dictionary.remove("M");
			}
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(modDate);
			cal.set(Calendar.MILLISECOND, 0);
			this.modifiedDate = cal.getTime();
			if(dictionary != null) {
				dictionary.put("M", PdfUtils.toPdfDate(modifiedDate));
			}
		}
	}

	@Override
	public void setOpen(boolean open) {
		if(open) 
			flags |= 0x20;
		else
			flags &= ~0x20;

		setFlags(flags);
	}

	/**
	 * Uses RectF.contains, so the left and top edges count as inside while the right and bottom
	 * edges do not, and an empty rectangle contains no point.
	 */
	public boolean containsPoint(float x, float y) {
		return getBounds().contains(x, y);
	}

	@Override
	public char getIconCode() {
		return borderStyle;
	}

	/**
	 * Only Rect is recomputed from the current bounds; the bounds themselves are not moved.
	 * Requires a non-null dictionary.
	 */
	public void setPageHeight(float pageHeight) {
		if(pageHeight != this.pageHeight) {
			//re-base the existing data using the new page height.
			this.pageHeight = pageHeight;
			dictionary.put("Rect", PdfUtils.rectToPdfArrayFlipped(bounds, pageHeight));
		}
	}

	public void setPage(PdfPage page) {
		this.page =  page;
	}

	/**
	 * Order matters here: the bounds are loaded before the AP entry, because renderPicture sizes
	 * its recording from them. Each field the constructor set by default is either reset or
	 * overwritten, except subject, which keeps the default subject when Subj is absent.
	 */
	void loadFromDictionary(PdfDictionary ref, ViewerContext vc, PageResources pageResources, DestinationTable links, float pageHeight) throws PdfException {	 
		//the bounds
		if(bounds == null) {
			bounds = new RectF();
		}

		if(ref.getExact("NM") != null) {
			this.annotationName = ((PdfString)ref.getExact("NM")).getString();
		}

		//the old border entry; the border style dictionary below takes precedence
		if(ref.getExact("Border") != null) { 
			PdfObject oObj = ref.getExact("Border");
			if(oObj instanceof PdfArray) {
				PdfArray borderArray = (PdfArray) oObj;
				// Border array sizes: 0 gives width 0; 1 or 2 use element 0; 3 uses element 2; 4
				// uses element 2 with element 3 as dash array, falling back to width 0 on any
				// exception. Larger arrays leave the paint unchanged.
				if(borderArray.size() == 0) {
					borderPaint = GraphicsUtils.createStrokePaint(0f);
				} else if (borderArray.size() <= 2) {
					borderPaint = GraphicsUtils.createStrokePaint(PdfValueUtils.toInt(borderArray.getObject(0)));
				} else if (borderArray.size() == 3) {
					borderPaint = GraphicsUtils.createStrokePaint(PdfValueUtils.toInt(borderArray.getObject(2)));
				} else if (borderArray.size() == 4) {
					int lineWidth = PdfValueUtils.toInt(borderArray.getObject(2));
					try {
						borderPaint = GraphicsUtils.createDashedPaint(lineWidth, GraphicsUtils.toFloatArray((PdfArray) borderArray.getObject(3)));
					} catch(Exception e) {
						borderPaint = GraphicsUtils.createStrokePaint(0f);
					}
				}
			}
		}

		//new border entry
		PdfDictionary oDict = (PdfDictionary) ref.getExact("BS");
		if(oDict != null) {
			// A BS dictionary replaces any paint built from Border.
			borderPaint = AppearanceUtil.createBorderPaint(oDict);
		}

		if(oDict != null && oDict.getExact("S") != null) {
			// The style is the first character of the S value's string form.
			borderStyle = oDict.getExact("S").stringValue().charAt(0);
		}
		//load the bounds
		if(this instanceof WidgetAnnotation) {
			//widget annotation's don't respect PageHeight
			RectF rc = PdfUtils.toRectF((PdfArray) ref.get("Rect"));
			// Widget rectangles are read without flipping against pageHeight.
			bounds.set(rc);
		} else {
			// Other annotations are converted using the page height.
			RectF rc = PdfUtils.toRectFWithPageHeight((PdfArray) ref.get("Rect"), pageHeight);
			bounds.set(rc);
		}


		PdfDictionary ap = (PdfDictionary) ref.getExact("A");
		if(ap != null) {
			loadActions(ap, new Vector(), links, vc.getOptionalContent());
		}

		ap = (PdfDictionary) ref.getExact("AA");
		if(ap != null) {
			// Each AA key gets its own action list; a key whose entry resolves to null still gets
			// an empty list.
			ActionKeys keys = new ActionKeys();
			Enumeration enu = ap.keys();
			while(enu.hasMoreElements()) {
				String tmp = (String) enu.nextElement();
				oDict = (PdfDictionary) ap.get(tmp);
				Vector actions = new Vector();
				if(oDict != null)
					this.loadActions(oDict, actions, links, vc.getOptionalContent());
				keys.put(tmp, actions);
			}
			additionalActions = keys;
		}

		//color
		try {
			// A C entry that cannot be parsed leaves the colour black and marks the annotation not
			// visible.
			color = AppearanceUtil.colorFromArray((PdfArray) ref.getExact("C"));
		}catch(AnnotationException e){
			color = Color.BLACK;
			visible = false;
		}
		//opacity
		PdfObject oo = ref.getExact("CA");
		if(oo != null && oo instanceof PdfReal) {
			// CA 0.5 gives alpha (int) 127.5 = 127. Only a PdfReal is used, so an integer CA
			// leaves alpha unchanged.
			int alpha = (int) (255 * PdfValueUtils.toFloat(oo)); 
			color =  Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		}

		//flags
		if(ref.get("F") != null) {
			// With no F entry the flags become 0, clearing the printable bit the constructor set.
			flags = PdfValueUtils.toInt(ref.get("F"));
		} else {
			flags = 0;
		}

		// date modified
		modifiedDate = null;
		if(ref.get("M") != null) {
			modifiedDate = PdfUtils.parsePdfDate(((PdfString)ref.get("M")).stringValue());
		}

		// title
		title = null;
		if(ref.get("T") != null) {
			title = ((PdfString)ref.get("T")).stringValue();
		}

		//optional content
		oDict = (PdfDictionary) ref.getExact("OC");
		if(oDict != null) {
			// Membership is built against the document's optional-content config and applied to
			// this annotation immediately.
			optionalContent = new OptionalContentMembership(oDict, vc.getOptionalContent());
			optionalContent.applyTo(this);
		}

		//normal appearance
		oDict = (PdfDictionary) ref.get("AP");
		if(oDict != null) {
			renderPicture(AppearanceUtil.createAppearance(oDict, vc, pageResources, this.getBounds()));
		}

		if(ref.get("IRT") != null) {
			// Only the presence of IRT is recorded, not the annotation it refers to.
			inReplyTo = true;
		}

		if(ref.get("Subj") != null) { //"markup annotations element"
			subject = ((PdfString) ref.get("Subj")).stringValue();
		}
	}

	public void setNote(String text){ }

	/**
	 * Toggles bit 2, which isHidden tests and drawAppearance honours.
	 */
	public void setHidden(boolean hidden) {
		if(hidden) 
			flags |= 2;
		else
			flags &= ~2;

		setFlags(flags);
	}

	public void setName(String name) {
		this.annotationName = name;
		if(dictionary != null) {
			dictionary.put("NM", new PdfString(name));
		}
	}

	/**
	 * Toggles bit 4, which isPrintable tests.
	 */
	public void setPrintable(boolean printable) {
		if(printable) {
			flags |= 4;
		}
		else {
			flags &= ~4;
		}
		setFlags(flags);
	}

	@Override
	public boolean isOpen(){
		return ((flags & 0x20) != 0);
	}

	/**
	 * Replaces every bit at once; the individual setters read-modify-write the field and pass it
	 * back here.
	 */
	public void setFlags(int flag) {
		this.flags = flag;

		if(dictionary != null) {
			dictionary.put("F", new PdfInteger(getFlags()));
		}
	}

	/**
	 * A null title removes T instead of writing an empty string.
	 */
	public void setTitle(String text) {
		this.title = text;
		if(dictionary != null) {
			if(text != null)
				dictionary.put("T", new PdfString(text));
			else
				dictionary.remove("T");
		}
	}

	public void setNoZoom(boolean noZoom){
		if(noZoom) {
			flags |= 8;
		}
		else {
			flags &= ~8;
		}
		setFlags(flags);
	}

	@Override
	public boolean isHidden(){
		return ((flags & 2) != 0);
	}

	/**
	 * Keeps the current alpha and takes only red, green and blue from c: with alpha 0x80 and c
	 * 0xFFFF0000 the result is 0x80FF0000. Also sets visible back to true.
	 */
	public void setAnnotationColor(int c) {
		visible = true;
		color = Color.argb(Color.alpha(getAnnotationColor()), Color.red(c), Color.green(c), Color.blue(c));  
		if(dictionary != null) {
			PdfArray a = AppearanceUtil.colorToArray(c);
			dictionary.put("C", a);
		}
		invalidate();
	}

	public void setSubject(String text) {
		this.subject = text;
		if(dictionary != null) {
			if(text != null) {
				dictionary.put("Subj", new PdfString(text));
			} else {
				dictionary.remove("Subj");
			}
		}
	}

	public void setNoRotate(boolean noRotate){
		if(noRotate) {
			flags |= 0x10;
		}
		else {
			flags &= ~0x10;
		}
		setFlags(flags);
	}

	@Override
	public boolean isPrintable(){
		return ((flags & 4) != 0);
	}

	@Override
	public ActionKeys getAdditionalActions(){
		return additionalActions;
	}

	/**
	 * Get related annotations given the requested relationship.
	 * @param kType	the key of the relationship
	 */
	public Vector getRelatedAnnotations(String kType) {
		return relatedAnnotations != null && relatedAnnotations.containsKey(kType) ? (Vector) relatedAnnotations.get(kType) : null;
	}

	/**
	 * Alpha is on a 0-255 scale and CA stores alpha/255, so 128 is written as about 0.502.
	 */
	public void setOpacity(int alpha) {
		color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		if(dictionary != null) {
			dictionary.put("CA", new PdfReal(alpha / (float)255));
		}
		invalidate();
	}

	/**
	 * Hiding removes C from the dictionary; showing again does not restore it. Requires a non-null
	 * dictionary.
	 */
	public void setVisible(boolean visible){
		this.visible = visible;
		if(!visible) {
			dictionary.remove("C");
		}
		invalidate();
	}

	@Override
	public RectF getBounds() {
		return bounds;
	}

	@Override
	public String getContents() {
		return null;
	}

	public abstract String getDefaultSubject();

	public abstract String getSubtype();

	public int getFlags() {
		return flags;
	}

	public boolean isInvisible(){
		return (flags & 1) != 0;
	}

	/**
	 * @return true if the read only flag has been set.
	 */
	public boolean isReadOnly() {
		return (flags & 0x40) != 0;
	}

	/**
	 * @return true if the locked flag (0x80) has been set.
	 */
	public boolean isLockedFlagSet() {
		return (flags & 0x80) != 0;
	}

	public int getAnnotationColor() {
		return color;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Forces the next generateAppearance or writeFormXObject to rebuild the appearance and drops
	 * the cached picture.
	 */
	protected void invalidate() {
		picture = null;
		needsAppearance = true;
	}

	public abstract Picture getPicture();

	public boolean hasReplyTo() {
		return inReplyTo;
	}

	/**
	 * Returns a sorted copy of the map; the Vectors inside are the same objects the annotation
	 * holds.
	 */
	public TreeMap getRelatedAnnotationMap() {
		return relatedAnnotations != null ? new TreeMap(relatedAnnotations) : null;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}
}
