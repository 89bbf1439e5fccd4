package asn1.der.types;

/**
 * A DER OCTET STRING.
 */
public class OctetValue {
	private final byte[] value;

	OctetValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Returns the octets of the string.
	 */
	public byte[] getValue() {
		return value;
	}
}
