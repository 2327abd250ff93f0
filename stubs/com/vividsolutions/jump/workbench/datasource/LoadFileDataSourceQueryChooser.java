// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.datasource;

import com.vividsolutions.jump.workbench.WorkbenchContext;

import java.awt.Component;

public abstract class LoadFileDataSourceQueryChooser extends FileDataSourceQueryChooser {
    /**
     * dataSourceClass and workbenchContext are dropped in this stub; OpenJUMP uses dataSourceClass
     * to build the queries.
     */
    public LoadFileDataSourceQueryChooser(
        Class dataSourceClass, String name, String[] extensions, WorkbenchContext workbenchContext)
    {
        super(name, extensions);
    }

    protected Component getSouthComponent() { return getSouthComponent1(); }

    protected abstract Component getSouthComponent1();
}
