// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.ui;

import java.awt.BorderLayout;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

/** A file chooser laid in a panel, without its own buttons: the dialog around it has them. */
public class FileChooserPanel extends JPanel {
    private final JFileChooser chooser;

    public FileChooserPanel(JFileChooser chooser) {
        super(new BorderLayout());
        this.chooser = chooser;
        chooser.setControlButtonsAreShown(false);
        add(chooser, BorderLayout.CENTER);
    }

    public JFileChooser getChooser() { return chooser; }
}
