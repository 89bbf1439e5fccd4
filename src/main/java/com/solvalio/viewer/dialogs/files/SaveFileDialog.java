/*
 * Turns the file browser into a save dialog: a name row sits above the list, and either a typed
 * name or a tapped existing file becomes the target. Typed names are trimmed, given ".pdf" when
 * missing, and resolved against the current directory. An existing target is kept in existingFile
 * while an alert asks before overwriting. Saving is handed to the viewer's saveToPath.
 */
package com.solvalio.viewer.dialogs.files;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.pager.PdfViewerController;
import com.solvalio.viewer.search.ViewUtils;

import java.io.File;

/**
 * 
 * Dialog for saving files.
 *
 */
public class SaveFileDialog extends FileBrowserDialog implements View.OnClickListener, TextView.OnEditorActionListener {
 /**
  * A file selected in the browser that requires confirmation before
  * overwriting.
  */
 protected File existingFile = null;

 /**
  * The input field for the file name.
  */
 protected EditText nameInput;

 /**
  * Button that saves the file.
  */
 protected ImageButton saveButton;

 /**
  * The main viewer.
  */
 protected PdfViewerController viewer;

 /**
  * Create the new dialog.
  */
 public SaveFileDialog(PdfViewerController viewerView, File openDirectory, String fieldWithDefaultValue) {
     // The base constructor calls the overridden createContentView, so nameInput and saveButton
     // exist by now. They have no field initializers, so the values set during super() survive. A
     // null extension list means PDF only.
     super(viewerView.getActivity(), null);
  
  viewer = viewerView;
  nameInput.setOnEditorActionListener(this);
  saveButton.setOnClickListener(this);
  
  if (!PdfValueUtils.isBlank(fieldWithDefaultValue)) {
   nameInput.setText(fieldWithDefaultValue);
  }
  
  // This load replaces the base constructor's initial listing. It falls back to the root when the
  // external directory is missing.
  if (null == openDirectory) {
   openDirectory = ViewUtils.getExternalDir();
   if (!openDirectory.exists()) {
    openDirectory = new File("/");
   }
  }
  loadDirectory(openDirectory);
 }

 /**
  * Check the file name and proceed with saving.
  */
 private void confirmName() {
  // "  report.PDF " trims to "report.PDF" and is kept, since the check ignores case; "notes"
  // becomes "notes.pdf".
  String name = nameInput.getText().toString().trim();
  if (PdfValueUtils.isBlank(name)) {
   ViewUtils.showShortToast(viewer.getActivity(), StringProvider.getString("filenamemaynotbeblank"));
  } else {
   if (!name.toLowerCase().endsWith(".pdf")) {
    name += ".pdf";
   }
   
   final File file = new File(currentDirectory, name);
   
   // An existing file is not written directly. It is remembered so OverwriteConfirmListener can
   // save to its path, and this dialog stays open behind the alert.
   if (file.exists()) {
    existingFile = file;
    confirmOverwrite();
   } else {
    save(file.getPath());
    dismiss();
   }
  }
 }

 /* (non-Javadoc)
  * @see com.solvalio.viewer.dialogs.files.FileBrowserDialog#createContentView(android.content.Context)
  */
 @Override
 protected View createContentView(Context context) {
  // Text field for file name.
  int padding = ViewUtils.dpToPx(2, context);
  
  nameInput = new EditText(context);
  nameInput.setHint(StringProvider.getString("enterfilename..."));
  nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
  nameInput.setSingleLine();
  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  params.weight = 1.0f;
  nameInput.setLayoutParams(params);

  // Save button.
  saveButton = new ImageButton(context);
  saveButton.setImageBitmap(ViewUtils.loadDensityBitmap("save", context, getClass()));
  saveButton.setBackgroundDrawable(null);
  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  params.weight = 0.0f;
  saveButton.setLayoutParams(params);

     LinearLayout topLayout = new LinearLayout(context);
     topLayout.setOrientation(LinearLayout.HORIZONTAL);
     topLayout.setPadding(padding, padding, padding, padding);
  topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  topLayout.setBackgroundColor(Color.argb(170, 170, 170, 170));
     topLayout.addView(nameInput);
     topLayout.addView(saveButton);

     // Overall layout
  listView = new ListView(context);
  listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  listView.setDrawSelectorOnTop(false);

  LinearLayout layout = new LinearLayout(context);
  layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
  layout.setBackgroundColor(Color.BLACK);
  layout.setOrientation(LinearLayout.VERTICAL);
  // The inherited listView must be assigned here, because the base constructor attaches the
  // adapter and click listener to it after this returns.
  layout.addView(topLayout);
  layout.addView(listView);
  return layout;
 }
 
 
 /**
  * Save the file.
  */
 protected void save(String path) {
  // Used both for new names and, through OverwriteConfirmListener, for confirmed overwrites.
  viewer.saveToPath(path);
 }

 /**
  * Ask the user whether the existing file may be overwritten.
  */
 protected void confirmOverwrite() {
  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
  // Not cancelable, so only yes or no closes the alert.
  builder.setMessage(StringProvider.getString("areyousureoverwrite") + " " + existingFile.getName() + "?")
  .setCancelable(false)
  .setPositiveButton(android.R.string.yes, new OverwriteConfirmListener(this))
  .setNegativeButton(android.R.string.no, new CancelDialogListener(this));
  AlertDialog alert = builder.create();
  alert.show();
 }

 /* (non-Javadoc)
  * @see android.view.View.OnClickListener#onClick(android.view.View)
  */
 @Override
 public void onClick(View v) {
  if (v == saveButton) {
   confirmName();
  }
 }

 /* (non-Javadoc)
  * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
  */
 @Override
 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  if (actionId == EditorInfo.IME_ACTION_DONE) {
   confirmName();
   return true;
  }
  return false;
 }

 /* (non-Javadoc)
  * @see com.solvalio.viewer.dialogs.files.FileBrowserDialog#onItemClick(android.widget.AdapterView, android.view.View, int, long)
  */
 @Override
 public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
  File file = null;
  
  // Only indexes above 0 are files, shifted by one. Tapping an existing file asks to overwrite it.
  // The up entry and directories still navigate through the base class.
  if (index > 0) {
   file = getAdapter().getFiles().get(index - 1);
   if (file.isDirectory()) {
    file = null;
   }
  }
  
  if (null != file) {
   existingFile = file;
   confirmOverwrite();
  } else {
   super.onItemClick(parent, v, index, id);
  }
 }

}
