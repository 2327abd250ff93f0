package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.io.datasource.DataSource;
import com.vividsolutions.jump.io.datasource.DataSourceQuery;
import com.vividsolutions.jump.util.LangUtil;
import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.datasource.InstallStandardDataSourceQueryChoosersPlugIn;
import com.vividsolutions.jump.workbench.datasource.LoadFileDataSourceQueryChooser;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.ui.FileNamePanel;
import com.vividsolutions.jump.workbench.ui.GUIUtil;

import fr.solrenor.formats.geoconcept.GCFile;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;

/**
 * DataSourceQueryChooser for loading GeoConcept data,
 * either in '.txt' or in '.gxt' format.
 * 
 * Each layer of the selected file will be imported as a different Feature Collection.
 */
class LoadGCFileDataSourceQueryChooser extends LoadFileDataSourceQueryChooser {
    
    private FileNamePanel templateFileNamePanel;
    private final PlugInContext context;
    private final GCDataSourceQueryChooserInstaller installer;
    
    LoadGCFileDataSourceQueryChooser(
        GCDataSourceQueryChooserInstaller installer,
        Class dataSourceClass,
        String name,
        String[] extensions,
        WorkbenchContext workbenchContext,
        PlugInContext context)
    {
        super(dataSourceClass, name, extensions, workbenchContext);
        this.installer = installer;
        this.context = context;
    }
 
    protected void addFileFilters(JFileChooser chooser) {
        super.addFileFilters(chooser);
        // Adds a compressed-file filter labelled "GeoConcept ASCII" to the superclass filters.
        InstallStandardDataSourceQueryChoosersPlugIn.addCompressedFileFilter("GeoConcept ASCII", chooser);
    }
    
    /**
     * Each layer of the selected file will be imported as a different Feature Collection.
     * With the list of files to load, this method creates the datasources.
     */
    public Collection getDataSourceQueries() {
        // One query per layer of each selected file. An empty file selection gives an empty
        // collection.
        ArrayList queries = new ArrayList();
        File[] files = GUIUtil.selectedFiles(getFileChooserPanel().getChooser());

        // use the selected template file, if any, as the gct model
        if(templateFileNamePanel.getValidationError() == null
          && templateFileNamePanel.getSelectedFile() != null) {
            // The template is set on the GCFile class before the loop, so every file listed below
            // is read with it.
            String gctfileName = templateFileNamePanel.getSelectedFile().getPath();
            GCFile.setGCTFile(gctfileName);
        }

        for (int i = 0; i < files.length; i++) {
            // One data source per file, shared by all the queries for that file's layers.
            DataSource dataSource =
                (DataSource) LangUtil.newInstance(GCFileReaderWriter.class);
            dataSource.setProperties(toProperties(files[i]));
            // Get the list of layers and create one query per layer
            // for the chosen files
            Set layers = GCFile.getLayers(files[i]);
            // Layers are listed first, then the class-level GCFile iterator is reset before the
            // queries are built.
            GCFile.resetIterator();
            Iterator it = layers.iterator();
            while (it.hasNext()) {
                // The layer name is the query name. The query string is null, so the layer name
                // alone tells the layers apart.
                queries.add(new DataSourceQuery(dataSource, null, (String)it.next()));
            }
        }
        return queries;
    }
    
    public boolean isInputValid() {
        return super.isInputValid();
    }
     
    /**
     * Called by getDataSourceQueries for each file to load.
     */
    protected Map toProperties(File file) {
        // "Input Template File" is the empty string unless a template passes validation and a file
        // is selected.
        HashMap properties = new HashMap(super.toProperties(file));
        String inputTemplateFile = "";
        // The existence check is turned off before the validation error is read below.
        templateFileNamePanel.setFileMustExist(false);
        if(templateFileNamePanel.getValidationError() == null
           && templateFileNamePanel.getSelectedFile() != null) {
            inputTemplateFile = templateFileNamePanel.getSelectedFile().getPath();
           }
        properties.put("Input Template File",inputTemplateFile);

        return properties;
    }

    /**
     * Created on first request, with the chooser's file chooser and the plug-in's error handler.
     */
    private FileNamePanel getTemplateFileNamePanel() {
        if (templateFileNamePanel == null) {
            templateFileNamePanel = installer.createTemplateFileNamePanel(
                "Input Template: ",
                getFileChooserPanel().getChooser(),
                context.getErrorHandler());
        }
        return templateFileNamePanel;
    }

    protected Component getSouthComponent1() {
        return getTemplateFileNamePanel();
    }
}
