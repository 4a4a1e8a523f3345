/*
 * Starts the full editor with its animator running, counts drawn frames through an extra GL
 * listener that also samples one pixel near the bottom of the view, and then checks the toolbar
 * and the rows of the part tree.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import graphics.ProgramCanvas;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class EditorTest {

  @Test
  void startsWithFilledTreeAndAnimatedView() throws Exception {
    FMain frame = Ui.start();
    ProgramCanvas canvas = Ui.canvas(frame);
    AtomicInteger frames = new AtomicInteger();
    // glReadPixels needs a direct buffer, and four bytes hold one RGBA pixel.
    ByteBuffer ground = Buffers.newDirectByteBuffer(4);
    canvas.addGLEventListener(new GLEventListener() {
      public void display(GLAutoDrawable d) {
        // Runs after ProgramCanvas has drawn the frame: the bottom middle shows the ground.
        d.getGL().glReadPixels(d.getSurfaceWidth() / 2, 2, 1, 1, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, ground);
        frames.incrementAndGet();
      }
      public void init(GLAutoDrawable d) {}
      public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {}
      public void dispose(GLAutoDrawable d) {}
    });
    // Waits at most 400 × 25 ms, ten seconds in all, for five frames.
    for (int i = 0; i < 400 && frames.get() < 5; i++)
      Thread.sleep(25);
    canvas.stop();

    assertTrue(frames.get() >= 5, "the animator redraws the view");
    // Byte 1 is green and byte 0 is red.
    assertTrue((ground.get(1) & 0xff) > (ground.get(0) & 0xff), "the ground is drawn green");
    assertEquals(9, Ui.all(frame, javax.swing.JButton.class).stream()
        .filter(b -> b.getToolTipText() != null).count());
    JTree tree = Ui.tree(frame);
    assertEquals(List.of("body", "head", "left hand", "right hand", "left leg", "right leg"), Ui.rows(tree));
    Ui.close(frame);
  }
}
