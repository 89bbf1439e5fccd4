/*
 * Builds a Form XObject that is drawn into like a page. The constructor makes a ContentWriter the
 * page dictionary and gives it the Form keys and a BBox taken from the bounds. Rendering goes
 * through a RotatedPageRenderer that writes into that same writer. Images are added through the
 * inherited page methods and placed with drawImage, and the accumulated content is read back
 * uncompressed through getContentsStream.
 */
package com.solvalio.android.pdf.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.render.PageRenderer;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.render.RenderSettings;
import com.solvalio.android.render.RotatedPageRenderer;

public class FormCanvas extends PdfPage {
	private PdfPage parentCanvas;

	public FormCanvas(PdfDocument dc, PdfPage parent, RectF bounds) {
		super(dc, bounds.width(), bounds.height());
		this.parentCanvas = parent;
		mediaBox = bounds;
		Matrix m = new Matrix();
		// The writer's base matrix translates by the form height, so its path methods flip y
		// against that height: height 100 and y 20 give 80.
		m.preTranslate(0, bounds.height());

		pageDict = new ContentWriter(m, this);
		pageDict.put("Type", new PdfName("XObject"));
		pageDict.put("Subtype", new PdfName("Form"));
		pageDict.put("FormType", new PdfInteger(1));
		PdfArray bbox = new PdfArray();

		bbox.add(new PdfReal(bounds.left));
		bbox.add(new PdfReal(bounds.top));
		bbox.add(new PdfReal(bounds.right));
		bbox.add(new PdfReal(bounds.bottom));
		pageDict.put("BBox", bbox);
	}

	@Override
	public ImageResource addImage(Bitmap bitmap, RenderSettings renderSettings) throws PdfException {
		return super.addImage(bitmap, renderSettings);
	}

	@Override
	public ImageResource addImageFile(String fileName, String maskFileName) throws PdfException {
		return super.addImageFile(fileName, maskFileName);
	}

	public void drawBitmap(Bitmap bitmap, ContentWriter content, int width, int height) {

		RenderSettings renderSettings = new RenderSettings();
		// If adding the image fails, the error is logged and swallowed, so nothing is drawn and
		// the caller is not told.
		try {
			ImageResource imgR = addImage(bitmap, renderSettings);

			// The matrix maps the image's unit square to width by height at the crop box. Unit y 0
			// and 1 go to bottom minus height and to bottom, so bottom 100 and height 100 give 0
			// to 100, and x runs from left to left plus width; drawImage then prepends the
			// writer's matrix.
			float[] values = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
			values[0] = 1.0f;
			values[4] = -1.0f;
			values[Matrix.MTRANS_X] = this.getCropBox().left;
			values[Matrix.MTRANS_Y] = this.getCropBox().bottom;
			Matrix matrix = new Matrix();
			matrix.setValues(values);
			matrix.preTranslate(0, height);
			matrix.preScale(width, -height);
			content.drawImage(imgR, null, matrix);

		} catch (PdfException e) {
			LicenseChecker.logError(e);
		}
	}

	/**
	 * Same placement and error handling as drawBitmap, for an image loaded from a file name and a
	 * mask file name.
	 */
	public void drawResource(String fileName, String maskFileName, ContentWriter content, int width, int height) {
		try {
			ImageResource imgR = addImageFile(fileName, maskFileName);

			float[] values = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
			values[0] = 1.0f;
			values[4] = -1.0f;
			values[Matrix.MTRANS_X] = this.getCropBox().left;
			values[Matrix.MTRANS_Y] = this.getCropBox().bottom;
			Matrix matrix = new Matrix();
			matrix.setValues(values);
			matrix.preTranslate(0, height);
			matrix.preScale(width, -height);
			content.drawImage(imgR, null, matrix);

		} catch (PdfException e) {
			LicenseChecker.logError(e);
		}
	}

	@Override
	public PageRenderer createRenderContext() {
		return getOutputStream();
	}

	@Override
	public PeekingInputStream getContentsStream() {
		// Reads the uncompressed buffer from its start, with the closing Q.
		return new PeekingInputStream(loadAnnotations().getDecodedStream());
	}

	public PdfDictionary getContentsArray() {
		return pageDict;
	}

	public ContentWriter loadAnnotations() {
		// The cast holds as long as pageDict is still the ContentWriter set in the constructor.
		return (ContentWriter) pageDict;
	}

	/**
	 * Each call returns a new renderer, but all of them write into the same ContentWriter.
	 */
	public RotatedPageRenderer getOutputStream() {
		ContentWriter contents = loadAnnotations();
		return new RotatedPageRenderer(this, contents);
	}

}
