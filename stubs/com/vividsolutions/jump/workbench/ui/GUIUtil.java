// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class GUIUtil {
    /** The file named in the chooser's name field (typed or picked), else its selected file. */
    public static File[] selectedFiles(JFileChooser chooser) {
        if (chooser.getUI() instanceof BasicFileChooserUI) {
            String typed = ((BasicFileChooserUI) chooser.getUI()).getFileName();
            if (typed != null && typed.trim().length() > 0) {
                File file = new File(typed.trim());
                return new File[] {file.isAbsolute() ? file : new File(chooser.getCurrentDirectory(), typed.trim())};
            }
        }
        return chooser.getSelectedFile() == null ? new File[0] : new File[] {chooser.getSelectedFile()};
    }
}
