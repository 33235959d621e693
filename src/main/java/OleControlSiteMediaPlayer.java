/*
 * Embeds a media player ActiveX control in a black 800x480 frame and drives it through automation.
 * A long-lived automation object made in the constructor serves closeMedia and getControls. load,
 * play and pause each create, use and dispose their own. load asks for a new media object for the
 * path and assigns it as currentMedia; setPosition reaches the controls object to set
 * currentPosition. close disposes the player automation, then the site, then the frame.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OleControlSiteMediaPlayer
{
	private OleFrame m_OleFrame = null;
	private OleControlSite m_ControlSite = null;
	private OleAutomation player;
	public OleControlSiteMediaPlayer(Shell parentShell){
		m_OleFrame = new OleFrame(parentShell, SWT.NO_TRIM);
		m_OleFrame.setBounds(0, 0, 800, 480);
		
		m_ControlSite = new OleControlSite(m_OleFrame, SWT.NO_TRIM, "WMPlayer.OCX.7");
		m_ControlSite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		m_ControlSite.setRedraw(true);
		m_ControlSite.setLayoutDeferred(true);
		m_ControlSite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

		m_ControlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE);
		m_ControlSite.pack();
		player = new OleAutomation(m_ControlSite);
	}
	public boolean load(String path){
		OleAutomation auto = new OleAutomation(m_ControlSite);
		int[] idsma = auto.getIDsOfNames(new String[]{"newMedia"});
		// Returns false only when the newMedia lookup yields null; if currentMedia is missing it
		// still returns true with nothing assigned.
		if (idsma != null){
			Variant media = auto.invoke(idsma[0], new Variant[]{new Variant(path)});
			int[] cmedia = auto.getIDsOfNames(new String[]{"currentMedia"});
			if(cmedia != null){		
				auto.setProperty(cmedia[0], media);
			}
			auto.dispose();
			return true;
		}else{
			auto.dispose();
			return false;
		}
		
	}
	public void play(){
		OleAutomation auto = new OleAutomation(m_ControlSite);
		int[] ids = auto.getIDsOfNames(new String[]{"play"});
		if(ids != null){
			auto.invoke(ids[0]);
		}
		auto.dispose();
	}
	public void stop(){
		// Stop goes through the generic OLE command path rather than through automation.
		m_ControlSite.exec(OLE.OLECMDID_STOP, OLE.OLECMDEXECOPT_DODEFAULT, new Variant(4L), null);
	}
	public void pause(){
		OleAutomation auto = new OleAutomation(m_ControlSite);
		int[] ids = auto.getIDsOfNames(new String[]{"pause"});
		if(ids != null){
			auto.invoke(ids[0]);
		}
		auto.dispose();
	}
	
	public void closeMedia(){
		// Uses the shared player object, so it has to be called before close disposes it.
		int[] ids = player.getIDsOfNames(new String[]{"close"});
		if(ids != null){
			player.invoke(ids[0]);
		}
	}
	public void close(){
		if(player != null){
			player.dispose();
		}
		if(m_ControlSite != null && !m_ControlSite.isDisposed()){
			m_ControlSite.dispose();
		}
		if(m_OleFrame != null && !m_OleFrame.isDisposed()){
			m_OleFrame.dispose();
		}
	}
	public void setPosition(int s){
		OleAutomation o = getControls();
		if(o != null){
			int[] ids = o.getIDsOfNames(new String[]{"currentPosition"});
			if(ids != null){
				Variant vPosition = new Variant(s);

				o.setProperty(ids[0], vPosition);
			}
			// getControls returns a new automation object on each call, so this one is disposed
			// after use.
			o.dispose();
		}
	}
	private OleAutomation getControls(){
		OleAutomation o = null;
		if(player != null){
			try{
				int[] ids = player.getIDsOfNames(new String[]{"controls"});
				if(ids != null){
					Variant vControls = player.getProperty(ids[0]);
					o = vControls.getAutomation();
				}
			}catch (Exception e){
				// Any failure while reaching the controls gives null, which setPosition treats as
				// nothing to do.
				return null;
			}
		}
		return o;
	}

	public int getDuration(){
		// Fixed value that does not depend on any loaded media.
		return 10000;
	}

	public void setBounds(int x, int y, int width, int height){
		m_OleFrame.setBounds(x, y, width, height);
	}
	public void setVisible(boolean bVisible){
		m_ControlSite.setVisible(bVisible);
	}
}
