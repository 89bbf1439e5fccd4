package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.annotations.widgets.CheckBox;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.upload.FormChoiceField;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Stack;
import java.util.Vector;

/**
 * RadioGroupField represents a radio button group (a button field with the Radio flag)
 * and provides access to its internal properties and values.
 *
 */
public class RadioGroupField extends ButtonField implements FormChoiceField {
	/**
	 * The current selected value.
	 */
	private String value;
	
	/**
	 * Selectable options. If <code>null</code> than options are the same
	 * as display values.
	 */
	private Vector options;
	
	/**
	 * Default field value.
	 */
	private String defaultValue;

	/**
	 * Creates list or combo box field.
	 */
	public RadioGroupField(AcroForm aform, AcroField parent, PdfDictionary dictionary, PageResources resources, ViewerContext viewerContext, 
			int page, int index, DestinationTable destinationTable, boolean bindToScript, Stack<AcroField> createdAnnots) throws PdfException {
		super(aform, parent, dictionary, resources, viewerContext, page, index, destinationTable, bindToScript, createdAnnots);
	}
	
	/**
	 * Select field option with given value.
	 * 
	 * @param value field value to set
	 * @throws PdfSyntaxException
	 */
	private void selectOption(String value) throws PdfSyntaxException {
		if (options == null) {
			setValueAndNotify(value);
		} else {
			// The first matching option wins when options repeat.
			for (int z = 0; z < options.size(); ++z) {
				if (PdfValueUtils.equalsIgnoreCaseStrings(value, options.get(z))) {
					setValueAndNotify(Integer.toString(z));
					return;
				}
			}
			setValueAndNotify((String)null);
		}
	}

	public String getValue() {
		return value;
	}

	/**
	 * The value that is on: the appearance state name of the selected button.
	 */
	@Override
	public String findRealField() {
		return value;
	}

	/**
	 * Redraws the widgets at the given indexes, so their highlight follows the value; null
	 * leaves them as they are.
	 */
	private void updateHighlighting(Integer[] highlightOptions) {
		if (highlightOptions == null)
			return;
		for (Integer index : highlightOptions) {
			if (index != null && index >= 0 && index < annotations.size())
				((WidgetAnnotation) annotations.get(index)).refreshAppearance();
		}
	}

	@Override
	protected void setFromScript(FormNode scriptRepresentation) {
		FormNode valueNode = new FormNode("value");
		valueNode.setText(getValue());
		scriptRepresentation.addChild(valueNode);
	}

	@Override
	protected void applyCalculation(FormNode node, FormNode fn) throws PdfSyntaxException {
		if (node != null) {
			selectOption(node.getText());
		}
	}

	@Override
	protected void loadFromDictionary(AcroField parent, PdfDictionary dic) {
        // get the field value
        PdfObject V = dic.get("V");
        if (V != null)
            value = V.stringValue();

        // get the default value
        PdfObject DV = dic.get("DV");
        if (DV != null)
            defaultValue = DV.stringValue();

        // get options
        PdfArray OPT = (PdfArray) dic.get("Opt");
        // options stays null when there is no Opt entry; every lookup then treats the value as the
        // text itself. Each entry is a PdfString or an [export, display] pair whose export value is kept.
        if (OPT != null) {
            options = new Vector();
            for (int i = 0; i < OPT.size(); i++) {
                Object o = OPT.getObject(i);
                if (o instanceof PdfArray)
                    o = ((PdfArray) o).getObject(0);
                PdfString s = (PdfString) o;
                options.add(s.getString());
            }
        }
	}

	@Override
	protected void writeContent(ByteCountingOutputStream writer) throws IOException {
		// V
        if (getValue() != null) {
            writer.writeString("/V ");
            // Writes the option text resolved from the stored index, not the raw index.
            PdfName.writeName(writer, getSelectedValue());
            writer.writeString("\n");
        }
	}

	@Override
	protected void setValue(Object newValue) throws PdfSyntaxException {
		// Programmatic sets pass false, so the document is not told about the change. setValueAndNotify
		// passes true.
		setValueNotifying(PdfValueUtils.toStringOrNull(newValue), false, null);
	}
	
	/**
	 * Set field value updating highlighting option if any.
	 * 
	 * @param newValue
	 *            new field value to set.
	 * @param updateAppearance
	 *            if <code>true</code> than other fields in group updated and
	 *            viewer notified.
	 * @param highlightOptions
	 *            specifies regions for which highlight option may be changed.
	 *            May be <code>null</code> which means not specified.
	 * 
	 * @throws PdfSyntaxException
	 */
	public void setValueNotifying(String newValue, boolean updateAppearance, Integer[] highlightOptions) throws PdfSyntaxException {
		// An unchanged value still refreshes highlighting but skips the permission check and all
		// updates.
		if (PdfValueUtils.equalStrings(newValue, this.value)) {
			updateHighlighting(highlightOptions);
			return;
		}
		PermissionFlags flags = getForm().getDocument().getPermissions();
		// Null flags mean no restriction. Either the modify right or the form fill right is enough
		// to allow the change.
		if (flags != null && !flags.getModify() && !flags.canFillForms()) {
			// Highlighting is refreshed even when the change is refused.
			updateHighlighting(highlightOptions);
			throw new PdfSyntaxException("No permission to fill form fields");
		}
		
		// The value must be set before setDefault and refreshAnnotations, which both read it.
		this.value = newValue;
		// update hilighting option
		updateHighlighting(highlightOptions);
		// V is stored as a name. A null value removes V.
		if (dictionary != null) {
            // store value
            if (this.value != null)
                dictionary.put("V", new PdfName(newValue));
            else
            	dictionary.remove("V");
        }
		// update default value
		setDefault(calcScript);
		refreshAnnotations();
		
		if (updateAppearance) {
			// update rest of form fields
			getForm().getDocument().verifyFieldAsync(this);
		}
	}

	@Override
	protected void writeValue(StringBuffer buffer, boolean urlEncode) throws UnsupportedEncodingException {
		String val = getSelectedValue();
		buffer.append(URLEncoder.encode(getFullName(), "UTF-8") +
                "=" + URLEncoder.encode(val != null ? val : "", "UTF-8"));
	}
	
	/**
	 * @return export values for choice field.
	 */
	@Override
	public Vector getExportValues() {
		// Without Opt, export values fall back to the widget display values, in widget order.
		return options == null ? getDisplayValues() : options;
	}

	@Override
	protected void setFromForm(FormNode fn) throws PdfSyntaxException {
        FormNode cVal = fn.getChild("value");
        if (cVal != null) {
            setValueAndNotify( PdfValueUtils.toStringOrNull(cVal.getText()));
        }
	}
	
	public void setValueAndNotify(String fieldValue) throws PdfSyntaxException {
		setValueNotifying(fieldValue, true, null);
	}

	@Override
	protected boolean isEmpty() {
		return PdfValueUtils.isBlank(value);
	}

	@Override
	protected void setDefault(FormNode item) {
		if (item != null) {
			// Same mapping as getSelectedValue: an index becomes the option text. A non-numeric or
			// out-of-range value is passed through unchanged.
			if (options == null || value == null) {
				// No options so just return the value.
				item.setText(value);
			} else {
				try {
					item.setText((String)options.get(Integer.parseInt(value)));
				} catch (Throwable ex) {
					// Not an integer value so just return the value.
					item.setText(value);
				}
			}

			if (isGlobalBind())
				form.refreshAppearances();
		}
	}
	
	/**
	 * Sets field default value.
	 * 
	 * @param defaultValue
	 *            field value to set, may be <code>null</code>.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		if (dictionary != null) {
            // A null default removes DV instead of storing an empty string.
            if (defaultValue != null)
                dictionary.put("DV", new PdfString(defaultValue));
            else
            	dictionary.remove("DV");
        }
	}

	@Override
	public boolean isHidden() {
		// return true if it has no selected value set
		return isEmpty(); 
	}

	public String getDefaultValue() {
		// return default value.
		return defaultValue;
	}

	@Override
	public void updateKids() throws PdfSyntaxException {
		// The parent update runs first, then DV is selected again through setValueAndNotify (with no DV
		// the selection is cleared). That path can throw if form filling is not permitted.
		super.updateKids();
		
		setValueAndNotify(getDefaultValue());
	}

	@Override
	protected void resetValue() throws PdfSyntaxException {
		// Fills in the script default only when the field has a key script and no current value,
		// so a user selection is never overwritten.
		if (keyScript == null || !PdfValueUtils.isBlank(getValue()))
			return;
		
		FormNode objs = keyScript.getChild("Value");
		// Only the first child of the Value node is used.
		if (objs != null && objs.getChildCount() > 0)
			setValueAndNotify(objs.getChildren().get(0).getText());
	}

	/**
	 * Returns vector of display values.
	 */
	public Vector getDisplayValues() {
		Vector result = new Vector();
		for (int z = 0; z < annotations.size(); ++z) {
			// Every widget of this field is expected to be a CheckBox.
			CheckBox checkBox = (CheckBox)annotations.get(z);
			result.add(checkBox.getTitle());
		}
		return result;
	}

	/**
	 * Returns currently selected value or <code>null</code> if none selected.
	 */
	public String getSelectedValue() {
    	String selectedValue;
        if (options == null || value == null) {
            // No options so just return the value.
        	selectedValue = value;
        } else {
	        try {
	        	// Vector.get throws for an out-of-range index; the catch below then returns the
	        	// raw value.
	        	selectedValue = (String) options.get(Integer.parseInt(value));
	        } catch (Throwable ex) {
	           // Not an integer value so just return the value.
	        	selectedValue = value;
	        }
        }
    	return selectedValue;
    }

}
