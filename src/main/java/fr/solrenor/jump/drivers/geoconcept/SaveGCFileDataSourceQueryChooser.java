/*
 * Save chooser that passes to the GeoConcept writer the name of the first selected layer and the
 * name of its category. It also sets an empty output template property. It builds a template-file
 * panel and shows it south of the file chooser.
 */
package fr.solrenor.jump.drivers.geoconcept;

import com.vividsolutions.jump.workbench.WorkbenchContext;
import com.vividsolutions.jump.workbench.datasource.SaveFileDataSourceQueryChooser;
import com.vividsolutions.jump.workbench.model.Category;
import com.vividsolutions.jump.workbench.model.Layerable;
import com.vividsolutions.jump.workbench.plugin.PlugInContext;
import com.vividsolutions.jump.workbench.ui.FileNamePanel;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataSourceQueryChooser for saving GeoConcept data.
 * 
 * The name of the first selected layer and of its category are passed
 * to the writer as properties.
 */
class SaveGCFileDataSourceQueryChooser extends SaveFileDataSourceQueryChooser {
    
    private FileNamePanel templateFileNamePanel;
    private final PlugInContext context;
    private final GCDataSourceQueryChooserInstaller installer;
    
    SaveGCFileDataSourceQueryChooser(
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
        // Built eagerly in the constructor, unlike the load chooser, because getSouthComponent
        // returns it directly.
        templateFileNamePanel = this.installer.createTemplateFileNamePanel(
            "Modèle gct : ", getFileChooserPanel().getChooser(), context.getErrorHandler());
    }
    
    public boolean isInputValid() {
        return super.isInputValid();
    }
      
    protected Map toProperties(File file) {
        HashMap properties = new HashMap(super.toProperties(file));
        properties.put("Output Template File", "");
        Layerable selectedLayer =
            context.getWorkbenchContext().getLayerNamePanel().getSelectedLayers()[0];
        Category selectedLayerCategory = null;
        List categories =
            context.getWorkbenchContext().getLayerManager().getCategories();
        // find the category containing the first selected layer
        for (int i = 0 ; i < categories.size() ; i++) {
            selectedLayerCategory = (Category)categories.get(i);
            if (selectedLayerCategory.contains(selectedLayer)) { break; }
        }
        properties.put("Selected category", selectedLayerCategory.getName());
        // These two keys are the ones GeoConceptWriter.write reads to build the GeoConcept type
        // and subtype.
        properties.put("Selected layer", selectedLayer.getName());
        return properties;
    }
    
    protected Component getSouthComponent() { return templateFileNamePanel; }

}
