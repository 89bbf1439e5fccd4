package com.solvalio.android.writer.xref;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.ChunkedByteBuffer;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfLong;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Vector;

/**
 * 
 * This class handles cross reference tables for writing. As objects are gathered
 * the list of XRefEntry items is built. Once complete a standard XRef is written
 * or an XRef stream as required.
 *
 */

public class XRefWriter {

	/**
	 * Each classic xref line must be exactly 20 bytes: a 10-digit offset, a 5-digit generation,
	 * the type and a two-byte line end.
	 */
	private static final DecimalFormat offsetFormat = new DecimalFormat(
			"0000000000"); //$NON-NLS-1$
	private static final DecimalFormat genFormat = new DecimalFormat("00000"); //$NON-NLS-1$
	private boolean incremental;
	private Vector entries;

	/**
	 * An incremental table lists only new or changed objects, so it omits the object 0 head.
	 */
	public XRefWriter(boolean incremental) {
		this.incremental = incremental;

		entries = new Vector();

		// A non-incremental table starts with the head of the free list
		if (!this.incremental)
			entries.addElement(new FreeXRefEntry(0, 65535));
	}

	/**
	 * Returns the fewest bytes, from 1 to 8, that hold maxOffset: 255 needs 1, 256 needs 2 and
	 * 70000 needs 3.
	 */
	private int byteWidth(long maxOffset) {
		int bytes = 1;

		for (; bytes < 8; ++bytes)
			// If the number fits in an increasing number of bytes return the
			// number of bytes
			if (maxOffset < Math.pow(256, bytes))
				return bytes;

		return bytes;
	}

	/**
	 * The field is written big-endian in exactly fieldWidth bytes, so 0x1234 with width 3 becomes
	 * 00 12 34. Any higher bytes are dropped.
	 */
	private void writeFieldBytes(ChunkedByteBuffer buf, long field, int fieldWidth) {
		// Shift level is the # of bits the digit has to be shifted to the
		// right to remove any previous digits
		int shiftLevel = (fieldWidth - 1) * 8;

		// Loop through the field width adding the bytes most significant
		// first.
		for (int i = 0; i < fieldWidth; ++i) {
			// Shift the current byte to the right hand side, mask off the
			// higher bytes and cast as a byte so append can add it.
			buf.append((byte) ((field >> shiftLevel) & 0x0ff));
			// Reduce the shift level to reflect that this digit has been placed
			shiftLevel -= 8;
		}
	}

	/**
	 * The indexes are inclusive positions in entries. The header is the first object number and
	 * the count, so objects 5 to 7 give "5 3".
	 */
	private void writeSubsection(ByteCountingOutputStream out, int firstEntryIdx, int lastEntryIdx, long firstOffset) throws IOException {
		// Based on first entry write the subsection header
		int firstObjNo = ((XRefEntry) entries.get(firstEntryIdx))
				.getObjectNumber();
		out.writeString(firstObjNo + " " + ((lastEntryIdx - firstEntryIdx) + 1) + "\n");  //$NON-NLS-1$//$NON-NLS-2$

		// Write the entries for this subsection
		for (; firstEntryIdx <= lastEntryIdx; ++firstEntryIdx) {
			XRefEntry entry = (XRefEntry) entries.get(firstEntryIdx);

			// If the entry is not the head write the offset and
			// generation.
			if (entry.getObjectNumber() != 0)
				out.writeString(offsetFormat.format(entry.getOffset()
						+ firstOffset)
						+ " " + genFormat.format(entry.getGeneration()) + " n \n");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

			// Is the zero generation head so write the dummy offset
			else
				out.writeString(offsetFormat.format(0) + " 65535 f \n"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns 0 when only the head entry exists.
	 */
	public int getMaxObjectNumber() {
		int maxObjectNo = 0;

		// Loop through entries to find the max object No. We wouldn't assume
		// that the entries were sorted yet.
		for (int i = 0; i < entries.size(); ++i) {
			XRefEntry entry = (XRefEntry) entries.get(i);
			if (entry.getObjectNumber() > maxObjectNo)
				maxObjectNo = entry.getObjectNumber();
		}

		return maxObjectNo;
	}

	/**
	 * Appends the xref data as a stream object at the current position. Size is one past the
	 * stream's own number, so the stream must be the highest-numbered object. entries must not be
	 * empty.
	 */
	public long writeXRefStream(com.solvalio.android.pdf.content.XRefTable xRefTable,
			ByteCountingOutputStream out, long firstOffset, long previousXRef, boolean isContiguous) throws PdfException, IOException {

		PdfDictionary xRef = xRefTable.getTrailer();
		PdfStream strm = new PdfStream(xRef);
		PdfIndirectReference strmRef = xRefTable.addObject(strm);

		// Set the required entries for the stream.
		strm.put("Type", new PdfName("XRef")); //$NON-NLS-1$ //$NON-NLS-2$
		strm.put("Size", new PdfInteger(strmRef.getObjectNumber() + 1)); //$NON-NLS-1$

		// If not incremental the Prev reference must be removed. If
		// incremental, the location of the previous xref is needed.
		if (!incremental)
			strm.remove("Prev"); //$NON-NLS-1$
		else
			strm.put("Prev", new PdfLong(previousXRef)); //$NON-NLS-1$

		long lastOffset;

		// Sort the entries before using them
		Collections.sort(entries);

		// If contiguous the Index key is not required
		if (isContiguous) {
			strm.remove("Index"); //$NON-NLS-1$

			// Find the last offset
			lastOffset = ((XRefEntry) entries.get(0)).getOffset() + firstOffset;
			for (int i = 1; i < entries.size(); ++i)
				lastOffset = Math.max(lastOffset, ((XRefEntry) entries.get(i))
						.getOffset()
						+ firstOffset);
		} else {
			// Will need to work out the number and range of objects being
			// stored (using object numbers).
			XRefEntry firstEntry = (XRefEntry) entries.get(0);
			// Index holds start/count pairs. Objects 0,1,2,5,6 give [0 3 5 3] if the stream is
			// object 7, and [0 3 5 2 9 1] if it is object 9.
			int subsectionEnd = firstEntry.getObjectNumber();
			int subsectionBegin = subsectionEnd;
			PdfArray indexArray = new PdfArray();
			// Find the largest offset in the entry set.
			lastOffset = firstEntry.getOffset() + firstOffset;

			for (int i = 1; i < entries.size(); ++i) {
				XRefEntry entry = (XRefEntry) entries.get(i);
				lastOffset = Math.max(lastOffset, entry.getOffset()
						+ firstOffset);

				// If the index of the next entry is not the expected
				// subsection end then set the previous subsection
				if (entry.getObjectNumber() != subsectionEnd + 1) {
					// Write the start point and count
					indexArray.add(new PdfInteger(subsectionBegin));
					indexArray.add(new PdfInteger(subsectionEnd
							- subsectionBegin + 1));
					// Move the subsection begin and reset the end
					subsectionBegin = entry.getObjectNumber();
				}

				// In any case the end is set here
				subsectionEnd = entry.getObjectNumber();
			}

			// Check whether the strm object continues the last subsection
			// then write everything.
			if (strmRef.getObjectNumber() == subsectionEnd + 1) {
				// Stream object is part of this subsection so write the
				// whole thing
				indexArray.add(new PdfInteger(subsectionBegin));
				indexArray.add(new PdfInteger(subsectionEnd + 1
						- subsectionBegin + 1));
			} else {
				// Write the items in this subsection followed by the strm
				// object in its own subsection
				indexArray.add(new PdfInteger(subsectionBegin));
				indexArray.add(new PdfInteger(subsectionEnd - subsectionBegin
						+ 1));
				indexArray.add(new PdfInteger(strmRef.getObjectNumber()));
				indexArray.add(new PdfInteger(1));
			}

			strm.put("Index", indexArray); //$NON-NLS-1$
		}

		// The xref stream itself starts at the current position, so its
		// offset must fit in the offset field too.
		lastOffset = Math.max(lastOffset, out.getCount() + firstOffset);

		// W holds the number of bytes of each of the 3 fields of an entry:
		//
		// field 1: type, 0 for a free entry and 1 for an in-use entry (one
		// byte)
		// field 2: the next free object number for a free entry, otherwise
		// the offset of the object
		// field 3: the generation (one byte)
		//
		// The fields are written sequentially into the buffer so the order
		// of writing is important.
		//
		// From the lastOffset determine the minimum number of bytes to store
		// the offsets
		int byteWidth = byteWidth(lastOffset);

		// Type and generation take one byte each, and the generation written is always 0.
		PdfArray widthArray = new PdfArray();
		widthArray.add(new PdfInteger(1));
		widthArray.add(new PdfInteger(byteWidth));
		widthArray.add(new PdfInteger(1));
		strm.put("W", widthArray); //$NON-NLS-1$

		ChunkedByteBuffer xRefData = new ChunkedByteBuffer();

		// If the entries are contiguous fill the gaps in the object numbers
		// with free entries, otherwise write the entries as they are
		if (isContiguous) {
			// Index 0 of the sorted entries is skipped because a fresh head replaces it. Gaps are
			// chained: with objects 0, 1 and 4 in use, the head points to 2, 2 points to 3, and 3
			// keeps 0.
			FreeXRefEntry freeHead = new FreeXRefEntry(0, 65535);

			Vector newEntries = new Vector();
			newEntries.add(freeHead);
			FreeXRefEntry lastEntry = freeHead;

			int lastObject = 0;
			int idx = 1;
			while (idx < entries.size()) {
				XRefEntry currentEntry = (XRefEntry) entries.get(idx);
				// Check for gaps in the entry set
				while (currentEntry.getObjectNumber() > lastObject + 1) {
					FreeXRefEntry gapEntry = new FreeXRefEntry(lastObject + 1, 0);

					newEntries.add(gapEntry);
					lastObject++;
					lastEntry.setNextFree(lastObject);
					lastEntry = gapEntry;
				}

				// Add this object as the end for the new entries
				newEntries.add(currentEntry);
				idx++;
				lastObject = currentEntry.getObjectNumber();
			}

			// A gap in the entry set before strm has been added
			while (strmRef.getObjectNumber() > lastObject + 1) {
				newEntries.add(new FreeXRefEntry(lastObject + 1, 0));
				lastObject++;
			}

			// Write the correct information for each item in the new entries.
			// The strm object is not in entries; it is added below.
			for (int i = 0; i < newEntries.size(); ++i) {
				XRefEntry entry = (XRefEntry) newEntries.get(i);

				// If free write 0 otherwise write 1
				if (entry instanceof FreeXRefEntry) {
					xRefData.append((byte) 0);
					// Write the offset (that is actually
					// the next free in this instance).
					FreeXRefEntry freeEntry = (FreeXRefEntry) entry;
					writeFieldBytes(xRefData, freeEntry.getNextFree(), byteWidth);
				} else {
					xRefData.append((byte) 1);
					writeFieldBytes(xRefData, entry.getOffset() + firstOffset, byteWidth);
				}

				// The generation is always written as 0
				xRefData.append((byte) 0);
			}
		} else {
			// Cycle through each entry; the head entry (object 0) is written
			// as free, all others as in use.
			for (int i = 0; i < entries.size(); ++i) {
				XRefEntry entry = (XRefEntry) entries.get(i);
				if (entry.getObjectNumber() == 0)
					xRefData.append((byte) 0);
				else
					xRefData.append((byte) 1);

				writeFieldBytes(xRefData, entry.getOffset() + firstOffset, byteWidth);

				// The generation is always written as 0
				xRefData.append((byte) 0);
			}
		}

		// Add the item for this strm object directly. byteWidth already
		// covers its offset.
		// FR = 1
		xRefData.append((byte) 1);

		// The strm object starts at the current position.
		long strmOffset = out.getCount() + firstOffset;
		writeFieldBytes(xRefData, strmOffset, byteWidth);
		xRefData.append((byte) 0);

		// Encode the entire xref data then set the filters
		strm.setCompressedData(xRefData.toByteArray());
		// Any DecodeParms copied from the trailer would not describe this data.
		strm.remove("DecodeParms"); //$NON-NLS-1$

		// Write the stream object manually.
		out.writeString(strmRef.getObjectNumber() + " " //$NON-NLS-1$
				+ strmRef.getGeneration() + " obj\n");  //$NON-NLS-1$

		// The xref stream is written without encryption, as PDF requires for cross-reference
		// streams.
		strm.write(out, null, strmRef.getObjectNumber(),
				strmRef.getGeneration());

		out.writeString("\nendobj\n"); //$NON-NLS-1$

		// This offset is what startxref or a later Prev entry must point to.
		return strmOffset;
	}

	/**
	 * The offset is relative and firstOffset is added when it is written. Duplicate object numbers
	 * are not merged.
	 */
	public void addEntry(PdfIndirectReference objRef, long offset) {
		entries.addElement(new XRefEntry(objRef.getObjectNumber(), objRef
				.getGeneration(), offset));
	}

	public void writeXRefTable(ByteCountingOutputStream out,
			long firstOffset, boolean isContiguous) throws IOException {

		int subsectionStart = 0;
		int subsectionEnd = 0;

		// Sort the entries into ascending order by object number
		Collections.sort(entries);

		out.writeString("xref\n"); //$NON-NLS-1$

		// If contiguous there is only one subsection and it is easier to write
		// a single identifier and just the entries together.
		if (isContiguous) {
			// There is a single subsection from 0 to the highest object, so a maximum of 7 gives
			// "0 8".
			out.writeString("0 " + (getMaxObjectNumber() + 1) + "\n");  //$NON-NLS-1$//$NON-NLS-2$

			Vector newEntries = new Vector();
			FreeXRefEntry freeHead = new FreeXRefEntry(0, 65535);
			newEntries.add(freeHead);
			FreeXRefEntry lastEntry = freeHead;

			int lastObject = 0;
			int idx = 1;
			while (idx < entries.size()) {
				XRefEntry currentEntry = (XRefEntry) entries.get(idx);
				// Check for gaps in the entry set
				while (currentEntry.getObjectNumber() > lastObject + 1) {
					FreeXRefEntry gapEntry = new FreeXRefEntry(lastObject + 1, 0);
					newEntries.add(gapEntry);
					lastObject++;
					lastEntry.setNextFree(lastObject);
					lastEntry = gapEntry;
				}

				// Add this object as the end for the new entries
				newEntries.add(currentEntry);
				idx++;
				lastObject = currentEntry.getObjectNumber();
			}

			for (int i = 0; i < newEntries.size(); ++i)
				out.writeString(((XRefEntry) newEntries.get(i)).formatEntry(firstOffset));
		} else {
			// subsectionStart and subsectionEnd are indexes into entries, with the end exclusive.
			// Objects 0,1,2,5,6 give "0 3" and then "5 2".
			XRefEntry prevEntry = (XRefEntry) entries.get(0);
			subsectionStart = 0;
			subsectionEnd = 1;

			for (int i = 1; i < entries.size(); ++i) {
				XRefEntry entry = (XRefEntry) entries.get(i);

				// If the object doesn't follow in order from last then start
				// a new subsection
				if (entry.getObjectNumber() != prevEntry.getObjectNumber() + 1) {
					writeSubsection(out, subsectionStart, subsectionEnd - 1, firstOffset);
					subsectionStart = subsectionEnd;
				}

				// Always increase the subsection end
				subsectionEnd++;
				prevEntry = entry;
			}

			// The last subsection runs to the end of the entries.
			writeSubsection(out, subsectionStart, entries.size() - 1, firstOffset);
		}
	}
}
