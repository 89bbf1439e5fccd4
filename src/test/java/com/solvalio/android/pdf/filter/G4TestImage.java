/*
 * Draws a 21 by 9 one-bit picture, has the JDK's TIFF writer compress it with CCITT T.6, and reads
 * the TIFF's metadata back to find the coded bytes and copy them out. isBlack both produces the
 * picture and serves as the reference the decoder test compares each decoded pixel against.
 */
package com.solvalio.android.pdf.filter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageOutputStream;

/**
 * A small black-and-white test picture and its CCITT T.6 (G4) coding, made by the JDK's TIFF
 * writer and taken out of the TIFF's single strip.
 */
public class G4TestImage {

	/**
	 * 21 is not a multiple of 8, so each packed row ends in padding bits.
	 */
	public static final int WIDTH = 21, HEIGHT = 9;

	/** A frame, a diagonal and a filled block. */
	public static boolean isBlack(int x, int y) {
		// x == 2 * y walks the diagonal from (0,0) to (16,8); the block covers x 13 to 17 and y 3
		// to 5.
		return x == 0 || y == 0 || x == WIDTH - 1 || y == HEIGHT - 1 || x == 2 * y || (x > 12 && x < 18 && y > 2 && y < 6);
	}

	public static byte[] encode() throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				image.setRGB(x, y, isBlack(x, y) ? 0xFF000000 : 0xFFFFFFFF);

		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Explicit mode must be set before setCompressionType takes effect; the one-bit image type
		// suits the two-level CCITT coding.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("CCITT T.6");
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		byte[] bytes = tiff.toByteArray();

		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
		TIFFDirectory ifd = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		// Only the first value of each field is read, as the start and the length of the coded
		// data within the file bytes.
		int offset = (int) ifd.getTIFFField(273).getAsLong(0);
		int length = (int) ifd.getTIFFField(279).getAsLong(0);
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}
}
