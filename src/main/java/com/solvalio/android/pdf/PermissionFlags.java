package com.solvalio.android.pdf;

/**
 * Defines permission flags for a PDF document's encryption.
 * When a document is encrypted, it may not be possible to modify, print, copy, or number of other
 * functions to the document.  This class defines those permissions.
 * <p><ul>
 * <li> print: user is allowed to print the document
 * <li> printHighQuality: user is allowed to print the document in high quality (at full resolution)
 * <li> modify: user is allowed to modify the document's contents
 * <li> assemble: user is allwoed to add or remove pages and other components from the document
 * <li> copy: user is allowed to copy content from the document
 * <li> accessibility: user is allowed to copy content from the document for use in devices for the visually impaired
 * <li> annotate: user is allowed to add annotations to the document
 * <li> fillForms: user is allowed to fill in forms
 * </ul>
 *
 */
public class PermissionFlags {
	/**
	 * Set only by the int constructor; the other constructors leave it false.
	 */
	private boolean permissive = false;
	
	/**
	 * If true, allow the document to be printed.
	 */
	protected boolean print = true;

	/**
	 * If true, allow the document to be printed at full resolution.
	 */
	protected boolean printHighQuality = true;
	
	/**
	 * If true, allow the content in the document to be modified.
	 */
	protected boolean modify = true;
	
	/**
	 * If true, allow the document to be assembled.
	 */
	protected boolean assemble = true;
	
	/**
	 * If true, allow text to be copied from the document.
	 */
	protected boolean copy = true;
	
	/**
	 * If true, allow content copied from the document to be used in systems for the
	 * visually impaired.
	 */
	protected boolean accessibility = true;
	
	/**
	 * If true, allow annotations to be added to the document.
	 */
	protected boolean annotate = true;
	
	/**
	 * If true, allow forms to be filled in.
	 */
	protected boolean fillForms = true;
	
	
	/**
	 * Follows allowAll; the int constructor leaves it true.
	 */
	protected boolean enabled = true;
	
	
	/**
	 * Create and initializes PermissionFlags with all permissions on.
	 */
	public PermissionFlags() {
		// All permissions on, including enabled.
		this(true);
	}
	
	public PermissionFlags(int flags, boolean permissive) {
		applyPermissions(flags);
		this.permissive = permissive;
	}
	
	
	/**
	 * Creates PermissionFlags with every flag set to allowAll.
	 */
	public PermissionFlags(boolean allowAll) {
		permissive = false;
		print = allowAll;
		printHighQuality = allowAll;
		modify = allowAll;
		assemble = allowAll;
		copy = allowAll;
		accessibility = allowAll;
		annotate = allowAll;
		fillForms = allowAll;
		enabled = allowAll;
	}
	
	/*
	 * Sets the flags from a PDF permissions bit field
	 */
	public void applyPermissions(int permissions) {
		// Bits are counted from zero: 2 (value 4) print, 3 (8) modify, 4 (16) copy, 5 (32)
		// annotate, 8 (256) fill forms, 9 (512) accessibility, 10 (1024) assemble, 11 (2048)
		// high-quality print. Each flag is reset to true first, so no earlier call carries over.
		// E.g. 20 allows only print and copy.
		setPrint(true);
		if ((permissions & (1 << 2 )) == 0)
			setPrint(false);
		
		setModify(true);
		if ((permissions & (1 << 3 )) == 0)
			setModify(false);
		
		setCopy(true);
		if ((permissions & (1 << 4 )) == 0)
			setCopy(false);
		
		setAnnotate(true);
		if ((permissions & (1 << 5 )) == 0)
			setAnnotate(false);
		
		setFillForms(true);
		if ((permissions & (1 << 8 )) == 0)
			setFillForms(false);
		
		setAccessibility(true);
		if ((permissions & (1 << 9 )) == 0)
			setAccessibility(false);
		
		setAssemble(true);
		if ((permissions & (1 << 10 )) == 0)
			setAssemble(false);
			
		setPrintHighQuality(true);
		if ((permissions & (1 << 11 )) == 0)
			setPrintHighQuality(false);
	}

	public void setAssemble(boolean assemble) {
		this.assemble = assemble;
		
	}

	/**
	 * Modify permission also grants assembly.
	 */
	public boolean canAssemble() {
		return modify || assemble;
	}


	public void setModify(boolean modify) {
		this.modify = modify;
	}
	
	public boolean getModify() {
		return this.modify;
	}

	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	/**
	 * Form fields may be filled when modify, annotate or fill forms is allowed.
	 */
	public boolean canFillForms() {
		return modify || annotate || fillForms;
	}


	public void setAccessibility(boolean accessibility) {
		this.accessibility = accessibility;		
	}

	/**
	 * True when either modify or annotate is allowed.
	 */
	public boolean canModifyOrAnnotate() {
		return modify || annotate;
	}

	public void setFillForms(boolean fillForms) {
		this.fillForms = fillForms;
	}

	public boolean isPermissive() {
		return permissive;
	}

	public void setAnnotate(boolean annotate) {
		this.annotate = annotate;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	public void setPrintHighQuality(boolean printHighQuality) {
		this.printHighQuality = printHighQuality;
	}
}
