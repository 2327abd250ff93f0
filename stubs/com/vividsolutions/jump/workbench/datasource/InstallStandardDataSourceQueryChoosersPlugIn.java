// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.datasource;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class InstallStandardDataSourceQueryChoosersPlugIn {
    public static void addCompressedFileFilter(String description, JFileChooser chooser) {
        chooser.addChoosableFileFilter(
            new FileNameExtensionFilter("Compressed " + description + " (*.zip, *.gz)", "zip", "gz"));
    }
}
