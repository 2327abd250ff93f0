// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A dialog of labelled fields, closed by its OK or Cancel button. */
public class MultiInputDialog extends JDialog {
    private final Map comboBoxes = new HashMap();
    private boolean okPressed = false;
    private final JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 4, 4));

    public MultiInputDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> { okPressed = true; dispose(); });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public JComboBox addComboBox(String fieldName, Object selectedItem, Collection items, String toolTipText) {
        JComboBox comboBox = new JComboBox(new Vector(items));
        comboBox.setSelectedItem(selectedItem);
        comboBox.setToolTipText(toolTipText);
        fieldPanel.add(new JLabel(fieldName));
        fieldPanel.add(comboBox);
        comboBoxes.put(fieldName, comboBox);
        return comboBox;
    }

    /** True once the dialog was closed with its OK button. */
    public boolean wasOKPressed() {
        return okPressed;
    }

    /** The item chosen in the field's combo box. */
    public String getText(String fieldName) {
        return String.valueOf(((JComboBox) comboBoxes.get(fieldName)).getSelectedItem());
    }
}
