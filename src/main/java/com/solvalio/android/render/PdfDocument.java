/*
 * Keeps a PDF document's object table, held by a PdfDocumentWriter, in step with an in-memory list
 * of pages as pages are added, copied from other documents or written out. A document is either
 * built empty or loaded from a data source. Loading walks the catalog to read the page tree, view
 * preferences, open destination, scripts, form and signatures, and may start or offer script
 * execution on Android. A page from another document goes through resource matching, a deep copy
 * with reference remapping, and a cleanup of its annotations before it joins this page tree. Fonts
 * and images are created on demand, and font dictionaries are cached so repeated requests reuse
 * one indirect object; write and save refresh every page's annotations and finish form signatures
 * before the writer emits or rebuilds the file.
 */
package com.solvalio.android.render;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.DocumentNode;
import com.solvalio.android.pdf.EncryptionChangedException;
import com.solvalio.android.pdf.PdfEvent;
import com.solvalio.android.pdf.PdfEventListener;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.ValueListProvider;
import com.solvalio.android.pdf.PermissionSettings;
import com.solvalio.android.pdf.content.PdfInputStream;
import com.solvalio.android.pdf.content.XRefTable;
import com.solvalio.android.pdf.forms.AcroForm;
import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.pdf.annotations.widgets.SignatureWidget;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.io.XfaDetector;
import com.solvalio.android.pdf.image.BitmapImage;
import com.solvalio.android.pdf.image.DocumentInfo;
import com.solvalio.android.pdf.image.FontNames;
import com.solvalio.android.pdf.image.GraphicsState;
import com.solvalio.android.pdf.image.JpegFileImage;
import com.solvalio.android.pdf.security.StandardEncryption;
import com.solvalio.android.pdf.source.DataSource;
import com.solvalio.android.pdf.source.FileSource;
import com.solvalio.android.pdf.source.MappedFileSource;
import com.solvalio.android.pdf.source.RandomData;
import com.solvalio.android.pdf.stream.HeadlessReference;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.upload.FormCheckBox;
import com.solvalio.android.pdf.upload.FormField;
import com.solvalio.android.pdfViewer.actions.JavaScriptAction;
import com.solvalio.android.pdfViewer.document.EmbeddedFileList;
import com.solvalio.android.pdfViewer.document.JavaScriptNames;
import com.solvalio.android.pdfViewer.document.OptionalContentConfig;
import com.solvalio.android.pdfViewer.document.PageNode;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;
import com.solvalio.android.util.StringProvider;
import com.solvalio.android.writer.PdfDocumentWriter;
import com.solvalio.android.signature.SignatureDictionary;
import com.solvalio.notes.javascript.support.ScriptEventRunner;
import com.solvalio.notes.settings.PromptPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The master class to operate a PDF file. Provides methods to create, interrogate, modify, and write
 * PDF files, as well as extended accessors to PDF components such as the document catalog.
 */
public class PdfDocument {
	/**
	 * Writer that owns the trailer, catalog and object table; every indirect object created here
	 * goes through its addObject or addObjectDeep, and loadDocument replaces it wholesale.
	 */
	private PdfDocumentWriter document;
	/**
	 * Built with the page count, so it is 0 for an empty document and pages.size() after loading.
	 */
	private DocumentInfo docInfo;
	protected DocumentNode outlines;
	/**
	 * Built from the catalog and handed to the AcroForm and to outline items, so it must exist
	 * before either is created.
	 */
	private DestinationTable linkResolver;
	/**
	 * Order must match the catalog page tree, because insertPage and copyPage insert or remove at
	 * the same index in both.
	 */
	protected Vector<PdfPage> pages = new Vector<PdfPage>();
	private Vector listeners = new Vector();
	/**
	 * Keyed by the name from FontNames.getFontName, with the indirect font reference as value;
	 * filled and read only by getStandardFont.
	 */
	private Hashtable fontCache = new Hashtable();
	protected AcroForm acroForm;
	/**
	 * Loaded from the catalog in loadDocument and shared with the form's ViewerContext and with
	 * outline creation.
	 */
	private OptionalContentConfig pageTree = new OptionalContentConfig();
	protected EmbeddedFileList catalog;

	// The initial pageMode and destination to open
	protected String pageMode = null;
	protected String pageDestination = null;
	/**
	 * Index set from the open destination; it stays 0 when there is no destination or its page is
	 * not found.
	 */
	protected int currentPage = 0;
	protected String pageLayout = null;

	protected JavaScriptNames javaScriptNames;
	protected JavaScriptAction openActionScript;

	/**
	 * Created lazily by getFont and searched linearly with equals.
	 */
	private Vector fontDescriptors;

	// Whether the document contains scripts
	private boolean hasScripts;

	/**
	 * Set to true for the duration of write and by flattenAnnotations; cleared after write and by
	 * save.
	 */
	private boolean modified = false;

	private PermissionSettings options;

	/**
	 * Set only when an activity is given and the prompt policy is ALWAYS; while it is null,
	 * startScriptThread and verifyFieldAsync do nothing.
	 */
	ScriptEventRunner scriptHost = null;
	/**
	 * Reference to the single default Helvetica font, created once by getDefaultFont and used for
	 * page watermarks.
	 */
	private PdfIndirectReference helvetica;
	/**
	 * Read by verifyFieldAsync; when false, field checks are not started.
	 */
	private boolean eventsEnabled = true;

	/**
	 * Creates a new, empty document.
	 */
	public PdfDocument() {
		options = new PermissionSettings(true, true, false, true);

		// The writer is created first because getCatalog reads the Root entry of its trailer.
		document = new PdfDocumentWriter(createIdArray());
		PdfDictionary root = getCatalog();

		linkResolver = new DestinationTable(root, this);

		// No pages exist yet, so the info dictionary gets a count of 0, and the modification date
		// is set equal to the creation date.
		docInfo = new DocumentInfo(0, document);
		docInfo.setCreationDate(new Date());
		docInfo.setModDate(docInfo.getCreationDate());
		docInfo.setProducer(getVersionString() + " - http://www.pdfvendor.example");
		// The default font is created here so that updatePages has a font reference for watermarks
		// when LicenseChecker.isVerified() is true.
		if (LicenseChecker.isVerified()) {
			getDefaultFont(document);
		}
	}

	public PdfDocument(DataSource source, ValueListProvider provider) throws PdfException {
		// Passing a null activity means no script host is created and no prompt is shown.
		this(source, provider, null);
	}
	
	public PdfDocument(DataSource source, ValueListProvider provider, Activity activity) throws PdfException {
		options = new PermissionSettings(true, true, false, true);

		// An IOException while reading is printed and rethrown as a PdfException carrying its
		// message.
		try {
			loadDocument(new PdfDocumentWriter(source, provider));
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new PdfException("Error reading input stream: " + ex.getMessage());
		}

		// With policy ALWAYS the host is created whether or not scripts were found, since
		// startScriptThread checks for scripts itself; with PROMPT a dialog appears only when
		// loadDocument set hasScripts. Any other policy, or no activity, leaves scriptHost null.
		if (activity != null && PromptPolicy.getMode().equals(PromptPolicy.ALWAYS)) {
			scriptHost = new ScriptEventRunner(this, activity);
			startScriptThread();
		} else if (activity != null && PromptPolicy.getMode().equals(PromptPolicy.PROMPT) && hasScripts) {
			promptEnableScripts(activity, true);
		}

	}

	public PdfDocument(String sourceName, ValueListProvider provider) throws PdfException {
		// The path is wrapped in a FileSource, and the constructor without an activity is used.
		this(new FileSource(sourceName), provider);
	}

	final Hashtable getScripts() {
		// Returns null when the catalog has no JavaScript name tree.
		return javaScriptNames != null ? javaScriptNames.getScripts() : null;
	}

	/**
	 * Deep-copies a page of another document into this one. idmap maps old references to new
	 * objects: the page's own reference first maps to a HeadlessReference of the copy, so
	 * references back to the page resolve to the copy during resolveRefs, and after insertion that
	 * entry is replaced by the copy's real indirect reference.
	 */
	private PdfPage copyPage(PdfPage page, int index, Hashtable idmap) {
		// The source page's annotations are refreshed before the page dictionary is duplicated.
		page.refreshAnnotations(getOrCreatePages());

		PdfDictionary pageDict = (PdfDictionary) page.pageDict.duplicate();
		// Inherited resources are written into the copy, since without its Parent it can no longer
		// inherit them from the source tree.
		PageResources.inheritResources(pageDict);

		PdfIndirectReference ref = page.pageDict.toReference();
		if (ref != null) {
			idmap.put(ref, new HeadlessReference(pageDict));
		}

		// purge the parent ref
		pageDict.remove("Parent");

		// Runs after Parent has been removed, so the source document's page tree node is not part
		// of the references remapped into the copy.
		pageDict.resolveRefs(idmap);

		// The set starts with the page dictionary and is passed to every destination and action
		// cleanup below.
		HashSet objectMap = new HashSet();
		objectMap.add(pageDict);
		// The returned widget list is not kept here; the call is made for its changes to the
		// annotations.
		collectWidgets(pageDict, objectMap);
		// Add and store page
		PdfPage outpage = new PdfPage(this, pageDict);
		// An index of -1 appends; any other index inserts at that position in both the page list
		// and the page tree, keeping them aligned.
		if (index == -1) {
			pages.add(outpage);
			PageNode.insertPage(document, getOrCreatePages(), pageDict, page.getRotation());
		} else {
			pages.insertElementAt(outpage, index);
			PageNode.insertPageAt(document, getOrCreatePages(), pageDict, index, page.getRotation());
		}
		// Map old ref to new one
		if (ref != null) {
			// From now on the old reference maps to the copy's own indirect reference.
			idmap.put(ref, pageDict.toReference());
		}

		return outpage;
	}

	private AcroForm createAcroForm(XRefTable document2, PdfDictionary dict, ViewerContext viewerContext,
			DestinationTable linkResolver) throws PdfException {
		// Returns null when AcroForm is missing or is not a dictionary, which leaves acroForm null
		// for documents without a form.
		PdfObject acroFormDict = dict.get("AcroForm");
		if (acroFormDict != null && acroFormDict instanceof PdfDictionary) {
			return new AcroForm(this, document2, (PdfDictionary) acroFormDict, viewerContext, linkResolver);
		}
		return null;
	}

	/**
	 * Walks a page's Annots array: every annotation loses its Parent entry, Link annotations have
	 * their Dest cleared, and the A action and the six additional-action triggers pass through
	 * stripInvalidActions. Returns the Widget annotations, or null when there are none. Each
	 * Annots entry is cast to a dictionary.
	 */
	private Vector<PdfDictionary> collectWidgets(PdfDictionary pdfDictionary, HashSet objectMap) {
		Vector<PdfDictionary> formWidgets = null;

		PdfObject annotObj = pdfDictionary.get("Annots");
		if (annotObj != null && annotObj instanceof PdfArray) {
			PdfArray annots = (PdfArray) annotObj;
			for (int ai = 0; ai < annots.size(); ++ai) {
				PdfDictionary annot = (PdfDictionary) annots.getObject(ai);
				PdfName subtype = (PdfName) annot.getExact("Subtype");
				annot.remove("Parent");
				if (subtype != null && subtype.isName("Widget")) {
					if (formWidgets == null) {
						formWidgets = new Vector<PdfDictionary>();
					}
					formWidgets.add(annot);
				}
				if (subtype != null && subtype.isName("Link")) {
					DestinationTable.nullifyDestination(annot, "Dest", objectMap);
				}

				// Strip out unsuppported actions
				DestinationTable.stripInvalidActions(annot.getExact("A"), objectMap);

				// The E, X, D, U, Fo and Bl keys are the enter, exit, mouse-down, mouse-up, focus
				// and blur triggers of an annotation's additional actions.
				PdfDictionary additionalActions = (PdfDictionary) annot.getExact("AA");
				if (additionalActions != null) {
					DestinationTable.stripInvalidActions(additionalActions.get("E"), objectMap);
					DestinationTable.stripInvalidActions(additionalActions.get("X"), objectMap);
					DestinationTable.stripInvalidActions(additionalActions.get("D"), objectMap);
					DestinationTable.stripInvalidActions(additionalActions.get("U"), objectMap);
					DestinationTable.stripInvalidActions(additionalActions.get("Fo"), objectMap);
					DestinationTable.stripInvalidActions(additionalActions.get("Bl"), objectMap);
				}
			}
		} else {
			// An Annots entry of any type other than an array is removed from the page.
			if (annotObj != null) {
				pdfDictionary.remove("Annots");
			}
		}
		return formWidgets;
	}

	/**
	 * Loading order matters: the page walk comes before the open destination and the page count,
	 * which read the pages list; the link resolver and optional content come before the form,
	 * which receives both; and signature checks come after the form, since they return at once
	 * when acroForm is null.
	 */
	private void loadDocument(PdfDocumentWriter newDoc) throws PdfException {
		this.document = newDoc;
		PdfDictionary trailer = document.getTrailer();
		if (trailer == null) {
			throw new PdfException("Unable to parse document");
		}

		// The writer's flag is captured here and written back at the end, so the writer ends with
		// the value it had on entry whatever the loading steps do.
		boolean isLinearized = isLinearized();

		PdfDictionary rootDict = (PdfDictionary) trailer.get("Root");
		if (rootDict == null) {
			throw new PdfException("Missing root catalog.");
		}

		catalog = new EmbeddedFileList(rootDict);

		// The collector is the visitor for the page tree walk started at the catalog's Pages
		// entry.
		DestinationCollector destCollector = new DestinationCollector(this, rootDict);

		// Process pages
		PageNode.visitPages((PdfDictionary) rootDict.get("Pages"), null, 0, destCollector);

		// read the pageMode and destination if they exists
		readPageModeLayout(rootDict);

		// read the open destination (either open at page 0 or as specified in the document)
		readOpenDestination(getOpenActionDest(rootDict));

		int pageCount = pages.size();
		docInfo = new DocumentInfo(pageCount, document);

		pageTree.loadConfig(rootDict);

		linkResolver = new DestinationTable(rootDict, this);

		javaScriptNames = readJavaScriptNames(rootDict);
		openActionScript = readOpenActionScript(rootDict);

		// Scripts count as present when there is a JavaScript open action or a non-empty
		// JavaScript name tree.
		if (openActionScript != null
				|| (javaScriptNames != null && javaScriptNames.getScripts() != null && javaScriptNames.getScripts()
						.size() > 0)) {
			hasScripts = true;
		}

		acroForm = createAcroForm(document, rootDict, new ViewerContext(pageTree), linkResolver);

		// Needs acroForm from the line above; the method does nothing when it is null.
		verifySignatures(document);

		document.setModified(isLinearized);

		// As in the empty constructor, the default font is created only when
		// LicenseChecker.isVerified() is true.
		if (LicenseChecker.isVerified()) {
			getDefaultFont(document);
		}
	}

	/**
	 * Reads the start page and the view settings of the open destination.
	 * 
	 * @param dest
	 *            the destination array, may be null
	 */
	private void readOpenDestination(PdfArray dest) {
		// A null destination leaves currentPage and pageDestination unchanged.
		if (dest != null) {
			// The first entry is compared by equals with each page dictionary; on a match
			// currentPage becomes that page's index.
			PdfObject pageObj = dest.getObject(0);
			if (pageObj instanceof PdfDictionary) {
				PdfDictionary pageDict = (PdfDictionary) pageObj;
				for (int pi = 0; pi < pages.size(); pi++) {
					PdfPage page = pages.get(pi);
					if (pageDict.equals(page.getPageDict())) {
						currentPage = indexOfPage(page);
						break;
					}
				}
			}
			// A 2- or 3-entry array takes its fit type from entry 1, for example [page /Fit] gives
			// "Fit". A 5-entry array takes its zoom from entry 4, for example [page /XYZ 0 792
			// 1.5] gives "150.0". Any other size leaves pageDestination unchanged.
			if (dest.size() != 2 && dest.size() != 3) {
				if (dest.size() == 5) {
					// the fifth entry, scaled by 100
					if (dest.getObject(4) instanceof PdfReal) {
						pageDestination = String.valueOf(((PdfReal) dest.getObject(4)).doubleValue() * 100.0);
					} else {
						pageDestination = null;
					}
				}
			} else {
				PdfObject typeObj = dest.getObject(1);
				if (typeObj instanceof PdfName) {
					pageDestination = ((PdfName) typeObj).getName();
				} else {
					pageDestination = null;
				}
			}
		}
	}

	/**
	 * Matches the incoming page's fonts and XObjects against this document's indexes and records
	 * replacements in localizeReferences, which copyPage later uses as its reference map. A page
	 * without resources is left untouched.
	 */
	private void remapPage(Hashtable fontDict, Hashtable xObjects, PdfPage page, Hashtable localizeReferences)
			throws PdfException {
		PageResources pageResources = page.getResourceNames();
		if (pageResources != null) {
			pageResources.matchFonts(fontDict, localizeReferences);
			pageResources.matchXObjects(xObjects, localizeReferences);
		}
	}

	/**
	 * Adds the fonts used by one page to the shared index.
	 */
	private void mapResources(PdfPage page, Hashtable fontDict) {
		if (page.getResourceNames() != null) {
			page.getResourceNames().indexFonts(fontDict);
		}
	}

	/**
	 * Adds the XObjects used by one page to the shared index.
	 */
	private void restoreResources(PdfPage page, Hashtable xObjects) {
		if (page.getResourceNames() != null) {
			page.getResourceNames().indexXObjects(xObjects);
		}
	}

	/**
	 * When the form has signatures, the whole file from the xref table is streamed to the form to
	 * update signature digests, and then every widget of every signature field is redrawn so its
	 * picture reflects the check.
	 */
	private void verifySignatures(XRefTable xrefTable) throws PdfException {
		try {
			if (acroForm != null) {
				boolean hasSignatures = acroForm.hasSignatures();
				if (hasSignatures) {
					// Feed the file's bytes to the signature checkers
					RandomData raf = xrefTable.getFile();
					PdfInputStream txStm = new PdfInputStream(raf);
					acroForm.updateSignatureDigests(txStm);

					// Redraw the widgets of each signature field, so they show the verified status
					Vector calcOrigin = acroForm.getSignatureFields();
					if (calcOrigin != null) {
						for (int ii = 0; ii < calcOrigin.size(); ++ii) {
							SignatureField field = (SignatureField) calcOrigin.get(ii);
							Vector widgets = field.getOptions();
							// Each widget of a signature field is cast to SignatureWidget.
							for (int wi = 0; wi < widgets.size(); ++wi) {
								SignatureWidget widget = (SignatureWidget) widgets.get(wi);
								widget.rebuildPicture();
							}
						}
					}
				}
			}
		} catch (IOException ex) {
			// The IOException is replaced by a PdfException, and the original message is not kept.
			throw new PdfException("Error reading content during digital signature verification.");
		}
	}

	/**
	 * Recursively searches an action dictionary and its Next actions for a GoTo action
	 * 
	 * @param actionDict
	 *            the action dictionary being scanned
	 * 
	 * @return the action dictionary that contains the GoTo action, or null
	 */
	private PdfDictionary findGoToAction(PdfDictionary actionDict) {
		// Get the action name for the document scrip
		PdfObject sObj = actionDict.get("S");
		// An action without a name in S yields null even if it has a Next entry. Search is
		// depth-first: a Next dictionary's result is returned directly, and in a Next array the
		// first element yielding a match wins, for example {S /JavaScript, Next [{S /URI} {S
		// /GoTo}]} returns the second element.
		if (sObj != null && sObj instanceof PdfName) {
			if (((PdfName) sObj).getName().equals("GoTo")) {
				return actionDict;
			}
			PdfObject nextStep = actionDict.getExact("Next");
			if (nextStep != null) {
				PdfDictionary nextAction;
				if (nextStep instanceof PdfDictionary) {
					nextAction = findGoToAction((PdfDictionary) nextStep);
					return nextAction;
				} else if (nextStep instanceof PdfArray) {
					PdfArray nextActionArray = (PdfArray) nextStep;
					for (int i = 0; i < nextActionArray.size(); i++) {
						// Each Next array element is cast to a dictionary.
						nextAction = findGoToAction((PdfDictionary) nextActionArray.getObject(i));
						if (nextAction != null) {
							return nextAction;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Check if the document allows page insertion and extraction.
	 * 
	 * @throws PdfException
	 */
	private void checkPermissions(PdfDocument tomodify) throws PdfException {
		// Passes when there are no flags, when the flags are permissive, or when assembly is
		// allowed; otherwise it throws with a localized message.
		PermissionFlags flags = tomodify.getPermissions();
		if (flags == null || flags.isPermissive()) {
			return;
		}
		if (flags.canAssemble()) {
			return;
		}
		throw new PdfException(StringProvider.getString("insufficientpermissions")); //$NON-NLS-1$
	}

	/**
	 * Retrieve the pageMode and PageLayout preferences specified by the document.
	 * 
	 * @param catalog
	 */
	private void readPageModeLayout(PdfDictionary catalog) {
		// Only name values are read; any other type leaves the field as it was.
		PdfObject pageModeObj = catalog.get("PageMode");
		if (pageModeObj != null && pageModeObj instanceof PdfName) {
			pageMode = ((PdfName) pageModeObj).getName();
		}

		PdfObject pageLayoutObj = catalog.get("PageLayout");
		if (pageLayoutObj != null && pageLayoutObj instanceof PdfName) {
			pageLayout = ((PdfName) pageLayoutObj).getName();
		}
	}

	/**
	 * Read in the JavaScriptNames object from the document.
	 * 
	 * @param catalog
	 *            PdfDictionary containing catalog information
	 * @return
	 */
	private JavaScriptNames readJavaScriptNames(PdfDictionary catalog) {
		// The JavaScript entry is read only from a Names dictionary, and only when it is itself a
		// dictionary.
		PdfObject namesObj = catalog.get("Names");
		if (namesObj != null && namesObj instanceof PdfDictionary) {
			PdfObject jsObj = ((PdfDictionary) namesObj).get("JavaScript");
			if (jsObj != null && jsObj instanceof PdfDictionary) {
				return new JavaScriptNames((PdfDictionary) jsObj);
			}
		}
		return null;
	}

	/**
	 * Gets the version info of the library
	 * 
	 * @return The version info
	 */
	public static String getVersionString() {
		// Chooses between two fixed strings depending on LicenseChecker.isVerified().
		return LicenseChecker.isVerified() ? "QPDFToolkit for Android v3.5.1.16 - Demo Version"
				: "QPDFToolkit for Android v3.5.1.16";
	}

	/**
	 * Builds a font index over every page of the given document; insertPage calls it on this
	 * document.
	 */
	private Hashtable collectResources(PdfDocument source) {
		Hashtable fonts = new Hashtable();
		for (int pi = 0; pi < source.pages.size(); ++pi) {
			mapResources(source.pages.get(pi), fonts);
		}
		return fonts;
	}

	/**
	 * Builds the XObject index over every page of the given document, in the same way as
	 * collectResources.
	 */
	private Hashtable collectMappings(PdfDocument source) {
		Hashtable xObjects = new Hashtable();
		for (int pi = 0; pi < source.pages.size(); ++pi) {
			restoreResources(source.pages.get(pi), xObjects);
		}
		return xObjects;
	}

	/**
	 * Raises this document's version to the higher of the two, comparing major and then minor, and
	 * never lowers it: 1.4 with 1.7 becomes 1.7, while 2.0 with 1.7 stays 2.0.
	 */
	private void mergeVersion(PdfDocument source) {
		if (document.getMajorVersion() < source.document.getMajorVersion()) {
			document.setMajorVersion(source.document.getMajorVersion());
			document.setMinorVersion(source.document.getMinorVersion());
		} else if (document.getMajorVersion() == source.document.getMajorVersion()
				&& document.getMinorVersion() < source.document.getMinorVersion()) {
			document.setMajorVersion(source.document.getMajorVersion());
			document.setMinorVersion(source.document.getMinorVersion());
		}
	}

	/**
	 * When the catalog has no Pages entry, an empty node with Kids [] and Count 0 is registered as
	 * an indirect object and stored in the catalog. The direct dictionary is returned in both
	 * cases.
	 */
	private PdfDictionary getOrCreatePages() {
		PdfDictionary catalogDict = getCatalog();
		PdfDictionary pages = (PdfDictionary) catalogDict.get("Pages");
		if (pages == null) {
			pages = new PdfDictionary();
			pages.put("Kids", new PdfArray());
			pages.put("Count", new PdfInteger(0));
			pages.put("Type", new PdfName("Pages"));
			catalogDict.put("Pages", document.addObject(pages));
		}
		return pages;
	}

	/**
	 * Called by write and save, so every page's annotations are current, and watermarked when
	 * verified, before output.
	 */
	private void updatePages() throws PdfException {
		PdfDictionary parent = getOrCreatePages();

		for (int pi = 0; pi < pages.size(); pi++) {
			PdfPage pg = pages.elementAt(pi);
			pg.refreshAnnotations(parent);
			if (LicenseChecker.isVerified()) {
				pg.addWatermark(helvetica);
			}
		}
	}

	/**
	 * Create a unique identifier for this document
	 * 
	 * @return an array containing the id
	 */
	private PdfArray createIdArray() {
		// The same string fills both ID entries, so getDocumentId and getPermanentId return equal
		// values for a new document.
		PdfString idString = new PdfString(PdfValueUtils.randomBytes(), 1);
		PdfArray idArray = new PdfArray();
		idArray.add(idString);
		idArray.add(idString);
		return idArray;
	}

	private PdfDictionary getCatalog() {
		// Expects the trailer to be present and its Root entry to be a dictionary.
		return (PdfDictionary) document.getTrailer().get("Root");
	}

	final void startScriptThread() {
		// Starts a new background thread on each call, but only when there is a script host and
		// there is either a name-tree script or an open action script.
		if (scriptHost != null && (getScripts() != null || openActionScript != null)) {
			Thread scriptThread = new Thread(new ApplyAnnotationsTask(this));
			scriptThread.start();
		}
	}

	/**
	 * Add a new page to the document.
	 * 
	 * @param width
	 *            width of the new page
	 * @param height
	 *            height of the new page
	 * @return the added page
	 * @throws PdfException
	 */
	public PdfPage addPage(float width, float height) throws PdfException {
		// The new page belongs to this document, so insertPage takes the same-document path and
		// appends it.
		PdfPage newPage = new PdfPage(this, width, height);
		insertPage(newPage);
		return newPage;
	}

	/**
	 * Returns the page at the given index. Index zero is the first page of the document.
	 * 
	 * @param pageNo
	 *            index of the page to be returned
	 * @return the page
	 */
	public PdfPage getPage(int pageNo) {
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getPageCount() - 1.
		return pages.get(pageNo);
	}

	/**
	 * Creates the outline tree from the Outlines entry of the catalog.
	 * 
	 * @param docCatalog
	 *            Document catalog
	 * @param tree
	 *            Optional Content Tree
	 * @param wantVisibility
	 * 
	 * @return the outline root, or null if the document has no outlines
	 * @throws PdfException
	 */
	protected DocumentNode createOutlines(PdfDictionary docCatalog, OptionalContentConfig tree, boolean wantVisibility)
			throws PdfException {
		// The Outlines entry is cast to a dictionary; when it is absent, null is returned and
		// getOutlines will try again on its next call.
		PdfDictionary outlines = (PdfDictionary) docCatalog.get("Outlines");
		if (outlines != null) {
			return new com.solvalio.android.pdf.outline.OutlineItem(null, outlines, docCatalog, this, linkResolver, tree,
					wantVisibility);
		}
		return null;
	}

	/**
	 * @return the destination from the OpenAction entry of the catalog dictionary
	 * 
	 */
	PdfArray getOpenActionDest(PdfDictionary catalog) {
		// A dictionary OpenAction is searched through its Next chain for a GoTo action whose D
		// entry is cast to an array; an array OpenAction is itself the destination; anything else
		// gives null.
		PdfObject openActionObj = catalog.get("OpenAction");
		PdfDictionary actionDict;
		if (openActionObj != null) {
			if (openActionObj instanceof PdfDictionary) {
				actionDict = findGoToAction((PdfDictionary) openActionObj);
				if (actionDict != null) {
					return (PdfArray) actionDict.get("D");
				}
			} else if (openActionObj instanceof PdfArray) {
				return (PdfArray) openActionObj;
			}
		}
		return null;
	}

	/**
	 * Fetch or create a font descriptor reference for this font description
	 * 
	 * @param ptSize
	 *            point size
	 * @param stroke
	 *            pen width
	 * @param fontName
	 *            name of the font
	 * @return The font reference
	 */
	PdfIndirectReference getFont(double ptSize, double stroke, String fontName) {
		// Searches the cached states with equals; a match is reused, otherwise the new state is
		// appended to the cache. The reference returned comes from addObject on the chosen state.
		GraphicsState matchState = null;
		GraphicsState searchState = new GraphicsState(stroke, ptSize, fontName);
		if (fontDescriptors != null) {
			for (int i = 0; i < fontDescriptors.size(); ++i) {
				GraphicsState candidate = (GraphicsState) fontDescriptors.get(i);
				if (candidate.equals(searchState)) {
					matchState = candidate;
					break;
				}
			}
		} else {
			fontDescriptors = new Vector<GraphicsState>();
		}

		// If we didnt find the font we want then keep our search state
		if (matchState == null) {
			matchState = searchState;
			fontDescriptors.add(matchState);
		}

		return document.addObject(matchState);
	}

	PdfIndirectReference addImage(Bitmap bm, RenderSettings settings) throws IOException {
		// The bitmap is wrapped at 72 by 72 dpi with the sampling and quality from the settings
		// and added with its dependent objects.
		BitmapImage bmimg = new BitmapImage(bm, 72, 72, settings.getSampling(), settings.getQuality());
		return document.addObjectDeep(bmimg);
	}

	/**
	 * Looks up the cache by the FontNames name and returns null when FontNames has no name for the
	 * font. Otherwise it builds a Type1 font dictionary with that name as both Name and BaseFont,
	 * registers it and caches the reference under that name.
	 */
	PdfIndirectReference getStandardFont(FontInfo fi) {
		PdfIndirectReference existing = (PdfIndirectReference) fontCache.get(FontNames.getFontName(fi));
		String fontName;
		if (existing == null) {
			fontName = FontNames.getFontName(fi);
			if (fontName == null) {
				return null;
			}
			existing = (PdfIndirectReference) fontCache.get(fontName);
			if (existing == null) {
				PdfDictionary fontDict = new PdfDictionary();
				fontDict.put("Type", new PdfName("Font"));
				fontDict.put("Subtype", new PdfName("Type1"));
				fontDict.put("Name", new PdfName(fontName));
				fontDict.put("BaseFont", new PdfName(fontName));

				// Symbol and ZapfDingbats are symbolic standard fonts with built-in encodings, so
				// only other fonts get WinAnsiEncoding.
				if (!("ZapfDingbats".equalsIgnoreCase(fi.getName()) || "Symbol".equalsIgnoreCase(fi.getName()))) { //$NON-NLS-1$ //$NON-NLS-2$
					PdfName enc = new PdfName("WinAnsiEncoding"); //$NON-NLS-1$
					fontDict.put("Encoding", enc); //$NON-NLS-1$
				}
				existing = document.addObject(fontDict);
				fontCache.put(FontNames.getFontName(fi), existing);
			}
		}
		return existing;
	}

	final PdfIndirectReference getDefaultFont(XRefTable doc) {
		// Created once and stored in the object table passed on the first call; later calls return
		// the cached reference whatever table they pass.
		if (helvetica == null) {
			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font"));
			fontDict.put("Subtype", new PdfName("Type1"));
			fontDict.put("Name", new PdfName("Helvetica"));
			fontDict.put("BaseFont", new PdfName("Helvetica"));
			PdfName enc = new PdfName("WinAnsiEncoding");
			fontDict.put("Encoding", enc);

			helvetica = doc.addObject(fontDict);
		}
		return helvetica;
	}

	PdfIndirectReference addFont(String tmpString, String fontName) throws IOException {
		// Both strings are passed unchanged to the JpegFileImage constructor, and the result is
		// added with its dependent objects.
		JpegFileImage jfimg = new JpegFileImage(tmpString, fontName);
		return document.addObjectDeep(jfimg);
	}

	/**
	 * Subclasses may override this to supply a different prompt text.
	 */
	protected CharSequence getEnableScriptsMessage(Activity activity) {
		return StringProvider.getString("enablejs");		 //$NON-NLS-1$
	}

	/**
	 * The dialog offers a run option handled by ViewerClickListener and an ignore option handled
	 * by DismissClickListener. It is shown through runOnUiThread, so this method may be called
	 * from a thread other than the UI thread, as it is from the constructor.
	 */
	public void promptEnableScripts(Activity activity, boolean enableJavascript) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getEnableScriptsMessage(activity));

		builder.setCancelable(true);
		builder.setPositiveButton(StringProvider.getString("runthistime"), new ViewerClickListener(this, activity, //$NON-NLS-1$
				enableJavascript));
		builder.setNegativeButton(StringProvider.getString("ignore"), new DismissClickListener(this));		 //$NON-NLS-1$

		activity.runOnUiThread(new ShowDialogTask(this, builder));
	}

	/**
	 * A hook that subclasses may override to change how the dialog is displayed.
	 */
	protected void showDialog(AlertDialog dialog) {
		dialog.show();
	}

	/**
	 * Appends a page to the document. A page of another document is copied into this one.
	 * 
	 * @param newPage
	 *            The page object to insert
	 */
	public void insertPage(PdfPage newPage) throws PdfException {
		// Both documents must allow page assembly; otherwise a PdfException is thrown before
		// anything changes.
		checkPermissions(this);
		checkPermissions(newPage.getDocument());
		// first, determine if the new page is inbound from the same document or another one
		if (newPage.getDocument() == this) {
			// is the page already in the document?
			int pgIndx = pages.indexOf(newPage);
			// A page already present is removed at the same index from the list and the tree, so
			// reinserting it moves it to the end.
			if (pgIndx != -1) {
				pages.remove(pgIndx);
				PageNode.removePage(getOrCreatePages(), pgIndx);
			}
			pages.add(newPage);
			PageNode.insertPage(document, getOrCreatePages(), newPage.pageDict, newPage.getRotation());
		} else {
			// A foreign page raises this document's version if needed, then has its resources
			// matched against this document's indexes before it is copied.
			mergeVersion(newPage.getDocument());

			// match the new page's resources against the ones of this document
			Hashtable fontDict = collectResources(this);
			Hashtable xObjects = collectMappings(this);
			Hashtable localizeReferences = new Hashtable();
			remapPage(fontDict, xObjects, newPage, localizeReferences);

			// Passing -1 appends the copy, and localizeReferences serves as its reference map.
			copyPage(newPage, -1, localizeReferences);
		}
		// Either path leaves the inserted page last, so the event carries index pages.size() - 1.
		notifyListeners(new PdfEvent(this, 3, pages.size() - 1));
	}

	public void addListener(PdfEventListener listener) {
		listeners.add(listener);
	}

	public void notifyListeners(PdfEvent event) {
		// Listeners run in registration order on the calling thread.
		for (int i = 0; i < listeners.size(); ++i) {
			((PdfEventListener) listeners.get(i)).onEvent(event);
		}
	}

	/**
	 * Starts a RenderTask for the field only when there is a script host, a form with a
	 * calculation order, and events are enabled; otherwise the call does nothing.
	 */
	public void verifyFieldAsync(FormField fld) {
		// The check runs only with a script host, a form that has a calculation order, and events
		// enabled.
		if (getScriptHost() != null && getFormData() != null && getFormData().getCalculationOrder() != null
				&& eventsEnabled) {
			new RenderTask(this, fld).execute();
		}
	}

	public void signField(FormCheckBox signatureField, SignatureCredentials credentials, String destination)
			throws PdfException, IOException {
		// These asserts take effect only when assertions are enabled.
		assert signatureField != null : "Signature field is null";
		assert credentials != null : "Signature Info is null";
		assert acroForm != null : "Document does not have an Acroform";

		acroForm.finishSignatures();
		// OR with 3 sets the two lowest SigFlags bits, SignaturesExist and AppendOnly, while
		// keeping any others: 0 becomes 3 and 4 becomes 7.
		acroForm.setSigFlags(acroForm.getSigFlags() | 3);

		// Refresh the annotations of every page
		PdfDictionary parent = getOrCreatePages();
		// Repeats updatePages inline so every page's annotations are current before the signature
		// is built.
		for (int pi = 0; pi < pages.size(); pi++) {
			PdfPage pg = pages.elementAt(pi);
			pg.refreshAnnotations(parent);
			if (LicenseChecker.isVerified()) {
				pg.addWatermark(helvetica);
			}
		}

		// Create signature dictionary
		SignatureDictionary dict = new SignatureDictionary(credentials);
		PdfIndirectReference sigRef = document.addObject(dict);

		// The FormCheckBox argument is cast to SignatureField, so it must be one.
		PdfDictionary appDict = dict.getAppearance(this, (SignatureField) signatureField, credentials.getSettings(),
				null);
		PdfIndirectReference appRef = null;
		// With no appearance dictionary, the field receives a null appearance reference.
		if (appDict != null) {
			appRef = document.addObject(appDict);
		}

		((SignatureField) signatureField).setSignatureValue(sigRef, appRef);
		acroForm.setNeedAppearances(false);

		// The signed output goes to the destination path; the source is not rewritten.
		document.saveSigned(destination, dict);
	}

	public void write(OutputStream stream) throws PdfException, IOException {
		// Pages are refreshed first so their annotations and watermarks are part of the output.
		updatePages();

		boolean signed = false;
		if (acroForm != null) {
			acroForm.finishSignatures();
			// Pending signatures are finished first, so hasSignatures includes them when choosing
			// the write mode.
			signed = acroForm.hasSignatures();
		}
		modified = true;
		document.write(stream, modified, signed);
		modified = false;
	}

	/**
	 * The stream is closed in the finally block even when write throws.
	 */
	public void saveAs(String filename) throws PdfException, IOException {
		FileOutputStream strm = null;
		try {
			strm = new FileOutputStream(filename);
			write(strm);
		} finally {
			if (strm != null) {
				strm.close();
			}
		}
	}

	public void setCompressed(boolean flag) {
		// Sets the writer's modified flag, which is the same flag isLinearized reads.
		document.setModified(flag);
	}

	/**
	 * Flattens the annotations of all pages and removes the form from the document.
	 * 
	 * @param flattenHidden
	 * @param flattenFormAnnots
	 */
	public void flattenAnnotations(boolean flattenHidden, boolean flattenFormAnnots) throws PdfException {
		// Throws unless there are no permission flags, the flags are permissive, or they allow
		// modification.
		PermissionFlags flags = getPermissions();
		if (flags != null && !flags.isPermissive() && !flags.getModify()) {
			throw new PdfSyntaxException("No permission to change document");
		}

		// Each page draws its form widgets, choosing hidden fields and form annotations by the two
		// flags.
		for (int i = 0; i < getPageCount(); ++i) {
			getPage(i).drawFormWidgets(flattenHidden, flattenFormAnnots);
		}

		// remove the form
		PdfDictionary root = (PdfDictionary) document.getTrailer().get("Root");
		if (root != null) {
			PdfObject acroFormDict = root.get("AcroForm");
			if (acroFormDict != null) {
				root.remove("AcroForm");
				modified = true;
				XfaDetector.hasXfaScript(root);
			}
		}
		// Cleared even when the catalog had no AcroForm entry.
		acroForm = null;
	}

	public boolean isLinearized() {
		// Returns the writer's modified flag.
		return document.isModified();
	}

	int indexOfPage(PdfPage page) {
		return pages.indexOf(page);
	}

	public DataSource getSource() {
		// The data source is obtained through fixIdStrings.
		return document.fixIdStrings();
	}

	/**
	 * Reads a JavaScript OpenAction from the catalog dictionary.
	 * 
	 * @param docCatalog
	 *            The catalog dictionary
	 * @return the JavaScript action, or null if there is none
	 */
	protected JavaScriptAction readOpenActionScript(PdfDictionary docCatalog) {
		// Only a dictionary OpenAction with S equal to JavaScript yields an action; JS may be a
		// string or a stream, whose decoded text is used. A missing S is treated as an empty name.
		PdfObject openActionObj = docCatalog.get("OpenAction");
		if (openActionObj != null && openActionObj instanceof PdfDictionary) {
			PdfDictionary openActionDict = (PdfDictionary) openActionObj;
			PdfObject openTypeobj = openActionDict.get("S");
			String openTypeName = openTypeobj != null ? openTypeobj.stringValue() : "";

			// If it is JavaScript then get the script for execution
			if (openTypeName.equals("JavaScript")) {
				PdfObject jsObj = openActionDict.get("JS");
				if (jsObj instanceof PdfString) {
					return new JavaScriptAction(((PdfString) jsObj).stringValue());
				} else if (jsObj instanceof PdfStream) {
					return new JavaScriptAction(((PdfStream) jsObj).getDecodedText());
				}
			}
		}
		return null;
	}

	public void setHasScripts(boolean hasScripts) {
		this.hasScripts = hasScripts;
	}

	public com.solvalio.android.pdf.upload.AcroForm getFormData() {
		// Returns the same form object as getAcroForm.
		return acroForm;
	}

	public void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = eventsEnabled;
	}

	public void save() throws PdfException, IOException {

		// Throws EncryptionChangedException when readHeader returns true, and refuses sources that
		// are not file-based, before anything is written.
		if (document.readHeader()) {
			throw new EncryptionChangedException();
		}
		DataSource src = document.fixIdStrings();
		if (!src.isFileBased()) {
			throw new PdfException("Unable to save document back to its source.");
		}

		updatePages();
		if (acroForm != null) {
			acroForm.finishSignatures();
		}

		// The cross-reference is rebuilt only after pages are refreshed and signatures finished,
		// and both modified flags are cleared afterwards.
		document.rebuildXRef();
		modified = false;

		document.setModified(false);
	}

	public int getPageCount() {
		// Counts the in-memory page list, which is kept in step with the page tree.
		return pages.size();
	}

	public File getFile() {
		// Only FileSource and MappedFileSource sources have a file; any other source gives null.
		DataSource ds = getSource();
		if (ds instanceof FileSource) {
			return ((FileSource) ds).getFile();
		} else if (ds instanceof MappedFileSource) {
			return ((MappedFileSource) ds).getFile();
		}
		return null;
	}

	public String getSourceName() {
		// Calls getSource twice and returns null when there is no source.
		return getSource() != null ? getSource().getName() : null;
	}

	/**
	 * Returns the first entry of the trailer's ID array, or "&lt;Unknown&gt;" if there is none.
	 * 
	 * @return
	 */
	public String getDocumentId() {
		// Returns the first ID entry when it is a string; a missing or malformed ID, or any
		// exception while reading it, gives "<Unknown>".
		try {

			PdfObject idObj = document.getTrailer().get("ID");
			if (idObj != null && idObj instanceof PdfArray) {
				PdfArray idArray = (PdfArray) idObj;
				if (idArray.size() > 0 && idArray.getObject(0) != null && idArray.getObject(0) instanceof PdfString) {
					return ((PdfString) idArray.getObject(0)).getString();
				}
			}
		} catch (Exception ex) {
		}

		return "<Unknown>";
	}

	public String getPermanentId() {
		// Same as getDocumentId but reads the second ID entry, so it needs at least two entries.
		try {
			PdfObject idObj = document.getTrailer().get("ID");
			if (idObj != null && idObj instanceof PdfArray) {
				PdfArray idArray = (PdfArray) idObj;
				if (idArray.size() > 1 && idArray.getObject(1) != null && idArray.getObject(1) instanceof PdfString) {
					return ((PdfString) idArray.getObject(1)).getString();
				}
			}
		} catch (Exception e) {
			// Ignore
		}
		return "<Unknown>";
	}

	public final PermissionFlags getPermissions() {
		// Without a security handler, or when creating the flags throws, default PermissionFlags
		// are returned instead of null.
		try {
			StandardEncryption handler = document.getSecurityHandler();
			return handler != null ? handler.createSecurityHandler() : new PermissionFlags();
		} catch (Exception e) {
			return new PermissionFlags();
		}
	}

	public DestinationTable getLinkResolver() {
		return linkResolver;
	}

	/**
	 * Creates a new acro form and stores it in the catalog
	 * 
	 * @return
	 */
	AcroForm createForm() {
		// Replaces any current form and stores its dictionary as an indirect AcroForm entry in the
		// catalog.
		acroForm = new AcroForm(this);
		getCatalog().putIndirect("AcroForm", acroForm.getFormDict());
		return acroForm;
	}

	public OptionalContentConfig getPageTree() {
		return pageTree;
	}

	public XRefTable getDocument() {
		return document;
	}

	public AcroForm getAcroForm() {
		return acroForm;
	}

	/**
	 * Whether a form submission must be confirmed by the user first, as the prompt policy says.
	 */
	public boolean requiresSubmitConfirm() {
		// The answer comes only from the prompt policy, not from the document.
		return PromptPolicy.isConfirmed();
	}

	public DocumentNode getOutlines() throws PdfException {
		// Built lazily; a null result is not cached, so each later call tries again.
		if (outlines == null) {
			outlines = createOutlines(getCatalog(), pageTree, true);
		}
		return outlines;
	}

	/**
	 * @return a reference to the document's acroform, stored as an indirect object if needed, or null if there is
	 *         none
	 */
	PdfIndirectReference getAcroFormDict() {
		// A direct AcroForm entry is turned into an indirect object and stored back in the
		// catalog, so later calls return that reference.
		PdfObject acroFormObj = getCatalog().get("AcroForm");
		if (acroFormObj == null) {
			return null;
		} else if (!(acroFormObj instanceof PdfIndirectReference)) {
			return getCatalog().putIndirect("AcroForm", acroFormObj);
		}
		return (PdfIndirectReference) acroFormObj;
	}

	public ScriptEventRunner getScriptHost() {
		return scriptHost;
	}

	public boolean hasSignatures() {
		// Returns false without a form or fields; otherwise true at the first field that is both
		// required and hidden.
		if (acroForm == null) {
			return false;
		}
		Vector fields = acroForm.getFields();

		if (fields == null) {
			return false;
		}

		for (int i = 0; i < fields.size(); ++i) {
			FormField field = (FormField) fields.get(i);
			if (field.isRequired() && field.isHidden()) {
				return true;
			}
		}

		return false;
	}

	public boolean isEventsEnabled() {
		// Reflects the last value passed to setEventsEnabled, which starts as true.
		return eventsEnabled;
	}
	
}
