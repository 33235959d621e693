import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DigitalWebBinder {

	/**
	 * Version string kept as text.
	 */
	private String ver = "0.21";

    /**
     * dwb.properties is read from and written to this folder.
     */
    private static String PROGRAM_PATH = "c:/Program Files/DigitalWebBinder";
    /**
     * Saved to dwb.properties as db_path when the window closes.
     */
    private static String DB_PATH = "c:/dwb_db";
    
    private Shell shell;
    private Shell splash;
    
    private Display display;

    // 起動引数：プロジェクト名
    private static String argProject = null;

    private String homeUrl = "http://yahoo.co.jp";

    // IE用
    private OleControlSiteShell oleControlSite0 = null;

    // IE用
    private OleControlSiteShell oleControlSite = null;
	
	// Windows Media Player用
    private OleControlSiteMediaPlayer oleControlSite2 = null;
	
	private OleControlSiteDWB1 oleControlSite3 = null;

    private Label labelSettingDataFolder = null;
    private Combo combo3 = null;
    private Combo combo5 = null;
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
     * Count of rows written to tableResult.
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
	 * Count of rows written to tableResultWeb.
	 */
	private int	tableResultCountWeb = 0;

    private Label labelAXRegist = null;
    // 登録結果表示領域
    private Table tableAXRegist = null;
    private TableColumn [] col2 = null;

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
     * Saved as window.width on close. The height field below is saved with 25 added.
     */
    private int windowWidth = 800;
    private int windowHeight = 600;
    private int	windowPosX = 0;
    private int	windowPosY = 0;
	/**
	 * Written to dwb.properties as "tab" when the window closes. It holds the tab folder's
	 * selection index at that moment.
	 */
	private	int	tab = 1;
	private	int	item = 1;
	/**
	 * Written to dwb.properties as "page". It is parsed from the page-number text when the window
	 * closes.
	 */
	private	int	page = 1;
	private	int	pageMax = 1;

	private	int	canvasWidth	= 800;
	private	int	canvasHeight = 600;
	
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
     * When true, closing the window first asks the user to confirm.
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

    Menu menu1;
    private MenuItem menuUndelete;
    private MenuItem menuCut;
    private MenuItem menuCopy;
    private MenuItem menuPaste;
    private MenuItem menuLeftArrignment;
    private MenuItem menuTopArrignment;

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
    
    private MenuItem menuRecentProject1 = null;
    private MenuItem menuRecentProject2 = null;
    private MenuItem menuRecentProject3 = null;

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
	 * Set to true on the first close so that the shutdown at the end of shellClosed is not
	 * repeated.
	 */
	private	boolean	Close = false;

	private	int	app_type = 0;
	
	int shellWidth = 0;
	int	shellHeight	= 0;

	private CCombo combo = null;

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
    MenuItem menuItemCreateCylynder = null;
    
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
	Combo combo7 = null;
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
    private ObjectSelectDialog objectSelectDialog = null;
	private boolean	isObjectSelectDialogOpend = false;
	// 現在の表示が２Dか３Dか
	private	int	dispType = 0;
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
	private int webGetCount =	15;
	private Composite compositeSerachWeb = null;
	private	ProgressBar pb = null;
	private	String text = null;
	// MIDIファイルPath
	static String lastMIDIPath = "c:/dwb_db/appdata";
	// MP3ファイルPath
	static String lastMP3Path = "c:/dwb_db/appdata";
	/**
	 * Fixed capacity of 100 entries, shared by files and filesPath.
	 */
	private	String[]	files = new	String[100];
	private	String[]	filesPath = new	String[100];
	private	String MIDIorMP3 =	"MIDI";
	private String MIDI	=	"BGM_1.mid";
	private String RandomON	=	"ON";
	private String LoopON =	"ON";
	private int	MP3Count = 0;
	private	String[]	MP3File	= null;

	/**
     * 本クラス専用のペイント・リスナ
     */
    public class OrignalPaintListener implements PaintListener {

        /**
         * Fills a fixed area from the origin using the width and height fields (535 x 520 by
         * default), not the control's current client area.
         */
        public void paintControl(PaintEvent event) {

        	event.gc.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));

        	event.gc.fillRectangle(0, 0, width, height);
            
            display.getSystemColor(SWT.COLOR_WHITE);

            event.gc.fillRectangle(0, 0, width, height);
        }
    }
    
    /**
     * 本クラス専用のマウスリスナ
     */
    public class OrignalMouseListener extends MouseAdapter {
    	
    	 /**
    	  * Every handler is empty, so attaching this listener adds no behavior.
    	  */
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
		
		public void run() {
			
			final Runnable r_pb1 = new Runnable() {
			    public void run() {
			    	// The keyword is read from the text box when the runnable executes on the UI
			    	// thread, not when run() is called.
			    	searchKeywordWeb(textKeywordWeb.getText(), startWeb); 
			    }
			};
			
		    // asyncExec runs the runnable later on the UI thread. Runnables are executed in the
		    // order they are posted, so r_pb2 runs after r_pb1.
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
    public class OrignalShellListener extends ShellAdapter {
   
        /**
         * Runs when the window is asked to close. If the user cancels the prompt, nothing below
         * runs. Otherwise the steps are: stop the media player, release images and cursors, save
         * the note data, save window state to dwb.properties, then shut down the remaining control
         * once.
         */
        public void shellClosed(ShellEvent e) {

            // The prompt appears only when there are unsaved changes. Setting e.doit to false
            // keeps the shell open.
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

            // The field is set to null after closing, so this block runs at most once per player
            // instance.
            if (oleControlSite2 != null) {

            	// Playback is moved to its end before the media and the control are closed, in
            	// that order.
            	oleControlSite2.setPostion(oleControlSite2.getDuration());
            	
            	oleControlSite2.closeMedia();
            	
            	oleControlSite2.close();
                oleControlSite2 = null;
            }
            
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

            if (noteData != null) {
            	// The note data is written on every close that gets this far, whether or not
            	// isDirty is set.
            	noteData.writeDWBSataToFile(noteData.getName(), noteData);
            }

            try {

        	    // ウィンドウ位置を得る
            	Rectangle rect = shell.getBounds();
            	windowPosX	= rect.x;
            	windowPosY	= rect.y;
            	// This is the tab's zero-based selection index, so the first tab is saved as 0.
            	// The field's default is 1.
            	tab = tabFolder.getSelectionIndex();

            	// A page text that is not a number throws here. The catch below then skips the
            	// whole properties write, so nothing is saved that time.
            	page = Integer.valueOf(spinner.getText());
            	// プロパティ読み込み
            	Properties prop = new Properties();
                // The existing file is loaded first so that keys not set below keep their stored
                // values. If the file is missing, this throws and no properties are written.
                prop.load(new FileInputStream(PROGRAM_PATH + "/dwb.properties"));
        	 	// 画面のサイズ
        	    prop.setProperty("window.width", String.valueOf(windowWidth));
        	    // The stored height is 25 more than the field, e.g. 600 is written as "625".
        	    prop.setProperty("window.height", String.valueOf(windowHeight + 25));
        	    // The position comes from the shell bounds read above, while width and height come
        	    // from the fields, not from those bounds.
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

    	 		// Up to three recent projects are saved. Slots with no entry are written as empty
    	 		// strings so that older values are overwritten. For example, a list of size 1
    	 		// writes recentProject2 and recentProject3 as "".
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

                // The file is written at the same path it was read from, with the comment line
                // "make dwb.properties".
                prop.store(new FileOutputStream(PROGRAM_PATH + "/dwb.properties"), "make dwb.properties");
            } catch (Exception ex) {
            	System.err.println("プロパティ書き出しで例外発生: " + ex);
                ex.printStackTrace();
            }
            
            // The flag ensures shutdown is called at most once, even if this handler runs again.
            if (!Close) {
                Close = true;
                if (oleControlSite3 != null) {
                    oleControlSite3.shutdown();
                }
            } 
        	
        }
    }
}
