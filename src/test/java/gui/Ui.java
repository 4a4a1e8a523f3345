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
import javax.swing.JOptionPane;
import javax.swing.JTree;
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

  /** Builds and shows the editor as gui.Main does, with the animator stopped so that each
   * frame is drawn by the test alone. */
  static FMain editor() throws Exception {
    FMain frame = edt(() -> {
      FMain f = new FMain();
      f.setVisible(true);
      return f;
    });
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
    for (int i = 0; i < 200; i++) {
      T found = edt(() -> {
        for (Window w : Window.getWindows())
          if (type.isInstance(w) && w.isShowing())
            return type.cast(w);
        return null;
      });
      if (found != null)
        return found;
      Thread.sleep(25);
    }
    throw new AssertionError("no " + type.getSimpleName() + " opened");
  }

  /** Waits for a file chooser dialog and approves the given file in it. */
  static void choose(File file) throws Exception {
    for (int i = 0; i < 200; i++) {
      boolean done = edt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing()) {
            List<JFileChooser> choosers = all((JDialog) w, JFileChooser.class);
            if (!choosers.isEmpty()) {
              choosers.get(0).setSelectedFile(file);
              choosers.get(0).approveSelection();
              return true;
            }
          }
        return false;
      });
      if (done) {
        run(() -> {}); // lets the command that opened the chooser finish
        return;
      }
      Thread.sleep(25);
    }
    throw new AssertionError("no file chooser opened");
  }

  /** Waits for a message box, closes it and returns its text. */
  static String message() throws Exception {
    for (int i = 0; i < 200; i++) {
      String text = edt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing()) {
            List<JOptionPane> panes = all((JDialog) w, JOptionPane.class);
            if (!panes.isEmpty()) {
              w.dispose();
              return panes.get(0).getMessage().toString();
            }
          }
        return null;
      });
      if (text != null)
        return text;
      Thread.sleep(25);
    }
    throw new AssertionError("no message box opened");
  }
}
