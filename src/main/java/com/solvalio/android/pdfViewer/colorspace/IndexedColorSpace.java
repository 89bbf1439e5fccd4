package com.solvalio.android.pdfViewer.colorspace;

/**
 * Color of objects in an indexed image is expressed as a single-component value that selects an
 * ARGB color from a lookup table.
 */
public class IndexedColorSpace implements ColorSpace {

    /**
     * Held by reference, not copied; getLookup returns this same array.
     */
    private int[] lookup;

    /**
     * Create a new indexed color space
     *
     * @param lookup the color lookup table
     */
    public IndexedColorSpace(int[] lookup) {
        this.lookup = lookup;
    }

    /**
     * All indexed color spaces have one component.
     */
    @Override
    public int getComponentCount() {
        return 1;
    }

    @Override
    public int toRgb(float[] color) {
        // The component is truncated, not rounded, so 2.9 selects entry 2. An index outside the
        // table throws ArrayIndexOutOfBoundsException.
        return lookup[(int) color[0]];
    }

    @Override
    public int toRgbIndex(int[] index) {
        return lookup[index[0]];
    }

    @Override
    public void toRgbRange(int[] indexCodes, int offset, int length, int[] out) {
        // Reads indexCodes starting at offset but writes out starting at 0, so out needs only
        // length entries.
        for (int i = 0; i < length; i++) {
            out[i] = lookup[indexCodes[i + offset]];
        }
    }

    @Override
    public void toRgbBatch(int[][] planes, int[] dst) {
        final int n = dst.length;
        // The count comes from dst.length and only plane 0 is read, so it must hold at least that
        // many valid indices.
        for (int i = 0; i < n; i++) {
            dst[i] = lookup[planes[0][i]];
        }
    }

    @Override
    public ColorConverter getConverter() {
        return new IndexedConverter(this) ;
    }

    /**
     * Retrieve the lookup table for this color space.
     *
     * @return the lookup table
     */
    public int[] getLookup() {
        return lookup;
    }
}
