/*
 * Tests the 3D view: hovering and clicking pick boxes, right-clicks open box menus, the Delete key
 * removes the selection, the mouse and keys move the camera, and the skin loads onto the boxes.
 * Events are built by hand and dispatched to the canvas on the event thread. Because Ui.editor
 * stops the animator, frame draws one frame on demand and reads back the centre pixel. Setup fixes
 * the camera and places one box where the view's centre (cx, cy) falls and another far to its
 * side, and afterwards a fresh SkinWorker replaces the shared one.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;

import graphics.ProgramCanvas;
import graphics.Renderer;
import graphics.SkinWorker;
import graphics.renderObjects.Box;
import graphics.renderObjects.RenderObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewTest {
  FMain frame;
  ProgramCanvas canvas;
  Box center;
  Box side;
  int cx, cy;
  @TempDir
  Path dir;

  @BeforeEach
  void start() throws Exception {
    frame = Ui.editor();
    canvas = Ui.canvas(frame);
    // A fixed angle, no pan and the default zoom make the boxes land in the same place on screen
    // in every test.
    Renderer.rotate_x = -10;
    Renderer.rotate_y = 10;
    Renderer.move_x = Renderer.move_y = 0;
    Renderer.resetZoom();
    // One box around the origin, in the middle of the view, and one beside it.
    Renderer.objectTree.addBox("head", -4, 4, -4, 8, 8, 8, 0, 0, 0, 0);
    // At x 14 to 18 the body box lies well clear of the centre box's -4 to 4.
    Renderer.objectTree.addBox("body", 14, 4, -2, 4, 4, 4, 0, 0, 0, 0);
    center = (Box) Renderer.objectTree.getPartByName("head").renderObjects.get(0);
    side = (Box) Renderer.objectTree.getPartByName("body").renderObjects.get(0);
    // Each test starts with no box selected.
    Renderer.objectTree.clearSelection();
    cx = canvas.getWidth() / 2;
    cy = canvas.getHeight() / 2;
  }

  @AfterEach
  void stop() throws Exception {
    Renderer.skinWorker = new SkinWorker();
    Ui.close(frame);
  }

  private void mouse(int id, int x, int y, int button, int modifiers) throws Exception {
    // The event has a click count of 1 and the given button and modifiers, and it reaches the
    // canvas's listeners, which include the editor window.
    Ui.run(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, modifiers, x, y, 1, false, button)));
  }

  private void click(int x, int y, int button, int modifiers) throws Exception {
    mouse(MouseEvent.MOUSE_CLICKED, x, y, button, modifiers);
    // A frame is drawn after each click, so the pick that the click causes is done before the test
    // checks the selection.
    frame();
  }

  private void key(int code, int modifiers) throws Exception {
    Ui.run(() -> canvas.dispatchEvent(
        new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
  }

  /** Draws one frame and returns the colour in the middle of the view. */
  private Color frame() throws Exception {
    ByteBuffer pixel = Buffers.newDirectByteBuffer(4);
    // invoke with wait set runs the read once the frame has been drawn; GL counts rows from the
    // bottom, so the AWT y is flipped.
    Ui.run(() -> canvas.invoke(true, d -> {
      d.getGL().glReadPixels(cx, d.getSurfaceHeight() - cy, 1, 1, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, pixel);
      return true;
    }));
    return new Color(pixel.get(0) & 0xff, pixel.get(1) & 0xff, pixel.get(2) & 0xff);
  }

  private List<String> menu() {
    MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
    List<String> items = new ArrayList<>();
    // When no menu is open, an empty list comes back.
    if (path.length > 0)
      for (Component c : ((JPopupMenu) path[0]).getComponents())
        items.add(((JMenuItem) c).getText());
    return items;
  }

  /** Reads the screen where the dialog shows the skin, waiting a while for the expected colour. */
  private static Color shownIn(FTextureSettings settings, Color expected) throws Exception {
    // The Robot reads the real screen and the dialog repaints in its own time, so this polls for
    // up to 40 × 25 ms and returns the last colour read even if it differs.
    java.awt.Point at = Ui.edt(() -> settings.getContentPane().getComponent(0).getLocationOnScreen());
    Color shown = null;
    for (int i = 0; i < 40 && !expected.equals(shown); i++) {
      Thread.sleep(25);
      shown = new java.awt.Robot().getPixelColor(at.x + 10, at.y + 10);
    }
    return shown;
  }

  private static float zoom() throws Exception {
    // Z is private and static, so it is read through reflection.
    Field z = Renderer.class.getDeclaredField("Z");
    z.setAccessible(true);
    return z.getFloat(null);
  }

  @Test
  void hoverAndClicksPickOnlyWhereTheyAreMade() throws Exception {
    mouse(MouseEvent.MOUSE_MOVED, cx, cy, 0, 0);
    // Hovering alone marks the box under the pointer once a frame is drawn.
    frame();
    assertTrue(center.highlighted);
    assertFalse(side.highlighted);

    side.selected = true;
    // A plain click replaces the selection, so side, which was selected by hand, is dropped.
    click(cx, cy, MouseEvent.BUTTON1, 0);
    assertEquals(List.of(center), Renderer.objectTree.getSelectedRenderObjects());

    side.selected = true;
    // Ctrl toggles: center, which the last click selected, is taken out and side is left; the next
    // Ctrl click adds center back.
    click(cx, cy, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
    assertEquals(List.of(side), Renderer.objectTree.getSelectedRenderObjects());
    click(cx, cy, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
    assertTrue(center.selected && side.selected);

    // A click on empty space leaves no pick pending for the next box under the pointer.
    Renderer.objectTree.clearSelection();
    // (5, 5) is a corner of the view where no box lies.
    click(5, 5, MouseEvent.BUTTON1, 0);
    mouse(MouseEvent.MOUSE_MOVED, cx, cy, 0, 0);
    frame();
    assertTrue(center.highlighted);
    assertEquals(List.of(), Renderer.objectTree.getSelectedRenderObjects());
  }

  @Test
  void deleteKeyRemovesTheSelectedBoxes() throws Exception {
    Renderer.objectTree.addBox("body", 0, 0, 0, 1, 1, 1, 0, 0, 0, 0);
    Renderer.objectTree.clearSelection();
    center.selected = side.selected = true;
    // Of the three boxes, only the unselected small one on body is left; Undo restores all three.
    key(KeyEvent.VK_DELETE, 0);
    assertEquals(1, Renderer.objectTree.getRenderObjects().size());
    Ui.click(frame, Strings.UNDO);
    assertEquals(3, Renderer.objectTree.getRenderObjects().size());
  }

  @Test
  void boxMenusChangeShowAndDelete() throws Exception {
    click(cx, cy, MouseEvent.BUTTON3, 0);
    // With nothing selected, a right-click opens no menu.
    assertEquals(List.of(), menu());

    center.selected = true;
    click(cx, cy, MouseEvent.BUTTON3, 0);
    assertEquals(List.of(Strings.CHANGE, Strings.SHOW_PART, Strings.DELETE), menu());
    Ui.menuItem(Strings.SHOW_PART);
    assertEquals("head", Ui.tree(frame).getSelectionPath().getLastPathComponent().toString());

    click(cx, cy, MouseEvent.BUTTON3, 0);
    Ui.menuItem(Strings.CHANGE);
    FEditBox dialog = Ui.waitFor(FEditBox.class);
    // The dialog opens with the box's part as the parent.
    assertEquals("head", dialog.cbParent.getSelectedItem());
    Ui.run(() -> dialog.tfX.setText("-3"));
    Ui.click(dialog, "Done");
    assertEquals(-3f, center.x);
    Ui.click(frame, Strings.UNDO);
    // The box is looked up again, because undo puts a copy in place of the changed one.
    RenderObject restored = Renderer.objectTree.getPartByName("head").renderObjects.get(0);
    assertEquals(-4f, ((Box) restored).x);

    // The copies that undo restores start out selected.
    Renderer.objectTree.clearSelection();
    restored.selected = true;
    frame();
    // A right-click on the centre while only the restored copy is selected; Delete then leaves
    // just side.
    click(cx, cy, MouseEvent.BUTTON3, 0);
    Ui.menuItem(Strings.DELETE);
    assertEquals(1, Renderer.objectTree.getRenderObjects().size());

    Renderer.objectTree.addBox("head", -4, 4, -4, 8, 8, 8, 0, 0, 0, 0);
    for (RenderObject box : Renderer.objectTree.getRenderObjects())
      box.selected = true;
    click(cx, cy, MouseEvent.BUTTON3, 0);
    // With two boxes selected, the menu offers only Delete.
    assertEquals(List.of(Strings.DELETE), menu());
    Ui.menuItem(Strings.DELETE);
    assertEquals(0, Renderer.objectTree.getRenderObjects().size());
  }

  @Test
  void navigationRotatesZoomsAndPansWithinItsBounds() throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1, 0);
    // Dragging from (100, 100) to (110, -300) moves 10 pixels right, which turns rotate_y from 10
    // to 20, and the large upward move stops rotate_x at its limit of 90.
    mouse(MouseEvent.MOUSE_DRAGGED, 110, -300, MouseEvent.BUTTON1, 0);
    assertEquals(20f, Renderer.rotate_y);
    assertEquals(90f, Renderer.rotate_x);
    // Dragging far down stops rotate_x at the other limit, -90.
    mouse(MouseEvent.MOUSE_DRAGGED, 110, 500, MouseEvent.BUTTON1, 0);
    assertEquals(-90f, Renderer.rotate_x);

    Ui.run(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, cx, cy,
        0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -100)));
    assertEquals(-2f, zoom());
    // Ctrl+minus moves Z one step, from -2 to -3.
    key(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK);
    assertEquals(-3f, zoom());
    // Ctrl+0 followed by Ctrl+plus reaches -49 whatever the zoom was before, so Ctrl+0 sets a
    // fixed value.
    key(KeyEvent.VK_NUMPAD0, InputEvent.CTRL_DOWN_MASK);
    key(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK);
    assertEquals(-49f, zoom());

    // The Left and Up arrows each move the pan by 1 from 0.
    key(KeyEvent.VK_LEFT, 0);
    key(KeyEvent.VK_UP, 0);
    assertEquals(List.of(1f, 1f), List.of(Renderer.move_x, Renderer.move_y));
  }

  @Test
  void textureSettingsLoadAndReloadTheSkin() throws Exception {
    // Without a texture the boxes are drawn grey, so red equals blue.
    Color grey = frame();
    assertEquals(grey.getRed(), grey.getBlue());
    Ui.click(frame, Strings.TEXTURE_SETTINGS);
    FTextureSettings settings = Ui.waitFor(FTextureSettings.class);
    // Reload with no skin chosen keeps the boxes grey.
    Ui.click(settings, "Reload");
    assertEquals(grey, frame());

    File skin = dir.resolve("skin.png").toFile();
    // A solid red 64 by 32 image is written as the skin and chosen through Load.
    BufferedImage red = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = red.getGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, 64, 32);
    ImageIO.write(red, "png", skin);
    Ui.clickLater(settings, "Load");
    Ui.choose(skin);
    Color textured = frame();
    Texture texture = Renderer.skinWorker.texture;
    assertNotNull(texture);
    assertEquals(64, texture.getWidth());
    assertEquals(Color.RED.getRGB(), Renderer.skinWorker.image.getRGB(3, 3));
    // At the centre, red must be more than twice blue once the texture is drawn.
    assertTrue(textured.getRed() > 2 * textured.getBlue(), "the boxes show the skin");

    assertEquals(Color.RED, shownIn(settings, Color.RED));

    // Reload reads the changed file again.
    ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", skin);
    Ui.click(settings, "Reload");
    frame();
    // The black file is read again, and both the image and the dialog now show black.
    assertEquals(Color.BLACK.getRGB(), Renderer.skinWorker.image.getRGB(3, 3));
    assertEquals(Color.BLACK, shownIn(settings, Color.BLACK));

    // The Edit box preview draws the box's texture net in red over the skin.
    FEditBox edit = Ui.edt(() -> new FEditBox(frame, center));
    BufferedImage preview = new BufferedImage(128, 64, BufferedImage.TYPE_INT_RGB);
    Ui.run(() -> {
      edit.canvas.setSize(128, 64);
      edit.canvas.paint(preview.getGraphics());
    });
    assertEquals(Color.RED.getRGB(), preview.getRGB(32, 16));
    Ui.close(edit);

    // A file that is not an image leaves the skin as it was.
    Files.writeString(skin.toPath(), "not an image");
    // ImageIO.read gives no image for this text, so reload raises and catches an error and keeps
    // the old texture.
    Texture before = Renderer.skinWorker.texture;
    Ui.click(settings, "Reload");
    frame();
    assertSame(before, Renderer.skinWorker.texture);
    Ui.close(settings);
  }
}
