/*
 * Plain serializable holder for one text item on a page: the string, its x and y position, size,
 * font name, foreground and background colors, a transparent-background flag and an integer style.
 * Each setter and getter stores or returns its value unchanged.
 */
import java.io.Serializable;

import org.eclipse.swt.graphics.RGB;

//テキスト情報クラス(データクラス)
public class DWBTextData implements Serializable{

	/**
	 * Changing this value makes text items in previously saved notes fail to deserialize.
	 */
	private static final long serialVersionUID = 2951153711472695253L;

	private String strText;
	private int posX;
	private int posY;
	private int size;
	private String font;
	private RGB color;
	private RGB colorBackground;
	// add menuItem Tran.
	private boolean transparentTextBackground = false;
	// add menuItem style. Bold Italic
	private int style;

	//テキストに文字列をセットします
	public void setText(String text){
		strText = text;
	}

	//テキストに保存してある文字列を取り出します
	public String getText(){
		return strText;
	}

	//テキストに文字の横位置を指定します
	public void setPosX(int posx){
		posX = posx;
	}

	//テキストに文字の横位置を取得します
	public int getPosX(){
		return posX;
	}

	//テキストに文字の縦位置を指定します
	public void setPosY(int posy){
		posY = posy;
	}

	//テキストに文字の縦位置を取得します
	public int getPosY(){
		return posY;
	}

	//テキストにサイズを指定します
	public void setSize(int s){
		size = s;
	}

	//テキストのサイズを取得します
	public int getSize(){
		return size;
	}

	public void setFont(String f){
		font = f;
	}

	public String getFont(){
		return font;
	}

	public void setColor(RGB c){
		color=c;
	}

	public RGB getColor(){
		return color;
	}

	public void setColorBackground(RGB c){
		colorBackground=c;
	}

	public RGB getColorBackground(){
		return colorBackground;
	}

	// add menuItem Tran.
	public void setTransparentTextBackground(boolean b){
		transparentTextBackground=b;
	}

	public boolean  getTransparentTextBackground(){
		return transparentTextBackground;
	}

	// add menuItem style. Bold Italic
	public void setStyle(int s){
		style = s;
	}

	public int getStyle(){
		return style;
	}



}
