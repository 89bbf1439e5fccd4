/*
 * Shows a short message in a small title-less dialog near the bottom of the screen, like a toast.
 * As an annotation view, it uses this to show its annotation's contents. The dialog has a
 * transparent window background and is offset upward from the bottom by a dimension resource. It
 * closes on a touch outside it or a tap on the message.
 */
package com.solvalio.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvalio.activities.viewer.R;
import com.solvalio.android.pdf.annotations.widgets.PdfAnnotation;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.viewer.views.PageView;
import com.solvalio.viewer.views.annotation.bounds.BoundsAnnotationView;

public class TransientNotification extends BoundsAnnotationView {

	public TransientNotification(PdfAnnotation annot, PageView pageView) {
		super(annot, pageView);
	}
	
	public static void showNotification(String msg, Activity host) {
		
   	  	String s = msg;
    	// A blank message is replaced by the "nocontents" string in parentheses, so the dialog
    	// never shows empty.
    	if (ViewUtils.isBlank((Object) s)) {
    		s = "(" + StringProvider.getString("nocontents") + ")";
    	}
		
		View hostView = host.getLayoutInflater().inflate(R.layout.transient_notification, null);
		TextView messageView = (TextView)hostView.findViewById(android.R.id.message);
		
		messageView.setText(s);
		Dialog nd = new Dialog(host, R.style.noDimDialog);
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		nd.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	nd.setContentView(hostView);
    	nd.setCanceledOnTouchOutside(true);
    	nd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	WindowManager.LayoutParams wmlp = nd.getWindow().getAttributes();
    	wmlp.gravity = Gravity.BOTTOM;
    	// With bottom gravity, y is the distance up from the bottom of the screen.
    	wmlp.y = (int) host.getResources().getDimension(R.dimen.toastyoffset);   //y position
    	wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT; //Width
    	wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT; //Height
    	nd.getWindow().setAttributes(wmlp);
    	// A tap on the message dismisses the dialog, in addition to the dismissal on an outside
    	// touch.
    	messageView.setOnClickListener(new DismissClickListener(nd));
    	nd.show();
	}

	@Override
	public void showContents() {
		// Shows the annotation's contents, using the document's activity as the dialog host.
		TransientNotification.showNotification(getAnnotation().getContents(), getDocument().getActivity());
	}

}
