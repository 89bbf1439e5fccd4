/*
 * Writes small PDFs with the nested PdfWriter, using a hand-built TrueType font, a CFF table cut
 * from a bundled font file and a JPEG made with ImageIO. It opens them from temporary files
 * through PdfDocument and renders each page by replaying the CanvasRecorder from renderBitmap onto
 * a bitmap the page's size. Checks given in PDF coordinates flip y as the bitmap height minus y,
 * because PDF y runs up. The tests also cover the extents of text search matches, flattening an
 * annotation and then saving, and a blank document created from scratch.
 */
package com.solvalio.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.solvalio.android.pdf.QuadShape;
import com.solvalio.android.pdf.content.CanvasRecorder;
import com.solvalio.android.pdfViewer.font.FontEntry;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Opens PDFs written here through render.PdfDocument and checks the pixels of rendered pages.
 * The demo watermark (light grey at half opacity) crosses every page, so colours are checked by
 * their dominant channel and ink by darkness.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfDocumentRenderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setAssets() {
		// as PdfView does before the first page is drawn
		FontEntry.assetManager = RuntimeEnvironment.getApplication().getAssets();
	}

	@Test
	public void opensEveryPageWithItsSize() throws Exception {
		// The page sizes come from each MediaBox in samplePdf: page 0 is 200 x 100, page 1 is 150
		// x 150 and page 4 is 100 x 50.
		PdfDocument doc = open(samplePdf());
		assertEquals(7, doc.getPageCount());
		assertEquals(200f, doc.getPage(0).getWidth(), 0.01f);
		assertEquals(100f, doc.getPage(0).getHeight(), 0.01f);
		assertEquals(150f, doc.getPage(1).getWidth(), 0.01f);
		assertEquals(50f, doc.getPage(4).getHeight(), 0.01f);
	}

	@Test
	public void drawsFilledPathAndStandardFontText() throws Exception {
		// Page 0 is 100 high, so the PDF point (20, 20) is bitmap row 80, inside the red rectangle
		// 10..60 x 10..40, while x = 70 lies past its right edge.
		Bitmap bm = render(open(samplePdf()).getPage(0));
		// red rectangle 10..60 x 10..40 (PDF y up)
		assertRed(bm.getPixel(20, 100 - 20));
		assertWhite(bm.getPixel(70, 100 - 20));
		// Helvetica "HH" at 60pt from (100,30); the first H: left stem at x 105..110, counter at 111..133 above
		// the bar (y 49..55)
		assertDark(bm.getPixel(107, 100 - 50));
		assertWhite(bm.getPixel(122, 100 - 66));
		// Row 10 is PDF y 90, above the top of the H. The cap height of about 0.718 em at 60pt,
		// drawn from baseline 30, ends near y 73.
		assertWhite(bm.getPixel(107, 100 - 90));
		// the second "H" follows at the advance of the first (722/1000 em): its left stem at x 148..153
		assertDark(bm.getPixel(150, 100 - 50));
	}

	@Test
	public void drawsGlyphOfEmbeddedTrueTypeFont() throws Exception {
		// the font's one glyph is a square 100..800 x 0..700: at 100pt from (20,20) it fills
		// 30..100 x 20..90, where a substituted "A" would leave corners blank
		Bitmap bm = render(open(samplePdf()).getPage(1));
		// Page 1 is 150 high, and assertSquareInked flips y with the bitmap's own height.
		assertSquareInked(bm, 30, 20, 100, 90);
	}

	@Test
	public void drawsGlyphOfEmbeddedCffFont() throws Exception {
		// ZapfDingbats' a71 (code 'n' of its built-in encoding) is a black square, about
		// 35..726 x 0..691: at 100pt from (20,20) it fills 23.5..92.6 x 20..89
		Bitmap bm = render(open(samplePdf()).getPage(2));
		assertSquareInked(bm, 24, 20, 92, 89);
	}

	@Test
	public void drawsType0FontThroughIdentityCMap() throws Exception {
		// the TrueType square as a CIDFontType2 under Identity-H: code <0001> is CID and glyph 1
		Bitmap bm = render(open(samplePdf()).getPage(5));
		// This is the same square as on page 1, so the same bounds hold. /W gives CID 1 the width
		// 900, and font descriptor 23 supplies the same font file.
		assertSquareInked(bm, 30, 20, 100, 90);
	}

	@Test
	public void drawsFormXObjectThroughItsMatrix() throws Exception {
		// the form fills 10..40 in its own space and its Matrix moves it by (50,50)
		Bitmap bm = render(open(samplePdf()).getPage(6));
		// The form's Matrix moves its 10..40 square to 60..90, so (75, 75) is inside it. (25, 25),
		// where the square would fall without the matrix, must stay white.
		assertEquals(Color.GREEN, dominant(bm.getPixel(75, 100 - 75)));
		assertWhite(bm.getPixel(25, 100 - 25));
	}

	@Test
	public void drawsRgbAndJpegImages() throws Exception {
		PdfDocument doc = open(samplePdf());
		// The cm operator stretches the 2 x 2 image over the whole 100 x 100 page with its first
		// row at the top. The bitmap's top-left quarter is therefore red, then green to its right,
		// with blue and white in the bottom row. These checks use bitmap coordinates directly.
		Bitmap rgb = render(doc.getPage(3));
		assertRed(rgb.getPixel(25, 25));
		assertEquals(Color.GREEN, dominant(rgb.getPixel(75, 25)));
		assertEquals(Color.BLUE, dominant(rgb.getPixel(25, 75)));
		assertWhite(rgb.getPixel(75, 75));

		// JPEG is lossy, so the solid blue image is checked by its dominant channel at two points
		// across the 100 x 50 page.
		Bitmap jpeg = render(doc.getPage(4));
		assertEquals(Color.BLUE, dominant(jpeg.getPixel(20, 25)));
		assertEquals(Color.BLUE, dominant(jpeg.getPixel(80, 25)));
	}

	@Test
	public void strokesAClippingPathBeforeClipping() throws Exception {
		PdfWriter w = new PdfWriter();
		w.add(1, "<< /Type /Catalog /Pages 2 0 R >>");
		w.add(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		w.add(3, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 4 0 R >>");
		// W marks the rectangle as the clip, but the clip only takes effect after S has painted
		// it. The 10-wide stroke is therefore drawn whole, and only the later red fill is cut to
		// 30..70.
		w.stream(4, "", ascii("0 0 1 RG 10 w 30 30 40 40 re W S 1 0 0 rg 0 0 100 100 re f"));
		Bitmap bm = render(open(w.toBytes()).getPage(0));
		// the 10 wide stroke covers 25..75 whole; only the fill after it is clipped to 30..70
		int edge = bm.getPixel(27, 100 - 50);
		assertEquals("outer half of the stroke: " + Integer.toHexString(edge), Color.BLUE, dominant(edge));
		assertRed(bm.getPixel(50, 100 - 50));
		assertWhite(bm.getPixel(15, 100 - 50));
	}

	@Test
	public void paintsAShadingWhereNoClipIsSet() throws Exception {
		// C0 and C1 are both blue and both ends are extended, so any painted pixel is blue. With
		// no clip set, sh paints the whole page, which the centre pixel shows.
		PdfWriter w = new PdfWriter();
		w.add(1, "<< /Type /Catalog /Pages 2 0 R >>");
		w.add(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		w.add(3, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 4 0 R /Resources << /Shading"
				+ " << /Sh1 << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 100 0] /Extend [true true]"
				+ " /Function << /FunctionType 2 /Domain [0 1] /C0 [0 0 1] /C1 [0 0 1] /N 1 >> >> >> >> >>");
		w.stream(4, "", ascii("/Sh1 sh"));
		Bitmap bm = render(open(w.toBytes()).getPage(0));
		assertEquals(Color.BLUE, dominant(bm.getPixel(50, 50)));
	}

	@Test
	public void searchMatchOfAnEmbeddedFontReachesItsDescent() throws Exception {
		// page 2's TrueType square: its box starts at the baseline, so the descent comes from the
		// descriptor (/Descent -200). At 100pt the match spans the ascent (70) and the descent (20).
		List<QuadShape> found = open(samplePdf()).getPage(1).searchText("A");
		assertEquals(1, found.size());
		assertEquals(90, extent(found.get(0), false), 0.5);
	}

	@Test
	public void searchMatchKeepsTheWidthsOfAFontUsedAtASecondSize() throws Exception {
		// Helvetica with /Widths [1000] for "H": at 40pt "HH" spans 80, where Helvetica's own
		// advance (722) would give 58. The font is loaded at 10pt first, so 40pt is a resized copy.
		PdfWriter w = new PdfWriter();
		w.add(1, "<< /Type /Catalog /Pages 2 0 R >>");
		w.add(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		w.add(3, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 4 0 R"
				+ " /Resources << /Font << /F1 5 0 R >> >> >>");
		// The first Tf loads F1 at 10pt, and the second asks for 40pt. The two-character match
		// should then span 2 x 1000/1000 x 40 = 80 units.
		w.stream(4, "", ascii("BT /F1 10 Tf 10 10 Td (H) Tj /F1 40 Tf 0 40 Td (HH) Tj ET"));
		w.add(5, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /FirstChar 72 /LastChar 72 /Widths [1000] >>");
		List<QuadShape> found = open(w.toBytes()).getPage(0).searchText("HH");
		assertEquals(1, found.size());
		assertEquals(80, extent(found.get(0), true), 1);
	}

	@Test
	public void flattenedAnnotationFillsItsRect() throws Exception {
		// the appearance's 20x20 box is scaled by 2 into the Rect 50..90, as applying annotations
		// to the pages before a save does
		PdfWriter w = new PdfWriter();
		w.add(1, "<< /Type /Catalog /Pages 2 0 R >>");
		w.add(2, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		w.add(3, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Annots [4 0 R] >>");
		w.add(4, "<< /Type /Annot /Subtype /Square /Rect [50 50 90 90] /C [1 0 0] /AP << /N 5 0 R >> >>");
		w.stream(5, "/Type /XObject /Subtype /Form /BBox [0 0 20 20]", ascii("1 0 0 rg 0 0 20 20 re f"));
		PdfDocument doc = open(w.toBytes());
		// The annotation is drawn into the page before saveAs. Rendering the reopened file then
		// checks the result that was written to disk, not the document held in memory.
		doc.getPage(0).drawAnnotations(true);
		File out = tmp.newFile("flat.pdf");
		doc.saveAs(out.getPath());

		Bitmap bm = render(new PdfDocument(out.getPath(), null).getPage(0));
		// With y flipped, these are the PDF points (55, 55) and (85, 85) inside the Rect 50..90,
		// and (45, 45) just outside it.
		assertRed(bm.getPixel(55, 100 - 55));
		assertRed(bm.getPixel(85, 100 - 85));
		assertWhite(bm.getPixel(45, 100 - 45));
	}

	@Test
	public void createsBlankDocumentWithPageAndSavesIt() throws Exception {
		PdfDocument doc = new PdfDocument();
		// The arguments are width then height, as the assertions on the reread page show.
		doc.addPage(300, 400);
		File out = tmp.newFile("blank.pdf");
		doc.saveAs(out.getPath());

		PdfDocument reread = new PdfDocument(out.getPath(), null);
		assertEquals(1, reread.getPageCount());
		assertEquals(300f, reread.getPage(0).getWidth(), 0.01f);
		assertEquals(400f, reread.getPage(0).getHeight(), 0.01f);
		assertWhite(render(reread.getPage(0)).getPixel(20, 20));
	}

	// --- helpers ---

	private PdfDocument open(byte[] pdf) throws Exception {
		// newFile with no name makes a fresh unique file, so one test can open several PDFs
		// without them overwriting each other.
		File f = tmp.newFile();
		Files.write(f.toPath(), pdf);
		return new PdfDocument(f.getPath(), null);
	}

	/** The match's width (across) or height, from its points. */
	private static float extent(QuadShape match, boolean across) {
		// Starting from the largest and smallest floats lets the first point set both bounds. A
		// match with no points would give negative infinity.
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (PointF p : match.getPoints()) {
			min = Math.min(min, across ? p.x : p.y);
			max = Math.max(max, across ? p.x : p.y);
		}
		return max - min;
	}

	private static Bitmap render(PdfPage page) throws Exception {
		CanvasRecorder rec = (CanvasRecorder) page.renderBitmap();
		// The size is rounded up, so a fractional page size still gets a row or column for its
		// last partial pixel.
		Bitmap bm = Bitmap.createBitmap((int) Math.ceil(page.getWidth()), (int) Math.ceil(page.getHeight()),
				Bitmap.Config.ARGB_8888);
		rec.replay(new Canvas(bm));
		return bm;
	}

	/** Checks the corners and the centre of a rectangle given in PDF coordinates (page 150 high). */
	private static void assertSquareInked(Bitmap bm, int x0, int y0, int x1, int y1) {
		int h = bm.getHeight();
		// Each check point is inset 5 from a corner, plus the centre. For the square 30, 20, 100,
		// 90 on a 150-high page these are (35, 125), (95, 125), (35, 65), (95, 65) and (65, 95).
		int[][] points = { { x0 + 5, y0 + 5 }, { x1 - 5, y0 + 5 }, { x0 + 5, y1 - 5 }, { x1 - 5, y1 - 5 },
				{ (x0 + x1) / 2, (y0 + y1) / 2 } };
		for (int[] p : points)
			assertDark(bm.getPixel(p[0], h - p[1]));
		// The white checks fall 15 units right of the right edge at mid-height and 12 units above
		// the top edge at mid-width. For the square above these are (115, 95) and (65, 48).
		assertWhite(bm.getPixel(x1 + 15, h - (y0 + y1) / 2));
		assertWhite(bm.getPixel((x0 + x1) / 2, h - (y1 + 12)));
	}

	private static void assertDark(int c) {
		// Dark means all three channels are below 130, so a mid grey does not pass.
		assertTrue("dark: " + Integer.toHexString(c), Color.red(c) < 130 && Color.green(c) < 130 && Color.blue(c) < 130);
	}

	private static void assertWhite(int c) {
		assertTrue("white: " + Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200);
	}

	private static void assertRed(int c) {
		assertEquals("red: " + Integer.toHexString(c), Color.RED, dominant(c));
	}

	/** Color.RED, GREEN or BLUE for the channel that stands out by more than 80, else 0. */
	private static int dominant(int c) {
		// A channel wins when it leads both of the others by more than 80. For example, (255, 100,
		// 100) gives 155 for red and so returns RED, while (180, 120, 120) leads by only 60 and
		// returns 0.
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		if (r - Math.max(g, b) > 80)
			return Color.RED;
		if (g - Math.max(r, b) > 80)
			return Color.GREEN;
		if (b - Math.max(r, g) > 80)
			return Color.BLUE;
		return 0;
	}

	// --- test data ---

	/**
	 * Seven pages: a red path and Helvetica text; an embedded TrueType glyph; an embedded CFF glyph;
	 * a 2x2 RGB image; a JPEG image; the TrueType glyph through a Type0 font; a form XObject.
	 */
	static byte[] samplePdf() throws IOException {
		// Each page's objects are numbered in its own block of ten, and the order in Kids fixes
		// the page indices 0 to 6 used by the tests.
		PdfWriter w = new PdfWriter();
		w.add(1, "<< /Type /Catalog /Pages 2 0 R >>");
		w.add(2, "<< /Type /Pages /Kids [10 0 R 20 0 R 30 0 R 40 0 R 50 0 R 60 0 R 70 0 R] /Count 7 >>");

		w.add(10, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 11 0 R"
				+ " /Resources << /Font << /F1 12 0 R >> >> >>");
		w.stream(11, "", ascii("1 0 0 rg 10 10 50 30 re f 0 g BT /F1 60 Tf 100 30 Td (HH) Tj ET"));
		w.add(12, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");

		w.add(20, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 150 150] /Contents 21 0 R"
				+ " /Resources << /Font << /F1 22 0 R >> >> >>");
		w.stream(21, "", ascii("BT /F1 100 Tf 20 20 Td (A) Tj ET"));
		// Character 65 ('A') is the only entry in /Widths, with a width of 900. That matches the
		// glyph's advance in the hmtx table of squareTrueType.
		w.add(22, "<< /Type /Font /Subtype /TrueType /BaseFont /Square /FirstChar 65 /LastChar 65 /Widths [900]"
				+ " /Encoding /WinAnsiEncoding /FontDescriptor 23 0 R >>");
		w.add(23, "<< /Type /FontDescriptor /FontName /Square /Flags 32 /FontBBox [100 0 800 700] /ItalicAngle 0"
				+ " /Ascent 700 /Descent -200 /CapHeight 700 /StemV 80 /FontFile2 24 0 R >>");
		w.stream(24, "", squareTrueType());

		w.add(30, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 150 150] /Contents 31 0 R"
				+ " /Resources << /Font << /F1 32 0 R >> >> >>");
		w.stream(31, "", ascii("BT /F1 100 Tf 20 20 Td (n) Tj ET"));
		w.add(32, "<< /Type /Font /Subtype /Type1 /BaseFont /Dingbats /FirstChar 110 /LastChar 110 /Widths [761]"
				+ " /FontDescriptor 33 0 R >>");
		w.add(33, "<< /Type /FontDescriptor /FontName /Dingbats /Flags 4 /FontBBox [0 -150 1000 900] /ItalicAngle 0"
				+ " /Ascent 900 /Descent -150 /CapHeight 700 /StemV 80 /FontFile3 34 0 R >>");
		// The relative path resolves against the working directory, so this only works when the
		// tests run from the module directory that holds src/main/assets.
		w.stream(34, "/Subtype /Type1C", cffOf(Files.readAllBytes(new File("src/main/assets/fonts/qzd.ttf").toPath())));

		w.add(40, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 41 0 R"
				+ " /Resources << /XObject << /Im1 42 0 R >> >> >>");
		w.stream(41, "", ascii("q 100 0 0 100 0 0 cm /Im1 Do Q"));
		// The 12 bytes are four RGB pixels in row order: red and green on the first row, then blue
		// and white.
		w.stream(42, "/Type /XObject /Subtype /Image /Width 2 /Height 2 /ColorSpace /DeviceRGB /BitsPerComponent 8",
				new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255 });

		w.add(50, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 50] /Contents 51 0 R"
				+ " /Resources << /XObject << /Im1 52 0 R >> >> >>");
		w.stream(51, "", ascii("q 100 0 0 50 0 0 cm /Im1 Do Q"));
		w.stream(52, "/Type /XObject /Subtype /Image /Width 16 /Height 8 /ColorSpace /DeviceRGB /BitsPerComponent 8"
				+ " /Filter /DCTDecode", blueJpeg());

		w.add(60, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 150 150] /Contents 61 0 R"
				+ " /Resources << /Font << /F1 62 0 R >> >> >>");
		// Under Identity-H, the two-byte code <0001> is CID 1, and the /Identity CIDToGIDMap makes
		// it glyph 1.
		w.stream(61, "", ascii("BT /F1 100 Tf 20 20 Td <0001> Tj ET"));
		w.add(62, "<< /Type /Font /Subtype /Type0 /BaseFont /Square /Encoding /Identity-H /DescendantFonts [63 0 R] >>");
		w.add(63, "<< /Type /Font /Subtype /CIDFontType2 /BaseFont /Square /CIDSystemInfo << /Registry (Adobe)"
				+ " /Ordering (Identity) /Supplement 0 >> /FontDescriptor 23 0 R /W [1 [900]] /CIDToGIDMap /Identity >>");

		w.add(70, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 71 0 R"
				+ " /Resources << /XObject << /Fm1 72 0 R >> >> >>");
		w.stream(71, "", ascii("/Fm1 Do"));
		w.stream(72, "/Type /XObject /Subtype /Form /BBox [0 0 50 50] /Matrix [1 0 0 1 50 50]",
				ascii("0 1 0 rg 10 10 30 30 re f"));
		return w.toBytes();
	}

	private static byte[] ascii(String s) {
		// ISO-8859-1 writes each char as one byte, so the byte counts in /Length and the
		// cross-reference offsets match the strings.
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] blueJpeg() throws IOException {
		// Every pixel is 0x0000ff, pure blue, across the full 16 x 8 that the stream dictionary
		// declares.
		BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++)
				img.setRGB(x, y, 0x0000ff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", out);
		return out.toByteArray();
	}

	/** The 'CFF ' table of an OpenType font. */
	private static byte[] cffOf(byte[] otf) {
		ByteBuffer b = ByteBuffer.wrap(otf);
		// In the OpenType table directory, the table count is an unsigned 16-bit value at offset
		// 4. Table records start at 12 and are 16 bytes each: the tag, then a checksum, then the
		// offset at +8 and the length at +12.
		int numTables = b.getShort(4) & 0xffff;
		for (int i = 0; i < numTables; i++) {
			int entry = 12 + 16 * i;
			if (new String(otf, entry, 4, StandardCharsets.ISO_8859_1).equals("CFF ")) {
				byte[] cff = new byte[b.getInt(entry + 12)];
				System.arraycopy(otf, b.getInt(entry + 8), cff, 0, cff.length);
				return cff;
			}
		}
		// This is reached only when no record carries the 'CFF ' tag.
		throw new IllegalArgumentException("no CFF table");
	}

	/** A TrueType font whose glyph 1 (character 'A' in its (3,1) cmap) is the square 100..800 x 0..700. */
	static byte[] squareTrueType() {
		// TreeMap keeps the tables in ascending tag order, which is the order the table directory
		// is written in below.
		Map<String, byte[]> tables = new TreeMap<String, byte[]>();
		ByteBuffer head = ByteBuffer.allocate(54);
		// Among the fields are unitsPerEm 1000, the glyph bounds 100..800 x 0..700 and
		// indexToLocFormat 0, which selects the short loca offsets that loca uses below.
		head.putInt(0x00010000).putInt(0x00010000).putInt(0).putInt(0x5F0F3CF5).putShort((short) 0)
				.putShort((short) 1000).putLong(0).putLong(0).putShort((short) 100).putShort((short) 0)
				.putShort((short) 800).putShort((short) 700).putShort((short) 0).putShort((short) 8)
				.putShort((short) 2).putShort((short) 0).putShort((short) 0);
		tables.put("head", head.array());
		ByteBuffer hhea = ByteBuffer.allocate(36);
		// The ascender is 700, the descender 0 and the largest advance 900. The final field sets
		// two horizontal metrics, one per glyph.
		hhea.putInt(0x00010000).putShort((short) 700).putShort((short) 0).putShort((short) 0)
				.putShort((short) 900).putShort((short) 0).putShort((short) 100).putShort((short) 800)
				.putShort((short) 1).putShort((short) 0).putShort((short) 0).putLong(0).putShort((short) 0)
				.putShort((short) 2);
		tables.put("hhea", hhea.array());
		// A version 0.5 maxp, which only carries the glyph count: 2 (glyph 0 and the square).
		tables.put("maxp", ByteBuffer.allocate(6).putInt(0x00005000).putShort((short) 2).array());
		// Glyph 0 advances 500 with left side bearing 0; glyph 1 advances 900 with left side
		// bearing 100.
		tables.put("hmtx", ByteBuffer.allocate(8).putShort((short) 500).putShort((short) 0)
				.putShort((short) 900).putShort((short) 100).array());
		ByteBuffer glyf = ByteBuffer.allocate(36);
		// Glyph 1 is one contour with bounds 100..800 x 0..700, and its last point index 3 means
		// four points. No instructions follow.
		glyf.putShort((short) 1).putShort((short) 100).putShort((short) 0).putShort((short) 800)
				.putShort((short) 700).putShort((short) 3).putShort((short) 0);
		// Flag 1 marks each point on-curve with no short-vector bits, so every x and y is a signed
		// 16-bit delta. The x deltas come first and give (100, 0), (100, 700), (800, 700) and
		// (800, 0).
		glyf.put(new byte[] { 1, 1, 1, 1 });
		for (int d : new int[] { 100, 0, 700, 0, 0, 700, 0, -700 })
			glyf.putShort((short) d);
		tables.put("glyf", glyf.array());
		// Short loca entries store offset / 2. Glyph 0 spans 0..0 and is empty, while glyph 1
		// spans 0..36, the padded 34-byte glyph.
		tables.put("loca", ByteBuffer.allocate(6).putShort((short) 0).putShort((short) 0).putShort((short) 18).array());
		ByteBuffer cmap = ByteBuffer.allocate(12 + 32);
		// One encoding record, platform 3 encoding 1, points at a format 4 subtable 12 bytes into
		// cmap.
		cmap.putShort((short) 0).putShort((short) 1).putShort((short) 3).putShort((short) 1).putInt(12);
		// The subtable is 32 bytes long with two segments (segCountX2 4), followed by its search
		// fields.
		cmap.putShort((short) 4).putShort((short) 32).putShort((short) 0).putShort((short) 4).putShort((short) 4)
				.putShort((short) 1).putShort((short) 0);
		cmap.putShort((short) 0x41).putShort((short) 0xffff).putShort((short) 0);
		cmap.putShort((short) 0x41).putShort((short) 0xffff);
		// The idDelta values map 0x41 to 0x41 + (1 - 0x41) = 1. The closing 0xffff segment, which
		// format 4 requires, wraps to glyph 0.
		cmap.putShort((short) (1 - 0x41)).putShort((short) 1);
		cmap.putShort((short) 0).putShort((short) 0);
		tables.put("cmap", cmap.array());

		// The table data starts after the 12-byte header and one 16-byte record per table, here 12
		// + 16 x 7 = 124.
		int offset = 12 + 16 * tables.size();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ByteBuffer dir = ByteBuffer.allocate(offset);
		dir.putInt(0x00010000).putShort((short) tables.size()).putShort((short) 0).putShort((short) 0)
				.putShort((short) 0);
		for (Map.Entry<String, byte[]> t : tables.entrySet()) {
			// Each record is the tag, a zero checksum, the table's offset and its unpadded length.
			// Padding to 4 bytes keeps the next table's offset aligned.
			dir.put(t.getKey().getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(offset + body.size())
					.putInt(t.getValue().length);
			body.write(t.getValue(), 0, t.getValue().length);
			while (body.size() % 4 != 0)
				body.write(0);
		}
		ByteArrayOutputStream font = new ByteArrayOutputStream();
		font.write(dir.array(), 0, offset);
		font.write(body.toByteArray(), 0, body.size());
		return font.toByteArray();
	}

	/** Writes numbered objects and a cross-reference table. */
	static class PdfWriter {
		/**
		 * Objects are written in ascending number. Calling add or stream again with the same
		 * number replaces that object.
		 */
		private final TreeMap<Integer, byte[]> objects = new TreeMap<Integer, byte[]>();

		void add(int num, String body) {
			objects.put(num, ascii(body));
		}

		void stream(int num, String dictEntries, byte[] data) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// /Length counts only the data, not the newlines around it.
			byte[] head = ascii("<< " + dictEntries + " /Length " + data.length + " >>\nstream\n");
			o.write(head, 0, head.length);
			o.write(data, 0, data.length);
			byte[] tail = ascii("\nendstream");
			o.write(tail, 0, tail.length);
			objects.put(num, o.toByteArray());
		}

		byte[] toBytes() {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			write(o, "%PDF-1.4\n");
			// /Size is the highest object number plus one. Gaps, such as 3..9 in samplePdf, get
			// free entries in the cross-reference table.
			int size = objects.lastKey() + 1;
			int[] at = new int[size];
			for (Map.Entry<Integer, byte[]> e : objects.entrySet()) {
				// The offset is taken before the "n 0 obj" header, because a cross-reference entry
				// points at the object's first byte.
				at[e.getKey()] = o.size();
				write(o, e.getKey() + " 0 obj\n");
				o.write(e.getValue(), 0, e.getValue().length);
				write(o, "\nendobj\n");
			}
			int xref = o.size();
			// Entry 0 is the head of the free list with generation 65535. Every entry is exactly
			// 20 bytes, trailing space and newline included.
			write(o, "xref\n0 " + size + "\n0000000000 65535 f \n");
			for (int i = 1; i < size; i++)
				write(o, objects.containsKey(i) ? String.format("%010d 00000 n \n", at[i]) : "0000000000 65535 f \n");
			// startxref gives the byte offset of the xref keyword recorded just before the table.
			write(o, "trailer\n<< /Size " + size + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
			return o.toByteArray();
		}

		private static void write(ByteArrayOutputStream o, String s) {
			byte[] b = ascii(s);
			o.write(b, 0, b.length);
		}
	}
}
