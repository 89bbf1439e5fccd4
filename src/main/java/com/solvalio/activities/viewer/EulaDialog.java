/*
 * Shows the EULA in a full-screen themed dialog and routes its two button clicks. Accepting
 * records the acceptance in AppSettings, sets up the viewer through onDocumentReady with the saved
 * view mode, then closes the dialog; refusing finishes the activity.
 */
package com.solvalio.activities.viewer;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.solvalio.settings.AppSettings;

/**
 * A dialog for presenting the Eula
 * 
 *
 */
public class EulaDialog extends Dialog implements View.OnClickListener {
	private ViewerActivity activity;
	
	private Button acceptButton, refuseButton;
	
	/**
	 * @param ctxt
	 */
	public EulaDialog(ViewerActivity ctxt)
	{
		super(ctxt, android.R.style.Theme);
		this.activity = ctxt;
		
		setContentView(R.layout.eula);

		acceptButton = (Button)findViewById(R.id.eulaAcceptButton);
		refuseButton = (Button) findViewById(R.id.eulaRefuseButton);
		
		acceptButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
	}

	/**
	 * Respond to clicks
	 */
	@Override
	public void onClick(View v) {
		if (v == acceptButton)
		{
			//sign off on the EULA
			AppSettings.acceptedEULA = true;
			activity.onDocumentReady(AppSettings.viewMode);
			dismiss();
		}
		else
		{
			// Any click that is not on the accept button ends the activity.
			activity.finish();
		}
	}

}
