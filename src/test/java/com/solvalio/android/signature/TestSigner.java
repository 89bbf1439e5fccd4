package com.solvalio.android.signature;

import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.TrustedCertificates;
import com.solvalio.android.util.KeyStoreLoader;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A signer made in the test: an RSA key with a self-signed certificate, saved as a PKCS#12 file
 * and loaded back the way the app loads one.
 */
class TestSigner {
	static final String ALIAS = "signer";
	static final String PASSWORD = "secret";

	final X509Certificate certificate;
	final SignatureCredentials credentials;

	TestSigner(File dir) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test Signer, O=Test Org, C=DE");
		long now = System.currentTimeMillis();
		certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(now), new Date(now - 3600000L), new Date(now + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry(ALIAS, keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { certificate });
		File file = new File(dir, "signer.p12");
		try (FileOutputStream out = new FileOutputStream(file)) {
			store.store(out, PASSWORD.toCharArray());
		}
		credentials = new SignatureCredentials(KeyStoreLoader.loadKeyStore(file, PASSWORD), ALIAS, PASSWORD);
	}

	/**
	 * The user trusts this certificate, so a good signature is valid and not only of unknown
	 * validity.
	 */
	void trust() {
		TrustedCertificates.getTrustedCertificates().put(TrustedCertificates.computeKey(certificate), certificate);
	}
}
