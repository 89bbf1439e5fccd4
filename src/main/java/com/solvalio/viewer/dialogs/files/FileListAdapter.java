/*
 * Backs the browser's ListView with a list of files, optionally preceded by an up row. With the up
 * row, position n shows file n - 1 and getCount is size + 1; FileBrowserDialog.onItemClick depends
 * on that same offset. getView reuses FileRowView instances and fills the icon, the name, and a
 * detail line of folder label or size plus modification time.
 */
package com.solvalio.viewer.dialogs.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * List adapter for showing files in a directory.
 */
public class FileListAdapter extends BaseAdapter {
	private List<File> files = new ArrayList<File>();
	private Bitmap folderIcon;
	private Bitmap pdfIcon;
	private Bitmap upIcon;
	private boolean showUpEntry;
	private DateFormat dateFormat;
	private Context context;

	private String upLabel;
	private String folderLabel;

	public FileListAdapter(Context ctx, boolean showParentEntry) {
		context = ctx;
		showUpEntry = showParentEntry;
		folderIcon = ViewUtils.loadDensityBitmap("folder", ctx, getClass());
		pdfIcon = ViewUtils.loadDensityBitmap("pdffile", ctx, getClass());
		upIcon = ViewUtils.loadDensityBitmap("updir", ctx, getClass());

		upLabel = StringProvider.getString("upalevel");
		folderLabel = StringProvider.getString("folder");

		// Month/day/year with a 12-hour clock and AM/PM marker, in the default locale.
		dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");
	}

	/**
	 * Retrieve the file at a given position.
	 */
	public File getFile(int position) {
		// With the up row, position 0 yields null and position n yields file n - 1. Without it,
		// positions map directly.
		return (showUpEntry ? position == 0 ? null : files.get(position - 1): files.get(position));
	}

	public List<File> getFiles() {
		return files;
	}

	/**
	 * Stores the list by reference; callers must call notifyDataSetChanged afterwards.
	 */
	public void setFiles(List<File> newFiles) {
		files = newFiles;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = files.size();
		return (showUpEntry ? count + 1 : count);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileRowView row = null;
		// A recycled convertView is cast to FileRowView, which is the type of every row this
		// adapter returns.
		if (null == convertView) {
			row = new FileRowView(this, context);
		} else {
			row = (FileRowView)convertView;
		}

		if (0 == position && showUpEntry) {
			row.icon.setImageBitmap(upIcon);
			row.nameView.setText("..");
			row.detailView.setText(upLabel);
		} else {
			File file;
			if (showUpEntry) {
				file = files.get(position - 1);
			} else {
				file = files.get(position);
			}
			
			String dateStr = dateFormat.format(new Date(file.lastModified()));
			
			if (file.isDirectory()) {
				row.icon.setImageBitmap(folderIcon);
				row.nameView.setText(file.getName());
				
				row.detailView.setText(new StringBuilder(String.valueOf(folderLabel)).append(", ").append(dateStr).toString());
			} else {
				// Every non-directory row gets the PDF icon, whatever its extension.
				row.icon.setImageBitmap(pdfIcon);
				row.nameView.setText(file.getName());
				
				String sizeStr = PdfValueUtils.formatSize(file.length());
				row.detailView.setText(new StringBuilder(String.valueOf(sizeStr)).append(", ").append(dateStr).toString());
			}
		}

		return row;
	}

}
