/*
 * Appends " without oids" to any statement that starts with create table, in any letter case.
 */
package de.bramezo.opa.adapters;

import de.bramezo.opa.DefaultDatabaseAdapter;

public class PostgreSqlDBAdapter extends DefaultDatabaseAdapter
{
    @Override
    public String adjustSQL(String sql)
    {
        // "CREATE TABLE t (id int)" becomes "CREATE TABLE t (id int) without oids".
        return sql.toLowerCase().startsWith("create table") ? sql + " without oids" : sql;
    }
}
