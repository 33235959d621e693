/*
 * Holds a whole whiteboard note: theme name, version number, canvas background color, an ordered
 * page list and two string lists. writeDWBDataToFile serializes the note it is given, and
 * readDWBDataFromFile builds a new note from a file through a class-name filter, returning null on
 * any failure. The getters return the live lists, so callers that change them change the note.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

//ホワイトボードのデータ情報統合クラス
public class DWBNoteData implements Serializable {

	/**
	 * Stored in every saved file; changing it makes notes saved before the change fail to load,
	 * and readDWBDataFromFile then returns null.
	 */
	private static final long serialVersionUID = 5057648983718088075L;

	//定数
	private int MAX_DATA = 999;
	//バージョン
	private int version = 100;
	//テーマ名をフィールドとして持つ
	private String nameTheme = "";
	//キャンバス背景色
	private RGB canvasColor = null;

	//ページデータリスト
	private List<DWBPageData> pageDataList = null;

	//取得：ページデータリスト
	public List<DWBPageData>getDWBPageList(){
		return pageDataList;
	}
	//サイトのリスト
	private List<String> siteList = null;

	//画像の名称リスト
	private List<String> siteListName = null;

	//コンストラクタ
	public DWBNoteData(){
		pageDataList = new ArrayList<DWBPageData>();
		siteList = new LinkedList<String>();
		siteListName = new LinkedList<String>();
		//背景初期化
		canvasColor = new RGB(255,255,255);
	}

	//設定：バージョン
	public void setVersion(int v){
		version = v;
	}
	//取得：バージョン
	public int getVersion(){
		return version;
	}

	//テーマ名のセッター
	public void setName(String name){
		nameTheme = name;
	}
	//テーマ名のゲッター
	public String getName(){
		return nameTheme;
	}

	//キャンバス背景色取得
	public RGB getCanvasColor(){
		return canvasColor;
	}
	//キャンバス設定
	public void setCanvasColor(RGB c){
		canvasColor = c;
	}

	//ページ追加
	public void addPage(DWBPageData data){
		//最大ページ数を超えたら追加しない
		if(pageDataList.size() < MAX_DATA){
			// With MAX_DATA at 999, the 999th page is still added and the 1000th is dropped, with
			// only a message on standard error.
			pageDataList.add(data);
		}
		else{
			System.err.println("エラー：最大データサイズオーバー");
		}
	}

	//ページ削除
	public void removePage(DWBPageData data){
		pageDataList.remove(data);
		// Calls dispose even when the page was not in the list; a null argument throws
		// NullPointerException here.
		data.dispose();
	}

	//ページ番号(1から開始)でページ削除
	public void removePage(int p){
		if(p >= 1 && p <= pageDataList.size()){
			// Converts the 1-based number to a list index, so p = 1 removes index 0; this overload
			// does not call dispose.
			pageDataList.remove(p - 1);
		}
		else{
			System.err.println("エラー：ページ番号不正");
		}
	}

	//メインデータクラスをファイルに出力
	// Returns false when the note could not be written.
	public boolean writeDWBDataToFile(String fileName , DWBNoteData data ){

		FileOutputStream outFile = null;
		ObjectOutputStream out = null;

		try{
			outFile = new FileOutputStream(fileName);
			out = new ObjectOutputStream(outFile);

			// Writes the data argument, not this object, and overwrites any existing file.
			out.writeObject(data);

			out.close();
			outFile.close();

		}catch(Exception ex){
			//例外の情報
			ex.printStackTrace();
			// Any failure, including an unserializable object in the graph, is printed and
			// reported as false.
			return false;
		}finally{
			if(outFile != null){
				try{
					outFile.close();
				}catch(IOException e){
				}
			}
		}
		return true;
	}

	//外部ファイルからDWBNoteData情報を読み込みます
	public DWBNoteData readDWBDataFromFile(String fileName){

		DWBNoteData data = null;

		FileInputStream inFile = null;
		ObjectInputStream in = null;
		try{
			inFile = new FileInputStream(fileName);
			in = new ObjectInputStream(inFile){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream passes this check before it is loaded;
					// a rejected name ends the read, and the catch below turns it into a null
					// result.
					if(!isNoteDataClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "unexpected class in note data");
					}
					return super.resolveClass(desc);
				}
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy", "unexpected class in note data");
				}
			};

			// A stream whose top object is some other allowed type fails this cast and also yields
			// null.
			data = (DWBNoteData)in.readObject();

			in.close();
			inFile.close();

			return data;
		}catch (Exception ex) {
			//例外の情報
			ex.printStackTrace();
			return null;
		}finally{
			if(inFile != null){
				try{
					inFile.close();
				}catch(IOException e){
				}
			}
		}
	}

	//ノートデータに含まれるクラスかどうか
	private static boolean isNoteDataClass(String name){
		String n = name;
		// Array names are reduced to their element type: "[I" leaves "I", a single letter for a
		// primitive, and is accepted; "[Ljava.lang.String;" leaves "Ljava.lang.String;", whose
		// leading L and trailing ; are cut to give java.lang.String.
		if(n.startsWith("[")){
			n = n.substring(n.lastIndexOf('[') + 1);
			if(n.length() == 1){
				return true;
			}
			n = n.substring(1, n.length() - 1);
		}
		int dot = n.lastIndexOf('.');
		String pkg = dot < 0 ? "" : n.substring(0, dot);
		// The empty package covers the DWB classes, which declare none; matching is exact, so a
		// class in java.util.concurrent is rejected.
		return pkg.equals("") || pkg.equals("java.lang") || pkg.equals("java.util")
				|| pkg.equals("org.eclipse.swt.graphics");
	}
	//サイトのゲッター

	public List<String> getSiteList(){
		return siteList;
	}

	//サイトのリストをセット
	public void setSiteList(List<String> list){
		siteList = list;
	}

	//サイトをテーマに追加
	public void addSiteList(String site){
		siteList.add(site);
	}
	//サイトをテーマから削除
	public void removeSiteList(String site){
		if(siteList.contains(site)){
			siteList.remove(site);
		}
	}
	public void clearSiteList(){
		siteList.clear();
	}
	//保存された画像の名称のリスト
	public List<String> getSiteListName(){
		return siteListName;
	}
	//保存された画像の名称リストをセット
	public void setSiteListName(List<String> list){
		siteListName = list;
	}
	//名称をテーマに追加
	public void addSiteListName(String site){
		siteListName.add(site);
	}
	//名称をテーマから削除
	public void removeSiteListName(String site){
		if(siteListName.contains(site)){
			siteListName.remove(site);
		}
	}

	public void clearSiteListName(){
		siteListName.clear();
	}
}
