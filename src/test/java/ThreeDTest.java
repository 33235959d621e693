/*
 * Drives the 3D view and the files it keeps in the application data folder: vs.csv holds a line of
 * view settings followed by one row per registered object, BGM.csv and Effect.csv hold the sound
 * settings, and files under xfile/tmp hold object meshes in the text X format. Tests write these
 * files before open(), read them back once the program has written them, and answer the program's
 * dialogs from timers armed just before the button that opens them. The OLE control's site is
 * reached through WebTest.fieldOf, so the properties and commands the program sent to it can be
 * checked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** The 3D view, its settings, the object preview, BGM and effects. */
public class ThreeDTest extends DWBTestSupport {
	/**
	 * Sixteen comma-separated fields ending in a comma and CRLF; the eleventh is the light type
	 * word, read back as combo index 0, and as 1 when replaced in the other file below.
	 */
	static final String SETTINGS = "1,2,3,4,5,6,7,8,9,10,平行,11,12,13,14,15,\r\n";
	/**
	 * The program numbers the rows from 1 on loading, so the stored 7 and 9 read back as 1 and 2;
	 * the tenth column, 90 for the ball, is the last value row() returns.
	 */
	static final String ROWS = "7, Xﾌｧｲﾙ, box, 1, 2, 3, 1, 1, 1, 0, , , , , , , \r\n"
			+ "9, 球, ball, 0, 0, 0, 2, 2, 2, 90, , , , , , , \r\n";
	/**
	 * After the header, a mesh of 4 vertices written as x;y;z; and 2 three-corner faces listing
	 * vertex indexes, each list led by its count.
	 */
	static final String X_FILE = "xof 0303txt 0032\nMesh box {\n4;\n0.0;0.0;0.0;,\n1.0;0.0;-1.0;,\n1.0;2.0;0.0;,\n"
			+ "-0.5;2.0;3.0;;\n2;\n3;0,1,2;,\n3;0,2,3;;\n}\n";

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	Table table() {
		return get("tableAXRegist");
	}

	String[] row(int index) {
		TableItem item = table().getItem(index);
		return new String[] { item.getText(0), item.getText(1), item.getText(2), item.getText(9) };
	}

	/**
	 * Finds by label a button among the registration table's siblings, where the BGM and effect
	 * buttons sit.
	 */
	Button tabButton(String label) {
		for (Control control : table().getParent().getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(label)) {
				return (Button) control;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * The answer must be armed first, because the button opens its dialog modally and select
	 * returns only once it closes.
	 */
	void answerAndOpen(String title, Consumer<Shell> answer, String button) {
		answerDialog(title, answer);
		select(tabButton(button));
	}

	/**
	 * Runs inside the dialog's own loop, so unlike the support class's press it does not flush; a
	 * label that is not found does nothing.
	 */
	static void press(Shell dialog, String label) {
		for (Control control : dialog.getChildren()) {
			if (control instanceof Button && ((Button) control).getText().equals(label)) {
				control.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
	}

	@Test
	public void enteringThe3DViewWritesTheNoteAndStartsTheControl() throws Exception {
		DWBNoteData note = new DWBNoteData();
		for (int p = 1; p <= 2; p++) {
			DWBPageData page = new DWBPageData(1);
			page.addTextData(NoteEditingTest.text("text of page " + p, 0, 0));
			note.addPage(page);
		}
		DWBImageData image = new DWBImageData();
		image.setImage(NoteEditingTest.bluePng());
		note.getDWBPageList().get(1).addImageData(image);
		String path = new File(DB, "three.dwb").getPath();
		note.writeDWBDataToFile(path, note);
		setStatic("argProject", path);
		writeProperties("homeUrl", StartAndProjectsTest.HOME, "item", "2");
		open();

		Button btnItem4 = get("btnItem4");
		assertTrue(btnItem4.getEnabled());
		// Taken before entering the view, so the properties set and commands executed on entry are
		// recorded on it.
		OleControlSite site = (OleControlSite) WebTest.fieldOf(get("oleControlSite3"), "m_ClientSite");
		select(btnItem4);
		assertEquals(4, (int) get("item"));
		// Entering view 4 writes each page's text to its own file, numbered from 0, so page 2's
		// text is in _text1.txt, and the one image is written as _image0.jpeg.
		assertEquals("text of page 2", read(new File(APPDATA, "_text1.txt")));
		assertTrue(new File(APPDATA, "_text0.txt").isFile());
		assertTrue(new File(APPDATA, "_image0.jpeg").isFile());
		// DBFolder is the database path joined to appdata with a backslash; AppType 4 is set and
		// command 100 executed.
		assertEquals("c:/dwb_db\\appdata", site.getRecordedProperty("DBFolder").getString());
		assertEquals(4, site.getRecordedProperty("AppType").getInt());
		assertTrue(site.getExecCommands().contains(100));

		select((Button) get("btnItem2"));
		site.getExecCommands().clear();
		select(btnItem4);
		// Coming back from the note view runs command 105 before 100.
		assertEquals(Arrays.asList(105, 100), site.getExecCommands().subList(0, 2));

		// Creating a cube adds row 1 to the table and rewrites vs.csv with it, holding 0, 0, 0, 1,
		// 1, 1, 0 after its name.
		select((MenuItem) get("menuItemCreateCube"));
		assertArrayEquals(new String[] { "1", "立方体", "立方体1", "0" }, row(0));
		assertTrue(read(new File(APPDATA, "vs.csv")).contains("1, 立方体, 立方体1, 0, 0, 0, 1, 1, 1, 0, "));
	}

	@Test
	public void settingsCsvIsRestoredLoadedAndSaved() throws Exception {
		write(new File(APPDATA, "vs.csv"), SETTINGS + ROWS);
		open();
		// open() reads vs.csv: the first field fills viewPointX, the last one bkColorB, and 平行
		// selects light type index 0.
		assertEquals("1", ((Text) get("viewPointX")).getText());
		assertEquals("15", ((Text) get("bkColorB")).getText());
		assertEquals(0, ((Combo) get("comboLightType")).getSelectionIndex());
		assertArrayEquals(new String[] { "1", "Xﾌｧｲﾙ", "box", "0" }, row(0));
		assertArrayEquals(new String[] { "2", "球", "ball", "90" }, row(1));

		File other = new File(DB, "other.csv");
		write(other, SETTINGS.replace("平行", "点").replace("1,2,3", "5,6,7") + ROWS);
		// Loading another file applies its settings, 点 selecting light index 1, and writes them to
		// both vs.csv and vs2.csv, which come out identical.
		call("loadCSVData", other.getPath());
		assertEquals("5", ((Text) get("viewPointX")).getText());
		assertEquals(1, ((Combo) get("comboLightType")).getSelectionIndex());
		String saved = read(new File(APPDATA, "vs.csv"));
		assertTrue(saved.startsWith("5,6,7,4,5,6,7,8,9,10,点,11,12,13,14,15,\r\n1, Xﾌｧｲﾙ, box, 1, 2, 3,"));
		assertEquals(saved, read(new File(APPDATA, "vs2.csv")));

		// Selecting a row records its index and colours it cyan; selecting another turns the
		// earlier row back to white.
		table().select(1);
		press(table(), SWT.Selection);
		assertEquals(1, (int) get("tableAXRegistIndex"));
		assertEquals(display.getSystemColor(SWT.COLOR_CYAN), table().getItem(1).getBackground());
		table().select(0);
		press(table(), SWT.Selection);
		assertEquals(display.getSystemColor(SWT.COLOR_WHITE), table().getItem(1).getBackground());

		// a file that does not parse leaves the stored settings as they were
		write(other, SETTINGS + "garbage\r\n");
		// The row that does not parse is refused, and vs.csv keeps the bytes saved above.
		call("loadCSVData", other.getPath());
		assertEquals(saved, read(new File(APPDATA, "vs.csv")));
	}

	@Test
	public void xFileObjectIsReadAndPreviewed() throws Exception {
		// A third row of the Xｱﾆﾒ kind named cut, whose file ends before the last face line; the
		// object list read below holds box and ball only.
		write(new File(APPDATA, "vs.csv"), SETTINGS + ROWS + "3, Xｱﾆﾒ, cut, 0, 0, 0, 1, 1, 1, 0, , , , , , , \r\n");
		write(new File(APPDATA, "xfile/tmp/tmp_box"), X_FILE);
		write(new File(APPDATA, "xfile/tmp/tmp_cut"), X_FILE.substring(0, X_FILE.indexOf("3;0,2,3;;")));
		open();
		// A one-element array because the lambda cannot assign a local; it is filled while the
		// preview is still open.
		boolean[] openWhileShown = new boolean[1];
		answerDialog("Ｘ／テクスチャファイル拡大表示", dialog -> {
			openWhileShown[0] = get("isObjectSelectDialogOpened");
			dialog.close();
		});
		table().select(0);
		// A double click (DefaultSelection) on the first row opens the preview; the flag is set
		// while it is open and cleared once it closes.
		press(table(), SWT.DefaultSelection);
		assertTrue(openWhileShown[0]);
		assertFalse(get("isObjectSelectDialogOpened"));

		List<ObjectData> objects = get("objectDataList");
		assertEquals(Arrays.asList("box", "ball"), Arrays.asList(objects.get(0).getName(), objects.get(1).getName()));
		ObjectData box = objects.get(0);
		// From X_FILE: 4 vertices, 2 faces, the second face 0,2,3 giving corner indexes 2 and 3,
		// and the fourth vertex at x -0.5.
		assertEquals(4, box.getVertexDataList().size());
		assertEquals(2, box.getFaceSize());
		assertEquals(2, box.getFaceDataList().get(1).getVertexIndex2());
		assertEquals(3, box.getFaceDataList().get(1).getVertexIndex3());
		assertEquals(-0.5f, box.getVertexDataList().get(3).getPosX(), 0);
		float[] bounds = { box.getMinX(), box.getMaxX(), box.getMinY(), box.getMaxY(), box.getMinZ(), box.getMaxZ() };
		// The bounds are the per-axis minimum and maximum over the vertices: x -0.5 to 1, y 0 to
		// 2, z -1 to 3.
		assertArrayEquals(new float[] { -0.5f, 1f, 0f, 2f, -1f, 3f }, bounds, 0);
	}

	@Test
	public void bgmAndEffectDialogsSaveWhatTheyShowAgain() throws Exception {
		// The first line holds the mode, a path, two ON/OFF values and the file count 2; each
		// later line a number and an MP3 path.
		write(new File(APPDATA, "BGM.csv"), "MIDI,c:/dwb_db/appdata/BGM_1.mid,ON,ON,2,\r\n1,c:/music/a.mp3,\r\n2,c:/music/b.mp3,\r\n");
		write(new File(APPDATA, "Effect.csv"), "hit.wav,c:/sound,\r\n");
		open();
		// With the first row selected, MP3 chosen, random play turned off and the row moved down,
		// saving swaps a.mp3 and b.mp3 and writes MP3 and OFF into the first line.
		answerAndOpen("BGM設定", dialog -> {
			for (Control control : dialog.getChildren()) {
				if (control instanceof Table) {
					((Table) control).select(0);
				}
				if (control instanceof Button && ((Button) control).getText().matches("MP3|ランダム再生")) {
					((Button) control).setSelection(((Button) control).getText().equals("MP3"));
					control.notifyListeners(SWT.Selection, new Event());
				}
			}
			press(dialog, "↓");
			press(dialog, "設定");
		}, "BGM...");
		assertEquals("MP3,c:/dwb_db/appdata/BGM_1.mid,OFF,ON,2,\r\n1,c:/music/b.mp3,\r\n2,c:/music/a.mp3,\r\n",
				read(new File(APPDATA, "BGM.csv")));
		assertEquals("MP3", get("MIDIorMP3"));
		assertEquals("OFF", get("RandomON"));
		// files holds bare names, so b.mp3 now comes first.
		assertEquals("b.mp3", ((String[]) get("files"))[0]);

		String[] shown = new String[2];
		// Reopening shows b.mp3 first and MP3 still selected.
		answerAndOpen("BGM設定", dialog -> {
			for (Control control : dialog.getChildren()) {
				if (control instanceof Table) {
					shown[0] = ((Table) control).getItem(0).getText(1);
				}
				if (control instanceof Button && ((Button) control).getText().equals("MP3")) {
					shown[1] = String.valueOf(((Button) control).getSelection());
				}
			}
			dialog.close();
		}, "BGM...");
		assertArrayEquals(new String[] { "b.mp3", "true" }, shown);

		answerAndOpen("効果音＆エフェクト設定", dialog -> {
			// 効果音1's 参照, then cancel its file dialog
			answerNativeDialog(dialog, null, SWT.ESC);
			for (Control control : dialog.getChildren()) {
				if ("効果音1".equals(control.getToolTipText())) {
					control.notifyListeners(SWT.Selection, new Event());
				}
			}
			press(dialog, "設定");
		}, "効果音...");
		String effect = read(new File(APPDATA, "Effect.csv"));
		assertTrue(effect.startsWith("hit.wav,c:/sound,\r\nnull,null,\r\n"));
		// split drops the trailing empty string, so this counts the 12 lines written.
		assertEquals(12, effect.split("\r\n").length);
		answerAndOpen("効果音＆エフェクト設定", dialog -> {
			for (Control control : dialog.getChildren()) {
				if (control instanceof Text && !((Text) control).getText().isEmpty()) {
					shown[0] = ((Text) control).getText();
				}
			}
			dialog.close();
		}, "効果音...");
		assertEquals("hit.wav", shown[0]);

		// the list holds 100 files: a 101st is not added (once the key presses above have stopped)
		for (int i = 0; i < 20; i++) {
			flush();
		}
		// A full list of 100 MP3 files, with the count 100 in the first line.
		StringBuilder hundred = new StringBuilder("MP3,c:/dwb_db/appdata/BGM_1.mid,ON,ON,100,\r\n");
		for (int i = 1; i <= 100; i++) {
			hundred.append(i + ",c:/music/" + i + ".mp3,\r\n");
		}
		write(new File(APPDATA, "BGM.csv"), hundred.toString());
		write(new File(APPDATA, "extra.mp3"), "");
		// Static start folder of the MP3 file dialog, so typing extra.mp3 picks the file just
		// written.
		BGMDialog.lastMP3Path = APPDATA.getAbsolutePath();
		answerAndOpen("BGM設定", dialog -> {
			// Armed before the add button opens its file dialog; Enter takes extra.mp3, yet the
			// table still holds 100 rows.
			answerNativeDialog(dialog, "extra.mp3", SWT.CR);
			press(dialog, "追加");
			for (Control control : dialog.getChildren()) {
				if (control instanceof Table) {
					shown[0] = String.valueOf(((Table) control).getItemCount());
				}
			}
			dialog.close();
		}, "BGM...");
		assertEquals("100", shown[0]);
	}

	@Test
	public void xFileNumbersAreReadBetweenSeparators() throws Exception {
		open();
		// Fields count from 0, and for ints both ';' and ',' end a field: 3;1,4; has fields 3, 1
		// and 4, and an index past the last field gives 0.
		assertEquals(7, (int) call("getIntValue", "3;7;", 1));
		assertEquals(0, (int) call("getIntValue", "3;7;", 2));
		assertEquals(4, (int) call("getIntValue", "3;1,4;", 2));
		// Index 1 of 1.0;2.5; is 2.5, and index 2 is past the end and gives 0.
		assertEquals(2.5f, (float) call("getFloatValue", "1.0;2.5;", 1), 0);
		assertEquals(0f, (float) call("getFloatValue", "1.0;2.5;", 2), 0);
		// a comma does not end a float field
		assertEquals(0f, (float) call("getFloatValue", "1,5;", 1), 0);
	}
}
