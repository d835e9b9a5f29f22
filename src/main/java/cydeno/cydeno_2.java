/*
 * Runs a single-window Swing text editor built on one static JTextPane, with plain-text open and
 * save, PDF export, printing, undo and redo, and a find/replace dialog. Menu items, popup items
 * and Ctrl shortcuts reach the same actions, and the menus are dispatched by matching the clicked
 * item's label text. The shared state is the pane's text, filePath (null until a file is opened or
 * saved under a name) and saveData, the text last read or written. Unsaved changes are found by
 * comparing the pane text with saveData. Every save goes through Save, which updates filePath and
 * saveData only when no IOException is raised, so callers recheck the text against saveData before
 * going on with New, Close or Exit.
 */
package cydeno;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.Sides;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * Main window of the editor; its inner listener classes read and write the frame's fields
 * directly, while the static Save class touches only the static ones, tp, filePath and saveData.
 * dp is assigned in main only after the constructor returns and serves as parent for dialogs and
 * messages. sd is non-null while a find/replace dialog is open. selectedTab (0 find, 1 replace) is
 * read by the SearchDialog constructor. um receives every document edit, and printLineIndex is
 * recomputed at the start of each htePrintable.print call.
 */
public class cydeno_2 extends JFrame {
	private static final long	serialVersionUID	= 1L;
	/** JFrameクラスdenpoux_2のインスタンス*/
	private static cydeno_2 dp = null;
	/** タイトル文字列*/
	private static final String hteTitle = "ハッピーテキストエディタ～Sky～";
	/** JTextPaneのインスタンス*/
	private static JTextPane tp = new JTextPane();
	/** 保存時の出力用パスファイル*/
	private static Path filePath = null;
	/** JScrollPaneインスタンス*/
	private static JScrollPane scroll = null;
	/** 保存後データ*/
	private static String saveData = "";
	/** アンドゥ用マネージャ*/
	private UndoManager um = new UndoManager();
	/** 検索・置換ダイアログのインスタンス*/
	private static SearchDialog sd = null;
	/** 検索・置換の選択タブインデックス*/
	private int selectedTab = 0;
	/**
	 * Assigned by each SearchDialog constructor and read by the two button listeners; null until
	 * the first dialog is built.
	 */
	private JTextField searchText = null;
	private JTextField reSearchText = null;
	private JTextField replaceText = null;
	/** JPopupMenuのインスタンス*/
	private JPopupMenu popup = null;
	/** 印刷用行インデックス*/
	private int printLineIndex = 0;

	/**
	 * エントリーポイント
	 * @param args コマンドライン引数
	 * @throws IOException IOエラー
	 */
	public static void main(String[] args) throws IOException{
		// The constructor builds and shows the window, so main returns right away while Swing
		// keeps the program alive until System.exit.
		dp = new cydeno_2();
	}

	/**
	 * コンストラクタ
	 * @throws IOException IOエラー
	 */
	public cydeno_2() throws IOException {
		super(hteTitle);	//タイトルバー名設定
		// JTextPaneの初期設定
		tp.setOpaque(false);	//透明に設定
		// If the named font family is not installed, Java substitutes a default logical font.
		tp.setFont(new Font("MS Minchou", Font.BOLD, 18));	//フォント設定
		tp.setForeground(new Color(16, 39, 252));	//色設定
		/**** メニュー関連 *****/
		JMenuBar menuBar = new JMenuBar();	//メニューバー
		JMenu file = new JMenu("ファイル");
		JMenu edit = new JMenu("編集");
		JMenu search = new JMenu("検索");
		menuBar.add(file);	//ファイルをメニューバーに追加
		menuBar.add(edit);	//編集をメニューバーに追加
		menuBar.add(search);	//検索をメニューバーに追加
		// ファイル
		JMenuItem newFile = new JMenuItem("新規　　　　　  　　　　　Ctrl+N"); // 新規
		JMenuItem openFile = new JMenuItem("開く　　　　　  　　　　　Ctrl+O");	//開く
		JMenuItem save = new JMenuItem("上書き保存(*.txt)　　　　　Ctrl+S");	// 上書き保存
		JMenuItem saveOfName = new JMenuItem("名前を付けて保存(*.txt)　　Ctrl+S");	//名前を付けてファイルを保存
		JMenuItem pdf = new JMenuItem("PDF出力                                      Ctrl+D");	//PDFに出力
		JMenuItem print = new JMenuItem("印刷                                             Ctrl+P");	//印刷
		JMenuItem closeFile = new JMenuItem("閉じる　　　  　　　　　　Ctrl+E");	//閉じる
		JMenuItem exit = new JMenuItem("終了　　　　　　　　　  　Ctrl+Q");	//Exit
		// Labels double as action keys: fileActionListener switches on these exact strings,
		// full-width and ASCII spaces included, so changing a label means changing its case too. A
		// separate listener per item works because the listeners hold no state and only read the
		// clicked item's text.
		newFile.addActionListener(new fileActionListener());
		openFile.addActionListener(new fileActionListener());
		save.addActionListener(new fileActionListener());
		saveOfName.addActionListener(new fileActionListener());
		pdf.addActionListener(new fileActionListener());
		print.addActionListener(new fileActionListener());
		closeFile.addActionListener(new fileActionListener());
		exit.addActionListener(new fileActionListener());
		file.add(newFile);
		file.add(openFile);
		file.add(save);
		file.add(saveOfName);
		file.add(pdf);
		file.add(print);
		file.add(closeFile);
		file.add(exit);
		// 編集
		JMenuItem undo = new JMenuItem("元に戻す　　　Ctrl+Z");
		JMenuItem redo = new JMenuItem("やり直し　　　Ctrl+Y");
		JMenuItem cut = new JMenuItem("切り取り　　　Ctrl+X");
		JMenuItem copy = new JMenuItem("コピー　　　　Ctrl+C");
		JMenuItem paste = new JMenuItem("貼り付け　　　Ctrl+V");
		undo.addActionListener(new editActionListener());
		redo.addActionListener(new editActionListener());
		cut.addActionListener(new editActionListener());
		copy.addActionListener(new editActionListener());
		paste.addActionListener(new editActionListener());
		edit.add(undo);
		edit.add(redo);
		edit.addSeparator();
		edit.add(cut);
		edit.add(copy);
		edit.add(paste);
		// 検索
		JMenuItem strSearch = new JMenuItem("検索          Ctrl+F");	//文字検索
		JMenuItem convert = new JMenuItem("置換         Ctrl+R");	//文字置換
		strSearch.addActionListener(new searchActionListener());
		convert.addActionListener(new searchActionListener());
		search.add(strSearch);
		search.add(convert);
		setJMenuBar(menuBar);
		/**** ポップアップメニュー ****/
		popup = new JPopupMenu();	//ポップアップメニュー
		// The popup labels are padded with ASCII spaces, which editActionListener strips before
		// matching; the two popup save items reuse the file menu labels exactly, so
		// fileActionListener matches them unchanged.
		JMenuItem pUndo = new JMenuItem("元に戻す　　　                        Ctrl+Z");
		JMenuItem pRedo = new JMenuItem("やり直し　　　                        Ctrl+Y");
		JMenuItem pCut = new JMenuItem("切り取り　　　                        Ctrl+X");
		JMenuItem pCopy = new JMenuItem("コピー　　　　                        Ctrl+C");
		JMenuItem pPaste = new JMenuItem("貼り付け　　                        　Ctrl+V");
		JMenuItem pSave = new JMenuItem("上書き保存(*.txt)　　　　　Ctrl+S");	// 上書き保存
		JMenuItem pSaveOfName = new JMenuItem("名前を付けて保存(*.txt)　　Ctrl+S");	//名前を付けてファイルを保存
		pUndo.addActionListener(new editActionListener());
		pRedo.addActionListener(new editActionListener());
		pCut.addActionListener(new editActionListener());
		pCopy.addActionListener(new editActionListener());
		pPaste.addActionListener(new editActionListener());
		pSave.addActionListener(new fileActionListener());
		pSaveOfName.addActionListener(new fileActionListener());
		popup.add(pUndo);
		popup.add(pRedo);
		popup.addSeparator();
		popup.add(pCut);
		popup.add(pCopy);
		popup.add(pPaste);
		popup.addSeparator();
		popup.add(pSave);
		popup.add(pSaveOfName);
		/**** 画像設定 *****/
		File background = new File("Images/DSC_0096.jpg");
		// ImageViewport is given the background file and becomes the scroll pane's viewport with
		// the pane as its view; the pane and viewport are both non-opaque so whatever the viewport
		// paints can show behind the text.
		ImageViewport viewport = new ImageViewport(background);
		viewport.setView(tp);	//ビューポートにJTextPaneを設定
		viewport.setOpaque(false);		//ビューポートを透明に設定
		scroll = new JScrollPane();	//JScrollPaneのインスタンス生成
		scroll.setViewport(viewport);	//ImageViewportをスクロールペインに設定
		Container cnt = getContentPane();
		cnt.add(scroll);
		this.addWindowListener(new cydenoWindowListener());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);	//終了はcydenoWindowListenerで行う
		ImageIcon icon = new ImageIcon("Images/喜びアイコン.png");
		this.setIconImage(icon.getImage());	//ウィンドウアイコン変更
		tp.addKeyListener(new hteKeyListener());	//ファイル関連ショートカットキーのリスナ登録
		// Both press and release are checked for the popup trigger because platforms differ on
		// which of the two raises it.
		tp.addMouseListener(new hteMouseListener());
		Document doc = tp.getDocument();
		// Every document change, typed or made through setText by Open, New, Close or Replace,
		// reaches um through this listener.
		doc.addUndoableEditListener(new hteUndoableEditListener());
		setSize(800, 450);
		setVisible(true);
		setResizable(true);
	}

	/**
	 * ウィンドウリスナ---cydeno_2クラス用
	 *
	 */
	private class cydenoWindowListener extends WindowAdapter{
		/**
		 * The window close asks only yes or no, with no cancel, and the program exits afterward
		 * unless a save was asked for and not made.
		 */
		@Override
		public void windowClosing(WindowEvent e){
			//保存済みのデータと差分があるか否かで判定
			if (!tp.getText().equals(saveData)) {	//変更があるとき
				 int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_OPTION);
				 // A dialog dismissed with its window control returns CLOSED_OPTION, which matches
				 // no case, so the program then exits as it does on No.
				 switch(ret){
				 case JOptionPane.YES_OPTION:
					 // Save.saveOfName and Save.save change saveData only after a write, so the
					 // recheck below still finds a difference when the name dialog was cancelled
					 // or the write failed, and the window stays open.
					 if(filePath == null)
						 Save.saveOfName();
					 else
						 Save.save();
					 if(!tp.getText().equals(saveData))	//保存されなかったとき
						 return;
					 break;
				 case JOptionPane.NO_OPTION:
				 }
				 tp.removeAll();
			}
			tp.setText("");
			setTitle(hteTitle);
			filePath = null;
			System.exit(0);
		}
	}

	/**
	 * キーリスナ---ファイル関係のショートカットキー
	 *
	 */
	private class hteKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e){
			// The dedicated copy, cut and paste keys act at once; any other key is handled only
			// while Ctrl is held, and is matched by its key text.
			int keyCode = e.getKeyCode();
			switch(keyCode){
			case KeyEvent.VK_COPY: {
				tp.copy();
				break;
			}
			case KeyEvent.VK_CUT: {
				tp.cut();
				break;
			}
			case KeyEvent.VK_PASTE: {
				tp.paste();
				break;
			}
			default: {
				int modifiers = e.getModifiersEx();
				if((modifiers & KeyEvent.CTRL_DOWN_MASK) != 0){
					// getKeyText gives the key's display name, so a letter key yields its capital
					// letter, for example VK_N gives "N"; other keys yield names that match no
					// case and are ignored.
					String keyName = KeyEvent.getKeyText(keyCode);
					switch(keyName){
					case "N": {
						// Same flow as the 新規 menu item: there is no Cancel, and a cancelled or
						// failed save returns with the text kept.
						if(!tp.getText().equals(saveData)){
							int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_OPTION);
							switch(ret){
							case JOptionPane.YES_OPTION:
								if(filePath == null)
									 Save.saveOfName();
								 else
									 Save.save();
								 if(!tp.getText().equals(saveData))	//保存されなかったとき
									 return;
								 break;
							case JOptionPane.NO_OPTION:
							}
						}
						tp.setText("");
						setTitle(hteTitle);
						filePath = null;
						saveData = "";
						break;
					}
					case "O": {
						JFileChooser fc = new JFileChooser();
						FileFilter fileFilter = new FileNameExtensionFilter("TXTファイル(*.txt)", "txt");
						fc.setFileFilter(fileFilter);	//ファイル種類を限定
						int selected = fc.showOpenDialog(null);	//開くダイアログを表示
						if(selected == JFileChooser.APPROVE_OPTION){
							File file = fc.getSelectedFile();
							BufferedReader br = null;
							try{
								br = new BufferedReader(new FileReader(file));
								StringBuffer sb = new StringBuffer();
								String dat;
								// readLine drops each line terminator and one '\n' is appended per
								// line, so CRLF text arrives as LF and any non-empty file ends
								// with '\n'; for example "a\r\nb" becomes "a\nb\n".
								while((dat = br.readLine()) != null){
									sb.append(dat+'\n');
								}
								tp.setText(sb.toString());	//JTextPaneに文字列をセット
							} catch(IOException ex){
								ex.printStackTrace();
								break;	//読めなかったときは開く前のまま
							} finally {
								try{
									if(br != null)
										br.close();
								} catch(IOException ex){
									ex.printStackTrace();
								}
							}
							filePath = file.toPath();	//ファイルのパスを変数に代入
							setTitle(hteTitle + ":" + filePath);	//タイトルバーにファイルパスを表示
							// saveData is taken after setText so the freshly opened text counts as
							// unchanged.
							saveData = tp.getText();
						}
						break;
					}
					case "S": {
						if(filePath == null){
							if(Save.saveOfName())
								setTitle(hteTitle + ":" + filePath);	//タイトルバーにファイルパスを表示
						} else {
							Save.save();
						}
						break;
					}
					case "D": {
						// Index 4 is the PDF item's position in the ファイル menu as built in the
						// constructor, so reordering that menu changes what Ctrl+D does.
						getJMenuBar().getMenu(0).getItem(4).doClick();	//PDF出力メニューと同じ処理
						break;
					}
					case "P": {
						 // Repeats the 印刷 menu action: the attribute set preselects options in the
						 // print dialog, and the job runs only if the user confirms the dialog.
						 PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
						 aset.add(new Copies(1));	//印部数を設定
						 aset.add(MediaSizeName.ISO_A4);	// A4サイズ紙
						 aset.add(Sides.DUPLEX);	//両面
						 aset.add(Chromaticity.MONOCHROME);	//白黒
						 PrinterJob pj = PrinterJob.getPrinterJob();
						 // htePrintable takes the pane's lines when it is constructed, so edits
						 // made after this point do not reach this job.
						 pj.setPrintable(new htePrintable());
						 if(pj.printDialog(aset))
							 try{
								 pj.print(aset);
							 } catch(PrinterException ex){
								 ex.printStackTrace();
								 JOptionPane.showMessageDialog(dp, "印刷に失敗しました！！", "印刷失敗", JOptionPane.ERROR_MESSAGE);
							 }
						 break;
					}
					case "F": {
						// Only one find/replace dialog exists at a time; while one is open this
						// key does nothing, not even switch tabs.
						if(sd != null)
							break;
						else {
							selectedTab = 0;	//検索タブの選択
							sd = new SearchDialog(dp);
							sd.addWindowListener(new SDialogWindowListener());
							sd.setVisible(true);
							break;
						}
					}
					case "R": {
						if(sd != null)
							break;
						else {
							selectedTab = 1;	//置換タブの選択
							sd = new SearchDialog(dp);
							sd.addWindowListener(new SDialogWindowListener());
							sd.setVisible(true);
							break;
						}
					}
					case "Z": {
						// The canUndo and canRedo checks matter because UndoManager throws when
						// asked to undo or redo with nothing available.
						if(!um.canUndo())
							break;
						else
							um.undo();	//最後の変更を元に戻す
						break;
					}
					case "Y": {
						if(!um.canRedo())
							break;
						else
							um.redo();	//元に戻した変更をやり直す
						break;
					}
					case "E": {
						// Unlike New, Close offers Cancel, which returns with nothing changed; Yes
						// goes on only when the save went through, and No discards the changes.
						if(!tp.getText().equals(saveData)){
							int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_CANCEL_OPTION);
							switch(ret){
							case JOptionPane.YES_OPTION:
								if(filePath == null)
									 Save.saveOfName();
								 else
									 Save.save();
								 if(!tp.getText().equals(saveData))	//保存されなかったとき
									 return;
								 break;
							case JOptionPane.NO_OPTION:
								break;
							case JOptionPane.CANCEL_OPTION:
								return;
							}
							tp.removeAll();
						}
						tp.setText("");
						setTitle(hteTitle);
						filePath = null;
						saveData = "";
						break;
					}
					case "Q": {
						// Same confirmation as Close, ending the program instead of clearing the
						// pane.
						if(!tp.getText().equals(saveData)){
							int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_CANCEL_OPTION);
							switch(ret){
							case JOptionPane.YES_OPTION:
								if(filePath == null)
									 Save.saveOfName();
								 else
									 Save.save();
								 if(!tp.getText().equals(saveData))	//保存されなかったとき
									 return;
								 break;
							case JOptionPane.NO_OPTION:
								break;
							case JOptionPane.CANCEL_OPTION:
								return;
							}
							tp.removeAll();
						}
						System.exit(0);
						break;
					}
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * マウスリスナ----リスナ内クラス
	 *
	 */
	private class hteMouseListener implements MouseListener{
		/** マウスクリックを検出 **/
		@Override
		public void mouseClicked(MouseEvent e) {}

		/** マウスクリック開始を検出 **/
		@Override
		public void mousePressed(MouseEvent e) {
			if(e.isPopupTrigger()){
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/** マウスクリック終了を検出 **/
		@Override
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()){
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/** マウスがコンポーネントに入ったの検出 **/
		@Override
		public void mouseEntered(MouseEvent e) {}

		/** マウスがコンポーネントから出たのを検出 **/
		@Override
		public void mouseExited(MouseEvent e) {}
	}

	/**
	 * リスナ----JTextPaneの変更後のアンドゥを格納
	 *
	 */
	private class hteUndoableEditListener implements UndoableEditListener{
		/** 編集をアンドゥマネージャに登録 */
		@Override
		public void undoableEditHappened(UndoableEditEvent e){
			// Each event's edit is recorded as its own undo step, whether it came from typing or
			// from setText.
			um.addEdit(e.getEdit());	//アンドゥ用の編集を登録
		}
	}

	/**
	 * メニューアクションリスナ---編集メニュー用
	 *
	 */
	private class editActionListener implements ActionListener{
		/** アクション検出 **/
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only JMenuItem objects are registered with this listener, so the cast holds.
			JMenuItem item = (JMenuItem)e.getSource();
			// Menu actions are dispatched on the item's visible text without its ASCII spaces, so the
			// popup labels padded with ASCII spaces reach the same cases as the 編集 menu's labels.
			switch(item.getText().replace(" ", "")){
			case "コピー　　　　Ctrl+C":{
				tp.copy();
				break;
			}
			case "切り取り　　　Ctrl+X": {
				tp.cut();
				break;
			}
			case "貼り付け　　　Ctrl+V":{
				tp.paste();
				break;
			}
			case "元に戻す　　　Ctrl+Z": {
				if(!um.canUndo())
					break;
				else
					um.undo();	//最後の変更を元に戻す
				break;
			}
			case "やり直し　　　Ctrl+Y": {
				if(!um.canRedo())
					break;
				else
					um.redo();	//元に戻した変更をやり直す
				break;
			}
			}
		}
	}

	/**
	 * メニューアクションリスナ----ファイルメニュー用
	 *
	 */
	private class fileActionListener implements ActionListener{
		/** アクション検出 **/
		@Override
		public void actionPerformed(ActionEvent e) {
			// Matched on the full label text, spaces included; the popup save items carry
			// identical labels and land on the same cases.
			JMenuItem item = (JMenuItem)e.getSource();
			switch(item.getText()){
			case "新規　　　　　  　　　　　Ctrl+N":	//ファイルの新規作成
				if(!tp.getText().equals(saveData)){
					int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_OPTION);
					switch(ret){
					case JOptionPane.YES_OPTION:
						if(filePath == null)
							 Save.saveOfName();
						 else
							 Save.save();
						 if(!tp.getText().equals(saveData))	//保存されなかったとき
							 return;
						 break;
					case JOptionPane.NO_OPTION:
					}
				}
				// As with 閉じる, the document is cleared after the check, and resetting filePath
				// makes the next save ask for a file name.
				tp.setText("");
				setTitle(hteTitle);	//ファイルパスを表示しない
				filePath = null;
				saveData = "";
				break;
			// With no file yet, overwrite falls back to the name dialog, and the title shows the
			// path only after that named save succeeds.
			case "上書き保存(*.txt)　　　　　Ctrl+S": {	//既存ファイルに上書き保存
				if(filePath == null){
					if(Save.saveOfName())
						setTitle(hteTitle + ":" + filePath);	//タイトルバーにファイルパスを表示
				} else {
					Save.save();
				}
				break;
			}
			// Always asks for a name, even when a file is open, and the chosen file becomes the
			// target of later overwrite saves.
			case "名前を付けて保存(*.txt)　　Ctrl+S":{
				if(Save.saveOfName())
					setTitle(hteTitle + ":" + filePath);	//タイトルバーにファイルパスを表示
				break;
			}
			case "PDF出力                                      Ctrl+D":{
				JFileChooser fc = new JFileChooser();
				FileFilter fileFilter = new FileNameExtensionFilter("PDFファイル(*.pdf)", "pdf");
				fc.setFileFilter(fileFilter);
				int selected = fc.showSaveDialog(null);	//保存ダイアログを表示
				if(selected == JFileChooser.APPROVE_OPTION){
					File file = fc.getSelectedFile();
					//PDFの作成
					PDDocument document = new PDDocument();	//PDFドキュメントの作成
					// One page is created first and more are added as lines overflow; the document
					// is closed after saving, or closed quietly on either failure.
					PDPage page = new PDPage();	//PDFのページ作成
					document.addPage(page);
					try{
						// The font file is read relative to the working directory and embedded as
						// a Type0 font; a missing file, or a character the font cannot show,
						// raises an exception that reaches the failure dialog.
						PDFont font = PDType0Font.load(document, new File("ipaexg.ttf"));
						PDPageContentStream contentStream = new PDPageContentStream(document, page);
						contentStream.beginText();
						contentStream.setFont(font, 12);
						// Text starts 5 points from the left and 15 below the top, because PDF
						// coordinates grow upward from the bottom edge.
						contentStream.newLineAtOffset(5, page.getMediaBox().getHeight() - 15);
						// Lines are split on '\n' with any '\r' before it, since the font has no glyph
						// for '\r'.
						String[] data = tp.getText().split("\r?\n");
						// rowCnt is the 1-based number of the line about to be written on the
						// current page.
						int rowCnt = 1;
						for(String dat: data){
							// A new page starts once 18 points per line would pass the page
							// height: for a media box 792 points tall, 18*44 is 792, so 44 lines
							// fit and the 45th opens a new page.
							if(18*rowCnt > page.getMediaBox().getHeight()){
								contentStream.endText();
								contentStream.close();
								page = new PDPage();	//新たなページ生成
								document.addPage(page);
								contentStream = new PDPageContentStream(document, page);
								contentStream.beginText();
								contentStream.setFont(font, 12);
								contentStream.newLineAtOffset(5, page.getMediaBox().getHeight() - 15);	//初期設定と同じ
								rowCnt = 1;
							}
							// The first line of each page sits at the start offset and later ones
							// move down by the 18-point leading; the leading is set on each new
							// content stream before its first newLine needs it.
							if(rowCnt != 1)
								contentStream.newLine();	//改行処理
							contentStream.setLeading(18.0);
							contentStream.showText(dat);
							rowCnt++;
						}
						contentStream.endText();
						contentStream.close();
					} catch(Exception ex){
						ex.printStackTrace();
						JOptionPane.showMessageDialog(dp, "PDF作成に失敗しました！！", "PDF作成失敗", JOptionPane.ERROR_MESSAGE);
						IOUtils.closeQuietly(document);	//PDFドキュメントを解放
						break;
					}
					try{
						// The file is written only after every line has been placed, and a failure
						// here gets its own message.
						document.save(file.getPath());
						document.close();
					} catch(Exception ex){
						ex.printStackTrace();
						JOptionPane.showMessageDialog(dp, "PDF出力に失敗しました！！", "PDF出力失敗", JOptionPane.ERROR_MESSAGE);
						IOUtils.closeQuietly(document);	//PDFドキュメントを解放
					}
				}
				break;
			}
			case "印刷                                             Ctrl+P":{
				 PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
				 aset.add(new Copies(1));	//印部数を設定
				 aset.add(MediaSizeName.ISO_A4);	// A4サイズ紙
				 aset.add(Sides.DUPLEX);	//両面
				 aset.add(Chromaticity.MONOCHROME);	//白黒
				 PrinterJob pj = PrinterJob.getPrinterJob();
				 pj.setPrintable(new htePrintable());	//Printableを使った印刷
				 if(pj.printDialog(aset))
					 try{
						 pj.print(aset);
					 } catch(PrinterException ex){
						 ex.printStackTrace();
						 JOptionPane.showMessageDialog(dp, "印刷に失敗しました！！", "印刷失敗", JOptionPane.ERROR_MESSAGE);
					 }
				break;
			}
			case "開く　　　　　  　　　　　Ctrl+O":{	//開くダイアログ
				JFileChooser fc = new JFileChooser();
				FileFilter fileFilter = new FileNameExtensionFilter("TXTファイル(*.txt)", "txt");
				fc.setFileFilter(fileFilter);	//ファイル種類を限定
				int selected = fc.showOpenDialog(null);	//開くダイアログを表示
				// Same reading as the Ctrl+O shortcut: lines come back joined with '\n', and a
				// read that fails leaves the pane unchanged.
				if(selected == JFileChooser.APPROVE_OPTION){
					File file = fc.getSelectedFile();
					BufferedReader br = null;
					try{
						br = new BufferedReader(new FileReader(file));
						StringBuffer sb = new StringBuffer();
						String dat;
						while((dat = br.readLine()) != null){
							sb.append(dat+'\n');
						}
						tp.setText(sb.toString());	//JTextPaneに文字列をセット
					} catch(IOException ex){
						ex.printStackTrace();
						break;	//読めなかったときは開く前のまま
					} finally {
						try{
							if(br != null)
								br.close();
						} catch(IOException ex){
							ex.printStackTrace();
						}
					}
					// filePath and the title are set only when the file was read.
					filePath = file.toPath();	//ファイルのパスを変数に代入
					setTitle(hteTitle + ":" + filePath);	//タイトルバーにファイルパスを表示
					// Baseline taken from the pane after setText, so the opened file counts as
					// unchanged.
					saveData = tp.getText();
				}
				break;
			}
			case "閉じる　　　  　　　　　　Ctrl+E":{	//閉じる
				if(!tp.getText().equals(saveData)){	//変更があるとき
					// Cancel returns with the document kept; Yes continues only when the save
					// succeeded, and No discards the changes.
					int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_CANCEL_OPTION);
					switch(ret){
					case JOptionPane.YES_OPTION:
						if(filePath == null)
							 Save.saveOfName();
						 else
							 Save.save();
						 if(!tp.getText().equals(saveData))	//保存されなかったとき
							 return;
						 break;
					case JOptionPane.NO_OPTION:
						break;
					case JOptionPane.CANCEL_OPTION:
						return;
					}
					tp.removeAll();
				}
				tp.setText("");
				setTitle(hteTitle);	//ファイルパスを表示しない
				filePath = null;	//ファイルパス消去
				saveData = "";
				break;
			}
			case "終了　　　　　　　　　  　Ctrl+Q":{	//Exit
				// Same confirmation as Close, ending the program instead of clearing the pane.
				if(!tp.getText().equals(saveData)){	//変更があるとき
					int ret = JOptionPane.showConfirmDialog(tp, "文書を保存しますか？", "メッセージ", JOptionPane.YES_NO_CANCEL_OPTION);
					switch(ret){
					case JOptionPane.YES_OPTION:
						if(filePath == null)
							 Save.saveOfName();
						 else
							 Save.save();
						 if(!tp.getText().equals(saveData))	//保存されなかったとき
							 return;
						 break;
					case JOptionPane.NO_OPTION:
						break;
					case JOptionPane.CANCEL_OPTION:
						return;
					}
					tp.removeAll();
				}
				System.exit(0);
				break;
			}
			}
		}
	}

	/**
	 * 印刷用
	 *
	 */
	private class htePrintable implements Printable{
		/** 出力文字データ配列 */
		private final String[] data = tp.getText().split("\n");
		/**
		 * Each call finds its first line from pageNo, so the print system may ask for a page more
		 * than once and in any order.
		 */
		@Override
		public int print(Graphics g, PageFormat pageFormat, int pageNo) throws PrinterException {
			// The lines were captured when this object was built; split on '\n' drops trailing
			// empty entries, so blank lines at the very end print nothing.
			g.setColor(Color.BLACK);
			g.setFont(new Font("Default", Font.PLAIN, 12));
			// Drawing is shifted to the printable area's origin, so the coordinates below are
			// relative to the margins.
			g.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
			int rowCnt = 0;
			printLineIndex = pageNo * (int)Math.ceil(pageFormat.getImageableHeight() / 18);	//このページの最初の行
			while(data.length > printLineIndex && pageFormat.getImageableHeight() > rowCnt*18){
				// Each baseline sits 10 points down plus 18 per row, 5 points in from the left
				// margin.
				g.drawString(data[printLineIndex], 5, 10+18*rowCnt);
				rowCnt++;
				printLineIndex++;
			}
			// A page index past the last line draws nothing and returns NO_SUCH_PAGE, which tells
			// the print system the document has ended.
			if(rowCnt > 0)
				//Printableインターフェースの仕様定数
				return Printable.PAGE_EXISTS;
			else
				return Printable.NO_SUCH_PAGE;
		}
	}

	/**
	 * セーブ----保存用クラス
	 *
	 */
	private static class Save{
		/**
		 *  変更データを既存ファイルに保存
		 */
		public static void save() {
			// filePath must be non-null here; every caller checks it and sends the no-file case to
			// saveOfName instead.
			File file = new File(filePath.toUri());
			PrintWriter pw = null;
			try{
				// FileWriter replaces the file's contents and uses the platform default charset,
				// the same charset FileReader uses when a file is opened.
				pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
				// The pane text is written as it is, so open then save leaves the file unchanged.
				pw.print(tp.getText());
			} catch(IOException e){
				e.printStackTrace();
				return;	//保存できなかったときは変更ありのまま
			} finally {
				if(pw != null)
					pw.close();
			}
			// saveData is updated only when the file was opened for writing.
			saveData = tp.getText();
		}

		/**
		 * ファイルの保存ダイアログからの名前付き保存処理
		 * @return 保存がされたか否か
		 */
		public static boolean saveOfName(){
			// Returns true only when a file was chosen and opened for writing; cancelling returns
			// false and leaves filePath and saveData as they were.
			JFileChooser fc = new JFileChooser();
			FileFilter fileFilter = new FileNameExtensionFilter("TXTファイル(*.txt)", "txt");
			fc.setFileFilter(fileFilter);	//ファイル種類を限定
			int selected = fc.showSaveDialog(null);	//保存ダイアログを表示
			if(selected == JFileChooser.APPROVE_OPTION){
				File file = fc.getSelectedFile();
				PrintWriter pw = null;
				try{
					// The chosen name is used as typed; the extension filter only limits what the
					// dialog lists.
					pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
					pw.print(tp.getText());
				} catch(IOException e){
					e.printStackTrace();
					return false;	//保存できなかった
				} finally {
					if(pw != null)
						pw.close();
				}
				// filePath switches to the new file only after the write, so it becomes the target
				// of later overwrite saves.
				filePath = file.toPath();
				saveData = tp.getText();
				return true;
			}
			return false;
		}

	}

	/**
	 * メニューアクションリスナ---検索・置換メニュー用
	 *
	 */
	private class searchActionListener implements ActionListener{
		/** アクション検出 **/
		@Override
		public void actionPerformed(ActionEvent e) {
			// Mirrors Ctrl+F and Ctrl+R: the tab index is set first because the dialog constructor
			// reads it.
			JMenuItem item = (JMenuItem)e.getSource();
			switch(item.getText()){
			case "検索          Ctrl+F": {
				if(sd != null)
					break;
				else {
					selectedTab = 0;	//検索タブの選択
					sd = new SearchDialog(dp);
					sd.addWindowListener(new SDialogWindowListener());
					sd.setVisible(true);
					break;
				}
			}
			case "置換         Ctrl+R": {
				if(sd != null)
					break;
				else {
					selectedTab = 1;	//置換タブの選択
					sd = new SearchDialog(dp);
					sd.addWindowListener(new SDialogWindowListener());
					sd.setVisible(true);
					break;
				}
			}
			}
		}
	}

	/**
	 * 検索・置換用入力ダイアログ
	 *
	 */
	private class SearchDialog extends JDialog{
		private static final long	serialVersionUID	= 1L;

		/**
		 * Builds both tabs each time and points the outer searchText, reSearchText and replaceText
		 * fields at this dialog's inputs, which the button listeners then read.
		 */
		public SearchDialog(JFrame owner){
			super(owner);
			JTabbedPane tab = new JTabbedPane();
			JPanel searchPanel = new JPanel();
			JLabel searchLabel = new JLabel("検索：");
			searchText = new JTextField("", 10);
			JButton searchButton = new JButton("検索");
			searchButton.addActionListener(new SDialogButtonListener() );
			searchPanel.add(searchLabel);
			searchPanel.add(searchText);
			searchPanel.add(searchButton);
			JPanel replacePanel = new JPanel();
			JLabel reSearchLabel = new JLabel("検索文字列：");
			reSearchText = new JTextField("", 10);
			JLabel replaceLabel = new JLabel("置換文字列：");
			replaceText = new JTextField("", 10);
			JButton replaceButton = new JButton("置換");
			replaceButton.addActionListener(new RDialogButtonListener());
			replacePanel.add(reSearchLabel);
			replacePanel.add(reSearchText);
			replacePanel.add(replaceLabel);
			replacePanel.add(replaceText);
			replacePanel.add(replaceButton);
			tab.addTab("検索", searchPanel);
			tab.addTab("置換", replacePanel);
			// selectedTab must already be set by the caller before construction.
			tab.setSelectedIndex(selectedTab);
			Container cnt = getContentPane();
			cnt.add(tab);
			setTitle("検索/置換");
			setSize(250, 150);
			setLocationRelativeTo(dp);
			// The dialog is modeless, so editing continues in the main window while it is open.
			setVisible(true);
			setResizable(false);
		}
	}

	/**
	 * SearchDialogクラス用のリスナ
	 *
	 */
	private class SDialogWindowListener extends WindowAdapter{
		@Override
		public void windowClosing(WindowEvent e){
			// windowClosing fires when the dialog's close control is used; clearing sd lets the
			// next Ctrl+F, Ctrl+R or menu action build a new dialog.
			sd = null;	//ダイアログを閉じてダイアログインスタンスをnullに
		}
	}

	/**
	 * SearchDialogクラス用のボタンリスナ（検索）
	 *
	 */
	private class SDialogButtonListener implements ActionListener{
		/** アクション検出 **/
		@Override
		public void actionPerformed(ActionEvent e) {
			String sText = searchText.getText();	//検索文字
			String str = tp.getText();
			int cIndex = tp.getCaretPosition();
			str = str.replace("\r", "");	//'\r'文字が原因でずれあり→除去
			// The search runs forward from the caret and does not wrap, so a match only before the
			// caret reports not found; an empty search string matches at the caret and selects
			// nothing.
			int index = str.indexOf(sText, cIndex);
			if(index == -1){
				JOptionPane.showMessageDialog(dp, "対象が見つかりませんでした。", "見つかりません", JOptionPane.ERROR_MESSAGE);
			}
			else {
				// Leaving the caret after the match makes the next press find the next occurrence:
				// in "abab" with the caret at 0, "ab" selects 0 to 2, and the next press selects 2
				// to 4.
				tp.setCaretPosition(index + sText.length());	//該当文字の作業カーソルを移動
				tp.select(index, index + sText.length());	//文字検索成功で該当部分を選択
			}
		}
	}

	/**
	 * SearchDialogクラス用のボタンリスナ（置換）
	 *
	 */
	private class RDialogButtonListener implements ActionListener{
		/** アクション検出 **/
		@Override
		public void actionPerformed(ActionEvent e) {
			String sText = reSearchText.getText();	//検索文字
			String rText = replaceText.getText();	//置換文字
			String str = tp.getText();
			// String.replace swaps every literal occurrence at once, with no regex meaning; an
			// empty search string would insert the replacement between every character.
			if(sText.isEmpty())
				return;	//検索文字が空のときは置換しない
			// The new text goes in through setText, which the document records as edits, so undo
			// can bring back the text as it was before the replace.
			str = str.replace(sText, rText);	//処理文字の置換
			tp.setText(str);
		}
	}
}
