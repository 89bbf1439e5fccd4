package thirdparty.crypto.cert;

import org.bouncycastle.asn1.x509.TBSCertificate;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Reads the names of an X.509 certificate.
 */
public final class CertificateNames {
	private CertificateNames() {
	}

	/**
	 * Returns the subject name as it is encoded in the certificate.
	 */
	public static SubjectName subjectOf(X509Certificate certificate) throws CertificateEncodingException {
		return new SubjectName(TBSCertificate.getInstance(certificate.getTBSCertificate()).getSubject());
	}
}
