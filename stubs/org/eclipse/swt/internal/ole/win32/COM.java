// Stand-in for SWT's Windows-only org.eclipse.swt.internal.ole.win32.COM: the VARIANT type flags and VariantClear.
package org.eclipse.swt.internal.ole.win32;

public class COM {
	public static final short VT_VARIANT = 12;
	public static final short VT_BYREF = 0x4000;

	public static int VariantClear(int pvarg) {
		return 0;
	}
}
