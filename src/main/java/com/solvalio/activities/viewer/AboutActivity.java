/*
 * Shows the credits screen: three library notices each end in a blue underlined word, and a fourth
 * text holds an ordinary web link. Touches on the three notices pass through onTouch, which
 * records the touched view and feeds the event to a GestureDetector. The detector calls onDown,
 * which turns the touch point into a character offset. Two notices open a TextDialog only when
 * that offset falls on the underlined word, while the third starts a browser view on any touch.
 */
package com.solvalio.activities.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvalio.views.TextDialog;

public class AboutActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener 
{
	/*
	 * Fields
	 */
	protected GestureDetector gestureDetector;
	private TextView openJpegView;
	private TextView bouncyCastleView;
	private TextView rhinoView;
	/**
	 * Set by onTouch before each event reaches the gesture detector, so onDown can tell which
	 * notice was touched; null until the first touch.
	 */
	private View touchedView;

	/*
	 * Methods
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		/* Call the super */
		super.onCreate(savedInstanceState);
		setTitle(getTitle() + " - " + getString(R.string.about));
		
		// Uses this activity as its listener, so every gesture callback below is routed back here.
		gestureDetector = new GestureDetector(this);
		
		setContentView(R.layout.aboutactivity);
		
		openJpegView = (TextView) findViewById(R.id.aboutActivityOpenJPEG);
		String openJ = getString(R.string.openjpeg) + " - ";
		// The underlined word is only styled, not a link span; taps on it are found by hand in
		// onDown.
		openJpegView.setText(Html.fromHtml("" + openJ + "<font color=blue><u>" + getString(R.string.copyright) + "</u></font>"));
		openJpegView.setOnTouchListener(this);
		
		
		bouncyCastleView = (TextView) findViewById(R.id.aboutActivityBounceyCastle);
		String bounceyCastle = this.getString(R.string.bouncycastleexp);
		bouncyCastleView.setText(Html.fromHtml("" + bounceyCastle + "<font color=blue><u>" + getString(R.string.license) + "</u></font>"));
		bouncyCastleView.setOnTouchListener(this);
		
		rhinoView = (TextView) findViewById(R.id.aboutActivityRhino);
		String rhinoText = this.getString(R.string.rhinonotice);
		rhinoView.setText(Html.fromHtml("" + rhinoText + "<font color=blue><u>" + getString(R.string.license) + "</u></font>"));
		rhinoView.setOnTouchListener(this);
		
		TextView pdfViewerTxt = (TextView) findViewById(R.id.aboutActivityProductName);
		// Sets the size to 1.1 times the value getTextSize returns.
		pdfViewerTxt.setTextSize( (float) (pdfViewerTxt.getTextSize() * 1.1));
		
		TextView solvalioLink = (TextView) findViewById(R.id.aboutActivitySolvalio);
		solvalioLink.setText(Html.fromHtml("<a href=\"http://www.examplesoft.example/?utm_source=qpdf&utm_medium=about&utm_campaign=link\">www.examplesoft.example</a>"));
		// LinkMovementMethod makes the anchor respond to taps; without it the link would show but
		// not react.
		solvalioLink.setMovementMethod(LinkMovementMethod.getInstance());		
	}
	
	@Override
	public boolean onDown(MotionEvent e) 
	{	
		if (touchedView == openJpegView)
		{
			Layout textLayout = openJpegView.getLayout();
			if (textLayout != null)
			{
				// Maps the touch to a line and then to the character offset nearest the touch on
				// that line.
				int line = textLayout.getLineForVertical( (int)e.getY() );
				int offset = textLayout.getOffsetForHorizontal( line, e.getX() );
				String totalViewText = openJpegView.getText().toString();
				int copyrightOffset = totalViewText.indexOf(getString(R.string.copyright));			
				int clickableOffset = copyrightOffset + getString(R.string.copyright).length();
				
				// Accepts offsets from the start of the underlined word through one past its end;
				// for example, a word starting at character 10 and 9 characters long matches
				// offsets 10 to 19.
				if (offset >= copyrightOffset && offset <= clickableOffset)
				{
					TextDialog d = new TextDialog(this, getString(R.string.openjpegcopyright));
					d.setTitle(getString(R.string.openjpegtitle));
					d.show();
				}
			}
		}
		else if (touchedView == bouncyCastleView)
		{
			Layout textLayout = bouncyCastleView.getLayout();
			if (textLayout != null)
			{
				int line = textLayout.getLineForVertical( (int)e.getY() );
				int offset = textLayout.getOffsetForHorizontal( line, e.getX() );
				String totalViewText = bouncyCastleView.getText().toString();
				int copyrightOffset = totalViewText.indexOf(getString(R.string.license));			
				int clickableOffset = copyrightOffset + getString(R.string.license).length();
				
				if (offset >= copyrightOffset && offset <= clickableOffset)
				{
					TextDialog d = new TextDialog(this, getString(R.string.bouncycastlecopyright));
					d.setTitle(getString(R.string.bouncycastletitle));
					d.show();
				}
			}
		}
		else if (touchedView == rhinoView)
		{
			// Opens the page on any touch of this notice, with no hit test.
			Intent gotoPage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mozilla.org/MPL/2.0/"));
			startActivity(gotoPage);
		}	
		// Returning false leaves the down event unconsumed, so onTouch also returns false and the
		// TextView keeps its normal touch handling.
		return false;
	}

	/**
	 * The remaining gesture callbacks do nothing and report no handling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) 
	{ }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{ }

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Must be recorded before the detector runs, since onDown reads it during this same call.
		touchedView = v; 
		return gestureDetector.onTouchEvent(event);
	}
}
