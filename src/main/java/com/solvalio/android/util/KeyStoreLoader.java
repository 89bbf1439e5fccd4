/*
 * Loads a key store file, using PKCS12 for paths ending in p12 or pfx and the platform default
 * type otherwise. Without a file or a password it returns an empty, loaded store.
 */
package com.solvalio.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreLoader {
	public static KeyStore loadKeyStore(File file, String keyStorePassword) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		KeyStore certs;
		// The suffix test is case-sensitive, so a path ending in P12 gets the default type.
		if (file != null && ( file.getPath().endsWith("p12") || file.getPath().endsWith("pfx")))
			certs = KeyStore.getInstance("PKCS12");
		else
			certs = KeyStore.getInstance(KeyStore.getDefaultType());
		
		if (file == null || keyStorePassword == null) {
			certs.load(null, null);
		} else {
			FileInputStream ksIs = new FileInputStream(file);
			try {
				certs.load(ksIs, keyStorePassword.toCharArray());
			} finally {
				ksIs.close();
			}
		}
		return certs;
	}
}
