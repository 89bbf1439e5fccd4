package com.solvalio.android.pdf;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Hashtable;

/**
 * Bundles what signing needs: the private key, the certificate and its chain from a key store,
 * plus reason, location, signer name, appearance settings and signature dictionary properties.
 */
public class SignatureCredentials {
	//digital signature certificate
	protected Certificate certificate;
	//certificate chain
	protected Certificate[] certificateChain;
	//private key 
	private PrivateKey privateKey;

	//reason for signing
	private String reason;
	//location of signing
	private String location;
	//common name of signer
	private String signerName;

	//signature annotation appearance
	private Annotation settings;

	//signature dictionary properties
	private Hashtable<String, String> properties;

	/**
	 * Every constructor passes through here, so getSettings always returns a fresh Annotation
	 * rather than null.
	 */
	protected SignatureCredentials() {
		settings = new Annotation();
	}

	/**
	 * Loads the private key and certificates stored under the given alias.
	 * 
	 * @param signatureKeyStore key store holding the signing key
	 * @param alias alias of the key entry
	 * @param password password of the key entry
	 */
	public SignatureCredentials(KeyStore signatureKeyStore, String alias, String password)
			throws PdfException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		this();
		// The alias checks run before getKey so a missing alias or a certificate-only entry fails
		// with a PdfException instead of yielding a null key.
		if (!signatureKeyStore.containsAlias(alias))
			throw new PdfException("Invalid signature alias.");

		if (!signatureKeyStore.isKeyEntry(alias))
			throw new PdfException("Signature alias is not a key entry.");

		// password must be non-null. A wrong password makes getKey throw
		// UnrecoverableKeyException.
		privateKey = (PrivateKey) signatureKeyStore.getKey(alias, password.toCharArray());
		certificate = signatureKeyStore.getCertificate(alias);
		certificateChain = signatureKeyStore.getCertificateChain(alias);

	}

	public String getReason() {
		return reason;
	}

	public String getLocation() {
		return location;
	}
	
	public String getSignerName() {
		return signerName;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public Annotation getSettings() {
		return settings;
	}

	public Hashtable<String, String> getProperties() {
		return properties;
	}

}
