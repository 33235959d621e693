/*
 * Prepares a fresh run folder and SWT Display before each test, and disposes the window and the
 * Display after it. Tests write dwb.properties with writeProperties and then call open(), which
 * builds the window through DigitalWebBinder.open and pumps the pending events. select, press and
 * key raise or post events and then flush. get, set and call reach DigitalWebBinder's own fields
 * and methods by name through reflection on the dwb instance that open() stored, so they work only
 * after open(). Dialogs that run their own modal loop are answered by timers that must be armed
 * before the call that opens them.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;

/**
 * Runs each test in a fresh run folder (the working folder's c:/ paths) with its own Display, and
 * reaches the window's widgets the way open() joined them.
 */
public abstract class DWBTestSupport {
	/**
	 * Install folder holding dwb.properties; writeProperties and readProperties both use it.
	 */
	static final File PROGRAM = new File("c:/Program Files/DigitalWebBinder");
	/**
	 * Note database folder; APPDATA below it is where the tests write and read the files the
	 * program keeps there.
	 */
	static final File DB = new File("c:/dwb_db");
	static final File APPDATA = new File(DB, "appdata");

	/**
	 * Created anew in makeRunFolder and disposed in disposeDisplay, so every test runs on its own
	 * Display.
	 */
	Display display;
	Shell shell;
	/**
	 * Set by open(); get, set and call all act on this instance, so they need open() to have run
	 * first.
	 */
	DigitalWebBinder dwb;

	@Before
	public void makeRunFolder() throws Exception {
		File root = new File("c:");
		if (root.exists()) {
			// Sorting the paths in reverse order puts each child before its parent, so files and
			// subfolders are deleted before the folder holding them; the root comes last, and
			// mkdirs recreates the folders below.
			try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		PROGRAM.mkdirs();
		APPDATA.mkdirs();
		// Static fields outlive a single test in the same JVM, so the project argument and no3D
		// are reset here rather than left over from an earlier test.
		setStatic("argProject", null);
		setStatic("no3D", false);
		display = new Display();
	}

	@After
	public void disposeDisplay() {
		// A test may already have closed the window itself; only a live shell is disposed before
		// the Display goes.
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		display.dispose();
	}

	/**
	 * Takes alternating keys and values, e.g. ("item", "2", "tab", "1") stores item=2 and tab=1;
	 * an odd count throws on the last key. The file is rewritten whole, so properties from an
	 * earlier call are dropped.
	 */
	static void writeProperties(String... keyValues) throws IOException {
		Properties prop = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			prop.setProperty(keyValues[i], keyValues[i + 1]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(PROGRAM, "dwb.properties"))) {
			prop.store(out, null);
		}
	}

	static Properties readProperties() throws IOException {
		Properties prop = new Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(new File(PROGRAM, "dwb.properties"))) {
			prop.load(in);
		}
		return prop;
	}

	/** The window as main starts it, after its events have run. */
	Shell open() {
		dwb = new DigitalWebBinder();
		shell = dwb.open(display);
		flush();
		return shell;
	}

	/**
	 * Three rounds of dispatching every queued event and then sleeping 20 ms, so work that one
	 * event leaves for later (timers, async runs, OS messages) also gets to run.
	 */
	void flush() {
		for (int i = 0; i < 3; i++) {
			while (display.readAndDispatch()) {
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * notifyListeners runs the widget's listeners directly with an empty Event, without the OS
	 * producing it; the flush then runs what those listeners queued.
	 */
	void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	void press(Widget widget, int eventType) {
		widget.notifyListeners(eventType, new Event());
		flush();
	}

	/** Answers the next dialog that opens with the given title, from within its own event loop. */
	void answerDialog(String title, Consumer<Shell> answer) {
		// timerExec keeps firing while a modal dialog spins its own dispatch loop, so the check
		// re-arms every 100 ms until a visible shell with exactly this title appears, and answers
		// only that first one.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText()) && s.isVisible()) {
						answer.accept(s);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Answers the native dialog that opens next over the given shell, once it lies under the pointer
	 * (keys go to the window under it): types the file name, when there is one, into the file
	 * dialog's location box, then presses the keys, and presses them again while the dialog stays open.
	 */
	void answerNativeDialog(Shell over, String name, int... keys) {
		Rectangle bounds = over.getBounds();
		Event move = new Event();
		move.type = SWT.MouseMove;
		move.x = bounds.x + bounds.width / 2;
		move.y = bounds.y + bounds.height / 2;
		// Puts the pointer over the middle of the given shell, where the native dialog is expected
		// to open, so posted keys reach it.
		display.post(move);
		display.timerExec(300, new Runnable() {
			int shown;

			public void run() {
				// A non-null cursor control means the pointer is over an SWT window rather than
				// the native dialog: before the dialog has been seen the timer keeps waiting,
				// after that the dialog has closed and the timer stops.
				if (display.getCursorControl() != null) {
					if (shown == 0) {
						display.timerExec(300, this);
					}
					return;
				}
				// The first tick with the dialog under the pointer only counts it (shown goes from
				// 0 to 1); on the second, Ctrl+L moves to the location box and the name is typed
				// key by key, and from then on every tick sends the keys.
				if (shown++ == 1 && name != null) {
					key(SWT.KeyDown, SWT.CTRL, (char) 0);
					key(SWT.KeyDown, 0, 'l');
					key(SWT.KeyUp, 0, 'l');
					key(SWT.KeyUp, SWT.CTRL, (char) 0);
					for (char c : name.toCharArray()) {
						key(SWT.KeyDown, 0, c);
						key(SWT.KeyUp, 0, c);
					}
				}
				for (int i = 0; shown > 1 && i < keys.length; i++) {
					key(SWT.KeyDown, keys[i], (char) 0);
					key(SWT.KeyUp, keys[i], (char) 0);
				}
				display.timerExec(500, this);
			}
		});
	}

	/**
	 * display.post puts the event into the OS input queue, so it reaches whichever window has
	 * focus, including native dialogs that notifyListeners cannot reach.
	 */
	void key(int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		display.post(key);
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) {
		try {
			Field field = DigitalWebBinder.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(dwb);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	void set(String name, Object value) {
		try {
			Field field = DigitalWebBinder.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(dwb, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Needs no instance, so it works before open(); makeRunFolder uses it for that reason.
	 */
	static void setStatic(String name, Object value) throws ReflectiveOperationException {
		Field field = DigitalWebBinder.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@SuppressWarnings("unchecked")
	<T> T call(String name, Object... args) {
		for (Method method : DigitalWebBinder.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				try {
					return (T) method.invoke(dwb, args);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}
}
