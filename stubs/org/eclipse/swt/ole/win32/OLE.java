// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OLE: the constants that the OleControlSite* classes use.
package org.eclipse.swt.ole.win32;

public final class OLE {
	public static final int OLEIVERB_INPLACEACTIVATE = -5;
	public static final int OLECMDID_ZOOM = 19;
	public static final int OLECMDID_STOP = 23;
	public static final int OLECMDEXECOPT_DODEFAULT = 0;
	public static final int OLECMDEXECOPT_DONTPROMPTUSER = 2;
}
