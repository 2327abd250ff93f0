// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.datasource;

import com.vividsolutions.jump.workbench.ui.FileChooserPanel;
import com.vividsolutions.jump.workbench.ui.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/** A file chooser for one format, with a component of the subclass's below it. */
public abstract class FileDataSourceQueryChooser {
    private final String name;
    private final String[] extensions;
    private final FileChooserPanel fileChooserPanel;

    public FileDataSourceQueryChooser(String name, String[] extensions) {
        this.name = name;
        this.extensions = extensions;
        fileChooserPanel = new FileChooserPanel(new JFileChooser());
        addFileFilters(fileChooserPanel.getChooser());
    }

    protected void addFileFilters(JFileChooser chooser) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
            name + " (*." + String.join(", *.", extensions) + ")", extensions);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
    }

    public FileChooserPanel getFileChooserPanel() { return fileChooserPanel; }

    public Component getComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(fileChooserPanel, BorderLayout.CENTER);
        panel.add(getSouthComponent(), BorderLayout.SOUTH);
        return panel;
    }

    protected abstract Component getSouthComponent();

    public boolean isInputValid() {
        return GUIUtil.selectedFiles(fileChooserPanel.getChooser()).length > 0;
    }

    protected Map toProperties(File file) {
        Map properties = new HashMap();
        properties.put("File", file.getPath());
        return properties;
    }

    public abstract Collection getDataSourceQueries();

    public String toString() { return name; }
}
