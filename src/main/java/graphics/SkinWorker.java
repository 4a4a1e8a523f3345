package graphics;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Holds the skin: the chosen file, its image for the dialogs and its texture for the boxes.
 */
public class SkinWorker {
    public File file;
    public BufferedImage image;
    /**
     * Null while no skin is loaded, and the boxes are drawn grey.
     */
    public Texture texture;

    /**
     * Reads the file again on the GL thread. With no file nothing changes; a failure is printed
     * and the previous skin stays.
     */
    public void reload(GL2 gl) {
        if (file == null)
            return;
        try {
            BufferedImage newImage = ImageIO.read(file);
            if (newImage == null)
                throw new IOException("Not an image: " + file);
            // TextureIO keeps GL's bottom-up rows, which the texture coordinates in Box expect.
            Texture newTexture = TextureIO.newTexture(file, false);
            newTexture.setTexParameteri(gl, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);
            newTexture.setTexParameteri(gl, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
            if (texture != null)
                texture.destroy(gl);
            texture = newTexture;
            image = newImage;
            // The dialogs that show the skin draw the new image.
            for (Window window : Window.getWindows())
                window.repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
