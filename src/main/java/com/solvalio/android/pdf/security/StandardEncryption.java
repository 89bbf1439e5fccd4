/*
 * Opens a PDF protected by the Standard security handler. The constructor checks the Filter name,
 * then authenticate() looks for a file key: it tries the blank password first, then each supplied
 * password as the owner password and then as the user password. The key check depends on R:
 * revision 2 uses one MD5 hash and one RC4 pass, while revision 3 and above add 50 MD5 rounds and
 * twenty RC4 passes with XOR-varied keys. The key that is found builds the stream and string
 * Encryptors according to V. The encrypt dictionary and the document ID are shared state read by
 * every key step.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.PdfSyntaxException;
import com.solvalio.android.pdf.PermissionFlags;
import com.solvalio.android.pdf.ValueListProvider;
import com.solvalio.android.pdf.filter.Md5Digest;
import com.solvalio.android.pdf.filter.Rc4Cipher;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdf.stream.PdfBoolean;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfInteger;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.util.StringProvider;

import java.util.Arrays;

/**
 * Encryption handler for the Standard security handler.
 */
public class StandardEncryption {
	private final static PdfName STANDARD_FILTER = new PdfName("Standard");
	private final static PdfInteger FLAG_ALLOW_PRINT = new PdfInteger(2);
	private final static PdfInteger FLAG_ALLOW_MODIFY = new PdfInteger(4);
	private final static PdfInteger FLAG_ALLOW_COPY = new PdfInteger(3);
	private final static PdfInteger FLAG_ALLOW_ANNOTATE = new PdfInteger(4);
	private final static PdfInteger FLAG_ALLOW_FORMS = new PdfInteger(128);

	private PdfDictionary encryptDict;
	/**
	 * Mixed into each key hash when it is not null. A null ID is simply left out.
	 */
	private byte[] documentId;

	/**
	 * 32 padding bytes that fill out short passwords, and the value a revision-2 U entry must
	 * decrypt to. Padding an empty password yields exactly these bytes, so passing them tests the
	 * blank password.
	 */
	private static final byte[] PAD_BYTES = new byte[] { 0x28, (byte) 0xBF,
			0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56,
			(byte) 0xFF, (byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6,
			(byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C, (byte) 0xA9,
			(byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };
	/**
	 * For V 1 or 2 both fields hold the same RC4 filter; for V 4 each one comes from its own crypt
	 * filter.
	 */
	private Encryptor streamFilter, stringFilter;
	/**
	 * True only when a supplied password worked as the owner password. It is passed on to the
	 * permission flags.
	 */
	private boolean userPasswordValid;

	public StandardEncryption(PdfDictionary encryptDict,
			ValueListProvider passwordProvider, byte[] newDocID)
			throws PdfException {
		documentId = newDocID;
		userPasswordValid = false;

		this.encryptDict = encryptDict;

		PdfObject filterName = encryptDict.get("Filter");
		// Only the Standard handler is handled. Any other filter name stops construction before
		// authentication.
		if (!filterName.isName(STANDARD_FILTER.getName()))
			throw new PdfException("Unsupported encryption filter: "
					+ filterName.toString());

		// Authentication runs in the constructor, so a finished object always has both filters
		// set. Otherwise construction threw.
		authenticate(passwordProvider);
	}

	private Encryptor createFilter(String filterKey, PdfDictionary cryptFilters,
			byte[] fileKey) throws PdfException {
		Encryptor filter;

		// A missing or Identity filter name means that kind of data passes through unencrypted.
		PdfName filterName = (PdfName) encryptDict.get(filterKey);
		if (filterName == null
				|| filterName.getName().equalsIgnoreCase("Identity"))
			filter = new PassthroughEncryptor();
		else {
			PdfDictionary dict = (PdfDictionary) cryptFilters.get(filterName
					.getName());
			if (dict == null) {
				throw new PdfException("Missing filter dictionary: "
						+ filterName.getName());
			} else {
				int keyLen = PdfValueUtils.toInt(dict.get("Length"));

				// work around for dictionaries that use the Length value in
				// bytes rather than bits.
				if (keyLen == 0 || keyLen == 16)
					keyLen = 128;

				// CFM picks the cipher: None or absent passes data through, V2 gives RC4 and AESV2
				// gives AES. Each gets the key length in bits and the file key.
				PdfName algo = (PdfName) dict.get("CFM");
				if (algo == null || algo.isName("None")) {
					filter = new PassthroughEncryptor();
				} else if (algo.isName("V2")) {
					filter = new Rc4Filter(keyLen, fileKey);
				} else if (algo.isName("AESV2")) {
					filter = new AesCipher(keyLen, fileKey);
				} else {
					throw new PdfException("Unrecognized encryption method: "
							+ algo.getName());
				}
			}
		}

		return filter;
	}

	private void useRc4Filters(int keyLen, byte[] fileKey) {
		streamFilter = new Rc4Filter(keyLen, fileKey);
		stringFilter = streamFilter;
	}

	private void authenticate(ValueListProvider passwordProvider)
			throws PdfException {
		byte[] fileKey = null;

		// first try for a blank password.
		fileKey = checkPassword(PAD_BYTES);
		// The blank password failed, and without a provider there is nothing else to try.
		if (fileKey == null) {
			if (passwordProvider == null)
				throw new PdfSyntaxException("Document Protected");

			String passwords[] = passwordProvider.getNames();
			if (passwords != null) {
				// The loop stops at the first password that yields a key. Null and empty entries
				// are skipped because the blank case was already tried.
				for (int i = 0; i < passwords.length && fileKey == null; i++) {
					// try supplied password.
					if (passwords[i] != null && passwords[i].length() > 0) {
						// try the password as owner password
						fileKey = computeUserKey(passwords[i].getBytes());
						// Set before the user-password attempt, so it is true only when the owner
						// path produced the key.
						userPasswordValid = fileKey != null;

						if (fileKey == null) {
							// try the password as user password
							fileKey = checkPassword(passwords[i].getBytes());
						}
					}
				}
			}

			// if we still could not find a valid password, bail out.
			if (fileKey == null)
				throw new PdfException(StringProvider
						.getString("invalidpassword"));
		}

		// Length here is in bits, and 0 becomes 40.
		int keyLen = PdfValueUtils.toInt(encryptDict.getExact("Length"));
		if (keyLen == 0)
			keyLen = 40;

		// V chooses the filter setup. Values other than 1, 2 and 4 are rejected, after the
		// password has already been accepted.
		int algoId = PdfValueUtils.toInt(encryptDict.get("V"));
		switch (algoId) {
		case 1:
		case 2:
			useRc4Filters(keyLen, fileKey);
			break;
		case 4:
			useCryptFilters(keyLen, fileKey);
			break;
		default:
			throw new PdfException("Unknown encryption algorithm: " + algoId);
		}
	}

	/**
	 * Treats the password as the owner password. Its padded MD5 hash, strengthened for revision 3
	 * and above, is the RC4 key that decrypts O, and the decrypted bytes are then checked as a
	 * user password. Example: a Length of 128 gives a 16-byte key, and no Length gives 5 bytes.
	 */
	private byte[] computeUserKey(byte[] password) {
		int keyLenBits = PdfValueUtils.toInt(encryptDict.getExact("Length"));
		int keyLen = keyLenBits / 8;

		// default to a 5 byte key when no length is given.
		if (keyLen == 0)
			keyLen = 5;

		// the user key is the encryption key used to decrypt the document.
		// we try and look it back at this by reversing the encryption
		// process on the O key. we need the file ID to sucessfully
		// decrypt these documents.

		// 1 - pad the password to 32 bytes
		byte[] pwBytes = padPassword(password, PAD_BYTES);

		Md5Digest md5 = new Md5Digest();
		md5.writeBytes(pwBytes, 0, 32);

		// 2 - calculate its MD5 Digest
		byte[] hash = md5.digest();

		// for revision 3 and above, run 50 recursive MD5 hashes.
		int revision = PdfValueUtils.toInt(encryptDict.get("R"));
		if (revision >= 3) {
			// Each round hashes only the first keyLen bytes of the previous hash.
			hash = md5Rounds(hash, keyLen, 50);
		}

		PdfString oEntry = (PdfString) encryptDict.get("O");
		byte[] uKey = oEntry.getBytes();

		if (revision == 2) {
			// Revision 2 decrypts O with one RC4 pass using the hash as key.
			Rc4Cipher cipher = new Rc4Cipher(hash, 0, keyLen);
			byte[] output = new byte[uKey.length];
			cipher.process(uKey, output);
			uKey = output;

			return checkUserKeyRev2(uKey);
		} else {
			// Undoes the twenty passes in reverse order, XORing each hash byte with 19 down to 0.
			// The clone leaves the O string's bytes untouched, because decryption happens in
			// place.
			byte[] decrypt = uKey.clone();
			for (int i = 19; i >= 0; i--) {
				byte[] iKey = new byte[hash.length];
				for (int j = 0; j < hash.length; j++) {
					iKey[j] = (byte) ((hash[j] & 0xFF) ^ i);
				}

				Rc4Cipher cipher = new Rc4Cipher(iKey, 0, keyLen);
				cipher.process(decrypt, decrypt);
			}

			return checkUserKeyRev3(decrypt);
		}
	}

	/**
	 * Example: with keyLen 5, each round digests 5 bytes of the previous 16-byte hash and produces
	 * a new 16-byte digest.
	 */
	private byte[] md5Rounds(byte[] hash, int keyLen, int roundCount) {
		for (int i = 0; i < roundCount; i++) {
			Md5Digest digest = new Md5Digest();
			digest.writeBytes(hash, 0, keyLen);
			hash = digest.digest();
		}
		return hash;
	}

	/**
	 * Always returns 32 bytes. A 10-byte password is followed by the first 22 pad bytes, and
	 * passwords of 32 bytes or more are cut to 32.
	 */
	private byte[] padPassword(byte[] password, byte[] padBytes) {
		byte[] pwBytes = new byte[32];

		// if the password is greater than 32 bytes, just clip the password.
		if (password.length >= 32) {
			System.arraycopy(password, 0, pwBytes, 0, 32);
		}
		// if the password is less than 32 bytes, append the padding to it.
		else {
			System.arraycopy(password, 0, pwBytes, 0, password.length);

			System.arraycopy(padBytes, 0, pwBytes, password.length, 32
					- password.length);
		}

		return pwBytes;
	}

	/**
	 * Works on a copy, applying roundCount RC4 passes keyed by hash XOR 1, 2 and so on up to
	 * roundCount. After a first pass with the plain key, this matches the 0..19 key schedule that
	 * computeUserKey runs in reverse.
	 */
	private byte[] rc4Rounds(byte[] data, byte[] hash, int keyLen,
			int roundCount) {
		byte[] output = new byte[data.length];
		System.arraycopy(data, 0, output, 0, data.length);

		for (int i = 1; i <= roundCount; i++) {
			byte[] iKey = new byte[hash.length];
			for (int j = 0; j < hash.length; j++) {
				iKey[j] = (byte) ((hash[j] & 0xFF) ^ i);
			}

			Rc4Cipher cipher = new Rc4Cipher(iKey, 0, keyLen);
			cipher.process(output, output);
		}

		return output;
	}

	private void useCryptFilters(int keyLen, byte[] fileKey)
			throws PdfException {
		// V 4 requires CF, and the StmF and StrF names are looked up in it.
		PdfDictionary cryptFilters = (PdfDictionary) encryptDict.get("CF");
		if (cryptFilters == null)
			throw new PdfException("Missing CF dictionary.");

		streamFilter = createFilter("StmF", cryptFilters, fileKey);
		stringFilter = createFilter("StrF", cryptFilters, fileKey);
	}

	/**
	 * Tests a password as the user password, choosing the algorithm by R. Returns the file key, or
	 * null.
	 */
	private byte[] checkPassword(byte[] password) {
		int revision = PdfValueUtils.toInt(encryptDict.get("R"));

		if (revision >= 3) {
			return checkUserKeyRev3(password);
		} else {
			return checkUserKeyRev2(password);
		}
	}

	/**
	 * The MD5 input is the padded password, the padded O, P as four bytes with the lowest byte
	 * first, and the ID. The hash is then used with a key length of 5 to RC4-decrypt U, and the
	 * full 16-byte hash is returned as the key.
	 */
	private byte[] checkUserKeyRev2(byte[] password) {
		Md5Digest digest = new Md5Digest();

		byte[] pwBytes = padPassword(password, PAD_BYTES);
		digest.writeBytes(pwBytes, 0, 32);

		PdfString ownerString = (PdfString) encryptDict.get("O");
		byte[] ownerBytes = padPassword(ownerString.getBytes(), PAD_BYTES);
		digest.update(ownerBytes);

		int permissions = PdfValueUtils.toInt(encryptDict.get("P"));
		// Example: P of -4 (0xFFFFFFFC) is written as FC FF FF FF.
		for (int i = 0; i < 4; i++) {
			digest.writeByte((byte) permissions);
			permissions >>>= 8;
		}

		if (documentId != null)
			digest.update(documentId);

		byte[] hash = digest.digest();
		PdfString userStr = (PdfString) encryptDict.get("U");
		byte[] uKey = userStr.getBytes();
		byte[] result = new byte[uKey.length];

		Rc4Cipher cipher = new Rc4Cipher(hash, 0, 0x05);
		cipher.process(uKey, result);

		// The decrypted U must equal the pad bytes exactly, length included, for the key to be
		// accepted.
		return (Arrays.equals(result, PAD_BYTES)) ? hash : null;
	}

	/**
	 * Builds the key from the padded password, the padded O, P and the ID, adding four 0xFF bytes
	 * when metadata is left unencrypted, then runs 50 MD5 rounds. The first keyLen bytes become
	 * the file key.
	 */
	private byte[] checkUserKeyRev3(byte[] password) {
		// 1 - pad the password to 32 bytes
		byte[] pwBytes = padPassword(password, PAD_BYTES);

		Md5Digest digest = new Md5Digest();
		digest.writeBytes(pwBytes, 0, 32);

		PdfString ownerString = (PdfString) encryptDict.get("O");
		byte[] ownerBytes = padPassword(ownerString.getBytes(), PAD_BYTES);
		digest.update(ownerBytes);

		int permissions = PdfValueUtils.toInt(encryptDict.get("P"));
		digest.writeByte((byte) (permissions & 0xFF));
		digest.writeByte((byte) ((permissions >> 8) & 0xFF));
		digest.writeByte((byte) ((permissions >> 16) & 0xFF));
		digest.writeByte((byte) (permissions >> 24));

		if (documentId != null)
			digest.update(documentId);

		PdfBoolean encryptMetadata = (PdfBoolean) encryptDict
				.get("EncryptMetadata");
		// EncryptMetadata defaults to true when absent, so the extra bytes are added only when it
		// is explicitly false.
		boolean shouldEncryptMetadata = encryptMetadata != null ? encryptMetadata
				.getValue() : true;
		if (!shouldEncryptMetadata) {
			digest.writeByte((byte) 0xFF);
			digest.writeByte((byte) 0xFF);
			digest.writeByte((byte) 0xFF);
			digest.writeByte((byte) 0xFF);
		}
		byte[] key = digest.digest();

		int keyLenBits = PdfValueUtils.toInt(encryptDict.getExact("Length"));
		int keyLen = keyLenBits / 8;
		// default to a 5 byte key when no length is given.
		if (keyLen == 0)
			keyLen = 5;

		key = md5Rounds(key, keyLen, 50);

		byte[] iKey = new byte[keyLen];
		System.arraycopy(key, 0, iKey, 0, keyLen);

		// The check value is MD5 of the pad bytes and the ID, encrypted twenty times. Only its 16
		// bytes are compared with the first 16 bytes of U, and the rest of U is ignored.
		digest = new Md5Digest();
		digest.update(PAD_BYTES);

		if (documentId != null)
			digest.update(documentId);

		Rc4Cipher cipher = new Rc4Cipher(iKey, 0, keyLen);
		byte[] output = new byte[16];
		cipher.process(digest.digest(), output);

		key = rc4Rounds(output, iKey, keyLen, 19);

		PdfString uKeyStr = (PdfString) encryptDict.get("U");
		byte[] uKey = uKeyStr.getBytes();
		byte[] uKeyBytes = new byte[16];
		System.arraycopy(uKey, 0, uKeyBytes, 0, 16);

		return (Arrays.equals(key, uKeyBytes)) ? iKey : null;
	}

	/**
	 * Revision 3 and above use the base flag class, and older revisions the paired mapping in
	 * AllowedPermissions. Both receive the owner flag from authentication.
	 */
	public PermissionFlags createSecurityHandler() {
		if (getRevision() >= 3)
			return new PermissionFlags(getPermissions(), userPasswordValid);
		else
			return new AllowedPermissions(getPermissions(), userPasswordValid);
	}

	public int getPermissions() {
		// Returns the raw P value, whose bits the permission classes interpret.
		return PdfValueUtils.toInt(encryptDict.get("P"));
	}

	public int getRevision() {
		return PdfValueUtils.toInt(encryptDict.get("R"));
	}

	public Encryptor getStreamFilter() {
		return streamFilter;
	}

	public Encryptor getStringFilter() {
		return stringFilter;
	}
}
