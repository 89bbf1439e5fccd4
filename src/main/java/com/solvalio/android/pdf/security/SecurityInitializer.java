package com.solvalio.android.pdf.security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Registers the BouncyCastle provider, which {@link CertificateChainValidator} asks for by the
 * name "BC".
 */
public class SecurityInitializer {
	/**
	 * Adds the provider once; a platform that already has a "BC" provider keeps its own.
	 */
	public static synchronized void initialize() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}
}
