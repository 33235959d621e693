/*
 * Tests of the program's web tab, driven through its SWT widgets. Before each test a local HTTP
 * server is started over the "site" folder and the JVM's HTTP proxy properties are pointed at it,
 * so Java HTTP requests to any host are served from that folder; after each test the properties
 * are cleared and the server is stopped. Each test writes pages or JPEGs into the folder, saves a
 * project and opens the program through openProject. It then fills widgets, fires events, pumps
 * the event loop and checks table rows, saved image files, stored properties and, by reflection,
 * what the OLE control sites recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The site list, the image search and a page's media, through the stand-in web server (JVM proxy settings). */
public class WebTest extends DWBTestSupport {
	File site = new File("site");
	StandInWebServer server;

	@Before
	public void startServer() throws Exception {
		site.mkdirs();
		// Port 0 lets the system choose a free port; getPort reads the chosen one back for the
		// proxy setting.
		server = new StandInWebServer(0, site);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		// Cleared so that a later test does not route requests through a server that has stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	void page(String name, String html) throws Exception {
		Files.write(new File(site, name).toPath(), html.getBytes(StandardCharsets.UTF_8));
	}

	void jpeg(String name) {
		// An 8x8 24-bit direct-colour image with red, green and blue masks; only the file name
		// matters to the search, which matches on names.
		ImageData data = new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(new File(site, name).getPath(), SWT.IMAGE_JPEG);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * is not found.
	 */
	static Object fieldOf(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Saves the note as web.dwb under DB and passes that path through argProject, so open() starts
	 * on this project with the given home URL.
	 */
	void openProject(DWBNoteData note, String home) throws Exception {
		String path = new File(DB, "web.dwb").getPath();
		note.writeDWBDataToFile(path, note);
		setStatic("argProject", path);
		writeProperties("homeUrl", home, "item", "2", "tab", "0");
		open();
	}

	@Test
	public void imageSearchFillsNumberedRowsAndSavesImages() throws Exception {
		jpeg("cat1.jpg");
		jpeg("cat2.jpg");
		jpeg("dog.jpg");
		openProject(new DWBNoteData(), "http://localhost:9/");
		Text keyword = get("textKeywordWeb");
		Table rows = get("tableResultWeb");
		keyword.setText("cat");
		select((Button) get("btnKeywordWeb"));
		// Stops as soon as webPage shows a page range, and gives up after 100 rounds.
		for (int i = 0; i < 100 && ((Text) get("webPage")).getText().isEmpty(); i++) {
			flush();
		}
		// Names are sorted cat1.jpg, cat2.jpg, dog.jpg; "cat" matches the first two, so there are
		// rows "1" and "2" and the range "1-2".
		assertEquals(2, rows.getItemCount());
		assertEquals("1", rows.getItem(0).getText(0));
		assertTrue(rows.getItem(0).getText(1).endsWith("/cat1.jpg"));
		assertEquals("2", rows.getItem(1).getText(0));
		assertEquals("1-2", ((Text) get("webPage")).getText());
		assertTrue(new File(APPDATA, "_image0.jpeg").isFile());
		assertTrue(new File(APPDATA, "_image1.jpeg").isFile());

		// Deleted first so that the assertFalse below shows the empty search did not write it
		// again.
		new File(APPDATA, "_image0.jpeg").delete();
		keyword.setText("");
		press(keyword, SWT.DefaultSelection);
		// A fixed number of rounds, because an empty result changes no field that could be polled.
		for (int i = 0; i < 20; i++) {
			flush();
		}
		assertEquals(0, rows.getItemCount());
		assertFalse(new File(APPDATA, "_image0.jpeg").exists());
	}

	@Test
	public void siteListTakesHomeAndCurrentPageAndHomeUrlIsSaved() throws Exception {
		// The Japanese title with a UTF-8 meta charset checks that the title is decoded, not just
		// copied.
		page("home.html", "<html><head>\n<meta charset=\"utf-8\">\n<title>ホーム</title>\n</head></html>\n");
		page("other.html", "<html><head>\n<title>Other page</title>\n</head><body>other</body></html>\n");
		String home = "http://home.example/home.html";
		openProject(new DWBNoteData(), home);
		DWBNoteData note = get("noteData");
		assertEquals(Arrays.asList(home), note.getSiteList());
		assertEquals(Arrays.asList("ホーム"), note.getSiteListName());
		assertTrue(((List) get("listTarget")).getSize().y > 20);
		Text urlInput = get("urlInput");
		urlInput.setText("");
		press(urlInput, SWT.DefaultSelection);

		Browser browser = get("browser");
		String other = "http://localhost:" + server.getPort() + "/other.html";
		browser.setUrl(other);
		// Waits up to 200 rounds for the browser to reach the page served on the server's port.
		for (int i = 0; i < 200 && !browser.getUrl().equals(other); i++) {
			flush();
		}
		// Presses every button beside the site list; afterwards the current page has been added
		// after the home page, with its title.
		for (Control control : ((Control) get("listTarget")).getParent().getChildren()) {
			if (control instanceof Button) {
				select(control);
			}
		}
		assertEquals(Arrays.asList(home, other), note.getSiteList());
		assertEquals(Arrays.asList("ホーム", "Other page"), Arrays.asList(((List) get("listTarget")).getItems()));
		assertTrue(get("isDirty"));
		set("isDirty", false);

		// For the dialog with this title, selects the second table row and fires Selection on
		// every button; the last assertion shows that choice stored as homeUrl.
		answerDialog("ホームURL設定", dialog -> {
			for (Control control : dialog.getChildren()) {
				if (control instanceof Table) {
					((Table) control).select(1);
				}
			}
			for (Control control : dialog.getChildren()) {
				if (control instanceof Button) {
					control.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		for (MenuItem setting : shell.getMenuBar().getItem(2).getMenu().getItems()) {
			if (setting.getText().startsWith("ホームURL")) {
				select(setting);
			}
		}
		// homeUrl is read from the properties only after the shell has been closed and the event
		// loop pumped.
		shell.close();
		flush();
		assertEquals("http://www.google.co.jp/", readProperties().getProperty("homeUrl"));
	}

	@Test
	public void mediaOfThePageGoesToThePlayerOrTheBrowserControl() throws Exception {
		DWBNoteData note = new DWBNoteData();
		DWBPageData page = new DWBPageData(1);
		for (String media : new String[] { "/media/song.mp3", "/media/page.html" }) {
			DWBDrawData embedded = new DWBDrawData();
			embedded.setType(4);
			embedded.setMediaFile(media);
			page.addDrawData(embedded);
		}
		note.addPage(page);
		openProject(note, "http://localhost:9/");
		OleControlSite player = (OleControlSite) fieldOf(get("oleControlSite2"), "m_ControlSite");
		OleControlSite explorer = (OleControlSite) fieldOf(get("oleControlSite"), "m_ClientSite");
		// The mp3 became the player's currentMedia, and the html page went to the browser control
		// as a Navigate2 call, whose recorded form is the method name followed by its arguments.
		assertEquals("/media/song.mp3", player.getRecordedProperty("currentMedia").getString());
		assertEquals("Navigate2[/media/page.html]", explorer.getLastCall());
	}

	@Test
	public void titleSplitOverLinesGivesTheUrl() throws Exception {
		page("split.html", "<html>\n<title>\nSplit\n</title>\n</html>\n");
		openProject(new DWBNoteData(), "http://localhost:9/");
		String url = "http://any.example/split.html";
		// A title that spans several lines yields the URL itself rather than the title text.
		assertEquals(url, call("getTitleForURL", url));
	}
}
