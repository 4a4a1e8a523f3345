/*
 * RenderObject is the base for drawable scene items: each gets a unique ID used as its OpenGL
 * selection name, selection and highlight flags, and a PartNode that supplies its placement.
 */
package graphics.renderObjects;

import com.jogamp.opengl.GL2;

import dataStructures.objectTree.PartNode;
import dataStructures.primitives.Point;

import org.json.simple.JSONArray;

public abstract class RenderObject {
  /**
   * A shared counter starting at 1, so no object ever gets ID 0.
   */
  private static int _id = 1;
  public final int ID;

  public boolean selected = true;
  public boolean highlighted = false;
  public PartNode part;

  public RenderObject() {
    this.ID = _id++; // start at 1 and increase
  }

  public void setPart(PartNode part) {
    this.part = part;
  }

  public Point getOffset() {
    return part.getOffset();
  }

  public Point getRotation() {
    return part.getRotation();
  }

  abstract public void draw(GL2 gl);
  abstract public void addSelfToJson(JSONArray array);
}
