/*
 * Turns a revision-2 permission value into PermissionFlags settings. Each of four bits controls a
 * pair of related permissions: a clear bit turns both off, and a set bit leaves both on.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PermissionFlags;

/**
 * Implementation of permissions for Revision 2 encryption. Rev 3 encryption is
 * secured using PermissionFlags.
 */
public class AllowedPermissions extends PermissionFlags {

	public AllowedPermissions() {
		super();
	}

	public AllowedPermissions(int flags, boolean lastResult) {
		super(flags, lastResult);
	}

	@Override
	public void applyPermissions(int perms) {
		// Each pair is first set to true and cleared only when its bit is zero, so every call
		// replaces earlier state. For example, perms 4 keeps both printing flags but clears the
		// modify, copy and annotate pairs.
		setPrint(true);
		setPrintHighQuality(true);
		if ((perms & 4) == 0) {
			setPrint(false);
			setPrintHighQuality(false);
		}

		setModify(true);
		setAssemble(true);
		if ((perms & 8) == 0) {
			setModify(false);
			setAssemble(false);
		}

		setCopy(true);
		setAccessibility(true);
		if ((perms & 0x10) == 0) {
			setCopy(false);
			setAccessibility(false);
		}

		setAnnotate(true);
		setFillForms(true);
		if ((perms & 0x20) == 0) {
			setAnnotate(false);
			setFillForms(false);
		}
	}

}
