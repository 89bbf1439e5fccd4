package thirdparty.crypto.cert;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

import java.util.Vector;

/**
 * The subject name of a certificate, read attribute by attribute.
 */
public class SubjectName {
	private final X500Name name;

	SubjectName(X500Name name) {
		this.name = name;
	}

	/**
	 * Returns the values of every attribute of the given type, in the order of the name, as
	 * strings. The vector is empty when the name has no such attribute.
	 */
	public Vector<String> valuesOf(ASN1ObjectIdentifier type) {
		Vector<String> values = new Vector<String>();
		for (RDN rdn : name.getRDNs()) {
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
				if (type.equals(atv.getType())) {
					ASN1Encodable value = atv.getValue();
					values.add(value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString());
				}
			}
		}
		return values;
	}
}
