/*
 * Draws the shared skin image from Renderer.skinWorker, scaled to fit the panel with its aspect
 * ratio kept and anchored top-left, and when built with box values outlines a box net over it in
 * red. Values come from the constructor or updateValues, which only stores them; nothing here
 * repaints.
 */
package graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class TextureCanvas extends JPanel {
    /**
     * Only the seven-argument constructor turns the outline on; the no-argument form shows just
     * the image.
     */
    boolean showUV = false;

    /**
     * dx, dy and dz set the box sizes, u and v the net's top-left corner, and tx and ty the
     * texture size in those same units.
     */
    float dx;
    float dy;
    float dz;
    float u;
    float v;
    float tx;
    float ty;


    public TextureCanvas() {
        super();
    }

    public TextureCanvas(float dx, float dy, float dz, float u, float v, float tx, float ty) {
        super();
        showUV = true;
        updateValues(dx, dy, dz, u, v, tx, ty);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Image img = Renderer.skinWorker.image;
        if (img != null) {
            int imgW = img.getWidth(null);
            int imgH = img.getHeight(null);
            int w = getWidth(), h = getHeight();
            // Fits by width first and falls back to height if too tall, e.g. a 64x32 image in a
            // 200x80 panel gives 200x100, too tall, so 160x80.
            int outW = w, outH = (w * imgH) / imgW;
            if (outH > h) {
                // Compensating with h
                outH = h;
                outW = (h * imgW) / imgH;
            }
            // Keeps sizes at least 1, since getScaledInstance rejects a zero width or height.
            if (outW == 0) outW = 1;
            if (outH == 0) outH = 1;
            Image scaledImage = img.getScaledInstance(outW, outH, Image.SCALE_DEFAULT);
            g.drawImage(scaledImage, 0, 0, null);
            if (showUV) {
                g.setColor(Color.RED);
                // Turns the drawn size into pixels per texture unit: kx ends as drawn width over
                // tx, e.g. 256 pixels for tx 64 gives 4 per unit; a zero tx or ty keeps image
                // pixels as the unit.
                if (tx != 0)
                    outW = (int)(outW * (imgW / tx));
                if (ty != 0)
                    outH = (int)(outH * (imgH / ty));
                float kx = (float)outW / imgW, ky = (float)outH / imgH;

                // A dz-high top row of two dx-wide faces starting at u+dz, above a dy-high row of
                // four faces of widths dz, dx, dz, dx starting at u.
                g.drawLine((int)((u+dz) * kx), (int)(v * ky), (int)((u+dx+dx+dz) * kx), (int)(v * ky));
                g.drawLine((int)(u * kx), (int)((v+dz) * ky), (int)((u+dx+dx+dz+dz) * kx), (int)((v+dz) * ky));
                g.drawLine((int)(u * kx), (int)((v+dz+dy) * ky), (int)((u+dx+dx+dz+dz) * kx), (int)((v+dz+dy) * ky));
                g.drawLine((int)(u * kx), (int)((v+dz) * ky), (int)(u * kx), (int)((v+dz+dy) * ky));
                g.drawLine((int)((u+dz) * kx), (int)(v * ky), (int)((u+dz) * kx), (int)((v+dz+dy) * ky));
                g.drawLine((int)((u+dz+dx) * kx), (int)(v * ky), (int)((u+dz+dx) * kx), (int)((v+dz+dy) * ky));
                g.drawLine((int)((u+dz+dx+dz) * kx), (int)((v+dz) * ky), (int)((u+dz+dx+dz) * kx), (int)((v+dz+dy) * ky));
                g.drawLine((int)((u+dz+dx+dx) * kx), (int)(v * ky), (int)((u+dz+dx+dx) * kx), (int)((v+dz) * ky));
                g.drawLine((int)((u+dz+dx+dz+dx) * kx), (int)((v+dz) * ky), (int)((u+dz+dx+dz+dx) * kx), (int)((v+dz+dy) * ky));
            }
        }
    }

    /**
     * Stores new values without repainting or changing showUV.
     */
    public void updateValues(float dx, float dy, float dz, float u, float v, float tx, float ty) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.u = u;
        this.v = v;
        this.tx = tx;
        this.ty = ty;
    }
}
