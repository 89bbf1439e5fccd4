/*
 * Writes the form data to a temporary file in the external cache directory and, on success,
 * renames it after the recipient and opens a share chooser for it. computeData picks the format
 * from bit flags: 0x100 writes the form data as PDF, 0x20 XFDF, 4 HTML, and otherwise FDF. Bits 2
 * and 1 become the two boolean arguments of the writers. onSuccess relies on tempFile and
 * extension set by computeData.
 */
package com.solvalio.android.pdf.forms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solvalio.android.pdf.io.StreamUtils;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.upload.AcroForm;
import com.solvalio.android.pdfViewer.actions.ReferenceAction;
import com.solvalio.viewer.search.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareFormTask extends FormSubmitTask {

	File tempFile;
	String extension;
	String recipient;
	
	public ShareFormTask(AcroForm form, SubmitHandler activity,
			String formDestination, Activity thisActivity,
			ReferenceAction resetAction, String recipient) {
		super(form, activity, formDestination, thisActivity, resetAction);
		
		this.recipient = recipient; 
	}

	/**
	 * Only a file still carrying its TMP…tmp name is copied, so a repeated call does nothing. For
	 * FDF, XFDF and HTML the name is the recipient without a trailing .pdf, plus "_form" and the
	 * extension: "order.pdf" with ".xfdf" gives "order_form.xfdf".
	 */
	private void copyToNamedFile(String extension, String recipient) {		
		if (tempFile.getName().startsWith("TMP") && tempFile.getName().endsWith(".tmp")){ //$NON-NLS-1$ //$NON-NLS-2$
			
			if (extension.equalsIgnoreCase(".fdf") || extension.equalsIgnoreCase(".xfdf") || extension.equalsIgnoreCase(".html")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (recipient.endsWith(".pdf")){ //$NON-NLS-1$
					recipient = recipient.substring(0, recipient.lastIndexOf(".pdf")); //$NON-NLS-1$
				}
				recipient = recipient + "_form" + extension; //$NON-NLS-1$
			}
			
			try {
				File target = new File(tempFile.getParentFile(), recipient);
				// A recipient that resolves outside the cache folder, such as "../x", leaves the
				// temporary file in place under its own name.
				if (!isInsideFolder(tempFile.getParentFile(), target)) {
					return;
				}
				
				FileInputStream fis = new FileInputStream(tempFile);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(target);
					
					byte[] buffer = new byte[1024];
					
					int read = 0;
					while ((read = fis.read(buffer)) > 0){
						fos.write(buffer, 0, read);
					}
				} finally {
					StreamUtils.closeQuietly(fis);
					if (fos != null) {
						fos.close();
					}
				}
				
				// The swap happens only after a complete copy; any exception leaves tempFile on
				// the temporary file, which is then shared.
				tempFile.delete();
				
				tempFile = target;
				
			} catch (Exception e){
				
			}
		}
	}

	/**
	 * The appended separator keeps a sibling such as "cache2" from counting as inside "cache".
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(folderPath);
	}

	@Override
	protected Void computeData() {
		
		FileOutputStream cos = null;
		
		try {			
			int submitFlags = viewer.getPageNumber();
			boolean exIf = (submitFlags & 2) != 0;
			boolean exMe = (submitFlags & 1) != 0;
			PdfArray fields = viewer.getDestination();
			
			tempFile = File.createTempFile("TMP_", ".tmp", activity.getExternalCacheDir()); //$NON-NLS-1$ //$NON-NLS-2$
			tempFile.deleteOnExit();
			cos = new FileOutputStream(tempFile);
			
			if ((submitFlags & 0x100) != 0) {
				writeTo(cos, formData);
				extension = ".pdf"; //$NON-NLS-1$
			} else if ((submitFlags & 0x20) != 0) {
				exportToStream(document, cos, exIf, exMe, fields);
				extension = ".xfdf"; //$NON-NLS-1$
			} else if ((submitFlags & 4) != 0){
				writeFormData(document, cos, exIf, exMe, fields, activity);
				extension = ".html"; //$NON-NLS-1$
			} else { // By default
				saveToStream(document, cos, exIf, exMe, fields);
				extension = ".fdf"; //$NON-NLS-1$
			}
			
			// On failure the exception is kept in error for later handling; finally closes the
			// stream on both paths.
			cos.close();
			dialog.dismiss();
			
		} catch (Exception e) {
			try {
				dialog.dismiss();
			} catch (Exception e2) {
			}
			error = e;
		}finally{
			
			try {
			    if (cos != null){
			        cos.flush();
				    cos.close();
			    }
			} catch (IOException e) {
			}
		}
		
		return null;
	}
	
	@Override
	protected void onSuccess() {
	    if (tempFile != null){
			// Empty defaults keep copyToNamedFile's string calls from failing on null.
			if (extension == null) extension = ""; //$NON-NLS-1$
			if (recipient == null) recipient = ""; //$NON-NLS-1$
			copyToNamedFile(extension, recipient);
			
			// A leading "//" and then a "mailto:" prefix are stripped, and the rest is added as
			// recipient only when not blank.
			String emailBody = viewer.getName();
			
			if (emailBody.startsWith("//"))
			{
				emailBody = emailBody.substring(2);
					
			}
			if (emailBody.startsWith("mailto:"))
			{
				emailBody = emailBody.substring(7);
					
			}
			
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("application/pdf"); //$NON-NLS-1$
			intent.putExtra(Intent.EXTRA_SUBJECT, tempFile.getName());
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + tempFile.getPath())); //$NON-NLS-1$
			if( !ViewUtils.isBlank( (Object) emailBody )){
				intent.putExtra( Intent.EXTRA_EMAIL, new String[]{ emailBody } );
			}
			
			activity.startActivity(Intent.createChooser(intent, "Email")); //$NON-NLS-1$
	    }
	}
}
