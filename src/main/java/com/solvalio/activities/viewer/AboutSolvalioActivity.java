/*
 * Builds a static about screen: it appends a suffix to the title, loads the layout, then fills
 * three TextViews with HTML anchors. Each of those, plus a fourth view whose text comes from the
 * layout, gets a LinkMovementMethod so the anchors open when tapped.
 */
package com.solvalio.activities.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutSolvalioActivity extends Activity 
{
	/*
	 * Methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		/* Call the super */
		super.onCreate(savedInstanceState);
		setTitle(getTitle() + " - " + getString(R.string.about_qoppasoftware));
			
		/* Set the view */
		setContentView(R.layout.aboutqoppasoftwareactivity);
		
		/* Setup the link to PDF Studio. */
		TextView textViewPDFStudioMessage= (TextView) findViewById(R.id.aboutqoppastudio);
		// Setting the movement method before the text is fine; it only governs how taps on link
		// spans are handled.
		textViewPDFStudioMessage.setMovementMethod(LinkMovementMethod.getInstance());
		textViewPDFStudioMessage.setText(Html.fromHtml("<a href=\"http://www.examplesoft.example/pdfstudio/?utm_source=qpdf&utm_medium=about&utm_campaign=link\">Examplesoft's PDF Studio</a> is a full featured PDF editing application that works on Windows, Mac and Linux."));
	
		/* Setup the link to the Java PDF libraries. */
		TextView textViewAboutJavaMessage = (TextView) findViewById(R.id.aboutqoppajava);
		textViewAboutJavaMessage.setMovementMethod(LinkMovementMethod.getInstance());
		textViewAboutJavaMessage.setText(Html.fromHtml("<a href=\"http://www.examplesoft.example/solutions/javapdf/#PDFComponents?utm_source=qpdf&utm_medium=about&utm_campaign=link\">Examplesoft's Java PDF library and component products</a> allow developers to add PDF capability to any website, Java, or Android application."));
		
		// Only gets a movement method; any links it shows come from the text the layout defines.
		TextView textViewFacebookMessage = (TextView) findViewById(R.id.aboutqoppafacebook);
		textViewFacebookMessage.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView solvalioLink = (TextView) findViewById(R.id.aboutqoppalink);
		solvalioLink.setText(Html.fromHtml("<a href=\"http://www.examplesoft.example/?utm_source=qpdf&utm_medium=about&utm_campaign=link\">www.examplesoft.example</a>"));
		solvalioLink.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
}
