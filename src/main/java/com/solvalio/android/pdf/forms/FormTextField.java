/*
 * Models a text form field whose value lives in currentValue and, unless the field is a password
 * field, in the dictionary's V entry. A change goes through the five-argument setValue, which
 * skips unchanged values and checks document permissions. It then either stores the value at once
 * with fillField or, when a script context exists, starts a ValueUpdater thread that runs the
 * format and validation scripts before calling fillField. updateDateFormat reads the XML ui and
 * picture nodes to choose the field kind and a SimpleDateFormat, which runCalculation and
 * setDateTimeFields use to parse and format dates. The inset and line-height helpers convert XML
 * lengths into points.
 */
package com.solvalio.android.pdf.forms;

import android.util.Log;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.upload.FieldFormat;
import com.solvalio.android.pdf.upload.FormValueField;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.encoding.PdfEncodings;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;
import com.solvalio.notes.javascript.DateTimeField;
import com.solvalio.notes.javascript.support.DateFormatter;
import com.solvalio.notes.javascript.support.ScriptValues;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

public class FormTextField extends AcroField implements FormValueField, DateTimeField {

	/**
	 * Mirrors the dictionary's MaxLen entry: loadFromDictionary reads it and setMaxLen writes it
	 * back.
	 */
	private int maxLen;
	/**
	 * The value readers see. It can be written by the ValueUpdater thread, so it may change after
	 * setValue has returned.
	 */
	private String currentValue;
	/**
	 * Reset to NORMAL at the start of each updateDateFormat call and returned by findRealField.
	 */
	private FieldFormat kind;
	/**
	 * Parses in runCalculation and formats in setDateTimeFields. It stays null until a
	 * dateTimeEdit ui has been seen, and it is not cleared when kind falls back to NORMAL.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * The picture text as read, before it is rewritten into a SimpleDateFormat pattern.
	 */
	String picture;

	/**
	 * Computed once by getJSFormat and then reused.
	 */
	private com.solvalio.notes.javascript.DateTimeField.JSFormatType jsFormat;

	public FormTextField(AcroForm form, AcroField parent, PdfDictionary dic, PageResources ttr, ViewerContext context, int pageNum, int fieldNum, DestinationTable destinations, boolean loaded, Stack<AcroField> stack) throws PdfException {
		super(form, parent, dic, ttr, context, pageNum, fieldNum, destinations, loaded, stack);
	}

	@Override
	public String getValue() {
		return currentValue;
	}

	@Override
	public void updateKids() throws PdfSyntaxException {
		super.updateKids();
		setTextValue(getDefaultValue());
	}

	@Override
	protected void loadFromDictionary(AcroField parent, PdfDictionary dic) {
		// A missing V leaves currentValue as it was, while MaxLen is read again whenever dic is
		// non-null.
		if (dic != null) {
			PdfObject obj = dic.get("V");
			if (obj != null) {
				currentValue = obj.stringValue();
			}

			maxLen = PdfValueUtils.toInt(dic.get("MaxLen"));
		}
	}

	public int getMaxLen() {
		return maxLen;
	}

	@Override
	protected void setFromForm(FormNode node) throws PdfSyntaxException {
		FormNode valueNode = node.getChild("value");
		if (valueNode != null) {
			setTextValue(PdfValueUtils.toStringOrNull(valueNode.getText()));
		}
	}

	@Override
	protected void setFromScript(FormNode scriptRoot) {
		FormNode node = new FormNode("value");
		node.setText(getValue());

		scriptRoot.addChild(node);
	}

	@Override
	protected void setDefault(FormNode default_) {
		if (default_ != null) {
			default_.setText(currentValue);

			if (isGlobalBind()) {
				form.refreshAppearances();
			}
		}
	}

	@Override
	public String getType() {
		return "Tx";
	}

	public String getDefaultValue() {
		PdfObject dv = dictionary.get("DV");
		if (dv != null) {
			return dv.stringValue();
		}

		return null;
	}

	/**
	 * A null value removes DV instead of storing an empty string.
	 */
	public void setDefaultValue(String value) {
		if (value != null) {
			dictionary.put("DV", new PdfString(value));
		} else {
			dictionary.remove("DV");
		}
	}

	@Override
	protected void applyCalculation(FormNode calcScript, FormNode scriptRoot) throws PdfSyntaxException {
		if (calcScript != null) {
			if (!PdfValueUtils.equalsIgnoreCaseStrings(currentValue, calcScript.getText())) {
				setTextValue(calcScript.getText());
			}
		}

		updateDateFormat();
	}

	/**
	 * Picks kind and dateFormat. numericEdit gives NUMERIC. dateTimeEdit starts from "MMM d, yyyy"
	 * with kind DATE; a named picture then selects a fixed pattern, and any other picture is
	 * rewritten into SimpleDateFormat letters.
	 */
	private void updateDateFormat() {
		kind = FieldFormat.NORMAL;
		if (keyScript != null) {
			FormNode userInterfaceNode = keyScript.getChild("ui");
			if (userInterfaceNode != null) {
				if (userInterfaceNode.getChild("numericEdit") != null) {
					kind = FieldFormat.NUMERIC;
				}
				else if (userInterfaceNode.getChild("dateTimeEdit") != null){
					dateFormat = new SimpleDateFormat("MMM d, yyyy");
					kind = FieldFormat.DATE;
					String p = readPicture();
					picture = p;
					if (!PdfValueUtils.isBlank(p)) {
						if (p.equals("date.short{}")){
							dateFormat = new SimpleDateFormat("MM/dd/yy");
						}
						else if (p.equals("date.medium{}") || p.equals("date.default{}")){
							// keeps the default date format
						}
						else if (p.equals("date.long{}")){
							dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
						}
						else if (p.equals("date.full{}")){
							dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
						}
						else if (p.equals("time.short{}")){
							dateFormat = new SimpleDateFormat("hh:mm a");
							kind = FieldFormat.TIME;
						}
						else if (p.equals("time.medium{}")){
							dateFormat = new SimpleDateFormat("hh:mm:ss a");
							kind = FieldFormat.TIME;
						}
						else if (p.equals("time.default{}")){
							dateFormat = new SimpleDateFormat("hh:mm:ss a");
							kind = FieldFormat.TIME;
						}
						else if (p.equals("time.long{}")){
							dateFormat = new SimpleDateFormat("hh:mm:ss a");
							kind = FieldFormat.TIME;
						}
						else if (p.equals("time.full{}")){
							dateFormat = new SimpleDateFormat("hh:mm:ss a Z");
							kind = FieldFormat.TIME;
						}
						else if (p.equals("datetime.default{}")){
							dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
							kind = FieldFormat.DATETIME;
						}
						else if (p.equals("datetime.medium{}")){
							dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
							kind = FieldFormat.DATETIME;
						}
						else if (p.equals("datetime.short{}")){
							dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
							kind = FieldFormat.DATETIME;
						}
						else if (p.equals("datetime.long{}")){
							dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a");
							kind = FieldFormat.DATETIME;
						}
						else if (p.equals("datetime.full{}")){
							dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a Z");
							kind = FieldFormat.DATETIME;
						}
						else {
							// Every custom picture first turns H into h, so hour letters become
							// the 12-hour form.
							p = p.replaceAll("H", "h");
							if (p.startsWith("time{")) {
								kind = FieldFormat.TIME;
								// For "time{HH:MM:SS A}" this step gives "hh:MM:SS A", and the
								// next line gives "hh:mm:ss a".
								p = p.replace("time", "").replace("{", "").replace("}", "");
								p = p.replaceAll("A", "a").replaceAll("S", "s").replaceAll("M","m");
								try{
									dateFormat = new SimpleDateFormat(p);
								}
								catch (Throwable t) {
									// SimpleDateFormat throws IllegalArgumentException for unknown
									// pattern letters. Each fallback matches the kind chosen in
									// its branch.
									dateFormat = new SimpleDateFormat("hh:mm:ss a");
									Log.e("error", Log.getStackTraceString(t));
								}
							}
							else if (p.startsWith("h:") || p.startsWith("hh:")){
								// A bare picture starting with "h:" or "hh:" is treated as a time
								// and gets the same letter changes, without any wrapper to strip.
								kind = FieldFormat.TIME;
								p = p.replaceAll("A", "a").replaceAll("S", "s").replaceAll("M","m");
								try{
									dateFormat = new SimpleDateFormat(p);
								}
								catch (Throwable t) {
									dateFormat = new SimpleDateFormat("hh:mm:ss a");
									Log.e("error", Log.getStackTraceString(t));
								}
							}
							else if (p.contains("time")) {
								kind = FieldFormat.DATETIME;
								// M before the first "time" means month and M after it means
								// minute. "date{MM/DD/YY} time{HH:MM}" ends as "MM/dd/yy hh:mm".
								int tIndex = p.indexOf("time");
								char[] array = p.toCharArray();
								for( int i = 0; i < array.length; i++) {
									if (array[i] == 'M' && i > tIndex) {
										array[i] = 'm';
									}
								}
								p = new String(array);
								p = p.replaceAll("Y", "y").replaceAll("D", "d").replaceAll("A", "a").replaceAll("S", "s").replace("time", "").replace("date", "").replace("{", "").replace("}", "");
								try{
									dateFormat = new SimpleDateFormat(p);
								}
								catch (Throwable t) {
									dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
									Log.e("error", Log.getStackTraceString(t));
								}
							}
							else {
								// "date{MM/DD/YYYY}" becomes "MM/dd/yyyy".
								kind = FieldFormat.DATE;
								p = p.replace("date", "").replace("{", "").replace("}", "");
								p = p.replaceAll("Y", "y").replaceAll("D", "d");
								try{
									dateFormat = new SimpleDateFormat(p);
								}
								catch (Throwable t) {
									dateFormat = new SimpleDateFormat("MMM d, yyyy");
									Log.e("error", Log.getStackTraceString(t));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Prefers format/picture and falls back to ui/picture when that is blank. It returns "" when
	 * neither node exists.
	 */
	private String readPicture() {
		String picture = "";
		FormNode format = keyScript.getChild("format");
		if (format != null) {
			FormNode forPicture = format.getChild("picture");
			if (forPicture != null) {
				picture = forPicture.getText();
			}
		}
		
		if (PdfValueUtils.isBlank(picture)) {
			// Relies on the caller having checked that keyScript has a ui child.
			FormNode p = keyScript.getChild("ui").getChild("picture");
			if (p != null) {
				picture = p.getText();
			}
		}

		return picture;
	}

	/**
	 * Starts a new thread on every call, so the scripts and fillField run after setValue has
	 * already returned.
	 */
	private void fillInBackground(String value, boolean refresh, Integer[] changeFlag) {
		new Thread(new ValueUpdater(this, value, changeFlag, refresh)).start();
	}

	/**
	 * Package-private so that ValueUpdater can call it once the scripts have passed.
	 */
	void fillField(String value, Integer[] changeFlag) {
		this.currentValue = value;

		// changeFlag is marked before anything is stored.
		setFlagBit(changeFlag);
		
		if (dictionary != null && !isPassword()) { // password values are not stored in the dictionary
			if (value != null) {
				dictionary.put("V", new PdfString(value));
			} else {
				dictionary.remove("V");
			}
		}
		
		if (!isPassword()) {
			// Pushes the new value into the calculation script node, so that node matches the
			// field.
			setDefault(calcScript);
		}
		
		refreshAnnotations();
	}

	@Override
	protected void setValue(Object value) throws PdfSyntaxException {
		setValue(ScriptValues.toDisplayString(value), true, false, true, null);
	}

	/**
	 * Checked in this order, and the first child found wins.
	 */
	static private final String[]TYPES = {"textEdit", "numericEdit", "dateTimeEdit", "passwordEdit", "barcode", 
		"button", "checkButton", "choiceList", "defaultUi", "imageEdit", "signature"};
	
	private FormNode findUiNode() {
		if (keyScript != null) {
			FormNode ui = keyScript.getChild("ui");
			if (ui != null) {
				return findFirstChild(ui, TYPES);
			}
		}

		return null;
	}

	private FormNode findFirstChild(FormNode node, String types[]) {
		FormNode child;
		for (int i=0; i<types.length; i++) {
			child = node.getChild(types[i]);
			if (child != null) {
				return child;
			}
		}

		return null;
	}

	/**
	 * Returns the margin attribute if present. Otherwise, for a border that is not hidden, it
	 * returns twice the edge thickness. It returns 0 when a ui node exists but neither applies,
	 * and the caller's margin when there is no ui node.
	 */
	private double computeMargin(double margin, String key, int index) {
		FormNode line;
		FormNode userInterfaceNode = findUiNode();
		if (userInterfaceNode != null) {
			FormNode margins = userInterfaceNode.getChild("margin");
			if (margins != null) {
				String inset = margins.getAttribute(key);
				if (inset != null) {
					// Divides by 25.4 and multiplies by 72, so the parsed length is treated as
					// millimetres and returned in points.
					return Measurement.parseLength(inset)/25.4*72.0;
				}
			}
			FormNode border = userInterfaceNode.getChild("border");
			if (border != null && !PdfValueUtils.equalsIgnoreCaseStrings(border.getAttribute("presence"), "hidden")) {
				// default edge width of 0.5pt, in millimetres
				double width = 0.17638888888888887;
				Vector nodes = border.getChildren("edge");
				if (nodes != null && nodes.size() > 0) {
					// With fewer edges than index, the last edge is used, so a single edge serves
					// both the top and the left inset.
					if (index < nodes.size()) {
						line = (FormNode)nodes.get(index);
					} else {
						line = (FormNode)nodes.get(nodes.size()-1);
					}

					double thickness = Measurement.parseLength(line.getAttributeOrDefault("thickness", "0.5pt"));
					String stroke = line.getAttributeOrDefault("stroke", "solid");
					if (stroke.equalsIgnoreCase("embossed") || stroke.equalsIgnoreCase("etched") ||
							stroke.equalsIgnoreCase("lowered") || stroke.equalsIgnoreCase("raised")) {
						// A 0.5pt embossed edge counts as 1pt, so the inset is 2.0 points.
						thickness *= 2;
					}
					
					width = thickness;
				}

				return width/25.4*2*72.0;
			}

			return 0.0;
		}

		return margin;
	}

	public double getTopInset(double fontSize) {
		// fontSize is the fallback when there is no ui node. The top inset reads edge 0 and the
		// left inset reads edge 3.
		return computeMargin(fontSize, "topInset", 0);
	}

	public double getLeftInset(double fontSize) {
		return computeMargin(fontSize, "leftInset", 3);
	}

	@Override
	public void setValue(String value) throws PdfSyntaxException {
		setTextValue(value);
	}

	public void setTextValue(String value) throws PdfSyntaxException {
		setText(value, true);
	}

	public void setText(String value, boolean fromForm) throws PdfSyntaxException {
		// Passes fireScripts true and refreshAnnotations false, so a value the user sets reruns
		// the calculations.
		setValue(value, fromForm, true, false, null);
	}

	public void setValue(String value, boolean fromDialog, boolean fireScripts,
						 boolean refreshAnnotations, Integer[] changeFlag) throws PdfSyntaxException {
		// An unchanged value only marks changeFlag and may refresh annotations; it never rewrites
		// V or runs scripts.
		if (PdfValueUtils.equalStrings(value, currentValue)) {
			setFlagBit(changeFlag);
			if (refreshAnnotations) {
				refreshAnnotations();
			}
			return;
		}
		
		PermissionFlags flags = getForm().getDocument().getPermissions();
		
		// If these permissions exist and are set to not allow forms to be filled
		if (flags != null && !(flags.canFillForms() || flags.canModifyOrAnnotate())) {
			setFlagBit(changeFlag);
			throw new PdfSyntaxException("No permission to fill form fields");
		}
		
		// Without a script context the value is stored at once on the caller's thread.
		if (getScriptContext() == null) {
			fillField(value, changeFlag);
		} else {
			fillInBackground(value, fireScripts, changeFlag);
		}
	}

	public void setPassword(boolean password) {
		if (password) {
			// Bit 0x2000 is the one isPassword tests, and setting it stops fillField from writing
			// V.
			setFlags(getFlags() | 0x2000);
		} else {
			setFlags(getFlags() &~ 0x2000);
		}
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
		if (dictionary != null) {
			// Also written into the dictionary so that saved output carries the limit.
			dictionary.put("MaxLen", new PdfInteger(maxLen));
		}
	}

	@Override
	protected void writeContent(ByteCountingOutputStream output)throws IOException {
		String value = getValue();
		if (value != null) {
			byte[] buf = PdfEncodings.getInstance().encode(value, false);
			output.writeString("/V ");
			output.write(PdfString.escapeBytes(buf, true, false));
			output.writeString("\n");
		}
	}

	public void setComb(boolean comb) {
		if (comb) {
			setFlags(getFlags() | 0x1000000);
		} else {
			setFlags(getFlags()&~0x1000000);
		}
	}

	public void setDoNotScroll(boolean scroll) {
		if (scroll) {
			setFlags(getFlags() | 0x800000);
		} else {
			setFlags(getFlags()&~0x800000);
		}
	}

	public void setDoNotSpellCheck(boolean spellCheck) {
		if (spellCheck) {
			setFlags(getFlags() | 0x400000);
		} else {
			setFlags(getFlags()&~0x400000);
		}
	}

	public void setFileSelect(boolean file) {
		if (file) {
			setFlags(getFlags() | 0x100000);
		} else {
			setFlags(getFlags()&~0x100000);
		}
	}

	public boolean isMultiline() {
		return (getFlags()&0x1000) > 0;
	}

	public boolean isPassword() {
		return (getFlags()&0x2000) > 0;
	}

	public boolean isComb() {
		return (getFlags()&0x1000000) > 0;
	}

	public boolean isDoNotScroll() {
		return (getFlags()&0x800000) > 0;
	}

	public boolean isDoNotSpellCheck() {
		return (getFlags()&0x400000) > 0;
	}

	public boolean isFileSelect() {
		return (getFlags()&0x100000) > 0;
	}

	@Override
	protected void writeValue(StringBuffer buffer, boolean fdf) throws UnsupportedEncodingException {
		String text = getValue();
		if (text == null) {
			text = "";
		}

		buffer.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8"));
	}

	public double lineHeightPoints(double fontSize) {
		// A lineHeight attribute is converted from millimetres to points; without one the font
		// size is returned.
		if (keyScript != null) {
			FormNode paraNode = keyScript.getChild("para");
			if (paraNode != null) {
				String lineHeight = paraNode.getAttribute("lineHeight");
				if (lineHeight != null) {
					return Measurement.parseLength(lineHeight)/25.4*72.0;
				}
			}
		}

		return fontSize;
	}

	@Override
	protected boolean isEmpty() {
		return PdfValueUtils.isBlank(currentValue);
	}

	@Override
	public boolean isHidden() {
		return isEmpty();
	}

	/**
	 * "middle" gives 0 and "bottom" gives 3. Any other or missing value gives 1 when keyScript
	 * exists, and the caller's vAlign only when keyScript is null.
	 */
	public int getVerticalAlign(int vAlign) {
		if (keyScript != null) {
			FormNode paraNode = keyScript.getChild("para");
			if (paraNode != null) {
				String vAlignString = paraNode.getAttribute("vAlign");
				if (vAlignString != null) {
					if (vAlignString.equalsIgnoreCase("middle")) {
						return 0;
					} else if (vAlignString.equalsIgnoreCase("bottom")) {
						return 3;
					}
				}
			}

			vAlign = 1;
		}

		return vAlign;
	}

	@Override
	public void setDateTime(String text, Calendar date) throws PdfSyntaxException {
		setTextValue(text);
	}

	@Override
	public DateTimeField.JSFormatType getJSFormat() {
		if (jsFormat == null) {
			jsFormat = DateTimeField.JSFormatType.NORMAL;

			if (getAction() != null) {
				Vector actions = getAction().getFieldValues();

				if (actions != null && actions.size() == 1 && actions.get(0) instanceof JavaScriptAction) {
					jsFormat = DateFormatter.parseFormatType(((JavaScriptAction)actions.get(0)).getScript());
				}
			}
		}

		return jsFormat;
	}

	public boolean isDateTimeFormat() {
		return !getJSFormat().equals(DateTimeField.JSFormatType.NORMAL)
				&& !getJSFormat().equals(DateTimeField.JSFormatType.NUMERIC);
	}

	public FieldFormat findRealField() {
		return kind;
	}

	/**
	 * Returns null when there is no format, the value is blank, or parsing fails.
	 */
	public Calendar runCalculation() {
		if (dateFormat != null && !PdfValueUtils.isBlank(currentValue)) {
			try {
				Date d = dateFormat.parse(currentValue);
				if (d != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					return cal;
				} else {
					return null;
				}
			} catch (ParseException e) {
				return null;
			}
		}

		return null;
	}

	public void setDateTimeFields(int day, int month, int year, int hour, int minute, int second) throws PdfSyntaxException {
		// month goes straight to Calendar.set, so it is zero-based. dateFormat must already be set
		// by updateDateFormat, or this throws NullPointerException.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, minute, second);

		setTextValue(dateFormat.format(c.getTime()));
	}

	@Override
	protected void resetValue() throws PdfSyntaxException {
		if (keyScript != null && PdfValueUtils.isBlank(getValue())) {
			FormNode valueNode = keyScript.getChild("Value");
			if (valueNode != null && valueNode.getChildCount() > 0) {
				String value = valueNode.getChildren().get(0).getText();
				if (!PdfValueUtils.equalsIgnoreCaseStrings(currentValue, value)) {
					setTextValue(value);
				}
			}
		}

		updateDateFormat();
	}
}
