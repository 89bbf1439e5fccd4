/*
 * Renders and measures text with an Android Typeface through a Paint that holds the font size.
 * drawText encodes the characters, flips the canvas into text space, and either places each glyph
 * at computed x positions or draws the whole run at once, for fill, stroke and clip as the
 * graphics state asks. It returns the advance scaled by textScale. Width measurement temporarily
 * enlarges the paint's text size, and withSize copies the font onto a new paint at another size.
 */
package com.solvalio.android.pdfViewer.font;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.document.Transform;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;

public class TypefaceFont extends Font {

    protected Typeface typeface;

    protected Paint paint;

    private Paint.FontMetrics metrics;

    private float fontSize;
    private float ascent;
    private float descent;

    public TypefaceFont(Typeface font, float fontSize, String fontName, Encoding encoding, FontDescriptor descriptor) {
        super(fontName, encoding);

        this.typeface = font;
        paint = new Paint();
        paint.setTypeface(typeface);
        // A size of zero or below leaves the paint at 12, but the field still records the given
        // value, and drawText reads it to flip negative sizes.
        if(fontSize > 0) {
            paint.setTextSize(fontSize);
        } else {
            paint.setTextSize(12);
        }

        metrics = paint.getFontMetrics();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        this.fontSize = fontSize;
        // Ascent and descent are stored as positive distances. Android reports ascent as negative.
        // Descriptor values are per 1000 units of the size, with the descent negated, so ascent
        // 800 at size 12 gives 9.6.
        if(descriptor == null) {
            this.ascent = -metrics.ascent;
            this.descent = metrics.descent;
        } else {
            this.ascent = descriptor.getAscent() / 1000f * fontSize;
            this.descent = -descriptor.getDescent() / 1000f * fontSize;
        }
    }

    /**
     * Used by withSize, which sets every other field itself.
     */
    private TypefaceFont(String crtFontName, Encoding baseEncoding) {
        super(crtFontName, baseEncoding);
    }

    /**
     * Sizes under 50 are measured at 100 and scaled back: at size 10 the factor is 10, so a
     * measurement of 300 returns 30. The original size is restored afterwards, so the paint is
     * unchanged for callers.
     */
    private float measureWidthFrom(char[] text, int start) {
        float currentTextSize = paint.getTextSize();
        float factor = 1f;
        if (currentTextSize < 50) {
            factor = 100 / currentTextSize;
            paint.setTextSize(100);
        }
        float width = paint.measureText(text, start, text.length) / factor;
        paint.setTextSize(currentTextSize);
        return width;
    }

    /**
     * Works like measureWidthFrom with an explicit count, but only enlarges sizes under 10.
     */
    float measureWidthRange(char[] text, int start, int length) {
        float currentTextSize = paint.getTextSize();
        float factor = 1f;
        if (currentTextSize < 10) {
            factor = 100 / currentTextSize;
            paint.setTextSize(100);
        }
        float width = paint.measureText(text, start, length) / factor;
        paint.setTextSize(currentTextSize);
        return width;
    }

    @Override
    public double getCode(char text) {
        return measureWidthFrom(new char[]{text}, 0);
    }

    @Override
    public double measureWidth(char[] text, GraphicsState gstate) {
        return measureWidthFrom(text, 0) * gstate.textScale;
    }

    @Override
    public double measureText(char[] text, Transform transform) {
        return measureWidthFrom(text, 0) * transform.getScale();
    }

    @Override
    public float drawText(char[] text, Canvas canvas, GraphicsState gstate, Matrix textRenderingMatrix) {
        canvas.save();
        int scalingFactor = 1;
        if(this.fontSize < 0) {
            scalingFactor = -1;
        }
        // The y flip turns PDF's upward text space into the canvas's downward one, and a negative
        // font size flips once more. The matrix gets the same scale so clip paths line up with the
        // drawn glyphs.
        canvas.scale((float)gstate.textScale, -1 * scalingFactor);
        if(textRenderingMatrix != null) {
            textRenderingMatrix.preScale((float)gstate.textScale, -1 * scalingFactor);
        }
        char[] toDraw = encodeChars(text);
        float width;
        // Per-glyph placement needs one input char per encoded char, because text[i] is paired
        // with toDraw[i]. Otherwise the run is drawn in a single call.
        if ((hasPositions() || gstate.charSpacing != 0 || gstate.wordSpacing != 0) && text.length == toDraw.length) {

            float x = 0;
            float[] xy = new float[toDraw.length * 2];
            for (int i = 0; i < toDraw.length; i++) {
                xy[i * 2] = x;
                // Each advance is the adjusted glyph width plus charSpacing, plus wordSpacing after a space.
                // Two 5-wide glyphs with charSpacing 1 sit at 0 and 6, for a total width of 12.
                x += adjustWidth(text[i], measureWidthRange(toDraw, i, 1));
                x += gstate.charSpacing;
                if(text[i] == ' ') {
                    x += gstate.wordSpacing;
                }
            }
            width = x;

            if(gstate.isFill()) {
                // The graphics state's paints carry color and style, so size and typeface are
                // copied onto them before drawing.
                gstate.getFillPaint().setTextSize(paint.getTextSize());
                gstate.getFillPaint().setTypeface(typeface);
                canvas.drawPosText(toDraw, 0, toDraw.length, xy, gstate.getFillPaint());
            }

            if(gstate.isStroke()) {
                gstate.getStrokePaint().setTextSize(paint.getTextSize());
                gstate.getStrokePaint().setTypeface(typeface);
                canvas.drawPosText(toDraw, 0, toDraw.length, xy, gstate.getStrokePaint());
            }

            if(gstate.isClip()) {
                Path textPath = new Path();
                // Each glyph outline is taken at its own x offset and merged into one path that is
                // added to the clip.
                for (int i = 0; i < toDraw.length; i++) {
                    Path glyphPath = new Path();
                    paint.getTextPath(toDraw, i, 1, xy[i * 2], 0, glyphPath);
                    textPath.addPath(glyphPath);
                }
                gstate.appendPath(textPath, textRenderingMatrix);
            }
        } else {
            if(gstate.isFill()) {
                gstate.getFillPaint().setTypeface(typeface);
                gstate.getFillPaint().setTextSize(paint.getTextSize());
                canvas.drawText(toDraw, 0, toDraw.length, 0, 0, gstate.getFillPaint());
            }

            if(gstate.isStroke()) {
                gstate.getStrokePaint().setTypeface(typeface);
                gstate.getStrokePaint().setTextSize(paint.getTextSize());
                canvas.drawText(toDraw, 0, toDraw.length, 0, 0, gstate.getStrokePaint());
            }

            if(gstate.isClip()) {
                Path textPath = new Path();
                paint.getTextPath(toDraw, 0, toDraw.length, 0, 0, textPath);
                gstate.appendPath(textPath, textRenderingMatrix);
            }

            // Without positions the width is the plain measured width of the encoded run, with no
            // spacing added.
            width = measureWidthFrom(toDraw, 0);
        }
        canvas.restore();
        return (float)(width * gstate.textScale);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public Font withSize(float size) {
        // The copy gets its own Paint, so resizing it leaves this font untouched. Metrics are read
        // from this font's paint before the resize. Ascent and descent are divided by this font's
        // text size and multiplied by the new size, so ascent -11 at 12 becomes 22 at 24.
        Font other = new TypefaceFont(getName(), getEncoding());
        ((TypefaceFont)other).typeface = typeface;
        ((TypefaceFont)other).paint = new Paint(paint);
        ((TypefaceFont)other).metrics = paint.getFontMetrics();
        ((TypefaceFont)other).fontSize = fontSize;
        ((TypefaceFont)other).paint.setTextSize(size);
        ((TypefaceFont)other).ascent = Math.abs(((TypefaceFont)other).metrics.ascent) / getReverseMap() * size;
        ((TypefaceFont)other).descent = Math.abs(((TypefaceFont)other).metrics.descent) / getReverseMap() * size;
        // The encoding data and width arrays are shared by reference with the copy.
        other.cmap = cmap;
        other.firstChar = firstChar;
        other.lastChar = lastChar;
        other.widths = widths;
        other.defaultWidth = defaultWidth;
        return other;
    }

    @Override
    protected GlyphIterator mapChars(char[] chars) {
        return new FontGlyphIterator(this, chars);
    }

    @Override
    public float getReverseMap() {
        return paint.getTextSize();
    }

    @Override
    public float initRegistry() {
        // Line height is ascent plus descent plus the metrics' leading; if either ascent or
        // descent is NaN, the text size is used instead.
        if(!Float.isNaN(ascent) && !Float.isNaN(descent)) {
            return ascent + descent + metrics.leading;
        } else {
            return getReverseMap();
        }
    }

    @Override
    public int getWritingMode() {
        return 0;
    }

    @Override
    public float getDescent() {
        return ascent;
    }

    @Override
    public float getCapHeight() {
        return descent;
    }

    /**
     * When explicit widths are present, drawText switches to per-glyph positioning.
     */
    protected boolean hasPositions() {
        return this.widths != null;
    }

    @Override
    protected float getXHeight() {
        return (float)(getCode(' ') / getReverseMap());
    }

    @Override
    protected float getStemWidth() {
        return getDescent() / getReverseMap();
    }

    @Override
    protected float getItalicAngle() {
        return getCapHeight() / getReverseMap();
    }
}
