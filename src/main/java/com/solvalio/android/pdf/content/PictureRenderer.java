package com.solvalio.android.pdf.content;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfKeyword;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.images.BaseImage;

/**
 * Implements a renderer that records into a Picture.
 * 
 *
 */
public class PictureRenderer extends CanvasRenderer
{
	/** Picture */
	private Picture picture;

	/** 
	 * Creates the picture renderer.
	 */
	private PictureRenderer (PageResources resources, ViewerContext viewerContext, Canvas canvas, int pageIndex)
	{
		// Starts with an identity matrix and no canvas; nothing is drawn until setType3GlyphBounds
		// creates a recording canvas.
		super (resources, viewerContext, canvas, new Matrix ());
	}

	/**
	 * Renders the figure for a glyph in a type 3 font.
	 * @param ops The operations for the glyph.
	 * @param resources The glyph resources to search for resources.
	 * @param pageIndex The page number of this glyph.
	 * @return The recorded picture, or null if none was started.
	 * @throws PdfException 
	 */
	public static Picture renderPicture (PageResources resources, ViewerContext viewerContext, PositionTrackingStream ops, int pageIndex) throws PdfException
	{
		PictureRenderer renderer = new PictureRenderer (resources, viewerContext, null, pageIndex);
		renderer.processStream (ops);
		
		// Null when setType3GlyphBounds was never called, so there is no recording to end.
		if (renderer.picture != null) {
			renderer.picture.endRecording();	
		}
		
		return renderer.picture;
	}
	
	@Override
	protected void setType3GlyphBounds (float d0, RectF boundingBox )
	{
		picture = new Picture ();
		if (boundingBox != null) {
			// Width comes from the box width but height from its bottom: a box from 0,0 to
			// 10.2,12.5 records an 11 by 13 picture.
			canvas = picture.beginRecording((int) Math.ceil(boundingBox.width ()), 
							(int) Math.ceil(boundingBox.bottom)); 
		} else {
			// Without a bounding box the picture is ceil(d0) wide and 0 high.
			canvas = picture.beginRecording ((int) Math.ceil(d0), 0); 
		}
	}

	/**
	 * {@inheritDoc}
	 * @throws PdfException 
	 */
	@Override
	protected void paintPath (Path path, PdfKeyword op) throws PdfException
	{
		// Drawing ops that come before the bounds are set are dropped, since canvas is still null.
		if (canvas != null)
			super.paintPath (path, op);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void showTextArray (PdfArray array)
	{
		if (canvas != null)
			super.showTextArray (array);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void drawImage (BaseImage image)
	{
		if (canvas != null)
			super.drawImage (image);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void showGlyphs (char[] glyphs)
	{
		if (canvas != null)
			super.showGlyphs(glyphs);
	}
}
