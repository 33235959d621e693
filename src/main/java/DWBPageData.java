/*
 * Stores one page's content as three typed lists (text, images and drawings) plus one z-order list
 * that holds items of all three kinds. The add and remove methods change the typed list and the
 * z-order list together, and items sit in the z-order list in insertion order until
 * replaceZorderQueue moves one. Index getters return null past the end, and the page number is a
 * plain field that the caller keeps up to date.
 */
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//ページごとのデータ
public class DWBPageData implements Serializable{

	private static final long serialVersionUID = -2285183250822359896L;

	//文字データリスト
	private List<DWBTextData> textDataList = null;
	//image data list
	private List<DWBImageData> imageDataList = null;
	//描画データリスト
	private List<DWBDrawData> drawDataList = null;
	//Z-order list
	private List<Object> zorderList = null;
	//page number
	private int page = 0;

	//何もしない
	public void dispose(){
	}
	//ゲッタ
	public DWBTextData getDWBTextData(int index){
		//indexは0から開始
		if(index < textDataList.size()){
			// A negative index is not caught and makes the list throw IndexOutOfBoundsException.
			return textDataList.get(index);
		}
		else return null;
	}
	//ゲッタ
	public DWBImageData getDWBImageData(int index){
		//indexは0から開始
		if(index < imageDataList.size()){
			return imageDataList.get(index);
		}
		else return null;
	}
	//ゲッタ
	public DWBDrawData getDWBDrawData(int index){
		//indexは0から開始
		if(index < drawDataList.size()){
			return drawDataList.get(index);
		}
		else return null;
	}

	//コンストラクタ
	public DWBPageData(int p){
		//インスタンス化
		textDataList = new ArrayList<DWBTextData>();
		imageDataList = new ArrayList<DWBImageData>();
		drawDataList = new ArrayList<DWBDrawData>();
		zorderList = new LinkedList<Object>();
		//設定
		page = p;
	}
	//ページ数セッタ
	public void setPage(int p){
		page = p;
	}
	//ページ数ゲッタ
	public int getPage(){
		return page;
	}
	//text
	public int getSizeText(){
		if(textDataList == null){
			return 0;
		}
		else{
			return textDataList.size();
		}
	}
	//image
	public int getSizeImage(){
		if(imageDataList == null){
			return 0;
		}
		else{
			return imageDataList.size();
		}
	}
	//draw
	public int getSizeDraw(){
		if(drawDataList == null){
			return 0;
		}
		else{
			return drawDataList.size();
		}
	}
	//文字データを追加
	public void addTextData(DWBTextData data){
		textDataList.add(data);
		zorderList.add(data);
	}
	//文字データを削除
	public void removeTextData(DWBTextData data){
		textDataList.remove(data);
		zorderList.remove(data);
	}
	//画像データを追加
	public void addImageData(DWBImageData data){
		imageDataList.add(data);
		zorderList.add(data);
	}
	//画像データを削除
	public void removeImageData(DWBImageData data){
		imageDataList.remove(data);
		zorderList.remove(data);
	}
	//描画データを追加
	public void addDrawData(DWBDrawData data){
		drawDataList.add(data);
		zorderList.add(data);
	}
	//描画データを削除
	public void removeDrawData(DWBDrawData data){
		drawDataList.remove(data);
		zorderList.remove(data);
	}
	//Zオーダー取得(見つからなければ0)
	public Integer getZorder(Object obj) {
		for (int i = 0; i < zorderList.size(); i++) {
			// Matching uses equals, so the first equal entry gives the index; a null obj throws
			// NullPointerException, and the first entry and a missing object both give 0.
			if ( obj.equals( zorderList.get(i) ) )
				return i;
		}
		return 0;
	}
	//type 1: リストの末尾へ移動, type 2: リストの先頭へ移動
	public void replaceZorderQueue(Object obj, int type) {
		// If obj was not in the list, remove does nothing and obj is still inserted; types other
		// than 1 and 2 leave the list unchanged.
		if (type == 1) {
			zorderList.remove(obj);
			zorderList.add( obj );
		}
		if (type == 2) {
			zorderList.remove(obj);
			zorderList.add(0, obj);
		}
	}
	//TextData has
	public boolean hasTextData(DWBTextData textData) {
		if (textDataList.contains(textData) == true)
			return true;
		else
			return false;
	}
	//ImageData has
	public boolean hasImageData(DWBImageData imageData) {
		if (imageDataList.contains(imageData) == true)
			return true;
		else
			return false;
	}
	//DrawData has
	public boolean hasDrawData(DWBDrawData drawData) {
		if (drawDataList.contains(drawData) == true)
			return true;
		else
			return false;
	}
	//Zオーダーリスト取得
	public List<Object> getZorderList() {
		// Returns the live list, so changes made through it bypass the typed lists.
		return zorderList;
	}
}
