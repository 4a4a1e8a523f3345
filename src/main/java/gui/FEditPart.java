/*
 * Collects a part's name, parent, offset and rotation in a modal dialog without touching the
 * object tree. The caller reads the public fields after the dialog returns and checks done first.
 * A null name puts the dialog in add mode, with an editable name and a parent chooser; otherwise
 * the name is locked and the parent chooser hidden. Pressing Done validates and parses the inputs,
 * and only full success sets done and closes the window.
 */
package gui;

import dataStructures.objectTree.PartNode;
import dataStructures.primitives.Point;

import graphics.Renderer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FEditPart extends JDialog implements ActionListener {

	// storing data
	public boolean done = false;
	/**
	 * These are outputs for the caller. name and parent are written before parsing, so a failed
	 * attempt can change them while done stays false.
	 */
	public String name, parent;
	public Point offset, rotation;

	// user interface
	JTextField tfName;
	JComboBox<String> cbNames;
	JTextField tfOffX, tfOffY, tfOffZ;
	JTextField tfRotX, tfRotY, tfRotZ;
	String[] partNames;

	public FEditPart(JFrame parent) {
		this(parent, null, 0, 0, 0, 0, 0, 0);
	}

	public FEditPart(JFrame parent, PartNode part) {
		this(parent, part.name, part.offset.x, part.offset.y, part.offset.z, part.rotation.x, part.rotation.y,
				part.rotation.z);
	}

	public FEditPart(JFrame parent, String name, float offX, float offY, float offZ, float rotX, float rotY,
			float rotZ) {

		super(parent, "Edit part");
		setSize(300, 190);
		setModal(true);
		partNames = Renderer.objectTree.getPartNames();

		// initialize user interface
		JPanel panel = new JPanel();
		// Four rows of two cells match the four label-control pairs added below.
		panel.setLayout(new GridLayout(4, 2));

		JLabel lbl2 = new JLabel("Parent: ");
		cbNames = new JComboBox<>(partNames);
		cbNames.setSelectedItem(0);

		JLabel lbl1 = new JLabel("Part name: ");

		// A null name selects add mode. In edit mode the disabled name field also switches off the
		// duplicate check in actionPerformed.
		if (name == null) {
			tfName = new JTextField();
		} else {
			tfName = new JTextField(name);
			tfName.setEnabled(false);
			cbNames.setVisible(false);
			lbl2.setVisible(false);
		}

		JLabel lbl3 = new JLabel("Offset: ");
		JPanel pOff = new JPanel();
		pOff.setLayout(new GridLayout(1, 3));
		tfOffX = new JTextField(Float.toString(offX));
		tfOffY = new JTextField(Float.toString(offY));
		tfOffZ = new JTextField(Float.toString(offZ));
		pOff.add(tfOffX);
		pOff.add(tfOffY);
		pOff.add(tfOffZ);

		JLabel lbl4 = new JLabel("Rotation: ");
		JPanel pRot = new JPanel();
		pRot.setLayout(new GridLayout(1, 3));
		tfRotX = new JTextField(Float.toString(rotX));
		tfRotY = new JTextField(Float.toString(rotY));
		tfRotZ = new JTextField(Float.toString(rotZ));
		pRot.add(tfRotX);
		pRot.add(tfRotY);
		pRot.add(tfRotZ);

		panel.add(lbl1);
		panel.add(tfName);
		panel.add(lbl2);
		panel.add(cbNames);
		panel.add(lbl3);
		panel.add(pOff);
		panel.add(lbl4);
		panel.add(pRot);

		// add to relevant places
		add(panel, BorderLayout.NORTH);
		JButton btnDone = new JButton("Done!");
		btnDone.addActionListener(this);
		add(btnDone, BorderLayout.SOUTH);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			name = tfName.getText();
			// This is an exact, case-sensitive match against the names read at construction. With
			// an existing part called body, typing body throws here and lands in the generic
			// catch.
			if (tfName.isEnabled() && Arrays.asList(partNames).contains(name))
				throw new Exception();

			// In edit mode this still reads the hidden combo, so parent holds whatever that combo
			// has selected.
			parent = (String) cbNames.getSelectedItem();

			float offX = Float.parseFloat(tfOffX.getText());
			float offY = Float.parseFloat(tfOffY.getText());
			float offZ = Float.parseFloat(tfOffZ.getText());
			offset = new Point(offX, offY, offZ);

			float rotX = Float.parseFloat(tfRotX.getText());
			float rotY = Float.parseFloat(tfRotY.getText());
			float rotZ = Float.parseFloat(tfRotZ.getText());
			rotation = new Point(rotX, rotY, rotZ);

			// done is set only after all six values parse.
			done = true;
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Unable to parse data!");
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "This part name is already used!");
		}
	}
}
