package com.solvalio.android.pdf.forms;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.upload.FormTextField;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Stack;

/**
 * A radio group whose value is held as a name. "Off" stands for no selection, and a missing V
 * loads as "Off".
 */
public class RadioField extends ButtonField implements FormTextField {

	/**
	 * The current value for this RadioField
	 */
	private String value;
	
	/**
	 * Create a new RadioField with the specified attributes.  
	 * 
	 * @param form interactive form to which this field belongs 
	 * @param parent parent field of this field.  
	 * @param dict the dictionary representation of this field
	 * @param res the fields resources
	 * @param context the context of the viewer
	 * @param obNum ObjectNumber of the underlying field
	 * @param genNum Generation number of the underlying field
	 * @param dt the destination table
	 * @param debug flag passed on to the base field
	 * @param anchestors the fields above this one in the hierarchy
	 * @throws PdfException 
	 */
	protected RadioField(AcroForm form, AcroField parent, PdfDictionary dict, PageResources res, ViewerContext context, int obNum, int genNum,
			DestinationTable dt, boolean debug, Stack<AcroField> anchestors) throws PdfException {
		super(form, parent, dict, res, context, obNum, genNum, dt, debug, anchestors);
	}
	
	/**
	 * Toggle the state of the items in this radio field on or off
	 * 
	 * @param param the item to select
	 * @param notify whether listeners are notified
	 */
	private void setItemState(String param, boolean notify) {
		// Does nothing for a field without a keyScript.
		if (keyScript == null) {
			return;
		}
		
		FormNode items;
		// Only the first child of "items" is compared, ignoring case. For example, with a first
		// item "Yes", the param "yes" is applied as "yes" with its own casing, while any other
		// name, null or a missing items node becomes "Off".
		if (param == null || (items = keyScript.getChild("items")) == null
				|| !param.equalsIgnoreCase(items.getChildren().get(0).getText())) {
			// we can't find "param" so set all to off
			param = "Off";
		}

		// Annotations are refreshed below even when the value does not change.
		applyValue(param, notify, null);
			
		refreshAnnotations();
	}

	/** Apply value to dictionary and notify listeners if specified */
	private void applyValue(String val, boolean notify, Integer[] indices) {
		// An equal value still applies the indices, but it does not write the dictionary or notify
		// listeners.
		if (PdfValueUtils.equalStrings(val, this.value)) {
			// no change, don't reapply the value
			setFlagBit(indices);
			return;
		}
		
		this.value = val;
		setFlagBit(indices);

		// V is written as a name, and a null value removes V.
		if (dictionary != null) {
			if (this.value != null) {
				this.dictionary.put("V", new PdfName(val));
			} else {
				dictionary.remove("V");
			}
		}
		
		// Listeners are told only when the value actually changed and notify is set.
		if (notify) {
			getForm().getDocument().verifyFieldAsync(this);
		}

	}
	
	/**
	 * Select the specified item in the radio group
	 * 
	 * @param name
	 */
	private void selectItem(String name) {
		// Always notifies listeners.
		setItemState(name, true);
	}

	/**
	 * @return the current value of the field
	 */
	@Override
	public String findRealField() {
		// Returns the raw value, which may be null or "Off".
		return value;
	}

	/**
	 * Add a "value" node holding the current value to the given node
	 * 
	 * @param child the node to add to
	 */
	@Override
	protected void setFromScript(FormNode child) {
		// The text is null when the field has no value.
		FormNode value = new FormNode("value");
		value.setText(findRealField());

		child.addChild(value);
	}

	/**
	 * Select the item named by the text of the first node.
	 * 
	 * @param param
	 * @param value
	 */
	@Override
	public void applyCalculation(FormNode param, FormNode value) {
		// Only the first node is used, and a null param leaves the field unchanged.
		if (param != null) {
			selectItem(param.getText());
		}
	}

	/**
	 * load data from the field dictionary
	 * 
	 * @param field
	 */
	@Override
	protected void loadFromDictionary(AcroField parent, PdfDictionary field) {
		// The parent is not used here.
		PdfObject objO = field.get("V");
		if (objO != null) {
			value = objO.stringValue();
		} else {
			value = "Off";
		}
	}

	/**
	 * Write all field-specific details.
	 * 
	 * @param dos
	 * @throws IOException
	 */
	@Override
	protected void writeContent(ByteCountingOutputStream dos) throws IOException {
		// V is left out only for a null value, so "Off" is still written.
		String val = findRealField();

		if (val != null) {
			dos.writeString("/V ");
			PdfName.writeName(dos, findRealField());
			dos.writeString("\n");
		}
	}

	/**
	 * Set the value of the field
	 * 
	 * @param data
	 * @throws PdfSyntaxException 
	 */
	@Override
	protected void setValue(Object data) throws PdfSyntaxException {
		// Never notifies listeners and applies no indices.
		String value = PdfValueUtils.toStringOrNull(data);
		setValue(value, false, null);
	}
	
	public void setValue(String value, boolean notify, Integer[] indices) throws PdfSyntaxException {
		// An unchanged value returns before the permission check, so it succeeds even on a
		// restricted document.
		if (PdfValueUtils.equalStrings(value, this.value)) {
			// no change, don't reapply the value
			setFlagBit(indices);
			return;
		}
		
		// Throws before anything changes when the document's permissions forbid the change.
		PermissionFlags permissions = getForm().getDocument().getPermissions();
		if (permissions != null && !permissions.isPermissive() && !permissions.canFillForms()) {
			throw new PdfSyntaxException("No permission to fill form fields");
		}
		
		// The value is applied before setDefault, because setDefault picks the script text from
		// the current value.
		applyValue(value, notify, indices);
		setDefault(calcScript);
		refreshAnnotations();
	}
	
	/** Get field data formatted for submit */
	@Override
	protected void writeValue(StringBuffer fdfString, boolean useMapName)
			throws UnsupportedEncodingException {
		// Writes the full name and the value as UTF-8 URL-encoded name=value. useMapName is not
		// used.
		String val = findRealField();
		fdfString.append(URLEncoder.encode(getFullName(), "UTF-8") + "=" + URLEncoder.encode(val != null ? val : "", "UTF-8"));
	}

	/**
	 * Set the value from the "value" child of the given node
	 * 
	 * @param xml
	 * @throws PdfSyntaxException 
	 */
	@Override
	protected void setFromForm(FormNode xml) throws PdfSyntaxException {
		// A node without a "value" child leaves the field unchanged. Otherwise listeners are
		// notified.
		FormNode valNode = xml.getChild("value");
		if (valNode != null) {
			setValueAndNotify(PdfValueUtils.toStringOrNull(valNode.getText()));
		}
	}

	/**
	 * Set the default value
	 * 
	 * @param value
	 */
	public void setDefaultValue(String value) {
		// DV is stored as a string, while V is stored as a name. runCalculation reads DV back
		// through stringValue.
		if (value != null) {
			dictionary.put("DV", new PdfString(value));
		} else {
			dictionary.remove("DV");
		}
	}
	
	/**
	 * The default value, read back from DV; null when there is none.
	 */
	public String getDefaultValue() {
		return runCalculation();
	}

	/** Return TRUE if this field is empty and FALSE if not */
	@Override
	public boolean isEmpty() {
		return PdfValueUtils.isBlank(value);
	}
	

	/**
	 * Set the text of the given node from the items, depending on the
	 * current value.
	 */
	@Override
	protected void setDefault(FormNode data) {
		// Does nothing without both a keyScript and a target node. Without an items node the text
		// stays null.
		if (keyScript == null || data == null) {
			return;
		}

		// start by setting the value to null
		data.setText(null);

		String onVal = null;
		String offVal = null;
		String defaultVal = null;

		// The items are read by position as on value, off value and default. For example, with
		// [On, Off, Def] a null value gives "Def", "off" gives "Off", and anything else gives
		// "On".
		FormNode items = keyScript.getChild("items");
		if (items != null) {
			onVal = items.getChildren().get(0).getText();

			if (items.getChildCount() > 1) {
				offVal = items.getChildren().get(1).getText();
			}

			if (items.getChildCount() > 2) {
				defaultVal = items.getChildren().get(2).getText();
			}
		}

		if (value == null) {
			data.setText(defaultVal);
		} else if ("Off".equalsIgnoreCase(value)) {
			data.setText(offVal);
		} else {
			data.setText(onVal);
		}

		// value will have changed
		if (isGlobalBind()) {
			// For this field, refreshAppearances comes back in through applyCalculation,
			// setItemState and applyValue, none of which call setDefault, so the call does not
			// loop back here.
			form.refreshAppearances();
		}
	}

	/**
	 * Set the value of this button field, and rerender the annotation
	 * appropriately.
	 * 
	 * @param value the value we want to apply to the field
	 * @throws PdfSyntaxException 
	 */
	public void setValueAndNotify(String value) throws PdfSyntaxException {
		// Goes through the permission check and notifies listeners.
		setValue(value, true, null);
	}
	
	/**
	 * @return <code>false</code>
	 */
	@Override
	public boolean isHidden() {
		// A RadioField always reports itself as visible.
		return false;
	}

	/**
	 * @return the default value (DV) of this field, or null
	 */
	public String runCalculation() {
		try {
			if (false) {
				throw (PdfException) null;
			}
			// Returns the DV entry as a string, or null when there is no DV.
			PdfObject dvObject = dictionary.get("DV");
			if (dvObject != null) {
				return dvObject.stringValue();
			}
		} catch (PdfException e) {
			LicenseChecker.logError(e);
		}

		return null;
	}
	
	/**
	 * Set the field back to its default value
	 */
	@Override
	public void updateKids() throws PdfSyntaxException {
		// The base update runs before the reset to the default value.
		super.updateKids();
		// A missing DV clears the value and removes V. Because this goes through setValue, it can
		// throw when permissions forbid changes.
		setValueAndNotify(runCalculation());
	}
	
	/**
	 * Select the first item of the "Value" node if the field has no value
	 */
	@Override
	protected void resetValue() {
		// Acts only when the value is blank, and it then selects the first child of the "Value"
		// node, not of "items".
		if (keyScript != null && PdfValueUtils.isBlank(findRealField())) {
			FormNode onState = keyScript.getChild("Value");
			if (onState != null && onState.getChildCount() > 0) {
				selectItem(onState.getChildren().get(0).getText());
			}
		}
	}
}
