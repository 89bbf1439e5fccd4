/*
 * Shows X.509 certificate details in a titleless dialog that closes on an outside touch. The
 * constructor hands the certificates to buildContent. For each certificate shown, toX509Array
 * re-parses the encoded bytes into X509Certificate objects, orderChain sorts them from end
 * certificate to root, and buildCertificateView renders each one as label/value table rows inside
 * a horizontal scroll view. Several certificates become numbered tabs, one per ordered
 * certificate, whose content CertificateTabFactory supplies. computeFingerprint formats MD5 and
 * SHA1 digests of the encoded certificate as colon-separated hex. Parse failures raise an error
 * toast when an owner activity is set.
 */
package com.solvalio.notes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvalio.android.util.StringProvider;
import com.solvalio.viewer.search.ViewUtils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;
import java.text.DateFormat;

public class CertificateDialog extends Dialog {

	public CertificateDialog(Context context, Certificate[] certificates) {
		super(context);
		setCanceledOnTouchOutside(true);

		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the content setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View content = buildContent(certificates);
		setContentView(content);
	}

	/**
	 * For RSA the bit count is the modulus length and for DSA the length of the prime p, so a
	 * 2048-bit RSA key gives 2048; any other key type gives 0.
	 */
	private int getKeyBits(PublicKey pk) {
		if (pk instanceof RSAKey)
			return ((RSAKey) pk).getModulus().bitLength();
		else if (pk instanceof DSAKey)
			return ((DSAKey) pk).getParams().getP().bitLength();
		else
			return 0;
	}

	/**
	 * Package-private so CertificateTabFactory can build each tab's view. The result is a table
	 * with one row per field.
	 */
	View buildCertificateView(X509Certificate certificate) {
		// Dates use the MEDIUM date style and the LONG time style.
		DateFormat df = java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);

		TableLayout root = new TableLayout(getContext());
		TextView label;
		TextView value;

		label = new TextView(getContext());
		value = new TextView(getContext());
		label.setTextColor(Color.LTGRAY);
		label.setText(StringProvider.getString("Version") + ": ");
		value.setTextColor(Color.LTGRAY);
		value.setText(certificate.getVersion() + "");
		TableRow row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setText(StringProvider.getString("Subject") + ": ");
		label.setTextColor(Color.LTGRAY);
		value = new TextView(getContext());
		value.setText(certificate.getSubjectDN().toString());
		value.setTextColor(Color.LTGRAY);
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setText(StringProvider.getString("Issuer") + ": ");
		label.setTextColor(Color.LTGRAY);
		value = new TextView(getContext());
		value.setText(certificate.getIssuerDN().toString());
		value.setTextColor(Color.LTGRAY);
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setTextColor(Color.LTGRAY);
		label.setText(StringProvider.getString("SerialNumber") + ": ");
		// Signum 1 reads the serial's two's-complement bytes as unsigned, so a serial of -1 (byte
		// 0xFF) becomes 255.
		BigInteger serial = new BigInteger(1, certificate.getSerialNumber().toByteArray());
		value = new TextView(getContext());
		value.setTextColor(Color.LTGRAY);
		// The serial is shown as upper-case hex without leading zeros, for example 255 shows as
		// "FF".
		value.setText(serial.toString(16).toUpperCase() + "");
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setTextColor(Color.LTGRAY);
		label.setText(StringProvider.getString("ValidFrom") + ": ");
		value = new TextView(getContext());
		value.setTextColor(Color.LTGRAY);
		value.setText(df.format(certificate.getNotBefore()));
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setTextColor(Color.LTGRAY);
		label.setText(StringProvider.getString("ValidUntil") + ": ");
		value = new TextView(getContext());
		value.setTextColor(Color.LTGRAY);
		value.setText(df.format(certificate.getNotAfter()));
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setTextColor(Color.LTGRAY);
		label.setText(StringProvider.getString("PublicKey") + ": ");
		value = new TextView(getContext());
		value.setTextColor(Color.LTGRAY);
		// Shows the algorithm and key size, for example "RSA (2048 bits)".
		value.setText(certificate.getPublicKey().getAlgorithm() + " (" + getKeyBits(certificate.getPublicKey()) + " bits)");
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		label = new TextView(getContext());
		label.setTextColor(Color.LTGRAY);
		label.setText(StringProvider.getString("SignatureAlogrithm") + ": ");
		value = new TextView(getContext());
		value.setTextColor(Color.LTGRAY);
		value.setText(certificate.getSigAlgName());
		row = new TableRow(getContext());
		row.addView(label);
		row.addView(value);
		root.addView(row);

		byte[] enc = null;
		// If encoding fails, both fingerprint rows show the exception message in red. enc then
		// stays null, so the block below is skipped.
		try {
			enc = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			label = new TextView(getContext());
			label.setTextColor(Color.LTGRAY);
			label.setText(StringProvider.getString("MD5Fingerprint") + ": ");
			value = new TextView(getContext());
			value.setText(e.getMessage());
			value.setTextColor(Color.RED);
			row = new TableRow(getContext());
			row.addView(label);
			row.addView(value);
			root.addView(row);

			label = new TextView(getContext());
			label.setTextColor(Color.LTGRAY);
			label.setText(StringProvider.getString("SHA1Fingerprint") + ": ");
			value = new TextView(getContext());
			value.setText(e.getMessage());
			value.setTextColor(Color.RED);
			row = new TableRow(getContext());
			row.addView(label);
			row.addView(value);
			root.addView(row);
		}

		// Both fingerprints are digests of the same encoded bytes.
		if (enc != null) {
			label = new TextView(getContext());
			label.setTextColor(Color.LTGRAY);
			label.setText(StringProvider.getString("MD5Fingerprint") + ": ");
			value = new TextView(getContext());
			value.setTextColor(Color.LTGRAY);
			value.setText(computeFingerprint(enc, "MD5"));
			row = new TableRow(getContext());
			row.addView(label);
			row.addView(value);
			root.addView(row);

			label = new TextView(getContext());
			label.setTextColor(Color.LTGRAY);
			label.setText(StringProvider.getString("SHA1Fingerprint") + ": ");
			value = new TextView(getContext());
			value.setTextColor(Color.LTGRAY);
			value.setText(computeFingerprint(enc, "SHA1"));
			row = new TableRow(getContext());
			row.addView(label);
			row.addView(value);
			root.addView(row);
		}

		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT));

		// The table wraps its content and is left-aligned in a horizontal scroll view, so long
		// names scroll sideways; 5 dp of padding is added left, right and below.
		HorizontalScrollView hsc = new HorizontalScrollView(getContext());
		int padding = ViewUtils.dpToPx(5, getContext());
		hsc.setPadding(padding, 0, padding, padding);
		hsc.addView(root);

		return hsc;
	}

	/**
	 * Null shows a message, exactly one certificate gets a single view, and any other length goes
	 * to tabs. On a parse failure with one certificate, its message is shown in place of the view.
	 */
	private View buildContent(Certificate[] certificates) {
		View view = null;

		if (certificates == null) {
			TextView tv = new TextView(getContext());
			tv.setText("No certificate found");
			view = tv;
		} else if (certificates.length == 1) {
			try {
				// A single certificate is still re-parsed and ordered; after ordering, chain[0] is
				// the end certificate.
				X509Certificate[] chain = toX509Array(certificates);
				chain = orderChain(chain);

				view = buildCertificateView(chain[0]);
			} catch (CertificateException e) {
				// The toast needs an owner activity; the message text view is shown either way.
				if (getOwnerActivity() != null)
					ViewUtils.showErrorToast(getOwnerActivity(), e);
				TextView tv = new TextView(getContext());
				tv.setText(e.getMessage());
				view = tv;
			}
		} else {
			view = buildTabs(certificates);
		}

		return view;
	}

	/**
	 * Returns null if the platform lacks the algorithm. Example: a digest whose bytes begin 0x0A
	 * 0xBC yields "ABC" from BigInteger, padding makes it "0ABC", and the colon loop gives
	 * "0A:BC".
	 */
	private String computeFingerprint(byte[] enc, String algorithm) {
		String key = null;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e1) {
			return key;
		}

		byte[] digest = md.digest(enc);
		StringBuffer hexStr = new StringBuffer(new BigInteger(1, digest).toString(16).toUpperCase());
		if (hexStr.length() % 2 != 0)
			hexStr.insert(0, '0');

		// Each inserted colon shifts the rest right by one, so stepping by 3 lands after every
		// second hex digit.
		if (hexStr.length() > 2)
			for (int i = 2; i < hexStr.length(); i += 3)
				hexStr.insert(i, ':');

		key = hexStr.toString();

		return key;
	}

	/**
	 * TabHost.setup finds its widget and content frame by the android.R.id.tabs and
	 * android.R.id.tabcontent ids, so those ids and the setup call must come before addTab.
	 */
	private TabHost buildTabs(Certificate[] certificates) {
		TabWidget tw = new TabWidget(getContext());
		tw.setId(android.R.id.tabs);
		tw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		FrameLayout fl = new FrameLayout(getContext());
		fl.setId(android.R.id.tabcontent);
		fl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		ll.addView(tw);
		ll.addView(fl);

		TabHost tabs = new TabHost(getContext());
		// These params replace the FrameLayout params set above before ll is added to the TabHost.
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		tabs.setId(android.R.id.tabhost);
		tabs.addView(ll);

		tabs.setup();

		if (certificates != null) {
			try {
				X509Certificate[] chain = toX509Array(certificates);
				chain = orderChain(chain);

				if (chain != null && chain.length > 0)
					for (int i = 0; i < chain.length; i++) {
						// Tags are 0-based and indicators 1-based, so tab "1" shows the end
						// certificate.
						TabHost.TabSpec spec = tabs.newTabSpec("tab" + i);
						spec.setIndicator((i + 1) + "");
						// Each factory builds its certificate view as soon as it is created.
						spec.setContent(new CertificateTabFactory(this, chain[i]));
						tabs.addTab(spec);
					}
			} catch (CertificateException e) {
				// On a parse failure no tabs are added, leaving an empty TabHost.
				if (getOwnerActivity() != null)
					ViewUtils.showErrorToast(getOwnerActivity(), e);
			}
		}

		// Runs after all tabs are added and halves each indicator's height in pixels with integer
		// division, so 65 becomes 32.
		for (int i = 0; i < tw.getChildCount(); i++)
			tw.getChildAt(i).getLayoutParams().height /= 2;

		return tabs;
	}

	/**
	 * Re-parses each certificate's encoded bytes with an X.509 factory to get X509Certificate
	 * objects. Encoding or parse errors surface as CertificateException, and a new factory is
	 * obtained for each element.
	 */
	private X509Certificate[] toX509Array(Certificate[] certificates) throws CertificateException {
		X509Certificate[] chain = new X509Certificate[certificates.length];

		for (int i = 0; i < certificates.length; i++) {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certificates[i].getEncoded()));
			chain[i] = cert;
		}

		return chain;
	}

	/**
	 * Self-signed certificates (issuer equals subject) are taken as roots. With none, the input
	 * comes back unchanged. Otherwise the walk starts at the last root found and repeatedly takes
	 * the first certificate, not yet taken and not self-signed, issued by the current one.
	 * Certificates it never reaches are dropped.
	 * The result runs from the end certificate to the root. For example, [leaf issued by B, A
	 * self-signed, B issued by A] gives [leaf, B, A].
	 */
	public X509Certificate[] orderChain(X509Certificate[] certificates) {
		// The array is cloned so the caller's array is not altered; the certificate objects
		// themselves are shared.
		X509Certificate[] given = certificates.clone();
		X509Certificate[] chain = new X509Certificate[certificates.length];

		X509Certificate edge = null;
		int length = 0;
		boolean[] taken = new boolean[given.length];
		int root = 0;

		// With several self-signed certificates, the last one wins. For example, [A self-signed, C
		// self-signed] gives [C].
		for (int n = 0; n < given.length; n++)
			if (given[n].getIssuerDN().equals(given[n].getSubjectDN())) {
				edge = given[n];
				root = n;
			}

		// With no root, the same array object passed in is returned.
		if (edge == null)
			return certificates;
		chain[length++] = edge;
		taken[root] = true;

		while (true) {
			boolean found = false;

			// Self-signed entries are skipped, so the walk cannot loop on a root. Each pass takes
			// a new index, so there are at most as many passes as certificates.
			for (int n = 0; n < given.length; n++)
				if (!taken[n] && given[n].getIssuerDN().equals(edge.getSubjectDN()) && given[n] != edge
						&& !given[n].getIssuerDN().equals(given[n].getSubjectDN())) {
					edge = given[n];
					taken[n] = true;
					chain[length++] = edge;
					found = true;
					break;
				}

			if (!found)
				break;
		}

		// Trims the array to the certificates actually reached, from root to end.
		certificates = new X509Certificate[length];
		System.arraycopy(chain, 0, certificates, 0, length);

		// Reverses the order so the end certificate comes first and the root last.
		chain = new X509Certificate[length];
		for (int n = 0; n < length; n++)
			chain[n] = certificates[certificates.length - 1 - n];

		return chain;
	}

}
