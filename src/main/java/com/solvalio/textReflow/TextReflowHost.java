package com.solvalio.textReflow;

import android.view.View;

import com.solvalio.android.render.PdfDocument;
import com.solvalio.android.util.PageInfo;
import com.solvalio.viewer.pager.PdfViewerController;

/**
 * Controller for the text reflow view.
 */
public class TextReflowHost
{
    private PdfViewerController model;
    protected TextReflowLayout view;
    private PageRenderTask loadTask;
    PageAllocator pageLayout;

    /**
     * Constructor.
     *
     * @param model data model
     */
    public TextReflowHost( PdfViewerController model )
    {
        this.model = model;

    }

    
    public View getView() {
    	// The view and page allocator are created together, once; without a document both are
    	// sized for 0 pages.
    	if (view == null) {

            int numPages = 0;
            PdfDocument document = model.getDocument();
            if (document != null) {
            	numPages = document.getPageCount();
			}
            view = new TextReflowLayout( this, model.getActivity(), numPages);
            pageLayout = new PageAllocator(this, numPages);
		}
    	
        return view;
    }

    /**
     * Figure out where we're at in the book.
     *
     * @param scroll Current scroll location
     * @return Page at that location
     */
    public PageInfo getPointAt( float scroll )
    {
        return ( ( TextReflowLayout )  getView() ).getPreviousPage( scroll );
    }

    
    /**
     * Scroll the reflow view to the given page.
     *
     * @param pageNumber page number we're at.
     */
    public void scrollToPage( int pageNumber )
    {
    	// Makes sure the view exists before it is used.
    	getView();
        view.setScrollOffset( pageNumber );
    }

    /**
     * Start loading the text of the document's pages.
     *
     * This won't do anything if we don't have a document yet.
     */
    public void reloadText()
    {
        PdfDocument document = model.getDocument();
        if (document != null) {
        	getView();
        	// Stops any earlier load so only one task fills the view.
        	cancelLoad();
        	loadTask = new PageRenderTask( this, document, view );
            loadTask.execute();            
		}
    }

    /**
     * Move the page layout to the given page, if it exists.
     */
    public void updatePageLayout( int startPage )
    {
        // pageLayout stays null until getView has run.
        if ( pageLayout != null )
             pageLayout.seekTo( startPage );
    }

    public void cancelLoad() {
    	if (loadTask != null) {
    		loadTask.cancel( true );
        	loadTask = null;
        }

    }
    
    /**
     * Get rid of the layout and page objects.
     */
	public void release() {
		// The view object is kept, so getView returns it rather than building a new one.
		cancelLoad();
	    if ( view != null )
	        view.reset();
	}

    /**
     * Model getter.
     * 
     * @return
     */
    public PdfViewerController getModel() {
        return model;
    }

	public int getCurrentPage() {
		return ( ( TextReflowLayout ) getView() ).currentPosition();
	}
}
