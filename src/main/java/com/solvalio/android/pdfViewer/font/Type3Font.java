/*
 * Renders Type 3 fonts, whose glyphs are content streams. Each CharProc named in the encoding
 * Differences is rendered once into an Android Picture and stored by glyph name, and glyphNames
 * maps single-byte codes to those names. Widths are the pictures' recorded widths in glyph space;
 * measureGlyph adjusts them per code, and fontMatrix scaled by the font size in scale carries them
 * into text space. drawText replays the pictures on a canvas under the same transform, and
 * withSize reuses the rendered pictures, changing only the size.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.content.PictureRenderer;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.util.GraphicsUtils;

import java.util.Enumeration;
import java.util.Hashtable;

public class Type3Font extends Font {
	/**
	 * Font size; getReverseMap returns it, and every glyph-to-text conversion pre-scales
	 * fontMatrix by it.
	 */
	private float scale;
	/**
	 * Recording resolution for PictureRenderer, read only while loadGlyphs renders.
	 */
	private int resolution;
	private Matrix fontMatrix;
	private Hashtable<String, Picture> glyphPictures;
	private String[] glyphNames = new String[256];
	/**
	 * Font bounding box; after construction it is mapped through fontMatrix into text units per
	 * unit of size.
	 */
	private RectF bbox;

	public Type3Font(PdfDictionary fontDict, String fontName, Encoding encoding, float scale, ViewerContext viewerContext, PageResources resources, int resolution) throws PdfException {
		super(fontName, encoding);
		this.scale = scale;

		this.resolution = resolution;

		PdfArray matrix = (PdfArray) fontDict.get("fontmatrix");
		fontMatrix = new Matrix();
		fontMatrix.setValues(GraphicsUtils.matrixValues(PdfValueUtils.toFloat(matrix.getObject(0)), PdfValueUtils.toFloat(matrix.getObject(1)), PdfValueUtils.toFloat(matrix.getObject(2)), PdfValueUtils.toFloat(matrix.getObject(3)), PdfValueUtils.toFloat(matrix.getObject(4)),
				PdfValueUtils.toFloat(matrix.getObject(5))));

		PdfArray fbox = (PdfArray) fontDict.get("fontbbox");
		bbox = new RectF(PdfValueUtils.toFloat(fbox.getObject(0)), PdfValueUtils.toFloat(fbox.getObject(1)), PdfValueUtils.toFloat(fbox.getObject(2)), PdfValueUtils.toFloat(fbox.getObject(3)));

		// A bbox with zero width or height is rebuilt from the glyph picture sizes inside
		// loadGlyphs.
		loadGlyphs(fontDict, viewerContext, resources, bbox.width() == 0 || bbox.height() == 0);

		if (fontMatrix != null) {
			// With a 0.001 matrix, a box of 0 0 1000 1000 maps to 0..1.
			fontMatrix.mapRect(bbox, bbox);
		}
	}

	/**
	 * Used by withSize; every argument is stored by reference, so the copy shares it with the
	 * original.
	 */
	private Type3Font(String name, Encoding encoding, float scale, Matrix fontMatrix, Hashtable<String, Picture> glyphPictures, String glyphNames[], RectF bbox) {
		super(name, encoding);

		this.scale = scale;
		this.fontMatrix = fontMatrix;
		this.glyphPictures = glyphPictures;
		this.glyphNames = glyphNames;
		this.bbox = bbox;
	}

	/**
	 * Extract the horizontal scale of the font matrix.
	 */
	final float getMatrixScale() {
		float[] fv = new float[9];
		fontMatrix.getValues(fv);
		return fv[0];
	}

	private void loadGlyphs(PdfDictionary fontDict, ViewerContext viewerContext, PageResources resources, boolean customBBox) throws PdfException {
		PdfDictionary charProcs = (PdfDictionary) fontDict.get("charprocs");

		PdfArray differences = (PdfArray) ((PdfDictionary) fontDict.get("Encoding")).get("Differences");

		PageResources pr = new PageResources(resources, (PdfDictionary) fontDict.get("Resources"));

		glyphNames = new String[256];
		glyphPictures = new Hashtable<String, Picture>();

		// Differences is read as runs: an integer sets the next code, and each following name
		// takes consecutive codes, so [65 /A /B 97 /a] assigns 65, 66 and 97. The first element is
		// read as the starting integer.
		int index = PdfValueUtils.toInt(differences.getObject(0));
		for (int c = 1; c < differences.size(); c++) {
			PdfObject obj = differences.getObject(c);
			if (obj instanceof PdfInteger) {
				index = PdfValueUtils.toInt(obj);
			} else {
				String name = ((PdfName) obj).getName();
				// Codes outside 0..255 get no name slot, but their procedure is still rendered and
				// stored by name.
				if (index >= 0 && index < glyphNames.length) {
					glyphNames[index] = name;
				}
				PdfStream glyph = (PdfStream) charProcs.getExact(name);
				// Some PDF files don't have their character procedures defined.
				if (glyph != null) {
					// The font's Resources are layered over the page resources; a name listed
					// twice is rendered twice, and the later picture replaces the earlier one.
					Picture p = PictureRenderer.renderPicture(pr, viewerContext, new PeekingInputStream(glyph.getDecodedStream()), resolution);
					glyphPictures.put(name, p);
				}
				index++;
			}
		}

		if (customBBox) {
			bbox = new RectF(0, 0, 0, 0);
			// Starting from an empty rectangle, each union with (width, height) grows the box from
			// 0,0 to the largest picture width and height.
			for (Enumeration<Picture> e = glyphPictures.elements(); e.hasMoreElements();) {
				Picture p = e.nextElement();
				bbox.union(p.getWidth(), p.getHeight());
			}
		}

	}

	/**
	 * Width the picture was recorded with, in glyph units, or 0 for a code with no name or no
	 * rendered procedure.
	 */
	float getGlyphWidth(char c) {
		if (c < glyphNames.length) {
			String glyph = glyphNames[c];
			if (glyph != null) {
				Picture gp = glyphPictures.get(glyph);
				if (gp != null)
					return gp.getWidth();
			}
		}
		return 0;
	}

	@Override
	public double getCode(char code) {
		float fw = measureGlyph(code, getGlyphWidth(code));

		// preScale applies the size before fontMatrix, so fw 500 at size 12 with a 0.001 matrix
		// maps to 6; mapPoints also adds the matrix's x translation.
		Matrix reverseMap = new Matrix(fontMatrix);
		reverseMap.preScale(scale, scale);

		float[] pt = new float[] { fw, 0 };
		reverseMap.mapPoints(pt);
		return pt[0];
	}

	@Override
	public double measureWidth(char[] chars, GraphicsState gs) {
		// This local shadows the field: it holds the matrix x scale, while this.scale below is the
		// font size.
		float scale = getMatrixScale();

		float width = 0;
		for (int c = 0; c < chars.length; c++) {
			// Character spacing is in text space. Dividing by size times matrix scale brings it
			// into glyph space: charSpacing 1 at size 10 with a 0.001 matrix adds 100.
			float sx = (float) (measureGlyph(chars[c], getGlyphWidth(chars[c])) + (gs.charSpacing / (getReverseMap() * scale)));

			// Word spacing applies only to code 32.
			if (chars[c] == ' ') {
				sx = (float) (sx + gs.wordSpacing / (getReverseMap() * scale));
			}
			width += sx;
		}

		Matrix reverseMap = new Matrix(fontMatrix);
		reverseMap.preScale(this.scale, this.scale);

		float[] pt = new float[] { width, 0 };
		reverseMap.mapPoints(pt);
		return pt[0];
	}

	@Override
	public double measureText(char[] chars, Transform transform) {
		float scale = getMatrixScale();

		float width = 0;
		for (int c = 0; c < chars.length; c++) {
			// Here the transform's x translation is added per character and its y translation per
			// space, each converted into glyph space as in measureWidth.
			float sx = (float) (measureGlyph(chars[c], getGlyphWidth(chars[c])) + (transform.getTranslateX() / (getReverseMap() * scale)));

			if (chars[c] == ' ') {
				sx = (float) (sx + transform.getTranslateY() / (getReverseMap() * scale));
			}
			width += sx;
		}

		Matrix reverseMap = new Matrix(fontMatrix);
		reverseMap.preScale(this.scale, this.scale);

		float[] pt = new float[] { width, 0 };
		reverseMap.mapPoints(pt);
		return pt[0];
	}

	/**
	 * Measure paint size of the character with given width in glyph space.
	 * 
	 * @param ch
	 *            Character code origin.
	 * @param width
	 *            Character code width in glyph space.
	 * @return The width of the character in text space.
	 */
	protected float measureGlyph(char ch, float width) {
		// The width is scaled to font size for Font.adjustWidth, and the result is divided back,
		// so it returns in the same units as width.
		return (float) ((super.adjustWidth(ch, width * scale)) / scale);
	}

	@Override
	public float drawText(char[] chars, Canvas canvas, GraphicsState gs, Matrix pt) {
		canvas.save();
		// Concatenating fontMatrix and then scaling by size makes pictures recorded in glyph units
		// draw at text size.
		canvas.concat(fontMatrix);
		canvas.scale(scale, scale);
		float tw = 0;
		for (int c = 0; c < chars.length; c++) {
			float w = 0;
			String glyph = chars[c] < glyphNames.length ? glyphNames[chars[c]] : null;
			if (glyph != null) {
				Picture gp = glyphPictures.get(glyph);
				if (gp != null) {
					// Each picture runs inside its own save, so its state cannot alter the advance
					// translation.
					int save = canvas.save();
					gp.draw(canvas);
					canvas.restoreToCount(save);
					w = gp.getWidth();
				}
			}

			// A code with no picture still advances by measureGlyph of width 0 plus spacing.
			float sw = measureGlyph(chars[c], w);
			float[] fv = new float[9];
			fontMatrix.getValues(fv);
			float sx = (float) (sw + (gs.charSpacing / fv[0]));
			if (chars[c] == ' ') {
				sx = (float) (sx + gs.wordSpacing / fv[0]);
			}
			tw += sx;
			canvas.translate(sx, 0);
		}
		canvas.restore();

		float[] fv = new float[9];
		fontMatrix.getValues(fv);
		float scaleX = fv[0];

		// Converts the advance to text space: tw 1000 with a 0.001 matrix at size 12 gives 12.
		return scaleX * scale * tw;
	}

	@Override
	public Font withSize(float size) {
		// Only the size changes, and the pictures, names, matrix and bbox are shared; resolution
		// stays 0 in the copy, which matters only to loadGlyphs, and that never runs for the copy.
		Type3Font f = new Type3Font(getName(), getEncoding(), size, fontMatrix, glyphPictures, glyphNames, bbox);
		f.cmap = cmap;
		f.firstChar = firstChar;
		f.lastChar = lastChar;
		f.widths = widths;
		f.defaultWidth = defaultWidth;
		return f;
	}

	@Override
	protected GlyphIterator mapChars(char[] chars) {
		return new Type3GlyphIterator(this, chars);
	}

	@Override
	public void setWidths(int firstChar, int lastChar, float[] widths) {
		this.firstChar = firstChar;
		this.lastChar = lastChar;

		// The array is copied element by element, so later changes to the caller's array do not
		// reach the font; null keeps the previous widths.
		if (widths != null) {
			this.widths = new float[widths.length];
			for (int w = 0; w < widths.length; w++) {
				this.widths[w] = widths[w];
			}
		}
	}

	@Override
	public float getReverseMap() {
		return scale;
	}

	@Override
	public float initRegistry() {
		// Box height, already in matrix units, times size: 1 at size 12 gives 12.
		return bbox.height() * getReverseMap();
	}

	protected String toText(char[] chars) {
		return getCMap() == null ? new String(encodeChars(chars)) : getCMap().decode(chars);
	}

	@Override
	public int getWritingMode() {
		// Type 3 glyphs are laid out horizontally only.
		return 0;
	}

	@Override
	public float getDescent() {
		return bbox.bottom * getReverseMap();
	}

	@Override
	public float getCapHeight() {
		return -bbox.top * getReverseMap();
	}

	/**
	 * @see com.solvalio.android.pdfViewer.font.Font#getXHeight()
	 */
	@Override
	protected float getXHeight() {
		return (float) (getCode((char) 32) / scale);
	}

	/**
	 * @see com.solvalio.android.pdfViewer.font.Font#getStemWidth()
	 */
	@Override
	protected float getStemWidth() {
		return getDescent() / scale;
	}

	/**
	 * @see com.solvalio.android.pdfViewer.font.Font#getItalicAngle()
	 */
	@Override
	protected float getItalicAngle() {
		return getCapHeight() / scale;
	}
}
