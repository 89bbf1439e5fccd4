/*
 * Describes a JPEG file as a PDF image object whose bytes are read from the file only when the
 * object is opened or written. The constructor reads the image size from the file header without
 * decoding the pixels, records the dictionary entries, and optionally attaches a second file as a
 * grayscale soft mask. Opening, decoding and writing all go through resolveListeners, which
 * returns a fresh buffered file stream, or null after logging if the file is missing. The write
 * method sets Length from the file size and then copies or encrypts the file bytes into the
 * output.
 */
package com.solvalio.android.pdf.image;

import android.graphics.BitmapFactory;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfBaseObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.viewer.search.ViewUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image XObject backed by a JPEG file on disk. The file is not kept in memory;
 * it is read only when the stream is opened or written.
 */
public class JpegFileImage extends PdfStream {

	/**
	 * Both paths are kept so duplicate can rebuild an equal object from them.
	 */
	private String filePath;
	private String sMaskPath;

	public JpegFileImage(String fPath, String smPath) {
		// Initialize the filePath and soft mask path
		filePath = fPath;
		sMaskPath = smPath;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills in only the dimensions and does not
		// allocate the pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;

		/*
		 * Add the dictionary entries to represent the image
		 */
		put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		put("Subtype", new PdfName("Image")); //$NON-NLS-1$ //$NON-NLS-2$
		put("Width", new PdfInteger(width)); //$NON-NLS-1$
		put("Height", new PdfInteger(height)); //$NON-NLS-1$
		
		//Assume jpegs are RGB images
		put("ColorSpace", new PdfName("DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$
		
		// The file bytes are already JPEG, so the filter is declared here and the bytes are later
		// copied without re-encoding.
		put("Filter", new PdfName("DCTDecode")); //$NON-NLS-1$ //$NON-NLS-2$

		if (smPath != null)
			addSoftMask(smPath, width, height);
	}
	
	
	private void addSoftMask(String maskPath, int width, int height) {
		// Passing null as the mask path stops the recursion at one level; the puts below replace
		// the constructor's RGB color space with DeviceGray and set the size to the parent's.
		JpegFileImage sMask = new JpegFileImage(maskPath, null);
		sMask.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		sMask.put("Subtype", new PdfName("Image")); //$NON-NLS-1$ //$NON-NLS-2$
		sMask.put("Width", new PdfInteger(width)); //$NON-NLS-1$
		sMask.put("Height", new PdfInteger(height)); //$NON-NLS-1$
		sMask.put("ColorSpace", new PdfName("DeviceGray")); //$NON-NLS-1$ //$NON-NLS-2$
		sMask.put("BitsPerComponent", new PdfInteger(8)); //$NON-NLS-1$
		putIndirect("SMask", sMask);
	}

	/**
	 * Each call opens a new stream, so the caller owns it and must close it.
	 */
	private InputStream resolveListeners() {
		BufferedInputStream is = null;

		try {
			is = new BufferedInputStream(new FileInputStream(filePath));
		} catch (FileNotFoundException e1) {
			ViewUtils.logError(e1);
		}

		return is;
	}

	@Override
	public InputStream openFilteredStream(String mustEndWith,
			PdfDictionary[] parms) {
		// Returns the raw JPEG bytes whatever the filter arguments, and null if the file cannot be
		// opened.
		return resolveListeners();
	}

	@Override
	public void write(ByteCountingOutputStream out, StandardEncryption encryption,
			int objectNumber, int generationNumber) throws PdfException,
			IOException {

		InputStream in = resolveListeners();
		// A missing file is reported here as an exception, not written as an empty stream.
		if (in == null)
			throw new FileNotFoundException(filePath);

		try {
			// Under encryption, Length is the padded size the stream filter reports for the file's
			// length.
			if (encryption != null)
				put("Length",
						new PdfInteger(encryption.getStreamFilter().paddedLength(
								(int) (new File(filePath).length()))));
			else
				put("Length", new PdfInteger((int) (new File(filePath).length()))); //$NON-NLS-1$

			writeBaseTo(out, encryption, objectNumber, generationNumber);
			out.writeString("\nstream\n"); //$NON-NLS-1$

			// The order matters: the dictionary, the stream keyword, the data, then the line break
			// and endstream.
			if (encryption != null)
				encryption.getStreamFilter().encryptStream(
						objectNumber, generationNumber, in, out);
			else
				StreamUtils.copy(in, out);

			out.write(CRLF_BYTES);
			out.writeString("endstream"); //$NON-NLS-1$
		} finally {
			// Closes the file in every case, including when writing fails.
			in.close();
		}
	}

	@Override
	public PdfObject duplicate() {
		JpegFileImage img = null;

		try {
			img = new JpegFileImage(filePath, sMaskPath);
			img.setParent((PdfBaseObject) null);
		} catch (Exception e) {
			// Any failure while re-reading the file makes duplicate return null instead of
			// throwing.
			img = null;
		}

		return img;
	}
	
	/**
	 * Gives back the JPEG bytes as stored, without decompressing them.
	 */
	@Override
	public InputStream getDecodedStream() {
		return resolveListeners();
	}
}
