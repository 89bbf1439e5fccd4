/*
 * Shows a full-screen list of subdirectories and files with matching extensions, and lets the user
 * walk the directory tree. loadDirectory filters and sorts a directory's children into the shared
 * adapter, whose first row is an up entry. onItemClick navigates for directories, and for files
 * records the path and dismisses. The adapter is created lazily by getAdapter, which also performs
 * the first load, so extensions must be set before that call.
 */
package com.solvalio.viewer.dialogs.files;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvalio.viewer.search.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A dialog showing a browsable list of files. Clicking a file dismisses the dialog.
 */
public class FileBrowserDialog extends Dialog implements AdapterView.OnItemClickListener {

 private FileListAdapter adapter;
 private Vector<String> extensions;
 protected ListView listView;
 protected File currentDirectory;
 private String selectedPath;

 public FileBrowserDialog(Context context, Vector<String> ext) {
  super(context, android.R.style.Theme);

  // createContentView is overridable and runs before the other fields are set. An override must
  // assign listView, which the lines below use.
  setContentView(createContentView(getContext()));

  extensions = ext;
  // A null list means PDF only. Entries are matched against lowercased extensions.
  if (extensions == null) {
   extensions = new Vector<String>();
   extensions.add("pdf");
  }

  listView.setOnItemClickListener(this);
  // The first getAdapter call loads the initial directory, setting currentDirectory before
  // updateTitle reads it.
  listView.setAdapter(getAdapter());
  listView.setFastScrollEnabled(true);

  updateTitle();
 }

 private void updateTitle() {
  setTitle(currentDirectory.getPath());
 }

 protected View createContentView(Context context) {
  listView = new ListView(context);
  listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  listView.setDrawSelectorOnTop(false);

  LinearLayout layout = new LinearLayout(context);
  layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  layout.setBackgroundColor(Color.BLACK);
  layout.setOrientation(LinearLayout.VERTICAL);
  layout.addView(listView);

  return layout;
 }

 public String getSelectedPath() {
  return selectedPath;
 }

 /**
  * List the current directory's files in the file list view.
  */
 protected void loadDirectory(File dir) {
  currentDirectory = (dir == null ? new File("/") : dir);
  updateTitle();

  List<File> files = new ArrayList<File>();

  // listFiles returns null when the path is not a readable directory; the list then stays empty
  // and only the up row shows.
  File[] children = currentDirectory.listFiles();
  if (null != children) {

   //Build list of files.
   for (File child : children) {

    if (child.isDirectory()) {
     if (!child.getName().startsWith(".")) //don't show hidden dirs
      files.add(child);
    } else {
     String name = child.getName();
     // "Scan.PDF" yields "pdf" and matches the default list, and "a.tar.gz" yields "gz". A name
     // with no dot is never listed.
     int idx = name.lastIndexOf('.');
     if (idx > -1) {
      String ext = name.substring(idx + 1, name.length());
      if (extensions.contains(ext.toLowerCase())) {
       files.add(child);
      }
     }
    }
   }

   //Sort list of files into directories and PDFs.
   Collections.sort(files, new FileComparator(this));
  }

  // setFiles only swaps the reference, so the ListView needs notifyDataSetChanged to redraw.
  getAdapter().setFiles(files);
  getAdapter().notifyDataSetChanged();
 }

 protected FileListAdapter getAdapter() {
  if (null == adapter) {
   adapter = new FileListAdapter(getContext(), true);

   File initial = ViewUtils.getExternalDir();
   if (!initial.exists()) {
    initial = new File("/");
   }
   loadDirectory(initial);
  }

  return adapter;
 }

 @Override
 public void onItemClick(AdapterView<?> parent, View v, int index,
   long id) {
  // Index 0 is the up entry; at the root getParentFile returns null and nothing happens. Other
  // indexes are shifted by one into the file list.
  if (0 == index) {
   File parent_dir = currentDirectory.getParentFile();
   if (null != parent_dir && parent_dir.exists()) {
    loadDirectory(parent_dir);
   }
  } else {
   final File file = getAdapter().getFiles().get(index - 1);
   if (file.isDirectory()) {
    loadDirectory(file);
   } else {
    selectedPath = file.getPath();
    dismiss();
   }
  }
 }

}
