import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The canvas type of the image views (imageCanvas, imageCanvasWeb).
 */
class ScaleableImageCanvas extends Canvas {
	public ScaleableImageCanvas(Composite parent, int style) {
		super(parent, style);
	}
}
