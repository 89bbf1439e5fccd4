/*
 * Shows the help screen as four tappable rows and sends each tap to its destination. onCreate
 * inflates the layout, finds the rows and registers the activity as their single click listener.
 * onClick then matches the tapped view by identity and opens the tutorial, one of two about
 * screens, or a web page through ACTION_VIEW.
 */
package com.solvalio.activities.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class HelpActivity extends Activity implements View.OnClickListener {

	protected ViewGroup tutorialRow;
	
	private ViewGroup kbRow;
	private ViewGroup aboutRow;
	private ViewGroup aboutSolvalioRow;
	 
	
	/**
	 * Rows are compared by reference, so this only works after onCreate has assigned them. A view
	 * that matches no row is ignored.
	 */
	public void onClick(View v) {
		if (v == tutorialRow) {
			this.startActivity(new Intent(this, TutorialActivity.class));
		} else if (v == aboutRow) {
			this.startActivity(new Intent(this, AboutActivity.class));
		} else if (v == aboutSolvalioRow) {
			this.startActivity(new Intent(this, AboutSolvalioActivity.class));
		} else if (v == kbRow) {
			Uri address = Uri.parse("https://help.example/android/home");
			startActivity(new Intent(Intent.ACTION_VIEW, address));
		}
	}

	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		this.setTitle(this.getTitle() + " - " + this.getString(R.string.help));
		this.setContentView(R.layout.helpactivity);
		
		tutorialRow = (ViewGroup)this.findViewById(R.id.helpActivityTutorialRow);
		aboutRow = (ViewGroup)this.findViewById(R.id.helpActivityAbout);
		kbRow = (ViewGroup)this.findViewById(R.id.helpActivityKbRow);
		aboutSolvalioRow = (ViewGroup) this.findViewById(R.id.helpActivityAboutSolvalio);
		
		tutorialRow.setOnClickListener(this);
		aboutSolvalioRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);
		kbRow.setOnClickListener(this);
	}
}
