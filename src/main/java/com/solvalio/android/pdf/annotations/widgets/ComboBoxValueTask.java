/*
 * Moves a combo box's display-value lookup off the calling thread. doInBackground runs
 * getDisplayValueFor on a worker thread, and onPostExecute passes the result to updateAppearance
 * on the UI thread.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.os.AsyncTask;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.forms.ScriptChoiceField;

class ComboBoxValueTask extends AsyncTask<String, Void, String> {
    /**
     * The owner of this task, whose appearance is updated with the resolved value
     */
    final ComboBoxAnnotation owner;

    ComboBoxValueTask(ComboBoxAnnotation annotation) {
        owner = annotation;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is read.
        return ((ScriptChoiceField) owner.getField()).getDisplayValueFor(strings[0]);
    }

    @Override
    protected void onPostExecute(String dispValue) {
        try {
            owner.updateAppearance(dispValue);
        }
        catch (PdfException ex){
            // A failed update is only printed, and the old appearance stays.
            ex.printStackTrace();
        }
    }
}
