package com.solvalio.views.filebrowser.entries;

import java.io.Serializable;

/**
 * Serializable reference to a file.
 */
public interface FileReference extends Serializable {
	// nothing to implement
}
