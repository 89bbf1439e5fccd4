/*
 * Runs a text field annotation's appearance update as an AsyncTask. doInBackground formats the
 * owner's current field value off the UI thread, and onPostExecute passes the string to the
 * owner's updateAppearance on the UI thread. Any formatting failure yields an empty string, and an
 * update failure only prints its stack trace.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.os.AsyncTask;

class AppearanceTask extends AsyncTask {
    final TextFieldAnnotation owner;

    AppearanceTask(TextFieldAnnotation anno) {
        owner = anno;
    }

    protected String generateAppearanceText(Object... params) {
        String s = "";
        try {
            s = owner.formatValue(owner.getTextField().getValue());
        }
        catch (Exception e) {
        }

        return s;
    }

    protected void applyAppearance(String appearanceString) {
        try {
            owner.updateAppearance(appearanceString);
        } catch (Exception ee) {
            ee.printStackTrace();

        }
    }



    @Override
    protected Object doInBackground(Object[] params) {
        return generateAppearanceText(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyAppearance((String) result);
    }


}
