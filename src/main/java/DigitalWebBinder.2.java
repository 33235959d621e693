import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps the viewer settings, the registration table and the recent-project menu, and writes
 * everything under DB_PATH. File.mkdir does not create parents, so DB_PATH itself must already
 * exist for appdata, xfile and xfile/tmp to be created.
 */
public class DigitalWebBinder {
    private static String DB_PATH = "c:/dwb_db";
    
    private Shell shell;
    private Display display;
    
    private OleControlSiteDWB1 oleControlSite3 = null;
    private Text textKeyword = null;
    private Table tableResult = null;
    private int tableResultCount = 0;
    
    private Table tableAXRegist = null;
    
    private Button btnItem4 = null;
    
    private int item = 1;
    private int page = 1;
    private DWBNoteData noteData = null;
    
    // 最近使用したプロジェクトのメニュー
    Menu menu1;
    private MenuItem menuRecentProject1 = null;
    private MenuItem menuRecentProject2 = null;
    private MenuItem menuRecentProject3 = null;
    private MenuItem menuSeparatorExit = null;
    private MenuItem menuExit = null;
    
    private java.util.List<String> recentProjects;
    
    private int app_type = 0;
    /**
     * Index of the highlighted row in tableAXRegist; -1 means no row is highlighted.
     */
    private int tableAXRegistIndex = -1;
    
    
    Text viewPointX = null;
    Text viewPointY = null;
    Text viewPointZ = null;
    Text viewDir = null;
    
    Text lightX = null;
    Text lightY = null;
    Text lightZ = null;
    Text lightColorR = null;
    Text lightColorG = null;
    Text lightColorB = null;
    Combo combo7 = null;
    
    Text fogNear = null;
    Text fogFar = null;
    Text bkColorR = null;
    Text bkColorG = null;
    Text bkColorB = null;
    
    
    // 3D参照ボタンを使用可能にする
    public void enable3DButton() {
        btnItem4.setEnabled(true);
    }
    
    // 指定行をシアン、それ以外を白の背景にする
    private void setTableBkColorNormal(int index) {
        // An index of -1 only clears the highlight. Any other value must be below getItemCount(),
        // or getItem throws.
        this.tableAXRegistIndex = index;
        
        // 全ての項目を白の背景
        for (int i = 0; i < tableAXRegist.getItemCount(); i++ ) {
            TableItem item = tableAXRegist.getItem(i);
            Color white = display.getSystemColor(SWT.COLOR_WHITE);
            item.setBackground(white);
            white.dispose();
        }
        
        if (index >= 0) {
            TableItem item = tableAXRegist.getItem(index);
            
            // シアン色
            Color cyan = display.getSystemColor(SWT.COLOR_CYAN);
            item.setBackground(cyan);
            cyan.dispose();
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
            white.dispose();
        }
        
        if (index >= 0) {
            TableItem item = tableAXRegist.getItem(index);
            
            // シアン
            Color cyan = display.getSystemColor(SWT.COLOR_CYAN);
            item.setBackground(cyan);
            cyan.dispose();
            
            // Keeps the highlighted row about five rows below the top when possible. For example,
            // index 12 gives top index 7, and index 3 gives 0.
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
        try {
            // The table is cleared before reading, so a read that fails leaves it empty or only
            // partly filled.
            tableAXRegist.removeAll();
            
            FileReader in = new FileReader(openFile);
            BufferedReader br = new BufferedReader(in);
            String line;
            int num = 0;
            while ((line = br.readLine()) != null) {
                
                // Line 0 is the settings line and is read with getString untrimmed, matching
                // saveCSVData, which writes it with "," and no space.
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
                    
                    // Any value other than "平行" selects entry 1, including an empty or unreadable
                    // field.
                    if( getString(line,10).equals("平行") )
                        combo7.select( 0 );
                    else
                        combo7.select( 1 );
                    
                    fogNear.setText( getString(line,11) );
                    fogFar.setText( getString(line,12) );
                    bkColorR.setText( getString(line,13) );
                    bkColorG.setText( getString(line,14) );
                    bkColorB.setText( getString(line,15) );
                }else if (num >= 1){
                    TableItem item = new TableItem(tableAXRegist, SWT.NULL);
                    String[] values = new String[16];
                    // Column 0 gets the line number (1 for the first data line), not field 0 of
                    // the file. Rows are renumbered on every load.
                    values[0] = String.valueOf(num);
                    for (int i=1; i<16; i++) {
                        String p = getString(line,i);
                        // Row fields are trimmed because saveCSVData writes them with ", ", which
                        // leaves a leading space on each.
                        values[i] = p.trim();
                    }
                    item.setText(values);
                }
                
                num++;
            }
            br.close();
            in.close();
        } catch (Exception exc){}
        
        // Rewrites vs.csv and vs2.csv from the widgets, so whatever was loaded, or left over after
        // a failed load, becomes the stored state.
        saveCSVData();
    }
    
    
    /**
     * vs.csv と vs2.csv を保存します。
     */
    private final void saveCSVData() {
        
        // xfile must be created before xfile/tmp, because mkdir makes only the last path element.
        new File(DB_PATH+"/appdata").mkdir();
        new File(DB_PATH+"/xfile").mkdir();
        new File(DB_PATH+"/xfile/tmp").mkdir();
        
        String saveFile = DB_PATH+"/appdata/vs.csv";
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
                writeString += combo7.getText()+",";
                writeString += fogNear.getText()+",";
                writeString += fogFar.getText()+",";
                writeString += bkColorR.getText()+",";
                writeString += bkColorG.getText()+",";
                // Every field, including the last, ends with a comma. getString needs a comma
                // after each field it reads.
                writeString += bkColorB.getText()+",\r\n";
                 
                 
                    
                int numColumns = tableAXRegist.getColumns().length;
                int numRows = tableAXRegist.getItemCount();
                
                for (int i=0; i<numRows; i++) {
                    TableItem item = tableAXRegist.getItem(i);
                    // The row number is written from the row position, so the saved column 0
                    // always runs 1..n, whatever the table shows.
                    writeString += String.valueOf(i+1) + ", ";
                    
                    for (int j=1; j<numColumns; j++) {
                        writeString += item.getText(j) + ", ";
                    }
                    writeString += "\r\n";
                }
                
                // FileWriter and FileReader both use the platform default charset, so the Japanese
                // combo text round-trips only on machines sharing that charset.
                FileWriter fw = new FileWriter( saveFile );
                fw.write( writeString );
                fw.close();
            } // try
            catch (Exception e) {
            }
        } // if
        
        // vs2.csv receives the same content as vs.csv.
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
                writeString += combo7.getText()+",";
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
                
                FileWriter fw = new FileWriter( saveFileVs2 );
                fw.write( writeString );
                fw.close();
            } // try
            catch (Exception e) {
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
        
        // _text and _image counters run across all pages, not per page. Two pages with two texts
        // each give _text0.txt through _text3.txt.
        while (pageIter.hasNext()) {
            pageData = (DWBPageData) pageIter.next();
            
            int tSize = pageData.getSizeText(); // 文字用の tSize を定義
            if (tSize > 0) { // typeText
                for (int j=0; j<tSize; j++) {
                    DWBTextData textData = pageData.getDWBTextData(j);

                    textData.getText().length();
                    
                    String saveTextFile = "";
                    saveTextFile = saveFile + "_text" + text_count + ".txt";
                    text_count++;
                    try {
                        FileWriter fw = new FileWriter( saveTextFile );
                        fw.write( textData.getText() );
                        fw.close();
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
                    String saveImageFile = "";
                    saveImageFile = saveFile + "_image" + image_count + ".jpeg";
                    image_count++;
                    
                    byte[] imageByte = imageData.getImage();
                    try {
                        // Every image is decoded and re-encoded as JPEG, whatever format the
                        // stored bytes use. A decode failure skips that file but still consumes
                        // its number.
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
        // app_type keeps the 0-based value. The control receives type + 1, so 4 here.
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
        // Returns the field at index, 0-based, from a comma-separated line. Example: for "a,bb,c,"
        // the positions are 2, 5, 7, 7, … and index 1 gives "bb".
        String string = "";
        int num = 0;
        int[] position = new int[100];
        int position_index = 0;
        
        // get position
        while (true) {
            // num never goes negative, because indexOf's -1 plus 1 is 0. The loop therefore always
            // fills all 100 slots, and after the last comma each slot repeats the previous
            // position.
            if (num>=0 && position_index<100) {
                String substring = lineString.substring(num, lineString.length());
                num = substring.indexOf(",");
                num += 1;
                if (position_index==0) {
                    position[position_index] = num;
                }else{
                    // position[k] is the offset just past the (k+1)-th comma, measured from the
                    // start of the line.
                    position[position_index] = position[position_index-1]+num;
                }
                // 次の検索は直前のカンマの次から
                num = position[position_index];
            }else{
                break;
            }
            ++position_index;
        }
        
        if (index == 0) {
            string = lineString.substring(0, position[0]-1);
        }else{
            string = lineString.substring(position[index-1], lineString.length());
            // A field is extracted only when a comma follows it. Otherwise the two positions are
            // equal and the end index becomes -1.
            string = string.substring(0, position[index]-position[index-1]-1);
        }
        
        return string;
    }
    
    /**
     * 「最近のプロジェクト」要素を新しく登録します。
     * @param file ファイルのフルパス
     */
    private void setRecentProjects(String file) {
        
        // Exit and separator are disposed too, so the rebuilt menu again ends with them after the
        // recent items.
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
            if ( recentProjects.contains(file) ) {
                // すでに含まれている場合
                recentProjects.remove(file);
                recentProjects.add(file);
            }else{
                // The list is capped at three entries. Index 0 is the oldest and is dropped first.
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
        if (recentProjects != null) {            
            int recentNum = recentProjects.size();
            
            // Menu order is newest first: the last list element is shown at the top.
            if (recentNum == 1) {
                menuRecentProject1 = new MenuItem(menu1, SWT.PUSH);
                menuRecentProject1.setText(recentProjects.get(0));
                
                menuRecentProject1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // The path is read from the list when the item is clicked. This stays
                        // correct because the menu is rebuilt on every list change.
                        openFilePath( recentProjects.get(0) );
                        btnItem2Selection();
                    }
                });
            }
            if (recentNum == 2) {
                menuRecentProject1 = new MenuItem(menu1, SWT.PUSH);
                menuRecentProject1.setText(recentProjects.get(1));
                
                menuRecentProject1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(1) );
                        btnItem2Selection();
                    }
                });
                
                menuRecentProject2 = new MenuItem(menu1, SWT.PUSH);
                menuRecentProject2.setText(recentProjects.get(0));
                
                menuRecentProject2.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(0) );
                        btnItem2Selection();
                    }
                });
            }
            if (recentNum == 3) {
                menuRecentProject1 = new MenuItem(menu1, SWT.PUSH);
                menuRecentProject1.setText(recentProjects.get(2));
                
                menuRecentProject1.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(2) );
                        btnItem2Selection();
                    }
                });
                
                menuRecentProject2 = new MenuItem(menu1, SWT.PUSH);
                menuRecentProject2.setText(recentProjects.get(1));
                
                menuRecentProject2.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(1) );
                        btnItem2Selection();
                    }
                });
                
                menuRecentProject3 = new MenuItem(menu1, SWT.PUSH);
                menuRecentProject3.setText(recentProjects.get(0));
                
                menuRecentProject3.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        openFilePath( recentProjects.get(0) );
                        btnItem2Selection();
                    }
                });
            }
            
            // With an empty list, only the separator and Exit are created.
            menuSeparatorExit = new MenuItem(menu1, SWT.SEPARATOR);
            menuExit = new MenuItem(menu1, SWT.PUSH);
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
        // An empty keyword would match every text through contains(""), so it only clears the
        // results.
        if (text == null || text.equals(""))
            return;
        
        java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
        Iterator iter = pageDataList.iterator();
        // This local page shadows the field. Numbering starts at 1 for the first page.
        int page = 0; // ページ数
        
        while (iter.hasNext()) {
            page += 1;
            DWBPageData pageData = (DWBPageData) iter.next();
            int tSize = pageData.getSizeText(); // 文字用の tSize を定義
            for (int j=0; j<tSize; j++) {
                DWBTextData textData = pageData.getDWBTextData(j);
                String textDataString = textData.getText();
                // One result row per matching text item, showing only its first occurrence.
                if (textDataString.contains(text)) {
                    TableItem item = new TableItem(tableResult, SWT.NULL);
                    int index = textDataString.indexOf(text);
                    
                    // Up to 8 characters on each side of the match, clamped to the text. For
                    // example, a keyword of length 3 at index 2 in a 20-character text gives
                    // substring(0, 13).
                    String[] values = { page + "", textDataString.substring(Math.max(index - 8, 0), Math.min(index + text.length() + 8, textDataString.length())) };
                    
                    tableResultCount += 1;
                    item.setText(values);
                    
                    // need to paint events
                    tableResult.redraw();
                }
            }
        }//while
    }// end search keyword
    
}
