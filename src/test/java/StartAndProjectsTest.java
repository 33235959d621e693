/*
 * Checks what lasts between runs and how projects open: window size, view, tab and recent projects
 * read from dwb.properties at start and written back on close, opening projects from the File
 * menu, the contents tree, and the note file read back through DWBNoteData. Tests save notes in
 * the database folder with save, write the properties and set the project argument, and only then
 * call open(), so everything is in place when the window builds itself. recentMenu reads the
 * recent list back from the File menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/** Start, close, projects and the contents view; and the note file format. */
public class StartAndProjectsTest extends DWBTestSupport {
	/**
	 * A local address used as home URL in every test.
	 */
	static final String HOME = "http://localhost:9/";

	/**
	 * Each page gets one text longer than 30 characters; the contents view shows its first 30,
	 * "page 1 text, long enough to be".
	 */
	static DWBNoteData note(int pages) {
		DWBNoteData note = new DWBNoteData();
		for (int p = 1; p <= pages; p++) {
			DWBPageData page = new DWBPageData(1);
			DWBTextData text = new DWBTextData();
			text.setText("page " + p + " text, long enough to be cut in the contents view");
			page.addTextData(text);
			note.addPage(page);
		}
		return note;
	}

	static String save(DWBNoteData note, String name) {
		String path = new File(DB, name).getPath();
		note.writeDWBDataToFile(path, note);
		return path;
	}

	/**
	 * Items whose text ends in .dwb are taken as the recent projects, in menu order.
	 */
	List<String> recentMenu() {
		Menu fileMenu = get("fileMenu");
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : fileMenu.getItems()) {
			if (item.getText().endsWith(".dwb")) {
				texts.add(item.getText());
			}
		}
		return texts;
	}

	@Test
	public void startRestoresWindowViewTabAndRecentProject() throws Exception {
		String project = save(note(1), "saved.dwb");
		// The window.* values set the bounds, item 1 the contents view and tab 2 the third tab;
		// recentProject1 is also the note opened, giving the title DWB[saved] with the view's
		// name.
		writeProperties("window.width", "700", "window.height", "585", "window.posx", "10", "window.posy", "20",
				"item", "1", "tab", "2", "page", "1", "homeUrl", HOME, "recentProject1", project);
		open();
		Rectangle bounds = shell.getBounds();
		assertEquals(700, bounds.width);
		assertEquals(585, bounds.height);
		assertEquals(1, (int) get("item"));
		assertTrue(((Tree) get("treeContents")).isVisible());
		assertEquals(2, ((TabFolder) get("tabFolder")).getSelectionIndex());
		assertEquals(java.util.Arrays.asList(project), recentMenu());
		assertEquals("DWB[saved] 目次", shell.getText());
		assertEquals(4, ((TabFolder) get("tabFolder")).getItemCount());
	}

	@Test
	public void closeWritesNoteAndWindowState() throws Exception {
		writeProperties("homeUrl", HOME, "item", "2", "tab", "1");
		open();
		// Adds a text at (5, 5) so the note written on close can be checked.
		call("setText", "kept on close", 5, 5);
		// a note that cannot be written is not lost: the window may stay open
		DWBNoteData note = get("noteData");
		// A folder that does not exist cannot take the file; the native message shown is dismissed
		// with Esc and the window stays open.
		note.setName("c:/dwb_db/missing/note.dwb");
		answerNativeDialog(shell, null, SWT.ESC);
		shell.close();
		flush();
		assertFalse(shell.isDisposed());
		// With a writable name the close goes through, writing the note and the window state.
		note.setName("c:/dwb_db/default.dwb");
		shell.close();
		flush();
		DWBNoteData saved = new DWBNoteData().readDWBDataFromFile("c:/dwb_db/default.dwb");
		assertEquals("kept on close", saved.getDWBPageList().get(0).getDWBTextData(0).getText());
		java.util.Properties prop = readProperties();
		// No size was given in the properties, so the start size of 800 by 625 is written back.
		assertEquals("625", prop.getProperty("window.height"));
		assertEquals("800", prop.getProperty("window.width"));
		assertEquals("1", prop.getProperty("tab"));
		assertEquals("2", prop.getProperty("item"));
		assertEquals("1", prop.getProperty("page"));
		assertEquals("c:/dwb_db/default.dwb", prop.getProperty("recentProject1"));
		// The unused recent slots are written as empty strings.
		assertEquals("", prop.getProperty("recentProject2"));
	}

	@Test
	public void recentProjectOpensNoteAndAFourthDropsTheOldest() throws Exception {
		String one = save(note(1), "one.dwb");
		String two = save(note(2), "two.dwb");
		String three = save(note(3), "three.dwb");
		// Three recent projects plus a fourth given as start argument: the argument goes to the
		// top and the oldest, one, drops off, keeping three.
		writeProperties("homeUrl", HOME, "recentProject1", one, "recentProject2", two, "recentProject3", three);
		String four = save(note(4), "four.dwb");
		setStatic("argProject", four);
		open();
		assertEquals(java.util.Arrays.asList(four, three, two), recentMenu());
		assertEquals(4, ((DWBNoteData) get("noteData")).getDWBPageList().size());

		// Moves to page 3 so opening another project can be seen to reset the page to 1.
		call("showPage", 3);
		Menu fileMenu = get("fileMenu");
		for (MenuItem item : fileMenu.getItems()) {
			if (item.getText().equals(two)) {
				select(item);
			}
		}
		assertEquals(2, ((DWBNoteData) get("noteData")).getDWBPageList().size());
		assertEquals("DWB[two] ノート", shell.getText());
		assertEquals(2, (int) get("item"));
		assertEquals("1", ((Text) get("spinner")).getText());

		// 開く... on a file that is not a note keeps the note and does not make it a recent project
		java.nio.file.Files.write(new File(DB, "text.dwb").toPath(), "plain text".getBytes());
		set("lastProjectPath", DB.getAbsolutePath());
		answerNativeDialog(shell, "text.dwb", SWT.CR);
		// The first File menu item opens the file dialog; the timer armed above types the name and
		// presses Enter.
		select(fileMenu.getItem(0));
		assertEquals(2, ((DWBNoteData) get("noteData")).getDWBPageList().size());
		assertEquals(java.util.Arrays.asList(four, three, two), recentMenu());
	}

	@Test
	public void contentsViewListsPagesWithTheirTextsImagesAndShapes() throws Exception {
		DWBNoteData note = note(2);
		DWBPageData first = note.getDWBPageList().get(0);
		first.addImageData(new DWBImageData());
		DWBDrawData rect = new DWBDrawData();
		rect.setType(1);
		first.addDrawData(rect);
		setStatic("argProject", save(note, "contents.dwb"));
		writeProperties("homeUrl", HOME, "item", "2");
		open();
		// each view button works however often it is pressed
		for (String button : new String[] { "btnItem1", "btnItem3", "btnItem2", "btnItem1" }) {
			select((Button) get(button));
		}
		assertEquals(1, (int) get("item"));
		TreeItem root = get("rootContents");
		// One node per page; a page's children name its text (cut to 30 characters), then its
		// image and shape numbered, the shape with its kind.
		assertEquals(2, root.getItemCount());
		TreeItem page1 = root.getItem(0);
		assertEquals("ページ1", page1.getText());
		String[] labels = new String[page1.getItemCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = page1.getItem(i).getText();
		}
		assertArrayEquals(new String[] { "page 1 text, long enough to be", "イメージ1", "図形1(長方形)" }, labels);
		assertEquals("ページ2", root.getItem(1).getText());
	}

	@Test
	public void noteFileReadsBackAndRejectsForeignClasses() {
		DWBNoteData note = note(1);
		DWBPageData page = note.getDWBPageList().get(0);
		DWBImageData image = new DWBImageData();
		image.setImage(new byte[] { 1, 2, 3 });
		page.addImageData(image);
		DWBDrawData draw = new DWBDrawData();
		draw.setType(3);
		draw.setLineColor(new RGB(1, 2, 3));
		page.addDrawData(draw);
		// Writing and reading back keeps the text, the image bytes, the shape's line colour and a
		// z-order list of the page's three objects.
		DWBNoteData back = note.readDWBDataFromFile(save(note, "round.dwb"));
		DWBPageData backPage = back.getDWBPageList().get(0);
		assertEquals(page.getDWBTextData(0).getText(), backPage.getDWBTextData(0).getText());
		assertArrayEquals(new byte[] { 1, 2, 3 }, backPage.getDWBImageData(0).getImage());
		assertEquals(new RGB(1, 2, 3), backPage.getDWBDrawData(0).getLineColor());
		assertEquals(3, backPage.getZorderList().size());

		// Once the site list is a CopyOnWriteArrayList, reading the file returns null: the reader
		// refuses that class, while the note read earlier stays as it was.
		note.setSiteList(new CopyOnWriteArrayList<String>());
		assertNull(note.readDWBDataFromFile(save(note, "foreign.dwb")));
		assertNotNull(back);
	}
}
