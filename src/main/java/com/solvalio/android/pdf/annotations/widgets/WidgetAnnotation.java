/*
 * Represents a form-field widget annotation on a page and bridges the PDF widget dictionary, its
 * form field and the script engine. The static factory picks a subclass from the field's type,
 * loads the shared annotation entries and then the subclass entries, and renders the normal
 * appearance for the current state. That appearance is drawn either from the AP dictionary or from
 * a lazily built appearance cache. Font and default-appearance values are computed lazily
 * together. The mouse, focus, keystroke and format handlers each walk an action list and hand
 * every JavaScript action to the document's script host. Setters for the flags and the state also
 * write F or AS back into the annotation dictionary.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSettings;
import com.solvalio.android.pdf.annotations.PropertyAnnotation;
import com.solvalio.android.pdf.annotations.util.ActionUtil;
import com.solvalio.android.pdf.annotations.util.AppearanceStates;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.RadioGroupField;
import com.solvalio.android.pdf.forms.DefaultAppearance;
import com.solvalio.android.pdf.forms.FormTextField;
import com.solvalio.android.pdf.forms.ImageEditField;
import com.solvalio.android.pdf.forms.ListBoxField;
import com.solvalio.android.pdf.forms.RadioField;
import com.solvalio.android.pdf.forms.ScriptChoiceField;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.pdfViewer.document.FormXObject;
import com.solvalio.android.pdfViewer.document.OptionalContentConfig;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.Field;
import com.solvalio.notes.javascript.support.ScriptEventRunner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Abstract base for every widget subclass built by createWidget; subclasses supply drawAppearance
 * and readFromDictionary.
 */
public abstract class WidgetAnnotation extends PdfAnnotation implements PropertyAnnotation {

	/**
	 * Fill used to mark widgets in debug mode.
	 */
	public static final Paint fillPaint;

	/**
	 * Outline used to mark required widgets in debug mode.
	 */
	public static final Paint requiredBorderPaint;

	/**
	 * Name of the current state; it selects the entry of a dictionary-valued normal appearance in
	 * findNormalAppearance and renderPicture.
	 */
	protected String appearanceState;

	protected PageResources viewSettings;

	private String defaultAppearance;
	protected AcroField widgetDict;
	protected AppearanceStates appearanceCache;
	private int borderColor;
	private int backgroundColor;
	/**
	 * Formats auto-sized font sizes with a dot separator regardless of the device locale, keeping
	 * at least one decimal: 12 gives "12.0" and 12.5 gives "12.5".
	 */
	public static final DecimalFormat decimalFormat;

	private Font appearance;
	private String caption;

	private int fieldFlags;

	/**
	 * A value of -1 means "use the field's rotation" in getRotation; loadFromDictionary overwrites
	 * it.
	 */
	private int rotation;

	private int pageIndex;

	static {
		fillPaint = new Paint();
		fillPaint.setColor(Color.rgb(205, 213, 255));
		fillPaint.setStyle(Paint.Style.FILL);
		// MULTIPLY tints the widget area in debug mode without hiding the content drawn under it.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		requiredBorderPaint = new Paint();
		requiredBorderPaint.setColor(Color.rgb(255, 0, 0));
		requiredBorderPaint.setStyle(Paint.Style.STROKE);
		requiredBorderPaint.setStrokeWidth(2);

		// Locale.US ensures a dot separator, so the number written into the appearance string
		// stays parseable when the device locale uses a comma.
		decimalFormat = new DecimalFormat("0.0######", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$
	}

	/***************************************************************************
	 * Creates a widget annotation for the given field.
	 * 
	 * @param widgetDict
	 **************************************************************************/
	public WidgetAnnotation(float pageHeight, AcroField widgetDict) {
		super(pageHeight);

		initialX = 0;
		initialY = 0;
		initialRotation = 0;
		highlightMode = 0;
		// Sentinel -1, so getRotation falls back to the field until a rotation is set or loaded.
		rotation = -1;
		mkRotation = 0;

		setWidgetDict(widgetDict);

	}

	/***************************************************************************
	 * Creates the widget subclass matching the field type and loads it from
	 * the annotation dictionary.
	 * 
	 * @throws PdfException
	 **************************************************************************/
	public static WidgetAnnotation createWidget(AcroField field, PdfDictionary dictionary, ViewerContext context,
			DestinationTable destTable, PageResources viewerSettings, int flags, int pageIndex) throws PdfException {
		// Stays null when the field reports no type, in which case the method returns null without
		// reading the dictionary.
		WidgetAnnotation widget = null;

		String types = field.getType();

		if (types != null) {
			// The branches are tested in this order and the first match wins; an unmatched
			// non-null type throws instead of returning null.
			if (field instanceof RadioGroupField) {
				widget = new CheckBox(0, field);
			} else if (field instanceof RadioField)
				widget = new RadioButton(0, field);
			else if (field instanceof ImageEditField) {
				if (((ImageEditField) field).isImageEdit())
					widget = new ImageAnnotation(0, field);
				else
					widget = new PushButton(0, field);
			} else if (field instanceof FormTextField)
				widget = new TextFieldAnnotation(0, field);
			else if (field instanceof ScriptChoiceField)
				widget = new ComboBoxAnnotation(0, field);
			else if (field instanceof ListBoxField)
				widget = new ListBoxAnnotation(0, field);
			else if (field instanceof SignatureField) {
				widget = new SignatureWidget(0, field);
			} else
				throw new PdfException("Unsupported widget type: " + types);
		}

		if (widget != null) {
			// The dictionary is assigned before loading because later steps, such as
			// findNormalAppearance and setHidden, read it from the field.
			widget.dictionary = dictionary;
			widget.loadFromDictionary(dictionary, context, viewerSettings, destTable, 0);

			widget.setFieldFlags(flags);
			widget.setPageIndex(pageIndex);
			// Runs after the shared load so that subclass values such as the AS state exist before
			// renderPicture picks the state's appearance.
			widget.readFromDictionary(dictionary, context, viewerSettings, destTable, 0);
			PdfDictionary apDict = (PdfDictionary) dictionary.get("AP");

			if (apDict != null)
				widget.renderPicture(
						AppearanceUtil.createAppearance(apDict, context, viewerSettings, widget.getBounds()));
		}

		return widget;
	}

	/***************************************************************************
	 * Computes the font and the default appearance string, sizing the font to
	 * the widget when the field's font size is 0 (auto).
	 **************************************************************************/
	private void updateFontAppearance() {
		Font font = widgetDict.getFieldState().getFont();

		if (widgetDict.getFieldState().getFontSize() == 0) {
			float size;
			// Auto size is three quarters of the box height; for example, a 20-unit-high box gives
			// 15.
			size = (float) (getBounds().height() * .75);

			// True only for multiples of 90 that are not multiples of 180 (90, 270, …); the text
			// then runs along the width, so the width is used.
			if (getMkRotation() % 90 == 0 && getMkRotation() % 180 != 0) {
				size = (float) (getBounds().width() * .75);
			}

			float af;
			// Multiline text is capped at 12 and single-line text at 42: a 15 candidate stays 15
			// single-line but becomes 12 multiline.
			if (widgetDict instanceof FormTextField && ((FormTextField) widgetDict).isMultiline())
				af = Math.min(12f, size);
			else
				af = Math.min(42f, size);

			appearance = font.withSize(af);

			// Now patch up the DA

			DefaultAppearance da = widgetDict.getFieldState();
			String da1 = da.getDefaultAppearance();

			// In this case the font is set but defaultAppearance stays null, so
			// getDefaultAppearance calls this method again on each call and returns null.
			if (PdfValueUtils.isBlank(widgetDict.getFieldState().getFontName()) || PdfValueUtils.isBlank(da1))
				return;

			// Replace the size given before the Tf operator
			int iLPos = da1.indexOf(widgetDict.getFieldState().getFontName());
			// Only the number between the font name and " Tf" is replaced; for example, "/Helv 0
			// Tf 0 g" with size 12 becomes "/Helv 12.0 Tf 0 g".
			int iRPos = da1.indexOf(" Tf"); //$NON-NLS-1$

			// When the font name is not found in the string, the prefix is rebuilt from "/" and
			// the name, and the part from " Tf" onward is kept.
			if (iLPos == -1)
				defaultAppearance = ("/" + da.getFontName() + " " + decimalFormat.format(af) + da1.substring(iRPos)); //$NON-NLS-1$ //$NON-NLS-2$
			else
				defaultAppearance = da1.substring(0, iLPos) + widgetDict.getFieldState().getFontName() + " " //$NON-NLS-1$
						+ decimalFormat.format(af) + da1.substring(iRPos);

		} else {
			// An explicit size keeps the field's font and its appearance string unchanged.
			appearance = font;
			defaultAppearance = widgetDict.getFieldState().getDefaultAppearance();
		}
	}

	@Override
	protected PdfDictionary getNormalAppearance() {
		return findNormalAppearance();
	}

	public int getMkRotation() {
		return mkRotation;
	}

	public String getAppearanceState() {
		return appearanceState;
	}

	protected final int initialX;
	protected final int initialY;
	protected final int initialRotation;
	private int highlightMode;
	protected int mkRotation;

	public void refreshAppearance() {
		try {
			// Invalidation comes first so the redraw starts from cleared state; any PdfException
			// from drawing is swallowed.
			invalidate();
			drawAppearance((ContentWriter) null, (FormCanvas) null);
		} catch (PdfException e) {
		}
	}

	/**
	 * Editable when bit value 1 (ReadOnly) of the field's flags is clear.
	 */
	public boolean isFieldEditable() {
		// Example: flags 3 has bit 1 set, so the field is not editable, and draw and containsPoint
		// treat it as inactive.
		return (widgetDict.getFlags() & 1) == 0;
	}

	/**
	 * Required when bit value 2 of the field's flags is set.
	 */
	public boolean isFieldRequired() {
		return (widgetDict.getFlags() & 2) != 0;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/***************************************************************************
	 * @return the normal appearance stream for the current appearance state
	 **************************************************************************/
	public PdfStream findNormalAppearance() {
		if (dictionary != null) {
			PdfDictionary appearanceDict = (PdfDictionary) dictionary.get("AP"); //$NON-NLS-1$

			if (appearanceDict != null) {
				// N is either a single stream used for every state, or a dictionary keyed by state
				// name, such as the on state or "Off".
				PdfObject m = appearanceDict.get("N"); //$NON-NLS-1$
				if (m instanceof PdfStream)
					return (PdfStream) m;
				else if (m instanceof PdfDictionary)
				{
					// A missing state, or a state that maps to a non-stream, falls through to
					// null.
					PdfObject ds = ((PdfDictionary) m).get(getAppearanceState());
					if (ds instanceof PdfStream)
						return (PdfStream) ds;
				}

			}
		}

		return null;
	}

	public int getFieldFlags() {
		return fieldFlags;
	}

	protected boolean isActiveForDisplay() {
		return isFieldEditable();
	}

	/**
	 * Font and default appearance share one lazy computation; the first getter called triggers it
	 * for both.
	 */
	public Font getAppearanceStream() {
		if (appearance == null)
			updateFontAppearance();

		return appearance;
	}

	public int getRotation() {
		return rotation == -1 ? widgetDict.getRotation() : rotation;
	}

	/**
	 * Sets the widget's own rotation; -1 falls back to the field's.
	 */
	public void setRotation(int angle) {
		rotation = angle;
		invalidate();
	}

	public String getDefaultAppearance() {
		if (defaultAppearance == null)
			updateFontAppearance();

		return defaultAppearance;
	}

	protected AppearanceStates getAppearanceCache() {

		// Built once from AP with a fresh ViewerContext; when AP is absent the cache stays null
		// and the lookup is retried on later calls.
		if (appearanceCache == null && dictionary != null) {
			PdfDictionary appearanceDcit = (PdfDictionary) dictionary.get("AP"); //$NON-NLS-1$
			if (appearanceDcit != null)
				appearanceCache = AppearanceUtil.createAppearance(appearanceDcit, new ViewerContext(), viewSettings,
						getBounds());
		}

		return appearanceCache;
	}

	protected void updateWidgetDict() {
		PdfDocument doc = ((AcroField) getFormField()).getForm().getDocument();
		// Listeners are notified only for a widget placed on a page; the event carries the
		// document, the page index and this widget.
		if (getPage() != null) {

			PdfEvent event = new PdfEvent(doc, 17, getPage().getPageIndex(), this);
			((AcroField) getFormField()).getForm().getDocument().notifyListeners(event);
		}

	}

	/***************************************************************************
	 * Runs the blur scripts on a separate thread.
	 **************************************************************************/
	public void runMouseUpScript() {
		ScriptEventRunner scriptEngine = getScriptEngine();

		// Only the Bl action list runs, and it runs on a new thread, so callers do not wait for
		// the scripts and must not rely on their effects right after this call.
		if (scriptEngine != null && getAdditionalActions() != null && getAdditionalActions().getBlValues() != null)
			(new Thread(new WidgetEventTask(this, scriptEngine))).start();

	}

	public void runMouseDownScript() {
		ScriptEventRunner scriptEngine = getScriptEngine();

		// Runs the Fo list synchronously, firing a focus event for each JavaScript action in list
		// order; other action types are skipped.
		if (scriptEngine != null && getAdditionalActions() != null && getAdditionalActions().getFoValues() != null) {
			Vector v = getAdditionalActions().getFoValues();

			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					scriptEngine.fireFocus(action, scriptEngine.createField(this), Boolean.FALSE, Boolean.FALSE,
							getFormField().getFullName());

				}
			}
		}
	}

	protected ScriptEventRunner getScriptEngine() {
		return ((AcroField) getFormField()).getForm().getDocument().getScriptHost();
	}

	@Override
	public PdfDictionary generateAppearance(PdfDocument doc, boolean required) {
		try {
			// Draws only when an appearance is required and the annotation is not open; the method
			// always returns null rather than a dictionary.
			if (required && !isOpen())
				drawAppearance((ContentWriter) null, (FormCanvas) null);
		} catch (PdfException e) {
			LicenseChecker.logError(e);
		}

		return null;
	}

	public String runKeystroke(String keyVal, String typedKey, int selStart) {
		return runKeystrokeScript(keyVal, "", typedKey, selStart);

	}

	/**
	 * @return the new key value, or an empty string if a script rejected it
	 */
	public String runKeystrokeScript(String keyVal, String formattedValue, String queryChar, int selStart) {
		String updatedValue = keyVal;
		ScriptEventRunner scriptEngine = getScriptEngine();

		if (scriptEngine != null && getFormField().getAction() != null
				&& getFormField().getAction().getKValues() != null) {
			Vector v = getFormField().getAction().getKValues();
			// Each script sees the value as changed by the previous one; for example, "a"
			// upper-cased to "A" by the first script reaches the second as "A".
			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					Event e = scriptEngine.fireKeystroke(action, scriptEngine.createField(getFormField()),
							new Integer(0), updatedValue, formattedValue, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
							new Integer(selStart), new Integer(selStart), getFormField().getFullName(),
							queryChar, Boolean.FALSE);

					// A rejection stops the chain and yields "", which callers cannot tell apart
					// from a script that legitimately produced an empty change.
					if (!e.jsGet_rc()) {
						updatedValue = "";
						break;
					}

					updatedValue = e.jsGet_change();
				}
			}
		}

		return updatedValue;
	}

	@Override
	public void setBorderWidth(int background) {
		this.backgroundColor = background;
	}

	@Override
	public void renderPicture(AppearanceStates ap) {
		// Only a null ap, a non-Hashtable normal appearance, or a null state reaches the super call.
		// If the table has no entry for the current state, the existing picture is kept.
		if (ap != null && ap.getNormal() instanceof Hashtable && getAppearanceState() != null) {
			// The picture is recorded at the bounds truncated to whole units; a state without an
			// entry leaves the current picture as it was.
			FormXObject xObj = (FormXObject) ((Hashtable) ap.getNormal()).get(getAppearanceState());
			if (xObj != null) {
				picture = new Picture();
				Canvas c = picture.beginRecording((int) getBounds().width(), (int) getBounds().height());
				try {
					xObj.paintScaled(c, getBounds());
				} catch (PdfException e) {
					// A failed paint is logged, but the picture still ends recording and replaces
					// the old one, possibly only partly drawn.
					Log.d("Exception on appearance stream geneeration", Log.getStackTraceString(e));
				}
				picture.endRecording();
			}
		} else
			super.renderPicture(ap);
	}

	public void setWidgetDict(FormField widgetDict) {
		this.widgetDict = (AcroField) widgetDict;
	}

	@Override
	protected void loadActions(PdfDictionary dict, Vector actions, DestinationTable destTable,
			OptionalContentConfig config) throws PdfException {
		// Mark the document when actions were read for this widget
		if (ActionUtil.buildActionChain(dict, actions, destTable, config)) {
			((AcroField) getFormField()).getForm().getDocument().setHasScripts(true);
		}
	}

	/***************************************************************************
	 * Adds the given resources to the stream's resources.
	 * 
	 * @param stream
	 * @param resources
	 **************************************************************************/
	protected void mergeResources(PdfStream stream, PdfDictionary resources) {
		if (resources != null) {
			PdfDictionary streamResources = (PdfDictionary) stream.get("Resources"); //$NON-NLS-1$

			// Without existing resources, a duplicate of the given dictionary is stored; otherwise
			// the entries are merged into the stream's own Resources.
			if (streamResources == null)
				stream.put("Resources", resources.duplicate()); //$NON-NLS-1$
			else
				PdfDictionary.merge(streamResources, resources);
		}
	}

	/**
	 * @param defaultFont
	 */
	public void setAppearance(Font defaultFont) {
		this.appearance = defaultFont;
	}

	/***************************************************************************
	 * @param change
	 * @param willCommit
	 **************************************************************************/
	public void fireMouseEnter(Boolean change, Boolean willCommit) {
		ScriptEventRunner scriptEngine = getScriptEngine();

		if (scriptEngine != null && getAdditionalActions() != null && getAdditionalActions().getEvents() != null) {
			Vector v = getAdditionalActions().getEvents();

			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					scriptEngine.fireMouseEnter(action, scriptEngine.createField(this), change, willCommit,
							getFormField().getFullName());

				}
			}
		}
	}

	@Override
	public String getSubtype() {
		return "Widget";
	}

	/**
	 * @param authorName
	 */
	@Override
	public void setAuthor(String authorName) {
		this.caption = authorName;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Read-only widgets never receive hits.
		if (!isFieldEditable())
			return false;
		return super.containsPoint(x, y);
	}

	/***************************************************************************
	 * @param color
	 **************************************************************************/
	@Override
	public void setColor(int color) {
		this.borderColor = color;
	}

	/***************************************************************************
	 * @param canvas
	 * @param smooth
	 **************************************************************************/
	@Override
	public void draw(Canvas canvas, boolean smooth) {
		// getPicture may render lazily from the appearance cache on first use.
		if (getPicture() != null)
			canvas.drawPicture(getPicture());

		if (PdfSettings.getDebugMode() && isActiveForDisplay()) {
			// Coordinates start at 0,0, so the canvas is expected to be translated to the widget
			// origin already.
			canvas.drawRect(0, 0, bounds.width(), bounds.height(), fillPaint);

			if (isFieldRequired())
				canvas.drawRect(0, 0, bounds.width(), bounds.height(), requiredBorderPaint);
		}
	}

	@Override
	void loadFromDictionary(PdfDictionary widgetDict, ViewerContext objectMap, PageResources viewerSettings,
			DestinationTable destTable, float scale) throws PdfException {
		super.loadFromDictionary(widgetDict, objectMap, viewerSettings, destTable, scale);

		this.viewSettings = viewerSettings;

		// Highlighting mode from the H entry
		PdfName mode = (PdfName) widgetDict.get("H"); //$NON-NLS-1$

		int hMode = 0;
		if (mode != null) {
			if (mode.isName("I"))
				hMode = 0;
			else if (mode.isName("O"))
				hMode = 2;
			else if (mode.isName("P"))
				hMode = 3;
			else if (mode.isName("T"))
				hMode = 4;
			else
				hMode = 0;
		}

		this.highlightMode = hMode;

		this.rotation = AcroField.readQuadding(widgetDict);

		// MK is read with getExact, and each entry is optional: BC, BG, CA and R are applied only
		// when present or parsable.
		PdfDictionary mk = (PdfDictionary) widgetDict.getExact("MK"); //$NON-NLS-1$

		if (mk != null) {
			try {
				this.borderColor = AppearanceUtil.colorFromArray((PdfArray) mk.getExact("BC")); //$NON-NLS-1$
				float thick = getLineWidth();
				// A border color implies a visible border, so an unset (-1) or zero line width is
				// raised to 1.
				if (thick == -1 || thick == 0) {
					setLineWidth(1);
				}
			} catch (AnnotationException e) {
			}

			try {
				this.backgroundColor = AppearanceUtil.colorFromArray((PdfArray) mk.getExact("BG")); //$NON-NLS-1$
			} catch (AnnotationException e) {
			}

			if (mk.getExact("CA") != null)//$NON-NLS-1$
				caption = ((PdfString) mk.getExact("CA")).getString(); //$NON-NLS-1$

			if (mk.getExact("R") != null) //$NON-NLS-1$
				mkRotation = ((PdfInteger) mk.getExact("R")).getValue(); //$NON-NLS-1$
		}
	}

	/***************************************************************************
	 * Also writes the flags to the dictionary and notifies the document.
	 **************************************************************************/
	@Override
	public void setHidden(boolean hidden) {
		// Writes F and then notifies listeners. setPrintable writes F but does not notify.
		super.setHidden(hidden);
		// F is written only when a dictionary is attached, but listeners are notified either way.
		if (dictionary != null)
			dictionary.put("F", new PdfInteger(getFlags())); //$NON-NLS-1$
		updateWidgetDict();
	}
	
	/**
	 * @param top
	 */
	public void setTopPosition(float top) {
		float h = bounds.height();
		// Flips the top edge against the new top while keeping the height: top 800, old top 100
		// and height 20 give top 680 and bottom 700.
		bounds.top = top - (bounds.top + h);
		bounds.bottom = bounds.top + h;
		pageHeight = top;
		
	}	
	
	public void fireMouseDown(Boolean change, Boolean willCommit) {
		ScriptEventRunner scriptEngine = getScriptEngine();

		if (scriptEngine != null && getAdditionalActions() != null && getAdditionalActions().getDValues() != null) {
			Vector v = getAdditionalActions().getDValues();

			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					scriptEngine.fireMouseDown(action, scriptEngine.createField(this), change, willCommit,
							getFormField().getFullName());
				}
			}
		}
	}

	public void fireMouseUp(Boolean change, Boolean willCommit) {
		ScriptEventRunner scriptEngine = getScriptEngine();

		if (scriptEngine != null) {
			Vector v = new Vector();
			List<Action> pageActions = null;
			try {
				// Page-level actions take priority; the U list is used only when collecting
				// returns null, including after an exception.
				pageActions = collectActions(getPage());
			} catch (PdfException x) {
				if (LicenseChecker.isDebug()) {
					x.printStackTrace();
				}
			}
			// A non-null but empty page list suppresses the U actions entirely.
			if (pageActions != null)
				v.addAll(pageActions);
			else if (getAdditionalActions() != null && getAdditionalActions().getUValues() != null) {
				v.addAll(getAdditionalActions().getUValues());
			}

			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					scriptEngine.fireMouseUp(action, scriptEngine.createField(this), change, willCommit,
							getFormField().getFullName());
				}
			}
		}
	}

	@Override
	public void setPrintable(boolean printable) {
		super.setPrintable(printable);
		// Unlike setHidden, this does not notify document listeners.
		if (dictionary != null)
			dictionary.put("F", new PdfInteger(getFlags())); //$NON-NLS-1$
	}

	/***************************************************************************
	 * @param change
	 * @param willCommit
	 **************************************************************************/
	public void fireMouseExit(Boolean change, Boolean willCommit) {
		ScriptEventRunner scriptEngine = getScriptEngine();

		if (scriptEngine != null && getAdditionalActions() != null && getAdditionalActions().getXValues() != null) {
			Vector v = getAdditionalActions().getXValues();

			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					scriptEngine.fireMouseExit(action, scriptEngine.createField(this), change, willCommit,
							getFormField().getFullName());
				}
			}
		}
	}

	/**
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * @param onState
	 */
	public void setAppearanceState(String onState) {
		appearanceState = onState;

		// Only AS in the dictionary is updated; the cached picture is not re-rendered here.
		if (dictionary != null)
			dictionary.put("AS", new PdfName(onState)); //$NON-NLS-1$
	}

	/**
	 * Runs the field's format scripts on the value.
	 * 
	 * @param s
	 * @return the formatted value
	 */
	protected String formatValue(String s) {

		String val = s;
		ScriptEventRunner scriptEngine = ((AcroField) getFormField()).getForm().getDocument().getScriptHost();

		if (scriptEngine != null && getFormField().getAction() != null
				&& getFormField().getAction().getFieldValues() != null
				&& getFormField().getAction().getFieldValues().size() > 0) {
			// One script Field object is shared by every format script in the list.
			Field field = scriptEngine.createField(getFormField());
			Vector v = getFormField().getAction().getFieldValues();

			for (int i = 0; i < v.size(); i++) {
				if (v.get(i) instanceof JavaScriptAction) {
					JavaScriptAction action = (JavaScriptAction) v.get(i);

					Event e = scriptEngine.fireFormat(action, field, new Integer(0), getFormField().getFullName(),
							Boolean.FALSE, val);

					// Each script's value feeds the next; a script may turn the value into null,
					// which is then returned.
					val = PdfValueUtils.toStringOrNull(e.jsGet_value());
				}
			}
		}

		return val;
	}

	public void setFieldFlags(int fieldFlags) {
		this.fieldFlags = fieldFlags;
	}

	@Override
	public int getBorderWidth() {
		// Returns the value stored by setBorderWidth, which keeps it in backgroundColor, the same
		// field loaded from MK BG.
		return backgroundColor;
	}

	@Override
	public String getAuthorName() {
		return caption;
	}

	@Override
	public int getColor() {
		return borderColor;
	}

	@Override
	public FormField getFormField() {
		return widgetDict;
	}

	/**
	 * The form field this widget shows.
	 */
	public AcroField getField() {
		return widgetDict;
	}

	@Override
	public Picture getPicture() {
		// Rendered at most once per picture; when the cache is null, the super implementation
		// decides the result.
		if (picture == null)
			renderPicture(getAppearanceCache());
		return picture;
	}

	@Override
	public String getDefaultSubject() {
		return "";
	}

}
