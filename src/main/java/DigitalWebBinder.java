/*
 * An SWT desktop window that combines a paged note editor (text, pictures and shapes), an embedded
 * browser with a per-project site list, a network image search that saves its results as JPEG
 * files, and a 3D placement table kept in CSV files and handed to an embedded control. open reads
 * dwb.properties, builds the left column, the four tabs and the menus, loads the start project and
 * shows the saved view; shellClosed saves the project and writes those settings back. The four
 * view methods swap the left column by giving the chosen control its bounds and hiding or
 * zero-sizing the rest, while the 3D control is moved off-screen. Note edits reach the current
 * page through getPageData, which creates missing pages, then set isDirty and repaint, and
 * paintNote draws the page's objects in z-order. main applies config.txt and the arguments to
 * static fields before open runs, then drives the event loop.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DigitalWebBinder {

	private String ver = "0.21";

    /**
     * Folder that holds dwb.properties. main may replace it from config.txt before open runs, so
     * open and shellClosed read and write the properties file in the configured folder.
     */
    private static String PROGRAM_PATH = "c:/Program Files/DigitalWebBinder";
    /**
     * Saved to dwb.properties as db_path when the window closes.
     * Root folder for saved search images and the temporary paste file.
     */
    private static String DB_PATH = "c:/dwb_db";
    
    private Shell shell;
    private Shell splash;
    
    private Display display;

    // 起動引数：プロジェクト名
    private static String argProject = null;

    /**
     * Loaded from the homeUrl key by open and stored back by shellClosed. The first visit to the
     * web view loads it, and openFilePath adds it to a project's site list when it is missing.
     */
    private String homeUrl = "http://yahoo.co.jp";

    // IE用
    private OleControlSiteShell oleControlSite0 = null;

    // IE用
    private OleControlSiteShell oleControlSite = null;
	
	// Windows Media Player用
	//WMV
    private OleControlSiteMediaPlayer oleControlSite2 = null;
	
	/**
	 * Created in open only when no3D is false, so it stays null in no-3D mode; every use below
	 * checks for null first.
	 */
	private OleControlSiteDWB1 oleControlSite3 = null;

    private Label labelSettingDataFolder = null;
    private Combo combo3 = null;
    private Combo comboDispType = null;
    // 線幅の変更
    private Combo comboLineWidth = null;
    // 線多角形の変更
    private Combo comboPolyLine = null;

    // キーワード
    private Label labelKeyword = null;
    // 文字入力
    private Text textKeyword = null;
    // 検索ボタン
    private Button btnKeyword = null;
    // 結果表示
    private Label labelResult = null;
    // 検索結果表示領域
    private Table tableResult = null;
    /**
     * Number of rows that the last searchKeyword call added to tableResult; it is reset to 0 even
     * when the keyword is empty.
     */
    private int tableResultCount = 0;

    // キーワード
    private Label labelKeywordWeb = null;
	// 文字入力
	private Text textKeywordWeb = null;
	// 検索ボタン
	private Button btnKeywordWeb = null;
	// 結果表示
	private Label labelResultWeb = null;
	// 検索結果表示領域
	private Table tableResultWeb = null;
	/**
	 * Number of rows that the last searchKeywordWeb call added to tableResultWeb.
	 */
	private int	tableResultCountWeb = 0;

    private Label labelAXRegist = null;
    // 登録結果表示領域
    private Table tableAXRegist = null;
    /**
     * Column array of tableAXRegist, taken right after create3DTab builds the table.
     */
    private TableColumn [] columnsAXRegist = null;

    private ScrollBar horizontalBar = null;
    private ScrollBar verticalBar = null;
    
    private List listTarget;

    // 検索用文字入力
    private Text textTarget;

    private Text urlInput = null;

    // このウィンドウの初期サイズ
    private int windowSize = 0;

    private Button btnItem1 = null;
    private Button btnItem2 = null;
    private Button btnItem3 = null;
    private Button btnItem4 = null;

    private TabFolder tabFolder = null;

    /**
     * Outer window size and position. They default to 800 by 600 at the origin, open replaces them
     * from dwb.properties, and shellClosed writes back the position read from the shell bounds.
     */
    private int windowWidth = 800;
    private int windowHeight = 600;
    private int	windowPosX = 0;
    private int	windowPosY = 0;
	/**
	 * tab is the tabFolder index (0 Web, 1 note, 2 image search, 3 3D, in creation order). item is
	 * the left-column view: 1 contents, 2 note, 3 web, 4 3D. page is the 1-based note page.
	 * shellClosed stores all three in dwb.properties.
	 */
	private	int	tab = 1;
	private	int	item = 1;
	private	int	page = 1;
	/**
	 * Page count of noteData as last seen by getPageData, which refreshes it on every call.
	 */
	private	int	pageMax = 1;

	private	int	canvasWidth	= 800;
	private	int	canvasHeight = 600;
	
	/**
	 * tabX is the x of the tab folder, and the note canvas takes tabX - 5 = 532 px of width. width
	 * and height size the browser, the print image and the left column, and the view buttons sit
	 * at y = height + 4 = 524.
	 */
	private	int	tabX = 537;
    private int width = 535;
    private int height = 520;
	private	int	taskbarHeight = 30;

    // Webブラウザ
    private Browser browser = null;

    // Noteを表示するCanvas
    private Canvas noteCanvas = null;

    // Note領域でのマウス座標位置
    private int	startPosX = 0;
    private int	startPosY = 0;
	
    // Note領域でのマウス選択中（Text選択などでの）座標位置
    private int	startPosXMultiSelect = 0;
    private int	startPosYMultiSelect = 0;
	
    // アイコン画像
    private Image icon1 = null;
    private Image icon2 = null;
    private Image icon3 = null;
    private Image icon4 = null;
    private Image icon5 = null;
    private Image icon6 = null;
    private Image icon7 = null;

    // イメージ表示
    private Label labelImage = null;
    // ページ番号
    private Text spinner = null;

    private DWBUtil dwbUtil = null;
    
    /**
     * Set by note edits and by adding a site; only a successful save-as clears it. shellClosed
     * asks for confirmation only while it is true.
     */
    private boolean isDirty = false;

    private ScaleableImageCanvas imageCanvas = null;

    // 拡大縮小率
    private Scale scale = null;
    private double imageScale = 1.00d;

    // Web Page での拡大縮小
    private ScaleableImageCanvas imageCanvasWeb = null;
	private Scale scaleWeb = null;
    private double imageScaleWeb = 1.00d;

    /**
     * The open project. openFilePath replaces it only when a file reads successfully, and
     * getPageData creates one if it is null.
     */
    private DWBNoteData noteData = null;
    
    // サイズ変更中の図形オブジェクト
    private Object dragObject = null;
    // 新規生成中の図形オブジェクト
    private Object drawingObject = null;
    // 複数選択中のオブジェクト
    private java.util.List selectObject = null;
    // 削除対象のオブジェクト
    private Object deleteObject = null;
    private java.util.List deleteObjectList = null;
    // 編集中のオブジェクト
    private Object lastObject = null;

    // NoteBook現在ページ
    private DWBPageData currentPageData = null;
    // Note図面現在描画リスト
    private DWBDrawData	currentDrawData	= null;
    
    private	int	editMode = 0;
    private	int	regionMode = 0;

    Button btnDetailsDisp = null;

    // ファイルメニュー（最近使用したプロジェクトもここに並ぶ）
    Menu fileMenu;
    private MenuItem menuUndelete;
    private MenuItem menuCut;
    private MenuItem menuCopy;
    private MenuItem menuPaste;
    private MenuItem menuLeftAlignment;
    private MenuItem menuTopAlignment;

    /**
     * False until the web view is first shown; btnItem3Selection loads homeUrl only on that first
     * visit.
     */
    private boolean webRead = false;

    private Tree treeContents = null;
    private TreeItem rootContents = null;

    // 選択領域
    private Rectangle rectSelection = null;

    // 選択が始まって、マウスDOWN
    private boolean	imageCutSelecting = false;

    // 現在の複数選択状態
    private boolean	multiSelecting = false;

    // 複数選択終了状態
    private boolean	multiSelected = false;
	
    // 抜き取ったイメージを一時的に
    private Image imageSelected = null;
	
    // Arrowカーソル
    private Cursor cursorArrow = null;
    // Handカーソル
    private Cursor cursorHand = null;
    // Crossカーソル
    private Cursor cursorCross = null;
    // Waitカーソル
    private Cursor cursorWait = null;

    // メニュー用
    private Menu menubar = null;
    
    /**
     * Recent-project menu items. setRecentProjects disposes them and setRecentProjectMenu creates
     * again only as many as the list holds.
     */
    private MenuItem menuRecentProject1 = null;
    private MenuItem menuRecentProject2 = null;
    private MenuItem menuRecentProject3 = null;

    /**
     * Recreated after the recent items on every rebuild, so the separator and the exit item stay
     * at the bottom of the file menu.
     */
    private MenuItem menuSeparatorExit = null;
    private MenuItem menuExit = null;

    private MenuItem menuEditMode = null;

    private MenuItem menuBack = null;
    private MenuItem menuForward = null;
    private MenuItem menuRefresh = null;
    private MenuItem menuHome = null;
    private MenuItem menuRegion = null;

    private MenuItem menuItem6_1 = null;
    private MenuItem menuItem6_2 = null;
    private MenuItem menuItem6_3 = null;
    private MenuItem menuItem6_4 = null;
    private MenuItem menuItem6_5 = null;
    
    private boolean initialDisp = false;

    private Font printerFont;
    private Color printerForegroundColor;
    private Color printerBackgroundColor;
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;

	// 文字選択での座標
	private int	selectTextWidth = 0;
	private int	selectTextHeight = 0;

    private Button btnSpinnerDown = null;
    private Button btnSpinnerUp = null;
    
    private	int	cursorPosX = 0;
    private	int	cursorPosY = 0;

	// フォアグランドカラーパレット
    private Canvas foregroundCanvas = null;
	// バックグランドカラーパレット
    private Canvas backgroundCanvas = null;
	// 線カラーパレット
    private Canvas borderCanvas = null;
	// フォアグランドカラー
    private RGB foregroundRGB = null;
	// バックグランドカラー
    private RGB backgroundRGB = null;
	// 線カラー
    private RGB borderRGB = null;
	// 線幅
    private int borderWidth = 0;
	// 塗りつぶしモード
    private Button btnFillMode = null;
	// 内部塗りつぶし
    private boolean fillMode = false;
	// 透明
    private Button btnTransparentTextOn = null;
	// 透明なテキストBackground
    private boolean transparentTextBackgroundOn = false;
	// テキストセット反映ボタン
    private Button btnTextSet = null;
    // Webのスクロールバーサイズ
    private	int	scrollHeight = 0, scrollWidth = 0; 
    
	// カレントURL
	private String currentURL = null;
	// カレントタイトル
	private String currentTitle = null;
	/**
	 * Indices into an [x, y] point pair, used by getPolygonPoints, both star methods and
	 * paintDrawData.
	 */
	private final static int	X = 0;
	private final static int	Y = 1;
	private final static float	R = 0.5f;
	// 選択されている多角形の種類
	private int selectedPolygonType = 0;
	// 最近開いたプロジェクトファイル名を保持する
	private	java.util.List<String> recentProjects;
	// フォント名
	private	Text textFont = null;
	// フォントサイズ
	private Text textCharSize = null;
	// フォント修飾
	// 0...NORMAL, 1...BOLD, 2...ITALIC
	private int	fontStyle = 0;
	private	boolean	doNotMove = false;
	private	long	lastPageChanged	= 0;
	
	/**
	 * Makes shellClosed shut oleControlSite3 down only on its first run; the flag stays true
	 * afterwards.
	 */
	private	boolean	closed = false;

	/**
	 * appStart sets this to 3 and passes 3 + 1 to the control.
	 */
	private	int	app_type = 0;
	
	int shellWidth = 0;
	int	shellHeight	= 0;

	private CCombo combo = null;

	/**
	 * Row last highlighted by setTableBkColor or setTableBkColorNormal; -1 means none.
	 */
	private int tableAXRegistIndex = -1;
	
    // ポップアップメニュー
    private Menu popupMenu = null;

    // 描画メニュー
    MenuItem menuItemDrawText = null;
    MenuItem menuItemDrawImage = null;
    MenuItem menuItemDrawLine = null;
    MenuItem menuItemDrawRect = null;
    MenuItem menuItemDrawRegular = null;
    MenuItem menuItemDrawCircle = null;
    MenuItem menuItemDrawActiveXObject = null;
    MenuItem menuItemReload = null;
    MenuItem menuItemStop = null;

    // メディアファイル指定用
    MenuItem menuItemMediaFileSet = null;
    MenuItem menuItemMediaFileSetAll = null;

    // リサイズ
    MenuItem menuItemResize= null;
    MenuItem menuItemPropertyFillColor = null;
    MenuItem menuItemPropertyBackColor = null;
    MenuItem menuItemPropertyBorderColor = null;
    MenuItem menuItemPropertyFont = null;
    MenuItem menuItemPropertyOthers = null;
    MenuItem menuItemPropertyCanvasColor = null;
    // 切り取り
    MenuItem menuItemCut = null;
    // コピー＆ペースト
    MenuItem menuItemCopyPaste = null;
    // 最前面へ、最背面へ
    MenuItem menuItemZorderUp = null;
    MenuItem menuItemZorderDown = null;
    MenuItem menuItemCreatePlaneH = null;
    MenuItem menuItemCreatePlaneVx = null;
    MenuItem menuItemCreatePlaneVz = null;
    MenuItem menuItemCreateCube = null;
    MenuItem menuItemCreateSphere = null;
    MenuItem menuItemCreateCylinder = null;
    
	// ObjectData
    private java.util.List<ObjectData>	objectDataList = null;
    private int zoomFactorObject = 100;
    private int dXObject = 0;
    private int dYObject = 0;
    private int dXObjectOld = 0;
    private int dYObjectOld = 0;
	private	int	dXObjectOld0 = 0;
	private	int	dYObjectOld0 = 0;
	private	int	dXObjectOld1 = 0;
	private	int	dYObjectOld1 = 0;
	private	int	dXObjectOld2 = 0;
	private	int	dYObjectOld2 = 0;
	private	int	dXObject0 = 0;
	private	int	dYObject0 = 0;
	private	int	dXObject1 = 0;
	private	int	dYObject1 = 0;
	private	int	dXObject2 = 0;
	private	int	dYObject2 = 0;
    /**
     * A value of 3 makes btnItem4Selection place oleControlSite3 on screen; any other value keeps
     * it 2000 px off-screen.
     */
    private int	dirObject = 3;
    private int	selectedObjectIndex	= -1;
	private boolean drag3DWindow = false;
	private boolean drag3DObject = false;
	// 視線
	Text viewPointX = null;
	Text viewPointY = null;
	Text viewPointZ = null;
	// 見る方向
	Text viewDir = null;
	// 光源
	Text lightX = null;
	Text lightY = null;
	Text lightZ = null;
	// 視線
	float viewPointPosX = 0f;
	float viewPointPosY = 1f;
	float viewPointPosZ = -20f;
	// 見る方向
	float viewPointDir = 0f;
	// 光源
	float lightPosX = -100f;
	float lightPosY = 100f;
	float lightPosZ = 0f;
	// ライトカラー
	Text lightColorR = null;
	Text lightColorG = null;
	Text lightColorB = null;
	Combo comboLightType = null;
	// 霧のかかる開始座標
	Text fogNear = null;
	// 霧のかかる終了座標
	Text fogFar = null;
	// 背景カラー
	Text bkColorR = null;
	Text bkColorG = null;
	Text bkColorB = null;
	// sunイメージファイル名
	Text sunImageFile = null;
	// BGM
	Text bgmFile = null;
	// テーブル入出力用
	TableEditor tableEditor = null;
	// フォーカス取得中
	private	boolean	focusControlPanel = false;

    // オブジェクト選択ダイアログ
    private ObjectViewDialog objectSelectDialog = null;
	/**
	 * Set true just before openObjectView calls objectSelectDialog.open() and false after it; each
	 * view button also clears it when it closes the dialog.
	 */
	private boolean	isObjectSelectDialogOpened = false;
	// 現在の表示が２Dか３Dか
	private	int	dispType = 0;
	/**
	 * False until the first appStart. Later entries to the 3D view call resetXFileFlag before
	 * starting the app again.
	 */
	private	boolean appStarted = false;
	private	boolean detailsDisp	= false;
	// 最後に読み込んだプロジェクトが格納していたフォルダ
	private	String lastProjectPath = null;
	// 最後に読み込んだ画像が格納していたフォルダ
	private	String lastImagePath = null;
	// 最後に読み込んだオブジェクトが格納していたフォルダ
	private	String lastObjectPath = null;
	// 最後に読み込んだCSVが格納していたフォルダ
	private	String lastCSVPath = null;
	// 3D無し
	private	static boolean no3D = false;
	private int	select3Face	= -1;
	// Web検索の開始位置
	private int	startWeb =	1;
	// WebPageのimageを保持
	private Image imageNote = null;
	private Image imageWeb = null;
	// テンポラリWebPage
	private Text webPage = null;
	/**
	 * Number of image results requested per search, and the divisor for the progress bar: with 15,
	 * the fifth result sets 100 * 5 / 15 = 33.
	 */
	private int webGetCount =	15;
	private Composite compositeSearchWeb = null;
	private	ProgressBar pb = null;
	/**
	 * Keyword that searchKeywordWeb last read from textKeywordWeb.
	 */
	private	String text = null;
	// MIDIファイルPath
	static String lastMIDIPath = "c:/dwb_db/appdata";
	// MP3ファイルPath
	static String lastMP3Path = "c:/dwb_db/appdata";
	/**
	 * The k-th list line of BGM.csv fills slot k - 1 of both arrays. Each array has 100 slots; a
	 * 101st list line throws, and loadBGM's empty catch stops reading there.
	 */
	private	String[]	files = new	String[100];
	private	String[]	filesPath = new	String[100];
	/**
	 * loadBGM overwrites these four values with fields 0 to 3 of BGM.csv's first line.
	 */
	private String MIDIorMP3 = "MIDI";		// BGMモード(MIDI/MP3)
	private String MIDI = "BGM_1.mid";		// 選択中のMIDI
	private String RandomON = "ON";
	private String LoopON = "ON";			// 自動ループ
	/**
	 * Reset to 0 at the start of each loadBGM.
	 */
	private int	MP3Count = 0;
	private	String[]	MP3File	= null;

	/**
     * 本クラス専用のペイント・リスナ
     */
    public class OriginalPaintListener implements PaintListener {

        /**
         * Fills the width by height area from the shell origin, first dark gray and then white
         * over the same rectangle, so white is what shows behind the left column.
         */
        public void paintControl(PaintEvent event) {

        	event.gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));

        	event.gc.fillRectangle(0, 0, width, height);
            
            event.gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));

            event.gc.fillRectangle(0, 0, width, height);
        }
    }
    
    /**
     * 本クラス専用のマウスリスナ
     */
    public class OriginalMouseListener extends MouseAdapter {
    	
    	 public void mouseDoubleClick(MouseEvent event) {}
    	
    	 public void mouseDown(MouseEvent event) {}
    	
    	 public void mouseUp(MouseEvent event) {}
    }
    
    /**
     * ProgressBar更新クラス
     *
     */
	class ProgressBarUpdater implements Runnable {
		private int index = 0;
		
		/**
		 * startSearchWeb runs this on its own thread. It only queues work: both runnables go to
		 * display.asyncExec, so searchKeywordWeb runs on the UI thread, as SWT requires for widget
		 * access, once the current event has been handled.
		 */
		public void run() {
			
			final Runnable r_pb1 = new Runnable() {
			    public void run() {
			    	// The keyword and startWeb are read when the runnable runs on the UI thread,
			    	// not when the worker thread started.
			    	searchKeywordWeb(textKeywordWeb.getText(), startWeb); 
			    }
			};
			
		    display.asyncExec(r_pb1);
		    
			final Runnable r_pb2 = new Runnable() {
			    public void run() {
			    	
			    }
			};
	
			display.asyncExec(r_pb2);
		}

	}
	
    /**
     * シェルリスナ
     */
    public class OriginalShellListener extends ShellAdapter {
   
        /**
         * Runs when the window is asked to close. If the user cancels the prompt, nothing below
         * runs. Otherwise the steps are: save the note data (if that fails, the user may keep the
         * window open), stop the media player, release images and cursors, save window state to
         * dwb.properties, then shut down the remaining control once.
         */
        public void shellClosed(ShellEvent e) {

            // Only unsaved note edits or site additions raise this prompt. Setting doit to false
            // on cancel tells SWT to keep the shell open.
            if (isDirty) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                msg.setText("終了確認");
                msg.setMessage("本当に終了しますか？");

                int ret = msg.open();
                if (ret == SWT.CANCEL) {
                    e.doit = false;
                    return;
                }
            }

            // Saves under the path that open, openFilePath or save-as last set as the note's name.
            if (noteData != null) {
            	if (!noteData.writeDWBDataToFile(noteData.getName(), noteData)) {
            	    MessageBox msg = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
            	    msg.setText("終了確認");
            	    msg.setMessage("ノートを保存できませんでした。保存せずに終了しますか？");
            	    if (msg.open() != SWT.OK) {
            	        e.doit = false;
            	        return;
            	    }
            	}
            }

            if (oleControlSite2 != null) {

            	oleControlSite2.setPosition(oleControlSite2.getDuration());
            	
            	oleControlSite2.closeMedia();
            	
            	oleControlSite2.close();
                oleControlSite2 = null;
            }
            
            // Each resource is disposed only if it exists; the cursors come from open, and the
            // selection and page images may still be null here.
            if (imageSelected != null) {
            	imageSelected.dispose();
            }

            if (cursorArrow != null) {
            	cursorArrow.dispose();
            }
            if (cursorHand != null) {
            	cursorHand.dispose();
            }
            if (cursorCross != null) {
            	cursorCross.dispose();
            }
            if (cursorWait != null) {
            	cursorWait.dispose();
            }

            if (imageNote != null){
            	imageNote.dispose();
            }
            if (imageWeb != null){
            	imageWeb.dispose();
            }

            try {

        	    // ウィンドウ位置を得る
            	Rectangle rect = shell.getBounds();
            	windowPosX	= rect.x;
            	windowPosY	= rect.y;
            	// Reading the tab selection and spinner here lets the next open restore the tab
            	// and page that were showing. A spinner that does not hold an integer throws, and
            	// the catch skips the whole properties write.
            	tab = tabFolder.getSelectionIndex();

            	page = Integer.valueOf(spinner.getText());
            	// プロパティ読み込み
            	Properties prop = new Properties();
                // The existing file is read first so that keys this method doesn't set survive the
                // rewrite. If it can't be opened, the exception reaches the catch below and
                // nothing is written.
                try (FileInputStream in = new FileInputStream(PROGRAM_PATH + "/dwb.properties")) {
                    prop.load(in);
                }
        	 	// 画面のサイズ
        	    prop.setProperty("window.width", String.valueOf(windowWidth));
        	    // Stored as height + 25 because the shell was sized that way, and open subtracts
        	    // 25 again. Example: 600 is saved as 625 and read back as 600.
        	    prop.setProperty("window.height", String.valueOf(windowHeight + 25));
        	    prop.setProperty("window.posx", String.valueOf(windowPosX));
        	    prop.setProperty("window.posy", String.valueOf(windowPosY));
        	 	// TAB
        	    prop.setProperty("tab", String.valueOf(tab));
        	 	// item
        	    prop.setProperty("item", String.valueOf(item));
       	 		// page
        	    prop.setProperty("page", String.valueOf(page));
            	// db_path
        	    prop.setProperty("db_path", DB_PATH);
    	 		// home url
        	    prop.setProperty("homeUrl", homeUrl);

    	 		// recentProjects is oldest first, so recentProject1 holds the oldest path. Empty
    	 		// strings mark unused slots, and open skips them when reading.
    	 		if (recentProjects != null && recentProjects.size() > 0) {
        	        prop.setProperty("recentProject1", recentProjects.get(0));
        		} else {
        	        prop.setProperty("recentProject1", "");
        		}
    	 		if (recentProjects != null && recentProjects.size() > 1) {
        	        prop.setProperty("recentProject2", recentProjects.get(1));
        		} else {
        	        prop.setProperty("recentProject2", "");
        		}
    	 		if (recentProjects != null && recentProjects.size() > 2) {
        	        prop.setProperty("recentProject3", recentProjects.get(2));
        		} else {
        	        prop.setProperty("recentProject3", "");
        		}

                try (FileOutputStream out = new FileOutputStream(PROGRAM_PATH + "/dwb.properties")) {
                    prop.store(out, "make dwb.properties");
                }
            } catch (Exception ex) {
            	System.err.println("プロパティ書き出しで例外発生: " + ex);
                ex.printStackTrace();
            }
            
            // A second close event runs every step above again but skips this shutdown.
            if (!closed) {
                closed = true;
                if (oleControlSite3 != null) {
                    oleControlSite3.shutdown();
                }
            } 
        	
        }
    }

    /**
     * ウィンドウを作成し、前回の状態とプロジェクトを復元して表示します。
     */
    public Shell open(Display display) {
        // display is stored before any widget, cursor or color is made, because the listeners and
        // paint code read this field.
        this.display = display;
        shell = new Shell(display);
        shell.setLayout(null);
        dwbUtil = new DWBUtil();
        objectDataList = new ArrayList<ObjectData>();
        recentProjects = new ArrayList<String>();

        // プロパティ読み込み (ファイルが無ければ初期値のまま)
        Properties prop = new Properties();
        // A missing or unreadable file leaves every field at its default. A key whose value isn't
        // an integer still throws NumberFormatException out of open through getIntProperty.
        try {
            FileInputStream in = new FileInputStream(PROGRAM_PATH + "/dwb.properties");
            prop.load(in);
            in.close();
        } catch (Exception e) {
        }
        windowWidth = getIntProperty(prop, "window.width", windowWidth);
        // 終了時に高さ + 25 を保存しているので、その分を引く
        windowHeight = getIntProperty(prop, "window.height", windowHeight + 25) - 25;
        windowPosX = getIntProperty(prop, "window.posx", windowPosX);
        windowPosY = getIntProperty(prop, "window.posy", windowPosY);
        tab = getIntProperty(prop, "tab", tab);
        item = getIntProperty(prop, "item", item);
        // Kept aside because openFilePath below resets page to 1; it is put back once the project
        // has loaded.
        int savedPage = getIntProperty(prop, "page", page);
        homeUrl = prop.getProperty("homeUrl", homeUrl);
        // Slots 1 to 3 are read in order, oldest first, and empty slots are skipped, so the list
        // may hold fewer than three entries.
        for (int i = 1; i <= 3; i++) {
            String project = prop.getProperty("recentProject" + i, "");
            if (!project.equals("")) {
                recentProjects.add(project);
            }
        }

        // The +25 gives the outer shell room for the same height that shellClosed stores.
        shell.setBounds(windowPosX, windowPosY, windowWidth, windowHeight + 25);
        shell.addShellListener(new OriginalShellListener());
        shell.addPaintListener(new OriginalPaintListener());

        // shellClosed disposes these four cursors.
        cursorArrow = new Cursor(display, SWT.CURSOR_ARROW);
        cursorHand = new Cursor(display, SWT.CURSOR_HAND);
        cursorCross = new Cursor(display, SWT.CURSOR_CROSS);
        cursorWait = new Cursor(display, SWT.CURSOR_WAIT);

        // Windows コントロール (先に作成したものが前面になる)
        oleControlSite = new OleControlSiteShell(shell);
        oleControlSite2 = new OleControlSiteMediaPlayer(shell);
        // In no-3D mode oleControlSite3, btnItem4 and the six 3D popup items are never created and
        // stay null.
        if (!no3D) {
            oleControlSite3 = new OleControlSiteDWB1(shell);
            oleControlSite3.setDWB(this);
        }

        // 左カラム：目次、ノート、Webブラウザ
        treeContents = new Tree(shell, SWT.BORDER);
        rootContents = new TreeItem(treeContents, SWT.NONE);
        noteCanvas = new Canvas(shell, SWT.BORDER | SWT.DOUBLE_BUFFERED);
        // Every repaint calls paintNote, which draws the current page from noteData again, so
        // model changes only need a redraw.
        noteCanvas.addPaintListener(e -> paintNote(e.gc));
        noteCanvas.addMouseListener(new NoteMouseListener());
        browser = new Browser(shell, SWT.NONE);

        // 表示切替ボタンとページ番号
        btnItem1 = addButton(shell, SWT.PUSH, null, e -> btnItem1Selection());
        // The view buttons sit just below the left column, at y = height + 4, in 75 px steps along
        // x.
        btnItem1.setBounds(5, height + 4, 70, 28);
        dwbUtil.setTextToButton(btnItem1, "目次");
        btnItem2 = addButton(shell, SWT.PUSH, null, e -> btnItem2Selection());
        btnItem2.setBounds(80, height + 4, 70, 28);
        dwbUtil.setTextToButton(btnItem2, "ノート");
        btnItem3 = addButton(shell, SWT.PUSH, null, e -> btnItem3Selection());
        btnItem3.setBounds(155, height + 4, 70, 28);
        dwbUtil.setTextToButton(btnItem3, "Web");
        if (!no3D) {
            btnItem4 = addButton(shell, SWT.PUSH, null, e -> btnItem4Selection());
            btnItem4.setBounds(230, height + 4, 70, 28);
            dwbUtil.setTextToButton(btnItem4, "３Ｄ");
            // 3Dコントロールのロード完了で使用可能になる
            btnItem4.setEnabled(false);
        }
        spinner = new Text(shell, SWT.BORDER | SWT.RIGHT);
        spinner.setBounds(330, height + 6, 50, 24);
        // Enter applies the typed page. A positive integer goes to showPage and anything else is
        // ignored, and the text is then reset to page. Example: "abc" or "0" keeps the current
        // page and shows its number again.
        spinner.addListener(SWT.DefaultSelection, e -> {
            try {
                int p = Integer.valueOf(spinner.getText().trim());
                if (p > 0) {
                    showPage(p);
                }
            } catch (NumberFormatException ex) {
            }
            spinner.setText(String.valueOf(page));
        });
        // The down button stops at page 1. The up button has no limit, and getPageData creates a
        // page past the end. Example: on page 3 of 3, pressing > makes page 4 exist.
        btnSpinnerDown = addButton(shell, SWT.PUSH, "<", e -> showPage(Math.max(page - 1, 1)));
        btnSpinnerDown.setBounds(385, height + 4, 28, 28);
        btnSpinnerUp = addButton(shell, SWT.PUSH, ">", e -> showPage(page + 1));
        btnSpinnerUp.setBounds(415, height + 4, 28, 28);

        // 右カラム：タブ
        tabFolder = new TabFolder(shell, SWT.NONE);
        // Tabs are added in call order, which fixes the indexes 0 Web, 1 note, 2 image search and
        // 3 3D that the view methods select by number.
        createWebTab();
        createNoteTab();
        createWebSearchTab();
        create3DTab();
        // Set after all tabs exist; height + 34 = 554 covers both the column and the button row.
        tabFolder.setBounds(tabX, 0, 255, height + 34);

        createMenus();

        // loadCSVData fills the 3D table from vs.csv and then rewrites vs.csv and vs2.csv. A read
        // error leaves the table empty or partial and rewrites nothing.
        loadBGM();
        loadCSVData(DB_PATH + "/appdata/vs.csv");

        // 開始プロジェクト：起動引数、最近のプロジェクト、既定の順
        noteData = new DWBNoteData();
        String project = argProject;
        if (project == null && recentProjects.size() > 0) {
            project = recentProjects.get(recentProjects.size() - 1);
        }
        if (project == null) {
            project = DB_PATH + "/default.dwb";
        }
        // The name is set before the existence check, so a project path that has no file yet
        // becomes the file that shellClosed saves to.
        noteData.setName(project);
        if (new File(project).exists()) {
            openFilePath(project);
        }
        // The start project becomes the newest recent entry even when its file did not exist.
        setRecentProjects(project);

        // Puts back the saved page after openFilePath reset it; the note view then fetches that
        // page through getPageData.
        page = savedPage;
        spinner.setText(String.valueOf(page));
        // The view methods change tab (the web view sets 0, the note view may set 1), so the saved
        // tab is applied again afterwards. Item 4 is not restored at start: any value other than 1
        // or 3 opens the note view.
        int savedTab = tab;
        if (item == 1) {
            btnItem1Selection();
        } else if (item == 3) {
            btnItem3Selection();
        } else {
            btnItem2Selection();
        }
        tabFolder.setSelection(savedTab);

        shell.open();
        return shell;
    }

    /**
     * Missing keys use defaultValue. The stored text is trimmed and parsed, so a value that isn't
     * an integer throws NumberFormatException.
     */
    private static int getIntProperty(Properties prop, String key, int defaultValue) {
        return Integer.parseInt(prop.getProperty(key, String.valueOf(defaultValue)).trim());
    }

    /**
     * With a null label the text stays unset, so the caller can set it another way, as open does
     * through dwbUtil.
     */
    private Button addButton(Composite parent, int style, String label, Listener listener) {
        Button button = new Button(parent, style);
        if (label != null) {
            button.setText(label);
        }
        button.addListener(SWT.Selection, listener);
        return button;
    }

    /**
     * An item made with a null listener does nothing when chosen; the view methods keep such items
     * disabled.
     */
    private MenuItem addMenuItem(Menu menu, String label, Listener listener) {
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText(label);
        if (listener != null) {
            menuItem.addListener(SWT.Selection, listener);
        }
        return menuItem;
    }

    /**
     * Bordered text that fills its grid cell horizontally, so the parent must use a GridLayout.
     */
    private Text addText(Composite parent, String value) {
        Text text = new Text(parent, SWT.BORDER);
        text.setText(value);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    /**
     * Each call appends a tab, so call order fixes tab indexes. The returned composite lays out
     * its children in the given number of grid columns.
     */
    private Composite addTab(String label, int columns) {
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayout(new GridLayout(columns, false));
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(label);
        tabItem.setControl(composite);
        return composite;
    }

    /**
     * Headers shorter than four characters get 50 px columns and the others 160 px. Example: "No."
     * gives 50, "テキスト" gives 160 and an empty header gives 50. The table spans span grid columns
     * and grows in both directions.
     */
    private Table addTable(Composite parent, int span, String... columns) {
        Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, span, 1));
        for (String column : columns) {
            TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(column);
            tableColumn.setWidth(column.length() < 4 ? 50 : 160);
        }
        return table;
    }

    /**
     * Builds the Web tab: a URL field, the project's site list, and a button that adds the page
     * the browser is showing.
     */
    private void createWebTab() {
        Composite composite = addTab("Web", 1);
        new Label(composite, SWT.NONE).setText("URL");
        urlInput = addText(composite, "");
        // Enter loads a non-empty URL into the browser without switching the view.
        urlInput.addListener(SWT.DefaultSelection, e -> {
            if (!urlInput.getText().isEmpty()) {
                browser.setUrl(urlInput.getText());
            }
        });
        new Label(composite, SWT.NONE).setText("サイト");
        listTarget = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        listTarget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // List rows match noteData's site list by index, so both must be kept in the same order;
        // the range check ignores rows with no matching site. Choosing a row switches to the web
        // view and loads that site.
        listTarget.addListener(SWT.Selection, e -> {
            int index = listTarget.getSelectionIndex();
            if (index >= 0 && index < noteData.getSiteList().size()) {
                String site = noteData.getSiteList().get(index);
                btnItem3Selection();
                browser.setUrl(site);
                urlInput.setText(site);
            }
        });
        // Fetches the page title over the network on the UI thread (getTitleForURL falls back to
        // the URL). It then appends URL and title to noteData's parallel lists and the title to
        // listTarget, keeping indexes aligned, and marks the project dirty.
        addButton(composite, SWT.PUSH, "表示中のページを追加", e -> {
            String url = browser.getUrl();
            String title = getTitleForURL(url);
            noteData.addSiteList(url);
            noteData.addSiteListName(title);
            listTarget.add(title);
            isDirty = true;
        });
    }

    /**
     * Builds the note tab: defaults for new text (font, size, colors, transparency), drawing
     * settings (fill, line width, polygon kind), a box for placing text, and a keyword search over
     * the note.
     */
    private void createNoteTab() {
        Composite composite = addTab("ノート", 2);
        new Label(composite, SWT.NONE).setText("フォント");
        textFont = addText(composite, "");
        new Label(composite, SWT.NONE).setText("サイズ");
        // Default size 12; setText applies the value only when it is a positive whole number.
        textCharSize = addText(composite, "12");
        foregroundCanvas = addColorCanvas(composite, "文字色", 0);
        backgroundCanvas = addColorCanvas(composite, "背景色", 1);
        borderCanvas = addColorCanvas(composite, "線色", 2);
        btnTransparentTextOn = addButton(composite, SWT.CHECK, "文字背景透過",
                e -> transparentTextBackgroundOn = btnTransparentTextOn.getSelection());
        btnFillMode = addButton(composite, SWT.CHECK, "塗りつぶし", e -> fillMode = btnFillMode.getSelection());
        new Label(composite, SWT.NONE).setText("線幅");
        comboLineWidth = new Combo(composite, SWT.READ_ONLY);
        // Items 0 to 10, so the selected index equals the line width in pixels.
        for (int i = 0; i <= 10; i++) {
            comboLineWidth.add(String.valueOf(i));
        }
        comboLineWidth.select(borderWidth);
        comboLineWidth.addListener(SWT.Selection, e -> borderWidth = comboLineWidth.getSelectionIndex());
        new Label(composite, SWT.NONE).setText("多角形");
        comboPolyLine = new Combo(composite, SWT.READ_ONLY);
        // The index is the polygon kind. paintDrawData draws 0 to 3 as regular polygons with index
        // + 3 sides (2 gives a pentagon), 4 with drawStar1 and 5 with drawStar2.
        comboPolyLine.setItems(new String[] { "三角形", "四角形", "五角形", "六角形", "星形1", "星形2" });
        comboPolyLine.select(selectedPolygonType);
        comboPolyLine.addListener(SWT.Selection, e -> selectedPolygonType = comboPolyLine.getSelectionIndex());
        textTarget = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        GridData targetData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        targetData.heightHint = 50;
        textTarget.setLayoutData(targetData);
        // Places the text at the last mouse-down point on the note.
        btnTextSet = addButton(composite, SWT.PUSH, "テキスト配置", e -> {
            setText(textTarget.getText(), startPosX, startPosY);
            noteEdited();
        });
        btnTextSet.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        textKeyword = addText(composite, "");
        textKeyword.addListener(SWT.DefaultSelection, e -> searchKeyword());
        btnKeyword = addButton(composite, SWT.PUSH, "検索", e -> searchKeyword());
        tableResult = addTable(composite, 2, "ページ", "テキスト");
    }

    // 色パレット：クリックで色を選ぶ
    private Canvas addColorCanvas(Composite parent, String label, final int kind) {
        // kind selects which color the swatch shows and sets: 0 foregroundRGB, 1 backgroundRGB, 2
        // borderRGB.
        new Label(parent, SWT.NONE).setText(label);
        final Canvas canvas = new Canvas(parent, SWT.BORDER);
        GridData data = new GridData(40, 16);
        canvas.setLayoutData(data);
        // The swatch keeps its default background until its color is chosen; the Color is created
        // and disposed on every paint.
        canvas.addPaintListener(e -> {
            RGB rgb = kind == 0 ? foregroundRGB : kind == 1 ? backgroundRGB : borderRGB;
            if (rgb != null) {
                Color color = new Color(display, rgb);
                e.gc.setBackground(color);
                e.gc.fillRectangle(canvas.getClientArea());
                color.dispose();
            }
        });
        // Cancelling the color dialog returns null and leaves the color as it was.
        canvas.addListener(SWT.MouseDown, e -> {
            ColorDialog dialog = new ColorDialog(shell);
            RGB rgb = dialog.open();
            if (rgb != null) {
                if (kind == 0) {
                    foregroundRGB = rgb;
                } else if (kind == 1) {
                    backgroundRGB = rgb;
                } else {
                    borderRGB = rgb;
                }
                canvas.redraw();
            }
        });
        return canvas;
    }

    private void createWebSearchTab() {
        Composite composite = addTab("画像検索", 2);
        textKeywordWeb = addText(composite, "");
        textKeywordWeb.addListener(SWT.DefaultSelection, e -> startSearchWeb());
        btnKeywordWeb = addButton(composite, SWT.PUSH, "検索", e -> startSearchWeb());
        pb = new ProgressBar(composite, SWT.HORIZONTAL);
        pb.setMinimum(0);
        pb.setMaximum(100);
        pb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(composite, SWT.NONE).setText("範囲");
        // Shows the result range of the last search as start-end.
        webPage = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        webPage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        tableResultWeb = addTable(composite, 2, "No.", "URL");
    }

    private void startSearchWeb() {
        // Every new search starts at result 1; the worker thread only hands the search back to the
        // UI thread.
        startWeb = 1;
        new Thread(new ProgressBarUpdater()).start();
    }

    /**
     * Builds the 3D tab in a four-column grid: a label followed by up to three value fields per
     * row, with empty labels filling spare cells so later rows stay aligned. The field values form
     * the settings line of vs.csv.
     */
    private void create3DTab() {
        Composite composite = addTab("３Ｄ", 4);
        new Label(composite, SWT.NONE).setText("表示");
        comboDispType = new Combo(composite, SWT.READ_ONLY);
        comboDispType.setItems(new String[] { "２Ｄ", "３Ｄ" });
        comboDispType.select(0);
        comboDispType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        new Label(composite, SWT.NONE).setText("視点");
        viewPointX = addText(composite, String.valueOf(viewPointPosX));
        viewPointY = addText(composite, String.valueOf(viewPointPosY));
        viewPointZ = addText(composite, String.valueOf(viewPointPosZ));
        new Label(composite, SWT.NONE).setText("方向");
        viewDir = addText(composite, String.valueOf(viewPointDir));
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE).setText("光源");
        lightX = addText(composite, String.valueOf(lightPosX));
        lightY = addText(composite, String.valueOf(lightPosY));
        lightZ = addText(composite, String.valueOf(lightPosZ));
        new Label(composite, SWT.NONE).setText("光色");
        lightColorR = addText(composite, "255");
        lightColorG = addText(composite, "255");
        lightColorB = addText(composite, "255");
        new Label(composite, SWT.NONE).setText("光の種類");
        comboLightType = new Combo(composite, SWT.READ_ONLY);
        comboLightType.setItems(new String[] { "平行", "点" });
        comboLightType.select(0);
        comboLightType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        new Label(composite, SWT.NONE).setText("霧");
        fogNear = addText(composite, "10");
        fogFar = addText(composite, "100");
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE).setText("背景色");
        bkColorR = addText(composite, "0");
        bkColorG = addText(composite, "0");
        bkColorB = addText(composite, "0");
        // Loading a chosen CSV replaces the table and then saves it as vs.csv and vs2.csv, so the
        // chosen file becomes the stored working data.
        addButton(composite, SWT.PUSH, "読込...", e -> {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.csv" });
            if (lastCSVPath != null) {
                dialog.setFilterPath(lastCSVPath);
            }
            String file = dialog.open();
            if (file != null) {
                lastCSVPath = dialog.getFilterPath();
                loadCSVData(file);
            }
        });
        addButton(composite, SWT.PUSH, "保存", e -> saveCSVData());
        addButton(composite, SWT.PUSH, "BGM...", e -> openBGMDialog());
        addButton(composite, SWT.PUSH, "効果音...", e -> new EffectDialog(shell).open());
        // 16 columns, matching the 16 values per row that loadCSVData and saveCSVData handle.
        // load3DObjects reads columns 1 to 9 as type, name, position X/Y/Z, scale X/Y/Z and Y
        // rotation.
        tableAXRegist = addTable(composite, 4, "No.", "種類", "名前", "X", "Y", "Z", "SX", "SY", "SZ", "RY",
                "", "", "", "", "", "");
        columnsAXRegist = tableAXRegist.getColumns();
        // A single click highlights the row; a double click (DefaultSelection) opens the object
        // view for it.
        tableAXRegist.addListener(SWT.Selection, e -> setTableBkColorNormal(tableAXRegist.getSelectionIndex()));
        tableAXRegist.addListener(SWT.DefaultSelection, e -> openObjectView(tableAXRegist.getSelectionIndex()));
    }

    /**
     * BGM.csv is read again after the dialog returns, so the BGM fields pick up the file's current
     * contents.
     */
    private void openBGMDialog() {
        new BGMDialog(shell).open();
        loadBGM();
    }

    // 登録済みのXファイルオブジェクトをワイヤーフレームで表示する
    private void openObjectView(int index) {
        // Nothing happens without a selected row, or for a row whose type column matches neither
        // of the two fixed type strings; only those types have their mesh loaded from files.
        if (index < 0) {
            return;
        }
        TableItem row = tableAXRegist.getItem(index);
        String type = row.getText(1);
        if (!type.equals("X\uff8c\uff67\uff72\uff99") && !type.equals("X\uff71\uff86\uff92")) {
            return;
        }
        // Rebuilds objectDataList from the table, then opens the first object whose name equals
        // column 2, closing any earlier dialog first.
        load3DObjects();
        for (ObjectData objectData : objectDataList) {
            if (row.getText(2).equals(objectData.getName())) {
                if (objectSelectDialog != null) {
                    objectSelectDialog.close();
                }
                objectSelectDialog = new ObjectViewDialog(shell);
                objectSelectDialog.setObjectData(objectData);
                objectSelectDialog.setSelection(0);
                isObjectSelectDialogOpened = true;
                objectSelectDialog.open();
                isObjectSelectDialogOpened = false;
                return;
            }
        }
    }

    /**
     * Builds the menu bar and the note's popup menu. The file menu ends with the recent projects
     * and exit, which setRecentProjectMenu appends and setRecentProjects rebuilds, so they always
     * follow the fixed items.
     */
    private void createMenus() {
        menubar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menubar);

        MenuItem menuFile = new MenuItem(menubar, SWT.CASCADE);
        menuFile.setText("ファイル(&F)");
        fileMenu = new Menu(shell, SWT.DROP_DOWN);
        menuFile.setMenu(fileMenu);
        addMenuItem(fileMenu, "開く...", e -> {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.dwb" });
            if (lastProjectPath != null) {
                dialog.setFilterPath(lastProjectPath);
            }
            String file = dialog.open();
            if (file != null) {
                lastProjectPath = dialog.getFilterPath();
                // openFilePath replaces noteData only when the file reads, so comparing references
                // tells whether to record the file as recent.
                DWBNoteData current = noteData;
                openFilePath(file);
                if (noteData != current) {
                    setRecentProjects(file);
                }
                btnItem2Selection();
            }
        });
        addMenuItem(fileMenu, "名前を付けて保存...", e -> {
            FileDialog dialog = new FileDialog(shell, SWT.SAVE);
            dialog.setFilterExtensions(new String[] { "*.dwb" });
            dialog.setOverwrite(true);
            String file = dialog.open();
            if (file != null) {
                // The note is written under the new name first; the project name, recent list,
                // title and dirty flag change only when that write succeeds.
                if (!noteData.writeDWBDataToFile(file, noteData)) {
                    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    msg.setText("名前を付けて保存");
                    msg.setMessage("ノートを保存できませんでした。");
                    msg.open();
                    return;
                }
                noteData.setName(file);
                setRecentProjects(file);
                shell.setText("DWB[" + getFileRelativeName(file) + "]");
                isDirty = false;
            }
        });
        // printData は印刷の大きさをノートの枠から取る。目次と Web の表示では枠が 0 なので、印刷の間だけ戻す
        addMenuItem(fileMenu, "印刷...", e -> {
            Rectangle bounds = noteCanvas.getBounds();
            noteCanvas.setBounds(0, 0, tabX - 5, height);
            printData();
            noteCanvas.setBounds(bounds);
        });
        new MenuItem(fileMenu, SWT.SEPARATOR);
        setRecentProjectMenu();

        MenuItem menuEdit = new MenuItem(menubar, SWT.CASCADE);
        menuEdit.setText("編集(&E)");
        Menu editMenu = new Menu(shell, SWT.DROP_DOWN);
        menuEdit.setMenu(editMenu);
        menuEditMode = addMenuItem(editMenu, "編集モード", null);
        menuLeftAlignment = addMenuItem(editMenu, "左揃え", null);
        menuTopAlignment = addMenuItem(editMenu, "上揃え", null);
        menuRegion = addMenuItem(editMenu, "領域選択", null);

        MenuItem menuSetting = new MenuItem(menubar, SWT.CASCADE);
        menuSetting.setText("設定(&S)");
        Menu settingMenu = new Menu(shell, SWT.DROP_DOWN);
        menuSetting.setMenu(settingMenu);
        // The home URL is taken from the dialog once it returns, and shellClosed later stores it.
        addMenuItem(settingMenu, "ホームURL...", e -> {
            HomeURLDialog dialog = new HomeURLDialog(shell);
            dialog.setPos(shell.getBounds().x, shell.getBounds().y);
            dialog.open();
            homeUrl = dialog.getUrl();
        });
        addMenuItem(settingMenu, "BGM...", e -> openBGMDialog());
        addMenuItem(settingMenu, "効果音＆エフェクト...", e -> new EffectDialog(shell).open());

        // ノートのポップアップメニュー
        popupMenu = new Menu(noteCanvas);
        noteCanvas.setMenu(popupMenu);
        // enablePopupMenu runs each time the menu is about to show, so item states follow the
        // object picked by the last mouse-down.
        popupMenu.addListener(SWT.Show, e -> enablePopupMenu());
        // The dialog edits textTarget, and its text is then placed at the last mouse-down point;
        // setText ignores an empty result.
        menuItemDrawText = addMenuItem(popupMenu, "テキスト", e -> {
            TextEditDialog dialog = new TextEditDialog(shell);
            dialog.setTarget(textTarget);
            dialog.setText(textTarget.getText());
            dialog.setButton(btnTextSet);
            dialog.setPos(shell.getBounds().x + startPosX, shell.getBounds().y + startPosY);
            dialog.open();
            setText(textTarget.getText(), startPosX, startPosY);
            noteEdited();
        });
        menuItemDrawImage = addMenuItem(popupMenu, "イメージ", e -> {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.png;*.gif;*.bmp" });
            if (lastImagePath != null) {
                dialog.setFilterPath(lastImagePath);
            }
            String file = dialog.open();
            if (file != null) {
                lastImagePath = dialog.getFilterPath();
                // setImage keeps the picture as JPEG bytes in the page, so this Image can be
                // disposed right after.
                Image image = new Image(display, file);
                setImage(image, startPosX, startPosY);
                image.dispose();
                noteEdited();
            }
        });
        // Type numbers: 0 line, 1 rectangle, 2 regular polygon, 3 circle, 4 embedded object. The
        // shape is made on the next left-button release on the note.
        menuItemDrawLine = addMenuItem(popupMenu, "ライン", e -> armDrawing(0));
        menuItemDrawRect = addMenuItem(popupMenu, "長方形", e -> armDrawing(1));
        menuItemDrawRegular = addMenuItem(popupMenu, "正多角形", e -> armDrawing(2));
        menuItemDrawCircle = addMenuItem(popupMenu, "円", e -> armDrawing(3));
        menuItemDrawActiveXObject = addMenuItem(popupMenu, "埋め込みオブジェクト", e -> armDrawing(4));
        menuItemReload = addMenuItem(popupMenu, "再読み込み", null);
        menuItemStop = addMenuItem(popupMenu, "停止", null);
        // Only drawings take a media file; openFilePath loads the media files of page 1's drawings
        // when a project is opened.
        menuItemMediaFileSet = addMenuItem(popupMenu, "メディアファイル指定", e -> {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            String file = dialog.open();
            if (file != null && dragObject instanceof DWBDrawData) {
                ((DWBDrawData) dragObject).setMediaFile(file);
                noteEdited();
            }
        });
        menuItemMediaFileSetAll = addMenuItem(popupMenu, "メディアファイル一括指定", null);
        menuItemResize = addMenuItem(popupMenu, "リサイズ", null);
        menuItemPropertyFillColor = addMenuItem(popupMenu, "塗りつぶし色", e -> {
            RGB rgb = new ColorDialog(shell).open();
            if (rgb != null && dragObject instanceof DWBDrawData) {
                ((DWBDrawData) dragObject).setFillColor(rgb);
                noteEdited();
            }
        });
        menuItemPropertyBackColor = addMenuItem(popupMenu, "背景色", e -> {
            RGB rgb = new ColorDialog(shell).open();
            if (rgb != null && dragObject instanceof DWBTextData) {
                ((DWBTextData) dragObject).setColorBackground(rgb);
                noteEdited();
            }
        });
        menuItemPropertyBorderColor = addMenuItem(popupMenu, "線の色", e -> {
            RGB rgb = new ColorDialog(shell).open();
            if (rgb != null && dragObject instanceof DWBDrawData) {
                ((DWBDrawData) dragObject).setLineColor(rgb);
                noteEdited();
            }
        });
        menuItemPropertyFont = addMenuItem(popupMenu, "フォント", e -> {
            FontDialog dialog = new FontDialog(shell);
            FontData fontData = dialog.open();
            if (fontData != null && dragObject instanceof DWBTextData) {
                DWBTextData textData = (DWBTextData) dragObject;
                textData.setFont(fontData.getName());
                textData.setSize(fontData.getHeight());
                textData.setStyle(fontData.getStyle());
                if (dialog.getRGB() != null) {
                    textData.setColor(dialog.getRGB());
                }
                noteEdited();
            }
        });
        menuItemPropertyOthers = addMenuItem(popupMenu, "その他のプロパティ", e -> {
            PropertyDialog dialog = new PropertyDialog(shell);
            dialog.setPos(shell.getBounds().x + startPosX, shell.getBounds().y + startPosY);
            dialog.setObject(dragObject);
            dialog.open();
            noteEdited();
        });
        menuItemPropertyCanvasColor = addMenuItem(popupMenu, "用紙の色", e -> {
            RGB rgb = new ColorDialog(shell).open();
            if (rgb != null) {
                noteData.setCanvasColor(rgb);
                noteEdited();
            }
        });
        // Removes the picked object from its page list by kind; with nothing picked no list
        // changes.
        menuItemCut = addMenuItem(popupMenu, "切り取り", e -> {
            DWBPageData pageData = getPageData();
            if (dragObject instanceof DWBTextData) {
                pageData.removeTextData((DWBTextData) dragObject);
            } else if (dragObject instanceof DWBImageData) {
                pageData.removeImageData((DWBImageData) dragObject);
            } else if (dragObject instanceof DWBDrawData) {
                pageData.removeDrawData((DWBDrawData) dragObject);
            }
            dragObject = null;
            noteEdited();
        });
        menuItemCopyPaste = addMenuItem(popupMenu, "コピー＆ペースト", null);
        // changeZorder passes 1 for front and 2 for back to the page data.
        menuItemZorderUp = addMenuItem(popupMenu, "最前面へ", e -> {
            changeZorder(1);
            noteEdited();
        });
        menuItemZorderDown = addMenuItem(popupMenu, "最背面へ", e -> {
            changeZorder(2);
            noteEdited();
        });
        if (!no3D) {
            new MenuItem(popupMenu, SWT.SEPARATOR);
            // All six items share add3DObject, which uses the item text as the object type.
            menuItemCreatePlaneH = addMenuItem(popupMenu, "平面(H)", e -> add3DObject(e));
            menuItemCreatePlaneVx = addMenuItem(popupMenu, "平面(Vx)", e -> add3DObject(e));
            menuItemCreatePlaneVz = addMenuItem(popupMenu, "平面(Vz)", e -> add3DObject(e));
            menuItemCreateCube = addMenuItem(popupMenu, "立方体", e -> add3DObject(e));
            menuItemCreateSphere = addMenuItem(popupMenu, "球", e -> add3DObject(e));
            menuItemCreateCylinder = addMenuItem(popupMenu, "円柱", e -> add3DObject(e));
        }
    }

    // ３Ｄ配置：登録テーブルに新しいオブジェクトを追加する
    private void add3DObject(Event e) {
        // Example: with two rows present the new row is number 3, named type + 3, at position
        // 0,0,0 with scale 1,1,1 and rotation 0. The table is saved to CSV at once, and the new
        // row, index 2, is highlighted and scrolled into view.
        String type = ((MenuItem) e.widget).getText();
        int number = tableAXRegist.getItemCount() + 1;
        TableItem row = new TableItem(tableAXRegist, SWT.NULL);
        row.setText(new String[] { String.valueOf(number), type, type + number, "0", "0", "0", "1", "1", "1", "0" });
        saveCSVData();
        setTableBkColor(number - 1);
    }

    // ノートビューでは、ポインタの下にあるものでメニュー項目を切り替える
    private void enablePopupMenu() {
        // Only the note view adjusts items here; the other views keep the states their view method
        // set.
        if (item != 2) {
            return;
        }
        // Create items need empty paper under the pointer and edit items need an object. Text
        // enables background and font, drawings enable fill and line color, both enable other
        // properties, and the media file item needs a type 4 drawing.
        boolean none = dragObject == null;
        boolean text = dragObject instanceof DWBTextData;
        boolean draw = dragObject instanceof DWBDrawData;
        for (MenuItem menuItem : new MenuItem[] { menuItemDrawText, menuItemDrawImage, menuItemDrawLine,
                menuItemDrawRect, menuItemDrawRegular, menuItemDrawCircle, menuItemDrawActiveXObject,
                menuItemPropertyCanvasColor }) {
            menuItem.setEnabled(none);
        }
        menuItemCut.setEnabled(!none);
        menuItemZorderUp.setEnabled(!none);
        menuItemZorderDown.setEnabled(!none);
        menuItemPropertyBackColor.setEnabled(text);
        menuItemPropertyFont.setEnabled(text);
        menuItemPropertyOthers.setEnabled(text || draw);
        menuItemPropertyFillColor.setEnabled(draw);
        menuItemPropertyBorderColor.setEnabled(draw);
        menuItemMediaFileSet.setEnabled(draw && ((DWBDrawData) dragObject).getType() == 4);
        // These five items stay disabled in the note view.
        for (MenuItem menuItem : new MenuItem[] { menuItemReload, menuItemStop, menuItemMediaFileSetAll,
                menuItemResize, menuItemCopyPaste }) {
            menuItem.setEnabled(false);
        }
    }

    // 図形の作成を準備する。次のマウス押下と解放で作図される
    private void armDrawing(int type) {
        // The cross cursor shows that a drawing is armed; mouseUp sets the arrow again when it
        // creates the shape.
        DWBDrawData drawData = new DWBDrawData();
        drawData.setType(type);
        drawingObject = drawData;
        noteCanvas.setCursor(cursorCross);
    }

    /**
     * Every note change goes through here: the project is marked dirty and repainted, since
     * paintNote reads the page data fresh each time.
     */
    private void noteEdited() {
        isDirty = true;
        noteCanvas.redraw();
    }

    private void showPage(int p) {
        // page is set first because getPageData reads it, and a page past the end is created.
        page = p;
        spinner.setText(String.valueOf(page));
        currentPageData = getPageData();
        showNote(0, 0);
    }

    /**
     * ノート領域のマウスリスナ
     */
    class NoteMouseListener extends MouseAdapter {
        /**
         * Each press records the start point and sets dragObject to the topmost object under the
         * pointer, or null on empty paper. The popup menu's cut, z-order and property items act on
         * that object.
         */
        public void mouseDown(MouseEvent event) {
            startPosX = event.x;
            startPosY = event.y;
            currentPageData = getPageData();
            dragObject = null;
            java.util.List<Object> zorderList = currentPageData.getZorderList();
            // 最前面のものから探す
            for (int i = zorderList.size() - 1; i >= 0; i--) {
                // getObjectBounds supplies each object's hit box; with no hit dragObject stays
                // null.
                if (getObjectBounds(zorderList.get(i)).contains(event.x, event.y)) {
                    dragObject = zorderList.get(i);
                    break;
                }
            }
        }

        public void mouseUp(MouseEvent event) {
            // Only a left-button release with an armed drawing creates a shape; any other release
            // changes nothing.
            if (drawingObject == null || event.button != 1) {
                return;
            }
            DWBDrawData drawData = (DWBDrawData) drawingObject;
            drawingObject = null;
            noteCanvas.setCursor(cursorArrow);
            // Start and end give the box for lines and rectangles; circles and polygons use the
            // start as centre and the drag length as radius. Example: press at (10,20) and release
            // at (40,60) give dx 30, dy 40, width 30, height 40 and radius sqrt(900 + 1600) = 50.
            int dx = event.x - startPosX;
            int dy = event.y - startPosY;
            drawData.setPosXstart(startPosX);
            drawData.setPosYstart(startPosY);
            drawData.setPosXend(event.x);
            drawData.setPosYend(event.y);
            drawData.setWidth(Math.abs(dx));
            drawData.setHeight(Math.abs(dy));
            drawData.setRadius((int) Math.sqrt(dx * dx + dy * dy));
            // Line width, colors, fill and polygon kind come from the note tab's current settings;
            // the fill color is backgroundRGB.
            drawData.setLineWidth(borderWidth);
            drawData.setLineColor(borderRGB);
            drawData.setFillColor(backgroundRGB);
            drawData.setFillBackground(fillMode);
            drawData.setPolygonType(selectedPolygonType);
            getPageData().addDrawData(drawData);
            dragObject = drawData;
            noteEdited();
        }
    }

    // ページ上のオブジェクトが占める矩形
    private Rectangle getObjectBounds(Object obj) {
        // Text is measured with a temporary GC and font, both disposed before returning, and the
        // box starts at the text's position.
        if (obj instanceof DWBTextData) {
            DWBTextData textData = (DWBTextData) obj;
            GC gc = new GC(noteCanvas);
            Font font = createFont(textData);
            gc.setFont(font);
            Point extent = gc.textExtent(textData.getText(), SWT.DRAW_DELIMITER);
            gc.dispose();
            font.dispose();
            return new Rectangle(textData.getPosX(), textData.getPosY(), extent.x, extent.y);
        }
        // Size is scaled by the zoom percentage. Example: 200 by 100 at zoom 150 gives 300 by 150.
        if (obj instanceof DWBImageData) {
            DWBImageData imageData = (DWBImageData) obj;
            return new Rectangle(imageData.getPosX(), imageData.getPosY(),
                    imageData.getWidth() * imageData.getZoomFactor() / 100,
                    imageData.getHeight() * imageData.getZoomFactor() / 100);
        }
        DWBDrawData drawData = (DWBDrawData) obj;
        // Polygons and circles are centred on the start point, so their box is a square of side 2r
        // around it.
        if (drawData.getType() == 2 || drawData.getType() == 3) {
            int r = drawData.getRadius();
            return new Rectangle(drawData.getPosXstart() - r, drawData.getPosYstart() - r, 2 * r, 2 * r);
        }
        // Lines, rectangles and embedded objects get their drag box grown by 2 px at the top-left
        // and 3 px at the bottom-right. Example: (10,20) to (40,60) gives x 8, y 18, width 35,
        // height 45.
        return new Rectangle(Math.min(drawData.getPosXstart(), drawData.getPosXend()) - 2,
                Math.min(drawData.getPosYstart(), drawData.getPosYend()) - 2,
                Math.abs(drawData.getPosXend() - drawData.getPosXstart()) + 5,
                Math.abs(drawData.getPosYend() - drawData.getPosYstart()) + 5);
    }

    /**
     * Falls back to the system font's name and to size 12 when these are unset; the caller must
     * dispose the returned font.
     */
    private Font createFont(DWBTextData textData) {
        String name = textData.getFont();
        if (name == null) {
            name = display.getSystemFont().getFontData()[0].getName();
        }
        return new Font(display, name, textData.getSize() > 0 ? textData.getSize() : 12, textData.getStyle());
    }

    // 現在のページを Zオーダー順に描画する
    private void paintNote(GC gc) {
        // Paper defaults to white, and text without its own background color is drawn on the paper
        // color.
        RGB paper = noteData.getCanvasColor() != null ? noteData.getCanvasColor() : new RGB(255, 255, 255);
        Color paperColor = new Color(display, paper);
        gc.setBackground(paperColor);
        gc.fillRectangle(noteCanvas.getClientArea());
        RGB black = new RGB(0, 0, 0);
        // getPageData may add pages when page is past the end, so painting can grow the note.
        // Objects are drawn in z-order, later ones over earlier ones.
        for (Object obj : getPageData().getZorderList()) {
            if (obj instanceof DWBTextData) {
                DWBTextData textData = (DWBTextData) obj;
                Font font = createFont(textData);
                Color color = new Color(display, textData.getColor() != null ? textData.getColor() : black);
                Color back = new Color(display, textData.getColorBackground() != null ? textData.getColorBackground() : paper);
                gc.setFont(font);
                gc.setForeground(color);
                gc.setBackground(back);
                // DRAW_DELIMITER keeps line breaks; the transparent flag leaves the text
                // background unpainted.
                int flags = SWT.DRAW_DELIMITER | (textData.getTransparentTextBackground() ? SWT.DRAW_TRANSPARENT : 0);
                gc.drawText(textData.getText(), textData.getPosX(), textData.getPosY(), flags);
                font.dispose();
                color.dispose();
                back.dispose();
            } else if (obj instanceof DWBImageData) {
                DWBImageData imageData = (DWBImageData) obj;
                // Images with no stored bytes are skipped.
                if (imageData.getImage() == null) {
                    continue;
                }
                // The stored bytes are decoded on every paint and stretched from full source size
                // to width and height times zoom / 100.
                Image image = new Image(display, new ByteArrayInputStream(imageData.getImage()));
                Rectangle bounds = image.getBounds();
                gc.drawImage(image, 0, 0, bounds.width, bounds.height, imageData.getPosX(), imageData.getPosY(),
                        imageData.getWidth() * imageData.getZoomFactor() / 100,
                        imageData.getHeight() * imageData.getZoomFactor() / 100);
                image.dispose();
            } else if (obj instanceof DWBDrawData) {
                paintDrawData(gc, (DWBDrawData) obj, black);
            }
        }
        paperColor.dispose();
    }

    /**
     * Lines default to black; filling needs both the fill flag and a fill color, and every Color
     * made here is disposed at the end.
     */
    private void paintDrawData(GC gc, DWBDrawData drawData, RGB black) {
        Color line = new Color(display, drawData.getLineColor() != null ? drawData.getLineColor() : black);
        Color fill = null;
        if (drawData.getFillBackground() && drawData.getFillColor() != null) {
            fill = new Color(display, drawData.getFillColor());
            gc.setBackground(fill);
        }
        gc.setForeground(line);
        gc.setLineWidth(drawData.getLineWidth());
        int x1 = drawData.getPosXstart();
        int y1 = drawData.getPosYstart();
        int x2 = drawData.getPosXend();
        int y2 = drawData.getPosYend();
        int r = drawData.getRadius();
        // Normalised box for rectangles and embedded objects, whatever direction the drag went.
        Rectangle rect = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        switch (drawData.getType()) {
        case 0:
            gc.drawLine(x1, y1, x2, y2);
            break;
        case 1:
            if (fill != null) {
                gc.fillRectangle(rect);
            }
            gc.drawRectangle(rect);
            break;
        case 2:
            int[] o = { x1, y1 };
            int polygonType = drawData.getPolygonType();
            if (polygonType <= 3) {
                // polygonType 0 to 3 gives 3 to 6 sides; the n [x, y] pairs are flattened into x0,
                // y0, x1, y1, ... as the GC polygon calls expect.
                int[][] p = getPolygonPoints(polygonType + 3, o, r);
                int[] points = new int[p.length * 2];
                for (int i = 0; i < p.length; i++) {
                    points[i * 2] = p[i][X];
                    points[i * 2 + 1] = p[i][Y];
                }
                if (fill != null) {
                    gc.fillPolygon(points);
                }
                gc.drawPolygon(points);
            } else if (polygonType == 4) {
                // Stars are drawn as lines only and are never filled.
                drawStar1(gc, o, r);
            } else {
                drawStar2(gc, o, r);
            }
            break;
        case 3:
            if (fill != null) {
                gc.fillOval(x1 - r, y1 - r, 2 * r, 2 * r);
            }
            gc.drawOval(x1 - r, y1 - r, 2 * r, 2 * r);
            break;
        case 4:
            gc.drawRectangle(rect);
            // Embedded objects show a frame and, once set, the media file's name 4 px inside the
            // top-left corner on a transparent background.
            if (drawData.getMediaFile() != null) {
                gc.setFont(noteCanvas.getFont());
                gc.drawText(new File(drawData.getMediaFile()).getName(), rect.x + 4, rect.y + 4, true);
            }
            break;
        }
        line.dispose();
        if (fill != null) {
            fill.dispose();
        }
    }

    // 3D参照ボタンを使用可能にする
    public void enable3DButton() {
        // open leaves btnItem4 disabled; this method is public so that code outside this class can
        // enable it.
        btnItem4.setEnabled(true);
    }
    
    // 指定行をシアン、それ以外を白の背景にする
    private void setTableBkColorNormal(int index) {
        // An index of -1 clears every highlight; no scrolling happens here.
        this.tableAXRegistIndex = index;
        
        // 全ての項目を白の背景
        for (int i = 0; i < tableAXRegist.getItemCount(); i++ ) {
            TableItem item = tableAXRegist.getItem(i);
            Color white = display.getSystemColor(SWT.COLOR_WHITE);
            item.setBackground(white);
        }
        
        if (index >= 0) {
            TableItem item = tableAXRegist.getItem(index);
            
            // シアン色
            Color cyan = display.getSystemColor(SWT.COLOR_CYAN);
            item.setBackground(cyan);
        }
    }
    
    // 指定行をシアン、それ以外を白の背景にし、指定行が見えるようにスクロールする
    private void setTableBkColor(int index) {
        this.tableAXRegistIndex = index;
        
        // 全ての項目を白の背景
        for (int i = 0; i < tableAXRegist.getItemCount(); i++ ) {
            TableItem item = tableAXRegist.getItem(i);
            Color white = display.getSystemColor(SWT.COLOR_WHITE);
            item.setBackground(white);
        }
        
        if (index >= 0) {
            TableItem item = tableAXRegist.getItem(index);
            
            // シアン
            Color cyan = display.getSystemColor(SWT.COLOR_CYAN);
            item.setBackground(cyan);
            
            // Scrolls so the row sits sixth from the top. Example: index 8 sets the top row to 3,
            // and index 5 or less sets it to 0.
            if (index>5)
                tableAXRegist.setTopIndex(index-5);
            else
                tableAXRegist.setTopIndex( 0 );
        }
    }
    
    /**
     * CSVファイルを読み込みます。
     * 
     * 1行目は視点・光源・フォグ・背景色の設定、2行目以降は tableAXRegist に追加されます。
     * 読み込み後、saveCSVData で保存します。
     */
    private final void loadCSVData(String openFile) {
        // The table is cleared before reading, so a read that fails leaves it empty or only
        // partly filled; the stored files are then left as they are.
        tableAXRegist.removeAll();
        try (FileReader in = new FileReader(openFile);
                BufferedReader br = new BufferedReader(in)) {
            String line;
            int num = 0;
            while ((line = br.readLine()) != null) {
                
                // Fields 0 to 15 of the settings line are view point, light position, light color,
                // view direction, light type, fog range and background color, in the order
                // saveCSVData writes them. These values are not trimmed.
                if( num == 0 ){
                    viewPointX.setText( getString(line,0) );
                    viewPointY.setText( getString(line,1) );
                    viewPointZ.setText( getString(line,2) );
                    
                    lightX.setText( getString(line,3) );
                    lightY.setText( getString(line,4) );
                    lightZ.setText( getString(line,5) );
                    lightColorR.setText( getString(line,6) );
                    lightColorG.setText( getString(line,7) );
                    lightColorB.setText( getString(line,8) );
                    
                    viewDir.setText( getString(line,9) );
                    
                    // Any light type text other than exactly the first item's name selects the
                    // second item.
                    if( getString(line,10).equals("平行") )
                        comboLightType.select( 0 );
                    else
                        comboLightType.select( 1 );
                    
                    fogNear.setText( getString(line,11) );
                    fogFar.setText( getString(line,12) );
                    bkColorR.setText( getString(line,13) );
                    bkColorG.setText( getString(line,14) );
                    bkColorB.setText( getString(line,15) );
                }else if (num >= 1){
                    // The row number comes from the line count, not the file's own first field.
                    // Fields 1 to 15 are trimmed, dropping the space saveCSVData writes after each
                    // comma.
                    TableItem item = new TableItem(tableAXRegist, SWT.NULL);
                    String[] values = new String[16];
                    values[0] = String.valueOf(num);
                    for (int i=1; i<16; i++) {
                        String p = getString(line,i);
                        values[i] = p.trim();
                    }
                    item.setText(values);
                }
                
                num++;
            }
        } catch (Exception exc){
            // A missing file, or a short line that makes getString throw, ends up here.
            System.err.println(exc);
            return;
        }
        
        // Rewrites vs.csv and vs2.csv from the widgets, so whatever was loaded becomes the stored
        // state.
        saveCSVData();
    }
    
    
    /**
     * vs.csv と vs2.csv を保存します。
     */
    private final void saveCSVData() {
        
        // mkdir creates one level only, so DB_PATH must already exist and xfile must be made
        // before xfile/tmp; existing folders are left as they are.
        new File(DB_PATH+"/appdata").mkdir();
        new File(DB_PATH+"/xfile").mkdir();
        new File(DB_PATH+"/xfile/tmp").mkdir();
        
        String saveFile = DB_PATH+"/appdata/vs.csv";
        if (saveFile != null) {
            try {
                // Each settings value is followed by a comma with no space, giving 16 commas, so
                // getString in loadCSVData can fetch all 16 fields.
                String writeString = new String();
                writeString += viewPointX.getText()+",";
                writeString += viewPointY.getText()+",";
                writeString += viewPointZ.getText()+",";
                
                writeString += lightX.getText()+",";
                writeString += lightY.getText()+",";
                writeString += lightZ.getText()+",";
                
                writeString += lightColorR.getText()+",";
                writeString += lightColorG.getText()+",";
                writeString += lightColorB.getText()+",";
                
                writeString += viewDir.getText()+",";
                writeString += comboLightType.getText()+",";
                writeString += fogNear.getText()+",";
                writeString += fogFar.getText()+",";
                writeString += bkColorR.getText()+",";
                writeString += bkColorG.getText()+",";
                writeString += bkColorB.getText()+",\r\n";
                 
                 
                    
                // Rows are numbered again from 1 in table order, ignoring column 0; each value
                // ends with comma and space, so every row has 16 commas.
                int numColumns = tableAXRegist.getColumns().length;
                int numRows = tableAXRegist.getItemCount();
                
                for (int i=0; i<numRows; i++) {
                    TableItem item = tableAXRegist.getItem(i);
                    writeString += String.valueOf(i+1) + ", ";
                    
                    for (int j=1; j<numColumns; j++) {
                        writeString += item.getText(j) + ", ";
                    }
                    writeString += "\r\n";
                }
                
                // Write errors are only printed; the method returns normally either way.
                try (FileWriter fw = new FileWriter( saveFile )) {
                    fw.write( writeString );
                }
            } // try
            catch (Exception e) {
                System.err.println(e);
            }
        } // if
        
        // vs2.csv receives the same text as vs.csv.
        String saveFileVs2 = DB_PATH+"/appdata/vs2.csv";
        if (saveFile != null) {
            try {
                String writeString = new String();
                writeString += viewPointX.getText()+",";
                writeString += viewPointY.getText()+",";
                writeString += viewPointZ.getText()+",";
                
                writeString += lightX.getText()+",";
                writeString += lightY.getText()+",";
                writeString += lightZ.getText()+",";
                
                writeString += lightColorR.getText()+",";
                writeString += lightColorG.getText()+",";
                writeString += lightColorB.getText()+",";
                
                writeString += viewDir.getText()+",";
                writeString += comboLightType.getText()+",";
                writeString += fogNear.getText()+",";
                writeString += fogFar.getText()+",";
                writeString += bkColorR.getText()+",";
                writeString += bkColorG.getText()+",";
                writeString += bkColorB.getText()+",\r\n";
                 
                 
                    
                int numColumns = tableAXRegist.getColumns().length;
                int numRows = tableAXRegist.getItemCount();
                
                for (int i=0; i<numRows; i++) {
                    TableItem item = tableAXRegist.getItem(i);
                    writeString += String.valueOf(i+1) + ", ";
                    
                    for (int j=1; j<numColumns; j++) {
                        writeString += item.getText(j) + ", ";
                    }
                    writeString += "\r\n";
                }
                
                try (FileWriter fw = new FileWriter( saveFileVs2 )) {
                    fw.write( writeString );
                }
            } // try
            catch (Exception e) {
                System.err.println(e);
            }
        } // if
        
    } // private final void saveCSVData() {
    
    
    /**
     * テキストと画像を appdata ディレクトリに書き出し、アプリケーションを起動します。
     */
    private void appStart(){
        java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
        Iterator pageIter = pageDataList.iterator();
        DWBPageData pageData;
        int pagecount = 1;
        int image_count = 0;
        int text_count = 0;
        
        // フォルダ作成
        new File(DB_PATH+"/appdata").mkdir();
        new File(DB_PATH+"/xfile").mkdir();
        new File(DB_PATH+"/xfile/tmp").mkdir();
        
        // 保存ファイルのパス
        String saveFile = DB_PATH+"/appdata/";
        
        // The counters run across all pages, so two texts on page 1 and one on page 2 give _text0,
        // _text1 and _text2 in appdata.
        while (pageIter.hasNext()) {
            pageData = (DWBPageData) pageIter.next();
            
            int tSize = pageData.getSizeText(); // 文字用の tSize を定義
            if (tSize > 0) { // typeText
                for (int j=0; j<tSize; j++) {
                    DWBTextData textData = pageData.getDWBTextData(j);

                    textData.getText().length();
                    
                    String saveTextFile = saveFile + "_text" + text_count + ".txt";
                    text_count++;
                    try (FileWriter fw = new FileWriter( saveTextFile )) {
                        fw.write( textData.getText() );
                    } catch (Exception e) {
                        System.err.println(e);
                        e.printStackTrace();
                    }
                }
            }
            
            int iSize = pageData.getSizeImage(); // 画像用の iSize を定義
            if (iSize > 0) { // typeImage
                for (int k=0; k<iSize; k++) {
                    DWBImageData imageData = pageData.getDWBImageData(k);
                    // Each image is decoded from its stored bytes and written again as JPEG.
                    // searchKeywordWeb uses the same _imageN names in the same folder, so
                    // whichever runs later replaces files of the same number.
                    String saveImageFile = saveFile + "_image" + image_count + ".jpeg";
                    image_count++;
                    
                    byte[] imageByte = imageData.getImage();
                    try {
                        InputStream is = new ByteArrayInputStream(imageByte);
                        ImageData data = new ImageData(is);
                        ImageLoader loader = new ImageLoader();
                        loader.data = new ImageData[] { data };
                        loader.save( saveImageFile, SWT.IMAGE_JPEG );
                        is.close();
                    } catch (Exception e) {
                        System.err.println(e);
                        e.printStackTrace();
                    }
                }
            }
            
            int dSize = pageData.getSizeDraw(); // 描画用の dSize を定義
            if (dSize > 0) { // typeDraw
                for (int n=0; n<dSize; n++) {
                    pageData.getDWBDrawData(n);
                }
            }
            
            pagecount++;
        }//while
        
        // データフォルダを指定
        if (oleControlSite3 != null)
            oleControlSite3.setDBFolder( DB_PATH+"\\appdata" );

        //　アプリケーションのタイプを設定
        int type = 3;
        // The type is fixed at 3 and passed to the control as 4, so the range check always passes.
        this.app_type = type;
        if ( 0<=type && type<=4 ) {
            if (oleControlSite3 != null) oleControlSite3.setAppType( type + 1 );
        }
        
        // アプリケーション起動
        if (oleControlSite3 != null) {
            oleControlSite3.setFocus();
            oleControlSite3.startApp();
        }
    }
    
    /**
     * カンマ区切りの行から index 番目の項目を取り出します。
     * @return 項目の文字列
     */
    private String getString(String lineString, int index) {
        String string = "";
        int num = 0;
        int[] position = new int[100];
        int position_index = 0;
        
        // get position
        while (true) {
            // position[k] ends up as the index just past the (k+1)-th comma. After the last comma
            // each further slot repeats the previous value, and the loop stops once 100 slots are
            // filled. Example: for "a,b,c," position holds 2, 4, 6, 6, ...
            if (num>=0 && position_index<100) {
                String substring = lineString.substring(num, lineString.length());
                num = substring.indexOf(",");
                num += 1;
                if (position_index==0) {
                    position[position_index] = num;
                }else{
                    position[position_index] = position[position_index-1]+num;
                }
                // 次の検索は直前のカンマの次から
                num = position[position_index];
            }else{
                break;
            }
            ++position_index;
        }
        
        // Field 0 runs up to the first comma, and field k lies between commas k and k + 1.
        // Example: index 1 of "a,b,c," takes "b,c," and keeps 4 - 2 - 1 = 1 character, "b". Text
        // after the last comma is never returned, and an index at or past the comma count asks for
        // -1 characters and throws.
        if (index == 0) {
            string = lineString.substring(0, position[0]-1);
        }else{
            string = lineString.substring(position[index-1], lineString.length());
            string = string.substring(0, position[index]-position[index-1]-1);
        }
        
        return string;
    }
    
    /**
     * 「最近のプロジェクト」要素を新しく登録します。
     * @param file ファイルのフルパス
     */
    private void setRecentProjects(String file) {
        
        // The recent items, separator and exit are disposed first and appended again by
        // setRecentProjectMenu, which keeps them at the end of the file menu.
        if (menuExit != null)
            menuExit.dispose();
        
        if (menuRecentProject1 != null)
            menuRecentProject1.dispose();
        
        if (menuRecentProject2 != null)
            menuRecentProject2.dispose();
        
        if (menuRecentProject3 != null)
            menuRecentProject3.dispose();
        
        if (menuSeparatorExit != null)
            menuSeparatorExit.dispose();
        
        if (recentProjects != null) {
            // A known path moves to the newest end; a new path is appended, and the oldest is
            // dropped when three are held. Example: [A, B, C] plus D gives [B, C, D], and then B
            // gives [C, D, B].
            if ( recentProjects.contains(file) ) {
                // すでに含まれている場合
                recentProjects.remove(file);
                recentProjects.add(file);
            }else{
                if (recentProjects.size() == 3) {
                    // 最も古い要素を削除
                    recentProjects.remove(0);
                    recentProjects.add(file);
                }else{
                    // 追加
                    recentProjects.add(file);
                }
            }
        }
        
        // Menu再設定
        setRecentProjectMenu();
    }
    
    /**
     * Menuを再設定する
     */
    private void setRecentProjectMenu() {
        // Menu items list the newest first, so the first item shows the last list entry. Each
        // listener reads the list at click time by a fixed index, which matches its label because
        // the menu is rebuilt every time the list changes.
        if (recentProjects != null) {            
            int recentNum = recentProjects.size();
            
            if (recentNum == 1) {
                menuRecentProject1 = new MenuItem(fileMenu, SWT.PUSH);
                menuRecentProject1.setText(recentProjects.get(0));
                
                menuRecentProject1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Choosing a recent project opens it and shows the note view without
                        // reordering the list.
                        openFilePath( recentProjects.get(0) );
                        btnItem2Selection();
                    }
                });
            }
            if (recentNum == 2) {
                menuRecentProject1 = new MenuItem(fileMenu, SWT.PUSH);
                menuRecentProject1.setText(recentProjects.get(1));
                
                menuRecentProject1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(1) );
                        btnItem2Selection();
                    }
                });
                
                menuRecentProject2 = new MenuItem(fileMenu, SWT.PUSH);
                menuRecentProject2.setText(recentProjects.get(0));
                
                menuRecentProject2.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(0) );
                        btnItem2Selection();
                    }
                });
            }
            if (recentNum == 3) {
                menuRecentProject1 = new MenuItem(fileMenu, SWT.PUSH);
                menuRecentProject1.setText(recentProjects.get(2));
                
                menuRecentProject1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(2) );
                        btnItem2Selection();
                    }
                });
                
                menuRecentProject2 = new MenuItem(fileMenu, SWT.PUSH);
                menuRecentProject2.setText(recentProjects.get(1));
                
                menuRecentProject2.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(1) );
                        btnItem2Selection();
                    }
                });
                
                menuRecentProject3 = new MenuItem(fileMenu, SWT.PUSH);
                menuRecentProject3.setText(recentProjects.get(0));
                
                menuRecentProject3.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(0) );
                        btnItem2Selection();
                    }
                });
            }
            
            menuSeparatorExit = new MenuItem(fileMenu, SWT.SEPARATOR);
            menuExit = new MenuItem(fileMenu, SWT.PUSH);
            menuExit.setText("終了(&X)");
            menuExit.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    shell.close();
                }
            });
        }
    }
    
    
    
    /**
     * キーワード検索します。
     */
    private void searchKeyword() {
        String text = textKeyword.getText();
        tableResult.removeAll();
        tableResultCount = 0;
        // An empty keyword only clears the results.
        if (text == null || text.equals(""))
            return;
        
        java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
        Iterator iter = pageDataList.iterator();
        // This local page counts from 1 and leaves the page field alone.
        int page = 0; // ページ数
        
        while (iter.hasNext()) {
            page += 1;
            DWBPageData pageData = (DWBPageData) iter.next();
            int tSize = pageData.getSizeText(); // 文字用の tSize を定義
            for (int j=0; j<tSize; j++) {
                DWBTextData textData = pageData.getDWBTextData(j);
                String textDataString = textData.getText();
                // The match is case-sensitive; each text object gives at most one row, built from
                // its first match.
                if (textDataString.contains(text)) {
                    TableItem item = new TableItem(tableResult, SWT.NULL);
                    int index = textDataString.indexOf(text);
                    
                    // The snippet is the match plus up to 8 characters on each side, clipped to
                    // the text. Example: a 30-character text with a 3-character match at 12 gives
                    // characters 4 to 22.
                    String[] values = { page + "", textDataString.substring(Math.max(index - 8, 0), Math.min(index + text.length() + 8, textDataString.length())) };
                    
                    tableResultCount += 1;
                    item.setText(values);
                    
                    // need to paint events
                    tableResult.redraw();
                }
            }
        }//while
    }// end search keyword
    

	/**
	 * Runs on the UI thread, posted there by ProgressBarUpdater, so the network reads here block
	 * the window until they finish. The text field decides whether a search happens, and the query
	 * uses word.
	 */
	private void searchKeywordWeb(String word, int start) {
		text = textKeywordWeb.getText();
		tableResultWeb.removeAll();
		tableResultCountWeb = 0;
		if (text == null || text.equals("")) {
			return;
		}

		String  appId   = "YOUR_YAHOO_APP_ID";
	
		int count = 0;
		// Asks for webGetCount results beginning at start; a failed request yields an empty list
		// and so no rows.
		java.util.List<String> urlList = getImageLinkForURL("http://search.yahooapis.jp/ImageSearchService/V1/imageSearch?appid=" + appId + "&query="+ URLEncoder.encode(word) +"&results=" + webGetCount + "&start="+ start);
		
		for (Iterator iter = urlList.iterator(); iter.hasNext(); ) {
			count++;
			// Progress is a percentage of webGetCount. Example: the 3rd of 15 results gives 20.
			pb.setSelection(100 * count / webGetCount);
			String site = (String) iter.next();
			TableItem item = new TableItem(tableResultWeb, SWT.NONE);
			// Rows are numbered from startWeb, so with startWeb 1 the third result shows 3.
			String[] values = {String.valueOf(startWeb - 1 + count), site };
			tableResultCountWeb++;
			item.setText(values);
			tableResultWeb.redraw();
			// Each image is downloaded after its row is added. A failed download gives null and no
			// file, and a decode error skips to the next result.
			Image image = null;
			try {
				ImageData imageData = getImageForURL(site);
				if (imageData != null) {
					image = new Image(display, imageData);
				}
			}
			catch (SWTException swte) {
				swte.printStackTrace();
				continue;
			}

			if (image != null) {
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[ ] {image.getImageData()};

				StringBuilder saveFile = new StringBuilder();
				saveFile.append(DB_PATH);
				saveFile.append("/appdata/");
				StringBuilder saveImageFile = new StringBuilder();
				saveImageFile.append(saveFile);
				saveImageFile.append("_image");
				// Saved as _image0.jpeg, _image1.jpeg and so on in appdata, replacing any files of
				// the same number.
				saveImageFile.append(count - 1);
				saveImageFile.append(".jpeg");
				try {
					loader.save(saveImageFile.toString(), SWT.IMAGE_JPEG);
				}
				catch (Exception e) {
					System.err.println(e);
				}
				image.dispose();
			}
		}
		
		// Example: start 1 with 15 results shows 1-15; no results shows 1-0.
		webPage.setText(String.valueOf(start) + "-" + String.valueOf(start + count - 1));
	}

	private void openFilePath(String filePath) {
		if (filePath != null) {
			// page goes back to 1 even when the read below fails.
			page = 1;
			spinner.setText(String.valueOf(page));

			// A failed read (null) returns with noteData unchanged; on success the file is read a
			// second time and that result is kept.
			if (noteData.readDWBDataFromFile(filePath) == null) {
				return;
			}
			noteData = noteData.readDWBDataFromFile(filePath);
			
			noteData.getVersion();
			java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
			// Only drawings on page 1 have their media loaded. Names ending in the listed video
			// and audio extensions go to oleControlSite2 and any other file to oleControlSite; the
			// extension test is case-sensitive.
			if (pageDataList.size() >= page) {
				// Zorder順で処理
				DWBPageData pageData = pageDataList.get(page - 1);
				Iterator iter = pageData.getZorderList().iterator();
				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof DWBDrawData) {
						DWBDrawData drawData = (DWBDrawData) obj;
						String file = drawData.getMediaFile();
						if (file != null) {
							if (file.endsWith(".wmv") || file.endsWith(".mpg") || file.endsWith(".mpeg") ||
									file.endsWith(".mp3") || file.endsWith(".wma") || file.endsWith(".avi")) {
								if (! oleControlSite2.load(file)) {
									System.err.println("ファイルの読み込みでエラーが発生しました。");
								}
							}
							else {
								oleControlSite.load(file);
							}
						}
					}
				}
			}

			if (noteData != null) {
				// 用紙背景色をセット
				this.backgroundRGB = noteData.getCanvasColor();
				backgroundCanvas.redraw();
				
				noteData.setName(filePath);
				
				shell.setText("DWB[" + getFileRelativeName(filePath) + "]");
				listTarget.removeAll();
				java.util.List siteList = noteData.getSiteList();
				java.util.List siteListName = noteData.getSiteListName();

				// The home URL is added to the project's sites when missing, with a fetched title
				// when names are kept. The list then shows the stored names, skipping nulls, or
				// fetched titles when no names are stored.
				if (siteList != null) {
					// home追加
					if (! siteList.contains(homeUrl)) {
						siteList.add(homeUrl);
						noteData.setSiteList(siteList);
						if (siteListName != null) {
							siteListName.add(getTitleForURL(homeUrl));
							noteData.setSiteListName(siteListName);
						}
					}
					if (siteListName != null) {
						for (Iterator iter = siteListName.iterator(); iter.hasNext(); ) {
							String siteName = (String) iter.next();
							if (siteName != null) {
								listTarget.add(siteName);
							}
						}
					}
					else {
						for (Iterator iter = siteList.iterator(); iter.hasNext(); ) {
							String site = (String) iter.next();
							String siteName = getTitleForURL(site);
							listTarget.add(siteName);
						}
					}

				}
			}
		}
		
		initialDisp = true;
		noteCanvas.redraw();

		// setContents runs even when filePath is null, rebuilding the tree from the current
		// noteData.
		setContents();
	}

	/**
	 * currentPageData is the page from the last mouse-down or showPage; while it is null nothing
	 * changes.
	 */
	private void changeZorder(int z) {
		if (currentPageData != null) {
			currentPageData.replaceZorderQueue(dragObject, z);
			noteCanvas.redraw();
		}
	}

	/**
	 * Returns the page for the page field, creating it when needed, so callers never get null.
	 * Missing pages in between are filled in. Example: with 2 pages and page 5, blank pages 3 and
	 * 4 are added, then page 5 is added and returned. Without noteData a new note with one page is
	 * made.
	 */
	private DWBPageData getPageData() {
		DWBPageData pageData = null;
		if (noteData != null) {
			java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
			pageMax = pageDataList.size();

			// An existing page is returned when page is at most pageMax; page must be 1 or more.
			if (pageMax > 0 && page <= pageMax){
				pageData = pageDataList.get(page - 1);
			}
			else {
				if (page - pageMax - 1 > 0) {
					for (int i = 0; i < page - pageMax - 1; i++) {
						DWBPageData pageDataAdd = new DWBPageData(1);
						noteData.addPage(pageDataAdd);
					}
				}
				pageData = new DWBPageData(1);
				noteData.addPage(pageData);
			}
		}
		else {
			pageData = new DWBPageData(1);
			noteData = new DWBNoteData();
			noteData.addPage(pageData);
		}
		return pageData;
	}

	/**
	 * Rebuilds the contents tree: a root named after the project, a node per page, and under it a
	 * node for each text, image and drawing.
	 */
	public void setContents() {
		if (rootContents == null) rootContents = new TreeItem(treeContents, SWT.NONE);
		rootContents.setText(noteData.getName());
		
		// A root that already has children is replaced, so the old page nodes go with it.
		if (rootContents != null && rootContents.getItemCount() > 0) {
			rootContents.dispose();
			rootContents = new TreeItem(treeContents, SWT.NONE);
			rootContents.setText(noteData.getName());
		}
		java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
		
		Iterator iter = pageDataList.iterator();
		int pagecount = 1;
		TreeItem itemPage = null;
		TreeItem itemTextData = null;
		TreeItem itemImageData = null;
		TreeItem itemDrawData = null;
		TreeItem itemPageFirst = null;

		while (iter.hasNext()) {
			DWBPageData pageData = (DWBPageData) iter.next();
			
			itemPage = new TreeItem(rootContents, SWT.NONE);
			itemPage.setText("ページ" + pagecount);
			int textSize = pageData.getSizeText();
			int imageSize = pageData.getSizeImage();
			int drawSize = pageData.getSizeDraw();

			for (int i = 0; i < textSize; i++) {
				DWBTextData textData = pageData.getDWBTextData(i);
				itemTextData = new TreeItem(itemPage, SWT.NONE);
				
				if (textData.getText() != null) {
					int length = textData.getText().length();
					// Example: a 45-character text shows its first 30 characters, shorter text
					// shows whole, and null text leaves an empty label.
					if (length > 30) {
						itemTextData.setText(textData.getText().substring(0, 30));
					} else {
						itemTextData.setText(textData.getText().substring(0, length));
					}
				}
			}
			for (int j = 0; j < imageSize; j++) {
				pageData.getDWBImageData(j);
				itemImageData = new TreeItem(itemPage, SWT.NONE);
				itemImageData.setText("イメージ" + (j + 1));
			}
			for (int k = 0; k < drawSize; k++) {
				DWBDrawData drawData = pageData.getDWBDrawData(k);
				itemDrawData = new TreeItem(itemPage, SWT.NONE);
				
				String typeString = null;
				// Drawing labels follow the type numbers used by armDrawing; other values show as
				// undefined.
				switch (drawData.getType()) {
				case 0: typeString = "ライン"; break;
				case 1: typeString = "長方形"; break;
				case 2: typeString = "正多角形"; break;
				case 3: typeString = "円"; break;
				case 4: typeString = "埋め込みオブジェクト"; break;
				default: typeString = "未定義"; break;
				}
				
				itemDrawData.setText("図形" + (k + 1) + "(" + typeString + ")");
			}
			pagecount++;
			itemPage.setExpanded(true);
			if (itemPageFirst == null) {
				itemPageFirst = itemPage;
			}
		}
		
		if (itemPageFirst != null) {
			treeContents.setSelection(itemPageFirst);
		}

		// The tree ends with nothing selected.
		treeContents.setSelection(rootContents);
		treeContents.deselectAll();
		treeContents.showSelection();
	}

//	貼り付けメソッド
	private void setImage(Image image, int posx, int posy) {
		
		// Adds the image at (posx, posy) on the current page at zoom 100 with its pixel size. The
		// pixels are saved as JPEG to DB_PATH/tmpdata.jpeg and read back as the stored bytes, so
		// every pasted image is kept in JPEG form.
		if (image.getImageData() == null) {
			return;
		}
		
		int widthImage = image.getImageData().width;
		int heightImage = image.getImageData().height;

		StringBuilder saveFile = new StringBuilder();
		saveFile.append(DB_PATH);
		saveFile.append("/");
		saveFile.append("tmpdata");
		saveFile.append(".jpeg");

		DWBImageData imageData = new DWBImageData();
		imageData.setPosX(posx);
		imageData.setPosY(posy);
		imageData.setWidth(widthImage);
		imageData.setHeight(heightImage);
		imageData.setZoomFactor(100);

		DWBPageData pageData = getPageData();

		// The entry joins the page before its bytes are set; if reading the temp file fails, a
		// RuntimeException leaves it without bytes, and paintNote then skips it.
		pageData.addImageData(imageData);

		//画像必須（イメージデータを出力)
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[ ] {image.getImageData()};
		loader.save(saveFile.toString(), SWT.IMAGE_JPEG);
		File f = new File(saveFile.toString());
		// The buffer size is the temp file's length cast to int.
		int len = (int)f.length();
		byte buf[] = new byte[len];
		
		InputStream is = null;
		try {
			is = new FileInputStream(f);
			is.read(buf);
			imageData.setImage(buf);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {

				}
			}
		}
	}

	/**
	 * Null, empty or a lone line break places nothing.
	 */
	private void setText(String text, int posx, int posy) {
		if (text == null || text.length() == 0 || 
				text.equals("\r") || text.equals("\n") || text.equals("\r\n")) {
			return;
		}
		
	   	DWBTextData textData = new DWBTextData();
		// The new text becomes the object the popup menu acts on.
		dragObject = textData;
		textData.setText(text);
		textData.setPosX(posx);
		textData.setPosY(posy);
		if (textFont != null && textFont.getText() != null &&
				textFont.getText().length() > 0) {
			textData.setFont(textFont.getText());
		}
		// The size is applied only when it is a positive integer; text that is not a number is
		// ignored.
		if (textCharSize != null && textCharSize.getText() != null &&
				textCharSize.getText().length() > 0 && textCharSize.getText().matches("[0-9]{1,9}") &&
				Integer.valueOf(textCharSize.getText()).intValue() > 0) {
			textData.setSize(Integer.valueOf(textCharSize.getText()).intValue());
		}
		if (foregroundRGB != null) {
			textData.setColor(foregroundRGB);
		}
		// Background: the chosen background color, else the paper color, else none, which
		// paintNote draws as paper.
		if (backgroundRGB != null) {
			textData.setColorBackground(backgroundRGB);
		}
		else {
			if (noteData != null && noteData.getCanvasColor() != null) {
				textData.setColorBackground(noteData.getCanvasColor());
			}
		}
		textData.setTransparentTextBackground(transparentTextBackgroundOn);
		textData.setStyle(fontStyle);

		DWBPageData pageData = getPageData();

		pageData.addTextData(textData);
	}

	/**
	 * Only repaints; paintNote fetches the current page when it paints.
	 */
	private void showNote(int dx, int dy) {
		noteCanvas.redraw();
	}
	
	/**
	 * Contents view: closes the object dialog, disables every popup item and the region menu,
	 * stops the 3D app, collapses the other controls and refreshes the tree.
	 */
	private void btnItem1Selection() {
		if (objectSelectDialog != null) {
			objectSelectDialog.close();
			isObjectSelectDialogOpened = false;
		}
		
		// ポップアップメニューを非表示
		popupMenu.setVisible(false);
		
		menuItemDrawText.setEnabled(false);
		menuItemDrawImage.setEnabled(false);
		menuItemDrawLine.setEnabled(false);
		menuItemDrawRect.setEnabled(false);
		menuItemDrawRegular.setEnabled(false);
		menuItemDrawCircle.setEnabled(false);
		menuItemDrawActiveXObject.setEnabled(false);
		menuItemReload.setEnabled(false);
		menuItemStop.setEnabled(false);
		menuItemMediaFileSet.setEnabled(false);
		menuItemMediaFileSetAll.setEnabled(false);
		menuItemResize.setEnabled(false);
		menuItemPropertyFillColor.setEnabled(false);
		menuItemPropertyBackColor.setEnabled(false);
		menuItemPropertyBorderColor.setEnabled(false);
		menuItemPropertyFont.setEnabled(false);
		menuItemPropertyOthers.setEnabled(false);
		menuItemPropertyCanvasColor.setEnabled(false);
		menuItemCut.setEnabled(false);
		menuItemCopyPaste.setEnabled(false);
		menuItemZorderUp.setEnabled(false);
		menuItemZorderDown.setEnabled(false);
		if (! no3D) {
			menuItemCreatePlaneH.setEnabled(false);
			menuItemCreatePlaneVx.setEnabled(false);
			menuItemCreatePlaneVz.setEnabled(false);
			menuItemCreateCube.setEnabled(false);
			menuItemCreateSphere.setEnabled(false);
			menuItemCreateCylinder.setEnabled(false);
		}
		menuRegion.setEnabled(false);

		if (oleControlSite3 != null) {
			oleControlSite3.endApp();
		}	

		shell.setText("DWB[" + getFileRelativeName(noteData.getName()) + "] 目次");

		item = 1;
		// The other controls are hidden with zero bounds; oleControlSite3 is instead moved 2000 px
		// off-screen at its normal size.
		if (oleControlSite0 != null) {
			oleControlSite0.setBounds(0, 0, 0, 0);
		}

		if (oleControlSite != null) {
			oleControlSite.setBounds(0, 0, 0, 0);
		}
		
		if (oleControlSite2 != null) {
			oleControlSite2.setBounds(0, 0, 0, 0);
		}

		if (oleControlSite3 != null) {
			oleControlSite3.setBounds((width - 20) / 2 + 11 + 2000, 2000, width / 2 - 1, height / 2);
			oleControlSite3.setBounds((width - 20) / 2 + 11 + 2000, 2000, width / 2 - 1, height / 2);
		}
		treeContents.setVisible(true);
		// The tree fills the note area less a margin: (537 - 5 - 20) by (520 - 20), that is 512 by
		// 500 px.
		treeContents.setBounds(10, 10, tabX - 5 - 20, height - 20);
		setContents();

		browser.setBounds(0, 0, 0, 0);
		noteCanvas.setBounds(0, 0, 0, 0);
		spinner.setVisible(false);
		btnSpinnerDown.setVisible(false);
		btnSpinnerUp.setVisible(false);

		shell.redraw();
		noteCanvas.forceFocus();
		// The active view's button turns red and the others gray; btnItem4 exists only outside
		// no-3D mode.
		Color red = display.getSystemColor(SWT.COLOR_RED);
		Color shadow = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		btnItem1.setBackground(red);
		btnItem2.setBackground(shadow);
		btnItem3.setBackground(shadow);
		if (! no3D) {
			btnItem4.setBackground(shadow);
		}
		
		menuEditMode.setEnabled(false);
		menuLeftAlignment.setEnabled(false);
		menuTopAlignment.setEnabled(false);
	}

    /**
     * Note view. It leaves the drawing and edit items as they are, since enablePopupMenu sets them
     * each time the menu shows.
     */
    private void btnItem2Selection(){
        if(objectSelectDialog != null) {
            objectSelectDialog.close();
            isObjectSelectDialogOpened = false;
        }
        if(no3D == false){
            menuItemCreatePlaneH.setEnabled(false);
            menuItemCreatePlaneVx.setEnabled(false);
            menuItemCreatePlaneVz.setEnabled(false);
            menuItemCreateCube.setEnabled(false);
            menuItemCreateSphere.setEnabled(false);
            menuItemCreateCylinder.setEnabled(false);
        }
        menuRegion.setEnabled(false);
        if(oleControlSite3 != null) oleControlSite3.endApp();
        shell.setText("DWB[" + getFileRelativeName(noteData.getName()) + "] ノート");
        item = 2;
        
        //右カラム OLEオブジェクトを非表示
        if(oleControlSite0 != null) oleControlSite0.setBounds(0, 0, 0, 0);
        if(oleControlSite != null) oleControlSite.setBounds(0, 0, 0, 0);
        if(oleControlSite2 != null) oleControlSite2.setBounds(0, 0, 0, 0);
        if(oleControlSite3 != null) oleControlSite3.setBounds(11 + (width - 20) / 2 + 2000, 2000, width / 2 - 1, height / 2);

        //左カラム　browser非表示
        browser.setBounds(0, 0, 0, 0);

        //左カラム　スピナー表示
        treeContents.setVisible(false);
        // The canvas takes the full note area, tabX - 5 by height.
        noteCanvas.setBounds(0, 0, tabX - 5, height);
        spinner.setVisible(true);
        btnSpinnerDown.setVisible(true);
        btnSpinnerUp.setVisible(true);

        //フレーム
        shell.redraw();

        //フォーカス
        noteCanvas.forceFocus();

        //選択ボタン色
        Color red = display.getSystemColor(SWT.COLOR_RED);
        Color shadow = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        btnItem1.setBackground(shadow);
        btnItem2.setBackground(red);
        btnItem3.setBackground(shadow);
        if(no3D == false) btnItem4.setBackground(shadow);

        //メニュー
        menuEditMode.setEnabled(true);
        menuLeftAlignment.setEnabled(true);
        menuTopAlignment.setEnabled(true);
        
        //タブ
        if(tab == 3) {
            // Leaving the 3D tab moves to the note tab; any other tab stays selected.
            tab = 1;
            tabFolder.setSelection(tab);
        }
    }
    
    /**
     * Web view: disables every popup item, stops the 3D app, shows the browser and selects the Web
     * tab.
     */
    private void btnItem3Selection(){
        if(objectSelectDialog != null) {
            objectSelectDialog.close();
            isObjectSelectDialogOpened = false;
        }
        
        popupMenu.setVisible(false);

        //コンテキストメニュー
        menuItemDrawText.setEnabled(false);
        menuItemDrawImage.setEnabled(false);
        menuItemDrawLine.setEnabled(false);
        menuItemDrawRect.setEnabled(false);
        menuItemDrawRegular.setEnabled(false);
        menuItemDrawCircle.setEnabled(false);
        menuItemDrawActiveXObject.setEnabled(false);
        menuItemReload.setEnabled(false);
        menuItemStop.setEnabled(false);
        menuItemMediaFileSet.setEnabled(false);
        menuItemMediaFileSetAll.setEnabled(false);
        menuItemResize.setEnabled(false);
        menuItemPropertyFillColor.setEnabled(false);
        menuItemPropertyBackColor.setEnabled(false);
        menuItemPropertyBorderColor.setEnabled(false);
        menuItemPropertyFont.setEnabled(false);
        menuItemPropertyOthers.setEnabled(false);
        menuItemPropertyCanvasColor.setEnabled(false);
        menuItemCut.setEnabled(false);
        menuItemCopyPaste.setEnabled(false);
        menuItemZorderUp.setEnabled(false);
        menuItemZorderDown.setEnabled(false);
        if(no3D == false) {
            menuItemCreatePlaneH.setEnabled(false);
            menuItemCreatePlaneVx.setEnabled(false);
            menuItemCreatePlaneVz.setEnabled(false);
            menuItemCreateCube.setEnabled(false);
            menuItemCreateSphere.setEnabled(false);
            menuItemCreateCylinder.setEnabled(false);
        }
        menuRegion.setEnabled(false);
        
        if(oleControlSite3 != null) {
            oleControlSite3.endApp();
        }

        //フレームタイトル再設定
        shell.setText("DWB[" + getFileRelativeName(noteData.getName()) + "] Web");
        item = 3;
        
        //右カラム OLEオブジェクトを非表示
        if(oleControlSite0 != null) oleControlSite0.setBounds(0, 0, 0, 0);
        if(oleControlSite != null) oleControlSite.setBounds(0, 0, 0, 0);
        if(oleControlSite2 != null) oleControlSite2.setBounds(0, 0, 0, 0);
        if(oleControlSite3 != null) oleControlSite3.setBounds(11 + (width - 20) / 2 + 2000, 2000, width / 2 - 1, height / 2);

        //左カラム　browser表示
        treeContents.setVisible(false);
        // The browser gets width by height. The home page loads only on the first visit, and later
        // visits keep the last page.
        browser.setBounds(0, 0, width, height);
        if(webRead == false){
            browser.setUrl(homeUrl);
            urlInput.setText(homeUrl);
        }
        webRead = true;

        //左カラム　スピナー非表示
        noteCanvas.setBounds(0, 0, 0, 0);
        spinner.setVisible(false);
        btnSpinnerDown.setVisible(false);
        btnSpinnerUp.setVisible(false);

        //フレーム
        shell.redraw();

        //フォーカス
        noteCanvas.forceFocus();

        //選択ボタン色
        Color red = display.getSystemColor(SWT.COLOR_RED);
        Color shadow = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        btnItem1.setBackground(shadow);
        btnItem2.setBackground(shadow);
        btnItem3.setBackground(red);
        if(no3D == false) btnItem4.setBackground(shadow);

        //メニュー
        menuEditMode.setEnabled(false);
        menuLeftAlignment.setEnabled(false);
        menuTopAlignment.setEnabled(false);
        
        //タブ
        tab = 0;
        tabFolder.setSelection(tab);
    }

    /**
     * 3D view. It does nothing in no-3D mode and, when entered from another view, returns early
     * while the control's getStatus reports false.
     */
    private void btnItem4Selection(){
        if(no3D) return;
        
        //マウスカーソルwait
        shell.setCursor(cursorWait);

        if (item != 4 && oleControlSite3 != null) {
        	if (oleControlSite3.getStatus() == false){
        		shell.setCursor(cursorArrow);
        		return;
        	}
        }

        popupMenu.setVisible(false);

        //コンテキストメニュー
        menuItemDrawText.setEnabled(false);
        menuItemDrawImage.setEnabled(false);
        menuItemDrawLine.setEnabled(false);
        menuItemDrawRect.setEnabled(false);
        menuItemDrawRegular.setEnabled(false);
        menuItemDrawCircle.setEnabled(false);
        menuItemDrawActiveXObject.setEnabled(false);
        menuItemReload.setEnabled(false);
        menuItemStop.setEnabled(false);
        menuItemMediaFileSet.setEnabled(false);
        menuItemMediaFileSetAll.setEnabled(false);
        menuItemResize.setEnabled(false);
        menuItemPropertyFillColor.setEnabled(false);
        menuItemPropertyBackColor.setEnabled(false);
        menuItemPropertyBorderColor.setEnabled(false);
        menuItemPropertyFont.setEnabled(false);
        menuItemPropertyOthers.setEnabled(false);
        menuItemPropertyCanvasColor.setEnabled(false);
        menuItemCut.setEnabled(false);
        menuItemCopyPaste.setEnabled(false);
        menuItemZorderUp.setEnabled(false);
        menuItemZorderDown.setEnabled(false);
        // Only the six 3D creation items are enabled in this view.
        menuItemCreatePlaneH.setEnabled(true);
        menuItemCreatePlaneVx.setEnabled(true);
        menuItemCreatePlaneVz.setEnabled(true);
        menuItemCreateCube.setEnabled(true);
        menuItemCreateSphere.setEnabled(true);
        menuItemCreateCylinder.setEnabled(true);

        menuRegion.setEnabled(false);

        //フレームタイトル再設定
        shell.setText("DWB[３Ｄ 配置]");
        item = 4;
        
        //右カラム OLEオブジェクトを非表示
        if(oleControlSite0 != null) oleControlSite0.setBounds(0, 0, 0, 0);
        if(oleControlSite != null) oleControlSite.setBounds(0, 0, 0, 0);
        if(oleControlSite2 != null) oleControlSite2.setBounds(0, 0, 0, 0);
        if(oleControlSite3 != null) oleControlSite3.setBounds(11 + (width - 20) / 2 + 2000, 2000, width / 2 - 1, height / 2);

        //左カラム　キャンバス再表示
        noteCanvas.setBounds(0, 0, 0, 0);
        noteCanvas.setBounds(0, 0, tabX - 5, height);
        noteCanvas.redraw();

        //右カラム OLEオブジェクトを表示
        if(dirObject == 3) {
            if(oleControlSite3 != null) oleControlSite3.setBounds(11 + (width - 20) / 2, 0, width / 2 - 1, height / 2);
        } else {
            if(oleControlSite3 != null) oleControlSite3.setBounds(11 + (width - 20) / 2 + 2000, 2000, width / 2 - 1, height / 2);
        }

        //左カラム　スピナー非表示
        treeContents.setVisible(false);
        browser.setBounds(0, 0, 0, 0);
        spinner.setVisible(false);
        btnSpinnerDown.setVisible(false);
        btnSpinnerUp.setVisible(false);

        //フレーム
        shell.redraw();

        //フォーカス
        btnItem4.setFocus();
        noteCanvas.forceFocus();

        //選択ボタン色
        Color shadow = display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        Color red = display.getSystemColor(SWT.COLOR_RED);
        btnItem1.setBackground(shadow);
        btnItem2.setBackground(shadow);
        btnItem3.setBackground(shadow);
        btnItem4.setBackground(red);

        //メニュー
        menuEditMode.setEnabled(false);
        menuLeftAlignment.setEnabled(false);
        menuTopAlignment.setEnabled(false);

        //タブ
        tab = 3;
        tabFolder.setSelection(tab);

        // Each entry to item 4 resets the display type and comboDispType to their first entry.
        dispType = 0;
        comboDispType.select(0);

        // Each entry rewrites the texts and images and starts the app again; after the first start
        // the control's flag is reset beforehand.
        if(appStarted) oleControlSite3.resetXFileFlag();
        appStart();
        appStarted = true;

        //マウスカーソルarrow
        shell.setCursor(cursorArrow);

        noteCanvas.setFocus();
    }


    /**
     * Runs the converter in appdata, then rebuilds objectDataList from every table row.
     */
    private void load3DObjects(){
    	Program.launch(DB_PATH + "/appdata/dwbcvx.exe");

        int columnCount = tableAXRegist.getColumns().length;
        int itemCount = tableAXRegist.getItemCount();
        objectDataList.clear();
        for (int k = 0; k < itemCount; k++) {
            ObjectData objectData = new ObjectData();
            TableItem item = tableAXRegist.getItem(k);
            String[] values = new String[16];
            // Copies every column into an array of 16, matching the table's 16 columns.
            for (int l = 0; l < columnCount; l++) {
                values[l] = item.getText(l);
            }
            objectData.setType(values[1]);
            objectData.setName(values[2]);
            // A field that isn't a number stops parsing there; the fields before it keep their
            // values and the row is still used.
            try {
                objectData.setPosX(Float.valueOf(values[3].trim()));
                objectData.setPosY(Float.valueOf(values[4].trim()));
                objectData.setPosZ(Float.valueOf(values[5].trim()));
                objectData.setScaleX(Float.valueOf(values[6].trim()));
                objectData.setScaleY(Float.valueOf(values[7].trim()));
                objectData.setScaleZ(Float.valueOf(values[8].trim()));
                objectData.setRotY(Float.valueOf(values[9].trim()));
            } catch (Exception e) {
                System.err.println("Integer変換エラー k=" + k);
                e.printStackTrace();
            }
            String fileName = null;
            // The two fixed type strings mark rows whose mesh is read from xfile/tmp/tmp_<name>;
            // such a row is added only if that file parses through the end of its faces.
            if(values[1].equals("X\uff8c\uff67\uff72\uff99") || values[1].equals("X\uff71\uff86\uff92")){
                fileName = DB_PATH + "/appdata/xfile/tmp/tmp_" + values[2];
                loadXObjectData(fileName, objectData, objectDataList);
            }else{
                if (objectData != null) {
                    objectDataList.add(objectData);
                }
            }
        }
    }

    /**
     * Reads the first mesh of a text mesh file into objectData using kind as a state: 0 waits for
     * a mesh header (lines naming templates or sub-blocks don't count), 1 reads the vertex count,
     * 2 reads vertices and then the face count, 4 reads faces, and -1 ignores the rest. The
     * bounding box is set and the object added only on the line after the last face.
     */
    private void loadXObjectData(String fileName, ObjectData objectData, java.util.List<ObjectData> list) {
        if (fileName != null){
            try (FileReader in = new FileReader(fileName);
                    BufferedReader br = new BufferedReader(in)) {
                String line = null;
                int kind = 0;
                int vertexSize = 0;
                int vertexIndex = 0;
                int faceSize = 0;
                int faceIndex = 0;
                java.util.List<VertexData> vertexDataList = null;
                java.util.List<FaceData> faceDataList = null;

                float minx = 0;
                float maxx = 0;
                float miny = 0;
                float maxy = 0;
                float minz = 0;
                float maxz = 0;

                while ((line = br.readLine()) != null) {
                    if (line.contains("Mesh")
                            && !line.contains("template")
                            && !line.contains("MeshNormals")
                            && !line.contains("MeshTextureCoords")
                            && !line.contains("MeshMaterialList")
                            && !line.contains("XSkinMeshHeader")
                            && !line.contains("MeshFace")
                            && !line.contains("MeshVertexColors")
                            ) {
                        if(kind == 0){
                            vertexDataList = new ArrayList<VertexData>();
                            faceDataList = new ArrayList<FaceData>();
                            kind = 1;
                        }
                    } else if (kind == 1){
                        // Example: a line "8;" gives 8 vertices.
                        vertexSize = getIntValue(line, 0);
                        kind = 2;
                    }else if (kind == 2) {//vertex
                        if(vertexIndex < vertexSize){
                            VertexData vertexData = new VertexData();
                            // Example: the vertex line "1.000000;2.000000;3.000000;," gives x 1, y
                            // 2, z 3.
                            float posVertexX = getFloatValue(line, 0);
                            float posVertexY = getFloatValue(line, 1);
                            float posVertexZ = getFloatValue(line, 2);
                            vertexData.setPosX(posVertexX);
                            vertexData.setPosY(posVertexY);
                            vertexData.setPosZ(posVertexZ);
                            // The first vertex starts the bounding box and later ones widen it;
                            // checking min before max per axis is enough once both start at the
                            // first vertex.
                            if(vertexIndex == 0){
                                minx = posVertexX;
                                maxx = posVertexX;
                                miny = posVertexY;
                                maxy = posVertexY;
                                minz = posVertexZ;
                                maxz = posVertexZ;
                            } else {
                                if(posVertexX < minx){
                                    minx = posVertexX;
                                } else if(posVertexX > maxx){
                                    maxx = posVertexX;
                                }
                                if(posVertexY < miny){
                                    miny = posVertexY;
                                } else if(posVertexY > maxy){
                                    maxy = posVertexY;
                                }
                                if(posVertexZ < minz){
                                    minz = posVertexZ;
                                } else if(posVertexZ > maxz){
                                    maxz = posVertexZ;
                                }
                            }
                            objectData.addVertexData(vertexData);
                            vertexIndex++;
                        }else{
                            faceSize = getIntValue(line, 0);
                            objectData.setFaceSize(faceSize);
                            kind = 4;
                        }
                    } else if (kind == 4) {//face
                        if(faceIndex < faceSize){
                            FaceData faceData = new FaceData();
                            // Field 0 is the face's vertex count and is skipped; only three
                            // indexes are read. Example: "3;0,1,2;," gives 0, 1 and 2.
                            getIntValue(line, 0);
                            int index1 = getIntValue(line, 1);
                            int index2 = getIntValue(line, 2);
                            int index3 = getIntValue(line, 3);
                            faceData.setVertexIndex1(index1);
                            faceData.setVertexIndex2(index2);
                            faceData.setVertexIndex3(index3);
                            objectData.addFaceData(faceData);
                            faceIndex++;
                        }else{
                            objectData.setMinX(minx);
                            objectData.setMaxX(maxx);
                            objectData.setMinY(miny);
                            objectData.setMaxY(maxy);
                            objectData.setMinZ(minz);
                            objectData.setMaxZ(maxz);
                            list.add(objectData);
                            kind = -1;
                        }
                    }
                }
            } catch (Exception e) {
                //エラー
                System.err.println(e);
            }
        }
    }


	/**
	 * Returns field index of a line split at both ';' and ','. pos[0] is -1 and pos[k] the k-th
	 * separator, so field k lies between pos[k] and pos[k + 1]. Example: "3;0,1,2;," has
	 * separators at 1, 3, 5, 7 and 8, so index 2 gives 1. Returns 0 when index is not before the
	 * last separator or the line has more than nine separators; non-numeric text throws.
	 */
	private int getIntValue(String line, int index) {
		int value = 0;
		String valueString = null;
		int pos[] = new int[10];

		int posIndex = 1;
		pos[0] = -1;

		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == ';' | line.charAt(i) == ','){
				if (posIndex < pos.length) pos[posIndex] = i;
				posIndex++;
		}	}

		if (index < posIndex - 1 && posIndex < 11) {
			valueString = line.substring(pos[index] + 1, pos[index + 1]);
			value = Integer.valueOf(valueString.trim());
		}

		return value;
	}

	/**
	 * Same scheme as getIntValue, but it splits only at ';'. Example:
	 * "1.000000;2.000000;3.000000;," has semicolons at 8, 17 and 26, so index 1 gives 2.0.
	 */
	private float getFloatValue(String line, int index) {
		float value = 0;
		String valueString = null;
		int pos[] = new int[10];

		int posIndex = 1;
		pos[0] = -1;

		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == ';') {
				if (posIndex < pos.length) pos[posIndex] = i;
				posIndex++;
		}	}

		if (index < posIndex - 1 && posIndex < 11) {
			valueString = line.substring(pos[index] + 1, pos[index + 1]);
			value = Float.valueOf(valueString.trim());
		}
		return value;
	}

	/**
	 * Keeps the text after the last backslash, then after the last slash, and drops a final
	 * ".dwb". Example: "a\b/note.dwb" gives "note"; a name without ".dwb" keeps its extension.
	 */
	private String getFileRelativeName(String fileName) {
		String returnName = fileName;
		while(returnName.contains("\\")) {
			int pos = returnName.indexOf("\\");
			int length = returnName.length();
			returnName = returnName.substring(pos + 1, length);
		}

		while(returnName.contains("/")) {
			int pos = returnName.indexOf("/");
			int length = returnName.length();
			returnName = returnName.substring(pos + 1, length);
		}

		if (returnName.endsWith(".dwb")) {
			int length = returnName.length();
			returnName = returnName.substring(0, length - 4);
		}

		return returnName;
	}

	//******************************************************
	// 印刷関連
	//******************************************************
	//******************************************************
	// 印刷
	//******************************************************
	void printData(){

		// The current page is drawn into the image before the print dialog opens, whichever view
		// is showing. Its size comes from the width and height fields, not from the canvas bounds.
		Image image = new Image(display, width, height);
		GC gcNote = new GC(image);
		paintNote(gcNote);
		gcNote.dispose();
		// Cancelling the dialog returns null; the image is released and nothing prints.
		PrintDialog pd = new PrintDialog(shell, SWT.NONE);
		PrinterData data = pd.open();	// 印刷ダイアログを表示

		if (data == null ) {
			image.dispose();
			return;
		}
		Printer p = new Printer(data);	// プリンタ設定

		if (p.startJob("Job Start.")) {
			Rectangle trim = p.computeTrim(0, 0, 0, 0);
			Point dpi = p.getDPI();
			int LMargin = dpi.x + trim.x;
			int TMargin = dpi.y/2 + trim.y;

			GC gc = new GC(p);

			if (p.startPage()) {
				noteCanvas.redraw();
				// Copies the image's left part, canvas width less 16 by canvas height, and scales
				// it by 4.74. Example: with the canvas at 532 by 520 the source is 516 by 520 and
				// the printed size 2521 by 2464 printer pixels.
				gc.drawImage(image, 0, 0, noteCanvas.getBounds().width-16, noteCanvas.getBounds().height,0,0,(int)(noteCanvas.getBounds().width*4.74),(int)(noteCanvas.getBounds().height*4.74));
				p.endPage();
			}
			gc.dispose();
		}
		if (image != null) image.dispose();
		p.endJob();
		p.dispose();
	}

	/**
	 * Prints the note canvas's current pixels, copied with copyArea into a width by height image,
	 * at the page origin, and stores one-inch margins in the margin fields.
	 */
	private void print(Printer printer) {
		if (printer.startJob("PrintJob")) { // the string is the job name - shows up in the printer's job list
			Rectangle clientArea = printer.getClientArea();
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();

			leftMargin = dpi.x + trim.x; // one inch from left side of paper
			rightMargin = clientArea.width - dpi.x + trim.x + trim.width; // one inch from right side of paper
			topMargin = dpi.y + trim.y; // one inch from top edge of paper
			bottomMargin = clientArea.height - dpi.y + trim.y + trim.height; // one inch from bottom edge of paper

			GC gc = new GC(printer);
			
			GC gcNote = new GC(noteCanvas);
			Image image = new Image(display, width, height);
			gcNote.copyArea(image, 0, 0);
			
			if (printer.startPage()) {
				gc.drawImage(image, 0, 0);
				printer.endPage();
			}
			gcNote.dispose();
			image.dispose();
			printer.endJob();
			// These three are disposed after every job in which they were assigned.
			if (printerFont != null) printerFont.dispose();
			if (printerForegroundColor != null) printerForegroundColor.dispose();
			if (printerBackgroundColor != null) printerBackgroundColor.dispose();
			gc.dispose();
		}
	}
	
	private void loadBGM() {
		// ファイルを読み込む
		String openFile = "c:/dwb_db/appdata/BGM.csv";
		if(openFile != null){
			try (FileReader in = new FileReader(openFile);
					BufferedReader br = new BufferedReader(in)) {
				String line;
				int index = 0;

				MP3Count=0;
				while ((line = br.readLine()) != null) {
					// フィールド情報
					if(index == 0){
						MIDIorMP3 = getString(line, 0);
						MIDI      = getString(line, 1);
						RandomON  = getString(line, 2);
						LoopON  = getString(line, 3);
						if(MIDIorMP3.equals("MP3")){}
						if(RandomON.equals("ON")){}
						if(LoopON.equals("ON")){}
					}
					else{
						// BGMファイルリスト
						if (index >= 1) {
							String temp;
							// The name after the last '/' goes into files. Example: a path ending
							// in "music/bgm1.mid" stores "bgm1.mid".
							filesPath[index-1] = getString(line, 1).trim();
							temp = filesPath[index-1];
							//tempからファイル名のみ取得
							while(temp.contains("/")) {
								int pos = temp.indexOf("/");
								int length = temp.length();
								temp = temp.substring(pos + 1, length);
							}
							// A name that reads "null" keeps its path entry but leaves
							// files[index-1] unset and is not counted. MP3Count can therefore be
							// smaller than the number of list lines.
							if (!temp.equals("null")){
								files[index-1] = temp;
								MP3Count++;
						}	}
					}
					index++;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Starts the program: applies the arguments and config.txt to the static settings, then opens
	 * the window and runs the SWT event loop until the shell is disposed.
	 */
	public static void main(String[] args) {
		String args0 = "";
		if(args.length > 0) {
			args0 = args[0];
			if(args0.equals("no3D")){
				no3D=true;
				args0 = "";
		}	}

		// The remaining arguments are joined to args0 with spaces, so a project path split by the
		// shell is rebuilt. "no3D" anywhere sets the flag and is left out of the joined string.
		for(int i=1; args.length>=i+1; i++){
			// Example: arguments no3D, My, Note.dwb set no3D and give args0 "My Note.dwb".
			if(args[i] == null) break;
			if(args[i].equals("no3D")){
				no3D=true;
				continue;
			}
			args0 += (args0.equals("") ? "" : " ")+args[i];
		}

		// This instance only locates the class file; the window runs on a second instance made
		// further down.
		DigitalWebBinder binder = new DigitalWebBinder();
		Class binderClass = binder.getClass();
		URL url = binderClass.getResource("DigitalWebBinder.class");

		File dir = null;
		String protocol = url.getProtocol();
		// Run from a jar, dir becomes the jar's folder; run from class files, it climbs one folder
		// per package-name part above the class file's folder; any other source exits with status
		// 1.
		if (protocol.equals("jar")) {
			Pattern p = Pattern.compile("(file:/.*)!/");
			Matcher m = p.matcher(url.toString());

			if(! m.find()){
				System.exit(1);
			}
			File jarFile = null;
			try {
				jarFile = new File(new URI(m.group(1)));
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				System.exit(1);
			}

			dir = jarFile.getParentFile();
		} else if (protocol.equals("file")) {
			File classFile = null;
			try {
				classFile = new File(new URI(url.toString()));
			} catch (URISyntaxException ex) {
				ex.printStackTrace();
				System.exit(1);
			}

			Package pack = binderClass.getPackage();
			if (pack != null) {
				String packName = pack.getName();
				String words[] = packName.split("\\.");
				dir = classFile.getParentFile();
				for (int w = 0; w < words.length; w++) {
					dir = dir.getParentFile();
			}	}
			else {
				dir = classFile.getParentFile();
			}
		} else {
			System.out.println("Fileオブジェクトにできません");
			System.exit(1);
		}

		// configファイルを読み込む
		try {
			// config.txt is read from the default PROGRAM_PATH. The first line longer than three
			// characters sets PROGRAM_PATH and, in the same pass, DB_PATH; each later such line
			// replaces DB_PATH again, so DB_PATH ends as the last one. A missing file keeps both
			// defaults.
			FileReader in = new FileReader(PROGRAM_PATH+"/config.txt");
			BufferedReader br = new BufferedReader(in);
			String line;
			int index = 0;

			while ((line = br.readLine()) != null) {
				if(index ==0 && line.length() > 3){
					PROGRAM_PATH = line;
					index++;
				}
				if(index >0 && line.length() > 3){
					DB_PATH = line;
					index++;
			}	}
			br.close();
			in.close();
		} catch (IOException e) {
				System.err.println(e);
				e.printStackTrace();
		}

		Display display = new Display();
		
		// プロジェクトを開く
		if (!args0.equals("")) {
			// プロジェクト指定
			argProject = args0;
			try{
				// Encodes and decodes with the same charset; argProject already holds args0, so a
				// failure keeps that value.
				argProject=new String(args0.getBytes("Shift_JIS"),"Shift_JIS");
			} catch(UnsupportedEncodingException e) {
			} catch (Exception e){}
		}
		
		// open reads dwb.properties from PROGRAM_PATH, so it has to run after config.txt has been
		// applied.
		DigitalWebBinder viewer = new DigitalWebBinder();
		Shell shell = viewer.open(display);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}


	/**
	 * Returns the first of the four charset names for which encoding src and reading it back with
	 * auto-detection throw nothing, or null if each one fails.
	 */
	private static String getEncoding(String src) {
		String[] encoding = { "Shift_JIS", "EUC-JP", "UTF-8", "JIS" };

		for (int i = 0; i < encoding.length; i++) {
			try {
				byte[] b = new String(src).getBytes(encoding[i]);

				InputStream is = new ByteArrayInputStream(b);
				InputStreamReader isr = new InputStreamReader(is, "JISAutoDetect");
				BufferedReader in = new BufferedReader(isr);

				in.readLine();
				return encoding[i];
			}
			catch (UnsupportedEncodingException e) {
			}
			catch (IOException e) {
			}
			catch (Exception e){}
		}

		return null;
	}

	/**
	 * Fetches url twice. The first pass reads lines as euc-jp until one mentions charset together
	 * with a known name and switches to it; the second pass reads with that charset and looks for
	 * the title. Any failure, or no title found, returns url itself.
	 */
	private String getTitleForURL(String url) {
		String title = "";

		String charset = "euc-jp";
		try {
			String proxyHost = "";
			int proxyPort = 8080;
			URL urlObj;
			HttpURLConnection urlCon;

			if (proxyHost.equals("")) {
				urlObj = new URL(url);
			}
			else {
				urlObj = new URL("http", proxyHost, proxyPort, url);
			}

			try {
				urlCon = (HttpURLConnection) urlObj.openConnection();
				urlCon.setRequestMethod("GET");
				BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), charset));
				String str;

				while ((str = urlIn.readLine()) != null) {
					if (str.contains("charset") && str.contains("utf-8")) {
						charset = "utf-8";
						break;
					}
					if (str.contains("charset") && str.contains("euc-jp")) {
						charset = "euc-jp";
						break;
					}
					if (str.contains("charset") && str.contains("Shift_JIS")) {
						charset = "Shift_JIS";
						break;
					}
					if (str.contains("charset") && str.contains("shift_jis")) {
						charset = "shift_jis";
						break;
					}
				}
				urlIn.close();
				urlCon.disconnect();
			} catch (Exception e) {}

			urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setRequestMethod("GET");
			BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), charset));
			String str;

			while ((str = urlIn.readLine()) != null) {
				// Only a line starting with the title tag counts, and the tags are cut off as 7
				// and 8 characters. Example: "<title>Top</title>" (18 characters) gives characters
				// 7 to 9, "Top"; a line under 15 characters gives no title.
				if (str.startsWith("<title>") || str.startsWith("<TITLE>")) {
					int len = str.length();
					if (len - 8 >= 7) {
						title = str.substring(7, len - 8);
					}
					break;
				}
			}
			urlIn.close();
			urlCon.disconnect();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("url=" + url);
		}

		if (title.equals("")) return url;
		return title;
	}

	/**
	 * Reads only the first line of the response and pulls out every <Url>...</Url> value in order,
	 * skipping those that start with the fixed prefix. Example: "<Url>a</Url><Url>b</Url>" gives
	 * [a, b]. Errors, including an empty response, return the links found so far.
	 */
	private java.util.List<String> getImageLinkForURL(String url) {
		java.util.List<String> imageUrlList = new ArrayList<String>();

		String charset = "euc-jp";
		int count = 0;

		try {
			String proxyHost = "";
			int proxyPort = 8080;
			URL urlObj;
			HttpURLConnection urlCon;

			if (proxyHost.equals("")) {
				urlObj = new URL(url);
			}
			else {
				urlObj = new URL("http", proxyHost, proxyPort, url);
			}

			urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setRequestMethod("GET");
			try (BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), "utf-8"))) {

				String response = urlIn.readLine();

				while (true) {
					int pos_start = response.indexOf("<Url>");
					int pos_end = response.indexOf("</Url>");
					if (pos_start >= 0 && pos_end >= 0 && pos_start < pos_end) {
						url = response.substring(pos_start + 5, pos_end);
						if (!url.startsWith("http://thm-")) imageUrlList.add(url);
						int len = response.length();
						// Continues after the closing tag, which is 6 characters long.
						response = response.substring(pos_end + 6, len);
					}
					else {
						break;
					}
				}
			} finally {
				urlCon.disconnect();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return imageUrlList;
	}

	/**
	 * Returns the decoded image, or null when connecting, reading or decoding fails.
	 */
	private ImageData getImageForURL(String url) {
		ImageData imageData = null;
		try {
			String proxyHost = "";
			int proxyPort = 8080;
			URL urlObj;
			HttpURLConnection urlCon;

			if (proxyHost.equals("")) {
				urlObj = new URL(url);
			}
			else {
				urlObj = new URL("http", proxyHost, proxyPort, url);
			}

			urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setRequestMethod("GET");
			imageData = new ImageData(urlCon.getInputStream());
			urlCon.disconnect();
		}
		catch (Exception ex) {
			imageData = null;
			ex.printStackTrace();
		}
		return imageData;
	}

	/**
	 * Uses the same two-pass charset detection as getTitleForURL, then returns the whole page with
	 * each line ended by CRLF; on an error it returns what was read so far, possibly an empty
	 * string.
	 */
	private String getHtmlSource(String url) {
		String HTMLSource = "";

		String charset = "euc-jp";
		try {
			URL urlObj;
			String proxyHost = "";
			int proxyPort = 8080;
			HttpURLConnection urlCon;

			if (proxyHost.equals("")) {
				urlObj = new URL(url);
			}
			else {
				urlObj = new URL("http", proxyHost, proxyPort, url);
			}

			try {
				urlCon = (HttpURLConnection) urlObj.openConnection();
				urlCon.setRequestMethod("GET");
				BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), charset));
				String str;

				while ((str = urlIn.readLine()) != null) {
					if (str.contains("charset") && str.contains("utf-8")) {
						charset = "utf-8";
						break;
					}
					if (str.contains("charset") && str.contains("euc-jp")) {
						charset = "euc-jp";
						break;
					}
					if (str.contains("charset") && str.contains("Shift_JIS")) {
						charset = "Shift_JIS";
						break;
					}
					if (str.contains("charset") && str.contains("shift_jis")) {
						charset = "shift_jis";
						break;
					}
				}
				urlIn.close();
				urlCon.disconnect();
			}catch (Exception e) {}

			urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setRequestMethod("GET");
			BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), charset));
			String str;

			while ((str = urlIn.readLine()) != null) {
				HTMLSource = HTMLSource+str+"\r\n";
			}
			urlIn.close();
			urlCon.disconnect();
			return HTMLSource;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("url=" + url);
		}

		return HTMLSource;
	}

	/**
	 * Draws a five-pointed star by joining every second corner of the pentagon: corners 0, 2, 4,
	 * 1, 3 and back to 0.
	 */
	public void drawStar1(GC g, int o[], float r) {  // 引数はGC,中心座標,半径
		int p[][] = getPolygonPoints(5,o,r);   // ５角形の角の座標を計算

		for (int c=0; c<5; c++) {
			g.drawLine(p[(c*2) % 5][X]  , p[(c*2) % 5][Y]  ,   // ２つとびで線を引く
						   p[(c*2+2) % 5][X], p[(c*2+2) % 5][Y]);
	}	}


	/**
	 * Draws a ten-sided star outline. The inner pentagon has half the radius and is mirrored
	 * through the centre so its corners point between the outer ones; each step joins outer corner
	 * c to inner corner (c + 3) % 5 and on to outer corner c + 1.
	 */
	public void drawStar2(GC g, int o[], float r) {  // 引数はGC,中心座標,半径
		int p1[][] = getPolygonPoints(5,o,r);    // ５角形の角の座標を計算
		int p2[][] = getPolygonPoints(5,o,r*0.5f); // と半径を半分にした５角形の角の座標を計算

		for (int c=0; c<5; c++) {                  // 中心点に対して点対称移動
			p2[c][X]=o[X] - (p2[c][X]-o[X]);
			p2[c][Y]=o[Y] - (p2[c][Y]-o[Y]);
		}

		for (int c=0; c<5; c++) {  // 外側の角と内側の角を交互に結ぶ
			g.drawLine(p1[c][X] , p1[c][Y], p2[(c+3) % 5][X] , p2[(c+3) % 5][Y]);
			g.drawLine(p2[(c+3) % 5][X] , p2[(c+3) % 5][Y] , p1[(c+1) % 5][X] , p1[(c+1) % 5][Y]);
	}	}


	/**
	 * Corner c sits at 90 + 360c/n degrees from the positive x axis, and y is subtracted because
	 * screen y grows downward, so corner 0 is straight above o. Adding 0.5 and casting truncates
	 * toward zero. Example: n 4, o (100,100) and r 10 give (100,90), (91,100), (100,109) and
	 * (110,100).
	 */
	public int[][] getPolygonPoints(int n, int o[], float r)  {
		// 正ｎ角形の角の座標を配列pに返す
		int c;
		int p[][] = new int[n][2];

		for (c=0; c<n; c++) {
			p[c][X]=o[X] + (int)(r*(float)Math.cos((90.0 + (360.0/n)*c)/180.0*Math.PI)+0.5f);
				// 中心をo[X]とし、半径rn角形のｘ座標
			p[c][Y]=o[Y] - (int)(r*(float)Math.sin((90.0 + (360.0/n)*c)/180.0*Math.PI)+0.5f);
				// 中心をo[Y]とし、半径rn角形のｙ座標
		}
		return(p);
	}
}
