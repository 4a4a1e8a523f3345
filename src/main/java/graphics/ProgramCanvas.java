package graphics;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.util.FPSAnimator;

import gui.FMain;

import java.awt.Dimension;

/**
 * The 3D view. An animator redraws it through Renderer, and the editor window gets its key and
 * mouse events.
 */
public class ProgramCanvas extends GLCanvas implements GLEventListener {
    private final GLU glu = new GLU();
    private final FPSAnimator animator;

    public ProgramCanvas(int width, int height, int fps, FMain listener) {
        super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
        setPreferredSize(new Dimension(width, height));
        setFocusable(true);
        addGLEventListener(this);
        addKeyListener(listener);
        addMouseListener(listener);
        addMouseMotionListener(listener);
        addMouseWheelListener(listener);
        animator = new FPSAnimator(this, fps);
        animator.start();
    }

    public void stop() {
        animator.stop();
    }

    @Override
    public void init(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_LIGHT0);
        // Util.color sets only the diffuse part, so the full ambient light that Renderer sets does
        // not wash every colour out to white.
        gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);
        // Keeps the lighting the same when Renderer scales the model.
        gl.glEnable(GL2.GL_NORMALIZE);
        // Renderer switches blending on for the ground, whose colour has alpha.
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void display(GLAutoDrawable drawable) {
        Renderer.render(drawable.getGL().getGL2(), glu);
    }

    /**
     * Sets the same projection that Renderer uses for picking.
     */
    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        GL2 gl = drawable.getGL().getGL2();
        gl.glViewport(0, 0, width, height);
        Renderer.aspectRatio = (float) width / Math.max(height, 1);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        glu.gluPerspective(45.f, Renderer.aspectRatio, 1, 10000);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
    }
}
