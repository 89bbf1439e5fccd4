/*
 * Builds one small PDF-like file for the whole class, signs its two byte ranges in two CMS forms,
 * and feeds the file to Pkcs7SignatureChecker in 100-byte chunks to see how verify() reports
 * appended bytes and changed signed bytes. makeFile sets up the file, the ranges and the signer as
 * static state before either test runs. Each call to check makes a new checker over that state.
 */
package com.solvalio.android.signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvalio.android.pdf.SignatureStatus;
import com.solvalio.android.pdf.security.ByteRange;
import com.solvalio.android.pdf.security.Pkcs7SignatureChecker;
import com.solvalio.android.pdf.security.SecurityInitializer;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Vector;

/**
 * Pkcs7SignatureChecker over bytes made here, fed in chunks the way the form feeds a loaded file:
 * the rules that a signed PDF made by this app does not reach.
 */
public class Pkcs7SignatureCheckerTest {
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static TestSigner signer;
	private static byte[] file;
	private static Vector<ByteRange> ranges = new Vector<ByteRange>();

	@BeforeClass
	public static void makeFile() throws Exception {
		SecurityInitializer.initialize();
		signer = new TestSigner(dir.getRoot());
		signer.trust();

		// The /Contents hex value between head and tail is left out of the ranges. The /ByteRange
		// array in the text stays empty, because the checker takes its ranges from the list passed
		// in.
		String head = "%PDF-1.7\n1 0 obj (signed text) endobj\n2 0 obj << /Contents <";
		String tail = "> /ByteRange [] >>\ntrailer << >>\n%%EOF\n";
		char[] zeros = new char[8192];
		Arrays.fill(zeros, '0');
		// ISO-8859-1 maps each char to one byte, so string lengths here equal byte offsets in the
		// file.
		file = (head + new String(zeros) + tail).getBytes(StandardCharsets.ISO_8859_1);
		// contentsEnd is the offset of the '>' after the zeros. With a 60-byte head and a 39-byte
		// tail the file is 8291 bytes long. The ranges come out as (0, 59) and (8253, 38), which
		// leave out the '<', the 8192 zeros and the '>'.
		int contentsEnd = head.length() + zeros.length;
		ranges.add(new ByteRange(0, head.length() - 1));
		ranges.add(new ByteRange(contentsEnd + 1, file.length - contentsEnd - 1));
	}

	/**
	 * validate must report no error before any bytes are fed. update then receives each chunk with
	 * its file offset and length, and verify is called last. For the 8301-byte padded file this
	 * means 83 full chunks and one of 1 byte.
	 */
	private static SignatureStatus check(byte[] signature, byte[] data) {
		Pkcs7SignatureChecker checker = new Pkcs7SignatureChecker(signature, ranges);
		assertNull(checker.validate().getError());
		for (int off = 0; off < data.length; off += 100) {
			int len = Math.min(100, data.length - off);
			checker.update(Arrays.copyOfRange(data, off, off + len), off, len);
		}
		return checker.verify();
	}

	@Test
	public void bytesAppendedAfterTheSignedRangesAreAddedContentNotAChange() throws Exception {
		// The signature covers only the two ranges, written in order.
		Pkcs7Signer p7 = new Pkcs7Signer(signer.credentials, null, "SHA256", false);
		for (ByteRange r : ranges) {
			p7.write(file, r.getStart(), r.getLength());
		}
		byte[] signature = p7.generatePkcs7();

		// The copy is padded with 10 zero bytes past offset 8290, where the second range ends. So
		// every signed byte is unchanged, and the status must be not valid yet free of problems.
		SignatureStatus status = check(signature, Arrays.copyOf(file, file.length + 10));
		assertFalse(status.isValid());
		assertFalse(status.hasProblems());
	}

	@Test
	public void sha1SubFilterSignsTheDigestOfTheRanges() throws Exception {
		// adbe.pkcs7.sha1: the SHA-1 digest of the byte ranges is the signed content
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		for (ByteRange r : ranges) {
			sha1.update(file, r.getStart(), r.getLength());
		}
		// The signed content is the 20-byte SHA-1 digest, encapsulated in the CMS structure
		// (generate with true), and is signed with SHA256withRSA. The signer's certificate is
		// carried along.
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
				.build()).build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.credentials.getPrivateKey()),
				signer.certificate));
		generator.addCertificate(new JcaX509CertificateHolder(signer.certificate));
		byte[] signature = generator.generate(new CMSProcessableByteArray(sha1.digest()), true).getEncoded();

		assertTrue(check(signature, file).isValid());

		byte[] changed = file.clone();
		// Offset 12 lies inside the first range (0..58), so the digest of the ranges no longer
		// matches the signed content.
		changed[12] ^= 1;
		SignatureStatus status = check(signature, changed);
		assertFalse(status.isValid());
		assertTrue(status.hasProblems());
	}
}
