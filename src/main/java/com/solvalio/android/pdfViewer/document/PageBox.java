package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.render.PdfPage;

/**
 * Holds a page together with an array of box values for it.
 */
public class PageBox {
	/**
	 * The page this box is on
	 */
	private PdfPage page;
	/**
	 * The box values
	 */
	private double[] box;

	public PageBox (PdfPage aPage, double[] aBox) {
		this.page = aPage;
		this.box = aBox;
	}
	
	/**
	 * @return the page this box is on
	 */
	public PdfPage getPage () {
		return page;
	}
	
	/**
	 * @return the first value of the box array
	 */
	public double getFlags () {
		return box[0];
	}

	/**
	 * @return the second value of the box array as an int
	 */
	public int getLeft () {
		return (int)box[1];
	}

	/**
	 * Returns the top value, adjusted for the rotation of the page and its crop box.
	 */
	public int getTop () {
		// Flags 0 and 7 start from the third value; any other flag starts from the second.
		double top = box[1];
		if (getFlags () == 0 || getFlags () == 7)
			top = box[2];

		// Bring the rotation into the non-negative range
		int rot = page.getRotation ();
		// Any negative multiple of 360 can be added without changing the angle. The checks below
		// run from 360 down to 90, and the first divisor that fits decides the branch.
		while (rot < 0)
			rot += 360;
		if (rot % 360 == 0) {
			top = page.getCropBox ().bottom - top;
		} else if (rot % 270 == 0) {
			// This branch reads the second value whatever the flags select.
			top = page.getCropBox ().right - box[1];
		} else if (rot % 180 == 0) {
			// The value stays as it is
		} else if (rot % 90 == 0) {
			top = box[1];
		} else {
			// Other rotations
			top = 0;
		}

		// The cast truncates toward zero.
		return (int)top;
	}

	/**
	 * @return the fourth value of the box array
	 */
	public double getRight () {
		return box[3];
	}
}
