/*
 * Checks a PDF signature that arrives as a DER octet string, with X.509 certificates and a list of
 * signed byte ranges. The constructor parses the signature and the certificates and records the
 * largest range end. validate() has to run next, because it creates SHA-1 and SHA-256 RSA
 * verifiers from the first certificate's key and checks the chain. Document bytes then pass
 * through update(), which sends only the parts inside signed ranges to both verifiers, and
 * verify() accepts a match from either digest. Every outcome builds up in one shared
 * SignatureStatus, which the checking methods return.
 */
package com.solvalio.android.pdf.security;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;

import com.solvalio.android.crypto.LicenseChecker;
import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Implements a object which checks and verifies the contents of
 * PDF signatures.
 */
public class CertificateSignatureChecker implements SignatureChecker {

	/**
	 * Created by validate() and set to null by verify(). Both verifiers receive exactly the same
	 * signed bytes.
	 */
	private Signature sha1Signature;
	private Signature sha256Signature;

	/**
	 * The raw signature value from the octet string, compared by both verifiers.
	 */
	private byte[] signatureBytes;

	private Vector<Certificate> certificates = new Vector<Certificate>();
	/**
	 * Largest end among the byte ranges. Bytes fed past it mark the status as having added
	 * content.
	 */
	private int maxSignedLength = 0;
	private SignatureStatus result = new SignatureStatus();

	private Vector byteRanges;

	public CertificateSignatureChecker(PdfObject certificateObject,
			byte[] signature, Vector byteRanges) {

		try {
			// The signature is read as one ASN.1 octet string, and its contents are the signature
			// value itself.
			ASN1InputStream p7data = new ASN1InputStream(signature);
			ASN1OctetString dsq = (ASN1OctetString) p7data
					.readObject();
			signatureBytes = dsq.getOctets();

			this.byteRanges = byteRanges;
			// For example, ranges ending at 100 and 300 give a maxSignedLength of 300.
			for (int i = 0; i < this.byteRanges.size(); i++) {
				maxSignedLength = Math.max(maxSignedLength,
						((ByteRange) this.byteRanges.get(i)).getEnd());
			}

			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");

			// Certificates come either as an array of strings or as a single string, and each
			// string is parsed as one X.509 certificate. Order is kept, so index 0 is the signer
			// key that validate() uses.
			if (certificateObject instanceof PdfArray) {
				PdfArray certArray = (PdfArray) certificateObject;
				for (int i = 0; i < certArray.size(); i++) {
					PdfString cstr = (PdfString) certArray
							.getObject(i);

					certificates.add((X509Certificate) certFactory
							.generateCertificate(new ByteArrayInputStream(cstr
									.getBytes())));
				}
			} else {
				PdfString cstr = (PdfString) certificateObject;

				certificates.add(certFactory
						.generateCertificate(new ByteArrayInputStream(cstr
								.getBytes())));
			}
		} catch (CertificateException e) {
			// A parsing failure records an error, and validate() later returns early because of
			// it.
			result.setObjectValid(false);
			result.setError(e, "Invalid Certificates.");
		} catch (IOException e) {
			result.setObjectValid(false);
			result.setError(e, "Invalid Signature Digest.");
		}
	}

	/**
	 * Calculates a intersection range.
	 */
	static ByteRange intersectRange(int start, int range, ByteRange brange) {
		// Treats start..start+range as the buffer window and clips brange to it, returning a start
		// and a length. Example: start 50, range 100 and brange 120..300 give start 120 with
		// length 30. A brange that only touches the window at an endpoint gives a zero-length
		// range, not null.
		int end = start + range;
		if (brange.getStart() <= end && brange.getEnd() >= start) {
			int rangeTop = Math.max(start, brange.getStart());
			int rangeBottom = Math.min(end, brange.getEnd());

			return new ByteRange(rangeTop, rangeBottom - rangeTop);
		}

		return null;
	}

	@Override
	public SignatureStatus getResult() {
		return result;
	}

	/**
	 * Updates the signature with bytes from the signed document. Bytes in signed ranges
	 * will be sent to the signature.
	 */
	@Override
	public SignatureStatus update(byte[] buf, int offset, int len) {
		try {
			// intersect the given bytes with each of the available byte ranges.
			for (int i = 0; i < byteRanges.size(); i++) {
				ByteRange intersection = intersectRange(offset, len,
						(ByteRange) byteRanges.get(i));

				if (intersection != null) {
					// Intersection starts are document positions, so subtracting offset turns them
					// into indexes within buf.
					sha1Signature.update(buf, intersection.getStart() - offset,
							intersection.getLength());
					sha256Signature.update(buf, intersection.getStart()
							- offset, intersection.getLength());
				}
			}

			// record whether additional content has been added.
			if (offset + len > maxSignedLength) {
				result.setContentAdded(true);
			}
		} catch (SignatureException e) {
			result.setDocumentUnmodified(false);
			result.setError(e, "Error Calculating Signature Hash.");
		}
        catch (Throwable e) {
            // Any other failure, including verifiers that were never created, is reported the same
            // way.
            result.setDocumentUnmodified(false);
            result.setError(e, "Error Calculating Signature Hash.");
        }

		return result;
	}

	/**
	 * Verify to byte ranges provided to the update method to match the expected signature value.
	 */
	@Override
	public SignatureStatus verify() {
		// SHA-256 is tried when SHA-1 verification throws or returns false.
		try {
			// A match with either digest marks the document unmodified. If SHA-1 throws instead,
			// the catch below tries SHA-256 alone.
			boolean matches = sha1Signature.verify(signatureBytes);
			if (!matches) {
				try {
					matches = sha256Signature.verify(signatureBytes);
				} catch (SignatureException e2) {
					matches = false;
				}
			}
			result.setDocumentUnmodified(matches);
			return result;
		}  catch (SignatureException e) {
			try {
				boolean matches = sha256Signature.verify(signatureBytes);
				result.setDocumentUnmodified(matches);
				return result;
			} catch (SignatureException e1) {
				// The signature object is treated as invalid only when both verifiers throw.
				result.setObjectValid(false);
				result.setError(e1, "Unrecognized Signature.");
			}		
		} catch (Throwable e) {
            LicenseChecker.logError (e);
            result.setDocumentUnmodified(false);
            result.setError(e, "Error Calculating Signature Hash.");
        } finally{
        	// The verifiers are dropped on every path, so a later update() or verify() records an
        	// error unless validate() runs again.
        	sha1Signature = null;
        	sha256Signature = null;
        }

		return result;
	}

	@Override
	public SignatureStatus validate() {

		try {
			// Tested is set first, so even an early return shows that validation ran.
			result.setTested(true);

			// An error from the constructor stops here, and the verifiers are never created.
			if (result.getError() != null) {
				return result;
			}

			Certificate topCert = certificates.get(0);
			PublicKey plainPublicKey = topCert.getPublicKey();
			sha1Signature = Signature.getInstance("SHA1withRSA");
			sha256Signature = Signature.getInstance("SHA256withRSA");

			// Both algorithms are RSA, so a key of another type fails here with
			// InvalidKeyException.
			sha1Signature.initVerify(plainPublicKey);
			sha256Signature.initVerify(plainPublicKey);

			// Chain failures are caught on their own, so they mark only the chain as invalid and
			// the verifiers stay ready for update().
			try {
				CertificateChainValidator.validateChain(certificates, null,
						null, result);
			} catch (Throwable e) {
                LicenseChecker.logError (e);
                result.setChainValid(false);
                result.setError(e, "Error Validating Certificate Chain.");

			}

		} catch (NoSuchAlgorithmException e) {
			result.setObjectValid(false);
			result.setError(e, "Unable to verify signature algorithm.");
		} catch (InvalidKeyException e) {
			result.setObjectValid(false);
			result.setError(e, "Invalid Certificate Key.");
		} catch (Throwable e) {
            LicenseChecker.logError (e);
            result.setObjectValid(false);
            result.setError(e, "Error reading PKCS#1 Signature.");
		}
		return result;
	}

	@Override
	public Certificate[] getCertificates() {
		return certificates != null ? certificates
				.toArray(new Certificate[certificates.size()]) : null;
	}

}
