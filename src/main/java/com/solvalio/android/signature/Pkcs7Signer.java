package com.solvalio.android.signature;

import a.a.a.ba;
import a.a.a.bb;
import a.a.a.bd;
import a.a.a.be;
import a.a.a.bf;
import a.a.a.bh;
import a.a.a.bj;
import a.a.a.bl;
import a.a.a.bp;
import a.a.a.bq;
import a.a.a.e_2;
import a.a.a.i.g;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.SignatureCredentials;
import com.solvalio.android.pdf.security.AlgorithmOids;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Used as a sink: every byte written is fed to the digest and nothing is stored. All document
 * bytes must be written before generatePkcs7.
 */
public class Pkcs7Signer extends OutputStream {

	private MessageDigest digest;
	private Signature signature;
	private String hashAlgorithm;
	private String keyAlgorithm;
	private Certificate certificate;
	private Certificate[] certificateChain;
	private CRL[] crls;

	/**
	 * algorithm is a JCA digest name. "SHA256" with an RSA key gives "SHA256withRSA". The chain
	 * and CRLs are copied, and null CRLs become an empty array so the later length checks hold.
	 */
	public Pkcs7Signer(SignatureCredentials signatureCredentials, CRL[] crls,
			String algorithm, boolean detached)
			throws InvalidKeyException, NoSuchAlgorithmException {
		PrivateKey privateKey = signatureCredentials.getPrivateKey();
		Certificate[] certChain = signatureCredentials.getCertificateChain();
		hashAlgorithm = algorithm;
		keyAlgorithm = privateKey.getAlgorithm();
		digest = MessageDigest.getInstance(algorithm);
		signature = Signature.getInstance(
				algorithm + "with" + privateKey.getAlgorithm());
		signature.initSign(privateKey);
		certificate = signatureCredentials.getCertificate();
		certificateChain = new Certificate[certChain.length];
		System.arraycopy(certChain, 0, certificateChain, 0, certChain.length);
		if (crls == null) {
			this.crls = new CRL[0];
		} else {
			this.crls = new CRL[crls.length];
			System.arraycopy(crls, 0, this.crls, 0, crls.length);
		}
	}

	/**
	 * For TBSCertificate bytes this returns the issuer name. The optional version decides whether
	 * the issuer sits at index 2 or 3.
	 */
	private bd parseContentInfo(byte[] bytes) throws PdfException {
		try {
			a.a.a.r r = (a.a.a.r) new a.a.a.i_2(new ByteArrayInputStream(bytes))
					.c();
			// skips the optional explicitly tagged first element
			return (bd) r.a(r.a(0) instanceof bp ? 3 : 2);
		} catch (IOException ioe) {
			throw new PdfException("Error reading from byte array.");
		}
	}

	public byte[] generatePkcs7() throws PdfException, SignatureException,
			CRLException, CertificateEncodingException {
		try {
			// Builds a DER encoded PKCS#7 SignedData structure over the
			// digest of the bytes written to this stream.
			String digestOid = AlgorithmOids.getDigestOid(hashAlgorithm);

			// digest() finishes and resets the hash, so only one signature can be built per batch
			// of written bytes.
			byte[] hash = digest.digest();
			e_2 v2d = new e_2();
			v2d.a(
					new a.a.a.i.a_2(
							new be(digestOid), null))
					;

			bl deralgs = new bl(v2d);
			bj il = new bj(
					new be("1.2.840.113549.1.7.1"));
			e_2 v2l = new e_2();

			for (int i = 0; i < certificateChain.length; ++i) {
				v2l.a(new a.a.a.i_2(
						new ByteArrayInputStream(
								certificateChain[i].getEncoded()))
						.c());
			}

			bl derwrappedCrls = new bl(v2l);
			e_2 sid = new e_2();

			sid.a(new ba(1));
			// The signer is identified by its certificate's issuer together with the certificate's
			// serial number.
			sid.a(new a.a.a.f.a_2(
					new g(
							(a.a.a.r) parseContentInfo(
									((X509Certificate) certificate)
											.getTBSCertificate())),
					new ba(((X509Certificate) certificate)
							.getSerialNumber())));
			sid.a(new a.a.a.i.a_2(new be(digestOid),
					new bb()));

			// signed attributes: content type, signing time, message digest
			e_2 v2asn = new e_2();
			e_2 v2cta = new e_2();

			v2cta.a(
					new be("1.2.840.113549.1.9.3"));
			v2cta.a(new bl(
					new be("1.2.840.113549.1.7.1")));
			v2asn.a(new bj(v2cta));
			e_2 v2maa = new e_2();
			v2maa.a(
					new be("1.2.840.113549.1.9.5"));
			// The signing time is taken from the local clock at generation.
			v2maa.a(new bl(new bq(new Date())));
			v2asn.a(new bj(v2maa));

			e_2 v2da = new e_2();
			v2da.a(
					new be("1.2.840.113549.1.9.4"));
			v2da.a(new bl(new bf(hash)));
			v2asn.a(new bj(v2da));
			// CRLs go into a signed attribute here and again into the unsigned CRL field further
			// down.
			if (crls.length > 0) {
				// revocation information attribute
				e_2 v2revoc = new e_2();
				v2revoc.a(
						new be("1.2.840.113583.1.1.8"));

				e_2 v2revoc2 = new e_2();
				for (int i = 0; i < crls.length; ++i) {
					v2revoc2.a(new a.a.a.i_2(
							new ByteArrayInputStream(((X509CRL) crls[i]).getEncoded()))
							.c());
				}

				v2revoc.a(new bl(
						new bj(
								new bp(true, 0,
										new bj(v2revoc2)))));
				v2asn.a(new bj(v2revoc));
			}

			// The attributes are stored under the implicit [0] tag inside the signer info.
			sid.a(new bp(false, 0, new bl(v2asn)));

			// The signature covers the attributes encoded on their own, not under the [0] tag and
			// not the content hash directly. Any change to v2asn after this point invalidates it.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bh ds = new bh(baos);
			ds.a(new bl(v2asn));
			ds.close();
			signature.update(baos.toByteArray());

			String signatureId = AlgorithmOids.getKeyAlgorithmOid(keyAlgorithm);
			a.a.a.i.a_2 digestingObjectIdentifier = new a.a.a.i.a_2(
					new be(signatureId), new bb());
			sid.a(digestingObjectIdentifier);

			byte[] signatureBytes = signature.sign();
			sid.a(new bf(signatureBytes));

			e_2 derpcs7_1 = new e_2();
			derpcs7_1.a(new ba(1));
			derpcs7_1.a(deralgs);

			derpcs7_1.a(il);
			// Certificates are carried under tag 0 and the optional CRLs under tag 1.
			derpcs7_1.a(new bp(false, 0, derwrappedCrls));
			if (crls.length > 0) {
				e_2 v2 = new e_2();
				for (int i = 0; i < crls.length; ++i) {
					v2.a(new a.a.a.i_2(
							new ByteArrayInputStream(((X509CRL) crls[i]).getEncoded()))
							.c());
				}
				bl derwrappedCrls2 = new bl(v2);
				derpcs7_1.a(new bp(false, 1, derwrappedCrls2));
			}
			derpcs7_1.a(new bl(new bj(sid)));

			e_2 v2s = new e_2();
			// The outer wrapper is the signedData content type, with its content under explicit
			// tag 0.
			v2s.a(new be("1.2.840.113549.1.7.2"));
			v2s.a(
					new bp(0, new bj(derpcs7_1)));
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			bh ds2 = new bh(baos2);
			ds2.a(new bj(v2s));
			ds2.close();

			return baos2.toByteArray();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new PdfException(
					"Error creating PKCS#7 signature: " + ioe.getMessage());
		}
	}

	@Override
	public void write(int b) {
		// Only the low 8 bits of b are hashed, as OutputStream requires.
		digest.update((byte) b);

	}

	@Override
	public void write(byte[] b) {
		digest.update(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}
}
