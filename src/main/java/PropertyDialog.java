/*
 * Modal SWT dialog that edits one object passed to setObject: font size for DWBTextData, line
 * width and fill mode for DWBDrawData, and text background transparency. Call setPos and setObject
 * before open, which builds the widgets and blocks in an event loop until the shell is closed. The
 * transparency radios change the object at once, while size, width and fill are applied only when
 * the confirm button is pressed. fillMode carries the fill state from setObject through the
 * checkbox to that confirm step.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

//プロパティ設定ダイアログ
class PropertyDialog extends Dialog {
	private Label labelFontSize=null;
	private Label labelLineWidth=null;
	private Label labelTransparentTextBackground=null;
	private Combo comboFontSize=null;
	private Combo comboLineWidth=null;
	private Group groupTextTransparentBackground=null;
	private Button btnTransparentTextOn=null;
	private Button btnTransparentTextOff=null;
	/**
	 * The object under edit; its runtime type decides which settings take effect, and the rest are
	 * ignored.
	 */
	private Object dragObjectCurrent=null;
	private Button btnFillMode=null;
	/**
	 * Pending fill state, seeded by setObject, so the checkbox shows the object's current value
	 * only if setObject runs before open.
	 */
	private boolean fillMode=false;
	int posX=100; int posY=50;

	public PropertyDialog(Shell parent) {
		super(parent, SWT.TITLE | SWT.BORDER | SWT.CLOSE);
	}
	public void setPos(int posx, int posy){
		this.posX=posx; this.posY=posy;
	}
	//保存するオブジェクトの受信
	public void setObject(Object obj){
		this.dragObjectCurrent=obj;
		if (dragObjectCurrent instanceof DWBDrawData) {
			DWBDrawData drawData=(DWBDrawData)dragObjectCurrent;
			fillMode=drawData.getFillBackground();
		}
	}
	public void open() {
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText("プロパティ設定");
		// The shell sits 100 pixels right of and below the stored position, e.g. setPos(50,60)
		// gives (150,160); the 100x200 size is then replaced by shell.pack().
		shell.setBounds(posX+100, posY+100, 100, 200);
		//レイアウト設定
		shell.setLayout(new GridLayout(2,false));

		labelFontSize=new Label(shell,SWT.NONE);
		labelFontSize.setText("フォントサイズ:");
		comboFontSize=new Combo(shell, SWT.DROP_DOWN);
		// Lists every value 0 to 20, then only even values 22 to 100, giving 61 entries.
		for(int i=0; i<=100; i++){
			if(i<=20 || i%2 != 1){
				comboFontSize.add(String.valueOf(i));
			}
		}
		btnTransparentTextOn=new Button(shell,  SWT.RADIO);
		btnTransparentTextOn.setText("文字背景透過");
		// Writes to the object as soon as the radio is selected, without waiting for confirm;
		// neither radio starts out selected.
		btnTransparentTextOn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//透過設定
				if(dragObjectCurrent != null && dragObjectCurrent instanceof DWBTextData){
					//透過設定
					((DWBTextData)dragObjectCurrent).setTransparentTextBackground(true);
				}
			}
		});		
		btnTransparentTextOff=new Button(shell,  SWT.RADIO);
		btnTransparentTextOff.setText("非透過");
		btnTransparentTextOff.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//非透過設定
				if(dragObjectCurrent != null && dragObjectCurrent instanceof DWBTextData){
					//非透過設定
					((DWBTextData)dragObjectCurrent).setTransparentTextBackground(false);
				}
			}
		});	
		
		labelLineWidth=new Label(shell,SWT.NONE);
		labelLineWidth.setText("枠線の幅");
		comboLineWidth=new Combo(shell, SWT.DROP_DOWN);
		// Same pattern as the font sizes: 0 to 20, then 22 to 30 in steps of 2, giving 26 entries.
		for(int i=0; i<=30; i++){
			if(i<=20 || i%2 != 1){
				comboLineWidth.add(String.valueOf(i));
			}
		}
		btnFillMode=new Button(shell,  SWT.CHECK);
		btnFillMode.setText("塗りつぶし設定");
		btnFillMode.setSelection(fillMode);
		// Only updates fillMode; the object receives the value on confirm.
		btnFillMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(btnFillMode.getSelection()){
					//オブジェクト内を塗りつぶし描画
					fillMode = true;
				}
				if(!btnFillMode.getSelection()){
					//オブジェクトの枠のみ描画
					fillMode = false;
				}
			}
		});
		
		Button btnConfirm = new Button(shell, SWT.PUSH);
		btnConfirm.setText("設定");
		btnConfirm.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				//Property設定動作
				if(dragObjectCurrent instanceof DWBTextData && comboFontSize.getText() != null) {
					DWBTextData textData = (DWBTextData)dragObjectCurrent;
					if(comboFontSize.getText() != null){
						try{
							textData.setSize(Integer.valueOf(comboFontSize.getText()));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				// The fill mode is applied even when the width text fails to parse.
				if(dragObjectCurrent instanceof DWBDrawData) {
					DWBDrawData drawData = (DWBDrawData)dragObjectCurrent;
					if(comboLineWidth != null && comboLineWidth.getText() != null){
						try{ 
							//枠線の太さ変更
							drawData.setLineWidth(Integer.valueOf(comboLineWidth.getText()));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					//塗りつぶしの設定
					drawData.setFillBackground(fillMode);
				}				
				// Closing disposes the shell, which ends the loop in open().
				shell.close();
			}
		});
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		// Standard SWT loop that keeps open() blocked until the dialog is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
