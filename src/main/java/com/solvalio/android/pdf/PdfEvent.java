package com.solvalio.android.pdf;

import com.solvalio.android.render.PdfDocument;

/**
 * An event passed to a PdfEventListener.
 */
public class PdfEvent {
    /**
     * Type and code together identify the event; data is null unless given to the four-argument
     * constructor.
     */
    private int eventType, code;
    private PdfDocument source;
    private Object data;

    /**
     * Initializes a new event
     * @param source the document that generated the event
     * @param eventType the type of the event
     * @param code the code for this specific event
     */
    public PdfEvent(PdfDocument source, int eventType, int code) {
        // Leaves data null.
        this.source = source;
        this.eventType = eventType;
        this.code = code;
    }
    
    /**
     * Initializes a new event
     * @param source the document that generated the event
     * @param eventType the type of the event
     * @param code the code for this specific event
     */
    public PdfEvent(PdfDocument source, int eventType, int code, Object data) {
        this.source = source;
        this.eventType = eventType;
        this.code = code;
        this.data = data;
    }
    
    /**
     * Returns the data included with this event
     * @return the event data
     */
    public Object getData() {
    	// Null for events built without data. The caller must know from the type and code what
    	// class to expect.
    	return data;
    }
    
    /**
     * Gets the event type for this event
     * @return the event type
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * Gets the event code for this event
     * @return the event code
     */
    public int getCode() {
        return code;
    }
}
