/*
 * Edits one Box in a modal dialog: ten text fields hold its position, size and texture values, a
 * combo chooses its parent, and a TextureCanvas shows a preview in the centre. applyChanges parses
 * every field first, then records an undo point, writes the box and refreshes the preview. When
 * the box has no part yet, it also registers the box in Renderer.objectTree under the chosen
 * parent. Opening the dialog with a fresh Box is therefore how a new box enters the tree.
 */
package gui;

import graphics.Renderer;
import graphics.TextureCanvas;
import graphics.renderObjects.Box;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FEditBox extends DialogFrame {

	// data storage
	private final Box box;

	private String[] partNames;

	// user interface
	JTextField tfX, tfY, tfZ;
	JTextField tfDX, tfDY, tfDZ;
	JTextField tfU, tfV;
	JTextField tfTX, tfTY;
	JComboBox<String> cbParent;
	TextureCanvas canvas;

	public FEditBox(JFrame parent) {
		this(parent, new Box(-5, -5, -5, 10, 10, 10, 0, 0, 0, 0));
	}

	public FEditBox(JFrame parent, Box box) {
		super(parent, "Edit box", 700, 250);
		this.box = box;
		// Parent names are read once, here; parts added while the dialog is open do not appear in
		// the combo.
		partNames = Renderer.objectTree.getPartNames();

		JPanel panel = new JPanel();
		// With 7 rows and 22 components, GridLayout uses (22+6)/7 = 4 columns. Each row therefore
		// holds two label-field pairs, such as X and Width, and the parent pair sits alone on the
		// sixth row.
		panel.setLayout(new GridLayout(7, 2));

		JLabel lbl1 = new JLabel("X: ");
		tfX = new JTextField(Float.toString(box.x));

		JLabel lbl2 = new JLabel("Width: ");
		tfDX = new JTextField(Float.toString(box.dx));

		JLabel lbl3 = new JLabel("Y: ");
		tfY = new JTextField(Float.toString(box.y));

		JLabel lbl4 = new JLabel("Height: ");
		tfDY = new JTextField(Float.toString(box.dy));

		JLabel lbl5 = new JLabel("Z: ");
		tfZ = new JTextField(Float.toString(box.z));

		JLabel lbl6 = new JLabel("Deapth: ");
		tfDZ = new JTextField(Float.toString(box.dz));

		JLabel lbl7 = new JLabel("Texture X: ");
		tfU = new JTextField(Float.toString(box.u));

		JLabel lbl8 = new JLabel("Texture Y: ");
		tfV = new JTextField(Float.toString(box.v));

		JLabel lbl9 = new JLabel("Texture width: ");
		tfTX = new JTextField(Float.toString(box.tx));

		JLabel lbl10 = new JLabel("Texture height: ");
		tfTY = new JTextField(Float.toString(box.ty));

		JLabel lbl11 = new JLabel("Parent: ");
		cbParent = new JComboBox<>(partNames);
		if (box.part != null)
			cbParent.setSelectedItem(box.part.name);

		panel.add(lbl1);
		panel.add(tfX);
		panel.add(lbl2);
		panel.add(tfDX);

		panel.add(lbl3);
		panel.add(tfY);
		panel.add(lbl4);
		panel.add(tfDY);

		panel.add(lbl5);
		panel.add(tfZ);
		panel.add(lbl6);
		panel.add(tfDZ);

		panel.add(lbl7);
		panel.add(tfU);
		panel.add(lbl8);
		panel.add(tfV);

		panel.add(lbl9);
		panel.add(tfTX);
		panel.add(lbl10);
		panel.add(tfTY);

		panel.add(lbl11);
		panel.add(cbParent);

		// The preview gets only the size and texture values; position does not affect it.
		canvas = new TextureCanvas(box.dx, box.dy, box.dz, box.u, box.v, box.tx, box.ty);

		add(panel, BorderLayout.EAST);
		add(canvas, BorderLayout.CENTER);
	}

	@Override
	public void applyChanges() {
		// All ten values are parsed before any assignment, so one bad field leaves the box and the
		// preview unchanged.
		try {
			float x = Float.parseFloat(tfX.getText());
			float y = Float.parseFloat(tfY.getText());
			float z = Float.parseFloat(tfZ.getText());
			float dx = Float.parseFloat(tfDX.getText());
			float dy = Float.parseFloat(tfDY.getText());
			float dz = Float.parseFloat(tfDZ.getText());
			float u = Float.parseFloat(tfU.getText());
			float v = Float.parseFloat(tfV.getText());
			float tx = Float.parseFloat(tfTX.getText());
			float ty = Float.parseFloat(tfTY.getText());

			// This must run before the writes below, so that the undo point holds the old values.
			Renderer.notifyForUndo();
			box.x = x;
			box.y = y;
			box.z = z;

			box.dx = dx;
			box.dy = dy;
			box.dz = dz;

			box.u = u;
			box.v = v;
			box.tx = tx;
			box.ty = ty;

			canvas.updateValues(dx, dy, dz, u, v, tx, ty);
			canvas.repaint();

			// The parent combo is read only here; for a box that already has a part, changing the
			// selection has no effect.
			if (box.part == null) // box was just added
				Renderer.objectTree.addBox((String) cbParent.getSelectedItem(), box);
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Unable to parse data!");
		}
	}
}
