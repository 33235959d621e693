/*
 * Lets the user pick background music: either one MIDI file or an ordered list of MP3 files with
 * random and loop flags, kept in a BGM.csv file in a fixed app data folder. open builds every
 * control, calls loadBGM to fill them from that CSV, then runs the event loop until the shell is
 * disposed, so it blocks its caller. The add, delete, up and down handlers keep table row k,
 * files[k] and filesPath[k] describing the same MP3. The mode string and the ON/OFF flags are
 * shared by the handlers and written back by the confirm button, and getFile then gives a short
 * name for the current choice.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * BGM設定ダイアログを表す
 */
class BGMDialog extends Dialog {

	private Label labelMIDI = null;
	private Label labelMP3 = null;
	private Text textMIDI = null;
    private Button btnMIDI = null;
    private Button btnMP3 = null;
    private Object dragObjectCurrent = null;
    private Button btnRandom = null;
	private Button btnLoop = null;
	private boolean randomPlay = false;
	private boolean loopPlay = false;

	/**
	 * Static, so the folder last used in a file dialog carries over to every later BGMDialog in
	 * the same run.
	 */
	static String lastMIDIPath = "c:/dwb_db/appdata";
	static String lastMP3Path = "c:/dwb_db/appdata";
    private Table table = null;
	
	/**
	 * Top-left corner of the shell on screen; setPos has to be called before open to take effect.
	 */
	int posX = 100;
	int posY = 50;

	private String fileMIDI =	"BGM_1.mid";
	private String filePathMIDI = "c:/dwb_db/appdata/BGM_1.mid";
	/**
	 * filesSelected receives the raw dialog result; in files (names) and filesPath (full paths),
	 * slot k matches table row k, and their 100 slots cap the MP3 list.
	 */
	private String filesSelected[] = new String[100];
	private String files[] = new String[100];
	private String filesPath[] = new String[100];
	/**
	 * Mode text, "MIDI" or "MP3"; getFile tests it for "MIDI" and loadBGM for "MP3", each with
	 * contains.
	 */
	private String MIDIorMP3 = "MIDI";
	private String MIDI = "BGM_1.mid";
	/**
	 * Written to the CSV as is; loadBGM ticks a box only for the exact text "ON".
	 */
	private String RandomON = "OFF";
	private String LoopON = "OFF";
	/**
	 * Number of MP3 entries: loading and adding raise it, deleting lowers it, and the confirm
	 * handler resets it to the table's row count before saving.
	 */
	private int MP3Count = 0;
	private String MP3File[] = null;

	private Button btnAdd = null;
	private Button btnDel = null;
	private Button btnClear = null;
	private Button btnUp = null;
	private Button btnDown = null;

	public BGMDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM);
	}

	public void setPos(int x, int y){
		posX = x;
		posY = y;
	}

	/**
	 * In MIDI mode strips everything up to the last '/' from filePathMIDI, so "a/b/BGM_1.mid"
	 * gives "BGM_1.mid". In MP3 mode returns the first name, with " + ..." appended when more than
	 * one is counted, or "" when none is stored.
	 */
	public String getFile (){

		String temp;
		int pos;
		int len;
		
		if (MIDIorMP3.contains("MIDI")){
			temp = filePathMIDI;
			while (temp.contains("/")){
				pos = temp.indexOf("/");
				len = temp.length();
				temp = temp.substring(pos+1, len);
			}
			return temp;
		}
		else {
			if (MP3Count > 0){
				if (files != null){
					if (files[0] != null){
						if (MP3Count > 1){
							return files[0] + " + ...";
						}
						else{
							return files[0];
						}
					}
					else {
						return "";
					}
				}
				else {
					return "";
				}
			}
			else {
				return "";
			}
		}
	}
	
	/**
	 * Returns the field at a zero-based index of a comma-separated line, e.g. index 1 of
	 * "MP3,a.mid,ON,OFF,2," is "a.mid". The requested field must be followed by a comma, which is
	 * why every line the confirm handler writes ends in one.
	 */
	private String getString( String lineString, int index){
		String string = "";
		String substring = "";
		int position_index = 0;
		int[] position = new int[100];
		int num = 0;
		
		// position[k] becomes the offset just past the (k+1)-th comma: for "MP3,a.mid,ON," it
		// holds 4, 10, 13. Once no comma remains, indexOf gives -1, num becomes 0 and later
		// entries repeat the last offset until 100 are filled.
		for (position_index = 0; num >= 0; position_index++) {
			if (position_index >= 100)
				break;
			substring = lineString.substring(num, lineString.length());
			num = substring.indexOf(",");
			num++;
			if (position_index == 0) {
				position[position_index] = num;
			} else {
				position[position_index] = position[position_index - 1] + num;
			}
			// 次の検索は累積位置から行う
			num = position[position_index];
		}
		// Field 0 runs from the start to just before the first comma; a later field starts at
		// position[index-1] and is position[index]-position[index-1]-1 characters long, e.g.
		// 10-4-1 = 5 for "a.mid".
		if (index == 0) {
			string = lineString.substring(0, position[0] - 1);
		} else {
			string = lineString.substring(position[index - 1], lineString.length());
			string = string.substring(0, position[index] - position[index - 1] - 1);
		}
		return string;
	}
	
	private void loadBGM(){
		
		String openFile = null;
		String line = null;
		
		String temp;
		int pos;
		int len;

		try{
			openFile = "c:/dwb_db/appdata/BGM.csv";
			FileReader in = null;
			BufferedReader    br = null;
			TableItem item = null;
			String[] values = null;

			if ((openFile != null)) {
				// Rows are removed before the file is opened, so a missing file leaves an empty
				// list.
				table.removeAll();
				in = new FileReader(openFile);
				br = new BufferedReader (in);
				int index=0;
				MP3Count = 0;
				while ((line = br.readLine()) != null) {
					if (index==0) {
						MIDIorMP3 = getString( line, 0);
						MIDI = getString( line, 1);
						temp = MIDI;
						while (temp.contains("/")){
							pos = temp.indexOf("/");
							len = temp.length();
							temp = temp.substring(pos+1, len);
						}
						// Only the last path segment of the stored MIDI value is kept and rejoined
						// to the app data folder, while the text box shows the stored value
						// unchanged.
						filePathMIDI = "c:/dwb_db/appdata/" + temp;
						textMIDI.setText(MIDI);
						RandomON = getString( line, 2);
						LoopON = getString( line, 3);

						// The header decides which radio button is on and whether the MP3 list,
						// its buttons and both check boxes are usable, matching what the radio
						// handlers do.
						if (MIDIorMP3.contains("MP3")) {
							btnMP3.setSelection(true);
		                    table.setEnabled(true);
		                    btnAdd.setEnabled(true);
		                    btnDel.setEnabled(true);
		                    btnClear.setEnabled(true);
		                    btnUp.setEnabled(true);
		                    btnDown.setEnabled(true);
		                    btnRandom.setEnabled(true);
		                    btnLoop.setEnabled(true);
		                }
						else{
		                    btnMIDI.setSelection(true);
		                    table.setEnabled(false);
		                    btnAdd.setEnabled(false);
		                    btnDel.setEnabled(false);
		                    btnClear.setEnabled(false);
		                    btnUp.setEnabled(false);
		                    btnDown.setEnabled(false);
		                    btnRandom.setEnabled(false);
		                    btnLoop.setEnabled(false);
						}
						if (RandomON.equals("ON"))
							btnRandom.setSelection(true);
						if (LoopON.equals("ON"))
							btnLoop.setSelection(true);
					}
					else if (index >= 1) {
						// Lines of one character or less are skipped, but index still advances, so
						// the entry on file line n (header counted as 0) uses slot n-1.
						if (line.length() > 1) {
							item = new TableItem(table, SWT.NONE);
							values = new String[2];
							values[0] = String.valueOf(index);
							// Field 1 is the full path; the table shows only the part after its
							// last '/'.
							filesPath[index-1] = getString(line, 1).trim();
							temp = filesPath[index-1];
							while (temp.contains("/")){
								pos = temp.indexOf("/");
								len = temp.length();
								temp = temp.substring(pos+1, len);
							}
							values[1] = temp;
							// Entries whose name is the text "null" are neither stored in files
							// nor counted.
							if (!temp.equals("null")){
								files[index-1] = temp;
								item.setText(values);
								MP3Count++;
							}
						}
					}
					index++;
				}
				br.close();
				in.close();
			}
		}
		catch(Exception e)  {
		}
	}
	
	/**
	 * Builds the shell at posX/posY with absolute positions, wires all handlers, loads saved
	 * settings, then dispatches events until the shell is closed by the confirm button or the
	 * window frame.
	 */
	public void open() {
		
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText("BGM設定");
		shell.setBounds(posX, posY, 285, 360);
		shell.setLayout(null);
		
		MP3File = new String[500];
		// Each open starts with fresh path slots, which loadBGM then refills from the CSV.
		filesPath = new String[100];

		btnMIDI = new Button(shell, SWT.RADIO);
		btnMIDI.setBounds(8, 8, 60, 13);
		btnMIDI.setText("MIDI");

		// Selecting MIDI keeps the MP3 rows intact but disables the list; the confirm handler
		// still writes every row.
		btnMIDI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MIDIorMP3 = "MIDI";
				
                table.setEnabled(false);
                btnAdd.setEnabled(false);
                btnDel.setEnabled(false);
                btnClear.setEnabled(false);
                btnUp.setEnabled(false);
                btnDown.setEnabled(false);
                btnRandom.setEnabled(false);
                btnLoop.setEnabled(false);
            }
		});
		btnMP3 = new Button(shell, SWT.RADIO);
		btnMP3.setBounds(70, 8, 100, 13);
		btnMP3.setText("MP3");

		btnMP3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MIDIorMP3 = "MP3";

		        table.setEnabled(true);
				btnAdd.setEnabled(true);
				btnDel.setEnabled(true);
				btnClear.setEnabled(true);
				btnUp.setEnabled(true);
				btnDown.setEnabled(true);
		        btnRandom.setEnabled(true);
		        btnLoop.setEnabled(true);
			}
	    });
		labelMIDI = new Label(shell, SWT.NONE);
		labelMIDI.setBounds(10, 32, 60, 12);
		labelMIDI.setText("MIDIファイル:");
		textMIDI = new Text(shell, SWT.BORDER);
		textMIDI.setBounds(10, 48, 200, 16);
		textMIDI.setText(MIDI);
		
		Button btnRef = new Button (shell, SWT.PUSH);
		btnRef.setBounds(212, 46, 35, 20);
		btnRef.setText("参照");
		btnRef.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT.SINGLE allows one file only; the dialog starts in lastMIDIPath.
				FileDialog openDialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
				String[] ext = { "*.mid;*.MID" };
				String path = null;
				if (lastMIDIPath != null)
					openDialog.setFilterPath(lastMIDIPath);
				else
					openDialog.setFilterPath("c:/dwb_db/appdata");
				openDialog.setFilterExtensions(ext);
				openDialog.open();
				fileMIDI = openDialog.getFileName();
				path = openDialog.getFilterPath();
				// A cancelled dialog or a name not ending in .mid, in any case, leaves
				// filePathMIDI, lastMIDIPath and the text box unchanged.
				if ((fileMIDI != null) && (fileMIDI.toLowerCase().endsWith(".mid"))) {
					filePathMIDI = path + "/" + fileMIDI;
		            lastMIDIPath = path;
		            textMIDI.setText(filePathMIDI);
				}
		    }
		});
		
		labelMP3 = new Label(shell, SWT.NONE);
		labelMP3.setBounds(10, 74, 60, 12);
		labelMP3.setText("MP3ファイル:");

		table = new Table (shell, SWT.MULTI | SWT.FULL_SELECTION |
				SWT.BORDER | SWT.V_SCROLL);
		table.setBounds (4, 95, 210, 195);
		table.setEnabled(true);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setBounds(10, 90, 259, 180);
		table.setHeaderVisible(true);
		TableColumn col1 = new TableColumn(table, SWT.LEFT);
		col1.setText("No.");
		col1.setWidth(33);
		TableColumn col2 = new TableColumn(table, SWT.LEFT);
		col2.setText("ファイル");
		col2.setWidth(215);
		
		btnAdd = new Button(shell, SWT.PUSH);
		btnAdd.setBounds(85, 72, 34, 18);
		btnAdd.setText("追加");
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog openDialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
				String[] ext = { "*.mp3;*.MP3" };
				String path = null;
				TableItem item = null;
				String[] values = null;
				int count = 0;
				int i = 0;
				if (lastMP3Path != null)
					openDialog.setFilterPath(lastMP3Path);
				else
					openDialog.setFilterPath("c:/dwb_db/appdata");
				openDialog.setFilterExtensions(ext);
				openDialog.open();
				filesSelected = openDialog.getFileNames();
				path = openDialog.getFilterPath();
				// New files go after the existing rows: with 3 rows and 2 chosen files they fill
				// slots 3 and 4 and are numbered 4 and 5.
				count = table.getItemCount();
				for (i = 0; i < filesSelected.length; i++) {
					// Files past the arrays' 100 slots are not added.
					if ((count + i < files.length)&&(filesSelected[i] != null)&&(filesSelected[i].toLowerCase().endsWith(".mp3"))){
						item = new TableItem(table, SWT.NONE);
						values = new String[2];
						values[0] = String.valueOf(count + i + 1);
						values[1] = filesSelected[i];
						item.setText(values);
						files[count + i] = filesSelected[i];
						filesPath[count + i] = path + "/" + files[count + i];
						lastMP3Path = path;
						MP3Count++;
					}
				}
		    }
		});
		
		btnDel = new Button(shell, SWT.PUSH);
		btnDel.setBounds(122, 72, 34, 18);
		btnDel.setText("削除");
		btnDel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = 0;
				int index2 = 0;

				// -1 means nothing is selected, and the click then does nothing.
				index = table.getSelectionIndex();
				if (index >= 0) {
					table.remove(index);
					table.redraw();
					// Later slots shift down by one to stay aligned with the table: with MP3Count
					// 4, deleting row 1 copies slots 2 and 3 into 1 and 2.
					for (index2=index; (index2 < (MP3Count-1)); index2++){
						files[index2] = files[index2+1];
						filesPath[index2] = filesPath[index2+1];
					}
					MP3Count--;
				}
		    }
		});
		
		btnClear = new Button(shell, SWT.PUSH);
		btnClear.setBounds(159, 72, 40, 18);
		btnClear.setText("クリア");
		btnClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only table rows are removed; since the confirm handler saves by table row count,
				// a cleared list is written with no MP3 lines.
				table.removeAll();
				table.redraw();
		    }
		});

		btnUp = new Button(shell, SWT.PUSH);
		btnUp.setBounds(210, 72, 17, 18);
		btnUp.setText("↑");
		btnUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = 0;
				int j = 0;
				int size = table.getItemCount();
				String tmp = null;

				index = table.getSelectionIndex();
				// Row 0 cannot move up. After both arrays are swapped the whole table is rebuilt
				// from files so numbers run 1..size again; selecting index 2 swaps slots 1 and 2
				// and reselects index 1, and setFocus lets repeated clicks keep moving it.
				if (index > 0) {
					tmp = files[index - 1];
					files[index - 1] = files[index];
					files[index] = tmp;
					tmp = filesPath[index - 1];
					filesPath[index - 1] = filesPath[index];
					filesPath[index] = tmp;
					table.removeAll();
					for (j = 0; j < size; j++) {
						TableItem item = new TableItem(table, SWT.NONE);
						String[] values = new String[2];
						values[0] = String.valueOf(j + 1);
						values[1] = files[j];
						item.setText(values);
					}
					table.redraw();
					table.select(index - 1);
				}
				table.setFocus();
		    }
		});

		btnDown = new Button(shell, SWT.PUSH);
		btnDown.setBounds(230, 72, 17, 18);
		btnDown.setText("↓");
		btnDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = 0;
				int j = 0;
				int size = table.getItemCount();
				String tmp = null;

				index = table.getSelectionIndex();
				// The last row cannot move down; otherwise this mirrors the up button, swapping
				// slots index and index+1.
				if (index >= 0 && index < size - 1) {
					tmp = files[index + 1];
					files[index + 1] = files[index];
					files[index] = tmp;
					tmp = filesPath[index + 1];
					filesPath[index + 1] = filesPath[index];
					filesPath[index] = tmp;
					table.removeAll();
					for (j = 0; j < size; j++) {
						TableItem item = new TableItem(table, SWT.NONE);
						String[] values = new String[2];
						values[0] = String.valueOf(j + 1);
						values[1] = files[j];
						item.setText(values);
					}
					table.redraw();
					table.select(index + 1);
				}
				table.setFocus();
		    }
		});

		
		/* ランダム再生 */
		btnRandom = new Button(shell, SWT.CHECK);
		btnRandom.setBounds(20, 278, 80, 15);
		btnRandom.setText("ランダム再生");
		btnRandom.setSelection(randomPlay);
		btnRandom.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// RandomON is the text saved to the CSV; randomPlay sets the box's initial state
				// when the controls are built.
				if (btnRandom.getSelection()){
					RandomON = "ON";
					randomPlay = true;
				}
				if (!btnRandom.getSelection()) {
					RandomON = "OFF";
					randomPlay = false;
				}
			}
	    });

		/* ループ再生 */
		btnLoop = new Button(shell, SWT.CHECK);
		btnLoop.setBounds(20, 300, 80, 15);
		btnLoop.setText("ループ再生");
		btnLoop.setSelection(loopPlay);
		btnLoop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (btnLoop.getSelection()){
					LoopON = "ON";
					loopPlay = true;
				}
				if (!btnLoop.getSelection()) {
					LoopON  = "OFF";
					loopPlay = false;
				}
			}
	    });
		
		Button btnConfirm = new Button (shell, SWT.PUSH);
		btnConfirm.setBounds(180, 300, 50, 20);
		btnConfirm.setText("設定");
		btnConfirm.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    FileWriter fw1;
				String saveFile = null;
				String writeString = "";
				int length = 0;

				saveFile = "c:/dwb_db/appdata/BGM.csv";
				if ((saveFile != null)) {
					try {
						writeString = "";
						// The header count is taken from the table rows rather than the running
						// counter.
						MP3Count = table.getItemCount();
						// Header example: "MP3,<MIDI path>,ON,OFF,2," plus CRLF; every field, the
						// last included, ends in a comma so getString can read it back.
						writeString += MIDIorMP3 + "," + filePathMIDI + "," + RandomON + "," + LoopON + "," + String.valueOf(MP3Count) + "," + "\r\n";
						length =  table.getItemCount();
						for (int k = 0; k < length; k++){
							// Paths with a "null" folder or name are left out; concatenating a null
							// directory or name produces that text.
							if (!filesPath[k].startsWith("null/") && !filesPath[k].endsWith("/null"))
								writeString += String.valueOf(k+1) + "," + filesPath[k] + "," + "\r\n";
						}
						// FileWriter replaces the whole file on each save.
						fw1 = new FileWriter(saveFile);
						fw1.write(writeString);
						fw1.close();
					} catch(Exception ex) {
						MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("BGM設定");
						msg.setMessage("設定を保存できませんでした。");
						msg.open();
						return;
					}
				}
				// The dialog closes once the settings are written; on a write error it says so
				// and stays open.
				shell.close();
			}
		});
		
		// Loading runs after every control exists and before the shell is shown, so the saved
		// state is visible as soon as it opens.
		loadBGM();

		shell.open();
		// The loop below blocks until the shell is disposed; a caller can read getFile once open
		// returns.
		Display display = getParent().getDisplay();

		// 実行
		while (!shell.isDisposed()){
			if (!display.readAndDispatch())
				display.sleep(); 
		}
	}
	
}
