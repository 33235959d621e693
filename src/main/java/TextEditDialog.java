/*
 * Modal text-editing dialog that copies its content live into a target Text widget. Call
 * setTarget, and setText with a non-null string, before open, because open puts textString into
 * the editor and its listeners write to target. Any key release other than the arrow, Shift and
 * Ctrl keys copies the full text to the target. Two buttons put a line break after each 。 or 、 and
 * merge doubled breaks. Two more step the font size within 8 to 20, and the confirm button only
 * closes the dialog.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

//文字入力ダイアログ
class TextEditDialog extends Dialog {
	private Text text=null;
	private Text target=null;
	private Label resultContainer;
	private static final int ERASE_ALL_ID = -1;
	int posX=100; int posY=50;
	private Object dragObjectCurrent=null;
	private Button setButton=null;
	private String textString=null;
	/**
	 * Current point size of the editor font; starts at 12 and the size buttons keep it between 8
	 * and 20.
	 */
	private int fntSize=12;

	public TextEditDialog(Shell parent) {
		super(parent, SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.BORDER );
	}
	public void setPos(int posx, int posy){
		this.posX=posx; this.posY=posy;
	}
	public void setTarget(Text t){
		this.target=t;
	}
	//保存するオブジェクトの受信
	public void setObject(Object obj){
		this.dragObjectCurrent=obj;
	}
	//ダイアログの開始ボタン受信
	public void setButton(Button btn){
		this.setButton=btn;
	}	
	public void setText(String str){
		this.textString=str;
	}
	public void open() {
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText("テキスト編集");
		shell.setImage(null);
		shell.setBounds(posX, posY, 600, 400);
		// Keeps the editor below the 20-pixel button row with a 5-pixel left inset; a 600x380
		// client area gives a 595x360 editor.
		shell.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				Rectangle rect = shell.getClientArea();
				text.setBounds(5, 20, rect.width - 5, rect.height - 20);
				shell.layout();
			}
		});
		
		text = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		text.setBounds(5, 20, 500, 300);
		//フォントと設定サンプル
		Font font = new Font(this.getParent().getDisplay(),"ＭＳ ゴシック",fntSize,SWT.NORMAL);
		text.setFont(font);
		text.setText(textString);
		//ASCIIキー入力リスナー
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// These keys do not change the content, so the copy is skipped; any other key
				// copies the whole text, which needs target to be set.
				if(e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT
				|| e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN
				|| e.keyCode == SWT.SHIFT || e.keyCode == SWT.CTRL){
					//nop
				}else{
					target.setText(text.getText());
				}
			}
		});	
		
		//自動改行ボタンの設置
		final Button btnCR = new Button(shell, SWT.PUSH);
		btnCR.setText("。改行");
		btnCR.setBounds(55, 0 , 45, 20);
		btnCR.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String str = text.getText();
				// CRLF is normalised first so the merge step sees single LF characters, e.g.
				// "あ。\nい" becomes "あ。\n\nい" and is then merged back to "あ。\nい".
				str = str.replaceAll("\r\n", "\n");
				str = str.replaceAll("。", "。\n");
				str = str.replaceAll("\n\n", "\n");
				str = str.replaceAll("\r\n\r\n", "\n");
				text.setText(str);
				target.setText(text.getText());
			}
		});		
		
		//自動改行ボタンの設置
		final Button btnPnc = new Button(shell, SWT.PUSH);
		btnPnc.setText("、改行");
		btnPnc.setBounds(105, 0 , 45, 20);
		btnPnc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String str = text.getText();
				str = str.replaceAll("\r\n", "\n");
				// Same steps as the 。 button, breaking after 、 instead.
				str = str.replaceAll("、", "、\n");
				str = str.replaceAll("\n\n", "\n");
				str = str.replaceAll("\r\n\r\n", "\n");
				text.setText(str);
				target.setText(text.getText());
			}
		});			
		final Button fntUP = new Button(shell, SWT.PUSH);
		fntUP.setText("拡大");
		fntUP.setBounds(160, 0 , 40, 20);
		fntUP.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Increment, then clamp, so at 20 the size stays 20; the new font is set before
				// the old one is disposed, so the editor never holds a disposed font.
				fntSize+=1;
				if(fntSize>20) fntSize=20;
				Font font = new Font(text.getParent().getDisplay(),"ＭＳ ゴシック",fntSize,SWT.NORMAL);
				Font oldFont = text.getFont();
				text.setFont(font);
				oldFont.dispose();
				text.redraw();
			}
		});		
		final Button fntDN = new Button(shell, SWT.PUSH);
		fntDN.setText("縮小");
		fntDN.setBounds(200, 0 , 40, 20);
		fntDN.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Decrement, then clamp at 8, with the same swap-then-dispose order.
				fntSize-=1;
				if(fntSize<8) fntSize=8;
				Font font = new Font(text.getParent().getDisplay(),"ＭＳ ゴシック",fntSize,SWT.NORMAL);
				Font oldFont = text.getFont();
				text.setFont(font);
				oldFont.dispose();
				text.redraw();
			}
		});
		final Button confirm = new Button(shell, SWT.PUSH);
		confirm.setText("確定");
		// Only closes the dialog, because the target was already updated while typing.
		confirm.setBounds(260, 0 , 40, 20);
		confirm.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
	
		// pack() resizes the shell to its preferred size, replacing the 600x400 bounds set
		// earlier.
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
