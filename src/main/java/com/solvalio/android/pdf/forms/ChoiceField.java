package com.solvalio.android.pdf.forms;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.CompositeObject;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.upload.FormContainer;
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
 * A class representing a Choice form field
 */
public abstract class ChoiceField extends AcroField implements FormContainer
{
	/**
	 * Export values and display values are parallel: the same index in each describes one option.
	 */
	protected Vector exportValues;
	protected Vector displayValues;
	/**
	 * Holds export values, not display text; getKids returns this Vector itself, never a copy.
	 */
	protected Vector selectedValues;
	/**
	 * Read from the Tl entry when the field is loaded.
	 */
	protected int topIndex;

	/**
	 * The standard constructor
	 * 
	 * @throws PdfException
	 */
	protected ChoiceField (AcroForm acroForm, AcroField parent, PdfDictionary fieldDictionary,
			PageResources resources, ViewerContext viewerContext, int pageIndex,
			int fieldIndex, DestinationTable destinations,
			boolean recurse, Stack<AcroField> checkedFields)
			throws PdfException
	{
		super (acroForm, parent, fieldDictionary, resources, viewerContext, pageIndex,
				fieldIndex, destinations, recurse, checkedFields);
	}

	/**
	 * Builds the array of indexes of the given values in the export values
	 */
	private PdfArray buildSelection (Vector data, CompositeObject dict)
	{
		// indexesOf never returns null, so the array always has one entry per value, and -1 for a
		// value that is not an export value.
		PdfArray I = new PdfArray ();
		int[] iVal = indexesOf (data);
		if (iVal != null)
		{
			for (int i = 0; i < iVal.length; i++)
			{
				I.add (new PdfInteger (iVal[i]));
			}
			return I;
		}

		return I;
	}

	/**
	 * Runs the format and validation scripts on a background thread before
	 * applying the selection
	 */
	private void fillInBackground (Vector<String> data, boolean setCommit,
			final Integer[] oldFlags)
	{
		final Runnable fillRunner = new ChoiceUpdater(this, data, oldFlags, setCommit);
		new Thread (fillRunner).start ();
	}

	/**
	 * Stores the selection and writes it to the field dictionary
	 */
	void applySelection (final Vector<String> data, final Integer[] oldFlags)
	{
		// Stores the given Vector itself, so later changes to data show up in the selection.
		selectedValues = data;
		setFlagBit (oldFlags);
		if (dictionary != null)
		{
			if (data != null && data.size () != 0)
			{
				if (isCombo ())
				{
					PdfArray pdfData = new PdfArray ();
					for (int i = 0; i < data.size (); i++)
					{
						pdfData.add (new PdfString (PdfValueUtils.toStringOrEmpty(data.get (i))));
					}
					dictionary.put ("V", pdfData);
					dictionary.put ("I", buildSelection (data, dictionary));
				}
				else
				{
					dictionary.put ("V", new PdfString (data.get (0)));
					dictionary.remove ("I");
				}
			}
			else
			{
				// A null or empty selection removes both V and I, leaving no value in the
				// dictionary.
				dictionary.remove ("V");
				dictionary.remove ("I");
			}
		}
		// The script node is updated before the annotations are redrawn.
		setDefault (calcScript);
		refreshAnnotations ();
	}

	/**
	 * Gets the display value at the given index
	 * 
	 * @param index
	 * @return The value at the given index
	 */
	public String getDisplayValue (int index)
	{
		// Returns null when there are no display values or the index is at or past the end.
		return displayValues != null && index < displayValues.size () ? (String) displayValues.get (index) : null;
	}

	@Override
	public Vector findRealField ()
	{
		// Returns the display values, which loadFromDictionary uses when a child takes its options
		// from a parent ChoiceField.
		return displayValues;
	}

	/**
	 * Gets a Vector of export values for the given indexes
	 * 
	 * @param selectedIndices
	 *            The indexes
	 * @return The List of export values
	 */
	public Vector getExportValuesAt (int[] selectedIndices)
	{
		if (exportValues != null)
		{
			Vector returnValue = new Vector ();
			for (int i = 0; i < selectedIndices.length; i++)
			{
				int index = selectedIndices[i];
				// Out-of-range indexes are skipped, so the result can be shorter than the input.
				// For example, {1, 9} over three export values gives one value.
				if (index >= 0 && index < exportValues.size ())
				{
					returnValue.add (exportValues.get (selectedIndices[i]));
				}
			}
			return returnValue;
		}

		// Null only when there are no export values at all.
		return null;
	}

	@Override
	protected void setFromScript (FormNode root)
	{
		Vector kids = getKids ();
		if (kids != null)
		{
			for (int i = 0; i < kids.size (); i++)
			{
				// One "value" node is added per selected value, in selection order.
				FormNode value = new FormNode ("value");
				value.setText (PdfValueUtils.toStringOrNull(kids.get (i)));
				root.addChild (value);
			}

			return;
		}
	}

	@Override
	protected void applyCalculation (FormNode calcResult, FormNode field)
			throws PdfSyntaxException
	{
		if (calcResult != null)
		{
			Vector values = calcResult.getChildren ();
			// Child nodes select several values. A result with no children selects its own text as
			// a single value.
			if (values != null && values.size () > 0)
			{
				Vector<String> sendData = new Vector<String> ();
				for (int i = 0; i < values.size (); i++)
					sendData.add (((FormNode) values.get (i)).getText ());
				setSelected (sendData);
				return;
			}
			setSingleValue (calcResult.getText ());
		}
	}

	@Override
	protected void loadFromDictionary (AcroField parent, PdfDictionary fieldDictionary)
	{
		PdfArray optEntry = (PdfArray) fieldDictionary.get ("Opt");

		// populate the exportValues and displayValues vectors
		if (optEntry != null)
		{
			Vector displayTemp = new Vector ();
			Vector exportTemp = new Vector ();
			for (int i = 0; i < optEntry.size (); i++)
			{
				PdfObject entry = optEntry.getObject (i);
				// An Opt entry is either an [export, display] pair or one string used as both.
				if (entry instanceof PdfArray)
				{
					String exportValue = ((PdfArray) entry).getObject (0).stringValue ();
					String displayValue = ((PdfArray) entry).getObject (1).stringValue ();

					exportTemp.add (exportValue);
					displayTemp.add (displayValue);
				}
				else
				{
					String value = entry.stringValue ();
					displayTemp.add (value);
					exportTemp.add (value);
				}
			}

			displayValues = displayTemp;
			exportValues = exportTemp;
		}
		else if (getParent () != null && getParent () instanceof ChoiceField)
		{
			ChoiceField cf = (ChoiceField) getParent ();
			displayValues = cf.findRealField ();
			exportValues = cf.getParents ();
		}
		else
		{
			// Keeps any options set before, and only fills in empty Vectors where none exist.
			if (displayValues == null)
			{
				displayValues = new Vector ();
			}

			if (exportValues == null)
			{
				exportValues = new Vector ();
			}
		}

		topIndex = PdfValueUtils.toInt(fieldDictionary.get ("Tl"));

		PdfObject value = fieldDictionary.get ("V");
		if (value != null)
		{
			Vector selectedValues = new Vector ();
			// An array V selects several values. Any other V selects one value. DV is used
			// only when V is absent.
			if (value instanceof PdfArray)
			{
				PdfArray valueArray = (PdfArray) value;
				for (int i = 0; i < valueArray.size (); i++)
				{
					selectedValues.add (valueArray.getObject (i).stringValue ());
				}
			}
			else
			{
				selectedValues.add (value.stringValue ());
			}

			this.selectedValues = selectedValues;
		}
		else
		{
			PdfObject defaultValue = fieldDictionary.get ("DV");
			if (defaultValue != null)
			{
				Vector selectedValues = new Vector ();
				selectedValues.add (defaultValue.stringValue ());

				this.selectedValues = selectedValues;
			}
		}
	}

	@Override
	protected void loadField (PdfDictionary dict) throws PdfException
	{
		super.loadField (dict);
		if (dictionary != null)
		{
			dictionary.put ("I", buildSelection (getKids (), dictionary));
		}
	}

	@Override
	protected void writeContent (ByteCountingOutputStream out) throws IOException
	{
		Vector kids = getKids ();
		if (kids != null && kids.size () > 0)
		{
			// One value is written as a plain string, and two or more as a list. An empty
			// selection writes no V.
			if (kids.size () == 1)
				out.writeString ("/V (" + escapeLiteral (String.valueOf (kids.get (0))) + ")\n");
			else
			{
				out.writeString ("/V\n");
				ListWriter.writeList (kids, out);
			}
		}
	}

	/**
	 * Sets the value in the choice field based on a string.
	 * 
	 * @param value
	 *            the value to set in the choice field
	 * @throws PdfSyntaxException
	 */
	public void setValue (String value, boolean eventAware, boolean refreshAnnots,
			Integer[] oldFlags) throws PdfSyntaxException
	{
		// An unchanged single value skips the permission check, but still restores the flags.
		if (selectedValues != null && selectedValues.size() == 1 && selectedValues.get(0).equals(value))
		{
			// no change in value
			setFlagBit(oldFlags);
			if (refreshAnnots)
				refreshAnnotations();
		}
		else
		{
			PermissionFlags permissions = getForm().getDocument().getPermissions();
			if (permissions != null && !permissions.isPermissive() &&
				!permissions.canFillForms())
			{
				// The flags are restored before throwing, so a refused change leaves them as the
				// caller had them.
				setFlagBit(oldFlags);
				throw new PdfSyntaxException("No permission to fill form fields");
			}

			Vector<String> data = new Vector<String> ();
			// A null value gives an empty selection, which clears V and I.
			if (value != null)
			{
				data.add (value);
			}

			setSelectedValues (data, eventAware, refreshAnnots, oldFlags);
		}
	}

	@Override
	protected void writeValue (StringBuffer xfdfBuffer, boolean ignoreReadOnly)
			throws UnsupportedEncodingException
	{
		Vector kids = getKids ();

		if (kids != null && kids.size () > 0)
			for (int i = 0; i < kids.size (); i++)
			{
				if (i > 0)
					xfdfBuffer.append ("&");
				// Writes one URL-encoded name=value pair per selected value, joined by '&'. For
				// example, "a b" is written as "a+b".
				xfdfBuffer.append (URLEncoder.encode (getFullName (), "UTF-8") + "=" + URLEncoder.encode (kids.get (i).toString (), "UTF-8"));
			}
	}

	/**
	 * Sets the list of selected values
	 * 
	 * @param data The list of values to select
	 * @throws PdfSyntaxException
	 */
	public void setSelected (Vector<String> data) throws PdfSyntaxException
	{
		setSelectedValues (data, true, false, null);
	}

	@Override
	public void setChildren (Vector exportValues, Vector displayValues)
	{
		// When one side is missing, it shares the other's Vector; when both are missing, both
		// start empty.
		if (exportValues == null && displayValues == null)
		{
			exportValues = new Vector ();
			displayValues = new Vector ();
		}
		else if (displayValues == null)
		{
			displayValues = exportValues;
		}
		else if (exportValues == null)
		{
			exportValues = displayValues;
		}

		this.displayValues = displayValues;
		this.exportValues = exportValues;

		// write through to the dictionary
		if (dictionary != null)
		{
			PdfArray opt = new PdfArray ();
			if (exportValues != null)
			{
				// Writes only as many pairs as the shorter list. For example, 3 export values and
				// 2 display values give 2 pairs.
				int size = Math.min (exportValues.size (), displayValues.size ());
				for (int i = 0; i < size; i++)
				{
					PdfArray pair = new PdfArray ();
					pair.add (new PdfString (PdfValueUtils.toStringOrNull(exportValues.get (i))));
					pair.add (new PdfString (PdfValueUtils.toStringOrNull(displayValues.get (i))));
					opt.add (pair);
				}
			}
			dictionary.put ("Opt", opt);
		}
	}

	/**
	 * Sets the selected values, running the field scripts in the background
	 * when a script context is present
	 * 
	 * @param data The list of values to select
	 * @throws PdfSyntaxException
	 */
	public void setSelectedValues (Vector<String> data, boolean setCommit, boolean refreshAnnots,
			Integer[] oldFlags) throws PdfSyntaxException
	{
		// The unchanged check needs a non-empty current selection, so clearing an empty selection
		// still runs the permission check.
		if (selectedValues != null && selectedValues.size () > 0 && selectedValues.equals (data))
		{
			// no change in value
			setFlagBit (oldFlags);
			if (refreshAnnots)
				refreshAnnotations ();
		}
		else
		{
			PermissionFlags permissions = getForm ().getDocument ().getPermissions ();
			if (permissions != null && !permissions.isPermissive () &&
				!permissions.canFillForms ())
			{
				setFlagBit (oldFlags);
				throw new PdfSyntaxException ("No permission to fill form fields");
			}

			// With a script context the selection is applied later on a new thread, so it may not
			// be set yet when this returns.
			if (getScriptContext () != null)
				fillInBackground (data, setCommit, oldFlags);
			else
				applySelection (data, oldFlags);
		}
	}

	@Override
	public Vector getKids ()
	{
		// Never returns null.
		return selectedValues == null ? new Vector () : selectedValues;
	}

	@Override
	public Vector getParents ()
	{
		return exportValues;
	}

	@Override
	protected void setFromForm (FormNode root) throws PdfSyntaxException
	{
		Vector values = root.getChildren ("value");
		if (values != null)
		{
			Vector<String> data = new Vector<String>();
			for (int i = 0; i < values.size (); i++)
			{
				FormNode nextValue = (FormNode) values.get (i);
				// Null nodes are skipped, so data can hold fewer values than there are nodes.
				if (nextValue != null)
					data.add (PdfValueUtils.toStringOrNull(nextValue.getText ()));
			}
			setSelected (data);
		}
	}

	public void setDefaultValue(String val) {
		if (val != null) {
			// Requires dictionary to be non-null.
			dictionary.put("DV", new PdfString(val));
		} else {
			dictionary.remove("DV");
		}
	}
	
	/**
	 * Flag to tell the viewer whether to do spell check
	 */
	public void setDoNotSpellCheck (boolean doNotSpellCheck)
	{
		// Each flag setter changes only its own mask and leaves the other bits as they were.
		if (doNotSpellCheck)
			setFlags (getFlags () | 0x40000);
		else
			setFlags (getFlags () & ~0x40000);
	}

	/**
	 * finds the indices of the values in the exportValues Vector
	 * 
	 * @param dataVector
	 * @return The int[]
	 */
	public int[] indexesOf (Vector dataVector)
	{
		// The result always has the same length as dataVector. For example, export values [a, b,
		// c] and data [c, x] give {2, -1}.
		int[] selectedIndices = new int[dataVector == null ? 0 : dataVector.size ()];
		if (exportValues != null && dataVector != null && dataVector.size () > 0)
		{
			for (int i = 0; i < dataVector.size (); i++)
				selectedIndices[i] = exportValues.indexOf (dataVector.get (i));
			return selectedIndices;
		}
		return selectedIndices;
	}

	@Override
	public String getType ()
	{
		return "Ch";
	}

	@Override
	protected void setDefault (FormNode root)
	{
		if (root != null)
		{
			if (isCombo ())
			{
				// Clears the old text and children, then adds one "value" child per selected
				// value.
				root.setText (null);
				// remove old values
				Vector oldValues = root.getChildren ();
				if (oldValues != null)
				{
					for (int i = 0; i < oldValues.size (); i++)
						root.removeChild ((FormNode) oldValues.get (i));
				}

				if (selectedValues != null)
				{
					for (int j = 0; j < selectedValues.size (); j++)
					{
						FormNode value = new FormNode ("value");
						value.setText (selectedValues.get (j).toString ());
						root.addChild (value);
					}
				}
			}
			else
			{
				// Outside combo mode, only the first selected value is written, to calcScript.
				if (selectedValues != null && selectedValues.size () > 0)
					calcScript.setText (selectedValues.get (0).toString ());
				else
					calcScript.setText (null);
			}

			// Appearances are redrawn only when the field is globally bound.
			if (isGlobalBind ())
				form.refreshAppearances ();
		}
	}

	/**
	 * A method used to set a single value based on what it might display
	 * 
	 * @param value
	 * @throws PdfSyntaxException
	 */
	public void setSingleValue (String value) throws PdfSyntaxException
	{
		setValue (value, true, false, null);
	}

	/**
	 * Sets the Combo bit in the FFs field. This defines whether this choice
	 * field should be a list or a combo
	 * 
	 * @param editable
	 *            The value of the bit
	 */
	public void setCombo (boolean editable)
	{
		if (editable)
			setFlags (getFlags () | 0x200000);
		else
			setFlags (getFlags () & ~0x200000);
	}

	public String getDisplayValueFor (String export)
	{
		if (exportValues != null)
		{
			// Falls back to the export value when it is not an option or has no display value at
			// that index.
			int idx = exportValues.indexOf (export);

			// Always return export value when one is not found.
			if (displayValues != null && idx >= 0 && idx < displayValues.size ())
				return (String) displayValues.get (idx);
		}

		// fall back to the export value if we can't find a display value 
		return export;
	}

	/**
	 * Sets the Edit bit in the FFs field. This defines whether a combo box
	 * should be editable
	 * 
	 * @param editable
	 *            The value of the bit
	 */
	public void setEdit (boolean editable)
	{
		if (editable)
			setFlags (getFlags () | 0x400000);
		else
			setFlags (getFlags () & ~0x400000);
	}

	/**
	 * Sets the CommitOnSelChange bit in the FFs field. This defines whether
	 * changes in selection should be committed
	 * 
	 * @param commitChanges
	 *            The value for the bit
	 */
	public void setCommitOnSelChange (boolean commitChanges)
	{
		if (commitChanges)
			setFlags (getFlags () | 0x4000000);
		else
			setFlags (getFlags () & ~0x4000000);
	}

	public boolean runCalculation ()
	{
		return (getFlags () & 0x20000) != 0;
	}

	@Override
	public void updateKids () throws PdfSyntaxException
	{
		super.updateKids ();
	
		// Re-selects DV after the kids are updated; with no DV this clears the selection.
		setSingleValue (getDefaultValue ());
	}
	
	@Override
	protected void resetValue() throws PdfSyntaxException 
	{
		// Only a blank current value is reset, using the text of the first child of keyScript's
		// "Value" node.
		if (keyScript != null && PdfValueUtils.isBlank(getFirstValue())) {
			FormNode valueNode = keyScript.getChild("Value");
			if (valueNode != null && valueNode.getChildCount() > 0) {
				String value = valueNode.getChildren().get(0).getText();
				setSingleValue(value);				
			}
		}
	}

	/**
	 * Flag to tell the viewer whether to do spell check
	 */
	public boolean isDoNotSpellCheck ()
	{
		return (getFlags () & 0x40000) != 0;
	}

	/**
	 * Gets whether the this ChoiceField should be a combo box
	 * 
	 * @return Whether the CO bit in the FFs field is true
	 */
	public boolean isCombo ()
	{
		return (getFlags () & 0x200000) != 0;
	}
	
	/**
	 * Gets whether the ChoiceField should not be editable
	 * 
	 * @return Whether the Edit bit in the FFs field is not set
	 */
	public boolean isNotEditable ()
	{
		// True when the bit is clear, the opposite of the other getters.
		return (getFlags () & 0x400000) == 0;
	}
	
	/**
	 * Gets whether changes in selection should be committed
	 * 
	 * @return Whether the COSC bit is set
	 */
	public boolean isCommitOnSelChange ()
	{
		return (getFlags () & 0x4000000) != 0;
	}
	
	public String getDefaultValue() {
		PdfObject obj = dictionary.get("DV");
		if (obj != null) {
			return obj.stringValue();
		}
		return null;
	}
	
	/**
	 * 
	 * @return the first value in this ChoiceField
	 */
	public String getFirstValue() {
		Vector kids = getKids();
		if (kids != null && kids.size() > 0) {
			// Assumes the selected values are Strings.
			return (String)kids.get(0);
		}
		return null;
	}

}
