// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OLE: the constant that the OleControlSite* classes use.
package org.eclipse.swt.ole.win32;

public final class OLE {
	public static final int OLEIVERB_INPLACEACTIVATE = -5;
}
