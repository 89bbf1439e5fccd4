/*
 * Each getter creates its helper on the first call and returns that same instance afterwards.
 * Everything sharing one context therefore shares one FormFactory, one OptionalContentConfig and
 * one of each other helper.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdfViewer.colorspace.ColorSpaceParser;
import com.solvalio.android.pdfViewer.function.FunctionFactory;
import com.solvalio.android.pdfViewer.font.FontResolver;
import com.solvalio.android.pdfViewer.shading.PatternCache;
import com.solvalio.android.pdfViewer.images.ImageFactory;

/**
 * Lazily creates the helpers used while processing a document and shares them between users.
 */
public class ViewerContext {
	private FormFactory formFactory;
	private ImageFactory imageCache;
	private FontResolver renderCache;
	private PatternCache annotationStore;
	private FunctionFactory drawingCache;
	private OptionalContentConfig optionalContent;
	private ColorSpaceParser fontCache;

	public ViewerContext() {
	}

	/**
	 * Supplying a config here lets forms resolve groups against a loaded optional-content setup.
	 * The no-argument constructor leaves the config to be created empty on first use.
	 */
	public ViewerContext(OptionalContentConfig optionalContent) {
		this.optionalContent = optionalContent;
	}
	
	public FormFactory getFormFactory() {
		if (formFactory == null)
			formFactory = new FormFactory();
		
		return formFactory;
	}
	
	public OptionalContentConfig getOptionalContent() {
		// A config created here has not run loadConfig, so any group it creates starts with base
		// state 1, which means on.
		if (optionalContent == null)
			optionalContent = new OptionalContentConfig ();
		
		return optionalContent;
	}
	
	public ColorSpaceParser getFontCache() {
		if (fontCache == null)
			fontCache = new ColorSpaceParser();
		return fontCache;
	}

	public ImageFactory getImageCache() {
		if (imageCache == null)
			imageCache = new ImageFactory();
		
		return imageCache;
	}

	public FontResolver getRenderCache() {
		if (renderCache == null)
			renderCache = new FontResolver();
		
		return renderCache;
	}
        
	public FunctionFactory getDrawingCache() {
		if (drawingCache == null)
			drawingCache = new FunctionFactory ();
		
		return drawingCache;
	}
        
	public PatternCache getAnnotationStore() {
		if (annotationStore == null)
			annotationStore = new PatternCache ();
		
		return annotationStore;
	}
}
