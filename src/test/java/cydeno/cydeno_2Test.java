/*
 * Drives the editor frame through its menus, Ctrl key shortcuts and dialogs, then checks the pane
 * text, the title, the files written and the PDF output. start runs main once, and every test
 * shares the frame and pane it leaves in static fields, which get and set reach by reflection.
 * Before each test, reset stops any waiting dialog answer, copies the pane text into saveData,
 * clicks close and shuts the search dialog. A modal dialog is answered by a Timer that answer arms
 * before the click that opens it, while edt runs each step on the event thread.
 */
package cydeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * エディタのテスト。フレームは静的な状態を持つので、起動は一度だけ行う（Xvfb上で実行）。
 */
public class cydeno_2Test {
	/**
	 * Title expected with no file open; tests compare against it after new or close to show the
	 * path was dropped.
	 */
	private static final String TITLE = "ハッピーテキストエディタ～Sky～";
	/**
	 * Read from cydeno_2's static field after main, so all tests act on the same frame.
	 */
	private static cydeno_2 dp;
	private static JTextPane tp;
	/** 答えるダイアログを待っているTimer */
	private static Timer pending;

	/**
	 * A fresh folder per test, so files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		cydeno_2.main(new String[0]);
		// A null owner reads a static field.
		dp = (cydeno_2)get(null, "dp");
		tp = (JTextPane)get(null, "tp");
	}

	/** 前のテストの文書を閉じ、検索ダイアログを閉じる */
	@Before
	public void reset() throws Exception {
		// A Timer left armed by the previous test could otherwise answer a dialog in this one.
		edt(() -> {
			if(pending != null)
				pending.stop();
			set("saveData", tp.getText());
			item(0, 6).doClick();	//閉じる
			JDialog sd = (JDialog)get(null, "sd");
			if(sd != null){
				// The close event runs the dialog's own closing handling first; dispose then
				// removes the window.
				sd.dispatchEvent(new WindowEvent(sd, WindowEvent.WINDOW_CLOSING));
				sd.dispose();
			}
		});
	}

	@Test
	public void startShowsFrameWithMenusAndPane() throws Exception {
		assertTrue(dp.isShowing());
		assertEquals(TITLE, dp.getTitle());
		JMenuBar bar = dp.getJMenuBar();
		assertEquals("ファイル", bar.getMenu(0).getText());
		assertEquals("編集", bar.getMenu(1).getText());
		assertEquals("検索", bar.getMenu(2).getText());
		assertTrue(tp.getParent() instanceof ImageViewport);
		// A text file given to ImageViewport must raise IOException.
		assertThrows(IOException.class, () -> new ImageViewport(file("画像ではない")));
	}

	@Test
	public void openLoadsLinesAndPath() throws Exception {
		File f = file("一行目\nline 2\n三行目\n");
		open(f);
		assertEquals("一行目\nline 2\n三行目\n", tp.getText());
		assertTrue(dp.getTitle().endsWith(f.getPath()));
		// none.txt is never created, so the open fails and the text and title must stay as before.
		open(new File(tmp.getRoot(), "none.txt"));	//読めないファイルでは何も変わらない
		assertEquals("一行目\nline 2\n三行目\n", tp.getText());
		assertTrue(dp.getTitle().endsWith(f.getPath()));
	}

	@Test
	public void saveWritesPaneTextAndKeepsUnchangedFile() throws Exception {
		File f = file("a\nb\n");
		open(f);
		// Types x at the start and saves through file menu item 2, giving "xa\nb\n" on disk.
		edt(() -> { tp.setCaretPosition(0); tp.replaceSelection("x"); item(0, 2).doClick(); });
		assertEquals("xa\nb\n", read(f));
		open(f);
		// Saving an unchanged reopened file leaves its content the same.
		edt(() -> item(0, 2).doClick());
		assertEquals("xa\nb\n", read(f));
		edt(() -> tp.replaceSelection("y"));
		// Replacing the file with a folder makes the next save fail; saveData must then not take
		// the new text.
		assertTrue(f.delete() && f.mkdir());	//書き込めない場所
		edt(() -> item(0, 2).doClick());
		assertFalse(tp.getText().equals(get(null, "saveData")));
	}

	@Test
	public void saveAsWritesChosenFileOrNothingOnCancel() throws Exception {
		File f = new File(tmp.getRoot(), "out.txt");
		edt(() -> tp.setText("名前\n付き"));
		choose(f);
		edt(() -> item(0, 3).doClick());
		assertEquals("名前\n付き", read(f));
		assertTrue(dp.getTitle().endsWith(f.getPath()));
		File g = new File(tmp.getRoot(), "none.txt");
		// A file is selected and then cancelled, so nothing may be written.
		answer(JFileChooser.class, fc -> { fc.setSelectedFile(g); fc.cancelSelection(); });
		edt(() -> item(0, 3).doClick());
		assertFalse(g.exists());
		// The folder does not exist, so the save fails and the title and saveData keep the last
		// good save.
		choose(new File(tmp.getRoot(), "no/out.txt"));	//ないフォルダ
		edt(() -> { tp.setText("別"); item(0, 3).doClick(); });
		assertTrue(dp.getTitle().endsWith(f.getPath()));
		assertEquals("名前\n付き", get(null, "saveData"));
	}

	@Test
	public void newClearsDocumentAndForgetsPath() throws Exception {
		File f = file("a\nb\n");
		open(f);
		// No answer is armed here, so new on an unchanged document must finish without waiting on
		// a dialog.
		edt(() -> item(0, 0).doClick());	//変更なしの新規
		assertEquals("", tp.getText());
		open(f);
		edt(() -> tp.replaceSelection("zzz"));
		press(JOptionPane.NO_OPTION);
		edt(() -> item(0, 0).doClick());
		assertEquals("", tp.getText());
		assertEquals(TITLE, dp.getTitle());
		List<JFileChooser> asked = new ArrayList<>();
		edt(() -> tp.setText("zzz"));
		// After new the path is gone, so save must open exactly one chooser, and cancelling leaves
		// f untouched.
		answer(JFileChooser.class, fc -> { asked.add(fc); fc.cancelSelection(); });
		edt(() -> item(0, 2).doClick());
		assertEquals(1, asked.size());
		assertEquals("a\nb\n", read(f));
		press(JOptionPane.YES_OPTION);
		answer(JFileChooser.class, fc -> fc.cancelSelection());
		// YES asks to save first; cancelling that chooser cancels new too, so the text stays.
		edt(() -> item(0, 0).doClick());	//保存を取り消した新規
		assertEquals("zzz", tp.getText());
	}

	@Test
	public void closeCancelKeepsTextAndNoClears() throws Exception {
		open(file("a\n"));
		edt(() -> tp.setText("abc"));
		press(JOptionPane.CANCEL_OPTION);
		edt(() -> item(0, 6).doClick());
		assertEquals("abc", tp.getText());
		press(JOptionPane.NO_OPTION);
		edt(() -> item(0, 6).doClick());
		assertEquals("", tp.getText());
		assertEquals(TITLE, dp.getTitle());
		// Close also clears the static filePath.
		assertEquals(null, get(null, "filePath"));
	}

	@Test
	public void ctrlDWritesPdfOverTwoPages() throws Exception {
		StringBuilder sb = new StringBuilder();
		for(int i = 1; i <= 50; i++)
			sb.append("日本語の行 " + i + "\n");
		File f = new File(tmp.getRoot(), "out.pdf");
		edt(() -> tp.setText(sb.toString()));
		choose(f);
		key(KeyEvent.VK_D);
		try(PDDocument doc = PDDocument.load(f)){
			assertEquals(2, doc.getNumberOfPages());
			PDFTextStripper stripper = new PDFTextStripper();
			// \R+ folds every run of line breaks into one, so spacing from text extraction does
			// not matter.
			assertEquals(sb.toString().trim(), stripper.getText(doc).replaceAll("\\R+", "\n").trim());
			stripper.setEndPage(1);
			assertTrue(stripper.getText(doc).trim().endsWith("日本語の行 44"));
		}
		// CRLF must come out as two lines with no extra break.
		edt(() -> tp.setText("一\r\n二"));	//Windowsの改行
		choose(f);
		// out.pdf now exists; OK is armed for any option pane the export shows, and an unused
		// timer is stopped by reset.
		press(JOptionPane.OK_OPTION);
		key(KeyEvent.VK_D);
		try(PDDocument doc = PDDocument.load(f)){
			assertEquals("一\n二", new PDFTextStripper().getText(doc).replaceAll("\\R+", "\n").trim());
		}
	}

	@Test
	public void printableGivesSamePagesWhenAskedTwice() throws Exception {
		StringBuilder sb = new StringBuilder();
		for(int i = 1; i <= 100; i++)
			sb.append("line " + i + "\n");
		edt(() -> tp.setText(sb.toString()));
		// The inner class needs its outer frame as the constructor argument.
		Constructor<?> c = Class.forName("cydeno.cydeno_2$htePrintable").getDeclaredConstructor(cydeno_2.class);
		c.setAccessible(true);
		Printable p = (Printable)c.newInstance(dp);
		// 既定のPageFormatは印刷可能な高さ648pt、18pt送りで1ページ36行なので、100行は3ページ
		PageFormat pf = new PageFormat();
		// An offscreen image supplies the Graphics, so no printer is needed.
		Graphics g = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB).getGraphics();
		// Each page is asked for twice and must give the same answer both times; with 3 pages of
		// 36 lines, index 3 is the first missing page.
		for(int page = 0; page < 4; page++)
			for(int n = 0; n < 2; n++)
				assertEquals(page < 3 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE, p.print(g, pf, page));
	}

	@Test
	public void editMenuUndoRedoCutCopyPaste() throws Exception {
		edt(() -> {
			tp.replaceSelection("abc");
			// Menu order is edit items 0 undo and 1 redo, as the asserts show.
			item(1, 0).doClick();
			assertEquals("", tp.getText());
			item(1, 1).doClick();
			assertEquals("abc", tp.getText());
			tp.setText("hello world");
			tp.select(0, 5);
			item(1, 3).doClick();	//切り取り
			tp.setCaretPosition(tp.getDocument().getLength());
			item(1, 5).doClick();	//貼り付け
			// The cut "hello" is pasted at the end of " world".
			assertEquals(" worldhello", tp.getText());
			tp.setText("hey");
			tp.selectAll();
			item(1, 4).doClick();	//コピー
			tp.setCaretPosition(3);
			item(1, 5).doClick();
			assertEquals("heyhey", tp.getText());
		});
	}

	@Test
	public void popupUndoTakesEditBack() throws Exception {
		// popup is an instance field, so dp is the owner.
		JPopupMenu popup = (JPopupMenu)get(dp, "popup");
		edt(() -> {
			tp.replaceSelection("abc");
			((AbstractButton)popup.getComponent(0)).doClick();
			assertEquals("", tp.getText());
		});
	}

	@Test
	public void ctrlZAndCtrlYUndoAndRedo() throws Exception {
		edt(() -> tp.replaceSelection("abc"));
		key(KeyEvent.VK_Z);
		assertEquals("", tp.getText());
		key(KeyEvent.VK_Y);
		assertEquals("abc", tp.getText());
	}

	@Test
	public void searchSelectsNextMatchAndReportsMissing() throws Exception {
		edt(() -> { tp.setText("ab cd ab"); tp.setCaretPosition(0); item(2, 0).doClick(); });
		JButton button = find(dialog(), JButton.class, "検索");
		((JTextField)get(dp, "searchText")).setText("ab");
		edt(() -> button.doClick());
		// The first search from caret 0 selects the match at 0; the next starts after that
		// selection and finds 6.
		assertEquals(0, tp.getSelectionStart());
		edt(() -> button.doClick());
		assertEquals(6, tp.getSelectionStart());
		List<String> titles = new ArrayList<>();
		// Records the message dialog's title and closes it with OK.
		answer(JOptionPane.class, op -> { titles.add(((JDialog)SwingUtilities.getWindowAncestor(op)).getTitle()); op.setValue(JOptionPane.OK_OPTION); });
		((JTextField)get(dp, "searchText")).setText("zz");
		edt(() -> button.doClick());
		assertEquals("[見つかりません]", titles.toString());
		// A failed search keeps the previous selection 6..8.
		assertEquals(6, tp.getSelectionStart());
		assertEquals(8, tp.getSelectionEnd());
	}

	@Test
	public void replaceSwapsEveryOccurrence() throws Exception {
		edt(() -> { tp.setText("ab cd ab"); item(2, 1).doClick(); });
		((JTextField)get(dp, "reSearchText")).setText("ab");
		((JTextField)get(dp, "replaceText")).setText("xy");
		edt(() -> find(dialog(), JButton.class, "置換").doClick());
		assertEquals("xy cd xy", tp.getText());
	}

	@Test
	public void onlyOneSearchDialogAndCtrlROpensReplaceTab() throws Exception {
		edt(() -> item(2, 0).doClick());
		JDialog first = dialog();
		edt(() -> item(2, 1).doClick());
		// The replace item reuses the open dialog rather than making a second one.
		assertSame(first, dialog());
		edt(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
		key(KeyEvent.VK_R);
		// After the close event Ctrl+R builds a new dialog with tab 1 selected.
		assertNotSame(first, dialog());
		assertEquals(1, find(dialog(), JTabbedPane.class, null).getSelectedIndex());
		// reset only handles the dialog now held in sd, so the first one is disposed here.
		edt(() -> first.dispose());
	}

	/* ---- 補助 ---- */

	private interface Job { void run() throws Exception; }

	private static void edt(Job job) throws Exception {
		Exception[] err = new Exception[1];
		// Checked exceptions are kept in the array and rethrown on the test thread; errors such as
		// failed asserts reach the caller wrapped in InvocationTargetException by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> { try { job.run(); } catch(Exception ex) { err[0] = ex; } });
		if(err[0] != null)
			throw err[0];
	}

	/**
	 * Looks only at fields declared in cydeno_2; pass null for static fields and dp for instance
	 * fields.
	 */
	private static Object get(Object owner, String name) throws Exception {
		Field f = cydeno_2.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void set(String name, Object value) throws Exception {
		Field f = cydeno_2.class.getDeclaredField(name);
		f.setAccessible(true);
		// Writes static fields only.
		f.set(null, value);
	}

	private static AbstractButton item(int menu, int index) {
		// getItem counts menu entries by position, so these indexes follow the menu order.
		return dp.getJMenuBar().getMenu(menu).getItem(index);
	}

	private static JDialog dialog() throws Exception {
		// Returns null when no search dialog has been made or after reset cleared it.
		return (JDialog)get(null, "sd");
	}

	private static void key(int keyCode) throws Exception {
		// Only a KEY_PRESSED with the Ctrl mask is sent, straight to the pane, with no typed
		// character.
		edt(() -> tp.dispatchEvent(new KeyEvent(tp, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	private File file(String text) throws Exception {
		File f = tmp.newFile();
		// Writes UTF-8, matching read below.
		Files.writeString(f.toPath(), text);
		return f;
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	private static void open(File f) throws Exception {
		// The answer must be armed before the click, because a modal chooser blocks the event
		// thread until it is answered.
		choose(f);
		edt(() -> item(0, 1).doClick());
	}

	private static void choose(File f) {
		answer(JFileChooser.class, fc -> { fc.setSelectedFile(f); fc.approveSelection(); });
	}

	private static void press(int option) {
		answer(JOptionPane.class, op -> op.setValue(option));
	}

	/** 次に表示されるダイアログの中の部品typeに、EDT上でactを行う */
	private static <T extends Component> void answer(Class<T> type, Consumer<T> act) {
		// Fires on the event thread every 100 ms; it is kept in pending so reset can stop it,
		// though only the most recent timer is kept.
		Timer timer = pending = new Timer(100, null);
		timer.addActionListener(e -> {
			for(Window w: Window.getWindows()){
				// Hidden windows are skipped, so a disposed or not yet shown dialog is never
				// answered.
				T c = w.isShowing() ? find(w, type, null) : null;
				if(c != null){
					// Stopping before acting makes each answer run at most once.
					timer.stop();
					act.accept(c);
					return;
				}
			}
		});
		timer.start();
	}

	/** textがnullでなければ、そのラベルのボタンを探す */
	private static <T extends Component> T find(Container root, Class<T> type, String text) {
		for(Component c: root.getComponents()){
			// Depth-first, first match wins; a label check casts to AbstractButton, so pass text
			// only for button types.
			if(type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText())))
				return type.cast(c);
			if(c instanceof Container){
				T found = find((Container)c, type, text);
				if(found != null)
					return found;
			}
		}
		return null;
	}
}
