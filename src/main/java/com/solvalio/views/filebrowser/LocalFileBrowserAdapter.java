/*
 * Browser adapter for the device file system. Folders open through the subclass's openPath, and a
 * chosen file is handed back to the activity as the result. It also shows the rename, overwrite
 * and delete dialogs, which act on checkedItems. The listeners in this package call back into
 * renameFile, onFileDownloaded and the shared items and checkedItems lists, and they keep the
 * AppSettings favorites and recent files in line with the file changes.
 */
package com.solvalio.views.filebrowser;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.android.util.StringProvider;
import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.filebrowser.entries.BrowserEntry;
import com.solvalio.views.filebrowser.entries.FileEntry;

import java.io.File;

public abstract class LocalFileBrowserAdapter extends BrowserEntryAdapter {

	public LocalFileBrowserAdapter(FileBrowserActivity activity) {
		super(activity);
	}

	/**
	 * The favorites and recent lists are rewritten only when renameTo succeeds. A failed rename
	 * leaves them unchanged but still calls goToRoot.
	 */
	final void renameFile(File file, File newFile) {
		String oldPath = file.getPath();
		
		boolean renamed = file.renameTo(newFile);

		if (renamed && AppSettings.getFavoriteFiles().contains(oldPath)) {
			AppSettings.getFavoriteFiles().remove(oldPath);
			AppSettings.getFavoriteFiles().add(newFile.getPath());
		}

		if (renamed && AppSettings.getRecentFiles().contains(oldPath)) {
			AppSettings.getRecentFiles().remove(oldPath);
			AppSettings.getRecentFiles().add(newFile.getPath());
		}
		
		goToRoot();
	}

	@Override
	public void openItem(int position) {
		// Folders are opened inside the browser. Any other entry is cast to FileEntry, so every
		// non-folder entry here must be a file entry.
		BrowserEntry entry = items.get(position);

		if (entry.isFolder()) {
			// Open the folder.
			openPath(entry.getPath());
		} else {
			// Open the file.
			openFile(((FileEntry) entry).getFile());
		}
	}


	@Override
	public void navigateTo(BrowserEntry entry) {
		openPath(entry.getPath());
	}
	
	protected void openFile(File file) {
		// Stores the parent folder as the last directory before returning the display path to the
		// activity.
		AppSettings.setLastDir(getParentPath(file));
		String path = FileBrowserActivity.getDisplayPath(file);
		activity.finishWithResult(path, path, null);
	}

	public void onFileDownloaded(File tempFile, File targetFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The positive button passes both files to FileOperationClickListener.
		// setCancelable(false) blocks the back key, while the later
		// setCanceledOnTouchOutside(true) still lets a tap outside close the dialog.
		builder
			.setMessage(StringProvider.getString("areyousureoverwrite") + " " + targetFile.getName() + "?") //$NON-NLS-1$ //$NON-NLS-2$
			.setCancelable(false)
			.setPositiveButton(StringProvider.getString("overwrite"), new FileOperationClickListener(this, tempFile, targetFile)) //$NON-NLS-1$
			.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
		AlertDialog dlg = builder.show();
		dlg.setCanceledOnTouchOutside(true);
	}

	protected abstract void openPath(String path);


	public String getParentPath(File file) {
		return file.getParent();
	}

	@Override
	public void refresh() {
		
		// Refresh reopens the directory from ViewUtils.getExternalDir, not the folder currently
		// shown.
		openPath(ViewUtils.getExternalDir().getPath());
	}

	@Override
	protected boolean showsDetailsLine() {
		return true;
	}

	@Override
	public void onPause() {
		// Builds a delete confirmation with one text row for each checked entry's name. Confirming
		// runs DeleteClickListener, and declining only dismisses the dialog.
		View view = activity.getLayoutInflater().inflate(R.layout.confirmdeletedialog, null);			
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.list);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i=0; i<checkedItems.size(); i++) {
			TextView textview = new TextView(layout.getContext());
			textview.setLayoutParams(lp);
			textview.setText(checkedItems.get(i).getName());
			// The light gray text colour is applied only on API levels below Honeycomb.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				textview.setTextColor(Color.LTGRAY);
			layout.addView(textview);
		}
		
		AlertDialog dlg = new AlertDialog.Builder(activity)
			.setTitle(R.string.confirmdelete)
			.setView(view)
			.setPositiveButton(activity.getString(R.string.delete), new DeleteClickListener(this))
			.setNegativeButton(activity.getString(android.R.string.no), new KeepFilesClickListener(this))
			.create();
		
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onResume() {
		// Opens the rename dialog for the first checked entry, prefilled with its current name. At
		// least one item must be checked, and it must be a FileEntry.
		final FileEntry entry = (FileEntry) checkedItems.get(0);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Set an EditText view to get user input 
		final EditText input = new EditText(activity);
		input.setText(entry.getName());
		builder.setView(input);

		builder.setMessage(R.string.enternewnameforfile);
		builder.setPositiveButton(android.R.string.ok, new RenameClickListener(this, input, entry));
		builder.setNegativeButton(android.R.string.cancel, new EmptyClickListener(this));
		AlertDialog dlg = builder.show();
		dlg.setCanceledOnTouchOutside(true);
		
		// post queues the keyboard runnable on the UI thread, so it runs after the dialog and the
		// field have been shown.
		input.post(new ShowKeyboardRunnable(this, input));
	}
}
