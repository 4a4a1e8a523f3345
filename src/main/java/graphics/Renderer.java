/*
 * Keeps the whole viewer state in static fields and draws it with OpenGL. render first runs a
 * selection-mode pass of drawScene under a small pick matrix to find the object under the mouse
 * and apply any pending click, then sets the light, draws the scene again normally and adds axis
 * and ground. Input handlers only change fields (mouse position, pending click, pan, zoom,
 * rotation) that the next render reads. Undo and redo swap objectTree with snapshots kept in two
 * lists and rebuild the Swing tree from the chosen one. initializeTree must run before render,
 * since both passes use objectTree.
 */
package graphics;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import dataStructures.objectTree.ObjectTree;

import graphics.renderObjects.RenderObject;
import graphics.scene.Axis;
import graphics.scene.Ground;

import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Static class that renders the scene and handles general user input.
 */
public class Renderer {
    /**
     * Width over height of the view, fed to the perspective set up in the picking pass.
     */
    public static float aspectRatio = 1.f;

    private static final float DOTTED_STEP = 1.f;
    /**
     * Closest the eye may come: zoom keeps Z at or below -MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 2.f;
    private static final float SCENE_LENGTH = 100.f;
    /**
     * Starting and reset eye position on the Z axis; negative so the eye sits in front of the
     * origin.
     */
    private static final float DEFAULT_ZOOM = -50f;

    // Object management
    public static ObjectTree objectTree;
    /**
     * Snapshots for undo, newest last; redoBuffer holds the states undone since the last edit.
     */
    private static ArrayList<ObjectTree> undoBuffer = new ArrayList<>();
    private static ArrayList<ObjectTree> redoBuffer = new ArrayList<>();
    public static SkinWorker skinWorker = new SkinWorker();

    // UI
    private static JTree tree;

    // Rotation
    public static float rotate_y = 10.f;
    public static float rotate_x = -10.f;

    // Panning
    public static float move_x = 0f;
    public static float move_y = 0f;

    // Zoom value
    private static float Z = DEFAULT_ZOOM;

    // GUI-selection state
    private static int mouse_x = -1;
    private static int mouse_y = -1;
    /**
     * Click state stored by select and used up by the next _highlight; ctrl toggles one object
     * instead of replacing the selection.
     */
    private static boolean ctrl = false;
    private static boolean select = false;
    /**
     * Deferred flag so the skin reload runs inside render, where a GL object is at hand.
     */
    private static boolean reloadSkin = false;

    // Lights
    private static float[] light_position = new float[] { 0.75f, 1f, 0.5f, 0f };
    private static float[] light_ambient = new float[] { 1f, 1f, 1f, 1f };
    private static float[] light_diffuse = new float[] { 0.8f, 0.8f, 0.8f, 1f };

    /**
     * Renders the scene
     */
    public static void render(GL2 gl, GLU glu) {
        // Initialize GL state
        gl.glInitNames();

        if (reloadSkin) {
            skinWorker.reload(gl);
            reloadSkin = false;
        }

        // Highlighting got done in another method
        _highlight(gl, glu);

        // Set the light properties
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, light_ambient, 0);
        // A fourth component of 0 makes this a directional light; GL transforms it by the
        // modelview matrix current at this call.
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, light_position, 0);

        drawScene(gl, glu);

        Axis.draw(gl, SCENE_LENGTH, DOTTED_STEP);
        // Blending is enabled only around Ground.draw and disabled right after, so no other
        // drawing is blended.
        gl.glEnable(GL2.GL_BLEND);
        Ground.draw(gl, SCENE_LENGTH);
        gl.glDisable(GL2.GL_BLEND);
    }

    /**
     * Finds out which RenderObject the mouse hovers over.
     */
    private static void _highlight(GL2 gl, GLU glu) {
        int nObjects; //objects in pick region
        int lowestDepth,selected = 0;

        objectTree.clearHighlighting();

        int[] viewport = new int[4];
        // Room for 32 ints, which at four ints per hit record holds eight hits; on overflow
        // glRenderMode returns a negative count, which the check below treats as no hit.
        IntBuffer selectBuffer = Buffers.newDirectIntBuffer(32);
        gl.glSelectBuffer(32, selectBuffer);
        gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPushMatrix(); // Save the projection matrix
        gl.glLoadIdentity();
        // Limits drawing to a 2x2-pixel region at the mouse; window y grows downward and GL
        // viewport y upward, so it is flipped against the viewport height, e.g. height 600 and
        // mouse_y 100 give 500.
        glu.gluPickMatrix(mouse_x, viewport[3] - mouse_y, 2f, 2f, viewport, 0);
        // Selection mode must be entered before drawScene so named primitives record hits instead
        // of pixels.
        gl.glRenderMode(GL2.GL_SELECT);
        glu.gluPerspective(45.f, aspectRatio, 1, 10000);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        drawScene(gl, glu);
        // Switching back to render mode returns the number of hit records written to selectBuffer.
        nObjects = gl.glRenderMode(GL2.GL_RENDER);
        gl.glMatrixMode(GL2.GL_PROJECTION);

        gl.glPopMatrix();  // Restore the projection matrix
        gl.glMatrixMode(GL2.GL_MODELVIEW);

        if (nObjects > 0) {
            // Each record is read as name count, min depth, max depth and one name, four ints
            // apart; the loop keeps the name with the smallest minimum depth, the nearest object,
            // e.g. depths 900 and 400 pick the second.
            lowestDepth = selectBuffer.get(1);
            selected = selectBuffer.get(3);
            for (int i=1; i < nObjects; i++) {
                if (selectBuffer.get(i*4+1) < lowestDepth) {
                    lowestDepth = selectBuffer.get(i*4+1);
                    selected = selectBuffer.get(i*4+3);
                }
            }
        }

        // Name 0 means no hit, since selected starts at 0.
        if (selected != 0) {
            RenderObject nObject = objectTree.getRenderObjectByID(selected);
            if (select) {
                // A plain click makes this the only selected object; a ctrl-click flips only this
                // object's state.
                if (!ctrl) {
                    objectTree.clearSelection();
                    nObject.selected = true;
                }
                else
                    nObject.selected = !nObject.selected;
            }
            nObject.highlighted = true;
        }
        // A click picks only at the place it was made, whether or not it hit a box.
        select = false;

    }

    /**
     * Does the real rendering
     * @param gl The gl object
     * @param glu The glu object
     */
    private static void drawScene(GL2 gl, GLU glu) {
        // Clearing here means the picking pass leaves nothing on screen once render draws again.
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);

        gl.glLoadIdentity();
        // The eye stays on the Z axis and only the target moves, so panning turns the view toward
        // the target rather than shifting it.
        glu.gluLookAt(
                0, 0, Z,  //eye is at (0,0,Z)
                move_x, move_y, 0,     // looked at point
                0.f, 1.f, 0.f);   // up is in positive Y direction

        gl.glRotatef(rotate_x, 1, 0, 0);
        gl.glRotatef(rotate_y, 0, 1, 0);

        // Push and pop keep the tree's scale on the render objects only, leaving axis and ground
        // at their own size.
        gl.glPushMatrix();
        gl.glScalef(objectTree.scale, objectTree.scale, objectTree.scale); //This must be done after the gluLookAt()

        for (RenderObject obj : objectTree.getRenderObjects())
            obj.draw(gl);

        gl.glPopMatrix();


    }

    /**
     * Removes all render objects from the object tree.
     */
    public static void clearObjectTree() {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        root.removeAllChildren();
        model.reload(root);

        // A fresh ObjectTree replaces the old one only after the JTree is emptied, so the two stay
        // in step.
        objectTree = new ObjectTree(tree);
    }

    public static void initializeTree(JTree tree) {
        Renderer.tree = tree;
        objectTree = new ObjectTree(tree);
    }

    /**
     * Notifies the renderer that the next render will be a selector rendering
     * @param x x coordinate
     * @param y y coordinate
     * @param ctrl ctrl was pressed
     */
    public static void select(int x, int y, boolean ctrl) {
        mouse_x = x;
        mouse_y = y;
        Renderer.ctrl = ctrl;
        select = true;
    }

    public static void mouseMoved(int x, int y) {
        mouse_x = x;
        mouse_y = y;
    }

    public static void moveUp() {
        move_y+=1f;
    }

    public static void moveDown() {
        move_y-=1f;
    }

    public static void moveLeft() {
        move_x+=1f;
    }

    public static void moveRight() {
        move_x-=1f;
    }

    public static void zoom(float value) {
        // Values past -MAX_ZOOM are clamped, e.g. Z = -3 with zoom(5) gives 2, then -2; there is
        // no limit in the other direction.
        Z += value;
        if (Z > -MAX_ZOOM) Z=-MAX_ZOOM;
    }

    public static void resetZoom() {
        Z = DEFAULT_ZOOM;
    }

    public static void rotateX(int value) {
        rotate_x += value;
        // Pitch stays within plus or minus 90 degrees so the view never turns past straight up or
        // down; yaw has no limit.
        if (rotate_x < -90f) rotate_x = -90f;
        if (rotate_x > 90f) rotate_x = 90f;
    }

    public static void rotateY(int value) {
        rotate_y += value;
    }

    public static void reloadSkin() {
        // Only sets the flag; the next render does the reload.
        reloadSkin = true;
    }

    public static void undo() {
        if (undoBuffer.size() != 0) {
            // The current state goes to redo as a new ObjectTree built from it, then the newest
            // undo snapshot becomes current and rebuilds the Swing tree; with no snapshots nothing
            // happens.
            redoBuffer.add(new ObjectTree(objectTree));

            ObjectTree nObjTree =  undoBuffer.get(undoBuffer.size() - 1);
            nObjTree.reloadJTree(tree);
            objectTree = nObjTree;
            undoBuffer.remove(nObjTree);
        }
    }

    public static void redo() {
        if (redoBuffer.size() != 0) {
            // Mirror of undo: the current state is saved for undo before the newest redo snapshot
            // is restored.
            undoBuffer.add(new ObjectTree(objectTree));

            ObjectTree nObjTree =  redoBuffer.get(redoBuffer.size() - 1);
            nObjTree.reloadJTree(tree);
            objectTree = nObjTree;
            redoBuffer.remove(nObjTree);
        }
    }

    public static void notifyForUndo() {
        // Called before a change: saves the current state and drops redo, since those states do
        // not follow from the new edit.
        undoBuffer.add(new ObjectTree(objectTree));
        redoBuffer.clear();
    }
}
