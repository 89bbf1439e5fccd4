/*
 * Serializable reference that keeps only the title and id copied from a Drive file when it is
 * built.
 */
package com.solvalio.views.filebrowser.entries;

import com.google.api.services.drive.model.File;

public class DriveFileRef implements FileReference{
	private String title, id;
	
	public DriveFileRef(File driveFile) {
		title = driveFile.getTitle() ;
		id = driveFile.getId() ;
	}
	
	public String getTitle() {
		return title ;
	}

}
