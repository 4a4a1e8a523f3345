/*
 * Small dialog for choosing and reloading the skin texture, with a TextureCanvas in the centre and
 * Load and Reload buttons above it. Loading stores the chosen PNG file on Renderer.skinWorker and
 * then reloads the skin through Renderer.
 */
package gui;

import graphics.Renderer;
import graphics.TextureCanvas;
import graphics.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Action commands are the buttons' own labels, so the strings compared in actionPerformed must
 * match the texts given to the buttons.
 */
public class FTextureSettings extends JDialog implements ActionListener {

  public FTextureSettings(JFrame parent) {
    super(parent, Strings.TEXTURE_SETTINGS);
    setSize(400, 400);

    JPanel toolPanel = new JPanel();
    JButton btnLoad = new JButton("Load");
    btnLoad.addActionListener(this);
    JButton btnReload = new JButton("Reload");
    btnReload.addActionListener(this);
    toolPanel.add(btnLoad);
    toolPanel.add(btnReload);
    
    TextureCanvas canvas = new TextureCanvas();
    
    add(canvas, BorderLayout.CENTER);
    add(toolPanel, BorderLayout.NORTH);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String btn = e.getActionCommand();
    if (btn.equals("Load")) {
      JFileChooser fc = Util.createFileChooserForExtension("png", "PNG texture");
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File f = fc.getSelectedFile();
        // The file must be set before reloadSkin, since the reload works from the worker's current
        // file; repaint then redraws the dialog's texture canvas.
        Renderer.skinWorker.file = f;
        Renderer.reloadSkin();
        repaint();
      }
    } else if (btn.equals("Reload")) {
      // Reload rereads whatever file the skin worker already holds, picking up changes made to it
      // on disk.
      Renderer.reloadSkin();
    } else if (btn.equals("Apply")) {
      try {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, "Unable to parse data!");
      }
    } 
  }
}
