/*
 * Adds the GeoConcept load and save choosers, both over GCFileReaderWriter with the .gxt and .txt
 * extensions, to the chooser manager held in a blackboard. It also builds the template file panel
 * those choosers ask for. The installer instance is handed to each chooser and to the panel, and
 * TemplateFileNamePanel, being an inner class, needs an enclosing installer.
 */
package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.util.Blackboard;
import com.vividsolutions.jump.workbench.datasource.DataSourceQueryChooserManager;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.ui.ErrorHandler;
import com.vividsolutions.jump.workbench.ui.FileNamePanel;

import javax.swing.JFileChooser;

/**
 * Registers the GeoConcept load and save choosers with the workbench, and makes the template
 * panels they show below their file chooser.
 */
class GCDataSourceQueryChooserInstaller {

    /** The extensions of GCFileReaderWriter. */
    private static final String[] EXTENSIONS = new String[] {"gxt", "txt"};

    void addLoadGCFileDataSourceQueryChooser(PlugInContext context, Blackboard blackboard) {
        // The manager is looked up from the blackboard passed in, so load and save choosers land
        // in the same manager only when both calls get the same blackboard.
        DataSourceQueryChooserManager.get(blackboard).addLoadDataSourceQueryChooser(
            new LoadGCFileDataSourceQueryChooser(this, GCFileReaderWriter.class, "GeoConcept",
                EXTENSIONS, context.getWorkbenchContext(), context));
    }

    void addSaveGCFileDataSourceQueryChooser(PlugInContext context, Blackboard blackboard) {
        DataSourceQueryChooserManager.get(blackboard).addSaveDataSourceQueryChooser(
            new SaveGCFileDataSourceQueryChooser(this, GCFileReaderWriter.class, "GeoConcept",
                EXTENSIONS, context.getWorkbenchContext(), context));
    }

    FileNamePanel createTemplateFileNamePanel(
        String title, JFileChooser chooser, ErrorHandler errorHandler)
    {
        // The chooser is passed along with the title; the driver test shows its current directory
        // used when a typed template's parent directory is missing.
        return new InitialDirectoryTemplateFileNamePanel(this, title, errorHandler, chooser);
    }

    /** A file name panel for a GeoConcept template (.gct), showing its title on its left. */
    class TemplateFileNamePanel extends FileNamePanel {
        /**
         * The title appears as the panel's left description, e.g. "Template: ".
         */
        TemplateFileNamePanel(String title, ErrorHandler errorHandler) {
            super(errorHandler);
            setLeftDescription(title);
        }
    }
}
