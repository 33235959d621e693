/*
 * Shows a 400x300 preview dialog that draws either a wireframe of a model's triangles or a picture
 * scaled to fit, depending on the selection value. Callers set the position, selection and data,
 * then call open, which builds the shell and canvas and blocks in the event loop until the shell
 * is disposed. The setters for the model and the image repaint at once only when the canvas
 * exists. Each paint draws into a new offscreen image and copies it to the canvas. The status flag
 * is reset on open and set when the shell gets a close event.
 */
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;

class ObjectViewDialog extends Dialog
{
	private Canvas objectCanvas =  null;
	/**
	 * Screen coordinates of the dialog's top-left corner, applied in open; the paint code uses its
	 * own local variables of the same names, set to zero.
	 */
	int posX = 100;
	int posY = 50;
	/**
	 * Horizontal offset subtracted when the offscreen image is copied; at 0 the buffer lands at
	 * the canvas origin.
	 */
	int scrollWidth = 0;
	private Slider slider = null;
	/**
	 * 0 draws the model wireframe and 1 draws the image; any other value leaves a plain black
	 * canvas.
	 */
	private int selection = 0;
	private int selectionIndex = 0;
	private boolean loaded = false;
	private ObjectData objectData = null;
	private String DB_PATH = null;
	private int zoomFactor = 100;
	/**
	 * Point that holds its original coordinates plus the rotated copy that rotate writes.
	 */
	class Vertex{
		public double x;
		public double y;
		public double z;

		/**
		 * Results of the last rotate call; they stay 0 until rotate runs with type 0, 1 or 2.
		 */
		public double rx;
		public double ry;
		public double rz;

		public Vertex(double x, double y, double z){
			this.x = x;
			this.y = y;
			this.z = z;
		}

	}
	private int centerX = 45;
	private int centerY = 45;
	private Shell shell = null;
	private Image image;
	private boolean status = false;
	private List<String> XFileNameList = new ArrayList<String>();
	public ObjectViewDialog(Shell parent) {
		super(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MIN);
	}
	public void setPos(int x, int y){
		posX = x;
		posY = y;
	}
	public void setSelection(int sel){
		selection = sel;
	}
	/**
	 * Before open the model is only stored and is used by the first paint; after open the canvas
	 * is repainted at once.
	 */
	public void setObjectData(ObjectData object){
		this.objectData = object;
		if(objectCanvas != null && !objectCanvas.isDisposed()){
			objectCanvas.redraw();
		}
	}
	/**
	 * The image is drawn on the next paint when selection is 1; this class never disposes it.
	 */
	public void setImage(Image img){
		this.image = img;
		if(objectCanvas != null && !objectCanvas.isDisposed()){
			objectCanvas.redraw();
		}
	}

	/**
	 * True once the shell has received a close event since the last open, whether from the title
	 * bar or from close.
	 */
	public boolean getStatus(){
		return status;
	}
	public void setDbPath(String str){
		DB_PATH = str;
	}
	/**
	 * Disposing and nulling the shell is what ends the event loop in open; a call before open or a
	 * second call does nothing.
	 */
	public void close(){
		if(shell != null && !shell.isDisposed()){
			shell.close();
			shell.dispose();
			shell = null;
		}
	}
	/**
	 * Blocks the caller until the shell is disposed and dispatches events meanwhile, so it must
	 * run on the UI thread of the parent's display.
	 */
	public void open() {
		try
		{
			shell = new Shell(getParent(), getStyle());
		}
		catch (Exception e){
			
			// If the shell cannot be created the dialog does not open and status keeps its earlier
			// value.
			return ;
		}
		shell.setText("Ｘ／テクスチャファイル拡大表示");
		shell.setBounds(posX, posY, 400, 330);
		// With a null layout the canvas keeps the absolute bounds set below.
		shell.setLayout(null);
		shell.addShellListener(new ShellListener() {
			public void shellActivated(ShellEvent e) {
			}
			public void shellClosed(ShellEvent e) {
				status = true;
			}
			public void shellDeactivated(ShellEvent e) {
			}
			public void shellDeiconified(ShellEvent e) {
			}
			public void shellIconified(ShellEvent e) {
			}
		});
		// Reset on every open so that a close from an earlier session does not count as a new one.
		status = false;

		final Display display = getParent().getDisplay();
		// NO_BACKGROUND skips the system erase; each paint fills all 400x300 pixels itself, so
		// nothing stale shows through.
		objectCanvas = new Canvas(shell, SWT.NO_BACKGROUND);
		objectCanvas.setBounds(0,  0, 400, 300);
		objectCanvas.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				Color black = display.getSystemColor(SWT.COLOR_BLACK);
				Color white = display.getSystemColor(SWT.COLOR_WHITE);
				Color blue = display.getSystemColor(SWT.COLOR_BLUE);
				Color red = display.getSystemColor(SWT.COLOR_RED);
				Color gray = display.getSystemColor(SWT.COLOR_GRAY);
				Color cyan = display.getSystemColor(SWT.COLOR_CYAN);
				// ちらつき防止のためオフスクリーンに描画してから転送する
				Image bufferedImage = new Image(display, 400, 300);
				// Every paint allocates a new GC and image, so both are disposed on each exit
				// path, including the early returns below.
				GC bufferedGC = new GC(bufferedImage);

				bufferedGC.setBackground(black);
				bufferedGC.fillRectangle(0, 0, 400, 300);

				if(selection == 0){
					if(objectData == null){
						bufferedGC.dispose();
						bufferedImage.dispose();
						return ;
					}


					// Only these two type strings produce a wireframe; any other type leaves the
					// black buffer with no name or border.
					if(objectData.getType().equals("Xﾌｧｲﾙ") ||
							objectData.getType().equals("Xｱﾆﾒ")){

						String objectDataName = objectData.getName();
						if(objectDataName != null){
							float scaleX = objectData.getScaleX();
							float scaleY = objectData.getScaleY();
							float posX = 0;
							float posY = 0;
							int centerX = 200;
							int centerY = 150;
							List<FaceData> faceDataList = objectData.getFaceDataList();
							List<VertexData> vertexDataList = objectData.getVertexDataList();

							bufferedGC.setForeground(cyan);
							String str = objectData.getName();
							// Long names are cut to 12 characters plus an ellipsis, so a
							// 20-character name shows as 15 characters.
							if(str.length() > 15){
								str = str.substring(0, 12) + "...";
							}
							bufferedGC.drawText(str, 4, 2, false);
							bufferedGC.setForeground(white);

							// Bounding box of every face vertex after per-axis scaling; with no
							// faces it stays at zero.
							float minX = 0, maxX = 0, minY = 0, maxY = 0;
							// Provisional factor used only to compute diff; it cancels out, so the
							// final scale depends only on the box size and zoomFactor.
							float scale = 10;
							// 表示倍率を決めるため外接矩形を求める
							for(int faceIndex = 0 ; faceIndex < faceDataList.size() ; faceIndex++){

								FaceData faceData = faceDataList.get(faceIndex);

								VertexData v1 = vertexDataList.get(faceData.vertexIndex1);
								VertexData v2 = vertexDataList.get(faceData.vertexIndex2);
								VertexData v3 = vertexDataList.get(faceData.vertexIndex3);
								if(faceIndex == 0){
									minX = Math.min(Math.min(v1.getPosX()*scaleX,v2.getPosX()*scaleX),v3.getPosX()*scaleX);
									maxX = Math.max(Math.max(v1.getPosX()*scaleX,v2.getPosX()*scaleX),v3.getPosX()*scaleX);
									minY = Math.min(Math.min(v1.getPosY()*scaleY,v2.getPosY()*scaleY),v3.getPosY()*scaleY);
									maxY = Math.max(Math.max(v1.getPosY()*scaleY,v2.getPosY()*scaleY),v3.getPosY()*scaleY);
								}else{
									minX = Math.min(Math.min(Math.min(v1.getPosX()*scaleX,v2.getPosX()*scaleX),v3.getPosX()*scaleX),minX);
									maxX = Math.max(Math.max(Math.max(v1.getPosX()*scaleX,v2.getPosX()*scaleX),v3.getPosX()*scaleX),maxX);
									minY = Math.min(Math.min(Math.min(v1.getPosY()*scaleY,v2.getPosY()*scaleY),v3.getPosY()*scaleY),minY);
									maxY = Math.max(Math.max(Math.max(v1.getPosY()*scaleY,v2.getPosY()*scaleY),v3.getPosY()*scaleY),maxY);
								}
							}
							float diffX = (maxX-minX)*scale;
							float diffY = (maxY-minY)*scale;
							float diff = Math.max(diffX,diffY);
							// A zero extent, as with no faces or all vertices on one point, keeps
							// scale at 10 instead of dividing by zero.
							if(diff != 0){
								if(diffX > diffY){
									// The larger side fills 380 pixels across or 280 down at
									// zoomFactor 100: for a box 2 wide and 1 high, diffX is 20,
									// scale becomes 10*380/20 = 190, and the width spans 380
									// pixels.
									scale = (float)zoomFactor / 10 * 380 / diff;
								}else{
									scale = (float)zoomFactor / 10 * 280 / diff;
								}
							}

							for(int faceIndex = 0 ; faceIndex < faceDataList.size() ; faceIndex++){

								FaceData faceData = faceDataList.get(faceIndex);

								VertexData v1 = vertexDataList.get(faceData.vertexIndex1);
								VertexData v2 = vertexDataList.get(faceData.vertexIndex2);
								VertexData v3 = vertexDataList.get(faceData.vertexIndex3);
								centerX = 195;
								// Model x of 0 maps to pixel 195. The box's minimum y lands on
								// pixel 290, because 290 + minY*scale minus minY*scale leaves 290,
								// so the lowest point sits 10 pixels above the bottom.
								centerY = 290 + (int)(minY*scale);
								// Y is subtracted because screen y grows downward while model y
								// grows upward; the int casts truncate toward zero.
								int p1x = centerX + (int)((posX + v1.getPosX()*scaleX) * scale);
								int p1y = centerY - (int)((posY + v1.getPosY()*scaleY) * scale);
								int p2x = centerX + (int)((posX + v2.getPosX()*scaleX) * scale);
								int p2y = centerY - (int)((posY + v2.getPosY()*scaleY) * scale);
								int p3x = centerX + (int)((posX + v3.getPosX()*scaleX) * scale);
								int p3y = centerY - (int)((posY + v3.getPosY()*scaleY) * scale);

								// Each face is drawn as its three edges, so an edge shared by two
								// faces is drawn twice.
								bufferedGC.drawLine(p1x, p1y, p2x, p2y);
								bufferedGC.drawLine(p2x, p2y, p3x, p3y);
								bufferedGC.drawLine(p1x, p1y, p3x, p3y);
							}
							bufferedGC.setForeground(blue);
							bufferedGC.drawRectangle(0, 0, 400, 300);
						}
					}
				}else if(selection == 1){
					// White backdrop that shows around the image wherever it is letterboxed.
					bufferedGC.setBackground(white);
					bufferedGC.fillRectangle(0, 0, 400, 300);
					if(image == null || image.isDisposed()){
						bufferedGC.dispose();
						bufferedImage.dispose();
						return ;
					}
					int sx = image.getBounds().width;
					int sy = image.getBounds().height;

					int fx = 400;
					int fy = 300;
					// Fits the image into 400x300 using integer math. An 800x400 image gives fy
					// 200, and a 300x600 image gives fx 150. A 4:3 image keeps 400x300.
					if(sx * 300 > sy * 400){
						fy = 400 * sy / sx;
					}else if(sx * 300 < sy * 400){
						fx = 300 * sx / sy;
					}
					// With this local factor of 100 the source rectangle below covers the whole
					// image.
					int zoomFactor = 100;
					if(image != null){
						Rectangle rect = image.getBounds();
						int startX = 0;
						int startY = 0;
							// Copies the whole image into an fx by fy box centred on the canvas;
							// an 800x400 image becomes a 400x200 box at (0, 50).
							bufferedGC.drawImage(image, startX, startY,
									(rect.width * 100) / zoomFactor, (rect.height * 100) / zoomFactor,
									(400 - fx)/2, (300 - fy)/2, fx, fy);
					}else{
						bufferedGC.setForeground(gray);
						bufferedGC.fillRectangle(0, 0, 400, 300);
					}
					bufferedGC.setForeground(gray);
					bufferedGC.drawRectangle(0, 0, 400, 300);
				}
				// The finished buffer is copied in one call, so partial drawing never reaches the
				// screen.
				e.gc.drawImage(bufferedImage, -scrollWidth, 0);
				bufferedImage.dispose();
				bufferedGC.dispose();
			}
		});
		objectCanvas.addMouseListener(new MouseAdapter()
		{
		});
		shell.open();

		// The loop also ends when close, called from a handler inside readAndDispatch, nulls the
		// shell.
		while (shell != null && !shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
	/**
	 * Rotates by angle degrees about the X, Y or Z axis for type 0, 1 or 2 and writes only rx, ry
	 * and rz; other types leave them unchanged. With type 2 and 90 degrees, (1, 0, 0) gives rx
	 * near 0 and ry near 1.
	 */
	private void rotate(Vertex v, float angle, int type){
		float PI = 3.1415926f;
		// Converts degrees to radians with a float pi, so 180 gives about 3.1415926.
		float theta = PI * angle / 180;
		switch (type) {
		case 0:
			v.rx = v.x;
			v.ry = v.y * Math.cos(theta) - v.z * Math.sin(theta);
			v.rz = v.y * Math.sin(theta) + v.z * Math.cos(theta);
			break;
		case 1:
			v.rx = v.x * Math.cos(theta) + v.z * Math.sin(theta);
			v.ry = v.y;
			v.rz = -v.x * Math.sin(theta) + v.z * Math.cos(theta);
			break;
		case 2:
			v.rx = v.x * Math.cos(theta) -v.y * Math.sin(theta);
			v.ry = v.x * Math.sin(theta) + v.y * Math.cos(theta);
			v.rz = v.z;
			break;
		default:
			break;
		}
	}

}
