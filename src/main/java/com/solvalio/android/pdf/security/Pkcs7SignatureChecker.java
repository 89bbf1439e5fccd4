package com.solvalio.android.pdf.security;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.SignatureStatus;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Checks a PKCS#7 signature (sub filters adbe.pkcs7.detached and adbe.pkcs7.sha1): the CMS
 * SignedData of /Contents, over the bytes of the document inside the signature's byte ranges.
 * The BouncyCastle classes are needed to construct it; without them construction throws a
 * {@link NoClassDefFoundError}.
 */
public class Pkcs7SignatureChecker implements SignatureChecker {

	private ContentInfo contentInfo;
	private CMSSignedData signedData;
	private SignerInformation signer;
	private X509Certificate signerCertificate;

	/** every certificate and CRL that the signature carries */
	private Vector<Object> certificatesAndCrls = new Vector<Object>();
	private Vector<Certificate> certificates = new Vector<Certificate>();

	private MessageDigest digest;
	private Vector byteRanges;
	private int maxSignedLength = 0;
	private SignatureStatus result = new SignatureStatus();

	public Pkcs7SignatureChecker(byte[] contents, Vector byteRanges) {
		this.byteRanges = byteRanges;
		// Bytes past the largest range end count as added content.
		for (int i = 0; i < byteRanges.size(); i++) {
			maxSignedLength = Math.max(maxSignedLength, ((ByteRange) byteRanges.get(i)).getEnd());
		}

		try {
			// /Contents is zero padded after the DER structure, so only its first object is read.
			contentInfo = ContentInfo.getInstance(new ASN1InputStream(contents).readObject());
			signedData = new CMSSignedData(contentInfo);
			signer = signedData.getSignerInfos().getSigners().iterator().next();

			JcaX509CertificateConverter certConverter = new JcaX509CertificateConverter();
			for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
				X509Certificate cert = certConverter.getCertificate(holder);
				certificates.add(cert);
				if (signer.getSID().match(holder)) {
					signerCertificate = cert;
				}
			}
			certificatesAndCrls.addAll(certificates);

			JcaX509CRLConverter crlConverter = new JcaX509CRLConverter();
			for (X509CRLHolder holder : signedData.getCRLs().getMatches(null)) {
				certificatesAndCrls.add(crlConverter.getCRL(holder));
			}
		} catch (GeneralSecurityException e) {
			result.setObjectValid(false);
			result.setError(e, "Invalid Certificates.");
		} catch (IOException | CMSException | RuntimeException e) {
			// RuntimeException: a structure that is DER but not a signed data with a signer
			result.setObjectValid(false);
			result.setError(e, "Invalid PKCS#7 Signature.");
		}
	}

	@Override
	public SignatureStatus getResult() {
		return result;
	}

	/**
	 * Hashes the given bytes of the document that lie inside the signed byte ranges.
	 */
	@Override
	public SignatureStatus update(byte[] buf, int offset, int len) {
		try {
			for (int i = 0; i < byteRanges.size(); i++) {
				ByteRange intersection = CertificateSignatureChecker.intersectRange(offset, len,
						(ByteRange) byteRanges.get(i));
				if (intersection != null) {
					digest.update(buf, intersection.getStart() - offset, intersection.getLength());
				}
			}

			if (offset + len > maxSignedLength) {
				result.setContentAdded(true);
			}
		} catch (Throwable e) {
			result.setDocumentUnmodified(false);
			result.setError(e, "Error Calculating Signature Hash.");
		}
		return result;
	}

	/**
	 * Checks the digest of the bytes given to update against the signed message digest attribute
	 * (or, for adbe.pkcs7.sha1, against the signed content), then the signature over the signed
	 * attributes.
	 */
	@Override
	public SignatureStatus verify() {
		try {
			byte[] hash = digest.digest();
			SignerInformation checked;
			CMSTypedData content = signedData.getSignedContent();
			if (content != null) {
				// adbe.pkcs7.sha1: the signed content is the SHA-1 digest of the byte ranges
				if (!Arrays.equals(hash, (byte[]) content.getContent())) {
					result.setDocumentUnmodified(false);
					return result;
				}
				checked = signer;
			} else {
				checked = new CMSSignedData(Collections.singletonMap(signer.getDigestAlgOID(), hash), contentInfo)
						.getSignerInfos().get(signer.getSID());
			}
			boolean matches = checked.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCertificate));
			result.setDocumentUnmodified(matches);
		} catch (CMSSignerDigestMismatchException e) {
			result.setDocumentUnmodified(false);
		} catch (Throwable e) {
			LicenseChecker.logError(e);
			result.setObjectValid(false);
			result.setError(e, "Unrecognized Signature.");
		} finally {
			// one verify per validate
			digest = null;
		}
		return result;
	}

	/**
	 * Sets up the digest for update, and checks the certificate chain of the signer.
	 */
	@Override
	public SignatureStatus validate() {
		try {
			result.setTested(true);

			if (result.getError() != null) {
				return result;
			}

			if (signerCertificate == null) {
				result.setObjectValid(false);
				result.setError(new GeneralSecurityException("No signer certificate."), "Invalid Certificates.");
				return result;
			}

			String digestOid = signedData.getSignedContent() != null ? AlgorithmOids.getDigestOid("SHA1")
					: signer.getDigestAlgOID();
			digest = MessageDigest.getInstance(digestOid);

			// A chain failure marks only the chain invalid, so signature checking can go on.
			try {
				CertStore store = CertStore.getInstance("Collection",
						new CollectionCertStoreParameters(certificatesAndCrls));
				CertificateChainValidator.validateChain(
						CertificateChainValidator.buildChain(signerCertificate, store), store, null, result);
			} catch (Throwable e) {
				LicenseChecker.logError(e);
				result.setChainValid(false);
				result.setError(e, "Error Validating Certificate Chain.");
			}
		} catch (NoSuchAlgorithmException e) {
			result.setObjectValid(false);
			result.setError(e, "Unable to verify signature algorithm.");
		}
		return result;
	}

	@Override
	public Certificate[] getCertificates() {
		return certificates.toArray(new Certificate[certificates.size()]);
	}
}
