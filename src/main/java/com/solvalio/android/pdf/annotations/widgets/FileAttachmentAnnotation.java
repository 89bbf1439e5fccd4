package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.util.BitmapLoader;
import com.solvalio.android.pdf.annotations.SquareAnnotation;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;

public class FileAttachmentAnnotation extends PdfAnnotation implements
		SquareAnnotation {
	private String contents;
	private String iconName = "Paperclip"; //$NON-NLS-1$
	/**
	 * All four icons are decoded for each instance as field initializers. This runs before the
	 * constructor body, so setAnnotationColor there can already pick among them.
	 */
	private Bitmap paperclipIcon = BitmapLoader.decodeStream( getClass().getResourceAsStream("/assets/images/render/attach24.png")); //$NON-NLS-1$
	private Bitmap pinIcon = BitmapLoader.decodeStream( getClass().getResourceAsStream("/assets/images/render/pingreen24.png")); //$NON-NLS-1$
	private Bitmap tagIcon = BitmapLoader.decodeStream( getClass().getResourceAsStream("/assets/images/render/label24.png")); //$NON-NLS-1$
	private Bitmap graphIcon = BitmapLoader.decodeStream( getClass().getResourceAsStream("/assets/images/render/graph24.png")); //$NON-NLS-1$

	/**
	 * The paperclip icon is the starting icon, matching the default icon name.
	 */
	private Bitmap currentIcon = paperclipIcon;

	public FileAttachmentAnnotation(float pageHeight) {
		super(pageHeight);
		setAnnotationColor(Color.BLUE);
		// The annotation is marked locked, no-rotate and no-zoom from creation.
		setPrintable(true);
		setNoRotate(true);
		setNoZoom(true);
	}

	@Override
	public void drawAppearance(ContentWriter strmOut,
			FormCanvas frmCanvas) {
	}

	/**
	 * Loads the contents and the icon name of the annotation
	 */
	@Override
	protected void readFromDictionary(PdfDictionary dict,
			ViewerContext infoProvider, PageResources pageRes, DestinationTable dests, float pageHeight) {
		
		String contents = null;
		if (dict.get("Contents") != null) //$NON-NLS-1$
			contents = ((PdfString) dict.get("Contents")).getString(); //$NON-NLS-1$
		
		// A missing Name entry falls back to the paperclip icon name.
		String name = "Paperclip"; //$NON-NLS-1$
		if (dict.get("Name") != null) //$NON-NLS-1$
			name = ((PdfName) dict.get("Name")).getName(); //$NON-NLS-1$

		PdfDictionary fs = (PdfDictionary) dict.get("FS"); //$NON-NLS-1$
		if (fs != null) {
			PdfString path = (PdfString) fs.get("F"); //$NON-NLS-1$
			if (path != null)
				path.getString();
			PdfDictionary efs = (PdfDictionary) fs.get("EF"); //$NON-NLS-1$
			if (efs != null) {
				PdfStream embedded = (PdfStream) efs.get("F"); //$NON-NLS-1$
			}
		}
		
		this.contents = contents;
		// Only the name changes here. currentIcon follows it after updateIcon runs, for example
		// through setAnnotationColor.
		this.iconName = name;
	}

	/**
	 * Used to paint the annotation
	 */
	@Override
	public void draw(Canvas canvas, boolean paint) {
		// In this class getPicture always returns null, so the icon branch is the one that runs.
		if( getPicture() != null ){
			canvas.drawPicture(getPicture());
		} else {
			if (currentIcon == null)
				updateIcon();
			 Paint opacity = new Paint();
			 // Only the alpha of the annotation colour is applied to the bitmap. Its RGB part has no
			 // effect on the icon.
			 opacity.setAlpha(Color.alpha(getAnnotationColor()));
			 // An identity matrix draws the icon at the canvas origin.
			 canvas.drawBitmap(currentIcon, new Matrix(), opacity);
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.annotations.widgets.PdfAnnotation#isHidden()
	 */
	@Override
	public boolean isHidden() {
		// Always reports visible, whatever flags the dictionary holds.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solvalio.android.pdf.annotations.widgets.PdfAnnotation#setAnnotationColor()
	 */
	@Override
	public void setAnnotationColor(int color) {
		super.setAnnotationColor(color);
		// Any colour change also re-picks the icon from the current name.
		updateIcon();
	}
	
	/*
	 * (non-Javadoc)
	 * Used to free the image if the object is being collected
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() {
		currentIcon.recycle();
		graphIcon.recycle();
		paperclipIcon.recycle();
		pinIcon.recycle();
		tagIcon.recycle();
	}

	/*
	 * (non-Javadoc)
	 * Get the bounds of the annotation
	 * 
	 * @see com.solvalio.android.pdf.annotations.widgets.PdfAnnotation#getBounds()
	 */
	@Override
	public RectF getBounds() {
		if( getPicture() != null )
			return new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
		else
			return new RectF(bounds.left, bounds.top, bounds.left + 24, bounds.top + 24);
}

	/**
	 * Updates the annotation icon used 
	 */
	public void updateIcon() {
		// Graph, Paperclip and Tag map to their own icons. Every other name falls back to the pin
		// icon.
		if (PdfValueUtils.equalStrings(getIconName(), "Graph")) //$NON-NLS-1$
			currentIcon = graphIcon;
		else if (PdfValueUtils.equalStrings(getIconName(), "Paperclip")) //$NON-NLS-1$
			currentIcon = paperclipIcon;
		else if (PdfValueUtils.equalStrings(getIconName(), "Tag")) //$NON-NLS-1$
			currentIcon = tagIcon;
		else
			currentIcon = pinIcon;
	}

	/**
	 * Get a string matching the name of the icon used for the annotation
	 * @return the value of the mapping 
	 */
	public String getIconName() {
		return iconName;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.annotations.widgets.PdfAnnotation#getDefaultSubject()
	 */
	@Override
	public String getDefaultSubject() {
		return "File Attachment"; //$NON-NLS-1$
	}

	@Override
	public String getSubtype() {
		return "FileAttachment"; //$NON-NLS-1$
	}

	@Override
	public Picture getPicture() {
		return null;
	}
}
