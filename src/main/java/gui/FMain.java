/*
 * Builds the editor's main window: a toolbar of icon buttons on top, a tree of model parts on the
 * left and the drawing canvas in the centre. Toolbar buttons and popup menu items are told apart
 * only by their action command strings from Strings, and every handler works on the shared model
 * held in Renderer.objectTree. Each handler that changes the model calls Renderer.notifyForUndo
 * before the change, so undo can restore the state from before the edit. The frame is passed to
 * the canvas constructor and itself implements the key, mouse and wheel handlers that drive
 * Renderer. Right-clicks fill the shared selected node and the x/y drag anchor that later handlers
 * read.
 */
package gui;

import dataStructures.objectTree.ObjectTree;
import dataStructures.objectTree.PartNode;

import graphics.ProgramCanvas;
import graphics.Renderer;
import graphics.Util;
import graphics.renderObjects.Box;
import graphics.renderObjects.RenderObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import lombok.SneakyThrows;

public class FMain extends JFrame implements
    ActionListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

  private JPopupMenu popupBox;
  private JPopupMenu popupBoxes;
  private JPopupMenu popupPart;
  private JTree tree;
  /**
   * Tree node captured by the last right-click on the part tree; the part menu reads its user
   * object as a part name, and it stays null until the first such click.
   */
  DefaultMutableTreeNode selected;

  /**
   * Pointer position from the last press or drag event, so each drag step rotates by the distance
   * since the previous event rather than since the press.
   */
  private int x;
  private int y;
  
  public FMain() {
    super("Renderer for ModPE and CoreEngine");
    // Closing does nothing by default, so the only exit path is the window listener below, which
    // stops the canvas before ending the process.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setSize(900, 600);
    try {
      // If the icon cannot be read, the stack trace is printed and the window keeps the default
      // icon.
      Image icon = ImageIO.read(FMain.class.getResource("/icon.png"));
      setIconImage(icon);
    } catch (IOException e) {
      e.printStackTrace();
    }

    final ProgramCanvas canvas = new ProgramCanvas(500, 500, 60, this);
    
    JPanel toolPanel = new JPanel();
    toolPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Stopping and exiting run on a fresh thread, so the event dispatch thread returns from
        // this callback while the canvas is stopped.
        new Thread() {
          public void run() {
            canvas.stop();
            System.exit(0);
          }
        }.start();
      }
    });

    // Buttons carry only an icon, with the tooltip as their label; the action command matches the
    // tooltip text and is what actionPerformed switches on. A missing icon is silently ignored and
    // the button still works, just blank.
    JButton btnHumanoidModel = new JButton();
    btnHumanoidModel.setActionCommand(Strings.NEW_HUMANOID_MODEL);
    btnHumanoidModel.setToolTipText(Strings.NEW_HUMANOID_MODEL);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/HumanoidModel.png"));
      btnHumanoidModel.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnHumanoidModel.addActionListener(this);
    
    JButton btnAddBox = new JButton();
    btnAddBox.setActionCommand(Strings.ADD_BOX);
    btnAddBox.setToolTipText(Strings.ADD_BOX);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/BoxNew.png"));
      btnAddBox.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnAddBox.addActionListener(this);

    JButton btnAddPart = new JButton();
    btnAddPart.setActionCommand(Strings.ADD_PART);
    btnAddPart.setToolTipText(Strings.ADD_PART);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/PartNew.png"));
      btnAddPart.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnAddPart.addActionListener(this);
    
    JButton btnTextureSettings = new JButton();
    btnTextureSettings.setActionCommand(Strings.TEXTURE_SETTINGS);
    btnTextureSettings.setToolTipText(Strings.TEXTURE_SETTINGS);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/Texture.png"));
      btnTextureSettings.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnTextureSettings.addActionListener(this);
    
    JButton btnUndo = new JButton();
    btnUndo.setActionCommand(Strings.UNDO);
    btnUndo.setToolTipText(Strings.UNDO);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/Undo.png"));
      btnUndo.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnUndo.addActionListener(this);
    
    JButton btnRedo = new JButton();
    btnRedo.setActionCommand(Strings.REDO);
    btnRedo.setToolTipText(Strings.REDO);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/Redo.png"));
      btnRedo.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnRedo.addActionListener(this);
    
    JButton btnSave = new JButton();
    btnSave.setActionCommand(Strings.SAVE);
    btnSave.setToolTipText(Strings.SAVE);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/Save.png"));
      btnSave.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnSave.addActionListener(this);
    
    JButton btnOpen = new JButton();
    btnOpen.setActionCommand(Strings.OPEN);
    btnOpen.setToolTipText(Strings.OPEN);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/Open.png"));
      btnOpen.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnOpen.addActionListener(this);
    
    JButton btnProperties = new JButton();
    btnProperties.setActionCommand(Strings.PROPERTIES);
    btnProperties.setToolTipText(Strings.PROPERTIES);
    try {
      Image img = ImageIO.read(getClass().getResource("/icons/Done.png"));
      btnProperties.setIcon(new ImageIcon(img));
    } catch (Exception ex) {
    }
    btnProperties.addActionListener(this);
    
    // The toolbar panel keeps the order in which buttons are added, so this sequence is the
    // left-to-right order on screen.
    toolPanel.add(btnHumanoidModel);
    toolPanel.add(btnAddBox);
    toolPanel.add(btnAddPart);
    toolPanel.add(btnTextureSettings);
    toolPanel.add(btnUndo);
    toolPanel.add(btnRedo);
    toolPanel.add(btnSave);
    toolPanel.add(btnOpen);
    toolPanel.add(btnProperties);

    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
    tree = new JTree(root);
    tree.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    
    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent me) {
        // Only the right button reacts, and only over a node; clicks on empty tree space open no
        // menu.
        if (me.getButton() == MouseEvent.BUTTON3) {
          int x = me.getX();
          int y = me.getY();
          
          TreePath tp = tree.getPathForLocation(x, y);
    
          if (tp != null) {
            // The node is selected before being read back, so the next line returns the clicked
            // node and not an earlier selection.
            tree.setSelectionPath(tp);
            selected = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            popupPart.show(tree, x, y);
          }
        }
      }
    });
    
    // With the placeholder root hidden, the parts that Renderer puts into the tree show up as
    // top-level entries.
    tree.setRootVisible(false);
    tree.setPreferredSize(new Dimension(150, 500));

    Renderer.initializeTree(tree);
    
    add(toolPanel, BorderLayout.NORTH);
    add(tree, BorderLayout.WEST);
    add(canvas, BorderLayout.CENTER);

    // Menu for a single selected box, opened from mouseClicked when the selection held exactly one
    // object.
    popupBox = new JPopupMenu();
    ActionListener boxMenuListener = new ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(Strings.DELETE)) {
          // The undo snapshot must come before the deletion, or undo would restore the
          // already-deleted state.
          Renderer.notifyForUndo();
          Renderer.objectTree.deleteSelected();
        } else if (e.getActionCommand().equals(Strings.SHOW_PART)) {
          // Index 0 is assumed present because this menu opens only when one object was selected.
          RenderObject selected = Renderer.objectTree.getSelectedRenderObjects().get(0);
          // Moves the tree selection to the node of the part that owns the box, by building a path
          // from that node.
          tree.setSelectionPath(new TreePath(selected.part.node.getPath()));
        } else if (e.getActionCommand().equals(Strings.CHANGE)) {
          RenderObject selected = Renderer.objectTree.getSelectedRenderObjects().get(0);
          // Objects that are not a Box ignore Change.
          if (selected instanceof Box) {
            FEditBox frame = new FEditBox(FMain.this, (Box) selected);
            frame.setVisible(true);
          }
        }
      }
    };
    // One variable is reused for each entry; a menu item's action command defaults to its text,
    // which is why the listeners compare against the same Strings constants used as labels.
    JMenuItem item;
    popupBox.add(item = new JMenuItem(Strings.CHANGE));
    item.addActionListener(boxMenuListener);
    popupBox.add(item = new JMenuItem(Strings.SHOW_PART));
    item.addActionListener(boxMenuListener);
    popupBox.add(item = new JMenuItem(Strings.DELETE));
    item.addActionListener(boxMenuListener);
    
    // Menu for a multi-object selection, offering only Delete.
    popupBoxes = new JPopupMenu();
    ActionListener boxesMenuListener = new ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(Strings.DELETE)) {
          Renderer.notifyForUndo();
          Renderer.objectTree.deleteSelected();
        }
      }
    };
    popupBoxes.add(item = new JMenuItem(Strings.DELETE));
    item.addActionListener(boxesMenuListener);
    
    popupPart = new JPopupMenu();
    ActionListener partMenuListener = new ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(Strings.CHANGE)) {
          // The part is looked up by the node's display text, so this relies on tree nodes holding
          // the part name as their user object.
          final PartNode part = Renderer.objectTree.getPartByName(selected.getUserObject().toString());
          final FEditPart frame = new FEditPart(FMain.this, part);
          // The edit is applied when the dialog window closes, and only if it reports done; the
          // undo snapshot is taken before offset and rotation are overwritten.
          frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              if (frame.done) {
                Renderer.notifyForUndo();
                
                part.offset = frame.offset;
                part.rotation = frame.rotation;
              }
            }
          });
          frame.setVisible(true);
        } else if (e.getActionCommand().equals(Strings.DELETE)) {
          Renderer.notifyForUndo();
          Renderer.objectTree.removePart(selected.getUserObject().toString());
        } else if (e.getActionCommand().equals(Strings.SHOW_BOXES)) {
          Renderer.objectTree.selectRenderObjectsByPart(selected.getUserObject().toString());
        }
      }
    };
    popupPart.add(item = new JMenuItem(Strings.CHANGE));
    item.addActionListener(partMenuListener);
    popupPart.add(item = new JMenuItem(Strings.SHOW_BOXES));
    item.addActionListener(partMenuListener);
    popupPart.add(item = new JMenuItem(Strings.DELETE));
    item.addActionListener(partMenuListener);
  }

  /**
   * Lombok lets checked exceptions from the dialogs and file handling leave this handler without
   * being declared.
   */
  @SneakyThrows
  public void actionPerformed(ActionEvent e) {
    String btn = e.getActionCommand();
    if (btn.equals(Strings.ADD_BOX)) {
      FEditBox frame = new FEditBox(this);
      frame.setVisible(true);
    } else if (btn.equals(Strings.ADD_PART)) {
      FEditPart frame = new FEditPart(this);
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          if (frame.done) {
            Renderer.notifyForUndo();
            
            // The new part is added only after the dialog closes with done set, and after the undo
            // snapshot.
            Renderer.objectTree.addPart(frame.name, frame.parent, frame.offset, frame.rotation);
          }
        }
      });
      frame.setVisible(true);
    } else if (btn.equals(Strings.NEW_HUMANOID_MODEL)) {
      // Snapshot first, then clear, then six boxes. Left and right legs get identical numbers and
      // differ only by part, while the hands differ only in the second value (-1 against -3).
      Renderer.notifyForUndo();
      Renderer.clearObjectTree();
      Renderer.objectTree.addBox(ObjectTree.PART_BODY, -4, 0, -2, 8, 12, 4, 16, 16, 0, 0);
      Renderer.objectTree.addBox(ObjectTree.PART_HEAD, -4, 8, -4, 8, 8, 8, 0, 0, 0, 0);
      Renderer.objectTree.addBox(ObjectTree.PART_LEFT_LEG, -2, 0, -2, 4, 12, 4, 0, 16, 0, 0);
      Renderer.objectTree.addBox(ObjectTree.PART_RIGHT_LEG, -2, 0, -2, 4, 12, 4, 0, 16, 0, 0);
      Renderer.objectTree.addBox(ObjectTree.PART_LEFT_HAND, -1, -2, -2, 4, 12, 4, 40, 16, 0, 0);
      Renderer.objectTree.addBox(ObjectTree.PART_RIGHT_HAND, -3, -2, -2, 4, 12, 4, 40, 16, 0, 0);
    } else if (btn.equals(Strings.TEXTURE_SETTINGS)) {
      FTextureSettings frame = new FTextureSettings(this);
      frame.setVisible(true);
    } else if (btn.equals(Strings.UNDO)) {
      Renderer.undo();
    } else if (btn.equals(Strings.REDO)) {
      Renderer.redo();
    } else if (btn.equals(Strings.SAVE)) {
      // A missing extension is appended, so "model" is saved as "model.json". The check is
      // case-sensitive, so "model.JSON" becomes "model.JSON.json".
      JFileChooser fc = Util.createFileChooserForExtension("json", "JSON file");
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        File f = fc.getSelectedFile();
        String path = f.getAbsolutePath();
        if (!path.endsWith(".json")) {
          path += ".json";
        }
        
        // Try-with-resources closes the writer even if toJson throws; the file is created or
        // truncated, and any failure is only printed.
        try(PrintWriter out = new PrintWriter(path)) {
          out.println(Renderer.objectTree.toJson());
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    } else if (btn.equals(Strings.OPEN)) {
      JFileChooser fc = Util.createFileChooserForExtension("json", "JSON file");
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        // The snapshot precedes replacing the whole tree; the new ObjectTree is built from the
        // chosen file and receives the JTree it works with.
        Renderer.notifyForUndo();
        Renderer.objectTree = new ObjectTree(fc.getSelectedFile(), tree);
      }
    } else if (btn.equals(Strings.PROPERTIES)) {
      FProperties frame = new FProperties(this);
      frame.setVisible(true);
    }
  }

  /**
   * The first switch ignores modifiers, so an arrow key with Ctrl held still moves, and Delete
   * records an undo snapshot first.
   */
  public void keyPressed(KeyEvent e) {
    switch(e.getKeyCode()) {
    case KeyEvent.VK_LEFT: Renderer.moveLeft(); break;
    case KeyEvent.VK_RIGHT: Renderer.moveRight(); break;
    case KeyEvent.VK_UP: Renderer.moveUp(); break;
    case KeyEvent.VK_DOWN: Renderer.moveDown(); break;
    case KeyEvent.VK_DELETE:
      Renderer.notifyForUndo();
      Renderer.objectTree.deleteSelected();
      break;
    }
    
    // Zoom shortcuts need Ctrl and use the numpad keys; the plain plus key and top-row zero do not
    // match these key codes.
    if (e.isControlDown()) {
      switch(e.getKeyCode()) {
      case KeyEvent.VK_NUMPAD0: Renderer.resetZoom(); break;
      case KeyEvent.VK_ADD: Renderer.zoom(1); break;
      case KeyEvent.VK_SUBTRACT: Renderer.zoom(-1); break;
      }
    }
  }

  /**
   * The selection size is read before Renderer.select runs. With one object selected, the click
   * also reselects at the pointer before showing the single-box menu; with several, the group menu
   * shows without reselecting; with none, a right-click does nothing.
   */
  public void mouseClicked(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON3) {
      ArrayList<RenderObject> selected = Renderer.objectTree.getSelectedRenderObjects();
      if (selected.size() == 1) {
        Renderer.select(e.getX(), e.getY(), e.isControlDown());
        popupBox.show(e.getComponent(), e.getX(), e.getY());
      } else if (selected.size() > 1) {
        popupBoxes.show(e.getComponent(), e.getX(), e.getY());
      }
    } else if (e.getButton() == MouseEvent.BUTTON1) {
      // Left click selects at the pointer, passing whether Ctrl is held.
      Renderer.select(e.getX(), e.getY(), e.isControlDown());
    }
  }

  public void mousePressed(MouseEvent e) {
    this.x = e.getX();
    this.y = e.getY();
  }

  /**
   * A horizontal move drives rotateY and an inverted vertical move drives rotateX. For example,
   * dragging from (100,200) to (110,190) calls rotateY(10) and rotateX(10).
   */
  public void mouseDragged(MouseEvent e) {
    Renderer.rotateY(e.getX() - x);
    this.x = e.getX();
    
    Renderer.rotateX(y - e.getY());
    this.y = e.getY();
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
    // The wheel value is negated, so a rotation of -1.0 calls zoom(1.0), the same direction as
    // Ctrl+numpad plus.
    Renderer.zoom(-(float) e.getPreciseWheelRotation());
  }
  public void mouseMoved(MouseEvent e) {
    Renderer.mouseMoved(e.getX(), e.getY());
  }
  
  /**
   * Empty bodies that the listener interfaces require.
   */
  public void keyReleased(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
}
