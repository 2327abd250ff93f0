/*
 * A template-file picker that accepts a file that does not exist yet. When neither the proposed
 * file nor its parent folder exists, browsing starts in the shared chooser's current directory.
 */
package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.workbench.ui.ErrorHandler;

import java.io.File;

import javax.swing.JFileChooser;

class InitialDirectoryTemplateFileNamePanel
    extends GCDataSourceQueryChooserInstaller.TemplateFileNamePanel {
    
    private final JFileChooser fileChooser;

    InitialDirectoryTemplateFileNamePanel(
        GCDataSourceQueryChooserInstaller installer,
        String title,
        ErrorHandler errorHandler,
        JFileChooser fileChooser)
    {
        // The superclass is an inner class of the installer, so it must be built through that
        // instance.
        installer.super(title, errorHandler);
        this.fileChooser = fileChooser;
        setFileMustExist(false);
    }

    protected File getInitialFile() {
        File initialFile = super.getInitialFile();
        // A missing file whose folder exists is still returned, so its name can be offered.
        if (initialFile.exists()) { return initialFile; }
        if (initialFile.getParent() == null ||
            !initialFile.getParentFile().exists())
        {
            return fileChooser.getCurrentDirectory();
        }
        return initialFile;
    }
}
