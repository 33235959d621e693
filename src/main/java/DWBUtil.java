/*
 * Provides two kinds of helpers: SWT text drawing and whole-file reading and writing.
 * setTextToButton renders a string into an image for a button through drawString, which centers
 * each line at a point using getStringBounds and getStringWidth. The static file methods read or
 * write raw bytes or MS932 text lines and rethrow any failure as RuntimeException.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

public class DWBUtil {

	//ボタンのラベルに画像のテキスト文字を表示させます
	public void setTextToButton(Button b, String text){

		int width = b.getBounds().width;
		int height = b.getBounds().height;

		//空の画像情報
		//（24bitじゃないと透過色画像でエラーが起こる）
		ImageData idata = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// Marks the pixel value of the white fill drawn below as transparent, so only the
		// characters show on the button.
		idata.transparentPixel = 0xffffff;
		Image img = new Image(Display.getCurrent(), idata);
		//イメージに文字列をセットします
		GC gc = new GC( img );
		gc.setFont(b.getFont());
		Color white = new Color(Display.getCurrent(), 255, 255, 255);
		gc.setBackground(white);
		gc.fillRectangle(0, 0, width, height);
		gc.setForeground(b.getForeground());
		drawString(gc, text, width / 2, height / 2);
		// The GC and Color are released here, but the image stays alive because the button goes on
		// to show it.
		gc.dispose();
		white.dispose();

		//イメージをセットさせます
		b.setImage(img);
	}

	//GCにテキストを出力
	//改行コードで行を分けて出力します。
	public void drawString(GC gc, String str, int cx, int cy) {

		Rectangle bounds = getStringBounds(gc, str);
		int H = bounds.height;
		int h=0;

		StringTokenizer st = new StringTokenizer(str, "\n");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			int width = getStringWidth(gc, line);
			int x = cx - width / 2 ;
			// Each line's top is the block's top plus the heights of the earlier lines: with cy =
			// 20, two lines and a font height of 12, H is 24, so the lines start at y = 8 and y =
			// 20.
			int y = cy - H / 2 + h;

			gc.drawString(line, x , y); // 行幅の中央で出力

			h += gc.getFontMetrics ().getHeight (); // 行の高さを足す
		}
		bounds.x = cx - bounds.width / 2 ;
		bounds.y = cy - bounds.height / 2;

	}

	//テキストの横幅サイズを取得
	public int getStringWidth(GC gc, String str) {

		int width = 0;

		//1キャラちゃーづつの横幅を取得して、
		//加算していきます
		for(int i = 0; i < str.length(); i++) {
			// Sums the width of each character, so "ab" measures width(a) + width(b); drawString
			// calls it once for each line.
			width += gc.getCharWidth(str.charAt(i));
		}

		return width;
	}

	public Rectangle getStringBounds(GC gc, String str) {
		int w, width, height;
		w = width = 0;
		height = gc.getFontMetrics ().getHeight ();

		for (int i = 0; i < str.length(); i++) { // 文字列ループ

			char c = str.charAt(i); // 一文字をとだすぞ

			if (c != '\n') { // もし改行コードじゃなければ
				w += gc.getCharWidth(c);   // 文字幅を加算
			}
			else { // もし改行コードだったら
				if (w > width) width = w; // 行幅が大きければそれを採用
				w = 0;                    // 行幅リセット
				// Height starts at one line and gains one line per newline, while width keeps the
				// widest line: "ab\nc" gives two line heights and the larger of width(ab) and
				// width(c); a trailing newline adds an empty last line.
				height += gc.getFontMetrics ().getHeight (); // 次の行へ
			}
		}
		if(w > width) width = w;
		return new Rectangle(0, 0, width, height);
	}

	//このメソッドは外部で利用できます
	//バイナリファイルをを基に、byte列の情報をプログラムに返します。
	public static byte[] readBinaryFile(String file_name){
		File f = new File(file_name);
		// The buffer is sized from the file length; a missing file gives length 0, and the stream
		// constructor then fails, which surfaces as a RuntimeException.
		int len = (int)f.length();
		byte[] buf = new byte[len];
		InputStream is = null;
		try{
			is = new FileInputStream(f);
			is.read(buf);
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
				}
			}
		}
		return buf;
	}
	public static void writeBinaryFile(String file_name, byte[] data){
		File f = new File(file_name);
		OutputStream os = null;
		try{
			os = new FileOutputStream(f);
			os.write(data);
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(os != null){
				try{
					os.close();
				}catch(IOException e){
				}
			}
		}
	}

	public void saveTextToFile(int index, String str){
		// "DB_PATH" is a relative directory name; if it does not exist createTempFile throws and
		// the exception is rethrown unchecked, like the other file methods here.
		File tempDir = new File("DB_PATH");
		try {
			// The file gets a generated name with prefix zzz and suffix .txt, is removed when the
			// JVM exits, and its bytes use the platform default charset.
			File temp = File.createTempFile("zzz", ".txt", tempDir);
		    temp.deleteOnExit();
		    OutputStream os = new FileOutputStream(temp);
		    os.write(str.getBytes());
		    os.close();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static List readTextFile(String file_name){
		List textList = new ArrayList();
		File f = new File(file_name);
		InputStream is = null;
		Reader r = null;
		BufferedReader br = null;
		try{
			is = new FileInputStream(f);
			r = new InputStreamReader(is,"MS932");
			br = new BufferedReader(r);
			// Collects lines while the reader reports ready; each line is stored without its
			// terminator.
			while(br.ready()){
				String text = br.readLine();
				textList.add(text);
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			if(br != null){
				try{
					br.close();
				}catch(IOException e){
				}
			}
			if(r != null){
				try{
					r.close();
				}catch(IOException e){
				}
			}
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
				}
			}
		}
		return textList;
	}

	public static void writeTextFile(String file_name, List textList){
		File f = new File(file_name);
		OutputStream os = null;
		Writer w = null;
		BufferedWriter bw = null;
		try{
			os = new FileOutputStream(f);
			w = new OutputStreamWriter(os,"MS932");
			bw = new BufferedWriter(w);
			for(int i=0; i<textList.size(); i++){
				// A non-String element throws ClassCastException, which is caught below and
				// rethrown as a RuntimeException.
				String text = (String)textList.get(i);
				//Text
				bw.write(text);	bw.newLine();
			}
		} catch( Exception e) {
			throw new RuntimeException( e);
		} finally {
			// Closing the BufferedWriter first flushes its buffered text before the underlying
			// streams are closed.
			if( bw != null) {
				try { bw.close(); } catch( IOException e) {}
			}
			if( w != null) {
				try { w.close(); } catch( IOException e) {}
			}
			if( os != null) {
				try { os.close(); } catch( IOException e) {}
			}
		}
	}
}
