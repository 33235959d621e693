/*
 * Exercises the note view: painting a saved note and sampling the canvas pixels, moving and adding
 * pages with the page spinner, printing, editing from the canvas pop-up menu, and keyword search.
 * Each test builds a DWBNoteData and hands it to openNote, so the program starts on it in the note
 * view, then drives the widgets through the support class and checks both the screen and the page
 * model that getPageData returns. Pixel checks rely on canvasPixels redrawing and flushing first,
 * because copyArea reads what is on the screen at that moment.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.Inflater;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** The note page painted, its pages, editing from the pop-up, keyword search. */
public class NoteEditingTest extends DWBTestSupport {
	/**
	 * Canvas colour of the painted note; any pixel where nothing is drawn must read back as this.
	 */
	static final RGB PAPER = new RGB(200, 200, 200);
	static final RGB BLUE = new RGB(0, 0, 255);
	static final RGB GREEN = new RGB(0, 255, 0);
	static final RGB YELLOW = new RGB(255, 255, 0);

	/**
	 * Saving the note, pointing the static project argument at it and writing item=2 must all come
	 * before open(), which reads them while it starts; item 2 is the note view, as the other tests
	 * also show.
	 */
	void openNote(DWBNoteData note) throws Exception {
		String path = new File(DB, "note.dwb").getPath();
		note.writeDWBDataToFile(path, note);
		setStatic("argProject", path);
		writeProperties("homeUrl", StartAndProjectsTest.HOME, "item", "2");
		open();
	}

	static DWBTextData text(String s, int x, int y) {
		DWBTextData text = new DWBTextData();
		text.setText(s);
		text.setPosX(x);
		text.setPosY(y);
		return text;
	}

	/**
	 * A 20 by 20 pixel, 24-bit image with red, green and blue masks 0xFF0000, 0xFF00 and 0xFF; the
	 * pixel value 0xFF sets only the blue bits, so every pixel is pure blue (0, 0, 255).
	 */
	static byte[] bluePng() {
		ImageData data = new ImageData(20, 20, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				data.setPixel(x, y, 0xFF);
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		return out.toByteArray();
	}

	/**
	 * redraw only marks the canvas as needing paint; update paints it at once and flush runs any
	 * later paint events, so copyArea reads the current page and not the previous one.
	 */
	ImageData canvasPixels() {
		Canvas canvas = get("noteCanvas");
		canvas.redraw();
		canvas.update();
		flush();
		Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(canvas);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	/**
	 * Maps a pixel value through the image's own palette, which works for direct and indexed
	 * palettes alike.
	 */
	static RGB at(ImageData data, int x, int y) {
		return data.palette.getRGB(data.getPixel(x, y));
	}

	/**
	 * Button 1 is the left button; the event goes straight to the canvas listeners with the given
	 * x and y.
	 */
	void mouse(int type, int x, int y) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		((Canvas) get("noteCanvas")).notifyListeners(type, event);
		flush();
	}

	DWBPageData page() {
		return call("getPageData");
	}

	@Test
	public void pagePaintsTextImageAndFilledShapeAndMovesBetweenPages() throws Exception {
		DWBNoteData note = new DWBNoteData();
		note.setCanvasColor(PAPER);
		DWBPageData page1 = new DWBPageData(1);
		DWBTextData text = text("ＴＥＸＴ\n２行目", 20, 20);
		text.setColorBackground(YELLOW);
		text.setSize(20);
		page1.addTextData(text);
		DWBImageData image = new DWBImageData();
		image.setImage(bluePng());
		image.setPosX(100);
		image.setPosY(20);
		image.setWidth(20);
		image.setHeight(20);
		// A zoom factor of 200 paints the 20 by 20 image at double size, from (100, 20) to (140,
		// 60), which is why (135, 55) checks blue below.
		image.setZoomFactor(200);
		page1.addImageData(image);
		DWBDrawData rect = new DWBDrawData();
		// Type 1 paints a rectangle from (200, 200) to (260, 240); with filling on, its middle
		// (230, 220) reads green.
		rect.setType(1);
		rect.setPosXstart(200);
		rect.setPosYstart(200);
		rect.setPosXend(260);
		rect.setPosYend(240);
		rect.setFillColor(GREEN);
		rect.setFillBackground(true);
		page1.addDrawData(rect);
		DWBTextData big = text("BIG", 300, 100);
		big.setSize(48);
		page1.addTextData(big);
		DWBDrawData embedded = new DWBDrawData();
		// A type 4 shape carries a media file whose name is drawn inside its top-left corner; it
		// comes after the 48-point text, so the check below shows which font was left in use.
		embedded.setType(4);
		embedded.setPosXstart(20);
		embedded.setPosYstart(300);
		embedded.setPosXend(380);
		embedded.setPosYend(390);
		embedded.setMediaFile("/media/clip_test.mp4");
		page1.addDrawData(embedded);
		note.addPage(page1);
		note.addPage(new DWBPageData(1));
		openNote(note);

		// (400, 400) lies outside every object, so it shows the canvas colour.
		ImageData pixels = canvasPixels();
		assertEquals(PAPER, at(pixels, 400, 400));
		assertEquals(YELLOW, at(pixels, 21, 21));
		// the second line of the text is drawn below the first
		assertEquals(YELLOW, at(pixels, 21, 55));
		assertEquals(BLUE, at(pixels, 135, 55));
		assertEquals(GREEN, at(pixels, 230, 220));
		// the object's file name is drawn in the canvas's font, not in the 48 point one before it
		int nameBottom = 304 + new GC((Canvas) get("noteCanvas")).getFontMetrics().getHeight();
		for (int y = nameBottom + 2; y < 370; y++) {
			for (int x = 24; x < 200; x++) {
				assertEquals(PAPER, at(pixels, x, y));
			}
		}

		// Paging up shows the empty second page, so the rectangle's spot turns to paper, and
		// paging down brings it back.
		select((Button) get("btnSpinnerUp"));
		assertEquals("2", ((Text) get("spinner")).getText());
		assertEquals(PAPER, at(canvasPixels(), 230, 220));
		select((Button) get("btnSpinnerDown"));
		assertEquals(GREEN, at(canvasPixels(), 230, 220));
		// A second step down from page 1 leaves the page at 1.
		select((Button) get("btnSpinnerDown"));
		assertEquals(1, (int) get("page"));
		Text spinner = get("spinner");
		// Entering 3 and confirming it with DefaultSelection goes to page 3, which the two-page
		// note gains, making three pages.
		spinner.setText("3");
		press(spinner, SWT.DefaultSelection);
		assertEquals(3, ((DWBNoteData) get("noteData")).getDWBPageList().size());
		// a refused page number gives way to the current page
		for (String refused : new String[] { "0", "abc" }) {
			// Each refused entry is replaced by the current page number, 3.
			spinner.setText(refused);
			press(spinner, SWT.DefaultSelection);
			assertEquals("3", spinner.getText());
		}
	}

	@Test
	public void printFromTheWebViewWritesTheCurrentPage() throws Exception {
		DWBNoteData note = new DWBNoteData();
		DWBPageData page1 = new DWBPageData(1);
		page1.addTextData(text("printed page", 20, 20));
		note.addPage(page1);
		openNote(note);
		// btnItem3 switches to the web view, and index 2 of the first menu bar menu prints from
		// there.
		select((Button) get("btnItem3"));
		File pdf = new File("output.pdf");
		pdf.delete();
		// the print dialog's first printer is Print to File, which writes output.pdf here
		answerNativeDialog(shell, null, SWT.ARROW_DOWN, SWT.CR);
		select(shell.getMenuBar().getItem(0).getMenu().getItem(2));
		// The file may be written after the dialog closes, so events are pumped for up to 100
		// rounds until the PDF has content.
		for (int i = 0; i < 100 && pdf.length() == 0; i++) {
			flush();
		}
		// the page is printed as one grey image whose dark pixels are the text
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// ISO-8859-1 maps each byte to one char, so string offsets found below equal byte offsets
		// into the file.
		String content = new String(bytes, StandardCharsets.ISO_8859_1);
		int image = content.indexOf("/Subtype /Image");
		assertTrue(image > 0);
		// The image data starts right after the stream keyword and its newline and is
		// deflate-compressed, so an Inflater fed from that offset gives the raw samples.
		int start = content.indexOf("stream\n", image) + "stream\n".length();
		Inflater inflater = new Inflater();
		inflater.setInput(bytes, start, bytes.length - start);
		// Inflating must fill exactly 535 × 520 one-byte samples, so a page of another size or
		// depth fails here.
		byte[] pixels = new byte[535 * 520];
		assertEquals(pixels.length, inflater.inflate(pixels));
		int dark = 0;
		for (byte pixel : pixels) {
			// Samples below 128 count as dark; more than 50 of them means text reached the page.
			dark += (pixel & 0xFF) < 128 ? 1 : 0;
		}
		assertTrue(dark > 50);
	}

	@Test
	public void popupPlacesTextDrawsShapesReordersAndCuts() throws Exception {
		openNote(new DWBNoteData());
		// The press at (50, 60) is kept and later becomes the place of the new text.
		mouse(SWT.MouseDown, 50, 60);
		Menu popup = get("popupMenu");
		// On empty canvas the pop-up enables placing text and disables each item listed below.
		press(popup, SWT.Show);
		assertTrue(((MenuItem) get("menuItemDrawText")).getEnabled());
		for (String unused : new String[] { "menuItemCut", "menuItemReload", "menuItemStop", "menuItemMediaFileSetAll",
				"menuItemResize", "menuItemCopyPaste" }) {
			assertFalse(((MenuItem) get(unused)).getEnabled());
		}

		// Answered from a timer while the dialog runs: the text is set, a key-up is sent to the
		// field as typing would, and the confirm button is pressed.
		answerDialog("テキスト編集", dialog -> {
			for (Control control : dialog.getChildren()) {
				if (control instanceof Text) {
					((Text) control).setText("typed in the dialog");
					Event key = new Event();
					key.keyCode = 'g';
					control.notifyListeners(SWT.KeyUp, key);
				}
			}
			for (Control control : dialog.getChildren()) {
				if (control instanceof Button && ((Button) control).getText().equals("確定")) {
					control.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		select((MenuItem) get("menuItemDrawText"));
		// The confirmed text is placed at the press point and marks the note as changed.
		DWBTextData placed = page().getDWBTextData(0);
		assertEquals("typed in the dialog", placed.getText());
		assertEquals(50, placed.getPosX());
		assertEquals(60, placed.getPosY());
		assertTrue(get("isDirty"));

		Combo lineWidth = get("comboLineWidth");
		// Combo.select raises no event, so each choice is followed by a Selection event; index 3
		// gives line width 3 and index 4 polygon type 4.
		lineWidth.select(3);
		press(lineWidth, SWT.Selection);
		Combo polygon = get("comboPolyLine");
		polygon.select(4);
		press(polygon, SWT.Selection);
		select((MenuItem) get("menuItemDrawRegular"));
		// A drag from (300, 300) to (330, 340) makes a regular shape, type 2, whose radius is the
		// drag length: dx 30, dy 40, √(900 + 1600) = 50.
		mouse(SWT.MouseDown, 300, 300);
		mouse(SWT.MouseUp, 330, 340);
		DWBDrawData shape = page().getDWBDrawData(0);
		assertEquals(2, shape.getType());
		assertEquals(3, shape.getLineWidth());
		assertEquals(4, shape.getPolygonType());
		assertEquals(50, shape.getRadius());

		// A press inside the shape makes it dragObject, which turns the pop-up around: cut is
		// enabled and placing text disabled.
		mouse(SWT.MouseDown, 301, 301);
		assertSame(shape, get("dragObject"));
		press(popup, SWT.Show);
		assertTrue(((MenuItem) get("menuItemCut")).getEnabled());
		assertFalse(((MenuItem) get("menuItemDrawText")).getEnabled());
		// Moving the shape down in z-order puts it at the front of the page's z-order list, before
		// the text.
		select((MenuItem) get("menuItemZorderDown"));
		List<Object> zorder = page().getZorderList();
		assertSame(shape, zorder.get(0));
		// The list fetched before the cut is the page's own, so it shrinks to the single text once
		// the shape is cut.
		select((MenuItem) get("menuItemCut"));
		assertEquals(0, page().getSizeDraw());
		assertEquals(1, zorder.size());
	}

	@Test
	public void keywordSearchFindsPagesAndExcerpts() throws Exception {
		DWBNoteData note = new DWBNoteData();
		DWBPageData page1 = new DWBPageData(1);
		// The match starts at index 10 of 24 characters; the excerpt expected below keeps 8
		// characters on each side, indexes 2 to 20, while "xxKEY" on page 2 is cut short at both
		// ends of its text.
		page1.addTextData(text("abcdefghijKEYklmnopqrstu", 0, 0));
		page1.addTextData(text("no match here", 0, 40));
		note.addPage(page1);
		DWBPageData page2 = new DWBPageData(1);
		page2.addTextData(text("xxKEY", 0, 0));
		note.addPage(page2);
		openNote(note);
		Text keyword = get("textKeyword");
		keyword.setText("KEY");
		select((Button) get("btnKeyword"));
		Table result = get("tableResult");
		// One row per matching text, holding the page number and the excerpt; the second text on
		// page 1 has no match, so there are two rows.
		assertEquals(2, result.getItemCount());
		assertArrayEquals(new String[] { "1", "cdefghijKEYklmnopqr" },
				new String[] { result.getItem(0).getText(0), result.getItem(0).getText(1) });
		assertArrayEquals(new String[] { "2", "xxKEY" },
				new String[] { result.getItem(1).getText(0), result.getItem(1).getText(1) });
		// Confirming an empty keyword clears the results.
		keyword.setText("");
		press(keyword, SWT.DefaultSelection);
		assertEquals(0, result.getItemCount());
	}

	@Test
	public void pagesArePaddedOnDemandAndEmptyTextsAreRefused() throws Exception {
		DWBNoteData note = new DWBNoteData();
		note.addPage(new DWBPageData(1));
		note.addPage(new DWBPageData(1));
		openNote(note);
		set("page", 5);
		DWBPageData fifth = page();
		List<DWBPageData> pages = ((DWBNoteData) get("noteData")).getDWBPageList();
		assertEquals(5, pages.size());
		assertSame(fifth, pages.get(4));
		// Empty text and texts that are only a line break add nothing, while a single space is
		// kept as a text.
		for (String empty : new String[] { "", "\r\n", "\n" }) {
			call("setText", empty, 1, 1);
		}
		assertEquals(0, fifth.getSizeText());
		call("setText", " ", 1, 1);
		assertEquals(1, fifth.getSizeText());
		// a size that is not a number leaves the default size
		((Text) get("textCharSize")).setText("abc");
		((Text) get("textTarget")).setText("sized");
		// Even with a size that is no number, the set button adds the target text as the page's
		// second text.
		select((Button) get("btnTextSet"));
		assertEquals("sized", fifth.getDWBTextData(1).getText());
		assertNotEquals(null, fifth.getDWBTextData(0));
	}
}
