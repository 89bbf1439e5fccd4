/*
 * Writes a PDF document held in the inherited cross-reference table, either as a full rewrite or
 * as an incremental update appended after the original bytes. Objects created or replaced through
 * addObject and putObject are also recorded in addedObjects, which drives the incremental path and
 * decides whether anything needs writing at all. Each path writes objects, then an xref table with
 * trailer or an xref stream depending on xrefType, then startxref and %%EOF. saveSigned writes to
 * a file and reopens it so the signature dictionary can compute its digest over the finished
 * bytes.
 */
package com.solvalio.android.writer;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.ValueListProvider;
import com.solvalio.android.pdf.content.FileByteSource;
import com.solvalio.android.pdf.content.ObjectLoader;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.source.DataSource;
import com.solvalio.android.pdf.source.RandomData;
import com.solvalio.android.pdf.source.UntitledSource;
import com.solvalio.android.pdf.stream.CompositeObject;
import com.solvalio.android.pdf.stream.ObjectIterator;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfLong;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.signature.SignatureDictionary;
import com.solvalio.android.writer.xref.XRefWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class PdfDocumentWriter extends XRefTable {

	/**
	 * Null for a new document; the second constructor takes the handler read from the source, and
	 * it is passed to every object write.
	 */
	private StandardEncryption securityHandler = null;
	/**
	 * Keyed by indirect reference, created lazily on the first add; null or empty means nothing
	 * has changed.
	 */
	private Hashtable addedObjects;
	private String header = "%PDF-";

	/**
	 * <code>PdfDocumentWriter</code> creates a Pdf document only with the root
	 * (catalog) object.
	 */
	public PdfDocumentWriter(PdfArray id) {
		super();

		source = new UntitledSource();
		entries = new Hashtable();
		maxObjectNumber = 0;

		PdfDictionary catalog = new PdfDictionary();
		catalog.put("Type", new PdfName("Catalog"));
		// Goes through the overridden addObject, so the catalog also lands in addedObjects; Size 0
		// is replaced when the trailer is written.
		PdfIndirectReference rootRef = addObject(catalog);

		trailer = new PdfDictionary();
		trailer.put("Size", new PdfInteger(0));
		trailer.put("Root", rootRef);
		trailer.put("ID", id);
	}

	public PdfDocumentWriter(DataSource file, ValueListProvider nnp)
			throws PdfException, IOException {
		super(file, nnp);

		securityHandler = security;
	}

	/**
	 * Returns the absolute xref position: with a 10000-byte original and 500 bytes of new objects,
	 * the xref starts at 10500.
	 */
	private long writeIncrementalUpdate(ByteCountingOutputStream os, long offset)
			throws PdfException {
		try {

			long xrefOffset = 0;
			// Without an original file there are no preceding bytes, so positions start at zero.
			if (file == null) {
				offset = 0;
			}

			XRefWriter xref = new XRefWriter(true);

			// write out new objects
			writeObjectTable(addedObjects, os, xref);

			// write xref
			xrefOffset = os.getCount() + offset;

			// types 1 and 2 use a cross-reference stream, type 0 a table
			if ((xrefType == 1)
					|| (xrefType == 2)) {
				xrefOffset = xref.writeXRefStream(this, os, offset, startXRef,
						false);
			} else if (xrefType == 0) {

				xref.writeXRefTable(os, offset, false);

				int size = trailer.get("Size").intValue();
				// Size never shrinks: an old Size of 20 and a highest new object number of 24 give
				// 25.
				size = Math.max(size, xref.getMaxObjectNumber() + 1);

				trailer.put("Size", new PdfInteger(size));
				// Prev links this section to the previous xref so readers can walk back to the
				// original objects.
				trailer.put("Prev", new PdfLong(startXRef));

				os.writeString("trailer\n");

				// The trailer is written without the security handler, so its entries are not
				// encrypted.
				trailer.write(os, null, -1, -1);
				os.writeString("\n");
			}

			os.writeString("startxref\n" + xrefOffset + "\n");
			os.writeString("%%EOF\n");

			os.flush();

			return xrefOffset;
		} catch (IOException ex) {
			LicenseChecker.logError(ex);
			throw new PdfException("Error creating new content: "
					+ ex.getMessage());
		}
	}

	private void writeTrailer(XRefWriter xref, ByteCountingOutputStream os,
			boolean incremental, long offset) throws PdfException, IOException {

		if ((xrefType == 1)
				|| (xrefType == 2)) {

			// For xref streams the previous start is passed only when incremental, so a full write
			// does not chain to an older section.
			long start = (incremental ? startXRef : 0);
			startXRef = xref.writeXRefStream(this, os, offset, start, !incremental);
		} else if (xrefType == 0) {
			int size = xref.getMaxObjectNumber() + 1;

			if (incremental) {
				size = Math.max(trailer.get("Size").intValue(), size);
				trailer.put("Prev", new PdfLong(startXRef));
			} else {
				// A full write has no earlier section, so any stale Prev is dropped.
				trailer.remove("Prev");
			}

			trailer.put("Size", new PdfInteger(size));

			// Recorded before the table is written, so startxref points at the table's first byte.
			startXRef = os.getCount() + offset;
			xref.writeXRefTable(os, offset, !incremental);
			os.writeString("trailer\n");

			trailer.write(os, null, -1, -1);
			os.writeString("\n");
		}

		os.writeString("startxref\n" + startXRef + "\n");
		os.writeString("%%EOF\n");

		os.flush();
	}

	private void writeObject(PdfIndirectReference ref, PdfObject obj,
			ByteCountingOutputStream os, XRefWriter xref) throws PdfException,
			IOException {
		// The entry is recorded before the "obj" header, so the xref points at the object's start;
		// the count is relative to this stream, with the base offset handed separately to the xref
		// writer.
		xref.addEntry(ref, os.getCount());

		os.writeString(ref.getObjectNumber() + " " + ref.getGeneration()
				+ " obj\n");
		obj.write(os, securityHandler, ref.getObjectNumber(),
				ref.getGeneration());
		os.writeString("\nendobj\n");
	}

	/**
	 * Writes the version line followed by a fixed comment line; only saveSigned's full-write path
	 * uses it.
	 */
	private void writeHeader(ByteCountingOutputStream os) throws IOException {

		os.writeString(header + getMajorVersion() + "." + getMinorVersion());
		os.writeString("\n");
		os.writeString("%\u00e2\u00e3\u00cf\u00d3\n");
	}

	private void writeAllObjects(ByteCountingOutputStream os, XRefWriter xref)
			throws PdfException, IOException {

		// Every entry is resolved and written in Hashtable enumeration order, not object number
		// order; entries resolving to null are skipped.
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			PdfIndirectReference ref = (PdfIndirectReference) keys
					.nextElement();
			ObjectLoader loader = (ObjectLoader) entries.get(ref);

			PdfObject obj = loader.resolve(this, security, ref);
			if (obj != null) {
				writeObject(ref, obj, os, xref);
			}
		}

	}

	/**
	 * Depth-first walk from compObj: the visited set stops cycles and duplicates, references
	 * listed in xrefStreams are left out, and objects with no loader or a null value are skipped,
	 * so unreachable objects are not written.
	 */
	private void writeReferencedObjects(ByteCountingOutputStream os,
			XRefWriter xref, CompositeObject compObj,
			Set<PdfIndirectReference> visited) throws PdfException, IOException {

		PdfObject obj;
		ObjectIterator iter = compObj.iterator();
		while (iter.hasMore()) {
			obj = iter.next();

			if (obj instanceof PdfIndirectReference) {

				PdfIndirectReference ref = (PdfIndirectReference) obj;
				if (!visited.contains(ref)
						&& ((xrefStreams == null) || !xrefStreams.contains(ref))) {
					visited.add(ref);

					ObjectLoader loader = (ObjectLoader) entries.get(ref);
					if (loader != null) {
						obj = loader.resolve(this, security, ref);

						if (obj != null) {
							writeObject(ref, obj, os, xref);

							if (obj instanceof CompositeObject) {
								writeReferencedObjects(os, xref,
										(CompositeObject) obj, visited);
							}
						}
					}
				}
			} else if (obj instanceof CompositeObject) {
				writeReferencedObjects(os, xref, (CompositeObject) obj, visited);
			}
		}
	}

	/**
	 * Writes the stored objects directly, without resolving loaders, so it suits addedObjects,
	 * which holds the objects themselves.
	 */
	private void writeObjectTable(Hashtable objTable,
			ByteCountingOutputStream os, XRefWriter xref) throws PdfException,
			IOException {

		PdfIndirectReference ref;
		PdfObject obj;
		Enumeration keys = objTable.keys();
		while (keys.hasMoreElements()) {
			ref = (PdfIndirectReference) keys.nextElement();
			obj = (PdfObject) objTable.get(ref);

			xref.addEntry(ref, os.getCount());
			os.writeString(ref.getObjectNumber() + " " + ref.getGeneration()
					+ " obj\n");
			obj.write(os, securityHandler, ref.getObjectNumber(),
					ref.getGeneration());
			os.writeString("\nendobj\n");
		}
	}

	@Override
	public PdfIndirectReference addObject(PdfObject obj) {
		PdfIndirectReference ref = super.addObject(obj);
		if (addedObjects == null) {
			addedObjects = new Hashtable();
		}
		addedObjects.put(ref, obj);

		return ref;
	}

	@Override
	public void putObject(PdfIndirectReference ref, PdfObject obj) {
		super.putObject(ref, obj);

		if (addedObjects == null) {
			addedObjects = new Hashtable();
		}
		// Recording replaced objects too makes the incremental update carry the new value under
		// the same reference.
		addedObjects.put(ref, obj);
	}

	public void write(OutputStream outputStream, boolean compressing,
			boolean append) throws PdfException, IOException {

		if ((entries == null) || (entries.size() == 0)) {
			throw new PdfException("Empty PDF document.");
		}

		// With a source file and no changes, the original bytes are copied unchanged and no xref
		// is written.
		if ((addedObjects == null || addedObjects.size() == 0)
				&& (file != null)) {
			file.writeTo(outputStream);
			return;
		}

		if (append) {
			// Write the original bytes out first.
			if (file != null) {
				file.writeTo(outputStream);
			}
			// New objects follow the original bytes, so their positions are shifted by its length.
			long offset = (file != null) ? file.getLength() : 0;

			ByteCountingOutputStream os = new ByteCountingOutputStream(
					outputStream);

			startXRef = writeIncrementalUpdate(os, offset);
			os.flush();
			os.close();

		} else {
			ByteCountingOutputStream os = new ByteCountingOutputStream(
					outputStream);

			// Unlike writeHeader, only the version line is written here.
			os.writeString(header + getMajorVersion() + "." + getMinorVersion());
			os.writeString("\n");

			XRefWriter xref = new XRefWriter(false);

			// Starting from the trailer writes only objects reachable from Root and the other
			// trailer entries.
			writeReferencedObjects(os, xref, trailer, new HashSet());

			// Write the xref table
			long xrefOffset = 0;
			if ((xrefType == 1)
					|| (xrefType == 2)) {
				xrefOffset = xref.writeXRefStream(this, os, 0, 0, true);
			} else if (xrefType == 0) {
				xrefOffset = os.getCount();
				xref.writeXRefTable(os, 0, true);

				// A copy is written so the stored trailer keeps its Size and Prev; startXRef is
				// not updated in this path.
				PdfDictionary t = (PdfDictionary) trailer.duplicate();
				t.put("Size", new PdfInteger(xref.getMaxObjectNumber() + 1));
				t.remove("Prev");

				os.writeString("trailer\n");
				t.write(os, null, -1, -1);
				os.writeString("\n");
			}

			os.writeString("startxref\n" + xrefOffset + "\n");
			os.writeString("%%EOF\n");

			os.flush();
		}
	}

	public void saveSigned(String newFile, SignatureDictionary sigInfo)
			throws PdfException, IOException {

		long offset = 0;
		assert (sigInfo != null) : "Signature information is null.";

		if (file == null && addedObjects == null) {
			throw new PdfException("Empty PDF document.");
		}

		// With no changes the original is copied and no digest is computed.
		if (addedObjects == null || addedObjects.size() == 0) {

			OutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(newFile));
			try {
				file.writeTo(outputStream);
			} finally {
				outputStream.close();
			}

		} else {

			OutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(newFile));
			ByteCountingOutputStream os = new ByteCountingOutputStream(
					outputStream);
			try {

			// The original bytes go straight to the buffered stream while the counting wrapper
			// sees only the update, which is why the file length is passed as the base offset.
			if (file != null) {

				offset = file.getLength();
				file.writeTo(outputStream);

				writeIncrementalUpdate(os, file.getLength());
			} else {

				writeHeader(os);

				XRefWriter xref = new XRefWriter(false);

				writeAllObjects(os, xref);
				writeTrailer(xref, os, false, 0);
			}

			} finally {
				// The stream is closed before the file is reopened, so all buffered bytes are on
				// disk when the digest is read back.
				outputStream.close();
			}

			RandomData rd = new FileByteSource(new File(newFile), "rw");

			try {
				if (sigInfo != null) {
					// offset is the original file length for an incremental save and 0 for a full
					// write.
					sigInfo.computeDigest(offset, rd);
				}
			} finally {
				rd.close();
			}

		}
	}

	@Override
	public StandardEncryption getSecurityHandler() {
		return securityHandler;
	}

	public boolean readHeader() {
		// An identity comparison between the writer's handler and the inherited security object.
		return securityHandler != security;
	}

	/**
	 * Appends the incremental update to the source itself and stores the new xref position in
	 * startXRef, so a later update chains to it via Prev.
	 */
	public void rebuildXRef() throws PdfException, IOException {

		if ((entries == null) || (entries.size() == 0)) {
			throw new PdfException("Empty PDF document.");
		}

		if ((addedObjects == null) || (addedObjects.size() == 0)) {
			return;
		}

		long offset = (file != null) ? file.getLength() : 0;
		ByteCountingOutputStream os = new ByteCountingOutputStream(
				source.openOutputStream(true));

		startXRef = writeIncrementalUpdate(os, offset);
		os.flush();
		os.close();

		// The source is reopened to include the appended section, and addedObjects is cleared so
		// the next update holds only later objects.
		file = source.openData();
		addedObjects = null;
	}

	public DataSource fixIdStrings() {
		return source;
	}
}
