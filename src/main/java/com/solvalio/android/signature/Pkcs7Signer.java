/*
 * Acts as an output stream that hashes every byte written to it, then builds a DER encoded PKCS#7
 * SignedData blob whose signature covers that hash. The constructor fixes the digest and signature
 * algorithms from the hash name and the private key's algorithm, and copies the certificate chain
 * and CRLs. Callers write the content through the write methods and then call generatePkcs7, which
 * puts the hash into signed attributes, signs their DER encoding, and assembles the signer info,
 * certificates and optional CRLs into the outer ContentInfo.
 */
package com.solvalio.android.signature;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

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

public class Pkcs7Signer extends OutputStream {

	private MessageDigest digest;
	private Signature signature;
	private String hashAlgorithm;
	private String keyAlgorithm;
	private Certificate certificate;
	private Certificate[] certificateChain;
	private CRL[] crls;

	/**
	 * The Signature name is the hash name, "with" and the key algorithm, so SHA256 with an RSA key
	 * gives SHA256withRSA; an unsupported pair fails here rather than at signing time.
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
		// The chain and CRL arrays are copied, so later changes to the caller's arrays do not
		// alter what gets embedded.
		certificateChain = new Certificate[certChain.length];
		System.arraycopy(certChain, 0, certificateChain, 0, certChain.length);
		// A null CRL array becomes an empty one, so generatePkcs7 can test the length without a
		// null check.
		if (crls == null) {
			this.crls = new CRL[0];
		} else {
			this.crls = new CRL[crls.length];
			System.arraycopy(crls, 0, this.crls, 0, crls.length);
		}
	}

	/**
	 * Used on a TBSCertificate to reach its issuer name: with the tagged version present the
	 * fields run version, serial, signature algorithm, issuer, so the issuer is at index 3,
	 * otherwise at 2; input that is not a sequence fails on the cast.
	 */
	private ASN1Encodable parseContentInfo(byte[] bytes) throws PdfException {
		try {
			ASN1Sequence r = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(bytes))
					.readObject();
			// skips the optional explicitly tagged first element
			return r.getObjectAt(r.getObjectAt(0) instanceof ASN1TaggedObject ? 3 : 2);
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

			// digest() returns the hash and resets the digest, so the bytes written so far are
			// consumed; all content must be written before this call.
			byte[] hash = digest.digest();
			ASN1EncodableVector v2d = new ASN1EncodableVector();
			v2d.add(
					new AlgorithmIdentifier(
							new ASN1ObjectIdentifier(digestOid), null))
					;

			DERSet deralgs = new DERSet(v2d);
			DERSequence il = new DERSequence(
					new ASN1ObjectIdentifier("1.2.840.113549.1.7.1"));
			ASN1EncodableVector v2l = new ASN1EncodableVector();

			// Each certificate is re-parsed from its DER encoding so it can be placed as an ASN.1
			// object in the certificates set.
			for (int i = 0; i < certificateChain.length; ++i) {
				v2l.add(new ASN1InputStream(
						new ByteArrayInputStream(
								certificateChain[i].getEncoded()))
						.readObject());
			}

			DERSet derwrappedCrls = new DERSet(v2l);
			ASN1EncodableVector sid = new ASN1EncodableVector();

			// Version 1 goes with identifying the signer by issuer and serial number; the signing
			// certificate must be an X509Certificate, since it is cast.
			sid.add(new ASN1Integer(1));
			sid.add(new IssuerAndSerialNumber(
					X500Name.getInstance(
							(ASN1Sequence) parseContentInfo(
									((X509Certificate) certificate)
											.getTBSCertificate())),
					((X509Certificate) certificate)
							.getSerialNumber()));
			sid.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOid),
					DERNull.INSTANCE));

			// signed attributes: content type, signing time, message digest
			ASN1EncodableVector v2asn = new ASN1EncodableVector();
			ASN1EncodableVector v2cta = new ASN1EncodableVector();

			v2cta.add(
					new ASN1ObjectIdentifier("1.2.840.113549.1.9.3"));
			// The content-type attribute carries the same identifier as il, so the attribute and
			// the encapsulated content type agree.
			v2cta.add(new DERSet(
					new ASN1ObjectIdentifier("1.2.840.113549.1.7.1")));
			v2asn.add(new DERSequence(v2cta));
			ASN1EncodableVector v2maa = new ASN1EncodableVector();
			v2maa.add(
					new ASN1ObjectIdentifier("1.2.840.113549.1.9.5"));
			v2maa.add(new DERSet(new DERUTCTime(new Date())));
			v2asn.add(new DERSequence(v2maa));

			ASN1EncodableVector v2da = new ASN1EncodableVector();
			v2da.add(
					new ASN1ObjectIdentifier("1.2.840.113549.1.9.4"));
			v2da.add(new DERSet(new DEROctetString(hash)));
			v2asn.add(new DERSequence(v2da));
			// Only added when CRLs were supplied; each CRL must be an X509CRL, since it is cast.
			if (crls.length > 0) {
				// revocation information attribute
				ASN1EncodableVector v2revoc = new ASN1EncodableVector();
				v2revoc.add(
						new ASN1ObjectIdentifier("1.2.840.113583.1.1.8"));

				ASN1EncodableVector v2revoc2 = new ASN1EncodableVector();
				for (int i = 0; i < crls.length; ++i) {
					v2revoc2.add(new ASN1InputStream(
							new ByteArrayInputStream(((X509CRL) crls[i]).getEncoded()))
							.readObject());
				}

				v2revoc.add(new DERSet(
						new DERSequence(
								new DERTaggedObject(true, 0,
										new DERSequence(v2revoc2)))));
				v2asn.add(new DERSequence(v2revoc));
			}

			// Inside the signer info the attributes carry an implicit [0] tag, but the bytes
			// signed below are the plain SET encoding, as PKCS#7 requires for signed attributes.
			sid.add(new DERTaggedObject(false, 0, new DERSet(v2asn)));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ASN1OutputStream ds = ASN1OutputStream.create(baos, ASN1Encoding.DER);
			ds.writeObject(new DERSet(v2asn));
			ds.close();
			signature.update(baos.toByteArray());

			// Added after the attributes and before the signature value to keep the SignerInfo
			// field order.
			String signatureId = AlgorithmOids.getKeyAlgorithmOid(keyAlgorithm);
			AlgorithmIdentifier digestingObjectIdentifier = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(signatureId), DERNull.INSTANCE);
			sid.add(digestingObjectIdentifier);

			// sign() covers only the attribute bytes; the content hash reaches the signature
			// through the message digest attribute.
			byte[] signatureBytes = signature.sign();
			sid.add(new DEROctetString(signatureBytes));

			ASN1EncodableVector derpcs7_1 = new ASN1EncodableVector();
			derpcs7_1.add(new ASN1Integer(1));
			derpcs7_1.add(deralgs);

			derpcs7_1.add(il);
			// Certificates go under implicit [0]; CRLs are added under implicit [1] only when
			// present.
			derpcs7_1.add(new DERTaggedObject(false, 0, derwrappedCrls));
			if (crls.length > 0) {
				ASN1EncodableVector v2 = new ASN1EncodableVector();
				for (int i = 0; i < crls.length; ++i) {
					v2.add(new ASN1InputStream(
							new ByteArrayInputStream(((X509CRL) crls[i]).getEncoded()))
							.readObject());
				}
				DERSet derwrappedCrls2 = new DERSet(v2);
				derpcs7_1.add(new DERTaggedObject(false, 1, derwrappedCrls2));
			}
			derpcs7_1.add(new DERSet(new DERSequence(sid)));

			ASN1EncodableVector v2s = new ASN1EncodableVector();
			// The two-argument DERTaggedObject is explicitly tagged, giving the ContentInfo form:
			// type identifier followed by [0] wrapping SignedData.
			v2s.add(new ASN1ObjectIdentifier("1.2.840.113549.1.7.2"));
			v2s.add(
					new DERTaggedObject(0, new DERSequence(derpcs7_1)));
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			ASN1OutputStream ds2 = ASN1OutputStream.create(baos2, ASN1Encoding.DER);
			ds2.writeObject(new DERSequence(v2s));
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
		// Only the low 8 bits of b are hashed, per the OutputStream contract.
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
