package com.solvalio.android.pdfViewer.colorspace;

/**
 * The interface for all color spaces. A color space knows how to convert native color
 * values into its RGB equivalent.
 */
public interface ColorSpace {

    /**
     * As an interface field this is implicitly public static final and shared by every
     * implementer. It is stored column by column, so red uses entries 0, 3 and 6.
     */
    float[] xyzToRgbMatrix = new float[] {3.2410F, -0.9692F, 0.0556F, -1.5374F, 1.8760F, -0.2040F, -0.4986F, 0.0416F, 1.0570F};

    /**
     * Return the number of components in this color space.
     */
    int getComponentCount();

    /**
     * Convert from this color space to RGB.
     *
     * @param color the color values
     * @return the ARGB equivalent
     */
    int toRgb(float[] color);

    /**
     * Convert from device color values to RGB. This method assumes the device color values range
     * from 0 to 255.
     *
     * @param indexCodes the color values
     * @return the ARGB equivalent
     */
    int toRgbIndex(int[] indexCodes);

    /**
     * Converts indexCodes[offset..offset+length) into out[0..length).
     */
    void toRgbRange(int[] indexCodes, int offset, int length, int[] out);

    /**
     * Batch convert device color values to ARGB using component planes. planes[i][j] is plane i, pixel j (0..255).
     * Implementations should write ARGB for pixel j into dst[j].
     */
    void toRgbBatch(int[][] planes, int[] dst);

    /**
     * Return a converter for this color space.
     */
    ColorConverter getConverter();
}
