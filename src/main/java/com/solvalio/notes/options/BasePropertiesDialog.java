/*
 * Base for tabbed annotation property dialogs: a Properties tab with a colour button and a
 * transparency field, a Note tab with a multi-line editor, and a Set button below, all inside a
 * ScrollView. The constructor builds the layout, then loadValues copies the annotation's colour,
 * line width, opacity and contents into fields and widgets. The colour button opens a
 * ColorPickerDialog whose dismiss listener writes newColor. Set runs saveValues, which writes back
 * only values that differ from the loaded ones; only when something changed does it call the
 * subclass's onApply and redraw the view.
 */
package com.solvalio.notes.options;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solvalio.android.pdf.annotations.widgets.ContentAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.notes.dialog.ColorPickerDialog;
import com.solvalio.notes.views.FormattedEditText;
import com.solvalio.notes.views.priv.ColorButton;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.annotation.AnnotationView;

import java.util.Vector;

public abstract class BasePropertiesDialog extends Dialog implements
		View.OnClickListener {

	protected TabHost tabHost;
	protected PdfAnnotation annotation;
	protected ViewGroup contentLayout;
	protected Button setButton;
	protected ColorButton colorButton;
	protected EditText widthEdit;
	protected EditText transparencyEdit;
	protected EditText noteEdit;
	/**
	 * Field initialisers run after Dialog's constructor, so getContext() is already available
	 * here.
	 */
	protected int padding = ViewUtils.dpToPx(5,getContext());
	/**
	 * colorValue, widthValue, transparencyValue and noteText hold the values loaded from the
	 * annotation; saveValues compares the edited values against them.
	 */
	protected int colorValue;
	protected int widthValue;
	protected int transparencyValue;
	/**
	 * Colour chosen in the picker, written by ColorDialogDismissListener; it equals colorValue
	 * until a selection is made.
	 */
	protected int newColor;
	protected String noteText;
	protected AnnotationView pdfView;
	protected Activity activity;
	protected boolean readOnly;

	public BasePropertiesDialog(Activity context, AnnotationView pdfView, boolean readOnly) {
		super(context);
		setCanceledOnTouchOutside(true);
		this.readOnly = readOnly;

		activity = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (pdfView != null)
			this.annotation = (PdfAnnotation) pdfView.getAnnotation();

		
		this.pdfView = pdfView;
		
		// loadValues dereferences annotation, so construction needs a non-null pdfView whose
		// annotation is a ContentAnnotation.
		setContentView(buildLayout());				

		loadValues();
		
	}

	/**
	 * Called from onClick after saveValues reports a change and before the view is redrawn.
	 */
	protected abstract void onApply();

	protected void loadValues() {
		int color = annotation.getAnnotationColor();
		// Color.rgb forces alpha to 255, so colorValue keeps only RGB; opacity is carried
		// separately by the transparency percentage.
		newColor = colorValue = Color.rgb(Color.red(color), Color.green(color),
				Color.blue(color));

		widthValue = (int) annotation.getLineWidth();
		// Alpha 0 to 255 maps to transparency 100 to 0 percent, truncated: alpha 128 gives 128 /
		// 2.55 = 50.2, so 100 - 50.2 = 49.8, stored as 49.
		transparencyValue = (int) (100 - (Color.alpha(color) / 2.55f));

		noteText = ((ContentAnnotation) annotation).getContents();

		// MULTIPLY tints the button background with the annotation colour.
		getColorButton().getBackground().setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY);
		getWidthEdit().setText("" + widthValue);
		getTransparencyEdit().setText("" + transparencyValue);		
	}

	protected boolean saveValues() {
		boolean somethingChanged;

		// An empty or non-numeric entry leaves the value at 0, which is then applied if the loaded
		// width was not 0.
		int newWidth = 0;
		try {
			newWidth = Integer.parseInt(widthEdit.getText().toString());
		} catch (NumberFormatException e) {
		}

		somethingChanged = false;
		try {

			if (widthValue != newWidth) {
				somethingChanged = true;
				annotation.setLineWidth(newWidth);
				somethingChanged = true;
			}
		} catch (NumberFormatException nfe) {
		}

		// Same parsing rule as for width: unparsable text counts as 0.
		int newTransparency = 0;
		try {
			newTransparency = Integer.parseInt(transparencyEdit.getText().toString());
		} catch (NumberFormatException e) {
		}

		try {
			// Writing only when the integer changed avoids a rounding round trip: 49 would save as
			// (100 - 49) * 2.55 = 130.05, opacity 130, not the original 128.
			if (transparencyValue != newTransparency) {
				somethingChanged = true;
				
				annotation.setOpacity((int) ((100 - newTransparency) * 2.55f));
				somethingChanged = true;
			}
		} catch (NumberFormatException nfe) {
		}

		if (colorValue != newColor) {
			annotation.setAnnotationColor(newColor);
			somethingChanged = true;
		}

		// The note editor gets a parent only through the Note tab content, so if that tab's
		// content was never created the annotation's contents are left untouched.
		if (noteEdit.getParent() != null) {
			String newText = ""; //$NON-NLS-1$
			if (noteEdit.getText() != null && noteEdit.getText().toString() != null)
				newText = noteEdit.getText().toString();

			// A null noteText never equals newText, so in that case the contents are written
			// whenever the editor is attached, even when the text is empty.
			if (!newText.equals(noteText)) {
				((ContentAnnotation)annotation).setContents(newText);
				somethingChanged = true;
			}
		}

		// Returns whether any setter was called, which gates onApply and the redraw in onClick.
		return somethingChanged;
	}

	protected View buildLayout() {

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		getSetButton().setLayoutParams(params);

		layout.addView(getTabHost());
		layout.addView(getSetButton());

		// The ScrollView lets the Set button be scrolled to when the tabs are taller than the
		// window.
		ScrollView scroller = new ScrollView(getContext());
		scroller.addView(layout);

		return scroller;

	}

	public TabHost getTabHost() {
		if (tabHost == null) {
			TabWidget tw = new TabWidget(getContext());
			// TabHost.setup() finds its tab widget and content frame by these framework ids, so
			// both must be inside the host before setup runs.
			tw.setId(android.R.id.tabs);
			tw.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			FrameLayout tcw = new FrameLayout(getContext());
			tcw.setId(android.R.id.tabcontent);
			tcw.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));

			LinearLayout inner = new LinearLayout(getContext());
			inner.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			inner.setLayoutParams(params);

			inner.addView(tw);
			inner.addView(tcw);

			tabHost = new TabHost(getContext(), null);

			inner.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tabHost.setId(android.R.id.tabhost);
			tabHost.addView(inner);

			// setup must precede addTab.
			tabHost.setup();

			Vector<TabSpec> specs = createTabSpecs();
			for (TabSpec spec : specs) {
				tabHost.addTab(spec);
			}

			// Halves each tab indicator's height after addTab has created the indicators.
			for (int i = 0; i < tw.getChildCount(); ++i) {
				tw.getChildAt(i).getLayoutParams().height = tw
						.getChildAt(i).getLayoutParams().height / 2;
			}

			getPropertiesContent().measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			getNoteEdit().measure(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			int maxWidth = getPropertiesContent().getMeasuredWidth();
			// The content frame is sized to the measured properties content, so the note editor is
			// shown in a frame of that same size.
			tcw.setLayoutParams(new LinearLayout.LayoutParams(
					getPropertiesContent().getMeasuredWidth(),
					getPropertiesContent().getMeasuredHeight()));

		}
		return tabHost;
	}

	/**
	 * Protected so subclasses can override it to add or replace tabs; the tags tabprops and
	 * tabnotescontents identify the two default tabs.
	 */
	protected Vector<TabSpec> createTabSpecs() {
		Vector<TabSpec> tabSpecs = new Vector<TabSpec>();
		TabSpec tabSpec = tabHost.newTabSpec("tabprops"); //$NON-NLS-1$
		tabSpec.setIndicator(StringProvider.getString("properties")); //$NON-NLS-1$
		tabSpec.setContent(new PropertiesTabFactory(this));
		tabSpecs.add(tabSpec);

		tabSpec = tabHost.newTabSpec("tabnotescontents"); //$NON-NLS-1$
		tabSpec.setIndicator(StringProvider.getString("note")); //$NON-NLS-1$
		tabSpec.setContent(new NoteTabFactory(this));
		tabSpecs.add(tabSpec);

		return tabSpecs;
	}

	protected View createNoteTabView() {
		// Fills the editor only when there is saved text and the editor is still empty, so
		// reopening the tab keeps what the user typed; the posted NoteTextUpdater sets the text on
		// a later pass of the UI message loop.
		if (!ViewUtils.isBlank(noteText) && ViewUtils.isBlank(getNoteEdit().getText().toString()))
			getNoteEdit().post(new NoteTextUpdater(this));

		return getNoteEdit();
	}

	protected ViewGroup getPropertiesContent() {
		if (contentLayout == null) {

			
			int buttonSize = ViewUtils.dpToPx(ViewUtils.buttonSize, getContext());
			int buttonMargin = ViewUtils.dpToPx(ViewUtils.buttonMargin, getContext());
			int doubleMargin = ViewUtils.dpToPx(2, getContext());

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			contentLayout = new LinearLayout(getContext());
			((LinearLayout) contentLayout)
					.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setLayoutParams(params);

			LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			colorLayoutParams.setMargins(padding, padding, padding, doubleMargin);
			LinearLayout colorLayout = new LinearLayout(getContext());
			colorLayout.setLayoutParams(colorLayoutParams);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Colour row: the label takes the spare width through weight 1, while the button keeps
			// its fixed size with weight 0.
			layoutParams2.weight = 1;
			TextView colorTextView = new TextView(getContext());
			colorTextView.setText(StringProvider.getString("color")); //$NON-NLS-1$
			colorTextView.setTextColor(Color.LTGRAY);
			colorTextView.setLayoutParams(layoutParams2);
			colorTextView.setGravity(Gravity.CENTER_VERTICAL);
			colorLayout.addView(colorTextView);

			layoutParams2 = new LinearLayout.LayoutParams(buttonSize,
					buttonMargin);
			layoutParams2.weight = 0;
			getColorButton().setLayoutParams(layoutParams2);
			colorLayout.addView(getColorButton());

			contentLayout.addView(colorLayout);

			
			LinearLayout.LayoutParams transparencyLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			transparencyLayoutParams.setMargins(padding, 0, padding, padding);
			LinearLayout transparencyLayout = new LinearLayout(getContext());
			transparencyLayout.setLayoutParams(transparencyLayoutParams);
			LinearLayout.LayoutParams transparencyTextLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			transparencyTextLayoutParams.weight = 1;
			// The 70 dp right margin on the label matches the 70 dp width of the transparency
			// field beside it.
			transparencyTextLayoutParams.rightMargin = ViewUtils.dpToPx(70,getContext());
			TextView transparencyTextBox = new TextView(getContext());
			transparencyTextBox
					.setText(StringProvider.getString("transparencypercent")); //$NON-NLS-1$
			transparencyTextBox.setTextColor(Color.LTGRAY);
			transparencyTextBox.setLayoutParams(transparencyTextLayoutParams);
			transparencyTextBox.setGravity(Gravity.CENTER_VERTICAL);
			transparencyLayout.addView(transparencyTextBox);

			getTransparencyEdit().setLayoutParams(
					new LinearLayout.LayoutParams(ViewUtils.dpToPx(70,getContext()),
							LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) getTransparencyEdit()
					.getLayoutParams()).weight = 0;
			transparencyLayout.addView(getTransparencyEdit());

			contentLayout.addView(transparencyLayout);
		}
		return contentLayout;
	}

	public EditText getWidthEdit() {
		if (widthEdit == null) {
			widthEdit = new FormattedEditText(getContext(), 0,100);
		}
		return widthEdit;
	}

	public ColorButton getColorButton() {
		if (colorButton == null) {
			colorButton = new ColorButton(getContext());
			colorButton.setOnClickListener(this);
		}
		return colorButton;
	}

	public Button getSetButton() {
		if (setButton == null) {
			setButton = new Button(getContext());
			setButton.setText(StringProvider.getString("set")); //$NON-NLS-1$
			setButton.setOnClickListener(this);
		}
		return setButton;
	}

	public EditText getNoteEdit() {
		if (noteEdit == null) {
			noteEdit = new EditText(getContext());
			noteEdit.setSingleLine(false);
			noteEdit.setGravity(Gravity.TOP);
		}
		return noteEdit;
	}

	public EditText getTransparencyEdit() {
		if (transparencyEdit == null) {
			transparencyEdit = new FormattedEditText(getContext(), 0,100);
		}
		return transparencyEdit;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(setButton)) {

			// Set always dismisses; the annotation is only notified and redrawn when saveValues
			// reports a change.
			if (saveValues()){
				onApply();
				if (pdfView != null){
					pdfView.postInvalidate();
					pdfView.requestLayout();
				}
			}
			dismiss();

			
		} else if (v.equals(colorButton)) {
			// The picker's result is read in its dismiss listener, since show() returns
			// immediately.
			@SuppressWarnings("deprecation")
			ColorPickerDialog colorDialog = new ColorPickerDialog(getContext(), false);
			colorDialog.setOnDismissListener(new ColorDialogDismissListener(this, colorDialog));
			colorDialog.show();
		}
		
	}

}
