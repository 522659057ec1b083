/*
 * Static helpers for the Swing front end cover version and configuration names, window icons,
 * window placement, component ancestry, background tasks, charset lists and HTML escaping. Icon
 * lists, the small SGF icon and the configuration directory are built on first use inside
 * synchronized methods and then reused. executeBlocking is the only method that starts a thread.
 * It covers the caller's window with its glass pane, runs the task on a new thread, then returns
 * to the event dispatch thread to run any follow-up and lift the glass pane.
 */
package alromex.gui;

import alromex.gui.util.MonitoredExecution;
import alromex.gui.util.PostExecution;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.ProgressMonitor;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.alromex.sgf.SGFUtil;

public class GuiUtil {

	private static final String production = "";
	private static final String beta = " Beta ";
	private static final String dev = " Development Version ";
	public static final String name = "AlroMex 2";
	public static final String fileVersionMinor = "3";
	private static final String version = "3.2.3";
	public static final String fileVersion = "31";
	public static final String fileVersionFallback = "30";
	public static final String swStatus = production;
	/**
	 * Used only to reach the class for getResource lookups of icon files.
	 */
	private static GuiUtil util = new GuiUtil();
	
	/**
	 * Largest first; loaded lists keep this order, so index 0 holds the 128 image.
	 */
	private static final int iconSizes[] = new int[] { 128, 48, 32 };
	private static List<Image> alromexIcons;
	private static List<Image> searchIcons;
	private static List<Image> sgfIcons;
	private static ImageIcon sgfIconSmall;

	private static final String configurationFile = "alromex31.cfg";
	private static final String configurationFallback = "alromex30.cfg";
	private static final String configurationDir = ".alromex";
	private static File confDir;

	/**
	 * Shared do-nothing listeners, created by executeBlocking and reset to null when a task
	 * finishes.
	 */
	private static KeyListener eatKeys;

	private static MouseListener disabledMouse;

	public static String getVersion() {
		return version;
	}
	
	public static String getConfigurationFallback() {
		return configurationFallback;
	}
	
	public static String getConfigurationFile() {
		return configurationFile;
	}
	
	/**
	 * The directory is user.home plus ".alromex". mkdir leaves an existing directory as it is. The
	 * result is cached for later calls.
	 */
	public static synchronized File getConfDir() {
		if (confDir == null) {
			String home = System.getProperty("user.home");
			confDir = new File(home, configurationDir);
			confDir.mkdir();
		}

		return confDir;
	}

	/**
	 * Appends one image per entry of iconSizes to images, in the same order. For example, baseName
	 * "alromex" loads "/alromex/alromex128.png", then 48 and 32.
	 */
	private static ImageIcon[] loadImages(List<Image> images, String baseName,
			String title) {
		Class cl = util.getClass();
		ImageIcon[] icons = new ImageIcon[iconSizes.length];
		for (int ct = 0; ct < iconSizes.length; ct++) {
			icons[ct] = new ImageIcon(cl.getResource("/alromex/" + baseName
					+ iconSizes[ct] + ".png"), title);
			images.add(icons[ct].getImage());
		}
		return icons;
	}

	@SuppressWarnings("unchecked")
	private static void setIcon15(Window w, List<Image> icons) { 
		if (w == null) {
			return;
		}
		
		// A Frame gets the first, largest image as its single icon before the list call below.
		if (w instanceof Frame) {
			((Frame)w).setIconImage(icons.get(0));
		}
		
		try {
			// looked up by reflection so older runtimes without it still work
			Method method = w.getClass().getMethod("setIconImages", List.class);
			method.invoke(w, icons);
		} catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException
				| SecurityException | InvocationTargetException e) {
			// If the reflective call fails, the failure is logged and the single icon set above
			// remains.
			SGFUtil.printLog("setIconImages no available.");
		}
	}
	
	public static synchronized void setAlromexIcon(Window w) {
		// Images load once into the shared list; later windows reuse them.
		if (alromexIcons == null) {
			alromexIcons = new ArrayList<Image>();
			loadImages(alromexIcons, "alromex", "AlroMex");
		}

		setIcon15(w, alromexIcons);
	}

	public static synchronized void setSearchIcon(Window w) {
		if (searchIcons == null) {
			searchIcons = new ArrayList<Image>();
			loadImages(searchIcons, "search", "AlroMex Search");
		}

		setIcon15(w, searchIcons);
	}

	public static synchronized ImageIcon getSGfIconSmall() {
		if (sgfIconSmall == null) {
			Class cl = util.getClass();
			sgfIconSmall = new ImageIcon(cl.getResource(
					"/alromex/sgf16.png"), "SGF file");		
		}
		return sgfIconSmall;
	}

	
	public static void restoreFrame(Frame f) {
		if (f.isVisible()) {
			f.toFront();
		} else {
			f.setVisible(true);
		}		
		// Clears only the ICONIFIED bit and keeps the others, so a state of ICONIFIED plus
		// MAXIMIZED_BOTH (7) becomes MAXIMIZED_BOTH (6).
		if ((f.getState() & Frame.ICONIFIED) != 0) {
			f.setState(f.getState() & ~Frame.ICONIFIED);
		}
	}

	public static void adjustWindowPosition(Component parent, Window child) {
		// A window that is already shown keeps its size and place; only a hidden window is packed,
		// clamped and positioned.
		if (child.isVisible()) {
			return;
		}
		child.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = child.getSize();
		boolean adjSize = false;
		// Each dimension is clamped on its own: a packed 900x1200 window on a 1920x1080 screen
		// becomes 900x1080, and setSize runs only when a clamp happened.
		if (size.height > screenSize.height) {
			size.height = screenSize.height;
			adjSize = true;
		}
		if (size.width > screenSize.width) {
			size.width = screenSize.width;
			adjSize = true;
		}
		if (adjSize) {
			child.setSize(size);
		}
		child.setLocationRelativeTo(parent);
	}

	public static void replaceDocumentText(Document doc, String txt) {
		int len = doc.getLength();
		try {
			if (len > 0) {
				doc.remove(0, len);
			}
			// Any BadLocationException from remove or insert is swallowed, and the method returns
			// quietly.
			doc.insertString(0, txt, null);
		} catch (BadLocationException e) {
		}
	}
	public static RootPaneContainer getRootPaneContainer(Component comp) {
		// The search starts at comp itself and walks up the parents; the result is null when comp
		// is null or no ancestor matches.
		while (comp != null) {
			if (comp instanceof RootPaneContainer) {
				return (RootPaneContainer) comp;
			}
			comp = comp.getParent();
		}
		return null;
	}

	public static Window getWindow(Component comp) {
		while (comp != null) {
			if (comp instanceof Window) {
				return (Window) comp;
			}
			comp = comp.getParent();
		}
		return null;
	}

	public static JDialog getDialog(Component comp) {
		Window w = GuiUtil.getWindow(comp);
		// Null when no window encloses comp and also when that window is not a JDialog, such as a
		// JFrame.
		if (w instanceof JDialog) {
			return (JDialog) w;
		}
		return null;
	}
	
	public static void executeBlocking(final Component comp,
			final Runnable task) {
		// A null comp means nothing is blocked and the task only runs on its own thread.
		final Component glass = 
			comp != null ? getRootPaneContainer(comp).getGlassPane() : null;
		
		if (glass != null) {
			// While the glass pane is visible, its mouse listener makes the pane take mouse
			// events, so they never reach components underneath. Focus on the pane routes
			// keystrokes to the empty key listener.
			if (eatKeys == null) {
				eatKeys = new KeyListener() {
					public void keyPressed(KeyEvent e) {
					}

					public void keyReleased(KeyEvent e) {
					}

					public void keyTyped(KeyEvent e) {
					}
				};
			}
			if (disabledMouse == null) {
				disabledMouse = new MouseListener() {
					public void mouseClicked(MouseEvent e) {
					}

					public void mouseEntered(MouseEvent e) {
					}

					public void mouseExited(MouseEvent e) {
					}

					public void mousePressed(MouseEvent e) {
					}

					public void mouseReleased(MouseEvent e) {
					}
				};
			}
			// This runs on the calling thread before the worker starts, so input is blocked before
			// the task begins.
			glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			glass.addKeyListener(eatKeys);
			glass.addMouseListener(disabledMouse);
			glass.setVisible(true);
			glass.requestFocus();
		}

		// Each task removes the listeners it added, even after another task has cleared the fields.
		final KeyListener keys = eatKeys;
		final MouseListener mouse = disabledMouse;
		final MonitoredExecution mon;
		// The progress monitor is created on the calling thread before the worker starts; the
		// worker closes it when the task ends.
		if (task instanceof MonitoredExecution) {
			mon = (MonitoredExecution) task;
			mon.createMonitor(comp);
		} else {
			mon = null;
		}

		// executeBlocking returns right after starting this thread and does not wait for the task.
		Thread thread = new Thread() {
			public void run() {
				try {
					task.run();
				} catch (ThreadDeath err) {
					SGFUtil.logInfo("User interrupted.");
				} catch (Throwable err) {
					SGFUtil.logWarning("executeBlocking run exception", err);
				} finally {
					if (mon != null) {
						ProgressMonitor pmon = mon.getMonitor();
						if (pmon != null) {
							pmon.close();
						}
					}

					// The follow-up is queued on the event dispatch thread only after the task has
					// ended, so runAfter sees the final state and may touch Swing components.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							try {
								if (task instanceof PostExecution) {
									((PostExecution) task).runAfter();
								}
							} catch (Throwable err) {
								SGFUtil.logWarning("executeBlocking runAfter exception", err);
							} finally {
								// Because this sits in finally, a failing runAfter still restores
								// the cursor and hides the glass pane.
								if (glass != null) {
									glass.setCursor(null);
									glass.setVisible(false);
									glass.removeKeyListener(keys);
									glass.removeMouseListener(mouse);
									// Clearing the shared fields makes the next executeBlocking
									// call create fresh listeners.
									eatKeys = null;
									disabledMouse = null;
								}
							}
						}
					});
				}
			}
		};
		thread.start();
	}

	/**
	 * A fixed preferred group comes first, keeping only names this runtime supports, followed by
	 * every other available charset name in sorted order.
	 */
	public static ArrayList<String> getCharsets() {
		ArrayList<String> all = new ArrayList<String>();
		all.add("ISO8859-1");
		all.add("UTF-8");
		all.add("SJIS");
		all.add("EUC-JP");
		all.add("EUC-KR");
		all.add("GB18030");
		Iterator<String> iter = all.iterator();
		while (iter.hasNext()) {
			String c = iter.next();
			if (!Charset.isSupported(c)) {
				// Removing through the iterator lets the list shrink while it is being traversed.
				iter.remove();
			}
		}
		
		SortedMap<String,Charset> map = Charset.availableCharsets();
		Set<String> keys = new TreeSet<String>(map.keySet());
		// Names already in the preferred group are dropped from the sorted set so they are not
		// listed twice.
		keys.removeAll(all);
		all.addAll(keys);
		
		return all;
	}
	
	/**
	 * '&' is always escaped; '<', '>' and newlines are handled only when escapeMarkup is true. No
	 * buffer is made until the first escaped character, so text without one is returned as is.
	 */
	public static String encodeHTMLString(String txt, boolean escapeMarkup, boolean parag) {
		int lineLength = 0;
		StringBuffer sb = null;
		for (int ct = 0; ct < txt.length(); ct++) {
			char ch = txt.charAt(ct);
			// Counts characters since the last newline, including the current one, so a newline at
			// the start of a line sees 1.
			++lineLength;
			if (ch == '&' || escapeMarkup && (ch == '<' || ch == '>' || ch == '\n')) {
				if (sb == null) {
					// The buffer starts at the first escaped character and receives the plain
					// prefix; after that, plain characters are appended one by one, and the 20
					// extra slots leave room for entities.
					sb = new StringBuffer(txt.length() + 20);
					if (ct > 0) {
						sb.append(txt.substring(0, ct));
					}
				}
				
				switch (ch) {
				case '\n':
					// A newline on an empty line becomes a single space, not a break: "a\n\nb"
					// gives "a <br/> b".
					if (lineLength <= 1) {
						sb.append(" ");
					} else {
						sb.append(parag ? " <p>" : " <br/>");
					}
					lineLength = 0;
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				}
			} else {
				if (sb != null) {
					sb.append(ch);
				}
			}
		}
		
		if (sb != null) {
			txt = sb.toString();
		}
		
		return txt;
	}
	/**
	 * Keeps line breaks as <br/>; escapeMarkup still decides whether '<', '>' and newlines change.
	 */
	public static String encodeHTMLString(String txt, boolean escapeMarkup) {
		return encodeHTMLString(txt, escapeMarkup, false);
	}
	public static String encodeHTMLString(String txt) {
		return encodeHTMLString(txt, true, false);
	}
	/**
	 * Full escaping, with each newline that ends a non-empty line turned into a paragraph tag.
	 */
	public static String encodeHTMLStringParagraph(String txt) {
		return encodeHTMLString(txt, true, true);
	}
}
