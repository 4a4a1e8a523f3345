/*
 * Draws a repeating textured ground square in immediate mode at height -24. The texture is read
 * from the classpath once, on the first call, and kept in a static field for later calls; a read
 * failure prints the stack trace and ends the process. Texturing is switched on only around the
 * quad and switched off again afterwards, so later geometry is drawn without it.
 */
package graphics.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import graphics.Util;

import java.io.IOException;
import java.io.InputStream;

public class Ground {

    /**
     * Null until the first draw, then reused on every later call.
     */
    private static Texture textureGround;

    /**
     * Draws a textured ground plane of the specified size.
     *
     * @param gl
     * @param size horizontal size of the plane.
     */
    public static void draw(GL2 gl, float size) {
        // LOAD TEXTURE
        if (textureGround == null) {
            try (InputStream is = Ground.class.getResourceAsStream("/grass_top.png")) {
                TextureData data = TextureIO.newTextureData(gl.getGLProfile(), is, false, "png");
                textureGround = TextureIO.newTexture(data);
                textureGround.setTexParameteri(gl, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);
                textureGround.setTexParameteri(gl, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
                // Repeat wrapping lets texture coordinates above 1 tile the image across the quad
                // instead of stretching it.
                textureGround.setTexParameteri(gl, GL2.GL_TEXTURE_WRAP_T, GL2.GL_REPEAT);
                textureGround.setTexParameteri(gl, GL2.GL_TEXTURE_WRAP_S, GL2.GL_REPEAT);
            } catch (IOException exc) {
                exc.printStackTrace();
                System.exit(1);
            }
        }

        // CHANGE GROUND COLOR TO LIGHT GREEN
        Util.color(gl, 0.2f, 0.9f, 0.2f, 0.4f);

        // DRAW GROUND
        gl.glEnable(GL2.GL_TEXTURE_2D);
        textureGround.enable(gl);
        textureGround.bind(gl);

        gl.glBegin(GL2.GL_QUADS);
        gl.glTexCoord2f(0, 0);
        gl.glVertex3f(-size, -24, -size);
        // Texture coordinates grow by size/8 while the quad spans 2*size, so the image repeats
        // every 16 units; size 64 gives coordinates 0..8 over 128 units.
        gl.glTexCoord2f(size / 8, 0);
        gl.glVertex3f(size, -24, -size);
        gl.glTexCoord2f(size / 8, size / 8);
        gl.glVertex3f(size, -24, size);
        gl.glTexCoord2f(0, size / 8);
        gl.glVertex3f(-size, -24, size);
        gl.glEnd();
        gl.glFlush();

        // UNLOAD TEXTURE
        textureGround.disable(gl);
        gl.glDisable(GL2.GL_TEXTURE_2D);

    }

}
