/*
 * Hosts an embedded OLE control in a frame and drives it through numbered exec commands and
 * automation properties. The control reports back through three events. Event 1000 sets status,
 * runs command 103, advances a counter that wraps from 9 to 0, and asks the linked
 * DigitalWebBinder to enable its 3D button. Events 1001 and 1002 set and clear the paused flag.
 * startApp clears status first, so getStatus turns true only after the control signals again.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Shell;

public class OleControlSiteDWB1
{
	private OleFrame m_OleFrame = null;
	private OleControlSite m_ClientSite = null;
	private int count = 0;
	private boolean status = false;
	private DigitalWebBinder dwb = null;
	private boolean isPaused = false;

	public OleControlSiteDWB1(Shell parentShell){
		m_OleFrame = new OleFrame(parentShell, SWT.NONE);
		// Creating the site throws if the ProgID cannot be instantiated, and the constructor has
		// no fallback.
		m_ClientSite = new OleControlSite(m_OleFrame, SWT.NONE, "DWBAX1.DWBAX1Ctrl.1");
		m_ClientSite.addEventListener(1000, new OleListener(){
			public void handleEvent(OleEvent event){
				status = true;

				m_ClientSite.exec(103, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
				count++;
				if(count > 9){
					count = 0;
				}
				// The binder is optional; until setDWB is called, the event only updates this
				// object.
				if(dwb != null){
					dwb.enable3DButton();
				}
			}
		});
		m_ClientSite.addEventListener(1001, new OleListener(){
			public void handleEvent(OleEvent event){
				isPaused = true;
			}
		});
		m_ClientSite.addEventListener(1002, new OleListener(){
			public void handleEvent(OleEvent event){
				isPaused = false;
			}
		});

		m_ClientSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
		m_ClientSite.setVisible(true);

	}
	// 指定したパスのページを表示する
	public boolean load(String path){
		OleAutomation auto = new OleAutomation(m_ClientSite);
		// The dispatch ID is looked up by name on every call, and the automation object is
		// disposed right after use.
		int[] dispIDs = auto.getIDsOfNames(new String[]{"Navigate2"});
		auto.invoke(dispIDs[0], new Variant[]{new Variant(path)});
		auto.dispose();
		// The scroll bars are hidden again after each navigation; either may be null, so each one
		// is checked.
		if(m_ClientSite.getVerticalBar() != null){
			m_ClientSite.getVerticalBar().setVisible(false);
		}
		if(m_ClientSite.getHorizontalBar() != null){
			m_ClientSite.getHorizontalBar().setVisible(false);
		}
		return true;
	}
	// DWBをロードしたかどうかを返す
	public boolean getStatus(){
		return status;
	}

	public boolean isPaused(){
		return isPaused;
	}
	/**
	 * Lets the caller clear the flag so that the next 1000 event can be detected.
	 */
	public void setStatus(boolean s){
		status = s;
	}
	public void setDWB(DigitalWebBinder d){
		dwb = d;
	}

	// DBフォルダを設定する
	public boolean setDBFolder(String path){
		OleAutomation auto = new OleAutomation(m_ClientSite);
		// The property is set by dispatch ID through a short-lived automation object, as in
		// setAppType below.
		int[] rgdispid = auto.getIDsOfNames(new String[]{"DBFolder"});
		int dispIdMember = rgdispid[0];
		Variant newValue = new Variant(path);
		auto.setProperty(dispIdMember, newValue);
		auto.dispose();
		return true;
	}
	// アプリ種別を設定する
	public boolean setAppType(int type){
		OleAutomation auto = new OleAutomation(m_ClientSite);
		int[] rgdispid = auto.getIDsOfNames(new String[]{"AppType"});
		int dispIdMember = rgdispid[0];
		Variant newValue = new Variant(type);
		auto.setProperty(dispIdMember, newValue);
		auto.dispose();
		return true;
	}
	/**
	 * Like the other command wrappers, this returns true whatever the control does with the
	 * command.
	 */
	public boolean startWatchDog(){
		// WatchDogタイマーの起動
		m_ClientSite.exec(102, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
		return true;
	}
	public boolean startApp(){
		// Clearing the flag before command 100 means a later true comes from an event raised after
		// this start.
		status = false;
		// Focus moves to the frame before the start command is sent.
		m_OleFrame.setFocus();
		m_ClientSite.exec(100, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
		return true;
	}
	public boolean endApp(){
		// アプリの終了.
		m_ClientSite.exec(104, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
		return true;
	}
	public boolean pauseApp(){
		m_ClientSite.exec(106, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
		return true;
	}
	public boolean resumeApp(){
		m_ClientSite.exec(107, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
		return true;
	}
	
	public void shutdown(){
		m_ClientSite.exec(101, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
	}
	public void resetXFileFlag(){
		m_ClientSite.exec(105, OLE.OLECMDEXECOPT_DODEFAULT, null, null);
	}
	public void setBounds(int x, int y, int width, int height){
		m_OleFrame.setBounds(x, y, width, height);
	}
	public void setFocus(){
		m_OleFrame.setFocus();
	}
	
	

}
