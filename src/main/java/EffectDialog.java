/*
 * Shows a modal SWT dialog with MAX_SOUND (6) sound rows and as many effect rows, each pairing a
 * read-only combo, a text showing a chosen file name and a browse button that picks a .wav or .bmp
 * file. open() builds the widgets and allocates the shared name and folder arrays, then
 * loadEffect() reads Effect.csv through getString() to fill the rows, then the event loop runs
 * until the shell closes. The browse listeners and the save handler work on those same arrays; the
 * save handler writes every row back to the same CSV and closes the shell. setPos() must be called
 * before open() to move the dialog.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 効果音エフェクト設定Dialogクラス
 */
class EffectDialog extends Dialog {

    // 効果音数
    static int MAX_SOUND = 6;

    /** 効果音ラベル */
    private Label labelSound;
    /** エフェクトラベル */
    private Label labelImage;

    /** 最後に設定したWAVファイルのフォルダパスを保持する変数 */
    static String lastWAVPath = "c:/dwb_db/appdata";
    /** 最後に設定したBMPファイルのフォルダパスを保持する変数 */
    static String lastBMPPath = "c:/dwb_db/appdata";

    /** WAVファイル名が表示されるテキスト */
    private Text[] textSound;
    /** BMPファイル名が表示されるテキスト */
    private Text[] textImage;

    /** Sound選択Combo */
    private Combo comboSound[];

    /** Image選択Combo */
    private Combo comboImage[];

    /** Dialogの座標X */
    int posX = 100;
    /** Dialogの座標Y */
    int posY = 50;

    /** wavファイル一覧 */
    private String fileWAV[];
    /** bmpファイル一覧 */
    private String fileBMP[];
    /** midiファイルのパス */
    private String filePathMIDI = "c:/dwb_db/appdata";
    private String files[];

    private String filesPathWAV[];

    private String filesPathBMP[];

    private String Sound[];

    private String SoundType[];

    private String Image[];

    private String ImageType[];
    /**
     * Shared counter for open()'s widget loop; after that loop it holds MAX_SOUND, which is why
     * the browse listeners take their row from the button's tooltip instead of from this field.
     */
    private int i;

    /**
     * EffectDialogのコンストラクタ
     * 
     * @param parent
     *            親とするShellを指定する
     */
    public EffectDialog(Shell parent) {
        // DIALOG_TRIM is handed on to the Shell that open() creates, through getStyle().
        super(parent, SWT.DIALOG_TRIM);
        this.labelSound = null;
        this.labelImage = null;
        // One row of widgets for each sound and each effect.
        this.textSound = new Text[MAX_SOUND];
        this.textImage = new Text[MAX_SOUND];
        this.comboSound = new Combo[MAX_SOUND];
        this.comboImage = new Combo[MAX_SOUND];
        // The name and folder arrays stay null until open() allocates them, so loadEffect() and
        // the listeners only work once open() has run that far.
        this.fileWAV = null;
        this.fileBMP = null;
        this.filePathMIDI = "c:/dwb_db/appdata";
        this.files = null;
        this.filesPathWAV = null;
        this.filesPathBMP = null;
        this.Sound = null;
        this.SoundType = null;
        this.Image = null;
        this.ImageType = null;
        this.i = 0;
    }

    /**
     * Dialogの生成場所を設定する
     * 
     * @param x
     *            X座標
     * @param y
     *            Y座標
     */
    public void setPos(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * 文字列から指定部分の文字列を取り出す
     */
    private String getString(String lineString, int index) {
        // position[0] and position[1] end up one past the first and second commas; for example
        // "a.wav,c:/d," gives position[0] = 6 and position[1] = 11, and only those two entries are
        // read by the callers shown.
        String string = "";
        int position[] = new int[100];
        // キーに対する文字列の位置を取得する
        int sepnum = 0;
        int i = 0;
        int num = 0;
        // num is indexOf plus 1, so it is never below 0 and sepnum never goes negative; the loop
        // therefore always runs until i reaches 100, and a pass that finds no comma adds 0 to the
        // running offset.
        do {
            // Slices from num, the offset found in the previous pass; on the second pass that
            // equals position[0], so position[1] lands one past the second comma.
            String subString = lineString.substring(num, lineString.length());
            num = subString.indexOf(",");
            num++;

            if (i == 0) {
                position[i] = num;
            } else {
                position[i] = (position[i - 1] + num);
            }

            i++;
            sepnum = position[i - 1];
        } while ((sepnum >= 0) && (i < 100));

        // 分離データ0の場合、先頭から指定位置までを取り出す
        if (index == 0) {
            // With "a.wav,c:/d," this takes characters 0 to 5, giving "a.wav"; a line with no
            // comma leaves position[0] at 0, and the end index -1 makes substring throw.
            string = lineString.substring(0, position[0] - 1);
        } else {
            // それ以外は指定位置から次の位置マーカーまでの値を取り出す
            string = lineString.substring(position[index - 1], lineString.length());
            // For index 1 the example gives the tail "c:/d," from offset 6, then its first 11 - 6
            // - 1 = 4 characters, "c:/d"; a line ",," yields empty strings for both fields.
            string = string.substring(0, position[index] - position[index - 1] - 1);
        }

        return string;
    }

    /**
     * ・Effect.csvより効果音・エフェクトを読み込む
     */
    private void loadEffect() {
        // Must run after open() has allocated the name and folder arrays and built textSound and
        // textImage, since each row writes into them; lines are assigned by their position in the
        // file, the first MAX_SOUND to sounds and the next MAX_SOUND to effects.
        String openFile = "c:/dwb_db/appdata/Effect.csv";

        if (openFile != null) {
            // try-with-resources closes both readers; a missing file, or a line getString cannot
            // split, ends the read in the empty catch, and rows already filled stay filled while
            // the rest keep the empty text open() gave them.
            try (FileReader in = new FileReader(openFile);
                    BufferedReader br = new BufferedReader(in)) {

                String line = null;
                // Counts the lines read so far and picks the target row; a line past the twelfth
                // gives an effect index beyond textImage, and the exception ends loading through
                // the catch.
                int s_index = 0;
                while ((line = br.readLine()) != null) {
                    // 位置情報から特定キーの値を取得し、各編集画面へ反映させる。
                    if ((s_index < MAX_SOUND) && (!getString(line, 0).trim().equals("null"))) {
                        // 0-MAX_SOUNDまではSoundの内容を取得
                        fileWAV[s_index] = getString(line, 0).trim();
                        // A sound line is skipped when its first field is "null", which is what
                        // the save handler writes for a row whose file was never chosen, since a
                        // null fileWAV slot concatenates to "null,null,".
                        filesPathWAV[s_index] = getString(line, 1).trim();
                        textSound[s_index].setText(fileWAV[s_index]);
                    } else {
                        // Effect lines are tested on the second field, the folder, instead of the
                        // first; a saved "null,null," line is skipped either way.
                        if ((s_index >= MAX_SOUND) && !getString(line, 1).trim().equals("null")) {
                            // (MAX_SOUND+1)-11まではImageの内容を取得      
                            fileBMP[s_index - MAX_SOUND] = getString(line, 0).trim();
                            filesPathBMP[s_index - MAX_SOUND] = getString(line, 1).trim();
                            textImage[s_index - MAX_SOUND].setText(fileBMP[s_index - MAX_SOUND]);
                        }
                    }

                    s_index++;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shell を生成してDialogを表示する
     */
    public void open() {
        Shell shell = new Shell(getParent(), getStyle());

        shell.setText("効果音＆エフェクト設定");
        // Absolute bounds and a null layout mean every widget below is placed by setBounds; rows
        // are 20 pixels apart, sound rows from y 28 and effect rows from y 173.
        shell.setBounds(posX, posY, 285, 360);
        shell.setLayout(null);

        Sound = new String[500];

        // Sized 100 although only the first MAX_SOUND slots are used; load, browse and save all
        // index these arrays by row.
        filesPathWAV = new String[100];

        filesPathBMP = new String[100];

        // 効果音ラベル
        this.labelSound = new Label(shell, SWT.NONE);
        this.labelSound.setBounds(10, 10, 60, 12);
        this.labelSound.setText("効果音:");

        // イメージラベル
        this.labelImage = new Label(shell, SWT.NONE);
        this.labelImage.setBounds(10, 155, 60, 12);
        this.labelImage.setText("エフェクト:");

        // 効果音・エフェクトのリスト、テキスト生成
        fileWAV = new String[100];
        fileBMP = new String[100];

        // Each pass builds one sound row and one effect row; the first rows get a single fixed
        // combo entry, the later ones several generic choices.
        for (i = 0; i < MAX_SOUND; i++) {
            Label label1 = new Label(shell, SWT.NONE);
            label1.setBounds(16, 31 + i * 20, 13, 12);
            label1.setText(String.valueOf(i + 1) + ":");
            comboSound[i] = new Combo(shell, SWT.READ_ONLY);
            comboSound[i].setBounds(30, 28 + i * 20, 62, 16);
            comboSound[i].setText("");

            if (i == 0) {
                comboSound[i].add("衝突");
            }
            if (i == 1) {
                comboSound[i].add("境界");
            }
            if (i == 2) {
                comboSound[i].add("ｼﾞｬﾝﾌﾟ");
            }
            if (i >= 3) {
                comboSound[i].add("設定1");
                comboSound[i].add("設定2");
                comboSound[i].add("設定3");
            }
            textSound[i] = new Text(shell, SWT.BORDER);
            textSound[i].setBounds(95, 29 + i * 20, 125, 18);
            textSound[i].setText("");

            Button btnRef = new Button(shell, SWT.PUSH);
            btnRef.setBounds(222, 28 + i * 20, 40, 20);
            btnRef.setText("参照");
            btnRef.setToolTipText("効果音" + (i + 1));
            btnRef.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The file dialog blocks in open() until the user picks a file or cancels.
                    FileDialog openDialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
                    String ext[] = new String[] { "*.wav;*.WAV" };
                    // 最後に指定されたフォルダを開く
                    if (lastWAVPath != null) {
                        openDialog.setFilterPath(lastWAVPath);
                    } else {
                        openDialog.setFilterPath("c:/dwb_db/appdata");
                    }

                    // "効果音" is three characters, so substring(3, 4) of "効果音2" is "2" and index
                    // becomes 2; only one digit is read, so this holds while row numbers stay
                    // below 10.
                    int index = Integer.valueOf(((Button) e.getSource()).getToolTipText().substring(3, 4))
                            .intValue();

                    openDialog.setFilterExtensions(ext);
                    // The returned path is not used; the name and folder are read back with
                    // getFileName() and getFilterPath().
                    openDialog.open();

                    // The file and the text change only when the returned name ends in .wav, so a
                    // cancelled dialog leaves the row as it was.
                    if ((openDialog.getFileName() != null) && (openDialog.getFileName().toLowerCase().endsWith(".wav"))) {
                        /* ファイル名をセット */
                        fileWAV[index - 1] = openDialog.getFileName();
                        // The folder is stored apart from the name; the save handler writes both,
                        // and loadEffect() restores them from fields 0 and 1.
                        filesPathWAV[index - 1] = openDialog.getFilterPath();
                        textSound[index - 1].setText(fileWAV[index - 1]);
                    }
                }
            });

            Label label2 = new Label(shell, SWT.NONE);
            label2.setBounds(16, 176 + i * 20, 13, 12);
            label2.setText(String.valueOf(i + 1) + ":");
            comboImage[i] = new Combo(shell, SWT.READ_ONLY);
            comboImage[i].setBounds(30, 173 + i * 20, 62, 16);
            comboImage[i].setText("");

            if (i == 0) {
                comboImage[i].add("噴出");
            }
            if (i == 1) {
                comboImage[i].add("揺れ");
            }
            if (i == 2) {
                comboImage[i].add("回転");
            }
            if (i == 3) {
                comboImage[i].add("サイズ");
            }
            if (i >= 4) {
                comboImage[i].add("設定1");
                comboImage[i].add("設定2");
            }
            textImage[i] = new Text(shell, SWT.BORDER);
            textImage[i].setBounds(95, 174 + i * 20, 125, 18);
            textImage[i].setText("");

            Button btnRef2 = new Button(shell, SWT.PUSH);
            btnRef2.setBounds(222, 172 + i * 20, 40, 20);
            btnRef2.setText("参照");
            // As with the sound rows, the tooltip is what tells the listener which row it belongs
            // to.
            btnRef2.setToolTipText("エフェクト" + (i + 1));
            btnRef2.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    FileDialog openDialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
                    String ext[] = new String[] { "*.bmp;*.BMP" };
                    // 最後に指定されたフォルダを開く
                    if (lastWAVPath != null) {
                        openDialog.setFilterPath(lastWAVPath);
                    } else {
                        openDialog.setFilterPath("c:/dwb_db/appdata");
                    }

                    // "エフェクト" is five characters, so substring(5, 6) of "エフェクト3" is "3" and index
                    // becomes 3; the same one-digit limit applies.
                    int index = Integer.valueOf(((Button) e.getSource()).getToolTipText().substring(5, 6))
                            .intValue();

                    openDialog.setFilterExtensions(ext);
                    openDialog.open();

                    // Only a name ending in .bmp, in any letter case, replaces the row; anything
                    // else leaves it unchanged.
                    if ((openDialog.getFileName() != null) && (openDialog.getFileName().toLowerCase().endsWith(".bmp"))) {
                        /* ファイル名をセット */
                        fileBMP[index - 1] = openDialog.getFileName();
                        filesPathBMP[index - 1] = openDialog.getFilterPath();
                        textImage[index - 1].setText(fileBMP[index - 1]);
                    }
                }
            });
        }

        // Preselects the fixed entry of each row that has one; the other combos are left as the
        // loop set them.
        comboSound[0].setText("衝突");
        comboSound[1].setText("境界");
        comboSound[2].setText("ｼﾞｬﾝﾌﾟ");

        comboImage[0].setText("噴出");
        comboImage[1].setText("揺れ");
        comboImage[2].setText("回転");
        comboImage[3].setText("サイズ");

        // 「設定」ボタン
        Button btnConfirm = new Button(shell, SWT.PUSH);
        btnConfirm.setBounds(180, 300, 50, 20);
        btnConfirm.setText("設定");
        btnConfirm.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Each saved line holds only a row's file name and folder, sounds first and then
                // effects, the order loadEffect() expects.
                String saveFile = "c:/dwb_db/appdata/Effect.csv";

                if (saveFile != null) {
                    try {
                        String writeString = "";

                        // 効果音情報の書込み
                        for (int i = 0; i < MAX_SOUND; ++i) {
                            // An empty text is not caught by this test because SWT's getText()
                            // returns an empty string; a row with no file goes to the else branch
                            // and writes "null,null,", the form loadEffect() skips.
                            if ((textSound[i].getText() == null) || (textSound[i].getText().equals("null"))) {
                                writeString = writeString + ",," + "\r\n";
                            } else {
                                // Each line ends in a trailing comma and CRLF, e.g.
                                // "a.wav,c:/d,\r\n", which getString needs because it finds field
                                // 1 by its closing comma.
                                writeString = writeString + fileWAV[i] + "," + filesPathWAV[i] + "," + "\r\n";
                            }
                        }

                        // エフェクト情報の書込み
                        for (int i = 0; i < MAX_SOUND; ++i) {
                            if ((textImage[i].getText() == null) || (textImage[i].getText().equals("null"))) {
                                writeString = writeString + ",," + "\r\n";
                            } else {
                                writeString = writeString + fileBMP[i] + "," + filesPathBMP[i] + ","
                                        + "\r\n";
                            }
                        }

                        // FileWriter replaces the whole file on each save. On a write error the
                        // dialog says so and stays open.
                        FileWriter fw = new FileWriter(saveFile);
                        fw.write(writeString);
                        fw.close();
                    } catch (Exception e1) {
                        MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        msg.setText("効果音＆エフェクト設定");
                        msg.setMessage("設定を保存できませんでした。");
                        msg.open();
                        return;
                    }
                }

                // 「設定」ボタンをクリックするとDialogがclose
                shell.close();
            }
        });

        // 保存されている各効果音・エフェクトファイル名の読み込み
        loadEffect();

        // loadEffect() has already run, so the rows show the saved files when the shell appears.
        shell.open();

        // open() does not return until the shell is disposed, whether by the save button or by the
        // window's close box.
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
