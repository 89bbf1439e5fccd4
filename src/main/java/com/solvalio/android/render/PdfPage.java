/*
 * Wraps one PDF page dictionary and keeps its media box, crop box, rotation and resource names in
 * fields, then offers editing, rendering and text extraction on top of it. Annotations are loaded
 * lazily into a cached Vector on the first getAnnotations or refreshAnnotations call, and add and
 * delete keep that Vector and the page's Annots array in step while firing document events.
 * Content added later (watermark operators, flattened annotations, render contexts) goes through a
 * single ContentWriter that getOutputStream creates once and appends to the Contents array.
 * Rendering and text collection both read the Contents streams as one concatenated stream and map
 * it through a matrix built from the crop offset, the rotation and a y-flip at the media top.
 */
package com.solvalio.android.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.PageQuad;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.QuadPointsSource;
import com.solvalio.android.pdf.QuadShape;
import com.solvalio.android.pdf.annotations.AnnotationBase;
import com.solvalio.android.pdf.annotations.AnnotationInfo;
import com.solvalio.android.pdf.annotations.widgets.FileAttachmentAnnotation;
import com.solvalio.android.pdf.annotations.widgets.LinkAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.pdf.annotations.widgets.PushButton;
import com.solvalio.android.pdf.annotations.widgets.RubberStampAnnotation;
import com.solvalio.android.pdf.annotations.widgets.SignatureWidget;
import com.solvalio.android.pdf.annotations.widgets.TextAnnotation;
import com.solvalio.android.pdf.annotations.widgets.WidgetAnnotation;
import com.solvalio.android.pdf.content.CanvasRecorder;
import com.solvalio.android.pdf.content.PathRenderer;
import com.solvalio.android.pdf.content.PdfInputStream;
import com.solvalio.android.pdf.content.TextRunCollector;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.pdf.forms.AcroField;
import com.solvalio.android.pdf.forms.AcroForm;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.geometry.PathText;
import com.solvalio.android.pdf.geometry.RotatedText;
import com.solvalio.android.pdf.geometry.TextBlock;
import com.solvalio.android.pdf.geometry.TextRun;
import com.solvalio.android.pdf.io.ConcatenatedInputStream;
import com.solvalio.android.pdf.io.PageTransform;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.PeekingInputStream;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdfViewer.document.PageNode;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.pdfViewer.font.Font;
import com.solvalio.android.pdfViewer.font.StandardFonts;
import com.solvalio.android.pdfViewer.font.encoding.Encoding;
import com.solvalio.android.pdfViewer.font.metrics.Metrics718c;
import com.solvalio.android.pdfViewer.graphics.GraphicsState;
import com.solvalio.android.font.metrics.FontMetrics;
import com.solvalio.android.pdf.image.BitmapImage;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.image.ImageResource;
import com.solvalio.android.pdf.image.JpegFileImage;
import com.solvalio.android.util.GraphicsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PdfPage {
	/**
	 * Setters and add methods in this class write into this dictionary as well as into the cached
	 * fields below, so the two must be kept consistent by any new mutator.
	 */
	public PdfDictionary pageDict;
	/**
	 * getMediaTop derives the y-flip offset from this box, and getBottomOffset compares its bottom
	 * with the crop box.
	 */
	protected RectF         mediaBox;
	/**
	 * In both reading constructors this is intersected with mediaBox, so it never extends past it;
	 * its size drives getWidth, getHeight, the watermark scale and the content-writer matrix.
	 */
	protected RectF         cropBox;

	/**
	 * Degrees taken from Rotate. getWidth and getHeight swap the crop sides whenever rotation %
	 * 180 is not zero.
	 */
	protected int rotation;
	/**
	 * Registers and looks up resource names. The node-aware constructor chains the page's own
	 * Resources behind those of its page node.
	 */
	protected PageResources resourceNames;
	/**
	 * Stays null until the first getAnnotations or refreshAnnotations call. After that it is the
	 * live list that addAnnotation and deleteAnnotation change, and getAnnotations hands out only
	 * clones of it.
	 */
	private Vector        annotations;
	/**
	 * Created lazily by getOutputStream and appended to Contents once. Every later write,
	 * including PageRenderer output, goes into this same stream.
	 */
	private ContentWriter contentStream;


	/**
	 * Static font for drawing watermark.
	 */
	protected static final Font watermarkFont = StandardFonts.createFont(
			"Helvetica", 72, Encoding.forName("StandardEncoding"), Metrics718c.getInstance());

	/**
	 * Tag written before BMC so the operators added by addWatermark are enclosed in one
	 * marked-content section.
	 */
	private static String markerName = "qsdw";
	
	/**
	 * Owning document, used for events, the page index, shared resources and form data.
	 */
	private PdfDocument document;

	/**
	 * Builds a new empty page whose boxes both start at the origin. For example, x 612 and y 792
	 * give MediaBox and CropBox [0 0 612 792].
	 */
	protected PdfPage(PdfDocument document, float x, float y) {

		this.document = document;
		mediaBox = new RectF(0, 0, x, y);
		cropBox = new RectF(0, 0, x, y);

		pageDict = new PdfDictionary();
		rotation = 0;

		// A new page starts with no inherited and no own resources.
		resourceNames = new PageResources(null, null);

		PdfArray mbArr = new PdfArray();
		// Because left and top are 0 here, width and height equal the right and bottom
		// coordinates. The int cast truncates fractions, so 841.89 is written as 841.
		mbArr.add(new PdfInteger((int)mediaBox.left));
		mbArr.add(new PdfInteger((int)mediaBox.top));
		mbArr.add(new PdfInteger((int)mediaBox.width()));
		mbArr.add(new PdfInteger((int)mediaBox.height()));
		pageDict.put("MediaBox", mbArr);

		PdfArray cbArr = new PdfArray();
		cbArr.add(new PdfInteger((int)cropBox.left));
		cbArr.add(new PdfInteger((int)cropBox.top));
		cbArr.add(new PdfInteger((int)cropBox.width()));
		cbArr.add(new PdfInteger((int)cropBox.height()));
		pageDict.put("CropBox", cbArr);

		pageDict.put("Type", new PdfName("Page"));
	}

	/**
	 * Reads Resources, MediaBox, CropBox and Rotate straight from the dictionary, without any
	 * values inherited from a page node.
	 */
	PdfPage(PdfDocument document, PdfDictionary pageDict) {
		this.document = document;

		this.pageDict = pageDict;
		PdfDictionary resources = (PdfDictionary) pageDict.get("Resources");

		resourceNames = new PageResources(null, resources);

		mediaBox = PdfUtils.toRectF((PdfArray) pageDict.get("MediaBox"));
		cropBox = PdfUtils.toRectF((PdfArray) pageDict.get("CropBox"));

		// A fresh copy is made so that the intersect below changes only cropBox and never aliases
		// mediaBox.
		if (cropBox == null)
			cropBox = new RectF(mediaBox);
		// according to spec cropbox must be withing mediabox
		cropBox.intersect(mediaBox);

		rotation = PdfValueUtils.toInt(pageDict.get("Rotate"));
	}

	/**
	 * Reads a page whose missing values can come from its page node: resources are chained, and
	 * the media box, crop box and rotation fall back to the node's values.
	 */
	PdfPage(PdfDocument document, PdfDictionary pageDict, PageNode node) {
		// Read in the individual page
		this.document = document;
		
		this.pageDict = pageDict;

		PdfDictionary resources = (PdfDictionary) pageDict.get("Resources");

		// Page-level resources are combined with the node's resources, so names defined higher in
		// the tree still resolve.
		this.resourceNames = new PageResources(node.getResources(), resources);

		PdfArray mediaBoxArray = (PdfArray) pageDict.get("MediaBox");

		//		This page does not have a MediaBox - build one from the page node.
		//		If the node has none, just pick Letter size.

		if (mediaBoxArray == null) {
			// Rebuilds the four corners from the node box. For example, left 0, top 0, width 612
			// and height 792 give [0 0 612 792].
			mediaBoxArray = new PdfArray();
			if (node.getMediaBox() != null) {
				mediaBoxArray.add(new PdfReal(node.getMediaBox().left));
				mediaBoxArray.add(new PdfReal(node.getMediaBox().top));
				mediaBoxArray.add(new PdfReal(node.getMediaBox().left + node.getMediaBox().width()));
				mediaBoxArray.add(new PdfReal(node.getMediaBox().top + node.getMediaBox().height()));
			} else
				mediaBoxArray = PdfUtils.floatsToPdfArray(0, 0, 612, 792.0f);
			// Writes the box back so the dictionary itself now carries a MediaBox.
			pageDict.put("MediaBox", mediaBoxArray); // Add to Page Dictionary
		}
		mediaBox = PdfUtils.toRectF(mediaBoxArray);

		// If not a CropBox, use MediaBox
		PdfArray cropBoxArray = (PdfArray) pageDict.get("CropBox");
		// Priority order is the page's own CropBox, then the node's crop box, then a copy of the
		// media box.
		if (cropBoxArray != null)
			cropBox = PdfUtils.toRectF(cropBoxArray);
		else if (node.getCropBox() != null)
			cropBox = new RectF(node.getCropBox());
		else
			cropBox = new RectF(mediaBox);

		// according to spec cropbox must be withing mediabox
		cropBox.intersect(mediaBox);

		// Starts from the page's own Rotate value. The next block replaces it with the node's
		// rotation when the page has no Rotate entry.
		rotation = PdfValueUtils.toInt(pageDict.get("Rotate"));

		//		Without its own Rotate entry the page takes the rotation of its page node.
		if (pageDict.get("Rotate") == null && node != null) {
			rotation = node.getRotate();
		}
	}


	/**
	 * Shared by all pages. renderBitmap fills the background with this color unless a custom color
	 * is in effect.
	 */
	public static int defaultColor = Color.WHITE;
	
	/**
	 * When false, dispatchEvent drops events instead of notifying the document's listeners.
	 */
	private boolean eventsEnabled = true;
	/**
	 * Read only by resolveColor, which picks customColor over defaultColor when this is true.
	 */
	private boolean useCustomColor = false;
    private int customColor;
    
	private int resolveColor() {
		return (useCustomColor ? customColor : defaultColor);
	}
	
	/**
	 * Paints two things directly onto the Android canvas after page content: a 45-degree rotated
	 * label, then a centered footer line. Nothing is drawn when this page is a FormCanvas.
	 */
	private final void drawWatermark(Canvas canvas) {
		if (this instanceof FormCanvas)
			return;

		// Revert saved state before matrix manipulations.
		try
        {
            // Canvas.restore throws when no saved state is left, so that failure is swallowed to
            // keep rendering going.
            canvas.restore();
        }
        catch(Throwable t)
        {
            // ignore an unbalanced restore
        }

		// create transformation matrix
		Matrix matrix = new Matrix();

		// Scales against the 612 by 792 Letter size and uses the larger factor. An A4 crop of 595
		// by 842 gives xScale 0.972 and yScale 1.063, so scale is 1.063 and size is about 76.5.
		double xScale = cropBox.width() / 612f;
		double yScale = cropBox.height() / 792f;
		double scale = Math.max(xScale, yScale);
		float size = (float) (72 * scale);

		FontMetrics fontMetrics = FontMetrics.DEFAULT.deriveSize(size);
		RectF stringBounds = fontMetrics.measure("Example Corp");

		// store centered point
		double w = Math.sqrt((stringBounds.width() * stringBounds.width()) / 2.0f)
				+ Math.sqrt((stringBounds.height() * stringBounds.height()) / 2.0f);

		// adjust centered point according to rotation angle
		// and place watermark to bottom right corner
		float x = (float) ((cropBox.width() - w)/2 + Math.sqrt((stringBounds.height() * stringBounds.height())/2.0f) - 10*xScale + cropBox.left);
		// Together with x, this centres a box of side w inside the crop box and then nudges it by
		// 10 units scaled along each axis. w is the horizontal and vertical extent of the text
		// once it is rotated 45 degrees, width·√½ + height·√½; for example, 400 by 80 gives 282.8
		// + 56.6 = 339.4.
		float y = (float) ((cropBox.height() - w)/2 + 10*yScale + cropBox.top);

		// preRotate makes the rotation act first, so the text turns about its own origin and is
		// then moved to (x, y).
		matrix.preRotate(45);
		matrix.postTranslate(x, y);
		// The save here is paired with the restore after the label, so the rotation does not carry
		// over to the footer.
		canvas.save();
		canvas.concat(matrix);

		// reset matrix
		matrix = new Matrix();

		// Alpha 127 of 255 gives about half-transparent light grey for the label.
		GraphicsState gs = new GraphicsState(false);
		gs.getFillPaint().setColor(Color.argb(127, 216, 216, 216));

		// An identity matrix is passed because the canvas already holds the rotation and
		// translation.
		watermarkFont.withSize(size).drawText("Example Corp".toCharArray(), canvas, gs, matrix);

		// restore state
		canvas.restore();

		//		Draw footer note
		size = (float) (12 * Math.max(xScale, yScale));
		// The footer uses 12 points scaled by the same factor and sits 20 scaled units above the
		// crop bottom, centred horizontally.
		gs.getFillPaint().setColor(Color.rgb(0, 43, 165));
		String footer = "Example Corp - For Evaluation Only - http://www.vendor.example";
		fontMetrics = FontMetrics.DEFAULT.deriveSize(size);
		RectF footerBounds = fontMetrics.measure(footer);
		// This translate is not undone before the method returns, so the canvas keeps it
		// afterwards.
		canvas.translate((cropBox.width() - footerBounds.width())/2 + cropBox.left,
				(float) (cropBox.bottom - 20*yScale));

		watermarkFont.withSize(size).drawText(footer.toCharArray(), canvas, gs, new Matrix());
	}

	/**
	 * Updates both the field and the Rotate entry, then fires event 13 with this page's index. A
	 * ContentWriter that getOutputStream has already created keeps the matrix it built from the
	 * earlier rotation.
	 */
	public void setRotation(int rotation){
		this.rotation = rotation;
		pageDict.put("Rotate", new PdfInteger(rotation));
		dispatchEvent(new PdfEvent(document, 13, document.indexOfPage(this)));
	}

	/**
	 * Verifies the signature of a signed signature widget against the document content.
	 * @param widget signature annotation
	 */
	private void verifySignature(WidgetAnnotation widget) throws PdfException
	{

		// Short-circuit order matters: the cast to SignatureField happens only after the
		// instanceof SignatureWidget check succeeds.
		if( widget != null && widget instanceof SignatureWidget && ((SignatureField)widget.getField()).isSigned() ){
			try {
				// Reopens the document's file as a PdfInputStream so the form can write the
				// signature data against the file bytes. An IOException becomes a PdfException
				// with a fixed message.
				widget.getField().getForm().writeSignatureData((SignatureField)widget.getField(), 
						new PdfInputStream(document.getDocument().getFile()));
			} catch (IOException e2) {
				throw new PdfException("Error reading content during digital signature verification.");
			}
		}
	}


	/**
	 * Every event in this class goes through here, so eventsEnabled gates all of them.
	 */
	private void dispatchEvent(PdfEvent pe)	{
		if(eventsEnabled) document.notifyListeners(pe);
	}

	/**
	 * Returns true for any name subtype except Widget, FileAttachment, Popup and Link; null or
	 * non-name values give false. For example, /Highlight gives true and /Link gives false.
	 */
	private boolean isDrawableSubtype(PdfObject subtype)
	{
		boolean result = false;

		if (subtype instanceof PdfName){

			String subName = subtype.toString();
			
			if ((!subName.equals("Widget")) && (!subName.equals("FileAttachment"))
					&& (!subName.equals("Popup")) && (!subName.equals("Link"))){
				result = true;
			}

		}
		
		return result;
	}
	
	private void deleteAnnotation(AnnotationBase a) throws PdfException
	{
		PdfAnnotation annot = (PdfAnnotation) a;

		// The return value is ignored; the call only forces the lazy load so that annotations is
		// not null below.
		getAnnotations();
		// The annotation must already be in the live list; otherwise nothing is removed.
		if (annotations.indexOf(a) < 0)
			throw new PdfException("Invalid annotation reference");

		// The Annots entry is removed before the Vector entry, as removeAnnotationEntry requires.
		removeAnnotationEntry(annot);
		annotations.remove(a);
		
		if (annot.getRelatedAnnotationMap() != null){
			// Cascades to related TextAnnotations that carry a state model. Each one goes through
			// removeAnnotation and so through the same membership check and event.
			for (String key: (Set<String>) annot.getRelatedAnnotationMap().keySet()){			
				Vector vect = annot.getRelatedAnnotations(key);
				for (int i = 0; i < vect.size(); i++){
					PdfAnnotation relAnnot = (PdfAnnotation) vect.get(i);
					if (relAnnot instanceof TextAnnotation && ((TextAnnotation)relAnnot).getStateModel() != null){
						removeAnnotation(relAnnot);
					}
				}
			}
		}
		// The event fires only after the removal and any cascade have finished.
		dispatchEvent(new PdfEvent(this.document, 10, getPageIndex(), a));
	}
	
	/**
	 * Removes the entry found in a page for "Annots" containing the specified annotation.
	 * This operation must be accompanied immediately by a removeAnnotation() from the annotations
	 * vector.
	 * @param annotation annotation to remove entry for.
	 * @throws PdfException Thrown if the operation fails.
	 */
	private void removeAnnotationEntry(PdfAnnotation annotation) throws PdfException	{
		// A page without an Annots array cannot hold the annotation, so this case is reported as
		// an inconsistent state.
		PdfArray array = (PdfArray) pageDict.get("Annots");
		if (array == null)
			throw new PdfException("Inconsistent annotation state.");

		for (int i = 0; i < array.size(); ++i) {
			PdfDictionary pd = (PdfDictionary) array.getObject(i);
			// Compares by reference, so this relies on the array resolving to the same dictionary
			// instance that the annotation holds. Only the first match is removed.
			if (pd == annotation.getDictionary()) {
				array.remove(i);
				return;
			}
		}

		throw new PdfException("Inconsistent annotation state.");
	}


	/**
	 * Normalises Contents into an array so that new streams can be appended. A null value or any
	 * value that is neither an array nor a stream is replaced by a new empty array.
	 */
	private PdfArray getContentsArray() {
		PdfArray contents;
		PdfObject contentObject = pageDict.get("Contents");
		if (contentObject instanceof PdfArray)
			contents = (PdfArray) contentObject;
		else if (contentObject instanceof PdfStream) {
			// getRaw keeps the unresolved indirect reference, so the new array points at the same
			// stream object instead of embedding it.
			PdfIndirectReference existingStream = (PdfIndirectReference) pageDict.getRaw("Contents");
			contents = new PdfArray();
			contents.add(existingStream);
			pageDict.put("Contents", contents);
		} else if (contentObject == null) {
			contents = new PdfArray();
			pageDict.put("Contents", contents);
		} else {
			contents = new PdfArray();
			pageDict.put("Contents", contents);
		}
		return contents;
	}

	/**
	 * Loads the annotations listed in the page's Annots array.
	 * @return Vector of annotations.
	 */
	private Vector<AnnotationBase> loadAnnotations()
	{
		// The linearized flag is read before loading and later passed to setModified on the
		// underlying document.
		boolean needToResetXRef = document.isLinearized();
		Vector<AnnotationBase> annots = new Vector<AnnotationBase>();
		AcroForm acroForm = document.getAcroForm();

		PdfObject annotationsObject = pageDict.get("Annots");

		if (annotationsObject != null && annotationsObject instanceof PdfArray) {
			PdfArray annotationsArray = (PdfArray) annotationsObject;
			ViewerContext v = new ViewerContext(document.getPageTree());
			PdfAnnotation aK;
			WidgetAnnotation field;

			// The forward and reverse maps let the reply pass go from an annotation to its
			// dictionary, and from an IRT target dictionary back to its annotation.
			HashMap annotMap = new HashMap<PdfDictionary, PdfAnnotation>();
			HashMap reverseMap = new HashMap<PdfAnnotation, PdfDictionary>();
			for (int i = 0; i < annotationsArray.size(); i++) {
				try {
					// Entries that do not resolve to a dictionary are skipped without any log
					// output.
					if(annotationsArray.getObject(i) instanceof PdfDictionary) {
						PdfDictionary target = (PdfDictionary) annotationsArray.getObject(i);
						PdfName subtype = (PdfName) target.getExact("Subtype");
						// When create returns null and the subtype is Widget, the widget is looked
						// up through the AcroForm instead.
						PdfAnnotation pdfAnnot = PdfAnnotation.create(target, true, v, document.getLinkResolver(), getMediaTop());
						if (pdfAnnot != null) {
							annots.add(pdfAnnot);
							reverseMap.put(pdfAnnot, target);
							annotMap.put(target, pdfAnnot);
							pdfAnnot.setPage(this);
						}else if (subtype != null && subtype.isName("Widget")) {
							// The form is created on demand so that an orphan widget can still be
							// attached to a field.
							if (acroForm == null)
								acroForm = document.createForm();

							Vector v2 = acroForm.getTopLevelFields();
							PdfIndirectReference ref = (PdfIndirectReference) annotationsArray.get(i);
							field = null;
							int k = 0;
							// Searches the top-level fields in order and stops at the first one
							// whose tree holds a widget with this entry's object and generation
							// number.
							while (field == null && k < v2.size()) {
								field = AcroField.findWidget((AcroField) v2.get(k),
										ref.getObjectNumber(), ref.getGeneration());
								k++;
							}
							// No field owns the widget, so a field is built from the annotation
							// reference. Its first option is taken as the widget and is
							// signature-checked.
							if (field == null) {
								if (LicenseChecker.isDebug()) {
									System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation");
								}

								//Can't find the field for this widget.  Need to create the field/widget.
								AcroField createdField = acroForm.createField(acroForm.getResources(), (PdfIndirectReference) annotationsArray.get(i), v, document.getLinkResolver());

								if (createdField != null &&
										createdField.getOptions().size() > 0) {
									field = (WidgetAnnotation)createdField.getOptions().get(0);
									verifySignature(field);
								}else if (LicenseChecker.isDebug()) {
									System.out.println("Couldn't create Widget " + i);
								}
							}
							// Widgets are added to the list but not to the two maps, so they
							// cannot serve as reply targets below.
							if(field != null) {
								field.setTopPosition(getMediaTop());
								annots.add(field);
								field.setPage(this);
							}
						} else {
							LicenseChecker.log("Couldn't add annotation index " + i + " in PDFPage.getAnnotations ");
						}
					}
				}catch(PdfException pe) {
					if (LicenseChecker.isDebug())
						pe.printStackTrace();
				}
			}
			// Replies are linked only after every entry is loaded, because a reply can come before
			// its target in the array.
			for (int i = 0; i < annots.size(); i++) {
				//Hook up the round robin reference
				aK = (PdfAnnotation) annots.get(i);
				if (aK.hasReplyTo() && aK instanceof TextAnnotation) {
					PdfDictionary rep = (PdfDictionary) ((PdfDictionary) reverseMap.get(aK)).get("IRT");
					// Climbs through state replies: it moves up while the current dictionary has
					// both IRT and StateModel. It stops at the first dictionary lacking either
					// one, or at one whose IRT points to itself.
					while (rep.get("IRT") != null && rep.get("StateModel") != null && rep != rep.get("IRT")) {
						rep = (PdfDictionary) rep.get("IRT");
					}
					// A chain that ends at a dictionary missing from annotMap, such as a widget,
					// gives null and is skipped.
					PdfAnnotation annotRef = (PdfAnnotation) annotMap.get(rep);
					if (annotRef != null)
						annotRef.addRelatedAnnotation(((TextAnnotation)aK).getStateModel(), aK);
				}
			}
			document.getDocument().setModified(needToResetXRef);
		}
		return annots;
	}

	/**
	 * The document stores the bitmap and returns a reference. The page registers it under a
	 * resource name, and Width and Height are read back from the resolved object.
	 */
	public ImageResource addImage(Bitmap bitmap, RenderSettings settings) throws PdfException{
		PdfIndirectReference file;

		try {
			file = document.addImage(bitmap, settings);
		} catch (IOException e) {
			throw new PdfException(e.getMessage());
		}

		String imageName = resourceNames.addImageName(pageDict, file);

		// The cast assumes document.addImage returns a reference to a BitmapImage.
		BitmapImage jpegRef = (BitmapImage) file.resolve();

		ImageResource imageResource = new ImageResource();
		imageResource.name = imageName;
		imageResource.width = PdfValueUtils.toInt(jpegRef.get("Width"));
		imageResource.height = PdfValueUtils.toInt(jpegRef.get("Height"));
		imageResource.stream = file;

		return imageResource;
	}

	/**
	 * Add image to PDF document.
	 * @param jpgPath source image path
	 * @param jpgName source image name
	 * @return imageresource object containing data, width and height 
	 * @throws PdfException
	 */
	public ImageResource addImageFile(String jpgPath, String jpgName) throws PdfException{
		// Same flow as addImage, but the reference comes from document.addFont with the path and
		// name, and it is resolved as a JpegFileImage.
		PdfIndirectReference file;

		try {
			file = document.addFont(jpgPath, jpgName);
		} catch (IOException e) {
			throw new PdfException(e.getMessage());
		}

		String imageName = resourceNames.addImageName(pageDict, file);

		JpegFileImage jpegRef = (JpegFileImage) file.resolve();

		ImageResource imageResource = new ImageResource();
		imageResource.name = imageName;
		imageResource.width = PdfValueUtils.toInt(jpegRef.get("Width"));
		imageResource.height = PdfValueUtils.toInt(jpegRef.get("Height"));
		imageResource.stream = file;

		return imageResource;
	}

	/**
	 * Creates a signature field in the document's form, creating the form first if there is none,
	 * and returns it through the FormCheckBox type.
	 */
	public FormCheckBox addFormField(String fieldName, RectF area) throws PdfException
	{
		//Check if document has a form
		AcroForm form = (AcroForm) document.getFormData();

		if (form == null){
			form = document.createForm();
		}

		// The media top and rotation are passed so the field can place its widget in page
		// coordinates.
		SignatureField sigField = SignatureField.createSignatureField(form, null,
				fieldName, area, getMediaTop(), getRotation());
		form.addField(document.getDocument(), this.document.getAcroFormDict(), sigField);

		// Render the new form field onto its page.
		if (sigField.getOptions() != null && sigField.getOptions().size() > 0) {
			// The first option is taken as the widget. It is given the requested bounds and added
			// through addAnnotation, which applies the permission check and fires the add event.
			WidgetAnnotation sigWidget = (WidgetAnnotation) sigField.getOptions().get(0);
			sigWidget.setBoundsRect(area);
			addAnnotation(sigWidget, true);
		}

		return sigField;
	}

	public String addTransparencyGroup(double alpha, double density,
			String method)
	{
		// Gets a graphics-state reference from document.getFont using the alpha, density and
		// method, then registers it under a page resource name, which is returned.
		PdfIndirectReference g = document.getFont(alpha, density, method);
		String extName = resourceNames.addExtGStateName(pageDict, g);

		PdfDictionary group = (PdfDictionary) pageDict.get("Group");

		// An existing Group dictionary keeps its other keys, but its S and CS entries are
		// overwritten with Transparency and DeviceRGB.
		if (group != null) 
		{
			group.put("S", new PdfName("Transparency"));
			group.put("CS", new PdfName("DeviceRGB"));
		} else 
		{
			group = new PdfDictionary();

			group.put("Type", new PdfName("Group"));
			group.put("S", new PdfName("Transparency"));
			group.put("CS", new PdfName("DeviceRGB"));
			pageDict.put("Group", group);
		}

		return extName;
	}

	public String addResourceRef(FontInfo fontInfo)
	{
		// Returns null when the document has no standard font for fontInfo; otherwise it returns
		// the name the font was registered under in the page resources.
		PdfIndirectReference font = document.getStandardFont(fontInfo);
		return ((font != null) ? resourceNames.addFontName(pageDict, font) : null);
	}

	/**
	 * Search text within a page.
	 * @param searchText - String representing text to search for.
	 * @return List of matches found.
	 */

	public List<QuadShape> searchText(String searchText) 
	{
		// The query is lowercased before each run searches it, and matches are appended in run
		// order.
		Vector<TextRun> v = getTextObjects();
		Vector<QuadShape> result = new Vector<QuadShape>();

		if (v != null) 
		{
			String lSearchText = searchText.toLowerCase();

			for (TextRun run : v) {
				result.addAll(run.findMatches(lSearchText, getPageIndex()));
			}

			return result;
		}

		return result;
	}	

	public QuadPointsSource getTextInRect(RectF rectangle) 
	{
		// Each text run contributes at most one span inside the rectangle, and the spans are
		// wrapped in one PathText.
		Vector<TextRun> v = getTextObjects();
		Vector<QuadShape> spans = new Vector<QuadShape>();

		if (v != null) 
		{
			for (TextRun run : v) 
			{
				QuadShape span = run.getSpanIn(rectangle);
				if (span != null)
					spans.add(span);
			}
		}

		return new PathText(spans);
	}

	/**
	 * Search text within a page.
	 * @param searchText - String representing text to search for.
	 * @return List of matches found.
	 */
	public List<PageQuad> findText(String searchText) 
	{
		// Follows the same flow as searchText, but collects matches together with their context as
		// PageQuad objects.
		Vector<TextRun> v = getTextObjects();
		Vector<PageQuad> result = new Vector<PageQuad>();

		if (v != null) 
		{
			String lSearchText = searchText.toLowerCase();

			for (TextRun run: v) 
			{
				result.addAll(run.findMatchesWithContext(lSearchText, getPageIndex()));
			}

			return result;
		}

		return result;
	}

	/**
	 * Find and return the annotation that is hit by the given x and y coordinate
	 * @return AnnotationBase
	 */
	public AnnotationBase hitTestAnnotation(float x, float y)
	{
		// Walks the clone backwards so the last annotation in the list is tested first. Open
		// annotations and all TextAnnotations are skipped, and null means nothing was hit.
		Vector<AnnotationBase> annots = getAnnotations();
		PdfAnnotation a;

		for (int i = annots.size() - 1; i >= 0; --i)
		{
			a = (PdfAnnotation) annots.get(i);

			if (a.isOpen() || a instanceof TextAnnotation)
				continue;
			if (a.containsPoint(x, y))
				return a;
		}

		return null;
	}

	/**
	 * @param annot - the annot to be added
	 */
	public void addAnnotation(AnnotationBase annot) throws PdfException	{
		// Passes true so the add event is fired.
		addAnnotation(annot, true);
	}

	void addAnnotation(AnnotationBase annot, boolean setDoc) throws PdfException
	{
		PdfAnnotation ann = (PdfAnnotation) annot;
		// Check that the document allows modifying or annotating.
		PermissionFlags f = document.getPermissions();
		// A null permission object or a permissive one allows the change. Otherwise the document
		// must allow modifying or annotating.
		if (f != null && !f.isPermissive() && !f.canModifyOrAnnotate()) {
			throw new PdfSyntaxException("This document does not allow modification of annotations.");			
		}

		PdfDictionary obj = ann.getDictionary();

		if (obj == null)
			throw new PdfException("Error adding annotations - null dictionary");

		// Forces the lazy load so that annotations is not null when the new annotation is appended
		// below.
		getAnnotations();

		PdfObject a = pageDict.get("Annots");
		PdfArray annots;
		if (a != null && a instanceof PdfArray) {
			annots = (PdfArray) a;
		} else {
			annots = new PdfArray();
			pageDict.put("Annots", annots);
		}

		// A linked popup is added to the page as well.
		PdfDictionary p = (PdfDictionary) obj.get("Popup");
		// A linked popup gets its stale Parent removed and is added to Annots before its parent.
		// Once the parent's own reference exists, Parent is set to that reference.
		if (p != null) {
			p.remove("Parent");

			annots.newRef(p);
		}

		//		Now designate the page where this annotation is located.
		PdfIndirectReference o = annots.newRef(obj);
		// The P entry points back to this page as an indirect reference.
		obj.putIndirect("P", pageDict);

		if (p != null) {
			p.put("Parent", o);
		}

		//		Maintain the vector.
		annotations.add(annot); 
		// The media top is given so the annotation can flip between page and view coordinates.
		ann.setPageHeight(getMediaTop());
		ann.setPage(this);

		// Image stamps get their appearance generated right away instead of waiting for a refresh.
		if ((ann instanceof RubberStampAnnotation) && ((RubberStampAnnotation) ann).isImageStamp()){
			ann.generateAppearance(getDocument(), true);
		}
		// Event 8 is fired only when setDoc is true.
		if(setDoc)	dispatchEvent(new PdfEvent(document, 8, getPageIndex(), annot));
	}

	/**
	 * Loads the annotations if needed; unlike getAnnotations, this check is not inside a
	 * synchronized block. Each annotation then receives the dictionary and regenerates its
	 * appearance with the flag false.
	 */
	void refreshAnnotations(PdfDictionary dictionary)
	{
		if (annotations == null)
			annotations = loadAnnotations();
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				PdfAnnotation annot = (PdfAnnotation) annotations.get(i);
				annot.onDictionaryLoaded(dictionary);
				annot.generateAppearance(getDocument(), false);
			}
		}
	}

	/**
	 * Writes the label and footer into the page's own content as PDF operators, not onto a canvas.
	 * It uses the same scale and position maths as drawWatermark, with the font registered under a
	 * page resource name.
	 */
	final void addWatermark(PdfIndirectReference font) throws PdfException
	{
		String name = resourceNames.addFontName(pageDict, font);

		// create transformation matrix
		double xScale = cropBox.width() / 612f;
		double yScale = cropBox.height() / 792f;
		double scale = Math.max(xScale, yScale);
		double size = 72 * scale;
		FontMetrics fontMetrics = FontMetrics.DEFAULT.deriveSize((float) size);
		RectF stringBounds = fontMetrics.measure("Example Corp");
		// store centered point
		double w = Math.sqrt((stringBounds.width() * stringBounds.width()) / 2.0f)
				+ Math.sqrt((stringBounds.height() * stringBounds.height()) / 2.0f);

		// adjust centered point according to rotation angle
		// and place watermark to bottom right corner
		float x = (float) ((cropBox.width() - w)/2 + Math.sqrt((stringBounds.height() * stringBounds.height())/2.0f) - 10*xScale + cropBox.left);
		float y = (float) ((cropBox.height() - w)/2 + 10*yScale + cropBox.top);

		StringBuffer contentStream = new StringBuffer();
		//		Create the transparency group
		String nameExt1 = this.addTransparencyGroup(0.5d, 0.5d, "Multiply");

		// gs applies the graphics state registered by addTransparencyGroup with 0.5, 0.5 and
		// Multiply.
		contentStream.append("/"+nameExt1+" gs\n");
		// The Tm entries 0.707 are cos 45° and sin 45°, so the text is rotated 45 degrees about
		// (x, y). size is a double, so a size of 72 is written as "72.0".
		contentStream.append("BT\n" +
				"0.707 0.707 -0.707 0.707 " + x + " " + y + " Tm\n" +
				"0 0 Td\n" +
				"0.85 0.85 0.85 rg\n" +
				"/" + name + " " + size + " Tf\n" +
				"(Example Corp) Tj\n" +
				"ET\n");
		// The footer size uses the same 12-point base as drawWatermark, and the footer is centred
		// using its measured width.
		size = 12 * Math.max(xScale, yScale);
		stringBounds = FontMetrics.DEFAULT.deriveSize((float) size).measure("Example Corp - For Evaluation Only - http://www.vendor.example");

		//		Draw footer note
		contentStream.append("BT\n1 0 0 1 " + ((cropBox.width() - stringBounds.width())/2 + cropBox.left) + " " +
				(float) (cropBox.height() - 20*yScale + cropBox.top) + " Tm\n" +
				"0 0 Td\n" +
				"0 0.17 0.65 rg\n" +
				"/" + name + " " + size +" Tf\n" +
				"(" + "Example Corp - For Evaluation Only - http://www.vendor.example" + ") Tj\n" +
				"ET\n");

		// Write Watermark to content stream of page
		ContentWriter os = getOutputStream();

		// The operators are wrapped in a marked-content section and in save and restore, so the gs
		// and colour changes do not carry into content appended later.
		PdfName.writeName(os, markerName);
		os.writeString(" ");
		os.writeString("BMC\n");
		os.wrapSaveState();
		os.writeBytes(contentStream.toString().getBytes());
		os.wrapRestoreState();
		os.writeString("EMC\n");
	}

	/**
	 * Flattens every annotation that is not a widget, link or file attachment, when it is hidden
	 * or when renderHiddenAnnotations is set. Each is drawn as a form XObject into the page
	 * content and then deleted. The loop runs over a clone, so deleting from the live list does
	 * not shift its indexes.
	 */
	public void drawAnnotations(boolean renderHiddenAnnotations)
			throws PdfException
			{
		Vector<AnnotationBase> annots = getAnnotations();

		for (int i = 0; i < annots.size(); i++) {
			PdfAnnotation a = (PdfAnnotation) annots.get(i);
			//Widget can become their own annotation, we only want to remove them if they are real annotations.
						if ((! (a instanceof WidgetAnnotation)) &&
								(! (a instanceof LinkAnnotation)) &&
								(! (a instanceof FileAttachmentAnnotation)) &&
								(a.isHidden() || renderHiddenAnnotations)){
							a.writeFormXObject(getDocument(), getPageDict(), resourceNames, getOutputStream());
							deleteAnnotation(a);
						}
		}

		// Once all deletions are done, an Annots array left empty is dropped from the page.
		removeEmptyAnnots();
			}

	/**
	 * Every widget is deleted from the page. A widget is drawn first only when it is not a push
	 * button or renderPushButtons is set, it is hidden or renderHiddenAnnotations is set, and it
	 * is not open.
	 */
	void drawFormWidgets(boolean renderPushButtons, boolean renderHiddenAnnotations)
			throws PdfException
			{
		Vector<AnnotationBase> annots = getAnnotations();
		PdfAnnotation a;

		for (int i = 0; i < annots.size(); i++) {
			a = (PdfAnnotation) annots.get(i);
			if (a instanceof WidgetAnnotation) {

				//Push buttons are only drawn when requested.
				if(!(a instanceof PushButton) || renderPushButtons) {
					if (((a.isHidden() || renderHiddenAnnotations)) && !a.isOpen())
						a.writeFormXObject(getDocument(), getPageDict(), resourceNames, getOutputStream());
				}
				deleteAnnotation(a);
			}

		}

		removeEmptyAnnots();
			}

	public boolean hasMarkupAnnotations()	{
		try {
			// Reads the raw Annots array without loading annotations and returns true at the first
			// drawable subtype. A failure on one entry is ignored, and a failure outside the loop
			// gives false.
			PdfObject a = pageDict.get("Annots");
			if (a instanceof PdfArray) {
				PdfArray annots = (PdfArray) a;
				for(int i = 0; i < annots.size(); i++) {
					try {
						PdfDictionary pd = (PdfDictionary) annots.getObject(i);
						if (pd != null) {
							if(isDrawableSubtype(pd.getExact("Subtype"))) return true;
						}
					}catch(Exception ignore)
					{ /*Nothing to do here*/ }
				}
			} else return false;
		} catch(Exception ignore)
		{ /*Nothing to do here*/ }
		return false;
	}

	// Utility method to remove the annots attribute if there are no more elements left.
	private void removeEmptyAnnots() {
		// Drops Annots only when it is an array with no entries.
		PdfObject a = pageDict.get("Annots");
		if ((a != null && a instanceof PdfArray)) {
			if (((PdfArray) a).size() == 0)
				pageDict.remove("Annots");
		}
	}

	public RectF transformRect(RectF r) {
		// Builds a transform from a rotation by minus the page rotation over the crop box, then
		// shifts by the crop left and the bottom offset.
		PageTransform pt = PdfValueUtils.rotatedBox(-getRotation(), cropBox);
		pt.transform.postTranslate(getCropLeft(), getBottomOffset());

		RectF res = new RectF();
		pt.transform.mapRect(res, r);
		return res;
	}

	public PointF mapPoint(float x, float y) {
		PageTransform pt = PdfValueUtils.rotatedBox(-getRotation(), cropBox);
		// Uses the same transform as transformRect; mapPoints rewrites the two-element array in
		// place.
		pt.transform.postTranslate(getCropLeft(), getBottomOffset());
		float mapped[] = {x, y};
		pt.transform.mapPoints(mapped);
		return new PointF(mapped[0], mapped[1]);
	}

	public Vector<AnnotationBase> getAnnotations() 	{
		// The lazy load is synchronized on this page. The returned Vector is a shallow clone, so
		// callers can iterate while add and delete change the live list, but the annotation
		// objects themselves are shared.
		synchronized(this) {			
			if (annotations == null) {
				annotations = loadAnnotations();
			}
		}
		return (Vector<AnnotationBase>) annotations.clone();

	}
	/**
	 * Sets or clears the Print flag (4) of every annotation on the page, so its annotations are
	 * or are not output when the page is printed or exported.
	 */
	public void setExportable(boolean exportable) {
		for (AnnotationBase a : getAnnotations()) {
			PdfAnnotation annot = (PdfAnnotation) a;
			// Only bit 4 changes. For example, flags 0 become 4 when exportable, and flags 6
			// become 2 when not.
			annot.setFlags(exportable ? (annot.getFlags() | 4) : (annot.getFlags() & ~4));
		}
	}

	public void removeAnnotation(AnnotationBase item) throws PdfException
	{
		// Public entry point for deleteAnnotation, with the same membership check, cascade and
		// event.
		deleteAnnotation(item);
	}
	/**
	 * Get all the markup annotations currently which reside within the page this is called from.
	 * @return AnnotationInfo Vector of elements that are markup annotations
	 */
	public Vector<AnnotationInfo> getMarkupAnnotations() {
		Vector<AnnotationInfo> bust = new Vector<AnnotationInfo>();

		//		We don't need to load the annotations here and suffer the penalty for it. We simply
		//		read the page's Annots array.
		PdfObject a = pageDict.get("Annots");
		if (a != null && a instanceof PdfArray) {
			PdfArray annots = (PdfArray) a;
			ViewerContext v = new ViewerContext(document.getPageTree());

			for (int i = 0; i < annots.size(); i++) {
				PdfDictionary pd = (PdfDictionary) annots.getObject(i);
				if (pd != null) {
					PdfName subtype = (PdfName) pd.getExact("Subtype");
					if(isDrawableSubtype(subtype))
						try {
							bust.add(new AnnotationInfo(pd, getPageIndex()));
						} catch (Exception pex) {
							//Nothing to do here.
						}
				}
			}
		}

		return bust;
	}

	public PageRenderer createRenderContext() throws PdfException {
		// The renderer shares the single ContentWriter, so its output goes into the same appended
		// stream as flattening and watermark operators.
		return new PageRenderer(this, getOutputStream());
	}

	private ContentWriter getOutputStream() throws PdfException
	{
		// First use only. Existing content gets a save at the start of its first stream and a
		// restore at the end of its last, so any state it leaves is undone before the appended
		// stream runs.
		if (contentStream == null){
			PdfArray contents = getContentsArray();

			//			Make sure we are in a safe state before we append anything. We wrap save
			//			and restores on the input and output sides to ensure this.
			if(contents.size() > 0) {
				((PdfStream)contents.getObject(0)).wrapSaveState();
				((PdfStream)contents.getObject(contents.size()-1)).wrapRestoreState();
			}

			Matrix m = new Matrix();
			// Flips y at the crop bottom: (x, y) maps to (x + left, bottom − y). With crop [0 0
			// 612 792], (10, 20) maps to (10, 772).
			m.setValues(GraphicsUtils.matrixValues(1, 0, 0, -1, cropBox.left, cropBox.bottom));

			if (rotation != 0)
			{
				// After rotating by minus the rotation, any negative extent is shifted back. For
				// rotation 90 and a 612 by 792 crop, the point (612, 792) rotates to (−792, 612),
				// so x is moved by −792 and y is left unchanged.
				m.preRotate(-rotation);

				// translate back for correct bounds
				Matrix translateBack = new Matrix();
				translateBack.setRotate(rotation);
				float arr[] = {cropBox.width(), cropBox.height()};
				translateBack.mapPoints(arr);

				PointF w = new PointF(arr[0], arr[1]);

				if (w.x < 0)
				{
					m.preTranslate(w.x, 0);
				}

				if (w.y < 0)
				{
					m.preTranslate(0, w.y);
				}
			}

			// Built once; later calls return this writer with its matrix unchanged.
			contentStream = new ContentWriter(m, this);
			// Appended as a new indirect stream at the end of Contents, so its content is drawn
			// after everything already there.
			contents.newRef(contentStream);
		}

		return contentStream;
	}

	public RectF getCropBox() {
		// Returns the live RectF, so changes made by a caller also change this page's geometry.
		return cropBox;
	}

	public PageMarker renderBitmap()
			throws PdfException
			{
		// Accepts either an array of streams or a single stream. Any other Contents value leaves
		// the input empty and renders only the background.
		Vector inputs = new Vector();
		PdfObject o = pageDict.get("Contents");
		if (o instanceof PdfArray && ((PdfArray) o).size() > 0)
		{
			PdfArray a = (PdfArray) o;
			for (int i = 0; i < a.size(); ++i)
			{
				inputs.addElement(a.getObject(i));
			}
		}
		else if (o instanceof PdfStream)
		{
			inputs.addElement(o);
		}

		ViewerContext v = new ViewerContext(document.getPageTree());

		// Sizes are rounded up from the rotated page size. For example, a 595.3 by 841.9 crop with
		// no rotation gives a 596 by 842 canvas.
		int width = (int)Math.ceil(getWidth());		
		int height = (int)Math.ceil(getHeight());

		Matrix allm = new Matrix();
		// Flips y at the media top: y' = mediaTop − y. The recorder receives a copy of the matrix
		// so later changes to allm do not affect it.
		allm.setValues(GraphicsUtils.matrixValues(1, 0, 0, -1, 0, getMediaTop()));
		CanvasRecorder canvas = new CanvasRecorder(width, height, new Matrix(allm));
		canvas.clipRect(0, 0, width, height);		

		//		Fill the page background with the page color.
		Paint p = new Paint();
		// The background is filled before any transform or content, so it covers the whole canvas.
		p.setColor(resolveColor());
		p.setStyle(Paint.Style.FILL);
		canvas.canvas.drawRect(new RectF(0, 0, width, height), p);

		// Rotation, then the crop offset, then the y-flip are concatenated in that order, so PDF
		// points are flipped first, then shifted, then rotated into the canvas.
		if(getRotation() != 0) {
			PageTransform pt = PdfValueUtils.rotatedBox(getRotation(), cropBox.width(), cropBox.height());
			canvas.concat(pt.transform);
		}

		canvas.translate(-getCropLeft(), -getBottomOffset());

		canvas.concat(allm);

		PathRenderer pr = new PathRenderer(resourceNames, v, canvas);
		// Save and restore around content processing keep any state changes from the content away
		// from what is drawn afterwards.
		canvas.save();
		PeekingInputStream marker = new PeekingInputStream(new ConcatenatedInputStream(inputs));
		pr.process(marker);
		canvas.restore();

		// When LicenseChecker.isVerified returns true the overlay is drawn; otherwise a single
		// restore is attempted and its failure ignored.
		if (LicenseChecker.isVerified()) {
			drawWatermark(canvas.canvas);
		} else {
			try
	        {
	            canvas.canvas.restore();
	        }
	        catch(Throwable t)
	        {
	            // ignore an unbalanced restore
	        }
		}

		// The recorder is finished before it is returned as the PageMarker.
		canvas.finish();

		return canvas;
			}

	public PeekingInputStream getContentsStream()
	{
		// Several streams are read as one concatenated stream and a single stream is read decoded.
		// An empty array or any other value gives null.
		PdfObject o = pageDict.get("Contents");
		if (o instanceof PdfArray && ((PdfArray) o).size() > 0)
		{
			Vector a = new Vector();
			for (int i = 0; i < ((PdfArray) o).size(); ++i)
			{
				a.addElement(((PdfArray) o).getObject(i));
			}
			ConcatenatedInputStream marker = new ConcatenatedInputStream(a);
			return new PeekingInputStream(marker);
		}
		else if (o instanceof PdfStream)
		{
			PdfStream s = (PdfStream) o;
			return new PeekingInputStream(s.getDecodedStream());
		}
		return null;
	}

	public float getMediaHeight()
	{
		return mediaBox.height();
	}

	/**
	 * @return width of PDF media box.
	 */
	public float getMediaWidth()
	{
		return mediaBox.width();
	}

	/**
	 * @return actual page width as seen to user
	 */
	public float getWidth()
	{
		// Rotation 90 with a 612 by 792 crop gives a width of 792. −90 also swaps, because −90 %
		// 180 is not zero.
		return ( getRotation() % 180 != 0) ? cropBox.height() : cropBox.width();
	}

	/**
	 * @return actual page height as seen to user
	 */
	public float getHeight()
	{
		return ( getRotation() % 180 != 0) ? cropBox.width() : cropBox.height();
	}

	public float getCropLeft() {
		return cropBox.left;
	}

	public float getBottomOffset() {
		// Distance between the media and crop bottoms. For example, a media bottom of 792 and a
		// crop bottom of 742 give 50.
		return mediaBox.bottom - cropBox.bottom;
	}
	/**
	 * @return the Y offset used to flip page coordinates
	 */
	float getMediaTop() {
		// top + height equals the RectF bottom. For example, [0 0 612 792] gives 792.
		return mediaBox.height() + mediaBox.top;
	}

	/**
	 * @return the rotation (in degrees) for this page
	 */
	public int getRotation()
	{
		return rotation;
	}

	public PdfDictionary getPageDict()
	{
		return pageDict;
	}

	PageResources getResourceNames()
	{
		return resourceNames;
	}

	public PdfDocument getDocument()
	{
		return document;
	}

	public int getPageIndex() {
		// The index is looked up in the document on every call, not cached.
		return document.indexOfPage(this);
	}

	Vector<TextRun> getTextObjects() {
		// Any exception leaves an empty or partial result instead of propagating.
		Vector<TextRun> buf = new Vector<TextRun>();

		try {
			PeekingInputStream cs = getContentsStream(); 

			if (cs != null) {
				Matrix matrix = new Matrix();

				// take into account rotation
				if (getRotation() != 0)
				{
					PageTransform pt = PdfValueUtils.rotatedBox(getRotation(), cropBox.width(), cropBox.height());
					matrix = pt.transform;
				}

				// The pre-operations make the flip apply first, then the crop shift, then the
				// rotation, which matches the order used on the canvas in renderBitmap.
				matrix.preTranslate(-getCropLeft(), -getBottomOffset());
				Matrix extra = new Matrix();
				extra.setValues(GraphicsUtils.matrixValues(1, 0, 0, -1, 0, getMediaTop()));
				matrix.preConcat(extra);

				ViewerContext viewerContext = new ViewerContext(document.getPageTree());
				TextRunCollector rdr = new TextRunCollector(resourceNames, viewerContext, matrix);

				// scan through the PDF content.  This should collect the text
				rdr.processStream(cs);

				buf = rdr.getRuns();
				try {
					// A merge failure leaves buf holding the unmerged runs.
					buf = TextRun.mergeRuns(buf, true);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}

		return buf;
	}

	/**
	 * Uses an identity matrix, with no rotation, crop shift or flip and no merging, so coordinates
	 * stay in raw content space. Only PdfException is caught and printed.
	 */
	List<RotatedText> getTextItemList() {
		List<RotatedText> texts = new ArrayList<RotatedText>();

		try{
			PeekingInputStream cs = getContentsStream();

			if (cs != null) {

				Matrix matrix = new Matrix();

				ViewerContext viewerContext = new ViewerContext(document.getPageTree());
				TextRunCollector rdr = new TextRunCollector(resourceNames, viewerContext, matrix);

				// scan through the PDF content.  This should collect the text
				rdr.processStream(cs);
				Vector<TextRun> text = rdr.getRuns();
				
				for(TextRun rtxt : text) {
					texts.add(new RotatedText(rtxt, matrix));
				}
				return texts;
			}
		}catch(PdfException ex) {
			System.out.println(ex);
		}

		return texts;
	}

	public TextBlock getTextPage() {
		// Wraps the unmerged, untransformed text items with this page's index.
		return new TextBlock(getTextItemList(), getPageIndex());
	}
}
