/*
 * Serializable value holder for one drawn figure: kind and polygon kind codes, start and end
 * points, size, line width, radius, fill and line colours, a media file name and a background
 * flag. Each getter returns what its setter last stored, with no checks or conversion.
 */
import java.io.Serializable;

import org.eclipse.swt.graphics.RGB;

/**
 * 作図データを表す
 */
public class DWBDrawData implements Serializable {

	/**
	 * Kept fixed so serialized data stays loadable after recompiling; changing it makes such data
	 * fail to load.
	 */
	private static final long serialVersionUID = 2246766438624714199L;

	/* 作図種別 */
	private int		type;
	/**
	 * Like type, this starts at 0 until set.
	 */
	private int		polygonType;

	/* 作図位置 */
	private int		posXstart = 0;
	private int		posYstart = 0;
	private int		posXend = 0;
	private int		posYend = 0;
	
	/* 作図サイズ */
	private int		width = 800;
	/**
	 * Width and height default to 800 by 600 until set.
	 */
	private int		height = 600;

	/* 線の太さ */
	private int		lineWidth = 1;

	/* 半径 */
	private int		radius = 1;

	/* 塗り潰し色・線の色 */

	private RGB		fillColor = null;
	/**
	 * Both colours stay null until set, and the setters keep the given RGB object itself, not a
	 * copy.
	 */
	private RGB		lineColor = null;
	/**
	 * Null until setMediaFile is called; the name is kept exactly as given.
	 */
	private String	MediaFile;
	
	/* 背景描画状態 */
	private boolean	fillBackground = false;
	
	/* 作図種別のセット */
	public void setType (int t) {
		type = t;
	}
	
	/* 作図種別の参照 */
	public int getType () {
		return type;
	}

	/* 多角形種別のセット */
	public void setPolygonType (int t) {
		polygonType = t;
	}

	/* 多角形種別の参照 */
	public int getPolygonType () {
		return polygonType;
	}
	
	/* 開始X座標のセット */
	public void setPosXstart (int x) {
		posXstart = x;
	}
	
	/* 開始X座標の参照 */
	public int getPosXstart () {
		return posXstart;
	}
	
	/* 開始Y座標のセット */
	public void setPosYstart (int y) {
		posYstart = y;
	}
	
	/* 開始Y座標の参照 */
	public int getPosYstart () {
		return posYstart;
	}
	
	/* 終了X座標のセット */
	public void setPosXend (int x) {
		posXend = x;
	}
	
	/* 終了X座標の参照 */
	public int getPosXend () {
		return posXend;
	}
	
	/* 終了Y座標のセット */
	public void setPosYend (int y) {
		posYend = y;
	}
	
	/* 終了Y座標の参照 */
	public int getPosYend () {
		return posYend;
	}
	
	/* 作図幅のセット */
	public void setWidth (int w) {
		width = w;
	}
	
	/* 作図幅の参照 */
	public int getWidth () {
		return width;
	}
	
	/* 作図高のセット */
	public void setHeight (int h) {
		height = h;
	}
	
	/* 作図高の参照 */
	public int getHeight () {
		return height;
	}
	
	/* 線の太さのセット */
	public void setLineWidth (int l) {
		lineWidth = l;
	}
	
	/* 線の太さの参照 */
	public int getLineWidth () {
		return lineWidth;
	}

	/* 半径のセット */
	public void setRadius (int r) {
		radius = r;
	}
	
	/* 半径の参照 */
	public int getRadius () {
		return radius;
	}

	/* 塗り潰し色のセット */
	public void setFillColor (RGB c) {
		fillColor = c;
	}
	
	/* 塗り潰し色の参照 */
	public RGB getFillColor () {
		return fillColor;
	}
	/* 線の色のセット */
	public void setLineColor (RGB c) {
		lineColor = c;
	}
	
	/* 線の色の参照 */
	public RGB getLineColor () {
		return lineColor;
	}
	
	public void setMediaFile (String o) {
		MediaFile = o;
	}
	
	public String getMediaFile () {
		return MediaFile;
	}
	
	/* 背景描画状態のセット */
	public void setFillBackground (boolean b) {
		fillBackground = b;
	}
	
	/* 背景描画状態の参照 */
	public boolean getFillBackground () {
		return fillBackground;
	}
}
