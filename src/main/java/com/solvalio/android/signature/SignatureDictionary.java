package com.solvalio.android.signature;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.solvalio.android.pdf.Alignment;
import com.solvalio.android.pdf.Annotation;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.io.ByteCountingOutputStream;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.source.RandomData;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.FontStyle;
import com.solvalio.android.render.PageRenderer;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PathWriter;
import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.render.PdfPage;
import com.solvalio.android.render.StandardFont;
import com.solvalio.android.render.StandardFontFamily;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;

import java.awt.font.TextAttribute;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This encapsulates PDF signature dictionary which stores digital signatures
 * data.
 *
 */

public class SignatureDictionary extends PdfDictionary {
	/**
	 * k gives hours 1-24 and m, s are not zero-padded, so 14:05:09 prints as 14:5:9.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd k:m:s z");

    /**
     * 30 characters; computeDigest overwrites it in place, so the filled-in value must not be
     * longer.
     */
    private static String byteRangePlaceholder = "[0 00000000 00000000 00000000]";
    private final static byte[] zeroPair = { '0', '0'};
    private final static byte[] hexDigits = { '0', '1','2', '3', '4', '5', '6', '7', '8', '9', 'a','b','c','d','e','f'};
    
	private long contentsOffset = 0; 	/* Offset of contents placeholder from beginning of file */
	private long byteRangeOffset = 0;	/* Offset of byterange placeholder from beginning of file */
	private final int defaultSize = 1248; /* initial size of contents size. The size is computed correctly at the time of writing. */
	/**
	 * Counted in signature bytes; the written placeholder holds twice as many hex digits plus the
	 * two angle brackets.
	 */
	private int contentsSize = defaultSize; /* size of contents placeholder */
	private final int padding = 64;		/* Amount of padding to reserve on top of initial placeholder. */

    private String signerName;

    private SignatureCredentials credentials;

    private String commonName;

    private String orgUnit;

    private String organization;

    private String locality;

    private String state;

    private String country;

    private String email;

	
	public SignatureDictionary(SignatureCredentials credentials){
		this.credentials = credentials;
		// initialize signature dictionary
		put("Type", new PdfName("Sig")); 									/* signature type */
		put("Filter", new PdfName("Adobe.PPKLite")); 						/* signature filter */
		put("SubFilter", new PdfName("adbe.pkcs7.detached")); 	/* signature subfilter */
				
		// Properties are added after Type, Filter and SubFilter, so a same-named property replaces
		// those, while every entry put below replaces a same-named property.
		Hashtable<String, String> properties = credentials.getProperties();
		
		if (properties != null) {
			for (String key : properties.keySet()) {
				put(key, new PdfString(properties.get(key)));
			}
		}
		
        // Must run before the Name entry is set, since it fills signerName.
        loadCertificate();
		
		put("Name", new PdfString(signerName)); 							/* common name */
		put("M", PdfUtils.toPdfDate(new Date())); 						/* Modification date */
		
		if (!ViewUtils.isBlank(credentials.getLocation()))
			put("Location", new PdfString(credentials.getLocation())); 			/* Location */
		if (!ViewUtils.isBlank(credentials.getSignerName()))
			put("Name", new PdfString(credentials.getSignerName()));	/* signer name given with the credentials */
		if (!ViewUtils.isBlank(credentials.getReason()))
			put("Reason", new PdfString(credentials.getReason()));
		
        // put build information
		put("Prop_AuthType", new PdfName("Password"));
        
		PdfDictionary buildInfo = new PdfDictionary();
		buildInfo.put("Name", new PdfName("Solvalio.PPK"));
		buildInfo.put("Date", new PdfString("July 10th, 2007"));
		buildInfo.put("R", new PdfInteger(1));
		buildInfo.put("OS", new PdfString(System.getProperty("os.name")));
		PdfDictionary propBuild = new PdfDictionary();
		propBuild.put("Filter", buildInfo);
		
		put("Prop_Build", propBuild);
	}
	
	/**
	 * Joins the certificate subject fields, each included only when its annotation flag is set and
	 * the value is not blank.
	 */
	private String buildSubject(Annotation a) {
		StringBuffer sb = new StringBuffer();
		
		if (a.getEditable() && !ViewUtils.isBlank(commonName))
			sb.append("cn=" + commonName + ", ");
		if (a.getLocked() && !ViewUtils.isBlank(orgUnit))
			sb.append("ou= " + orgUnit + ", ");
		if (a.getHidden() && !ViewUtils.isBlank(organization))
			sb.append("o= " + organization + ", ");
		if (a.getReadOnly() && !ViewUtils.isBlank(locality))
			sb.append("l= " + locality + ", ");
		if (a.getNoZoom() && !ViewUtils.isBlank(state))
			sb.append("st= " + state + ", ");
		if (a.getRotatable() && !ViewUtils.isBlank(country))
			sb.append("c= " + country + ", ");
		if (a.getSelectable() && !ViewUtils.isBlank(email))
			sb.append("email= " + email + ", ");	
		
		// Drops the trailing ", "; with no fields the result is "".
		if (sb.length() > 2) {
			sb.delete(sb.length() - 2, sb.length());
		}
		
		return sb.toString();
	}
	
	/**
	 * Splits text into paragraphs on line breaks, then into lines no wider than rect, preferring
	 * word boundaries.
	 */
	private Vector<String> wrapText(String text, Paint paint, RectF rect, Typeface typeface) {
		Vector<String> out = new Vector<String>();
		
		out.add(text);
		
		// split the text into paragraphs (by newline)
		out = splitByDelimiter("\n", // UNIX line delimiter
				splitByDelimiter("\r", // old Mac line delimiter
				splitByDelimiter("\r\n", // windows line delimiter
				out)));
		
		Vector<String> wrappedTextVec = new Vector<String>();
		
		for (int i = 0 ; i < out.size() ; i++) {
			String paragraph = out.get(i);
			
			AttributedString as = new AttributedString(paragraph);
			if (paragraph.length() > 0)
				as.addAttribute(TextAttribute.FONT, typeface);
            
            BreakIterator breaker = BreakIterator.getLineInstance();
            breaker.setText(as.getIterator());
			
			int lastIndex = 0, textIndex = 0;
			
			char paragraphChars[] = paragraph.toCharArray();
			
			while(lastIndex < paragraph.length()) {
				// breakText returns how many characters fit in the width; adding lastIndex makes
				// the index absolute.
				textIndex = lastIndex + paint.breakText(paragraphChars, lastIndex, paragraphChars.length - lastIndex, rect.width(), null);
				
				// check if we haven't moved forward
				if (lastIndex == textIndex)
					break;
				
				// try to use JRE line breaking instead
				try {
					// Moves the break back to the preceding boundary, unless that would give an
					// empty line, as for one word wider than rect.
					if (textIndex < paragraph.length() && !breaker.isBoundary(textIndex)) {
						int previousBreak = breaker.preceding(textIndex);
						// Special case: the text is too long, so just put it back
						if ( previousBreak <= lastIndex )
							previousBreak = textIndex;
						
						textIndex = previousBreak;
					}
				} catch (Throwable e) {
					// Ignore and break at the measured position.
		            e.printStackTrace();
				}
				
				wrappedTextVec.add(paragraph.substring(lastIndex, Math.min(textIndex, paragraph.length())));
				
				lastIndex = textIndex;
			}
		}
		
		return wrappedTextVec;
	}

	/**
	 * Scales the bitmap to fit canvasBounds keeping its aspect ratio. Opacity is multiplied by 255
	 * to give the alpha value.
	 */
	private void drawBitmap(PdfPage page, Bitmap graphic, RectF canvasBounds,
            float opacity, Alignment alignment) throws PdfException {
        final PageRenderer graphics = page.createRenderContext();
        float w, h;
        // A landscape image relatively wider than the canvas fits the width: 400x100 in 200x100
        // gives 200x50. Otherwise it fits the height: 100x400 gives 25x100.
        if (graphic.getWidth() >= graphic.getHeight()
                && graphic.getWidth() * 1.0f / graphic.getHeight() > canvasBounds
                .width()
                * 1.0f / canvasBounds.height()) {
            w = canvasBounds.width();
            h = (int) ((canvasBounds.width() * graphic.getHeight()) * 1.0 / graphic
                    .getWidth());
        } else {
            h = canvasBounds.height();
            w = (int) ((canvasBounds.height() * graphic.getWidth()) * 1.0 / graphic
                    .getHeight());
        }
        
        // Centres vertically; the y value is passed negated. CENTER centres horizontally, LEFT
        // draws at x = 0, and any other alignment draws right-aligned.
        int y = (int) (canvasBounds.top + ((canvasBounds.height() - h) / 2.0f));
        
        // the opacity is passed as an alpha value
        graphics.draw(graphic, (alignment == Alignment.CENTER ? (int) ((canvasBounds.width() - w) / 2.0f
                + canvasBounds.left) : alignment == Alignment.LEFT ? 0
                : (int) (canvasBounds.width() - w + canvasBounds.left)),
                -y, w, h,
                null, (int) (opacity * 255));
    }

	private void drawGraphic(PdfPage page, PathWriter graphic, RectF canvasBounds, Alignment alignment) throws PdfException{
		RectF sourceBounds = graphic.getBounds();
		// Uniform scale so the whole path fits; the spare space on the other axis is split evenly
		// by tx or ty.
		float scale = Math.min(canvasBounds.width()/ sourceBounds.width(), canvasBounds.height()/sourceBounds.height());
		
		int tx = canvasBounds.width()> sourceBounds.width()*scale ? (int)((canvasBounds.width() -sourceBounds.width()*scale)/2) :0;
		int ty = canvasBounds.height() > sourceBounds.height()*scale ? (int)((canvasBounds.height()- sourceBounds.height()*scale)/2):0;
		
		// center the path, move the origin to the top of the page and scale to fit
		Matrix m = new Matrix();
		// Each call pre-concatenates, so points are scaled first, then moved up by the page
		// height, then by (tx, -ty).
		m.preTranslate(tx, -ty);
		m.preTranslate(0, page.getHeight());
		m.preScale(scale, scale);
		
		PageRenderer graphics = page.createRenderContext();

		graphics.concatMatrix(m);
		
		DrawStyle style = new DrawStyle();
		
		style.setPaintMode(PaintMode.STROKE);
		style.setStrokeColor(Color.BLACK);
		graphics.drawContent(graphic, style);
	}
	
	/**
	 * Grows the text size by one until the wrapped lines no longer fit, then steps back one. Only
	 * the size left on paint reaches the caller.
	 */
	private void fitTextUp(Vector<String> finalStrings, Paint paint, RectF widgetBounds, Typeface typeface, String text){
		do {
			paint.setTextSize(paint.getTextSize()+1);
			finalStrings = wrapText(text, paint, widgetBounds, typeface);
			String s = "";
			for (String s2 : finalStrings) {
				s = s.concat(s2 + ";");
			}
			
		} while(fitsInRect(finalStrings, paint, widgetBounds));
		paint.setTextSize(paint.getTextSize()-1);
		finalStrings = wrapText(text, paint, widgetBounds, typeface);
		String s = "";
		for (String s2 : finalStrings) {
			s = s.concat(s2 + ";");
		}
	}
	
	/**
	 * Draw an array of strings into a rect
	 * @param textLines
	 * @param page
	 * @param widgetBounds
	 * @param textSize
	 * @throws PdfException 
	 */
	private void drawTextLines(String[] textLines, PdfPage page, RectF widgetBounds, float textSize) throws PdfException {
		StandardFont font = new StandardFont(StandardFontFamily.HELVETICA, FontStyle.NORMAL, textSize);
		
		final PageRenderer graphics = page.createRenderContext();
		
		Paint paint = new Paint();
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(textSize);
		
        // Wrap the parts of the text that are too long
		StringBuilder sb = new StringBuilder();
        // Lines are joined with no separator, so line breaks come only from "\n" inside the
        // entries.
        for (int i = 0; i < textLines.length; i++) {
        	sb.append(textLines[i]);
        }
        
        String text = sb.toString();
        Vector<String> finalStrings = new Vector<String>();     
        finalStrings = wrapText(text, paint, widgetBounds, font.getTypeface());
        
        // The starting size is only a seed; paint ends with the adjusted size, and the text is
        // rewrapped with it below.
        if(fitsInRect(finalStrings, paint, widgetBounds)){
			fitTextUp(finalStrings, paint, widgetBounds, font.getTypeface(), text);
        }else{
			fitTextDown(finalStrings, paint, widgetBounds, font.getTypeface(), text);
        }
        
        Vector<String> strings = wrapText(text, paint, widgetBounds, font.getTypeface());
		
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float lineHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
		
		float totalHeight = lineHeight * strings.size();
		
		float blankSpace = widgetBounds.height() - totalHeight;
		
		// Centres the block vertically. For height 60, line height 10, ascent 8 and two lines, the
		// baselines fall at top+28 and top+38.
		float rollingY = Math.abs(fontMetrics.ascent) + blankSpace / 2.0f;
		
		for (String s : strings) {
			graphics.drawText(s, Color.BLACK, widgetBounds.left, widgetBounds.top + rollingY, font.deriveSize(paint.getTextSize()));
			rollingY += lineHeight;
		}
	}

	/**
	 * Fits only when the lines end strictly above bottom: with line height 10, top 0 and bottom
	 * 40, three lines fit but four do not.
	 */
	private boolean fitsInRect(Vector<String> finalStrings, Paint paint, RectF widgetBounds){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float lineHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
		float totalHeight = (lineHeight * finalStrings.size()) + widgetBounds.top;
		if(totalHeight < widgetBounds.bottom){
			return true;
		}
		return false;
	}
	
	/**
	 * Shrinks the text size by one and rewraps until the lines fit. Only the
	 * size on paint reaches the caller.
	 */
	private void fitTextDown(Vector<String> finalStrings, Paint paint, RectF widgetBounds, Typeface typeface, String text){
		do {
			paint.setTextSize(paint.getTextSize()-1);
			finalStrings = wrapText(text, paint, widgetBounds, typeface);
		} while(!fitsInRect(finalStrings, paint, widgetBounds));
	}
	
    /**
     * Called internally to load necessary certificate information.
     */
    private void loadCertificate() {
		X509Certificate certificate = (X509Certificate) credentials.getCertificate();
        // Only the first value of each subject attribute is kept; an absent attribute leaves its
        // field null.
        try {
			X509Principal x509 = PrincipalUtil.getSubjectX509Principal(certificate);
			Vector c = x509.getValues(X509Name.CN);
			if (c.size() > 0) {
				signerName = ViewUtils.safeToString(c.get(0));
				commonName = signerName;
			} 
			c = x509.getValues(X509Name.OU);
			if (c.size() > 0) {
				orgUnit  = ViewUtils.safeToString(c.get(0));
			}
			c = x509.getValues(X509Name.O);
			if (c.size() > 0) {
				organization = ViewUtils.safeToString(c.get(0));
			}
			c = x509.getValues(X509Name.L);
			if (c.size() > 0) {
				locality = ViewUtils.safeToString(c.get(0));
			}
			c = x509.getValues(X509Name.ST);
			if (c.size() > 0) {
				state = ViewUtils.safeToString(c.get(0));
			}
			c = x509.getValues(X509Name.C);
			if (c.size() > 0) {
				country = ViewUtils.safeToString(c.get(0));
			}
			c = x509.getValues(X509Name.EmailAddress);
			if (c.size() > 0) {
				email = ViewUtils.safeToString(c.get(0));
			}
		} catch (CertificateEncodingException e) {
			// Fields not yet read when this is thrown stay null, signerName included.
			e.printStackTrace();
		}
	}
    
    /**
     * Creates signature appearance.
     * 
     * @param doc -
     *            document the appearance canvas belongs to.
     * @param sf -
     *            field on which signature appearance should be created. This
     *            parameter must not be null.
     * @param a -
     *            appearance settings. This parameter must not be null.
     * @param p - 
     * 			  page on which the signature should be drawn, or null to create a new canvas.
     * @return the form canvas, or null if none was drawn
     * @throws PdfException 
     */
    public FormCanvas createAppearance(PdfDocument doc, final SignatureField sf, final Annotation a,
    							PdfPage p) throws PdfException 
    {
        float graphicWidth = 0;
        float graphicHeight = 0;
    	
    	
        final RectF rect = PdfUtils.toRectF((PdfArray)sf.getDictionary().get("Rect"));
        
        
        
        if (rect != null) {
            graphicWidth = rect.width();
            graphicHeight = rect.height();
        }
        
        // Check if margins and size would make the appearance invalid
        if (graphicWidth == 0 || graphicHeight == 0) {
            return null;
        }


        // Set rectangle that defines appearance canvas size
        RectF canvasBounds = new RectF(0, 0, graphicWidth, graphicHeight);
        
        // Without a target page a new canvas of the Rect size is drawn on, and that canvas is
        // returned.
        if (p == null) {
            p = new FormCanvas(doc, null, canvasBounds);
        } 
        
        PdfDictionary formDict = (PdfDictionary) sf.getDictionary().getExact(
                "MK");
        PdfInteger rotation = null;

        // Handle the rotation, if one is set
        if ((formDict != null)
                && ((rotation = (PdfInteger) formDict.get("R")) != null)) {
        	float originalWidth = graphicWidth;
        	
            // For 90 or 270 degrees width and height swap, so a 200x50 field is laid out as
            // 50x200.
            if (rotation.intValue() % 180 != 0) {
                graphicWidth = graphicHeight;
                graphicHeight = (int) originalWidth;

                double x = canvasBounds.width();
                canvasBounds.set(0, 0, canvasBounds.height(), (float) x);
            }

            p.setRotation(rotation.intValue());
        }

        // Calculate Areas within canvas
        
        RectF topFormArea;
        RectF bottomFormArea;

        // Wide fields put the top text in the upper half of the left half and the bottom text in
        // the whole right half; others stack two halves.
        if (graphicWidth > graphicHeight) {
        	// split into left/right
            topFormArea = new RectF(0, 0, 
            						canvasBounds.width() / 2, 
            						canvasBounds.height() / 2);
            
            bottomFormArea = new RectF(canvasBounds.width() / 2, 
            						   0, 
            						   canvasBounds.width(), 
            						   canvasBounds.height());
        } else {
        	// split into top and bottom
            topFormArea = new RectF(0, 0, 
            							 canvasBounds.width(),
            							 canvasBounds.height() / 2);
            
            bottomFormArea = new RectF(0, canvasBounds.height() / 2, 
            							   canvasBounds.width(), canvasBounds.height());
        }
       
        
        // Load the image
    	Bitmap pic = a.loadBitmap();
		
		// The image spans the whole canvas, not one text area, and is recycled after drawing, so
		// it cannot be drawn again.
		if (pic != null) {
			final float opacity = a.getScale();
			
			// draw image to the form
			drawBitmap(p, pic, 
				    new RectF(0, 0, graphicWidth, graphicHeight), opacity, 
				    a.getHorizontalAlignment());
				 
			// release resources
			pic.recycle();
		}
		
		 PathWriter path = a.buildPath();
		 if (path != null){
			 drawGraphic(p, path, new RectF(0,0,graphicWidth,graphicHeight), a.getVerticalAlignment());
		 }

        // Top text is the label, else the signer name when getVisible() is set, else nothing.
        String[] topText = { a.getLabel() };
        
        if (ViewUtils.isBlank(topText[0])) {
        	// if no text is specified AND the creator of 
        	// this annotation want the name to be visible put
        	// the signer name in that space
        	if (a.getVisible()) {
        		topText[0] = signerName;
        	} else {
        		topText = null;
        	}
        }
        
        String[] bottomText = { a.getDescription() };
        
        // Bottom text is omitted unless getResizable() is set; a blank description is replaced by
        // lines built from the other flags.
        if (!a.getResizable()) {
        	bottomText = null;
        } else if (ViewUtils.isBlank(bottomText[0])) {
        	// no text specified, build custom appearance
        	ArrayList<String> arr = new ArrayList<String>();
        	
    		if (a.getPrintable()) {
    			// Each entry but the date ends in "\n" because drawTextLines joins entries without
    			// a separator.
    			arr.add(StringProvider.getString("DigitallySignedBy") + " " + signerName + "\n"); 
    		}

    		final String subject = buildSubject(a);		
    		if (!ViewUtils.isBlank(subject)) {
    			arr.add(subject + "\n");
    		}

    		if (a.getDeletable()) {
    			arr.add(StringProvider.getString("Date") + ": " + 
    							dateFormat.format(new Date(System.currentTimeMillis()))); 	
    		}
        	
        	if (arr.size() > 0) {
        		bottomText = new String[arr.size()];
        		
        		for (int i = 0 ; i < arr.size() ; i++) {
        			bottomText[i] = arr.get(i);
        		}
        	} else {
        		bottomText = null;
        	}; 	
        }
        
        // if there's text at the top (or bottom), insert it into form
        if (topText != null) 
        {
            // 20 and 8 are starting sizes, adjusted to fill each area.
            drawTextLines(topText, p,
                    topFormArea, 20);
        }

        if (bottomText != null) 
        {
            drawTextLines(bottomText, p,
                    bottomFormArea, 8);
        }

        // A page passed in that is not a FormCanvas is drawn on, but null is returned.
        return p instanceof FormCanvas ? (FormCanvas) p : null;
    }
    
    /**
     * Split all occurrences of the desired delimiter within a given string
     * vector.
     */
    protected Vector splitByDelimiter(String delim, Vector arr) {
        // A null vector gives an empty result. Empty strings yield nothing, a trailing delimiter
        // adds no empty piece, and adjacent delimiters yield "" between them.
        Vector out = new Vector();

        if (arr != null) {
            int first = 0;
            int last = 0;
            for (int i = 0; i < arr.size(); i++) {
                String str = (String) arr.get(i);

                // Find the delimiter within the string and split
                first = 0;
                while(first < str.length()) {
                    last = str.indexOf(delim, first);

                    // The delimiter wasn't found
                    if (last == -1) {
                        out.add(str.substring(first));
                        first = str.length();
                    } else {
                        out.add(str.substring(first, last));
                        first = last + delim.length();
                    }
                }
            }
        }

        return out;
    }
    
    /**
     * Signs the incoming PDF, placing the digest data into <code>writer</code>.
     * 
     * @param signatureDictionaryOffset offset of this dictionary from the beginning of the file.
     * @param writer writer which will contain the digest data once finished.
     * @exception PdfException if any part of the signing process fails
     */
    public void computeDigest(long signatureDictionaryOffset, RandomData writer) throws PdfException
    {
    	
    	// Requires write() to have run on this instance, with its output starting at
    	// signatureDictionaryOffset and the whole file already in writer; until then both offsets
    	// are 0.
    	try {
    		long cStart = contentsOffset + signatureDictionaryOffset;
    		// The placeholder spans '<', contentsSize pairs of hex digits and '>', so cEnd is the
    		// first byte after '>'. With contentsSize 1312, the span is 2626 bytes.
    		long cEnd = 2 * contentsSize + cStart + 2;
    		long bStart = byteRangeOffset + signatureDictionaryOffset;
    		
    		// Update the ByteRange value in the writer to contain the correct values.
    		StringBuffer buffer = new StringBuffer("[");
    		buffer.append(0);
    		buffer.append(' ');
    		buffer.append(cStart);
    		buffer.append(' ');
    		buffer.append(cEnd);
    		buffer.append(' ');
    		// Length of the tail from cEnd to the end of the file, so both ranges together cover
    		// everything but the hex string.
    		buffer.append(writer.getLength() - cEnd);
    		buffer.append(" ]");
    		
    		// Pad the buffer to match the placeholder length
    		int difference = byteRangePlaceholder.length()-buffer.length();
    		for (int i = 0; i < difference; ++i) buffer.append(' ');
    		
    		// Write the ByteRange placeholder update into the writer.
    		writer.writeBytes(buffer.toString().getBytes(), bStart);
    		
            // Generate PKCS#7 signature
    		Pkcs7Signer signer = new Pkcs7Signer(credentials, null, "SHA256", false);		// initialize signing wrapper
            
            // Pipe the bytes up to the byte range preceding the contents placeholder.
    		writer.writeRange(signer, 0, cStart);
    		
            // Pipe the bytes following the contents placeholder
            writer.writeRange(signer, cEnd,  writer.getLength()-cEnd); 
    
            // Generate PKCS#7 signature
    		byte[] signature = signer.generatePkcs7();
    		
    		// Hex encode the signature in the buffer
    		byte[] hexEncoded = new byte[signature.length*2];
    		
    		// Each byte becomes two lowercase digits, high nibble first; 0x0a gives "0a" and 0xb7
    		// gives "b7".
    		for (int i = 0; i < signature.length; ++i) {
    			int one = signature[i] & 255;
    			
    			if (one < 16) {
    				hexEncoded[i*2] =zeroPair[0];
    			} else {
    				hexEncoded[i*2] = hexDigits[one>>4];
    				one &= 0x0f;
    			}
    			
    			hexEncoded[i*2+1] = hexDigits[one];
    		}
    		
            // and put the result in our content placeholder
            writer.writeBytes(hexEncoded, cStart+1);
		} catch (GeneralSecurityException e) {
			throw new PdfException(e.getMessage());
		} catch (IOException e) {
			throw new PdfException(e.getMessage());
		}
    }
    
    /** 
     * Writes the dictionary, reserving placeholders for the Contents and ByteRange
     * entries that are filled in when the digest is computed.
     */
    @Override
    public void write(ByteCountingOutputStream writer, StandardEncryption encryptionContext, int objNum, int objGen)
	    	throws PdfException, IOException {
    	// Writes every entry except Contents and ByteRange, then those two as fixed-width
    	// placeholders at the end, recording their offsets for computeDigest.
    	writer.writeString("<<\n");

    	//Process the dictionary elements that aren't either the byte range or contents element.
        final Enumeration keys = entries.keys();
        while (keys.hasMoreElements()) {
            final String key = (String) keys.nextElement();
            
            if ("Contents".equalsIgnoreCase(key) || "ByteRange".equalsIgnoreCase(key)) {
                // skip contents and byte range
            } else {
	            final PdfObject object = (PdfObject) entries.get(key);
	            PdfName.writeName(writer, key);
	            writer.write(' ');
	            
	            object.write(writer, encryptionContext, objNum, objGen);
	            writer.writeString("\n");
            }
        }
        
        
        
        try {
			// Compute the size of the contents, inserting the appropriate padding.
	        contentsSize = Math.max(defaultSize, (new Pkcs7Signer(credentials, null, "SHA256", false)).generatePkcs7().length) + padding;
	        
	        // write contents
	        PdfName.writeName(writer, "Contents");
	        writer.write(' ');
	        // Offset of '<', counted from where this dictionary's output began; computeDigest adds
	        // the dictionary's own file offset.
	        contentsOffset = writer.getCount(); // Grab the offset of the contents in preparation for digest calculation.
	        
	        writer.write((int)'<');
            for (int i = 0; i < contentsSize; ++i)
            {
            	writer.write(zeroPair);
            }
            writer.write((int)'>');
            writer.write((int)'\n');
            
            // Write byterange as a place holder
            PdfName.writeName(writer, "ByteRange");
            // No space follows the name, so this offset is that of '[' in the placeholder.
            byteRangeOffset = writer.getCount(); // Grab the offset of the byte range in preparation for updating.
            writer.writeString(byteRangePlaceholder);
            writer.writeString("\n");
            
            // finish up
            writer.writeString(">>");
		} catch (GeneralSecurityException e) {
			throw new PdfException("Error writing signature: " + e.getMessage());
		}
    }

	
	public PdfDictionary getAppearance (PdfDocument doc, final SignatureField sf, final Annotation a, PdfPage p)
	throws PdfException 
	{
		FormCanvas canvas = createAppearance(doc, sf, a, p);
		// Null when createAppearance drew nothing or the page was not a FormCanvas.
		return canvas!= null? canvas.getContentsArray() : null;
	}

}
