// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleListener.
package org.eclipse.swt.ole.win32;

public interface OleListener {
	void handleEvent(OleEvent event);
}
