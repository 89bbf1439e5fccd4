package thirdparty.crypto.asn.names;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Attribute types of an X.500 name, as the keys of {@link thirdparty.crypto.cert.SubjectName#valuesOf}.
 */
public final class NameAttributes {
	public static final ASN1ObjectIdentifier COMMON_NAME = BCStyle.CN;
	public static final ASN1ObjectIdentifier ORGANIZATIONAL_UNIT = BCStyle.OU;
	public static final ASN1ObjectIdentifier ORGANIZATION = BCStyle.O;
	public static final ASN1ObjectIdentifier LOCALITY = BCStyle.L;
	public static final ASN1ObjectIdentifier STATE = BCStyle.ST;
	public static final ASN1ObjectIdentifier COUNTRY = BCStyle.C;
	public static final ASN1ObjectIdentifier EMAIL = BCStyle.EmailAddress;

	private NameAttributes() {
	}
}
