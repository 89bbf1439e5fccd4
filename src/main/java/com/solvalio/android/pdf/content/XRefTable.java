package com.solvalio.android.pdf.content;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.ValueListProvider;
import com.solvalio.android.pdf.io.PositionTrackingStream;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.source.DataSource;
import com.solvalio.android.pdf.source.RandomData;
import com.solvalio.android.pdf.stream.CompositeObject;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfNull;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.util.StringProvider;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The XRefTable class manages the PDF cross-reference table, which provides
 * random access to the objects in a PDF file. It is responsible for resolving
 * indirect object references and loading objects from the file. The table is
 * initialized when a new PDF is opened.
 * 
 */
public class XRefTable {
	private static final String[] trailerKeys = { "Prev", "Root", "Encrypt" };
	/**
	 * The security manager for this PDF file.
	 */
	protected StandardEncryption security;
	/**
	 * The DataSource providing access to this file.
	 */
	protected DataSource source;
	protected RandomData file;
	protected PdfDictionary trailer;
	protected long startXRef;
	protected Vector xrefStreams;
	/**
	 * The Hashtable containing all the indirect objects in this file.
	 * This Hashtable uses PdfIndirectReference objects as the key, and
	 * ObjectLoader objects for the value.
	 */
	protected Hashtable entries = new Hashtable();

	protected Hashtable objectStreams;
	/**
	 * The highest object number referenced in this XRef table.
	 */
	protected int maxObjectNumber = 0;

	private int majorVersion = 1;
	private int minorVersion = 5;
	
	protected int xrefType = 0;

	/**
	 * Whether the table has been modified.
	 */
	private boolean modified = false;

	protected XRefTable() {
	}
	
	/**
	 * Creates a new XRefTable instance.  The table provides the capability of 
	 * looking up objects in the file by their object number.
	 * 
	 * @param src
	 *            the DataSource corresponding to the PDF file to read.
	 * @param pwp
	 *            the password provider to access the PDF file
	 * @throws PdfException
	 *             if there is a problem reading the file
	 * @throws IOException
	 */
	public XRefTable(DataSource src, ValueListProvider pwp) throws PdfException, IOException {
		source = src;
		file = src.openData();

		if (file.getLength() == 0)
			throw new PdfException(StringProvider.getString("zerolengthdocument")); //$NON-NLS-1$

		readHeader();
		
		locateXRef();

		fixIdStrings();

		PdfString id = getFileId();
		PdfObject encryptionDict = trailer.getExact("Encrypt"); //$NON-NLS-1$
		
		// Security is only set up when the file has both an Encrypt entry and an ID
		if (encryptionDict != null && id != null) {
			if (encryptionDict instanceof PdfDictionary) {
				PdfDictionary encrypt = (PdfDictionary) encryptionDict;
				encrypt.setEncryptionEnabled(false);
				security = new StandardEncryption(encrypt, pwp, id.getBytes());
			}
		}
	}
	
	/**
	 * Sets the format of the first two ID strings in the trailer.
	 */
	private void fixIdStrings() {
		PdfObject idStrings = trailer.get("ID");
		if (idStrings != null && idStrings instanceof PdfArray) {
			PdfArray ar = (PdfArray) idStrings;
			if (ar.size() >= 2) {
				PdfObject po = ar.getObject(0);
				if (po != null && po instanceof PdfString) {
					((PdfString) po).setFormat(1);
				}
				po = ar.getObject(1);
				if (po != null && po instanceof PdfString) {
					((PdfString) po).setFormat(1);
				}
			}
			if (ar.size() > 0) {
				PdfObject firstID = ar.getObject(0);
				boolean fixIDStrings = false;
				if (firstID != null) {
					if (firstID instanceof PdfString) {
						fixIDStrings = true;
					}
				}
			}
		}
	}
	
	public PdfDictionary getTrailer() {
		return trailer;
	}

	/**
	 * Get the PdfString representing the document ID.
	 * 
	 * @return the first ID string, or null if there is none
	 */
	public PdfString getFileId() {
		PdfObject idStrings = trailer.get("ID");
		if (idStrings != null && idStrings instanceof PdfArray) {
			PdfArray ar = (PdfArray) idStrings;
			if (ar.size() > 0) {
				PdfObject firstID = ar.getObject(0);
				if (firstID != null && firstID instanceof PdfString)
					return (PdfString) ar.getObject(0);
			}
		}
		return null;
	}

	/**
	 * Adds an object under the next free object number.
	 * 
	 * @param data the object to add.
	 * @return the reference to the object added.
	 */
	public PdfIndirectReference addObject(PdfObject data) {
		maxObjectNumber++; //Next object number
		PdfIndirectReference ref = 
			new PdfIndirectReference(this, maxObjectNumber, 0);
		entries.put(ref, new FixedObjectLoader(data));
		
		if (data instanceof CompositeObject)
			((CompositeObject) data).setParent(ref);
		
		return ref;
	}

	/**
	 * Adds an object and also copies into this table any objects it
	 * references from another table.
	 * 
	 * @param data the object to add.
	 * @return the reference to the object added.
	 */
	public PdfIndirectReference addObjectDeep(PdfObject data) {
		PdfIndirectReference to = addObject(data);

		Hashtable lowest = new Hashtable();
		lowest.put(data, to);

		//Copy nested references
		if (data instanceof CompositeObject)
			resolveReferences(data, lowest);

		return to;
	}
	
	/**
	 * Mark this XRefTable as modified.
	 * 
	 * @param modified true if this table should be saved.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 * @return Returns the modified.
	 */
	public boolean isModified() {
		return modified;
	}
	
	/**
	 * @return Returns the security handler.
	 */
	public StandardEncryption getSecurityHandler() {
		return security;
	}
	
	//Replaces references to other tables with references to copies in this table.
	public void resolveReferences(PdfObject obj, Hashtable replaced) {
		if (obj instanceof PdfDictionary)
			resolveDictionary((PdfDictionary) obj, replaced);
		else if (obj instanceof PdfArray)
			resolveArray((PdfArray) obj, replaced);
	}

	/**
	 * @param ar
	 * @param replaced
	 */
	private void resolveArray(PdfArray ar, Hashtable replaced) {
		for (int i = 0; i < ar.size(); i++) {
			PdfObject val = ar.get(i);

			if (val instanceof PdfIndirectReference) {
				PdfIndirectReference ref = (PdfIndirectReference) val;
				if (ref.getContext() != this) { //Different context.  Create new.
					PdfObject og = ref.resolve();
					if (og != null) {
						PdfIndirectReference oldref = (PdfIndirectReference) replaced
								.get(og);
						
						if (oldref == null) {
							oldref = addObject(og);
							replaced.put(og, oldref);

							//Recurse the object
							resolveReferences(og, replaced); 
						}
						ar.set(i, oldref);
					} else {
						ar.set(i, new PdfNull());
					}
				}				
			} else if (val instanceof CompositeObject)
				resolveReferences(val, replaced);
		}
	}

	/**
	 * @param dict
	 * @param replaced
	 */
	private void resolveDictionary(PdfDictionary dict, Hashtable replaced) {
		Enumeration e = dict.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			PdfObject val = dict.getRaw(key);

			if (val instanceof PdfIndirectReference) {
				PdfIndirectReference ref = (PdfIndirectReference) val;
				if (ref.getContext() != this) { // Different context.
					val = ref.resolve();
					if (val != null) {
						PdfIndirectReference oldref = (PdfIndirectReference) replaced
								.get(val);
						
						if (oldref == null) {
							oldref = addObject(val);
							replaced.put(val, oldref);

							//Recurse the object
							resolveReferences(val, replaced); 
						}
						
						dict.put(key, oldref);
					} else {
						//Drop the unresolvable entry
						dict.remove(key);
					}
				}
			} else if (val instanceof CompositeObject) {
				resolveReferences(val, replaced);
			}
		}
	}

	private int readBigEndian(byte[] data, int offset,  int size) {
		int result = 0;
		for (int i = 0; i < size; ++ i)
			result = (result << 8) + (data[i + offset] & 0xFF);
		
		return result;
	}
	
	/**
	 * Copies the entries of src that dest lacks into dest.
	 * 
	 * @param dest
	 * @param src
	 * @return dest, or src if dest is null
	 */
	private PdfDictionary mergeTrailers(PdfDictionary dest, PdfDictionary src) {
		if (dest != null) {
			Enumeration e = src.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if (dest.getRaw(key) == null) {
					PdfObject po = src.getRaw(key);
					if (po instanceof CompositeObject)
						((CompositeObject) po).setParent(dest);
					dest.put(key, po);
				}
			}
			return dest;
		}
		return src;
	}

	/**
	 * An XRef Stream is a stream containing indexing data and the trailer
	 * for compressed object streams.
	 * 
	 * @param xrefStream
	 */
	private void readXRefStream(PdfStream xrefStream) {
		PdfArray widthArray = (PdfArray) xrefStream.get("W");
		if (widthArray == null || widthArray.size() < 3)
			return;
		int[] arraySizes = new int[widthArray.size()];
		long entrySize = 0;
		for (int i=0; i < arraySizes.length; ++ i) {
			arraySizes[i] = widthArray.getObject(i).intValue();
			if (arraySizes[i] < 0)
				return;
			entrySize += arraySizes[i];
		}
		if (entrySize <= 0 || entrySize > Integer.MAX_VALUE)
			return;
		int totalSize = (int) entrySize;

		PdfArray indexArray = (PdfArray) xrefStream.get("Index");
		if (indexArray == null) {
			PdfObject size = xrefStream.get("Size");
			if (size != null && size instanceof PdfInteger) {
				indexArray = new PdfArray();
				indexArray.add(new PdfInteger(0));
				indexArray.add(size);
			} else
				return;
		}
		
		byte[] data = xrefStream.getDecodedBytes();
		int dataOffset = 0;
		for (int i = 0; (i + 1) < indexArray.size(); i += 2) {
			int startId = indexArray.getObject(i).intValue();
			int count = indexArray.getObject(i + 1).intValue();
			maxObjectNumber = Math.max(maxObjectNumber, 
					startId + count - 1);

			for (int j = 0; j < count && data.length - dataOffset >= totalSize; ++ j) {
				int type = 1;  // A zero-width type field defaults to uncompressed objects
				if (arraySizes[0] != 0) {
					type = readBigEndian(data, dataOffset, arraySizes[0]);
				}
				int fieldOffset = dataOffset + arraySizes[0];
				
				if (type == 1) {
					long offset = readBigEndian(data, fieldOffset,  arraySizes[1]);
					int gen = readBigEndian(data, fieldOffset + arraySizes[1], arraySizes[2]);
					
					PdfIndirectReference ref = new PdfIndirectReference(this, startId, gen);
					if (!entries.containsKey(ref)) // Keep entries already read from a later section
						entries.put(ref, new CachedObjectLoader(offset));
				} else if (type == 2) {
					PdfIndirectReference ref = new PdfIndirectReference(
							this, startId, 0);
					if (!entries.containsKey(ref)) {
						Integer parentNumber = new Integer(readBigEndian(
								data, fieldOffset, arraySizes[1]));
						if (objectStreams == null)
							objectStreams = new Hashtable();
						ObjectStreamRef parent = (ObjectStreamRef) objectStreams
								.get(parentNumber);
						if (parent == null) {
							parent = new ObjectStreamRef(parentNumber, this);
							objectStreams.put(parentNumber, parent);
						}
						entries.put(ref, new CompressedObjectLoader(parent, ref));
					}
				}
				
				++ startId;
				dataOffset += totalSize;
			}
		}
		
		PdfObject prevxref = xrefStream.get("Prev");
		if (prevxref != null && prevxref instanceof PdfInteger) {
			int start = ((PdfInteger) prevxref).intValue();
			
			//Create stream parser
			PdfInputStream pdfin = new PdfInputStream(file, start);
			
			PdfObject num = ObjectParser.parseObject(pdfin);
			if (num instanceof PdfInteger) {
				int objectNumber = ((PdfInteger) num).intValue();
				PdfObject genPo = ObjectParser.parseObject(pdfin);
				if (genPo instanceof PdfInteger) {
					int generation = ((PdfInteger) genPo).intValue();
					
					PdfObject obj = ObjectParser.parseObject(pdfin);
					if (obj.isString("obj")) { //$NON-NLS-1$
						//This is indeed an object
						PdfObject prevObj = ObjectParser.parseValue(pdfin, this);
						if (prevObj != null && prevObj instanceof PdfStream) {
							PdfDictionary stm = (PdfStream) prevObj;
							PdfObject typeObj = stm.get("Type");
							if (typeObj != null && typeObj.isName("xref")) { //$NON-NLS-1$
								//We have an XRef object!
								//Try to read this object's data
								PdfIndirectReference prevRef = new PdfIndirectReference(
										this, objectNumber, generation);
								if (!xrefStreams.contains(prevRef)) {
									xrefStreams.add(prevRef);
									readXRefStream((PdfStream) prevObj);
								}
							}
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Loads the trailer and xref data found while rebuilding the index.
	 * 
	 * @throws PdfException */
	private void loadXRefSection(ParseContext parse) throws PdfException {
		if (parse.trailer == null) {
			//We have an xref stream
			if (parse.endOffset != -1) {
				PdfObject data = ObjectParser.parseIndirectObject(
						new PdfInputStream(file, parse.endOffset), this);
				if (data != null && data instanceof PdfStream) {
					PdfObject typeObj = ((PdfDictionary) data).get("Type");
					if (typeObj != null && typeObj.isName("xref")) {
						trailer = (PdfStream) data;
						readXRefStreamQuietly((PdfStream) data);
						xrefType = 1;
						startXRef = parse.endOffset;
						return;
					}
				}
			}
			
			throw new PdfException("Unable to find PDF trailer."); //$NON-NLS-1$
		} else
			trailer = parse.trailer;
		
		//Now try to determine if this is an xref stream or not
		PdfObject po = trailer.get("Type");
		if (po != null && po.isName("xref") && trailer instanceof PdfStream) {
			//This is an xref stream with nested xref tables.
			xrefType = 2;
			readXRefStreamQuietly((PdfStream) trailer);
		} else {
			//Possibly a hybrid trailer
			po = trailer.get("XRefStm");
			if (po != null && po instanceof PdfInteger) {
				//Read the hybrid trailer.
				PdfObject obj = ObjectParser.parseIndirectObject(
					new PdfInputStream(file, po.intValue()), this);
				if (obj != null && obj instanceof PdfStream) {
					PdfObject typeObj = ((PdfDictionary) obj).get("Type");
					if (typeObj != null && typeObj.isName("xref")) { //$NON-NLS-1$
						//Try to read the XRef stream
						xrefType = 2;
						readXRefStreamQuietly((PdfStream) obj);
						return;
					}
				}
				//The entry does not point to an XRef stream
				trailer.remove("XRefStm");
			}
		}
	}

	/**
	 * Read in the entries of a cross-reference table section, followed
	 * by its trailer.
	 * 
	 * @param stream
	 * @throws PdfException
	 */
	private void readXRefTable(PositionTrackingStream stream) throws PdfException {
		
		PdfObject object;
		while (((object = ObjectParser.parseObject(stream)) instanceof PdfInteger)) {
			int id = object.intValue();
			object = ObjectParser.parseObject(stream);
			if (!(object instanceof PdfInteger))
				continue;
			
			maxObjectNumber = Math.max(maxObjectNumber, object.intValue()
					- 1 + id);
			for (int i = 0; i < object.intValue(); i++) {
				PdfObject offsetPo = ObjectParser.parseObject(stream);
				PdfObject genPo = ObjectParser.parseObject(stream);
				PdfObject chr = ObjectParser.parseObject(stream);
				if (offsetPo instanceof PdfInteger
						&& genPo instanceof PdfInteger) {

					if (chr.isString("n")) { //$NON-NLS-1$
						if (id + i == 0)
							continue;
						
						if (offsetPo.intValue() <= 0)
							continue;
						
						//Used
						PdfIndirectReference ref = new PdfIndirectReference(this, id
								+ i, genPo.intValue());
						
						//If a later version is already known, ignore.
						if (!entries.containsKey(ref)) {
							entries.put(
									new PdfIndirectReference(this, id + i,
											genPo.intValue()),
											new CachedObjectLoader(offsetPo.intValue()));
						}
					}
				} else {
					throw new PdfException(
							"Invalid token at cross-reference table: " //$NON-NLS-1$
							+ offsetPo + " and " + genPo); //$NON-NLS-1$
				}
			}// end for

		}// end while

		if (!object.isString("trailer")) { //$NON-NLS-1$
			throw new PdfException(
					"Invalid token at cross-reference table: " + object); //$NON-NLS-1$
		}

		readPrevXRefTable(stream);
	}

	/**
	 * Reads the compressed object entries of an XRef stream and of the
	 * XRef streams before it, logging parse errors instead of throwing them.
	 * 
	 * @param xrefStream
	 */
	private void readXRefStreamQuietly(PdfStream xrefStream) {
		readXRefStreamQuietly(xrefStream, new Vector());
	}

	/**
	 * Reads the XRef stream, skipping previous sections whose offsets
	 * are already listed in visitedOffsets.
	 * 
	 * @param xrefStream
	 * @param visitedOffsets
	 */
	private void readXRefStreamQuietly(PdfStream xrefStream, Vector visitedOffsets) {

		PdfArray widthArray = (PdfArray) xrefStream.get("W");
		if (widthArray == null || widthArray.size() < 2)
			return;
		int[] arraySizes = new int[widthArray.size()];
		long entrySize = 0;
		for (int i = 0; i < arraySizes.length; ++i) {
			arraySizes[i] = widthArray.getObject(i).intValue();
			if (arraySizes[i] < 0)
				return;
			entrySize += arraySizes[i];
		}
		if (entrySize <= 0 || entrySize > Integer.MAX_VALUE)
			return;
		int totalSize = (int) entrySize;

		PdfArray indexArray = (PdfArray) xrefStream.get("Index");
		if (indexArray == null) {
			PdfObject size = xrefStream.get("Size");
			if (size != null && size instanceof PdfInteger) {
				indexArray = new PdfArray();
				indexArray.add(new PdfInteger(0));
				indexArray.add(size);
			} else
				return;
		}

		byte[] data = xrefStream.getDecodedBytes();
		int dataOffset = 0;
		for (int i = 0; (i + 1) < indexArray.size(); i += 2) {
			int startId = indexArray.getObject(i).intValue();
			int count = indexArray.getObject(i + 1).intValue();

			for (int j = 0; j < count && data.length - dataOffset >= totalSize; ++j) {
				int type = readBigEndian(data, dataOffset, arraySizes[0]);
				int fieldOffset = dataOffset + arraySizes[0];

				if (type == 2) {
					Integer parentNumber = new Integer(readBigEndian(data,
							fieldOffset, arraySizes[1]));
					fieldOffset += arraySizes[1];

					if (objectStreams == null)
						objectStreams = new Hashtable();
					ObjectStreamRef parent = (ObjectStreamRef) objectStreams
							.get(parentNumber);
					if (parent == null) {
						parent = new ObjectStreamRef(parentNumber, this);
						objectStreams.put(parentNumber, parent);
					}

					PdfIndirectReference ref = new PdfIndirectReference(
							this, parentNumber.intValue(), 0);
					if (entries.containsKey(ref)) {
						ref = new PdfIndirectReference(this, startId, 0);
						if (!(entries.get(ref) instanceof CompressedObjectLoader))
							entries.put(ref, new CompressedObjectLoader(parent,
									ref));
					}
					
					maxObjectNumber = startId > maxObjectNumber ? startId : maxObjectNumber;
				}

				++startId;
				dataOffset += totalSize;
			}
		}

		PdfObject prevxref = xrefStream.get("Prev");
		if (prevxref == null || !(prevxref instanceof PdfInteger))
			return;

		int start = ((PdfInteger) prevxref).intValue();

		Integer startKey = new Integer(start);
		if (visitedOffsets.contains(startKey))
			return;
		visitedOffsets.add(startKey);

		PdfObject obj = ObjectParser.parseIndirectObject(
				new PdfInputStream(file, start), this);
		if (obj == null || !(obj instanceof PdfStream))
			return;

		PdfDictionary stm = (PdfStream) obj;
		PdfObject typeObj = stm.get("Type");
		if (typeObj != null && typeObj.isName("xref")) { //$NON-NLS-1$
			readXRefStreamQuietly((PdfStream) obj, visitedOffsets);
		}
	}
	
	/**
	 * Parse the trailer dictionary that follows an xref table, merge it into
	 * the trailer and read the previous xref table it points to.
	 * 
	 * @throws PdfException
	 *             if the trailer is malformed
	 */
	private void readPrevXRefTable(PositionTrackingStream stream) throws PdfException {


		// Finish reading the trailer dictionary and sets the appropriate 
		// member variables to the contents of the trailer dictionary.
		PdfObject trailerObj = ObjectParser.parseValue(stream, this);
		if (!(trailerObj instanceof PdfDictionary))
			throw new PdfException(
					"Invalid token at cross-reference table: " + trailerObj); //$NON-NLS-1$
		else {
			PdfDictionary dict = (PdfDictionary) trailerObj;
			
			trailer = mergeTrailers(trailer, dict);
	
			// Check for cross-reference table in previous revision of file
			PdfObject prevxref = dict.getRaw("Prev");
			if (prevxref != null && prevxref instanceof PdfInteger) {
				PdfInputStream pdfStream = 
					new PdfInputStream(file, prevxref.intValue());
				
				if (ObjectParser.parseObject(pdfStream).isString("xref")) { //$NON-NLS-1$
					readXRefTable(pdfStream);
				}
			}
		}

	}

	/**
	 * Read in the PDF version number (e.g. 1.5), and use this to set the
	 * majorVersion and minorVersion fields.
	 * 
	 * @throws IOException
	 */
	private void readHeader() throws IOException {
		byte[] headerArray = new byte[256];
		file.read(0L, headerArray, 0, headerArray.length);
		
		for (int i = 0; i + 7 < headerArray.length; ++i) {
			if (headerArray[i] == '%') {			//$NON-NLS-1$
				if (headerArray[i + 1] == 'P' && headerArray[i + 2] == 'D' && //$NON-NLS-1$ //$NON-NLS-2$
						headerArray[i + 3] == 'F' && headerArray[i + 4] == '-') { //$NON-NLS-1$

					majorVersion = (headerArray[i + 5] & 0xFF) - '0';
					minorVersion = (headerArray[i + 7] & 0xFF) - '0';
					break;
				}
			}
		}
	}
	
	/**
	 * This method is used to recover from corrupted pdf files.  
	 * This is an attempt to recover as much data as possible from the 
	 * document in a best effort attempt.
	 * 
	 * @throws PdfException
	 */
	private void rebuildXRef() throws PdfException {
		try {
			//Create stream parser
			ParseContext parse = new XrefReader().readXref(this, new PdfInputStream(file, 0));
			entries = parse.objects;
			maxObjectNumber = parse.generation;
			startXRef = parse.startOffset;
			loadXRefSection(parse);
		} catch (IOException e) {
			throw new PdfException("Error indexing document: " + e.getMessage()); //$NON-NLS-1$
		}
	}
 
	/**
	 * Locate the last cross-reference table in this file. This is done by
	 * searching in the trailer for startxref and loading the located xref
	 * table.
	 * 
	 */
	protected void locateXRef() throws PdfException, IOException {
		//Find the last occurrence of startxref
		long pos = findStartXRef();
		if (pos == -1) {
			rebuildXRef();
			return;
		}
		
		//pos is now the offset of s in startxref.
		//read the trailer
		pos += "startxref".length(); //$NON-NLS-1$
		
		PdfObject locationOffset = ObjectParser
				.parseObject(new PdfInputStream(file, pos));
		
		if (!(locationOffset instanceof PdfInteger)) {
			//Throw exception
			throw new PdfException("Invalid XRef position"); //$NON-NLS-1$
		}
		
		startXRef = locationOffset.intValue();
		PdfInputStream inputStream = new PdfInputStream(file, startXRef);
		
		//Search the stream for xref object or string
		PdfObject obj = ObjectParser.parseObject(inputStream);
		
		//Either an xref keyword or the number of an XRef stream object
		if (obj.isString("xref")) {
			//Start XRef section
			try {
				readXRefTable(inputStream);
				
				//We now have a very valid trailer.
				resolveTrailerObjects();
			} catch (Throwable pdfe) {
				LicenseChecker.logError(pdfe);
				rebuildXRef();
				return;
			}
		} else if (obj instanceof PdfInteger) {
			//Xref Start stream
			int objectNumber = obj.intValue();
			PdfObject genPo = ObjectParser.parseObject(inputStream);
			if (genPo instanceof PdfInteger) {
				int generation = ((PdfInteger) genPo).intValue();
				
				obj = ObjectParser.parseObject(inputStream);
				if (obj.isString("obj")) { //$NON-NLS-1$
					//This is indeed an object
					PdfObject data = ObjectParser.parseValue(inputStream, this);
					if (data != null && data instanceof PdfStream) {
						PdfObject typeObj = ((PdfDictionary) data).get("Type");
						if (typeObj != null && typeObj.isName("xref")) { //$NON-NLS-1$
							//We have an XRef object!
							//Try to read this object's data
							maxObjectNumber = objectNumber;
							trailer = (PdfStream) data;

							xrefStreams = new Vector();
							xrefStreams.add(new PdfIndirectReference(this, objectNumber, generation));
							readXRefStream((PdfStream) data);
							xrefType = 1;
							return;
						}
					}
				}
			}
		}
		
		//We have invalid data.  Just reindex the document now.
		if (trailer == null)
			rebuildXRef();
		
		if (trailer == null)
			throw new PdfException("Unable to find PDF trailer."); //$NON-NLS-1$
	}

	/**
	 * Returns the file offset of the last "startxref" within the final
	 * 2048 bytes of the file, or -1 if there is none.
	 * 
	 * @throws IOException
	 */
	private long findStartXRef() throws IOException {
		long start = 0;
		//number of characters in startxref
		int trailerCheckStringLength = "startxref".length();

		//This code checks the last 2048 characters in the document.
		long count = 2048;

		long offset = file.getLength() - count;
		if (offset < 0) {
			offset = start;
			count = (int) file.getLength();
		}

		byte[] b = new byte[(int) count];
		file.read(offset, b, 0, b.length);

		// Find the last occurrence of startxref by searching backwards,
		// using a state machine to search for the reverse string.
		long lastOff = -1;

		int i = b.length - 1;
		int j = trailerCheckStringLength; 
		do {
			//Check if this is a match
			if (b[i] == "startxref".getBytes()[j-1]) { //$NON-NLS-1$
				// Check if we are finished with the search.
				if (--j == 0) {
					//If true, we have found the last occurrence of the string
					lastOff = i + offset;
					
					break;
				}
			} else if (b[i] == "startxref".getBytes()[trailerCheckStringLength - 1]) //$NON-NLS-1$
				j = trailerCheckStringLength - 1;
			else
				j = trailerCheckStringLength;
		} while (--i >= 0);

		return lastOff;
	}
	
	/**
	 * Collect information about the trailer objects
	 */
	private void resolveTrailerObjects() throws PdfException {
		if (trailer == null)
			throw new PdfException("Missing PDF Trailer"); //$NON-NLS-1$
		
		for (int i = 0; i < trailerKeys.length; i++) {
			PdfObject ref = trailer.getRaw(trailerKeys[i]);
			
			if (ref instanceof PdfIndirectReference) {
				ObjectLoader loader = (ObjectLoader) entries.get(ref);
				if (loader != null) {
					loader.store(this, (PdfIndirectReference) ref);
				} else {
					throw new PdfException("Missing object in trailer: " //$NON-NLS-1$
							+ trailerKeys[i] + " - " + ref); //$NON-NLS-1$
				}
			}
		}
		
		//Remove the XRefStm entry from the trailer
		trailer.remove("XRefStm");
	}
	
	/**
	 * This method will attempt to load the specified object from the PDF file. 
	 * 
	 * @param oref
	 *            the reference of the object to load
	 * @return the PDF object that was loaded, or null if it failed to load
	 */
	public PdfObject loadObject(PdfIndirectReference oref) {
		ObjectLoader loader = (ObjectLoader) entries.get(oref);
		return loader != null ? loader.resolve(this, security, oref) : null;
	}
	

	public int getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public void putObject(PdfIndirectReference ref, PdfObject obj) {
		modified = true;
		
		entries.put(ref, new FixedObjectLoader(obj));
	}

	public RandomData getFile() {
		return file;
	}
}
