/*
 * Draws an axis marker in immediate mode. Each axis gets its own colour call, then a solid segment
 * from the origin to length on its positive side, then dashes along its negative side. All of it
 * goes into one GL_LINES batch that is flushed at the end.
 */
package graphics.scene;

import com.jogamp.opengl.GL2;

import graphics.Util;

public class Axis {

    /**
     * Draws the axis.
     *
     * @param gl
     * @param length length of the axis.
     * @param step   distance between ticks on the axis.
     */
    public static void draw(GL2 gl, float length, float step) {
        gl.glBegin(GL2.GL_LINES);

        Util.color(gl, 1, 0, 0, 1);
        gl.glVertex3f(0, 0, 0);
        gl.glVertex3f(length, 0, 0);
        // Each dash fills the first half of a step: length 10 and step 2 give 0..-1, -2..-3, up to
        // -8..-9. The step must be positive, or i never reaches length.
        for (float i = 0; i < length; i += step) {
            gl.glVertex3f(-i, 0, 0);
            gl.glVertex3f(-i - step / 2, 0, 0);
        }

        Util.color(gl, 0, 1, 0, 1);
        gl.glVertex3f(0, 0, 0);
        gl.glVertex3f(0, length, 0);
        for (float i = 0; i < length; i += step) {
            gl.glVertex3f(0, -i, 0);
            gl.glVertex3f(0, -i - step / 2, 0);
        }

        Util.color(gl, 0, 0, 1, 1);
        gl.glVertex3f(0, 0, 0);
        gl.glVertex3f(0, 0, length);
        for (float i = 0; i < length; i += step) {
            gl.glVertex3f(0, 0, -i);
            gl.glVertex3f(0, 0, -i - step / 2);
        }

        gl.glEnd();
        gl.glFlush();
    }

}
