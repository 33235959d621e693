// Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.OS: GlobalAlloc and GlobalFree hand out
// and take back numbered memory handles.
package org.eclipse.swt.internal.win32;

import java.util.HashMap;
import java.util.Map;

public class OS {
	public static final int GMEM_FIXED = 0x0000;
	public static final int GMEM_ZEROINIT = 0x0040;

	private static final Map<Integer, byte[]> blocks = new HashMap<Integer, byte[]>();
	private static int nextHandle = 1;

	public static synchronized int GlobalAlloc(int flags, int bytes) {
		int handle = nextHandle++;
		blocks.put(handle, new byte[bytes]);
		return handle;
	}
	public static synchronized int GlobalFree(int handle) {
		return blocks.remove(handle) != null ? 0 : handle;
	}
}
