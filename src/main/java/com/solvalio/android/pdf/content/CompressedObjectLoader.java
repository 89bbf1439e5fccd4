package com.solvalio.android.pdf.content;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.stream.CompositeObject;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Loads one object that lives inside an object stream. The result is held through a SoftReference,
 * so the garbage collector may drop it and a later resolve parses it again.
 */
public class CompressedObjectLoader implements ObjectLoader {
	private ObjectStreamRef objectStream;
	private PdfIndirectReference objectRef;
	public SoftReference<PdfObject> cache;
	/**
	 * Absolute offset of the object in the decoded stream data. 0 means it has not been looked up
	 * yet; once set for an object held directly in the object stream, later loads skip the scan of
	 * the offset table.
	 */
	private int objectOffset = 0;
	
	public CompressedObjectLoader(ObjectStreamRef objectStream, PdfIndirectReference objectRef){
		this.objectStream = objectStream;
		this.objectRef = objectRef;
	}
	
	/**
	 * Returns the object with the given reference from the object stream.
	 * 
	 * @param document document the object belongs to.
	 * @param stream PdfStream containing objects.
	 * @param ref reference of the object to load.
	 * @return object for the given reference or null if it can not be found.
	 */
	private PdfObject loadFromObjectStream(XRefTable document, PdfStream stream, PdfIndirectReference ref) {
		// Identity comparison ties the visited check to the stream instance rather than to equals.
		// An Extends chain that loops back therefore ends instead of recursing forever.
		return loadFromObjectStream(document, stream, ref,
				Collections.newSetFromMap(new IdentityHashMap<PdfStream, Boolean>()));
	}

	private PdfObject loadFromObjectStream(XRefTable document, PdfStream stream, PdfIndirectReference ref,
			Set<PdfStream> visited) {
		try {
			// a stream already visited in the 'Extends' chain does not hold the object
			if (!visited.add(stream)) {
				return null;
			}
			// if the objectOffset is 0, need to resolve it
			if (objectOffset == 0) {
				// N is the count of object-number/offset pairs at the start of the decoded data.
				int numObjects = PdfValueUtils.toInt(stream.get("N"));
				// First is where the data of the first object begins.
				int objectsOffset = PdfValueUtils.toInt(stream.get("First"));

				// read the pairs of object number and offset at the start of the stream
				PeekingInputStream inputStream = new PeekingInputStream(stream.getDecodedStream());

				// loop through the values in the object stream
				for (int idx = 0; idx < numObjects; idx++) {
					int num = PdfValueUtils.toInt(ObjectParser.parseObject(inputStream));
					int offset = PdfValueUtils.toInt(ObjectParser.parseObject(inputStream));
					
					if (num == ref.getObjectNumber()) {
						// Pair offsets are relative to First. For example, First 120 and a pair
						// offset of 35 give 155.
						objectOffset = objectsOffset + offset;
						break;
					}
				} //end for
				
				// try the 'Extends' stream if didn't find the object we are looking for
				if (objectOffset == 0) {
					PdfObject extendsObj = stream.get("Extends");
					if (extendsObj != null && extendsObj instanceof PdfStream) {
						// Passes the same visited set on, so a loop anywhere along the chain is
						// caught.
						PdfObject found = loadFromObjectStream(document, (PdfStream)extendsObj, ref, visited);
						// the offset belongs to the extended stream, not to this one
						objectOffset = 0;
						return found;
					}
				}
			}
			
			// load from the object stream using the known offset
			if (objectOffset != 0) {
				try {
					// parse the indirect object
					PeekingInputStream inputStream = new PeekingInputStream(stream.getDecodedStream());
					// A fresh decoded stream is opened because the one used for the pairs has
					// already been read past them.
					inputStream.skip(objectOffset);
					return ObjectParser.parseValue(inputStream, document);
				} catch (IOException io) {
					throw new PdfException("Error reading object: " + io.getMessage());
				}
			}
			return null;
		} catch (Throwable thrown) {
			// Rethrows PdfException or any other Throwable unchanged, although this method
			// declares no exceptions.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns the cached object while the soft reference still holds it. A null result is cached
	 * too, but get() then yields null, so the next call loads again.
	 */
	@Override
	public PdfObject resolve(XRefTable document, StandardEncryption security, PdfIndirectReference ref) {
		//Check the cache for the object
		if(cache != null){
			PdfObject obj = cache.get();
			if(obj != null){
				return obj;
			}
		}
		
		ObjectStreamRef objectStream = this.objectStream;
		// load the stream containing all the objects
		PdfStream stream = objectStream.getObjectStream();
		
		// load the object
		PdfObject object = loadFromObjectStream(document, stream, this.objectRef);
		
		// set the parent for composite objects
		if (object instanceof CompositeObject) {
			((CompositeObject)object).setParent(ref);
		}
		
		// cache the object
		cache = new SoftReference<PdfObject>(object);
		return object;
	}

	/**
	 * The object has no place of its own in the file, so storing it stores the object stream that
	 * contains it, through that stream's own loader.
	 */
	@Override
	public void store(XRefTable document, PdfIndirectReference ref)
			throws PdfException {
		ObjectStreamRef objectStream = this.objectStream;
		//Get the objectLoader for the ObjectStream
		ObjectLoader objectLoader = (ObjectLoader) document.entries.get(objectStream.getRef());
		
		// The containing stream has no entry in the document's table.
		if(objectLoader == null){
			throw new PdfException("Missing object: " + ref);
		}
		objectLoader.store(document, objectStream.getRef());
	}

	/**
	 * Rethrows the given exception unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
