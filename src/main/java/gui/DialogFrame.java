/*
 * Provides a modal dialog base with Apply and Done buttons at the bottom. Both buttons route to
 * actionPerformed, which calls the subclass's applyChanges. Done then posts a window-closing
 * event, so the dialog closes as if from its title bar.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class DialogFrame extends JDialog implements ActionListener {

	public DialogFrame(JFrame parent, String title, int width, int height) {
		super(parent, title);
		setSize(width, height);
		// Being modal, showing the dialog blocks the caller until it closes.
		setModal(true);

		// buttons panel
		JPanel buttonsPanel = new JPanel();
		JButton btnApply = new JButton("Apply");
		btnApply.addActionListener(this);
		JButton btnDone = new JButton("Done");
		btnDone.addActionListener(this);
		buttonsPanel.add(btnApply);
		buttonsPanel.add(btnDone);
		add(buttonsPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A button's action command defaults to its label, so these checks depend on the Apply and
		// Done texts set in the constructor.
		if (e.getActionCommand().equals("Done") || e.getActionCommand().equals("Apply")) {
			applyChanges();

			if (e.getActionCommand().equals("Done"))
				dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * Applies all components changes.
	 */
	public abstract void applyChanges();

}
