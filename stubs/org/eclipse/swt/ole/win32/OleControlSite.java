// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleControlSite. The ActiveX controls
// (Internet Explorer, Windows Media Player, the DWBAX1 3D engine) cannot run here: this site records
// what it is told (property values by name, the last method invoked with its arguments, the last
// exec commands) and paints its ProgID with the last call. Like the real 3D engine, the DWBAX1 site
// reports "loaded" (event 1000) after in-place activation and after exec(100).
package org.eclipse.swt.ole.win32;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OleControlSite extends Composite {
	private static final int EVENT_LOADED = 1000;
	private static final int EXEC_START_APP = 100;

	private final String progId;
	private final List<String> names = new ArrayList<String>();
	private final Map<String, Variant> properties = new HashMap<String, Variant>();
	private final Map<Integer, List<OleListener>> listeners = new HashMap<Integer, List<OleListener>>();
	private String lastCall = "";
	private final List<Integer> execs = new ArrayList<Integer>();

	public OleControlSite(Composite frame, int style, String progId) {
		super(frame, style);
		this.progId = progId;
		addPaintListener(e -> e.gc.drawText(progId + "\n" + lastCall, 4, 4, true));
	}
	public String getProgramID() {
		return progId;
	}
	/** The value last set for the named property, or null. */
	public Variant getRecordedProperty(String name) {
		return properties.get(name);
	}
	/** The last method invoked or command executed, with its arguments. */
	public String getLastCall() {
		return lastCall;
	}
	/** Every exec command, in the order given. */
	public List<Integer> getExecCommands() {
		return execs;
	}
	int idOf(String name) {
		if (!names.contains(name)) {
			names.add(name);
		}
		return names.indexOf(name) + 1;
	}
	private String nameOf(int id) {
		return names.get(id - 1);
	}
	Variant invoke(int id, Variant[] args) {
		record(nameOf(id) + Arrays.toString(args));
		// a method that makes an object (Media Player's newMedia) gives back what it was made from
		return args.length > 0 ? args[0] : new Variant();
	}
	Variant getProperty(int id) {
		Variant value = properties.get(nameOf(id));
		return value != null ? value : new Variant();
	}
	boolean setProperty(int id, Variant value) {
		properties.put(nameOf(id), value);
		record(nameOf(id) + " = " + value);
		return true;
	}
	public void addEventListener(int eventID, OleListener listener) {
		listeners.computeIfAbsent(eventID, k -> new ArrayList<OleListener>()).add(listener);
	}
	public void addPropertyListener(int propertyID, OleListener listener) {
	}
	public int doVerb(int verb) {
		record("doVerb(" + verb + ")");
		if (verb == OLE.OLEIVERB_INPLACEACTIVATE) {
			postLoaded();
		}
		return 0;
	}
	public int exec(int cmdID, int options, Variant in, Variant out) {
		execs.add(cmdID);
		record("exec(" + cmdID + ")");
		if (cmdID == EXEC_START_APP) {
			postLoaded();
		}
		return 0;
	}
	private void postLoaded() {
		if (!progId.startsWith("DWBAX1")) {
			return;
		}
		getDisplay().asyncExec(() -> {
			if (isDisposed()) {
				return;
			}
			OleEvent event = new OleEvent();
			event.type = EVENT_LOADED;
			for (OleListener listener : new ArrayList<OleListener>(listeners.getOrDefault(EVENT_LOADED, new ArrayList<OleListener>()))) {
				listener.handleEvent(event);
			}
		});
	}
	private void record(String call) {
		lastCall = call;
		if (!isDisposed()) {
			redraw();
		}
	}
	@Override
	protected void checkSubclass() {
	}
}
