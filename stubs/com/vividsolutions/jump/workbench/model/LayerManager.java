// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.workbench.model;

import java.util.ArrayList;
import java.util.List;

public class LayerManager {
    private final List categories = new ArrayList();

    public List getCategories() { return categories; }

    /** Adds the layer to the category of that name, made when there is none. */
    public void addLayer(String categoryName, Layer layer) {
        for (int i = 0; i < categories.size(); i++) {
            Category category = (Category) categories.get(i);
            if (category.getName().equals(categoryName)) {
                category.add(layer);
                return;
            }
        }
        Category category = new Category(categoryName);
        category.add(layer);
        categories.add(category);
    }
}
