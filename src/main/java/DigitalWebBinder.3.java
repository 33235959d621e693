import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DigitalWebBinder {
	/**
	 * Root folder for saved search images and the temporary paste file.
	 */
	private static String DB_PATH = "c:/dwb_db";

	private Shell shell;
	private Display display;

	private String homeUrl = "http://yahoo.co.jp";
	
	private OleControlSiteShell oleControlSite0 = null;
	private OleControlSiteShell oleControlSite = null;
	//WMV
	private OleControlSiteMediaPlayer oleControlSite2 = null;

	private OleControlSiteDWB1 oleControlSite3 = null;

	private Text textKeywordWeb = null;

	private Table tableResultWeb = null;
	private int tableResultCountWeb = 0;

	private List listTarget;

	private Button btnItem1 = null;
	private Button btnItem2 = null;
	private Button btnItem3 = null;
	private Button btnItem4 = null;

	private int item = 1;

	private int page = 1;
	private int pageMax = 1;

	private int tabX = 537;
	private int width = 535;
	private int height = 520;

	private Browser browser = null;

	private Canvas noteCanvas = null;

	private Text spinner = null;

	private DWBNoteData noteData = null;

	private Object dragObject = null;

	private DWBPageData currentPageData = null;
	
	private MenuItem menuLeftArrignment;
	private MenuItem menuTopArrignment;

	private Tree treeContents = null;
	private TreeItem rootContents = null;
	
	private MenuItem menuEditMode = null;
	private MenuItem menuRegion = null;

	private boolean initialDisp = false;
	
	private Button btnSpinnerDown = null;
	private Button btnSpinnerUp = null;
	
	private Canvas backgroundCanvas = null;
	
	private RGB foregroundRGB = null;
	private RGB backgroundRGB = null;
	private boolean transparentTextBackgroundOn = false;
	private Text textFont = null;
	private Text textCharSize = null;
	private int fontStyle = SWT.NORMAL;
	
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

	private ObjectSelectDialog objectSelectDialog = null;
	private boolean isObjectSelectDialogOpend = false;

	private static boolean no3D 							  = false;

	private int startWeb = 1;
	private Text webPage = null;
	/**
	 * Results requested per search and the denominator of the progress bar.
	 */
	private int webGetCount = 15;
	private ProgressBar pb = null;
	private String text = null;

	private void searchKeywordWeb(String word, int start) {
		text = textKeywordWeb.getText();
		tableResultWeb.removeAll();
		tableResultCountWeb = 0;
		if (text == null || text.equals("")) {
			return;
		}

		String  appId   = "YOUR_YAHOO_APP_ID";
	
		int count = 0;
		String keyWord = word;
		// The query comes from the word argument; the text box is read above only to decide
		// whether to search at all.
		java.util.List<String> urlList = getImageLinkForURL("http://search.yahooapis.jp/ImageSearchService/V1/imageSearch?appid=" + appId + "&query="+ URLEncoder.encode(keyWord) +"&results=" + webGetCount + "&start="+ start);
		
		for (Iterator iter = urlList.iterator(); iter.hasNext(); ) {
			count++;
			// Progress is relative to the requested count: with webGetCount 15, the third result
			// sets 20.
			pb.setSelection(100 * count / webGetCount);
			String site = (String) iter.next();
			TableItem item = new TableItem(tableResultWeb, 0);
			// Row numbers continue from startWeb, so with startWeb 16 the first row reads 16.
			String[] data2 = {String.valueOf(startWeb - 1 + count), site };
			tableResultCountWeb++;
			item.setText(data2);
			tableResultWeb.redraw();
			Image image = null;
			try {
				ImageData imageData = getImageForURL(site);
				if (imageData != null) {
					image = new Image(display, imageData);
				}
			}
			catch (SWTException swte) {
				swte.printStackTrace();
				// An image that fails to decode still keeps its table row; only the save is
				// skipped.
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
				// The file index is zero-based per search, giving c:/dwb_db/appdata/_image0.jpeg
				// for the first result, so each new search overwrites the previous files.
				saveImageFile.append(count - 1);
				saveImageFile.append(".jpeg");
				try {
					loader.save(saveImageFile.toString(), SWT.IMAGE_JPEG);
				}
				catch (Exception e) {
					image.dispose();
				}
			}
		}
		
		// Shows the fetched range, e.g. start 1 with 15 results gives "1-15"; with no results it
		// reads "1-0".
		webPage.setText(String.valueOf(start) + "-" + String.valueOf(start + count - 1));
	}

	private void openFilePath(String filePath) {
		if (filePath != null) {
			page = 1;

			// On a failed read the method returns before the redraw and contents rebuild below,
			// leaving the previous note on screen.
			if (noteData.readDWBDataFromFile(filePath) == null) {
				return;
			}
			noteData = noteData.readDWBDataFromFile(filePath);
			
			noteData.getVersion();
			java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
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
							// Routing is by case-sensitive file suffix; only the first page's
							// media is loaded here.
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
						// Without stored names, each title is fetched from its site while the file
						// opens.
						for (Iterator iter = siteList.iterator(); iter.hasNext(); ) {
							String site = (String) iter.next();
							String siteName = getTitleForURL(site);
							listTarget.add(siteName);
						}
					}

				}
			}
		}
		
		// A null path skips loading but still redraws and rebuilds the contents tree.
		initialDisp = true;
		noteCanvas.redraw();

		setContents();
	}

	private void changeZorder(int z) {
		// Without a current page the request is ignored.
		if (currentPageData != null) {
			currentPageData.replaceZorderQuese(dragObject, z);
			noteCanvas.redraw();
		}
	}

	private DWBPageData getPageData() {
		DWBPageData pageData = null;
		if (noteData != null) {
			java.util.List<DWBPageData> pageDataList = noteData.getDWBPageList();
			// pageMax is refreshed as a side effect of every call, and page is 1-based.
			pageMax = pageDataList.size();

			if (pageMax > 0 && page <= pageMax){
				pageData = pageDataList.get(page - 1);
			}
			else {
				// Requesting a page past the end pads with blank pages so the new page lands at
				// index page - 1: with pageMax 2 and page 5, two fillers are added here and one
				// more below, giving 5 pages.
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
			noteData.addPage(pageData);
		}
		return pageData;
	}

	public void setContents() {
		rootContents.setText(noteData.getName());
		
		// A root that already has children is replaced with a fresh one, so the page items below
		// are never added twice.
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
			DWBPageData pageData = (DWBPageData) (DWBPageData) iter.next();
			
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
					// Tree labels show at most the first 30 characters of a text.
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
				// Draw types 0 to 4 have labels; any other value is shown as undefined.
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

		// Selecting the root and then deselecting replaces the first-page selection above and
		// leaves nothing selected.
		treeContents.setSelection(rootContents);
		treeContents.deselectAll();
		treeContents.showSelection();
	}

//	貼り付けメソッド
	private void setImage(Image image, int posx, int posy) {
		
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

		// The image entry is on the page before its bytes are set; if the read fails, the
		// RuntimeException leaves it there without image bytes.
		pageData.addImageData(imageData);

		//画像必須（イメージデータを出力)
		ImageLoader loader = new ImageLoader();
		// The image goes through a JPEG file and is read back, so the page stores JPEG-encoded
		// bytes; every paste reuses and overwrites the same tmpdata.jpeg.
		loader.data = new ImageData[ ] {image.getImageData()};
		loader.save(saveFile.toString(), SWT.IMAGE_JPEG);
		File f = new File(saveFile.toString());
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

	private void setText(String text, int posx, int posy) {
		// Only input that is empty or a single line break is rejected; text of spaces is still
		// added.
		if (text == null || text.length() == 0 || 
				text.equals("\r") || text.equals("\n") || text.equals("\r\n")) {
			return;
		}
		
	   	DWBTextData textData = new DWBTextData();
		// The new text becomes the target of later Z-order changes.
		dragObject = textData;
		textData.setText(text);
		textData.setPosX(posx);
		textData.setPosY(posy);
		if (textFont != null && textFont.getText() != null &&
				textFont.getText().length() > 0) {
			textData.setFont(textFont.getText());
		}
		// The size is applied only when it parses to a positive integer; text that is not a number
		// makes Integer.valueOf throw NumberFormatException.
		if (textCharSize != null && textCharSize.getText() != null &&
				textCharSize.getText().length() > 0 &&
				Integer.valueOf(textCharSize.getText()).intValue() > 0) {
			textData.setSize(Integer.valueOf(textCharSize.getText()).intValue());
		}
		if (foregroundRGB != null) {
			textData.setColor(foregroundRGB);
		}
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

	private void showNote(int dx, int dy) {
		noteCanvas.redraw();
	}
	
	private void btnItem1Selection() {
		if (objectSelectDialog != null) {
			objectSelectDialog.close();
			isObjectSelectDialogOpend = false;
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
		// The 3D menu items are only touched when 3D is enabled.
		if (! no3D) {
			menuItemCreatePlaneH.setEnabled(false);
			menuItemCreatePlaneVx.setEnabled(false);
			menuItemCreatePlaneVz.setEnabled(false);
			menuItemCreateCube.setEnabled(false);
			menuItemCreateSphere.setEnabled(false);
			menuItemCreateCylynder.setEnabled(false);
		}
		menuRegion.setEnabled(false);

		if (oleControlSite3 != null) {
			oleControlSite3.endApp();
		}	

		shell.setText("DWB[" + getFileRelativeName(noteData.getName()) + "] 目次");

		// Item 1 is the contents view that this button switches to.
		item = 1;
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
			// This site is moved far off-screen at half size rather than shrunk to zero like the
			// others: with width 535 the origin is (2268, 2000) and the size 266 by 260.
			oleControlSite3.setBounds((width - 20) / 2 + 11 + 2000, 2000, width / 2 - 1, height / 2);
			oleControlSite3.setBounds((width - 20) / 2 + 11 + 2000, 2000, width / 2 - 1, height / 2);
		}
		treeContents.setVisible(true);
		// With tabX 537 and height 520 the tree fills 512 by 500 from (10, 10).
		treeContents.setBounds(10, 10, tabX - 5 - 20, height - 20);
		setContents();

		browser.setBounds(0, 0, 0, 0);
		noteCanvas.setBounds(0, 0, 0, 0);
		spinner.setVisible(false);
		btnSpinnerDown.setVisible(false);
		btnSpinnerUp.setVisible(false);

		shell.redraw();
		noteCanvas.forceFocus();
		Color red = display.getSystemColor(SWT.COLOR_RED);
		Color shadow = display
				.getSystemColor(19);
		btnItem1.setBackground(red);
		btnItem2.setBackground(shadow);
		btnItem3.setBackground(shadow);
		if (! no3D) {
			btnItem4.setBackground(shadow);
		}
		red.dispose();
		shadow.dispose();
		
		menuEditMode.setEnabled(false);
		menuLeftArrignment.setEnabled(false);
		menuTopArrignment.setEnabled(false);
	}
}
