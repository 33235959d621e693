/*
 * Shows a modal SWT dialog listing six home-page sites in a two-column table, and records the URL
 * of the selected row when the set button is pressed. open() builds the shell, fills the table,
 * packs and shows it, then runs the event loop until the shell is disposed; the button handler
 * writes url and closes the shell. Callers read the result with getUrl() after open() returns, and
 * setPos() shifts where the dialog appears.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * ホームにするURLを設定するDialogクラス
 */
class HomeURLDialog extends Dialog {
    /** 設定URLラベル */
    private Label label;

    /**
     * Package-visible and read by the button handler; it is null until open() creates it.
     */
    Table table;

    /** 設定値を保持する変数 */
    String url;

    /** Dialogの座標X */
    int posX = 100;
    /** Dialogの座標Y */
    int posY = 50;

    /**
     * HomeURLDialogのコンストラクタ
     * @param parent 親とするShellを指定する
     */
    public HomeURLDialog(Shell parent) {
        // 親とするShellを指定
        super(parent, SWT.DIALOG_TRIM);

        this.label = null;
        this.table = null;
        // getUrl() returns this when the window is closed without pressing the button; this
        // default has no trailing slash, while every value the button stores ends in one.
        this.url = "http://www.yahoo.co.jp";
    }

    /**
     * Dialogの生成場所を設定する
     * 
     * @param x X座標
     * @param y Y座標
     */
    public void setPos(int x, int y) {
        this.posX = x;
        this.posY = y;
    }


    /**
     * 設定されたURLを返す
     * 
     * @return 設定されたURL
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Shell を生成してDialogを表示する
     */
    public void open() {
        // 親を指定して新しいShellを作成する
        Shell shell = new Shell(getParent(), getStyle());

        // Dialogのタイトル
        shell.setText("ホームURL設定");

        // Dialogのサイズを設定
        shell.setBounds(this.posX + 100, this.posY + 100, 100, 200);

        // Dialogのレイアウトを決定
        shell.setLayout(new GridLayout(2, false));

        // タイトルテキスト
        this.label = new Label(shell, SWT.NONE);
        this.label.setText("ホームURL：");



        // テーブル
        table = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);

        // 列を作成
        TableColumn c1 = new TableColumn(table, SWT.LEFT);
        c1.setText("サイト");
        c1.setWidth(120);
        TableColumn c2 = new TableColumn(table, SWT.LEFT);
        c2.setText("URL");
        c2.setWidth(200);

        // 行を作成
        TableItem i1 = new TableItem(table, SWT.NONE);
        i1.setText(new String[] { "Yahoo!Japan", "http://www.yahoo.co.jp/" });
        TableItem i2 = new TableItem(table, SWT.NONE);
        i2.setText(new String[] { "Google", "http://www.google.co.jp/" });
        TableItem i3 = new TableItem(table, SWT.NONE);
        i3.setText(new String[] { "MSN Japan", "http://www.msn.co.jp/" });
        TableItem i4 = new TableItem(table, SWT.NONE);
        i4.setText(new String[] { "Excite エキサイト", "http://www.excite.co.jp/" });
        TableItem i5 = new TableItem(table, SWT.NONE);
        i5.setText(new String[] { "Biglobe", "http://www.biglobe.ne.jp/" });
        TableItem i6 = new TableItem(table, SWT.NONE);
        i6.setText(new String[] { "Infoseek", "http://www.infoseek.co.jp/" });

        // 「設定」ボタン
        Button btnConfirm = new Button(shell, SWT.PUSH);
        btnConfirm.setText("設定");
        btnConfirm.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The case numbers follow the order the TableItems were added, so adding or
                // reordering a row means changing this switch too, since the URLs here are kept
                // apart from the table text.
                int index = table.getSelectionIndex();

                // 選択された行のURLをHomeURLとして保持する
                switch (index) {
                    // Yahoo!japan
                    case 0:
                        url = "http://www.yahoo.co.jp/";
                        break;
                    // Google
                    case 1:
                        url = "http://www.google.co.jp/";
                        break;
                    // MSN Japan
                    case 2:
                        url = "http://www.msn.co.jp/";
                        break;
                    // Excite
                    case 3:
                        url = "http://www.excite.co.jp/";
                        break;
                    // biglobe
                    case 4:
                        url = "http://www.biglobe.ne.jp/";
                        break;
                    // infoseek
                    case 5:
                        url = "http://www.infoseek.co.jp/";
                        break;
                    // 初期値
                    default:
                        // Reached for -1, when no row is selected, and for any index past the
                        // sixth row, giving the first site.
                        url = "http://www.yahoo.co.jp/";
                        break;
                }

                // 「設定」ボタンをクリックするとDialogがclose
                shell.close();
            }
        });

        // pack() resizes the shell to the grid's preferred size, replacing the 100 by 200 size set
        // earlier, while the location offset of 100 from posX and posY stays.
        shell.pack();

        shell.open();

        // Blocks until the shell is disposed, so url holds its last value by the time open()
        // returns.
        Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
}
