import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class DigitalWebBinder {

	private static String DB_PATH = "c:/dwb_db";
	private Shell shell;
	private Display display;

	private String homeUrl = "http://yahoo.co.jp";

	
	private OleControlSiteShell oleControlSite0 = null;
	private OleControlSiteShell oleControlSite = null;
	private OleControlSiteMediaPlayer oleControlSite2 = null;
	private OleControlSiteDWB1 oleControlSite3 = null;

	private Combo combo5 = null;
	private Table tableAXRegist = null;
	private Text urlInput = null;
	private Button btnItem1 = null;
	private Button btnItem2 = null;
	private Button btnItem3 = null;
	private Button btnItem4 = null;
	private TabFolder tabFolder = null;

	private Cursor cursorArrow = null;
	private Cursor cursorWait = null;

	private MenuItem menuEditMode = null;
	private MenuItem menuRegion = null;
	
	private int tab = 1;
	private int item = 1;

	private int tabX = 537;
	private int width = 535;
	private int height = 520;

	private Browser browser = null;
	private Canvas noteCanvas = null;
	private Text spinner = null;
	private DWBNoteData noteData = null;
	private MenuItem menuLeftArrignment;
	private MenuItem menuTopArrignment;
	private boolean webRead = false;
	private Tree treeContents = null;
	private Button btnSpinnerDown = null;
	private Button btnSpinnerUp = null;
	private Menu popupMenu = null;

	MenuItem menuItemDrawText = null;
	MenuItem menuItemDrawImage = null;
	MenuItem menuItemDrawLine = null;
	MenuItem menuItemDrawRect = null;
	MenuItem menuItemDrawRegular = null;
	MenuItem menuItemDrawCircle = null;
	MenuItem menuItemDrawActiveXObject = null;
	MenuItem menuItemReload = null;
	MenuItem menuItemStop = null;
	MenuItem menuItemMediaFileSet = null;
	MenuItem menuItemMediaFileSetAll = null;
	MenuItem menuItemResize = null;
	MenuItem menuItemPropertyFillColor = null;
	MenuItem menuItemPropertyBackColor = null;
	MenuItem menuItemPropertyBorderColor = null;
	MenuItem menuItemPropertyFont = null;
	MenuItem menuItemPropertyOthers = null;
	MenuItem menuItemPropertyCanvasColor = null;
	MenuItem menuItemCut = null;
	MenuItem menuItemCopyPaste = null;
	MenuItem menuItemZorderUp = null;
	MenuItem menuItemZorderDown = null;
	MenuItem menuItemCreatePlaneH = null;
	MenuItem menuItemCreatePlaneVx = null;
	MenuItem menuItemCreatePlaneVz = null;
	MenuItem menuItemCreateCube = null;
	MenuItem menuItemCreateSphere = null;
	MenuItem menuItemCreateCylynder = null;

	private static boolean no3D = false;


	private int dirObject = 3;

	private ObjectSelectDialog objectSelectDialog = null;
	private boolean isObjectSelectDialogOpend = false;

	private int dispType = 0;
	
	private boolean appStarted = false;

    /**
     * Switches to the note view (item 2). It closes the object dialog, hides the right-column
     * controls and the browser, shows the canvas and spinner, and marks btnItem2.
     */
    private void btnItem2Selection(){
        if(objectSelectDialog != null) {
            objectSelectDialog.close();
            isObjectSelectDialogOpend = false;
        }
        // The 3D menu items are only touched when no3D is false.
        if(no3D == false){
            menuItemCreatePlaneH.setEnabled(false);
            menuItemCreatePlaneVx.setEnabled(false);
            menuItemCreatePlaneVz.setEnabled(false);
            menuItemCreateCube.setEnabled(false);
            menuItemCreateSphere.setEnabled(false);
            menuItemCreateCylynder.setEnabled(false);
        }
        menuRegion.setEnabled(false);
        if(oleControlSite3 != null) oleControlSite3.endApp();
        // noteData must be set before switching; its name becomes the title.
        shell.setText("DWB[" + getFileRelativeName(noteData.getName()) + "] ノート");
        item = 2;
        
        //右カラム OLEオブジェクトを非表示
        if(oleControlSite0 != null) oleControlSite0.setBounds(0, 0, 0, 0);
        if(oleControlSite != null) oleControlSite.setBounds(0, 0, 0, 0);
        if(oleControlSite2 != null) oleControlSite2.setBounds(0, 0, 0, 0);
        // Hidden by moving it 2000 px right and down at its normal size, unlike the other
        // controls, which are shrunk to zero. With width 535 and height 520 this is x 2268, y
        // 2000, size 266 × 260.
        if(oleControlSite3 != null) oleControlSite3.setBounds(11 + (width - 20) / 2 + 2000, 2000, width / 2 - 1, height / 2);

        //左カラム　browser非表示
        browser.setBounds(0, 0, 0, 0);

        //左カラム　スピナー表示
        treeContents.setVisible(false);
        // The canvas is 5 px narrower than tabX, 532 px with the field defaults.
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
        red.dispose();
        shadow.dispose();

        //メニュー
        menuEditMode.setEnabled(true);
        menuLeftArrignment.setEnabled(true);
        menuTopArrignment.setEnabled(true);
        
        //タブ
        if(tab == 3) {
            tab = 1;
            tabFolder.setSelection(tab);
        }
    }
    
    /**
     * Switches to the Web view (item 3). All context menu entries are disabled and the browser
     * fills the left column.
     */
    private void btnItem3Selection(){
        if(objectSelectDialog != null) {
            objectSelectDialog.close();
            isObjectSelectDialogOpend = false;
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
            menuItemCreateCylynder.setEnabled(false);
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
        browser.setBounds(0, 0, width, height);
        // The home page loads only on the first visit to the Web view. Later visits keep the page
        // last shown.
        if(webRead == false){
            browser.setUrl(homeUrl);
            urlInput.setText(homeUrl);
        }
        // From here on, later visits do not reload the home page.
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
        red.dispose();
        shadow.dispose();

        //メニュー
        menuEditMode.setEnabled(false);
        menuLeftArrignment.setEnabled(false);
        menuTopArrignment.setEnabled(false);
        
        //タブ
        tab = 0;
        tabFolder.setSelection(tab);
    }

    /**
     * Switches to the 3D placement view (item 4). Only the create-shape entries stay enabled, and
     * appStart is called each time.
     */
    private void btnItem4Selection(){
        // Item 4 exists only with 3D enabled; with no3D set this does nothing.
        if(no3D) return;
        
        //マウスカーソルwait
        shell.setCursor(cursorWait);

        // Entering item 4 from another item stops before anything changes while oleControlSite3
        // reports a false status. Selecting item 4 again skips this check.
        if (item != 4 && oleControlSite3 != null) {
        	if (oleControlSite3.getStatus() == false){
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
        menuItemCreatePlaneH.setEnabled(true);
        menuItemCreatePlaneVx.setEnabled(true);
        menuItemCreatePlaneVz.setEnabled(true);
        menuItemCreateCube.setEnabled(true);
        menuItemCreateSphere.setEnabled(true);
        menuItemCreateCylynder.setEnabled(true);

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
            // Shown in the right column only when dirObject is 3. With width 535 it sits at x 268.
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
        red.dispose();
        shadow.dispose();

        //メニュー
        menuEditMode.setEnabled(false);
        menuLeftArrignment.setEnabled(false);
        menuTopArrignment.setEnabled(false);

        //タブ
        tab = 3;
        tabFolder.setSelection(tab);

        // Each entry to item 4 resets the display type and combo5 to their first entry.
        dispType = 0;
        combo5.select(0);

        // resetXFileFlag is called only once appStarted is true, before appStart runs again.
        if(appStarted) oleControlSite3.resetXFileFlag();
        appStart();

        //マウスカーソルarrow
        shell.setCursor(cursorArrow);

        noteCanvas.setFocus();
    }

    private java.util.List<ObjectData> objectDataList = null;

    /**
     * Rebuilds objectDataList from every row of tableAXRegist. The list must already be non-null.
     * Program.launch does not wait for the started program, so the table is read at once.
     */
    private void load3DObjects(){
    	Program.launch(DB_PATH + "/appdata/dwbcvx.exe");

        int columnCount = tableAXRegist.getColumns().length;
        int itemCount = tableAXRegist.getItemCount();
        objectDataList.clear();
        for (int k = 0; k < itemCount; k++) {
            ObjectData objectData = new ObjectData();
            TableItem item = tableAXRegist.getItem(k);
            // Holds at most 16 columns; a table with more columns would throw here. At least ten
            // columns are needed for every field below to be read.
            String[] data2 = new String[16];
            for (int l = 0; l < columnCount; l++) {
                data2[l] = item.getText(l);
            }
            objectData.setType(data2[1]);
            objectData.setName(data2[2]);
            // A row whose number fails to parse keeps the values set before the failure and is
            // still used.
            try {
                objectData.setPosX(Float.valueOf(data2[3].trim()));
                objectData.setPosY(Float.valueOf(data2[4].trim()));
                objectData.setPosZ(Float.valueOf(data2[5].trim()));
                objectData.setScaleX(Float.valueOf(data2[6].trim()));
                objectData.setScaleY(Float.valueOf(data2[7].trim()));
                objectData.setScaleZ(Float.valueOf(data2[8].trim()));
                objectData.setRotY(Float.valueOf(data2[9].trim()));
            } catch (Exception e) {
                System.err.println("Integer変換エラー k=" + k);
                e.printStackTrace();
            }
            String fileName = null;
            // Rows of these two types take their mesh from tmp_<name>, and are added only if that
            // file parses to the end. Other rows are added as they are.
            if(data2[1].equals("X\uff8c\uff67\uff72\uff99") || data2[1].equals("X\uff71\uff86\uff92")){
                fileName = DB_PATH + "/appdata/xfile/tmp/tmp_" + data2[2];
                loadXObjectData(fileName, objectData, objectDataList);
            }else{
                if (objectData != null) {
                    objectDataList.add(objectData);
                }
            }
        }
    }

    /**
     * Reads the first mesh of a text X file into objectData using a line-by-line state in kind. 0
     * waits for the mesh header, 1 reads the vertex count, 2 reads the vertices, 4 reads the
     * faces, and -1 ignores the rest. The object is added to list only when the line after the
     * last face is reached, so a file that ends earlier, or any exception, leaves list unchanged.
     */
    private void loadXObjectData(String fileName, ObjectData objectData, java.util.List<ObjectData> list) {
        if (fileName != null){
            try {
                FileReader in = new FileReader(fileName);
                BufferedReader br = new BufferedReader(in);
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
                    // Matches the mesh header but skips template lines and sub-blocks whose names
                    // also contain "Mesh". Once kind has left 0, later mesh headers are not
                    // recognised, so only the first mesh is read.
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
                        vertexSize = getIntValue(line, 0);
                        kind = 2;
                    }else if (kind == 2) {//vertex
                        if(vertexIndex < vertexSize){
                            VertexData vertexData = new VertexData();
                            float posVertexX = getFloatValue(line, 0);
                            float posVertexY = getFloatValue(line, 1);
                            float posVertexZ = getFloatValue(line, 2);
                            vertexData.setPosX(posVertexX);
                            vertexData.setPosY(posVertexY);
                            vertexData.setPosZ(posVertexZ);
                            // The first vertex seeds all six bounds, so the else-if pairs below
                            // are enough. No later value can be both below the minimum and above
                            // the maximum.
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
                            // The first line after vertexSize vertex lines is taken as the face
                            // count. With a count of 8, lines one to eight become vertices and the
                            // ninth holds faceSize.
                            faceSize = getIntValue(line, 0);
                            objectData.setFaceSize(faceSize);
                            kind = 4;
                        }
                    } else if (kind == 4) {//face
                        if(faceIndex < faceSize){
                            FaceData faceData = new FaceData();
                            // Field 0 is read and discarded; only fields 1 to 3 are stored as the
                            // face's vertex indices.
                            getIntValue(line, 0);
                            int index1 = getIntValue(line, 1);
                            int index2 = getIntValue(line, 2);
                            int index3 = getIntValue(line, 3);
                            faceData.setVerTexIndex1(index1);
                            faceData.setVerTexIndex2(index2);
                            faceData.setVerTexIndex3(index3);
                            objectData.addFaceData(faceData);
                            faceIndex++;
                        }else{
                            // Bounds are stored only here, together with the add, once faceIndex
                            // has reached faceSize.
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
                br.close();
                in.close();
            } catch (Exception e) {
                //エラー
            }
        }
    }

}
