/*
 * Lazily builds one process-wide table of trusted X.509 certificates on first access, filled from
 * the platform's default trust store. Entries are keyed by subject name plus serial number. If the
 * trust manager cannot be created, the table stays empty.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.pdf.io.PdfValueUtils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustedCertificates {
	private static boolean loadDefaults = true;
	private static Hashtable<String, X509Certificate> trustedCertificates = null;
	
	public static String computeKey(X509Certificate cert) {
		// The key is the subject principal's text followed by the decimal serial number.
		// Certificates that share both collapse into one entry, and the last one put wins.
		return PdfValueUtils.toStringOrEmpty(cert.getSubjectX500Principal() + cert.getSerialNumber().toString());
	}
	
	public static Hashtable getTrustedCertificates() {
		if (trustedCertificates == null) {
			trustedCertificates = new Hashtable<String, X509Certificate>();
			
			if (loadDefaults)
				loadSystemCertificates();
		}
		return trustedCertificates;
	}
	
	private static void loadSystemCertificates() {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store makes the factory use the platform's default trusted certificates.
			trustManagerFactory.init((KeyStore) null);
			X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
			X509Certificate[] certs = x509TrustManager.getAcceptedIssuers();

			for (X509Certificate cert: certs) {
				trustedCertificates.put(computeKey(cert), cert);	
			}
					
		} catch (KeyStoreException | NoSuchAlgorithmException e) {
		}
	}
	
}
