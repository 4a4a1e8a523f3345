/*
 * Box is a textured cuboid that can be drawn with OpenGL immediate-mode quads and saved to or
 * loaded from JSON. It can be built from raw values, copied from another box, or read from a JSON
 * object; addSelfToJson writes the same four keys that the JSON constructor reads. draw needs
 * setPart to have been called first, because it reads offset, rotation and mirroring from the
 * part. draw pushes a selection name and a matrix, places the box, emits six faces mapped onto the
 * shared skin texture, and may outline the edges before popping both.
 */
package graphics.renderObjects;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;

import dataStructures.primitives.Point;

import graphics.Renderer;
import graphics.Util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Box extends RenderObject {
  /**
   * (x, y, z) is one corner: the box extends +dx along x, -dy along y (downward) and +dz along z.
   * (u, v) is the texel origin of the unwrapped face layout, and tx and ty are the texture size in
   * pixels, where 0 means use the loaded texture's real size.
   */
  public float x, y, z, dx, dy, dz, u, v, tx, ty;

  public Box(float x, float y, float z, float dx, float dy, float dz, float u, float v, float tx, float ty) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
    this.u = u;
    this.v = v;
    this.tx = tx;
    this.ty = ty;
  }

  public Box(Box box) {
    this.x = box.x;
    this.y = box.y;
    this.z = box.z;
    this.dx = box.dx;
    this.dy = box.dy;
    this.dz = box.dz;
    this.u = box.u;
    this.v = box.v;
    this.tx = box.tx;
    this.ty = box.ty;
  }

  /**
   * position and size go through Point; textureSize and uv need at least two numeric entries each,
   * and a missing textureSize or uv key leaves a null array whose get call throws.
   */
  public Box(JSONObject obj) {
    Point pos = new Point((JSONArray) obj.get("position"));
    this.x = pos.x;
    this.y = pos.y;
    this.z = pos.z;

    Point size = new Point((JSONArray) obj.get("size"));
    this.dx = size.x;
    this.dy = size.y;
    this.dz = size.z;

    JSONArray textureSize = (JSONArray) obj.get("textureSize");
    this.tx = Util.castFloat(textureSize.get(0));
    this.ty = Util.castFloat(textureSize.get(1));

    JSONArray uv = (JSONArray) obj.get("uv");
    this.u = Util.castFloat(uv.get(0));
    this.v = Util.castFloat(uv.get(1));
  }

  public void draw(GL2 gl) {
    // The ID becomes the OpenGL selection name, so a picking pass can tell which box was hit; it
    // is popped at the very end, after the matrix.
    gl.glPushName(ID);
    gl.glPushMatrix();

    // The translate is given before the X, Y and Z rotations, so each vertex is rotated about Z,
    // then Y, then X, and then moved by the part's offset.
    Point offset = getOffset();
    Point rotation = getRotation();
    gl.glTranslatef(offset.x, offset.y, offset.z);
    gl.glRotatef(rotation.x, 1, 0, 0);
    gl.glRotatef(rotation.y, 0, 1, 0);
    gl.glRotatef(rotation.z, 0, 0, 1);

    Texture texture = Renderer.skinWorker.texture;
    float pixelX = 0;
    float pixelY = 0;
    // With no skin loaded the box is drawn flat grey; pixelX and pixelY stay 0, so every texture
    // coordinate collapses to (0, 1), which does no harm because texturing is off.
    if (texture == null) {
      Util.color(gl, 0.3f, 0.3f, 0.3f, 1);
    } else {
      Util.color(gl, 1, 1, 1, 1);
      gl.glEnable(GL2.GL_TEXTURE_2D);
      texture.enable(gl);
      texture.bind(gl);

      // pixelX turns texel counts into normalized coordinates: with tx = 64 it is 1/64, so u + dz
      // = 8 maps to s = 0.125.
      if (tx == 0) {
        pixelX = 1f / texture.getWidth();
      } else {
        pixelX = 1f / tx;
      }

      if (ty == 0) {
        pixelY = 1f / texture.getHeight();
      } else {
        pixelY = 1f / ty;
      }
    }

    gl.glBegin(GL2.GL_QUADS);
    // Faces use a strip layout: columns [u, u+dz], [u+dz, u+dz+dx], [u+dz+dx, u+2dz+dx] and
    // [u+2dz+dx, u+2dz+2dx]; the rows are [v, v+dz] for the caps and [v+dz, v+dz+dy] for the
    // sides. t is written as 1 minus the pixel offset because texture t grows upward. For example,
    // with u=v=0, dx=8, dy=12, dz=4, tx=64 and ty=32, the RIGHT face spans s 4/64 to 12/64 and t
    // 28/32 down to 16/32.
    if (!part.getMirrored()) { // NORMAL
      // RIGHT
      gl.glNormal3f(0, 0, 1);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z);
      // FRONT
      gl.glNormal3f(0, 0, -1);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz + dx), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z + dz);
      // LEFT
      gl.glNormal3f(1, 0, 0);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z);
      gl.glTexCoord2f(pixelX * (u), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z + dz);
      // BACK
      gl.glNormal3f(-1, 0, 0);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z);
      // TOP
      gl.glNormal3f(0, -1, 0);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v));
      gl.glVertex3f(x + dx, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v));
      gl.glVertex3f(x, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z);
      // BOTTOM
      gl.glNormal3f(0, 1, 0);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v));
      gl.glVertex3f(x + dx, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v));
      gl.glVertex3f(x, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y - dy, z + dz);
    } else { // MIRRORED
      // RIGHT
      gl.glNormal3f(0, 0, 1);
      // The mirrored branch reverses the horizontal texture order on every face. It also swaps the
      // columns used by LEFT ([u+dz+dx, u+2dz+dx] here) and BACK ([u, u+dz] here), so the texture
      // appears flipped left to right.
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z);
      // FRONT
      gl.glNormal3f(0, 0, -1);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz + dx), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z + dz);
      // LEFT
      gl.glNormal3f(1, 0, 0);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x + dx, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z + dz);
      // BACK
      gl.glNormal3f(-1, 0, 0);
      gl.glTexCoord2f(pixelX * (u), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z + dz);
      gl.glTexCoord2f(pixelX * (u), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz + dy));
      gl.glVertex3f(x, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z);
      // TOP
      gl.glNormal3f(0, -1, 0);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v));
      gl.glVertex3f(x + dx, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v));
      gl.glVertex3f(x, y, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y, z);
      // BOTTOM
      gl.glNormal3f(0, 1, 0);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v + dz));
      gl.glVertex3f(x + dx, y - dy, z + dz);
      gl.glTexCoord2f(pixelX * (u + dz + dx + dz), 1 - pixelY * (v));
      gl.glVertex3f(x + dx, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v));
      gl.glVertex3f(x, y - dy, z);
      gl.glTexCoord2f(pixelX * (u + dz + dx), 1 - pixelY * (v + dz));
      gl.glVertex3f(x, y - dy, z + dz);
    }
    
    gl.glEnd();

    // glFlush pushes the queued quads to the driver before the texture state is torn down.
    gl.glFlush();

    // Texturing is switched off again so that the outline lines, and whatever is drawn next, are
    // not sampled from the skin.
    if (texture != null) {
      texture.disable(gl);
      gl.glDisable(GL2.GL_TEXTURE_2D);
    }

    // When both flags are set, white overrides the blue selection colour because it is applied
    // second. selected starts out true in RenderObject, so a new box is outlined.
    if (selected) Util.color(gl, 0.6f, 0.6f, 1, 1);
    if (highlighted) Util.color(gl, 1, 1, 1, 1);
    if (selected || highlighted) _highlight(gl);

    // The matrix is popped before the name, in the reverse order of the pushes, which keeps both
    // stacks balanced.
    gl.glPopMatrix();
    gl.glPopName();
  }

  /**
   * The outline draws 12 edges as GL_LINES vertex pairs. It runs while draw's translated and
   * rotated matrix is still current, so it follows the box; the line width is reset to 1
   * afterwards.
   */
  private void _highlight(GL2 gl) {
    gl.glLineWidth(3);
    gl.glBegin(GL2.GL_LINES);
    // FRONT TOP
    gl.glVertex3f(x, y, z);
    gl.glVertex3f(x, y - dy, z);
    gl.glVertex3f(x, y - dy, z);
    gl.glVertex3f(x + dx, y - dy, z);
    gl.glVertex3f(x + dx, y - dy, z);
    gl.glVertex3f(x + dx, y, z);
    gl.glVertex3f(x + dx, y, z);
    gl.glVertex3f(x, y, z);
    // BACK BOT
    gl.glVertex3f(x + dx, y, z + dz);
    gl.glVertex3f(x + dx, y - dy, z + dz);
    gl.glVertex3f(x + dx, y - dy, z + dz);
    gl.glVertex3f(x, y - dy, z + dz);
    gl.glVertex3f(x, y - dy, z + dz);
    gl.glVertex3f(x, y, z + dz);
    gl.glVertex3f(x, y, z + dz);
    gl.glVertex3f(x + dx, y, z + dz);
    // CONNECTORS
    gl.glVertex3f(x + dx, y - dy, z);
    gl.glVertex3f(x + dx, y - dy, z + dz);
    gl.glVertex3f(x + dx, y, z + dz);
    gl.glVertex3f(x + dx, y, z);
    gl.glVertex3f(x, y - dy, z + dz);
    gl.glVertex3f(x, y - dy, z);
    gl.glVertex3f(x, y, z);
    gl.glVertex3f(x, y, z + dz);
    gl.glEnd();
    gl.glLineWidth(1);
    gl.glFlush();
  }

  /**
   * Values are added as boxed floats in the same order the JSON constructor reads them back, so a
   * round trip restores all ten fields; the part link and the selection flags are not written.
   */
  public void addSelfToJson(JSONArray array) {
    JSONObject obj = new JSONObject();
    
    JSONArray arrPosition = new JSONArray();
    arrPosition.add(x);
    arrPosition.add(y);
    arrPosition.add(z);
    
    JSONArray arrSize = new JSONArray();
    arrSize.add(dx);
    arrSize.add(dy);
    arrSize.add(dz);
    
    JSONArray arrTextureSize = new JSONArray();
    arrTextureSize.add(tx);
    arrTextureSize.add(ty);
    
    JSONArray arrUV = new JSONArray();
    arrUV.add(u);
    arrUV.add(v);
    
    obj.put("position", arrPosition);
    obj.put("size", arrSize);
    obj.put("textureSize", arrTextureSize);
    obj.put("uv", arrUV);
    
    array.add(obj);
  }
}
