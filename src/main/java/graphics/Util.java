package graphics;

import com.jogamp.opengl.GL2;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Small helpers shared by the model, the scene and the dialogs.
 */
public class Util {

    /**
     * json-simple parses numbers as Double or Long, so any Number is taken.
     */
    public static float castFloat(Object obj) {
        return ((Number) obj).floatValue();
    }

    /**
     * Sets the drawing colour. ProgramCanvas enables GL_COLOR_MATERIAL, so it shows with lighting on.
     */
    public static void color(GL2 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
    }

    public static JFileChooser createFileChooserForExtension(String extension, String description) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileNameExtensionFilter(description, extension));
        return fc;
    }
}
