/*
 * Builds the annotation toolbar on top of the base viewer toolbar: setup lets Toolbar add its own
 * controls first, then appends the new-document and save buttons, a divider and the tool buttons,
 * each through add so they share wrap-content layout. The getters hand the buttons out so the
 * owner can attach click handling and selection state, since this class sets no listeners itself.
 */
package com.solvalio.notes.views;

import android.content.Context;
import android.widget.ImageButton;

import com.solvalio.viewer.Side;
import com.solvalio.viewer.views.DividerView;
import com.solvalio.viewer.views.Toolbar;
import com.solvalio.viewer.views.custombuttons.QImageButton;
import com.solvalio.viewer.views.custombuttons.QImageButtonSelectable;

/**
 * The viewer toolbar plus the annotation tools, new document and save. Tool buttons show as
 * selected while their tool is active.
 */
public class ToolbarNotes extends Toolbar {

	/**
	 * Assigned only in setup and given no initializers, so values set there stay even if setup
	 * runs while the Toolbar constructor is still in progress. Before setup runs, the getters
	 * return null.
	 */
	private ImageButton noteButton, highlightButton, textButton, inkButton, stampButton,
			freeTextButton, caretButton, penButton, textHighlightButton, underlineButton,
			strikeOutButton, signatureButton, extraToolButton, newDocumentButton, saveButton;

	public ToolbarNotes(Context c, Side toolbarSide) {
		super(c, toolbarSide);
	}

	@Override
	protected void setup(Context c, Side toolbarSide) {
		// Base controls go in first, so every button below follows them in the toolbar's child
		// order.
		super.setup(c, toolbarSide);

		newDocumentButton = add(new QImageButton(c, "newdocument"));
		saveButton = add(new QImageButton(c, "save"));
		// Added directly rather than through add, so the divider keeps its own layout parameters
		// and has no getter.
		addView(new DividerView(c));
		noteButton = add(new QImageButtonSelectable(c, "square"));
		highlightButton = add(new QImageButtonSelectable(c, "circle"));
		textButton = add(new QImageButtonSelectable(c, "line"));
		inkButton = add(new QImageButtonSelectable(c, "ink"));
		penButton = add(new QImageButtonSelectable(c, "pen"));
		stampButton = add(new QImageButtonSelectable(c, "stickynote"));
		freeTextButton = add(new QImageButtonSelectable(c, "freetext"));
		caretButton = add(new QImageButtonSelectable(c, "typewriter"));
		textHighlightButton = add(new QImageButtonSelectable(c, "texthighlight"));
		underlineButton = add(new QImageButtonSelectable(c, "underline"));
		strikeOutButton = add(new QImageButtonSelectable(c, "strikeout"));
		signatureButton = add(new QImageButtonSelectable(c, "signature"));
		// A plain QImageButton like new document and save, so unlike the tool buttons above it
		// this one has no selected state.
		extraToolButton = add(new QImageButton(c, "extratool"));
	}

	/**
	 * Gives each button wrap-content size and returns the same button, so it can be created, added
	 * and stored in one line.
	 */
	private ImageButton add(ImageButton b) {
		b.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(b);
		return b;
	}

	public ImageButton getNoteButton() {
		return noteButton;
	}

	public ImageButton getHighlightButton() {
		return highlightButton;
	}

	public ImageButton getTextButton() {
		return textButton;
	}

	public ImageButton getInkButton() {
		return inkButton;
	}

	public ImageButton getStampButton() {
		return stampButton;
	}

	public ImageButton getFreeTextButton() {
		return freeTextButton;
	}

	public ImageButton getCaretButton() {
		return caretButton;
	}

	public ImageButton getPenButton() {
		return penButton;
	}

	public ImageButton getTextHighlightButton() {
		return textHighlightButton;
	}

	public ImageButton getUnderlineButton() {
		return underlineButton;
	}

	public ImageButton getStrikeOutButton() {
		return strikeOutButton;
	}

	public ImageButton getSignatureButton() {
		return signatureButton;
	}

	public ImageButton getExtraToolButton() {
		return extraToolButton;
	}

	public ImageButton getNewDocumentButton() {
		return newDocumentButton;
	}

	public ImageButton getSaveButton() {
		return saveButton;
	}
}
