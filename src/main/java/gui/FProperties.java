/*
 * Dialog for the model's scale factor, showing the current value from Renderer.objectTree.scale.
 * applyChanges writes the typed value back, and the two buttons adjust or reset the scale directly
 * on the object tree.
 */
package gui;

import graphics.Renderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FProperties extends DialogFrame implements ActionListener {

  JTextField tfScale;
  
  public FProperties(JFrame parent) {
    super(parent, Strings.PROPERTIES, 250, 150);
    JPanel scalePanel = new JPanel();
    JLabel lbl = new JLabel("Scale: ");
    tfScale = new JTextField(5);
    tfScale.setText(Float.toString(Renderer.objectTree.scale));
    scalePanel.add(lbl);
    scalePanel.add(tfScale);
    
    JPanel buttonsPanel = new JPanel();
    JButton btnAdjustScale = new JButton("Adjust scale");
    btnAdjustScale.addActionListener(this);
    JButton btnResetScale = new JButton("Reset scale");
    btnResetScale.addActionListener(this);
    buttonsPanel.add(btnAdjustScale);
    buttonsPanel.add(btnResetScale);
    
    add(scalePanel, BorderLayout.NORTH);
    add(buttonsPanel, BorderLayout.CENTER);
  }
  
  @Override
  public void applyChanges() {
    // Text that does not parse leaves the stored scale unchanged and shows a message.
    try {
      Renderer.objectTree.scale = Float.parseFloat(tfScale.getText());
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "Unable to parse data!");
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The base dialog handles the event first; the branches below only react to this dialog's own
    // two button labels.
    super.actionPerformed(e);
    if (e.getActionCommand().equals("Adjust scale")) {
      float scale = Renderer.objectTree.adjustScale();
      // The field is updated only when the returned scale is at most 1; a larger result leaves the
      // old text in place.
      if (scale <= 1) {
        tfScale.setText(Float.toString(scale));
      }
    } else if (e.getActionCommand().equals("Reset scale")) {
      // resetScale receives the old scale before it is overwritten with 1, so this order matters.
      Renderer.objectTree.resetScale(Renderer.objectTree.scale);
      Renderer.objectTree.scale = 1;
      // "1.0" is the same text Float.toString gives for 1, keeping the field consistent with how
      // it is filled.
      tfScale.setText("1.0");
    }
  }
}
