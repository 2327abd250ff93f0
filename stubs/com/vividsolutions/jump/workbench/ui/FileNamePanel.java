// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.ui;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A file name typed in a text field, or picked with the browse button. */
public class FileNamePanel extends JPanel {
    private final ErrorHandler errorHandler;
    private final JLabel leftLabel = new JLabel();
    private final JTextField textField = new JTextField(25);
    private boolean fileMustExist = true;

    public FileNamePanel(ErrorHandler errorHandler) {
        super(new BorderLayout(4, 0));
        this.errorHandler = errorHandler;
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> browse());
        add(leftLabel, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
    }

    public void setLeftDescription(String description) { leftLabel.setText(description); }

    public void setFileMustExist(boolean fileMustExist) { this.fileMustExist = fileMustExist; }

    public void setInitialFile(File file) { textField.setText(file.getPath()); }

    /** The typed file, or null when the field is empty. */
    public File getSelectedFile() {
        String path = textField.getText().trim();
        return path.length() == 0 ? null : new File(path);
    }

    /** Null when the input is valid. */
    public String getValidationError() {
        if (fileMustExist && (getSelectedFile() == null || !getSelectedFile().exists())) {
            return "File not found: " + textField.getText();
        }
        return null;
    }

    /** Where the browse button starts. */
    protected File getInitialFile() { return new File(textField.getText()); }

    private void browse() {
        try {
            JFileChooser chooser = new JFileChooser();
            File initialFile = getInitialFile();
            if (initialFile.isDirectory()) {
                chooser.setCurrentDirectory(initialFile);
            } else {
                chooser.setSelectedFile(initialFile);
            }
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setInitialFile(chooser.getSelectedFile());
            }
        } catch (Throwable t) {
            errorHandler.handleThrowable(t);
        }
    }
}
