/*
 * Serializable holder for one image: its file path, raw image bytes, position, display size and
 * zoom factor, each with a setter and getter.
 */
import java.io.Serializable;

/**
 * 画像データを表す。
 *
 */
public class DWBImageData implements Serializable {

	/**
	 * Kept fixed so serialized data stays loadable after recompiling.
	 */
	private static final long serialVersionUID = 3017772826840094507L;

	/* 画像ファイルPATH */
	private String path = null;

	/* イメージバイナリデータ */
	private byte[]	image = null;
	
	/* 表示位置 */
	private int		posX = 0;
	private int		posY = 0;
	
	/* 表示サイズ */
	private int		width = 800;
	private int		height = 600;

	/* 拡大率 */
	private int		zoomFactor = 100;
	
	/* インスタンス作成 */
	public DWBImageData() {
	}
	
	/* 画像ファイルパスのセット */
	public void setPath (String pathname) {
		path = pathname;
	}

	/* 画像ファイルパスの参照 */
	public String getPath () {
		return path;
	}
	
	/* イメージデータのセット */
	public void setImage (byte[] imagedata) {
		// Stores a copy, so later changes to the caller's array do not reach it; a null argument
		// throws NullPointerException.
		image = imagedata.clone();
	}
	
	/* イメージデータの参照 */
	public byte[] getImage () {
		// Returns the held array itself, so changes made through it alter this object's image.
		return image;
	}

	/* 表示位置(X)のセット */
	public void setPosX (int posx) {
		posX = posx;
	}
	/* 表示位置(X)の参照 */
	public int getPosX () {
		return posX;
	}

	/* 表示位置(Y)のセット */
	public void setPosY (int posy) {
		posY = posy;
	}
	/* 表示位置(Y)の参照 */
	public int getPosY () {
		return posY;
	}
	
	/* 表示サイズ(幅)のセット */
	public void setWidth (int w) {
		width = w;
	}
	
	/* 表示サイズ(幅)の参照 */
	public int getWidth () {
		return width;
	}
	
	/* 表示サイズ(高さ)のセット */
	public void setHeight (int h) {
		height = h;
	}
	
	/* 表示サイズ(高さ)の参照 */
	public int getHeight () {
		return height;
	}
	
	/* 拡大率のセット */
	public void setZoomFactor (int z) {
		zoomFactor = z;
	}

	/* 拡大率の参照 */
	public int getZoomFactor () {
		return zoomFactor;
	}
}
