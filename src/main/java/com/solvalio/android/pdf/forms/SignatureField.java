package com.solvalio.android.pdf.forms;

import android.graphics.RectF;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.security.ByteRange;
import com.solvalio.android.pdf.security.CertificateSignatureChecker;
import com.solvalio.android.pdf.security.DefaultSignatureStatusProvider;
import com.solvalio.android.pdf.security.Pkcs7SignatureChecker;
import com.solvalio.android.pdf.security.SignatureChecker;
import com.solvalio.android.pdf.security.UnsupportedSignatureChecker;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.util.FormNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * SignatureField represents the Signature form field and provides access to
 * their internal properties and values.
 * 
 */
public class SignatureField extends AcroField implements FormCheckBox {
	/**
	 * Cert value.
	 */
	private PdfString cert;

	/**
	 * Filter value.
	 */
	private String filter;

	/**
	 * Sub filter value.
	 */
	private String subFilter;

	/**
	 * Byte range entries.
	 */
	private Vector byteRanges;

	/**
	 * Signing date.
	 */
	private Date signingDate;

	/**
	 * Location at time of signing.
	 */
	private String location;

	/**
	 * Signing person name.
	 */
	private String signerName;

	/**
	 * Contact information.
	 */
	private String contactInfo;

	/**
	 * Reason for signing.
	 */
	private String reason;

	/**
	 * Stores encoded content.
	 */
	private PdfString contents;
	
	/**
	 * Indicates if the signature is a DocMDP signature.
	 */
	private boolean docMdpSigned;

	/**
	 * Instance of a {@link SignatureChecker} that aids in validating the signature.
	 */
	private SignatureChecker signatureHandler;
	
	static {
		// Runs once when the class loads, before any signature checker below is built.
		com.solvalio.android.pdf.security.SecurityInitializer.initialize();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param aform the owner form
	 * @param parent parent form field or <code>AcroForm</code> if top level field
	 * @param dictionary the field dictionary
	 * @param resources the field resources
	 * @param viewerContext the viewer context
	 * @param page the page index
	 * @param index the annotation index
	 * @param destinationTable the destination table
	 * @param bindToScript defines if this form field is bound to a JavaScript counterpart
	 * @param createdAnnots the list of created annotations
	 * @throws PdfException
	 */
	protected SignatureField(AcroForm aform, AcroField parent, PdfDictionary dictionary, PageResources resources, 
			ViewerContext viewerContext, int page, int index, DestinationTable destinationTable, boolean bindToScript, 
			Stack<AcroField> createdAnnots) throws PdfException {
		super(aform, parent, dictionary, resources, viewerContext, page, index, destinationTable, bindToScript, createdAnnots);
	}
	
	/**
	 * Create signature field.
	 * @param aform the owner form
	 * @param parent parent form field or <code>AcroForm</code> if top level field
	 * @param name the field name
	 * @param bounds annotation bounds
	 * @param pageHeight page height
	 * @param rotation the page rotation
	 * @return the newly created field
	 * @throws PdfException
	 */
	public static SignatureField createSignatureField(AcroForm aform, AcroField parent, String name, RectF bounds,float pageHeight, int rotation) throws PdfException {
		PdfDictionary aDict = new PdfDictionary();
        aDict.put("T", new PdfString(name));
        aDict.put("FT", new PdfName("Sig"));
        aDict.put("Subtype", new PdfName("Widget"));
        aDict.put("Type", new PdfName("Annot"));
        // An all-zero rect is stored as is. Any other rect is flipped against pageHeight into PDF
        // coordinates.
        if (bounds.left == 0 && bounds.top == 0 && bounds.width() == 0 && bounds.height() == 0) {
        	aDict.put("Rect", PdfUtils.rectToPdfArray(bounds));
        } else {
        	aDict.put("Rect", PdfUtils.rectToPdfArrayFlipped(bounds, pageHeight));
        	// MK/R is written only for rotations that are not multiples of 360. For example, 90 is
        	// written and 360 is not.
        	if ((rotation % 360) != 0) {
        		PdfDictionary mk = new PdfDictionary();
        		mk.put("R", new PdfInteger(rotation));
        		aDict.put("MK", mk);
        	}
        }
        // Annotation flag 4 is the PDF Print flag.
        aDict.put("F", new PdfInteger(4));
        return new SignatureField(aform, parent, aDict, null, new ViewerContext(), 0, 0, null, true, null);
	}
	
	/**
	 * Converts a hex representation of bytes to real bytes
	 */
	public static byte[] hexToBytes(String str) {
	    // Two hex digits make one byte, so "0aff" gives {0x0A, (byte) 0xFF}. With an odd length
	    // the last character is ignored. Input is expected to hold only hex digits.
	    byte[] bytes = new byte[str.length() / 2];
	    for (int i = 0; i < bytes.length; i++)
	    {
	        bytes[i] = (byte)((Character.digit(str.charAt(2 * i), 16) << 4)
	                             | Character.digit(str.charAt(2 * i + 1), 16));
	    }
	    return bytes;
	}
	
	/**
	 * @return signed document
	 */
	public SignatureStatus getSignedDocument() {
		return signatureHandler != null ? signatureHandler.getResult() : null;
	}
	
	@Override
	protected void setFromScript(FormNode createFieldScript) {
		// filter
        createFieldScript.setAttribute("filter", (Object) getFilter());
        // subFilter
        createFieldScript.setAttribute("subFilter", (Object) getSubFilter());
        // name
        createFieldScript.setAttribute("signName", (Object) getSignerName());
        // signing date
        if (getSigningDate() != null)
            createFieldScript.setAttribute("signDate", (Object) getSigningDate().toString());
        // location
        createFieldScript.setAttribute("signLocation", (Object) getLocation());
        // reason
        createFieldScript.setAttribute("signReason", (Object) getReason());

        // cert and ByteRange and Contents
        // cert
        PdfObject certObject = dictionary.get("Cert");
        // Only a string Cert is exported to the script; other Cert forms are left out.
        if (certObject != null && certObject instanceof PdfString) {
            PdfString _certObjectS = (PdfString) certObject;
            createFieldScript.setAttribute("cert", (Object) _certObjectS.toHexString(false));
        }
        // contents
        if (contents != null)
            createFieldScript.setAttribute("contents", (Object) contents.toHexString(false));

        // byte range
        if (byteRanges != null && byteRanges.size() > 0) {
            // Each range becomes a Pair child with Offset and Length attributes, in stored order.
            FormNode byteRangeNode = new FormNode("ByteRange");
            createFieldScript.addChild(byteRangeNode);

            for (int i = 0; i < byteRanges.size(); i++) {
                FormNode currN = new FormNode("Pair");
                byteRangeNode.addChild(currN);

                ByteRange currR = (ByteRange) byteRanges.get(i);
                currN.setAttribute("Offset", new Integer(currR.getStart()));
                currN.setAttribute("Length", new Integer(currR.getLength()));
            }
        }
	}

	@Override
	protected void applyCalculation(FormNode node, FormNode fn) {
		// not implemented
	}

	@Override
	protected void loadFromDictionary(AcroField parent, PdfDictionary dic) throws PdfException {
        // check if the field is available
        if (dic == null)
            return;

        // load filter
        PdfDictionary V = (PdfDictionary) dic.get("V");
        // Without a V dictionary the field is unsigned and the handler stays null.
        if (V != null) {
	        PdfName filterName = (PdfName) V.get("Filter");
	        if (filterName != null)
	        	this.filter = filterName.getName();
	        
	        // load sub filter
	        PdfName subFilterName = (PdfName) V.get("SubFilter");
	        if (subFilterName != null)
	        	this.subFilter = subFilterName.getName();
	        
	        // load byteRange
	        PdfArray brArray = (PdfArray) V.get("ByteRange");
	        Vector ranges = new Vector();
	        if (brArray != null) {
	            // ByteRange entries are read as offset/length pairs.
	            for (int i = 0; i < brArray.size(); i = i + 2) {
	                PdfInteger first = (PdfInteger)brArray.get(i);
	                PdfInteger second = (PdfInteger)brArray.get(i + 1);
	                ranges.add(new ByteRange(first.intValue(), second.intValue()));
	            }
	        }
	        byteRanges = ranges;
	        
	        // Filter, SubFilter and byteRanges must be loaded before this call, because the
	        // checker is picked and built from them.
	        loadSignatureHandler(V);
	        
	        PdfString m = (PdfString) V.get("M");
	        if (m != null)
	        	signingDate = PdfUtils.parsePdfDate(m.getString());
	        
	        location = V.getStringValue("Location");
	        reason = V.getStringValue("Reason");
	        signerName = V.getStringValue("Name");
	        contactInfo = V.getStringValue("ContactInfo");
	
	        // Reset before the scan so a reload does not keep a stale DocMDP flag. One DocMDP
	        // reference is enough to set it.
	        this.docMdpSigned = false;
	        
	        PdfArray refArray = (PdfArray) V.get("Reference");
	        if (refArray != null) {
	        	for (int i = 0; i < refArray.size(); i++) {
	        		PdfDictionary ref = (PdfDictionary) refArray.get(i);
	        		if (ref != null) {
	        			PdfObject transMeth = ref.get("TransformMethod");
	        			if (transMeth != null && transMeth.isName("DocMDP")) {
	        				this.docMdpSigned = true;
	        				break;
	        			}
	        		}
	        	}
	        }
        }
	}

	/**
	 * Sets the signature data for the annotation and dictionary.
	 * 
	 * @param vDict reference to the signature dictionary
	 * @param appearance reference to the FormXObject that represents the appearance 
	 * @throws PdfException
	 */
	public void setSignatureValue(PdfIndirectReference vDict, PdfIndirectReference appearance) throws PdfException {
		// The handler is then built from the new V Contents, using the subFilter and byteRanges
		// already held by this field.
		dictionary.put("V", vDict);
		loadSignatureHandler((PdfDictionary)vDict.resolve());
		
		// A null appearance removes the whole AP entry, not only N.
		if (appearance != null) {
			PdfDictionary apDict = (PdfDictionary) dictionary.get("AP");
			if (apDict == null){
				apDict = new PdfDictionary();
				dictionary.put("AP", apDict);
			}
			apDict.put("N", appearance);
		} else {
			dictionary.remove("AP");
		}
	}
	
	@Override
	protected void writeContent(ByteCountingOutputStream writer) throws PdfException, IOException {
        // Writes the V dictionary from the field state, with text values escaped as PDF literals.
        if (dictionary != null) {
            // V
            writer.writeString("/V <<");
            writer.writeString("\n/Type /Sig");
            if (getSigningDate() != null) {
                writer.writeString("\n/M (");
                writer.writeString(PdfUtils.toPdfDate(getSigningDate()).getString());
                writer.writeString(")");
            }
            if (getFilter() != null)
                writer.writeString("\n/Filter /" + getFilter());
            if (getSubFilter() != null)
                writer.writeString("\n/SubFilter /" + getSubFilter());
            if (getSignerName() != null)
                writer.writeString("\n/Name (" + escapeLiteral(getSignerName()) + ")");
            if (getLocation() != null)
                writer.writeString("\n/Location (" + escapeLiteral(getLocation()) + ")");
            if (getReason() != null)
                writer.writeString("\n/Reason (" + escapeLiteral(getReason()) + ")");
            
            // Cert must be a string to be written; any other form stops the export with an
            // exception.
            PdfObject certObject = dictionary.get("Cert");
            if (certObject != null){
                if(certObject instanceof PdfString){
                    PdfString certString = (PdfString) certObject;
                    writer.writeString("\n/Cert ");
                    writer.writeString(certString.toHexString(true));
                } else {
                    throw new PdfException("Unable to export certificate chain.");
                }
            }
            
            if (contents != null) {
                writer.writeString("\n/Contents ");
                writer.writeString(contents.toHexString(true));
            }
            // byte range
            if (byteRanges != null && byteRanges.size() >= 2) {
                ByteRange byteRange1 = (ByteRange) byteRanges.get(0);
                ByteRange byteRange2 = (ByteRange) byteRanges.get(1);

                writer.writeString("\n/ByteRange [" + byteRange1.getStart() + " " + byteRange1.getLength() + " " + byteRange2.getStart() + " " + byteRange2.getLength()
                        + "]");
            }

            writer.writeString("\n>>\n");
        }
	}

	@Override
	protected void setValue(Object value) {
		// not implemented
	}

	@Override
	protected void writeValue(StringBuffer query, boolean encode) {
		// not implemented
	}

	/**
	 * Set signing date.
	 * 
	 * @param date
	 *            new value to set.
	 */
	public void setSigningDate(Date date) {
		this.signingDate = date;
        if (dictionary != null) {
            // Like the other V setters, this changes the dictionary only when a V entry exists;
            // otherwise only the field is updated.
            PdfDictionary value = getSignatureDictionary(dictionary);
            if (value != null)
                value.put("M", PdfUtils.toPdfDate(date));
        }
	}

	/**
	 * Sets contents of the signature.
	 * 
	 * @param bytes
	 *            new value to set.
	 */
	public void setContents(byte[] bytes) {
		// save contents
		contents = new PdfString(bytes);
        if (dictionary != null) {
            PdfDictionary value = getSignatureDictionary(dictionary);
            if (value != null) {
                // store contents
                if (bytes != null)
                    value.put("Contents", contents);
                else
                	value.remove("Contents");
            }
        }
	}

	public boolean isSigned() {
		// Signed means Contents were loaded and a checker was built from them.
		return contents != null && signatureHandler != null;
	}

	/**
	 * The FormCheckBox question for a signature field: is it signed?
	 */
	@Override
	public boolean findRealField() {
		return isSigned();
	}

	@Override
	protected void setFromForm(FormNode fn) {
		// filter
        String strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("filter"));
        if (strVal != null)
            setFilter(strVal);
        // sub filter
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("subFilter"));
        if (strVal != null)
            setSubFilter(strVal);
        // name
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("signName"));
        if (strVal != null)
            setSignerName(strVal);

        // signing date
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("signDate"));
        if (strVal != null) {
            try {
                // Reads the Date.toString text written by setFromScript first, then falls back to
                // the default SimpleDateFormat pattern of the current locale. A date neither can
                // parse is ignored, with a stack trace only in debug mode.
                Date parse;
                try {
                    parse = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(strVal);
                } catch (java.text.ParseException pe) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                    parse = simpleDateFormat.parse(strVal);
                }
                setSigningDate(parse);
            } catch (Throwable e) {
            	if (LicenseChecker.isDebug())
            		e.printStackTrace();
            }

        }

        // location
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("signLocation"));
        if (strVal != null)
            setLocation(strVal);

        // reason
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("signReason"));
        if (strVal != null)
            setReason(strVal);

        // cert
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("cert"));
        // cert and contents arrive as hex text, the same form setFromScript produces.
        if (strVal != null)
            setCert(hexToBytes(strVal));

        // contents
        strVal = PdfValueUtils.toStringOrNull(fn.getAttribute("contents"));
        if (strVal != null)
            setContents(hexToBytes(strVal));
	}

	/**
	 * Sets the filter of the signature.
	 * 
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
        if (dictionary != null) {
            // Filter and SubFilter are put on the field dictionary itself, not inside V.
            dictionary.put("Filter", new PdfName(filter));
        }
	}

	/**
	 * Sets cert of the signature.
	 * 
	 * @param bytesCert
	 *            the cert to set
	 */
	public void setCert(byte[] bytesCert) {
		// save cert
		this.cert = new PdfString(bytesCert);
        if (dictionary != null) {
            PdfDictionary value = getSignatureDictionary(dictionary);
            if (value != null) {
                if (value != null) {
                    value.put("Cert", cert);
                }
            }
         }
	}

	@Override
	protected boolean isEmpty() {
		return PdfValueUtils.isBlank(contents);
	}

	@Override
	public String getType() {
		return "Sig";
	}

	@Override
	protected void setDefault(FormNode item) {
		// nop
	}

	/**
	 * Set sub filter.
	 * 
	 * @param subFilter
	 *            value to set
	 */
	public void setSubFilter(String subFilter) {
		this.subFilter = subFilter;
        if (dictionary != null) {
            dictionary.put("SubFilter", new PdfName(subFilter));
        }
	}

	/**
	 * Get signature dictionary.
	 * 
	 * @param V
	 *            value dictionary.
	 */
	public PdfDictionary getSignatureDictionary(PdfDictionary V) {
 		return (PdfDictionary)V.get("V");
	}

	/**
	 * Set location field of the signature.
	 * 
	 * @param location
	 *            to set.
	 */
	public void setLocation(String location) {
		this.location = location;
        if (dictionary != null) {
            PdfDictionary value = getSignatureDictionary(dictionary);
            if (value != null)
                value.put("Location", new PdfString(location));
        }
	}

	/**
	 * Set reason field of the signature.
	 * 
	 * @param reason
	 *            to set.
	 */
	private void setReason(String reason) {
		this.reason = reason;
        if (dictionary != null) {
            PdfDictionary value = getSignatureDictionary(dictionary);
            if (value != null)
                value.put("Reason", new PdfString(reason));
        }
	}
	
    public void loadSignatureHandler(PdfDictionary V) throws PdfException {
        // Null Contents leaves the current handler in place.
        contents = (PdfString) V.get("Contents");
        if (contents != null) {
	        // Reads this field's own subFilter, not the one inherited from a parent.
	        if (PdfValueUtils.equalsIgnoreCaseStrings(subFilter, "adbe.pkcs7.detached") || PdfValueUtils.equalsIgnoreCaseStrings(subFilter, "adbe.pkcs7.sha1")) {
	        	try {
	        		signatureHandler = new Pkcs7SignatureChecker(contents.getBytes(), byteRanges);
	        	} catch (java.lang.Error e) {
	        		e.printStackTrace();
	        		signatureHandler = new DefaultSignatureStatusProvider();
	        	} catch (Throwable e) {
	        		throw new PdfException(e.getMessage());
	        	}
	        } else if (PdfValueUtils.equalsIgnoreCaseStrings(subFilter, "adbe.x509.rsa_sha1")) {
	        	try {
	        		signatureHandler = new CertificateSignatureChecker(V.get("Cert"), contents.getBytes(), byteRanges);
	        	} catch (java.lang.Error e) {
	        		signatureHandler = new DefaultSignatureStatusProvider();
		    	} catch (Throwable e) {
		    		throw new PdfException(e.getMessage());
		    	}
	        } else {
	        	// Any other subFilter gets a checker that reports it as unsupported.
	        	signatureHandler = new UnsupportedSignatureChecker(filter, subFilter);
	        }
        }
    }

	/**
	 * Set signer name field of the signature.
	 * 
	 * @param signName
	 *            the value to set.
	 */
	public void setSignerName(String signName) {
		this.signerName = signName;
        if (dictionary != null) {
            PdfDictionary value = getSignatureDictionary(dictionary);
            if (value != null)
                value.put("Name", new PdfString(signName));
        }
	}

	@Override
	public boolean isHidden() {
		// always visible
		return false;
	}

	/**
	 * @return the filter, inherited from the parent signature field if not set
	 */
	public String getFilter() {
        // Walks up the parent chain while parents are signature fields; returns null when none
        // sets a filter.
        if (filter != null)
            return filter;
        else if (getParent() != null && getParent() instanceof SignatureField)
            return ((SignatureField) getParent()).getFilter();
        return null;	
	}

	@Override
	public void updateKids() {
		// discard signing properties
		signingDate = null;
		// Filter, subFilter, byteRanges and the handler are kept. Because contents is cleared,
		// isSigned becomes false.
		location = null;
		signerName = null;
		reason = null;
		contents = null;
		// discard signing dictionary if any
		if (dictionary != null)
			dictionary.remove("V");
	}

	@Override
	protected void resetValue() {
		// not implemented
	}

	/**
	 * @return the sub filter
	 */
	public String getSubFilter() {
		return subFilter != null ? subFilter : (getParent() != null && getParent() instanceof SignatureField) ? ((SignatureField) getParent()).getSubFilter() : null; 
	}

	/**
	 * @return signing date
	 */
	public Date getSigningDate() {
		return signingDate;
	}

	/**
	 * @return signing location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return signer name
	 */
	public String getSignerName() {
		return signerName;
	}

	/**
	 * @return signing reason 
	 */
	public String getReason() {
		return reason;
	}
	
	
	/**
	 * Return instance of {@link SignatureChecker} that is validation this signature.
	 * @return instance of {@link SignatureChecker}.
	 */
	public SignatureChecker getSignatureHandler() {
		return signatureHandler;
	}
	

}
