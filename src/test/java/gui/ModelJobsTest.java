/*
 * Drives the editor's commands through its real Swing widgets and checks the static
 * Renderer.objectTree after each one. Each test gets a fresh editor with the animator stopped and
 * closes it afterwards. Buttons that open a modal dialog are clicked with Ui.clickLater, which
 * leaves the test thread free to find the dialog, fill its fields and answer message boxes;
 * Ui.click waits for the action to finish. The model is fetched again after undo, redo and open,
 * because they put a different ObjectTree in its place.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataStructures.objectTree.ObjectTree;
import dataStructures.objectTree.PartNode;
import dataStructures.primitives.Point;

import graphics.Renderer;
import graphics.renderObjects.Box;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelJobsTest {
  FMain frame;
  JTree tree;
  @TempDir
  Path dir;

  @BeforeEach
  void start() throws Exception {
    frame = Ui.editor();
    tree = Ui.tree(frame);
  }

  @AfterEach
  void stop() throws Exception {
    Ui.close(frame);
  }

  private PartNode part(String name) {
    // Looks in whichever model Renderer holds at the moment, so after an undo it finds the
    // restored copy.
    return Renderer.objectTree.getPartByName(name);
  }

  /** Answers the toolbar's file chooser with the given file. */
  private void chooseFile(String command, File file) throws Exception {
    Ui.clickLater(frame, command);
    Ui.choose(file);
  }

  /** Right-clicks a row of the part tree and clicks an item of the menu that opens. */
  private void partMenu(String row, String item) throws Exception {
    Ui.run(() -> {
      // The point lies 5 pixels inside the row's bounds, so the click lands on that row; BUTTON3
      // makes it a right-click.
      java.awt.Rectangle r = tree.getRowBounds(Ui.rows(tree).indexOf(row));
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0,
          r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON3));
    });
    Ui.menuItem(item);
  }

  @Test
  void newHumanoidModelAddsSixBoxesAndUndoes() throws Exception {
    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    // Each of the six top-level parts gets exactly one box.
    for (PartNode root : Renderer.objectTree.parts)
      assertEquals(1, root.renderObjects.size(), root.name);
    Ui.click(frame, Strings.UNDO);
    // Undo takes the model back to the empty one the editor started with.
    assertEquals(0, Renderer.objectTree.getRenderObjects().size());
  }

  @Test
  void addBoxAppliesEditsAndRejectsBadNumbers() throws Exception {
    Ui.clickLater(frame, Strings.ADD_BOX);
    FEditBox dialog = Ui.waitFor(FEditBox.class);
    // The parent list offers the six default parts.
    assertEquals(6, dialog.cbParent.getItemCount());
    Ui.run(() -> {
      dialog.tfX.setText("1");
      dialog.cbParent.setSelectedItem("head");
    });
    // Apply adds the box to head and keeps the dialog open.
    Ui.click(dialog, "Apply");
    Box box = (Box) part("head").renderObjects.get(0);
    assertEquals(1f, box.x);

    Ui.run(() -> dialog.tfDX.setText("3"));
    Ui.run(() -> dialog.tfY.setText("abc"));
    // Y cannot be parsed, so Apply shows the error and applies nothing: dx stays at 10 instead of
    // taking the valid 3.
    Ui.clickLater(dialog, "Apply");
    assertEquals("Unable to parse data!", Ui.message());
    assertEquals(10f, box.dx);

    Ui.run(() -> dialog.tfY.setText("2"));
    Ui.click(dialog, "Done");
    assertFalse(dialog.isShowing());
    // Still one box, so the second Apply and Done changed the box that the first Apply added
    // instead of adding more.
    assertEquals(List.of(box), Renderer.objectTree.getRenderObjects());
    assertEquals(3f, box.dx);
    assertEquals(2f, box.y);
  }

  @Test
  void addPartRejectsUsedNamesAndBadNumbers() throws Exception {
    Ui.clickLater(frame, Strings.ADD_PART);
    FEditPart dialog = Ui.waitFor(FEditPart.class);
    Ui.run(() -> dialog.tfName.setText("head"));
    // Done! is clicked later because the message box it opens is modal.
    Ui.clickLater(dialog, "Done!");
    assertEquals("This part name is already used!", Ui.message());

    Ui.run(() -> {
      dialog.tfName.setText("hat");
      dialog.cbNames.setSelectedItem("head");
      dialog.tfOffY.setText("x");
    });
    Ui.clickLater(dialog, "Done!");
    assertEquals("Unable to parse data!", Ui.message());
    // A parse error adds no part.
    assertNull(part("hat"));

    Ui.run(() -> dialog.tfOffY.setText("9"));
    Ui.click(dialog, "Done!");
    PartNode hat = part("hat");
    assertSame(part("head"), hat.parent);
    assertEquals(9f, hat.offset.y);
    // The new part becomes the selected row.
    assertEquals("hat", tree.getSelectionPath().getLastPathComponent().toString());
  }

  @Test
  void partMenuChangesShowsAndDeletes() throws Exception {
    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    partMenu("head", Strings.CHANGE);
    FEditPart dialog = Ui.waitFor(FEditPart.class);
    // Changing an existing part locks its name and hides the parent list.
    assertFalse(dialog.tfName.isEnabled());
    assertFalse(dialog.cbNames.isVisible());
    Ui.run(() -> dialog.tfOffX.setText("7"));
    Ui.click(dialog, "Done!");
    assertEquals(7f, part("head").offset.x);
    Ui.click(frame, Strings.UNDO);
    assertEquals(0f, part("head").offset.x);

    partMenu("left leg", Strings.SHOW_BOXES);
    // Show boxes selects exactly the boxes of that part.
    assertEquals(part("left leg").renderObjects, Renderer.objectTree.getSelectedRenderObjects());

    Renderer.objectTree.addPart("hat", "head", new Point(0, 8, 0), new Point(0, 0, 0));
    Renderer.objectTree.addBox("hat", 0, 0, 0, 1, 1, 1, 0, 0, 0, 0);
    partMenu("hat", Strings.DELETE);
    assertNull(part("hat"));
    // Deleting hat also drops its box, so seven boxes become six.
    assertEquals(6, Renderer.objectTree.getRenderObjects().size());
    assertFalse(Ui.rows(tree).contains("hat"));
    Ui.click(frame, Strings.UNDO);
    // Undo brings back both the part, under head again, and its box.
    assertEquals(7, Renderer.objectTree.getRenderObjects().size());
    assertSame(part("head"), part("hat").parent);
  }

  @Test
  void undoAndRedoStepThroughChanges() throws Exception {
    // With nothing left to undo, Undo keeps the model as it is.
    ObjectTree before;
    // Clicks Undo until it stops putting a different model in place, so the history is empty
    // before the test starts.
    do {
      before = Renderer.objectTree;
      Ui.click(frame, Strings.UNDO);
    } while (before != Renderer.objectTree);

    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    // Stores an undo point by hand before the direct addBox, so the Undo below goes back to six
    // boxes.
    Renderer.notifyForUndo();
    Renderer.objectTree.addBox("head", 0, 0, 0, 1, 1, 1, 0, 0, 0, 0);
    assertEquals(7, Renderer.objectTree.getRenderObjects().size());

    Ui.click(frame, Strings.UNDO);
    assertEquals(6, Renderer.objectTree.getRenderObjects().size());
    // The tree is rebuilt from the restored parts.
    assertSame(tree.getModel().getRoot(), Renderer.objectTree.parts[0].node.getParent());
    Ui.click(frame, Strings.REDO);
    assertEquals(7, Renderer.objectTree.getRenderObjects().size());
    Ui.click(frame, Strings.UNDO);

    // A new change clears what could be redone.
    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    ObjectTree current = Renderer.objectTree;
    // After a new command, Redo leaves the same model object in place.
    Ui.click(frame, Strings.REDO);
    assertSame(current, Renderer.objectTree);
  }

  @Test
  void saveWritesJsonAndOpenReadsItBack() throws Exception {
    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    Renderer.objectTree.addPart("hat", "head", new Point(0, 8, 0), new Point(0, 5, 0));
    Renderer.objectTree.addBox("hat", 1, 2, 3, 4, 5, 6, 7, 8, 64, 32);
    Renderer.objectTree.scale = 0.5f;
    // The chosen name has no extension, and the file is expected as model.json.
    chooseFile(Strings.SAVE, dir.resolve("model").toFile());
    File saved = dir.resolve("model.json").toFile();
    assertTrue(Files.readString(saved.toPath()).contains("\"hat\""));

    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    // Setting scale 1 here shows that Open takes 0.5 from the file.
    Renderer.objectTree.scale = 1f;
    chooseFile(Strings.OPEN, saved);
    PartNode hat = part("hat");
    assertSame(part("head"), hat.parent);
    Box box = (Box) hat.renderObjects.get(0);
    assertEquals(List.of(1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 64f, 32f),
        List.of(box.x, box.y, box.z, box.dx, box.dy, box.dz, box.u, box.v, box.tx, box.ty));
    assertEquals(7, Renderer.objectTree.getRenderObjects().size());
    assertEquals(0.5f, Renderer.objectTree.scale);
    // The opened parts are placed in the editor's own tree.
    assertSame(tree.getModel().getRoot(), hat.node.getRoot());

    // Undo returns to the model before Open; redo's copy keeps the opened scale.
    Ui.click(frame, Strings.UNDO);
    assertNull(part("hat"));
    Ui.click(frame, Strings.REDO);
    assertEquals(0.5f, Renderer.objectTree.scale);
  }

  @Test
  void openOfAWrongFileKeepsTheModel() throws Exception {
    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    ObjectTree model = Renderer.objectTree;
    List<String> rows = Ui.rows(tree);
    // Two bad files: text that is not JSON, and JSON whose model list is empty.
    Path notJson = Files.writeString(dir.resolve("a.json"), "not a model");
    Path fewParts = Files.writeString(dir.resolve("b.json"), "{\"scale\": 1, \"model\": []}");
    for (Path file : List.of(notJson, fewParts)) {
      chooseFile(Strings.OPEN, file.toFile());
      // After each failure, Open keeps the same model object and the same tree rows.
      assertSame(model, Renderer.objectTree);
      assertEquals(rows, Ui.rows(tree));
    }
    // With the animator stopped, one frame is drawn by hand before the next command runs.
    Ui.run(Ui.canvas(frame)::display);
    Ui.click(frame, Strings.NEW_HUMANOID_MODEL);
    assertEquals(6, Renderer.objectTree.getRenderObjects().size());
  }

  @Test
  void modelPropertiesSetAdjustAndResetTheScale() throws Exception {
    // A dz of 0.5 is the only size here that is not whole.
    Renderer.objectTree.addBox("body", 0, 0, 0, 2, 4, 0.5f, 0, 0, 0, 0);
    Box box = (Box) Renderer.objectTree.getRenderObjects().get(0);
    Ui.clickLater(frame, Strings.PROPERTIES);
    FProperties dialog = Ui.waitFor(FProperties.class);
    assertEquals("1.0", dialog.tfScale.getText());
    Ui.run(() -> dialog.tfScale.setText("abc"));
    Ui.clickLater(dialog, "Apply");
    assertEquals("Unable to parse data!", Ui.message());
    assertEquals(1f, Renderer.objectTree.scale);

    // The sizes double, from 2, 4, 0.5 to 4, 8, 1, and the scale halves from 1 to 0.5; the field
    // shows the new scale.
    Ui.click(dialog, "Adjust scale");
    assertEquals(List.of(4f, 8f, 1f), List.of(box.dx, box.dy, box.dz));
    assertEquals(0.5f, Renderer.objectTree.scale);
    assertEquals("0.5", dialog.tfScale.getText());

    // Reset multiplies the sizes by the scale, 4 × 0.5 = 2, 8 × 0.5 = 4 and 1 × 0.5 = 0.5, and
    // sets the scale to 1.
    Ui.click(dialog, "Reset scale");
    assertEquals(List.of(2f, 4f, 0.5f), List.of(box.dx, box.dy, box.dz));
    assertEquals(1f, Renderer.objectTree.scale);

    Ui.run(() -> dialog.tfScale.setText("2"));
    // Done applies the typed scale and closes the dialog.
    Ui.click(dialog, "Done");
    assertEquals(2f, Renderer.objectTree.scale);
    assertFalse(dialog.isShowing());
  }
}
