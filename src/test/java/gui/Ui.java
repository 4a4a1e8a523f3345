package gui;

import graphics.ProgramCanvas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs code on the event thread, finds components and windows, and answers the
 * modal dialogs that the editor opens.
 */
class Ui {

  static <T> T edt(Callable<T> code) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> error = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(code.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null)
      throw error.get();
    return result.get();
  }

  static void run(Runnable code) throws Exception {
    edt(() -> { code.run(); return null; });
  }

  /** Starts code that opens a modal dialog, without waiting for the dialog to close. */
  static void later(Runnable code) {
    SwingUtilities.invokeLater(code);
  }

  /** Builds and shows the editor as gui.Main does. */
  static FMain start() throws Exception {
    return edt(() -> {
      FMain f = new FMain();
      f.setVisible(true);
      return f;
    });
  }

  /** Starts the editor with the animator stopped, so that each frame is drawn by the test alone. */
  static FMain editor() throws Exception {
    FMain frame = start();
    canvas(frame).stop();
    return frame;
  }

  static JTree tree(FMain frame) {
    return all(frame, JTree.class).get(0);
  }

  static ProgramCanvas canvas(FMain frame) {
    return all(frame, ProgramCanvas.class).get(0);
  }

  static void close(Window w) throws Exception {
    run(w::dispose);
  }

  static <T extends Component> List<T> all(Container parent, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (Component c : parent.getComponents()) {
      if (type.isInstance(c))
        result.add(type.cast(c));
      if (c instanceof Container)
        result.addAll(all((Container) c, type));
    }
    return result;
  }

  static AbstractButton button(Container parent, String text) {
    for (AbstractButton b : all(parent, AbstractButton.class))
      if (text.equals(b.getText()) || text.equals(b.getActionCommand()))
        return b;
    throw new AssertionError("no button " + text);
  }

  static void click(Container parent, String text) throws Exception {
    AbstractButton b = button(parent, text);
    run(b::doClick);
  }

  /** Clicks a button whose action opens a modal dialog. */
  static void clickLater(Container parent, String text) {
    AbstractButton b = button(parent, text);
    later(b::doClick);
  }

  /** Waits for a showing window of the given type. */
  static <T extends Window> T waitFor(Class<T> type) throws Exception {
    return poll(type.getSimpleName(), () -> {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing())
          return type.cast(w);
      return null;
    });
  }

  /** Waits for a showing dialog that holds a component of the given type, and returns it. */
  static <T extends Component> T inDialog(Class<T> type) throws Exception {
    return poll(type.getSimpleName(), () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, type).isEmpty())
          return all((JDialog) w, type).get(0);
      return null;
    });
  }

  /** Waits for a file chooser dialog and approves the given file in it. */
  static void choose(File file) throws Exception {
    JFileChooser chooser = inDialog(JFileChooser.class);
    run(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    run(() -> {}); // lets the command that opened the chooser finish
  }

  /** Waits for a message box, closes it and returns its text. */
  static String message() throws Exception {
    JOptionPane pane = inDialog(JOptionPane.class);
    run(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    return pane.getMessage().toString();
  }

  /** Clicks an item of the popup menu that is open, then closes the menu. */
  static void menuItem(String text) throws Exception {
    JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    for (Component c : menu.getComponents())
      if (((JMenuItem) c).getText().equals(text))
        later(((JMenuItem) c)::doClick);
    run(MenuSelectionManager.defaultManager()::clearSelectedPath);
    run(() -> {}); // lets the item's action finish
  }

  static List<String> rows(JTree tree) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < tree.getRowCount(); i++)
      rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
    return rows;
  }

  private static <T> T poll(String what, Callable<T> find) throws Exception {
    for (int i = 0; i < 200; i++) {
      T found = edt(find);
      if (found != null)
        return found;
      Thread.sleep(25);
    }
    throw new AssertionError("no " + what + " opened");
  }
}
