// Stand-in for OpenJUMP (the host program, served by no registry): only what the plug-in calls.
package com.vividsolutions.jump.io.datasource;

public class DataSourceQuery {
    private final DataSource dataSource;
    private final String query;
    private final String name;

    public DataSourceQuery(DataSource dataSource, String query, String name) {
        this.dataSource = dataSource;
        this.query = query;
        this.name = name;
    }

    public DataSource getDataSource() { return dataSource; }

    public String getQuery() { return query; }

    public String toString() { return name; }
}
