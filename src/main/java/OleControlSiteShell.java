/*
 * Hosts a "Shell.Explorer" OLE control in an OleFrame under a given Shell and drives it through
 * OLE command execution and automation dispatch. The constructor must run first, since every
 * method uses the frame, site and automation fields it sets. It creates those objects, activates
 * the control in place, shows it, applies an initial zoom and registers listeners that only print
 * notifications. load navigates via Navigate2 and hides the scroll bars, setTextSize and
 * getTextSize work through the zoom command, and the changeProperty methods read and then rewrite
 * a named dispatch property.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Shell;

public class OleControlSiteShell {
	
	private OleFrame m_OleFrame = null; 
	private OleControlSite m_ClientSite = null;
	/**
	 * Created once in the constructor and shared by changeProperty and changePropertyStr; the
	 * other methods build and dispose their own OleAutomation.
	 */
	private OleAutomation automation = null;

	public OleControlSiteShell(Shell parentShell) {
		
		m_OleFrame = new OleFrame(parentShell, SWT.NONE); 
		m_ClientSite = new OleControlSite(m_OleFrame, SWT.NONE, "Shell.Explorer"); 
		automation = new OleAutomation(m_ClientSite);
		// In-place activation makes the control draw inside the frame's area.
		m_ClientSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
		m_ClientSite.setVisible(true);
		m_ClientSite.exec(OLE.OLECMDID_ZOOM, OLE.OLECMDEXECOPT_DODEFAULT, new Variant(4L), null);
		//イベントリスナの追加
		m_ClientSite.addEventListener(1000, new OleListener () {
			public void handleEvent (OleEvent event) {
				System.out.println("■コンテナ側でイベント変更通知受信：OleControlSite: addEventListener");
				int length = event.arguments.length;
				if (event.arguments.length > 0) {
					System.out.println("length=" + length);
				}
			}
		});
		//プロパティリスナの追加
		m_ClientSite.addPropertyListener(1, new OleListener () {
			public void handleEvent (OleEvent event) {
				System.out.println("■コンテナ側でプロパティ変更通知受信：OleControlSite: addEventListener");
			}
		});

	}
	
	/**
	 * Passes fontSize unchanged as the zoom command's input, without prompting the user.
	 */
	public void setTextSize(int fontSize){
		m_ClientSite.exec(OLE.OLECMDID_ZOOM, OLE.OLECMDEXECOPT_DONTPROMPTUSER, new Variant(fontSize), null);
	}
	
	public int getTextSize(){
		OleAutomation auto = new OleAutomation(m_ClientSite);
		// Index 0 is the execWB method id; indexes 1 to 4 are its parameter ids, in the order the
		// names are listed.
		int[] rgdispid = auto.getIDsOfNames(new String[] {"execWB", "cmdID", "cmdexecopt", "pvaIn", "pvaOut"});
		int dispIdMember = rgdispid[0];

		// Fixed, zero-initialised memory the size of one Variant, passed by reference so the call
		// can write its output there.
		int pvaOut = OS.GlobalAlloc (OS.GMEM_FIXED | OS.GMEM_ZEROINIT, Variant.sizeof);
		Variant[] rgvarg = new Variant[4];
		rgvarg[0] = new Variant(OLE.OLECMDID_ZOOM);
		rgvarg[1] = new Variant(OLE.OLECMDEXECOPT_DONTPROMPTUSER);
		rgvarg[2] = new Variant(0, (short)(COM.VT_VARIANT | COM.VT_BYREF)); //0:nothing
		rgvarg[3] = new Variant(pvaOut, (short)(COM.VT_VARIANT | COM.VT_BYREF));

		// Entry i names the parameter that receives rgvarg[i]; for example, the zoom command in
		// rgvarg[0] goes to cmdID.
		int[] rgdispidNamedArgs = new int[4];
		rgdispidNamedArgs[0] = rgdispid[1]; //参数順と一致させる
		rgdispidNamedArgs[1] = rgdispid[2];
		rgdispidNamedArgs[2] = rgdispid[3];
		rgdispidNamedArgs[3] = rgdispid[4];

		auto.invoke(dispIdMember, rgvarg, rgdispidNamedArgs);

		//戻り値
		int rc = rgvarg[3].getInt();
		// The variant's contents are cleared before its memory is freed, because freeing first
		// would leave nothing to clear.
		COM.VariantClear(pvaOut);
		OS.GlobalFree(pvaOut);

		auto.dispose();
		return rc;
	}
	
	/**
	 * Calls Navigate2 with path as its only argument and ignores the invoke result, so it returns
	 * true in every case.
	 */
	public boolean load(String path){
		
		//load
		OleAutomation auto = new OleAutomation(m_ClientSite);
		int[] dispIDs = auto.getIDsOfNames (new String[] { "Navigate2" });
		auto.invoke (dispIDs[0], new Variant[] { new Variant(path) });

		auto.dispose();
		//スクロールバーを非表示にする
		if(m_ClientSite.getVerticalBar() != null){
			m_ClientSite.getVerticalBar().setVisible(false);
		}	
		if(m_ClientSite.getHorizontalBar() != null){
			m_ClientSite.getHorizontalBar().setVisible(false);
		}			
		return true;
	}
	
	//ロード中のものを停止
	public void stop(){
		//stop
		m_ClientSite.exec(OLE.OLECMDID_STOP, OLE.OLECMDEXECOPT_DODEFAULT, new Variant(4L), null);
	}
	
	public void setBounds(int x, int y, int width, int height){
		m_OleFrame.setBounds(x, y, width, height); 
	}
	/**
	 * Sends command id 40 with default options, passing one string variant as input and another as
	 * output.
	 */
	public void commandStop(){
		m_ClientSite.exec(40, OLE.OLECMDEXECOPT_DODEFAULT, new Variant("Hikari"), new Variant("Nozomi"));
	}

	//以下、プロパティ変更用
	public void changeProperty(int value){
		//COMに対して、名前に対応する整数(dispatch id)を問い合わせます
		final int[] dispIdMember = automation.getIDsOfNames(new String[] { "WebScrap1" });
		int memberID = dispIdMember[0];
		Variant result = automation.getProperty(memberID);
		System.out.println("variant: " + result.getString());
		Variant vgs = new Variant(value);
		automation.setProperty(memberID, vgs);
	}
	/**
	 * Same sequence as changeProperty, but for "WebScrapStr1" with a string value.
	 */
	public void changePropertyStr(String str){
		//COMに対して、名前に対応する整数(dispatch id)を問い合わせます
		final int[] dispIdMember = automation.getIDsOfNames(new String[] { "WebScrapStr1" });
		int memberID = dispIdMember[0];
		Variant result = automation.getProperty(memberID);
		System.out.println("variant: " + result.getString());
		Variant vgs = new Variant(str);
		automation.setProperty(memberID, vgs);
	}
}
