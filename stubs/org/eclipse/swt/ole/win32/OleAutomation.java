// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleAutomation: the dispatch calls go to the
// stand-in OleControlSite, which records them.
package org.eclipse.swt.ole.win32;

public class OleAutomation {
	private final OleControlSite site;

	public OleAutomation(OleControlSite site) {
		this.site = site;
	}
	public int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = site.idOf(names[i]);
		}
		return ids;
	}
	public Variant invoke(int dispIdMember) {
		return invoke(dispIdMember, new Variant[0], null);
	}
	public Variant invoke(int dispIdMember, Variant[] args) {
		return invoke(dispIdMember, args, null);
	}
	/**
	 * The named-argument ids are ignored here, unlike SWT, which passes them to IDispatch::Invoke.
	 */
	public Variant invoke(int dispIdMember, Variant[] args, int[] namedArgs) {
		return site.invoke(dispIdMember, args);
	}
	public Variant getProperty(int dispIdMember) {
		return site.getProperty(dispIdMember);
	}
	public boolean setProperty(int dispIdMember, Variant value) {
		return site.setProperty(dispIdMember, value);
	}
	public void dispose() {
	}
}
