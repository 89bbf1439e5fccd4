/*
 * Supplies the Properties tab's content by returning the dialog's lazily built properties layout,
 * the same instance on every call.
 */
package com.solvalio.notes.options;

import android.view.View;
import android.widget.TabHost;

class PropertiesTabFactory implements TabHost.TabContentFactory {

	final BasePropertiesDialog dialog;

	PropertiesTabFactory(BasePropertiesDialog _dialog)
	{
		this.dialog = _dialog;
	}

	@Override
	public View createTabContent(String tag) {
		return this.dialog.getPropertiesContent();
	}
}
