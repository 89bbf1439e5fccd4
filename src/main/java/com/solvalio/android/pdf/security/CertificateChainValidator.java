package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.pdf.TrustedCertificates;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class CertificateChainValidator {
	/**
	 * Maps each certificate's subject to the certificate. If two certificates share a subject, the
	 * later one replaces the earlier.
	 */
	private static Hashtable indexBySubject(CertStore cs) throws CertStoreException {
		Hashtable subjectCerts = new Hashtable();
		
		Collection<X509Certificate> certs = (Collection<X509Certificate>)cs.getCertificates(null);
		if (certs != null) {
			for (Object cert : certs) {
				X509Certificate cc = (X509Certificate)cert;
				subjectCerts.put(cc.getSubjectX500Principal(), cc);
			}
		}
		
		return subjectCerts;
	}
		
	/**
	 * Returns true if some issuer whose subject matches the target's issuer validates the target
	 * as a one-certificate path. Requires the "BC" provider.
	 */
	private static boolean isIssuedByAny(X509Certificate target, Collection<X509Certificate> issuers) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
		Iterator<X509Certificate> i = issuers.iterator();

		// Attempt to build the certificate chain using BouncyCastle
		CertPathValidator cpv = CertPathValidator.getInstance("PKIX", "BC");
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
		CertPath cp = cf.generateCertPath(Arrays.asList(new Certificate[] {target}));

		while (i.hasNext()) {
			X509Certificate issuer = i.next();
			
			if (!target.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				continue;
			}
			
			// Use the issuer as the only trust anchor
			Set<TrustAnchor> trustAnchors = Collections.singleton(new TrustAnchor(issuer, null));
		    PKIXParameters params = new PKIXParameters(trustAnchors);
		    // Only issuance is checked here. Revocation is handled by the CRL checks in
		    // validateChain.
		    params.setRevocationEnabled(false);
		
		    try {
			    PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult)cpv.validate(cp, params);
			    if (result.getTrustAnchor().getTrustedCert() != null) {
			    	return true;
			    }
		    } catch (CertPathValidatorException e) {
		    }
		}
		
		return false;
	}
	
	/**
	 * Result order: the signing certificate first, and each later element is the issuer of the one
	 * before it. The walk stops at a self-signed certificate, at an issuer missing from the
	 * store, or at an issuer already in the chain.
	 */
	public static Vector buildChain(X509Certificate signingCert, CertStore cs) throws CertStoreException {
		X509Certificate lastCert = null;
		
		// Put the signing certificate into the chain
		Vector certs = new Vector();
		certs.add(signingCert);
		lastCert = signingCert;
		
		Hashtable subjectCerts = indexBySubject(cs);
		
		while (lastCert != null) {
			// A null get issuer (unlikely)
			if (lastCert.getIssuerX500Principal() == null 
					|| 
				// A cert that is signed by itself stops the search
				lastCert.getIssuerX500Principal().equals(lastCert.getSubjectX500Principal())) {
				break;
			}
			
			lastCert = (X509Certificate) subjectCerts.get(lastCert.getIssuerX500Principal());
			if (lastCert == null || certs.contains(lastCert)) break;
			
			certs.add(lastCert);
		}

		return certs;
	}
	
	/**
	 * certs must be non-empty and ordered as buildChain returns it. Expiry, chain and revocation
	 * start true and are cleared by any failure. Identity starts false.
	 */
	public static void validateChain(Vector certs, CertStore cs, Vector crls, SignatureStatus status) {
		// Get the trusted certificates
		Hashtable trustedCerts = TrustedCertificates.getTrustedCertificates();
		
		status.setNotExpired(true);
		status.setChainValid(true);
		status.setNotRevoked(true);
		status.setIdentityVerified(false);
		
		// Set once the last certificate has verified itself
		boolean selfSigned = false;
		
		// Loop through the certificates verifying each time period
		for (int i = 0; i < certs.size(); ++i) {
			X509Certificate cc = (X509Certificate)certs.get(i);
		
			try {
				cc.checkValidity();
			} catch (CertificateException e1) {
				status.setNotExpired(false);
			}
			
			// See if this is the last certificate, then verify itself
			try {
				// This relies on the chain order: each certificate is checked against the public
				// key of the next one.
				if (i + 1 < certs.size()) {
					cc.verify(((X509Certificate)certs.get(i + 1)).getPublicKey());
				} else {
					// The last certificate is verified only when it is self-signed. Otherwise it
					// is checked further against the trusted certificates below.
					if (cc.getSubjectX500Principal().equals(cc.getIssuerX500Principal())) {
						cc.verify(cc.getPublicKey());
						selfSigned = true;
					}
				}
			} catch (GeneralSecurityException e) {
				status.setChainValid(false);
				status.setError(e, "Error Verifying Certificate.");
			}
			
			try {
				// Read in the CRLs from all sources and look for this certificate
				if (cs != null) {
					Collection col = cs.getCRLs(null);
					// CRLs from both the store and the crls list are consulted. A match in either
					// marks the chain as revoked.
					if (col != null  &&  col.size() > 0) {					
						for (Object crl : col) {
							if (((CRL)crl).isRevoked(cc)) {
								status.setNotRevoked(false);
							}
						}
					}
				}
				
				if (crls != null) {
					for (int c = 0; c < crls.size(); ++c) {
						if (((CRL)crls.get(c)).isRevoked(cc)) {
							status.setNotRevoked(false);
						}
					}
				}
			} catch (CertStoreException e) {
				status.setChainValid(false);
				status.setError(e, "Error Reading CRL for Signature.");
			}
			
			// Check if this certificate is trusted
			X509Certificate trustedCert = (X509Certificate) trustedCerts.get(TrustedCertificates.computeKey(cc));
	
			// A trusted entry counts only if the serial number and signature bytes also match, not
			// just the lookup key.
			if (trustedCert != null &&	
				trustedCert.getSerialNumber().equals(cc.getSerialNumber()) &&	
				Arrays.equals(trustedCert.getSignature(), cc.getSignature())) {
				status.setIdentityVerified(true);
			}
		}
		
		// If the identity is not verified yet and the chain is not self-signed, check the last certificate in the chain
		if (!status.getIdentityVerified() && !selfSigned) {
			X509Certificate cc = (X509Certificate) certs.get(certs.size() - 1);
				
			// See if we trust the certificate
			X509Certificate trustedCert = (X509Certificate) trustedCerts.get(TrustedCertificates.computeKey(cc));
			
			if (trustedCert != null &&	
				trustedCert.getSerialNumber().equals(cc.getSerialNumber()) &&	
				Arrays.equals(trustedCert.getSignature(), cc.getSignature())) {
				status.setIdentityVerified(true);
			}
		}
		
		
		// Check for a certificate issued by any of the trusted certificates
		if (!status.getIdentityVerified() && !selfSigned) {
			// Identity is still accepted if a trusted certificate issued the top of an unanchored
			// chain. Errors, including a missing "BC" provider, leave identity unverified.
			X509Certificate cc = (X509Certificate) certs.get(certs.size() - 1);
			try {
				if (isIssuedByAny(cc, trustedCerts.values())) {
					status.setIdentityVerified(true);
				}
			} catch (GeneralSecurityException e) {
				// Ignore
			}
		}
	}
}
