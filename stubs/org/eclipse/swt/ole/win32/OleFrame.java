// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OleFrame: a plain Composite that holds a control site.
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class OleFrame extends Composite {
	public OleFrame(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}
}
