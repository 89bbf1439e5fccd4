/*
 * Dialog that reports a signature's validation. Its title carries a left icon that
 * StatusIconDrawable draws from the signed document's status. The content is a text block with the
 * document report and signer details, above a button that opens the certificate list through
 * CertificateDetailsListener.
 */
package com.solvalio.notes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvalio.android.pdf.forms.SignatureField;
import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;

import java.text.DateFormat;

public class SignatureStatusDialog extends Dialog {

	public SignatureStatusDialog(Context context, SignatureField signature) {
		super(context);
		setCanceledOnTouchOutside(true);
		// The left-icon feature is requested before setContentView, and its drawable is supplied
		// only after the content has been set.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setTitle(StringProvider.getString("SignatureValidationStatus"));		
		setContentView(buildContent(signature));
		
		setFeatureDrawable(Window.FEATURE_LEFT_ICON, new StatusIconDrawable(this, signature.getSignedDocument()));
	}
	
	
	/**
	 * Stacks the details text above a horizontally centred certificate button, which has a top
	 * margin of ViewUtils.dpToPx(5).
	 */
	private View buildContent(SignatureField signature) {
		
		Button button = new Button(getContext());
		button.setText(StringProvider.getString("CertificateDetails"));
		button.setOnClickListener(new CertificateDetailsListener(this, signature));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, ViewUtils.dpToPx(5, getContext()), 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		button.setLayoutParams(params);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(buildDetailsView(signature));
		layout.addView(button);
		return layout;
	}

	/**
	 * Turns null into the localised NotAvailable text wrapped in angle brackets, "<" + text + ">";
	 * a non-null value passes through unchanged.
	 */
	private String valueOrNotAvailable(String value) {
		return value == null ? "<" + StringProvider.getString("NotAvailable") + ">" : value;
	}

	/**
	 * The text starts with the signed document's own report, then a blank line, then tab-separated
	 * Signer, Date, Reason and Location lines. Only the last line has no trailing newline.
	 */
	private TextView buildDetailsView(SignatureField signature) {
		int padding = ViewUtils.dpToPx(5, getContext()); 
		
		StringBuffer buffer = new StringBuffer(signature.getSignedDocument().buildReport());
		buffer.append("\n\n");
		buffer.append(StringProvider.getString("Signer") + ":\t" + signature.getSignerName() + "\n");
		if (signature.getSigningDate() != null) {
			// Medium date style with long time style, in the default locale.
			buffer.append(StringProvider.getString("Date") + ":\t" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(signature.getSigningDate()) + "\n");
		} else {
			// A missing signing date shows the same placeholder as a missing reason or location.
			buffer.append(StringProvider.getString("Date") + ":\t" + valueOrNotAvailable(null) + "\n");
		}
		buffer.append(StringProvider.getString("Reason") + ":\t" + valueOrNotAvailable(signature.getReason()) + "\n");
		buffer.append(StringProvider.getString("Location") + ":\t" + valueOrNotAvailable(signature.getLocation()));
		
		TextView view = new TextView(getContext());
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		view.setPadding(padding, padding, padding, padding);
		view.setText(buffer.toString());
		view.setTextColor(Color.LTGRAY);
		return view;
	}
}
