import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class DigitalWebBinder {
	private Shell shell;
	private Display display;

	private static String PROGRAM_PATH = "c:/Program Files/DigitalWebBinder";
	private static String DB_PATH = "c:/dwb_db";

	private static String argProject = null;

	private int width = 535;
	private int height = 520;
	
	private Canvas noteCanvas = null;

	private Font printerFont;
	private Color printerForegroundColor;
	private Color printerBackgroundColor;
	private int leftMargin, rightMargin, topMargin, bottomMargin;
	
	private static boolean no3D = false;
	
	private String[] files = new String[100];
	private String[] filesPath = new String[100];
	private String MIDIorMP3 = "MIDI";		// BGMモード(MIDI/MP3)
	private String MIDI = "BGM_1.mid";		// 選択中のMIDI
	private String RandomON = "ON";
	private String LoopON = "ON";			// 自動ループ
	private int MP3Count = 0;

	/**
	 * Returns field "index" of the line, split on ';' or ','. pos[0] = -1 makes field 0 start at
	 * character 0. Only fields followed by a separator can be read, and any other index gives 0.
	 * Example: "3;7;" gives 7 for index 1 and 0 for index 2.
	 */
	private int getIntValue(String line, int index) {
		int value = 0;
		String valueString = null;
		int pos[] = new int[10];

		int posIndex = 1;
		pos[0] = -1;

		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == ';' | line.charAt(i) == ','){
				pos[posIndex] = i;
				posIndex++;
		}	}

		if (index < posIndex - 1 && posIndex < 11) {
			valueString = line.substring(pos[index] + 1, pos[index + 1]);
			value = Integer.valueOf(valueString.trim());
		}

		return value;
	}

	/**
	 * Same rule as getIntValue, but only ';' separates, so a comma stays inside the field.
	 */
	private float getFloatValue(String line, int index) {
		float value = 0;
		String valueString = null;
		int pos[] = new int[10];

		int posIndex = 1;
		pos[0] = -1;

		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == ';') {
				pos[posIndex] = i;
				posIndex++;
		}	}

		if (index < posIndex - 1 && posIndex < 11) {
			valueString = line.substring(pos[index] + 1, pos[index + 1]);
			value = Float.valueOf(valueString.trim());
		}
		return value;
	}

	/**
	 * Drops everything up to the last backslash, then up to the last slash, then a trailing
	 * ".dwb". Example: "c:\db\a/b.dwb" gives "b".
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

		// The canvas is captured before the print dialog opens, so the image holds what the canvas
		// showed when printing was requested. Its size comes from the width and height fields, not
		// from the canvas bounds.
		Image image = new Image(display, width, height);
		GC gcNote = new GC(noteCanvas);
		gcNote.copyArea(image, 0, 0);
		PrintDialog pd = new PrintDialog(shell, SWT.NONE);
		PrinterData data = pd.open();	// 印刷ダイアログを表示

		// Cancelling the dialog gives null, so no job is started.
		if (data == null ) return;
		Printer p = new Printer(data);	// プリンタ設定

		if (p.startJob("Job Start.")) {
			Rectangle trim = p.computeTrim(0, 0, 0, 0);
			Point dpi = p.getDPI();
			int LMargin = dpi.x + trim.x;
			int TMargin = dpi.y/2 + trim.y;

			GC gc = new GC(p);

			if (p.startPage()) {
				noteCanvas.redraw();
				// Takes the capture minus 16 pixels on the right and scales it by 4.74 in both
				// directions onto the page origin.
				gc.drawImage(image, 0, 0, noteCanvas.getBounds().width-16, noteCanvas.getBounds().height,0,0,(int)(noteCanvas.getBounds().width*4.74),(int)(noteCanvas.getBounds().height*4.74));
				p.endPage();
			}
			gcNote.dispose();
			gc.dispose();
		}
		if (image != null) image.dispose();
		p.endJob();
		p.dispose();
	}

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
			printer.endJob();
			// These three are disposed after every job, so they must be assigned again before each
			// call.
			printerFont.dispose();
			printerForegroundColor.dispose();
			printerBackgroundColor.dispose();
			gc.dispose();
		}
	}
	
	/**
	 * Line 1 of the CSV holds the mode, selected MIDI, random and loop fields. Each later line n
	 * puts field 1 into filesPath[n-1]. Any exception ends reading silently and keeps the values
	 * read so far.
	 */
	private void loadBGM() {
		// ファイルを読み込む
		String openFile = "c:/dwb_db/appdata/BGM.csv";
		if(openFile != null){
			try{
				FileReader in = new FileReader(openFile);
				BufferedReader br = new BufferedReader(in);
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
							filesPath[index-1] = getString(line, 1).trim();
							temp = filesPath[index-1];
							//tempからファイル名のみ取得
							while(temp.contains("/")) {
								int pos = temp.indexOf("/");
								int length = temp.length();
								temp = temp.substring(pos + 1, length);
							}
							// A name containing "null" keeps its path entry but leaves
							// files[index-1] unset and is not counted. MP3Count can therefore be
							// smaller than the number of list lines.
							if (!temp.contains("null")){
								files[index-1] = temp;
								MP3Count++;
						}	}
					}
					index++;
				}
				br.close();
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static void main(String[] args) {
		String args0 = "";
		if(args.length > 0) {
			args0 = args[0];
			if(args0.equals("no3D")){
				no3D=true;
		}	}

		// The remaining arguments are joined to args0 with spaces, so a project path split by the
		// shell is rebuilt. "no3D" anywhere sets the flag but stays in the joined string.
		for(int i=1; args.length>=i+1; i++){
			if(args[i] == null) break;
			if(args[i].equals("no3D")){
				no3D=true;
			}
			args0 += " "+args[i];
		}

		DigitalWebBinder test = new DigitalWebBinder();
		Class testClass = test.getClass();
		URL url = testClass.getResource("DigitalWebBinder.class");

		File dir = null;
		String protocol = url.getProtocol();
		// For a jar, the base directory is the jar's folder. For loose classes, it climbs one
		// level per package name segment to reach the classpath root.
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

			Package pack = testClass.getPackage();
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
			// This reads from the built-in PROGRAM_PATH before it is replaced. If the file is
			// missing, both defaults stay and the error is only printed.
			FileReader in = new FileReader(PROGRAM_PATH+"/config.txt");
			BufferedReader br = new BufferedReader(in);
			String line;
			int index = 0;

			while ((line = br.readLine()) != null) {
				if(index ==0 && line.length() > 3){
					PROGRAM_PATH = line;
					index++;
				}
				// This also runs on the line that just set PROGRAM_PATH, so the first line longer
				// than 3 characters sets both paths, and each later such line overwrites DB_PATH.
				// The last one wins.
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
		if (args != null && args.length > 0) {
			// プロジェクト指定
			argProject = args0;
			try{
				// The round trip through Shift_JIS turns characters it cannot encode into '?'.
				argProject=new String(args0.getBytes("Shift_JIS"),"Shift_JIS");
			} catch(UnsupportedEncodingException e) {
			} catch (Exception e){}
		}
		
		DigitalWebBinder viewer = new DigitalWebBinder();
		Shell shell = viewer.open(display);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}


	/**
	 * Returns the first name in the list that the JVM can encode with and read back through
	 * JISAutoDetect. It returns null only if every attempt throws.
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
	 * The page is fetched twice. The first pass reads as euc-jp until a line mentions "charset"
	 * with a known name, and the second pass reads with that charset. If the first pass fails,
	 * euc-jp is kept.
	 */
	private String getTitleForURL(String url) {
		String title = "";
		String urlString = url;

		String charset = "euc-jp";
		try {
			String proxyHost = "";
			int proxyPort = 8080;
			URL urlObj;
			HttpURLConnection urlCon;

			// proxyHost is empty, so the direct URL is always used.
			if (proxyHost.equals("")) {
				urlObj = new URL(url);
			}
			else {
				urlObj = new URL("http", proxyHost, proxyPort, urlString);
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
				// A title is only taken when it starts a line and its closing tag ends the same
				// line. "<title>Abc</title>" (length 18) gives substring(7, 10) = "Abc", and the
				// check keeps end >= start.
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

		// An empty title or any failure returns the URL itself.
		if (title.equals("")) return url;
		return title;
	}

	private java.util.List<String> getImageLinkForURL(String url) {
		java.util.List<String> imageUrlList = new ArrayList<String>();
		String urlString = url;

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
				urlObj = new URL("http", proxyHost, proxyPort, urlString);
			}

			urlCon = (HttpURLConnection) urlObj.openConnection();
			urlCon.setRequestMethod("GET");
			BufferedReader urlIn = new BufferedReader(new InputStreamReader(urlCon.getInputStream(), "utf-8"));

			// Only the first response line is scanned. If the response is empty, readLine gives
			// null, the exception is caught, and the list comes back empty.
			String response = urlIn.readLine();

			while (true) {
				int pos_start = response.indexOf("<Url>");
				int pos_end = response.indexOf("</Url>");
				if (pos_start >= 0 && pos_end >= 0 && pos_start < pos_end) {
					url = response.substring(pos_start + 5, pos_end);
					if (!url.startsWith("http://thm-")) imageUrlList.add(url);
					int len = response.length();
					response = response.substring(pos_end + 6, len);
				}
				else {
					break;
				}
			}
			urlIn.close();
			urlCon.disconnect();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return imageUrlList;
	}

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
	 * Uses the same two-pass charset detection as getTitleForURL and joins the lines with CRLF. On
	 * failure it returns whatever was read so far.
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

	public void drawStar1(GC g, int o[], float r) {  // 引数はGC,中心座標,半径
		int p[][] = getPolygonPoints(5,o,r);   // ５角形の角の座標を計算

		// Stepping by two gives 0→2, 2→4, 4→1, 1→3, 3→0, a closed pentagram in five lines.
		for (int c=0; c<5; c++) {
			g.drawLine(p[(c*2) % 5][0]  , p[(c*2) % 5][1]  ,   // ２つとびで線を引く
						   p[(c*2+2) % 5][0], p[(c*2+2) % 5][1]);
	}	}


	public void drawStar2(GC g, int o[], float r) {  // 引数はGC,中心座標,半径
		int p1[][] = getPolygonPoints(5,o,r);    // ５角形の角の座標を計算
		int p2[][] = getPolygonPoints(5,o,r*0.5f); // と半径を半分にした５角形の角の座標を計算

		for (int c=0; c<5; c++) {                  // 中心点に対して点対称移動
			// Inner vertex k sits at 90+72k degrees. Reflecting it through the centre moves it to
			// 270+72k, so inner (c+3)%5 lands at 126+72c, halfway between outer c and outer c+1.
			p2[c][0]=o[0] - (p2[c][0]-o[0]);
			p2[c][1]=o[1] - (p2[c][1]-o[1]);
		}

		for (int c=0; c<5; c++) {  // 外側の角と内側の角を交互に結ぶ
			// Each pass draws outer c to inner, then inner to outer c+1, giving 10 lines for the
			// whole outline.
			g.drawLine(p1[c][0] , p1[c][1], p2[(c+3) % 5][0] , p2[(c+3) % 5][1]);
			g.drawLine(p2[(c+3) % 5][0] , p2[(c+3) % 5][1] , p1[(c+1) % 5][0] , p1[(c+1) % 5][1]);
	}	}


	public int[][] getPolygonPoints(int n, int o[], float r)  {
		// 正ｎ角形の角の座標を配列pに返す
		int c;
		int p[][] = new int[n][2];

		for (c=0; c<n; c++) {
			// Vertex 0 is straight above the centre (90°) and each angle grows by 360/n. y is
			// subtracted because screen y grows downward. Example: n=5, r=10, o=(0,0) gives vertex
			// 0 at (0,-10).
			p[c][0]=o[0] + (int)(r*(float)Math.cos((90.0 + (360.0/n)*c)/180.0*Math.PI)+0.5f);
				// 中心をo[0]とし、半径rn角形のｘ座標
			p[c][1]=o[1] - (int)(r*(float)Math.sin((90.0 + (360.0/n)*c)/180.0*Math.PI)+0.5f);
				// 中心をo[1]とし、半径rn角形のｙ座標
		}
		return(p);
	}
}
