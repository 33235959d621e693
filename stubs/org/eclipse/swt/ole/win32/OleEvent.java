// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleEvent: an event that a stand-in control site posts.
package org.eclipse.swt.ole.win32;

public class OleEvent {
	public int type;
	public Variant[] arguments = new Variant[0];
}
