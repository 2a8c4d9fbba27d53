/*
 * Static JDBC helpers that escape quotes for SQL string literals, list tables so that each comes
 * after the tables it references by foreign key, run a file of SQL commands, and copy rows between
 * two tables by column name. getTables reads the table names from the database metadata and then
 * reorders them through the recursive addTable and getImportedKeyTables. readFileCommands hands
 * lines starting with COPYTABLE to copyTable and sends every other line to executeUpdate.
 */
package de.bramezo.opa;

import de.bramezo.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Some static helper methods to deal with Databases.
 *
 */
public class DBUtilities
{
  /**
   * Doubles each single quote so the text can sit inside a '...' literal, so "it's" becomes
   * "it''s". Null comes back as null, and text without a quote is returned as it was.
   */
  public static String quoteSQLString(String sql)
  {
    if (sql == null)
    {
      sql = null;
    }
    else
    {
      int pos;
      // Each pass copies the text before the quote, writes two quotes and keeps only the rest
      // after the quote, until no quote is left.
      pos = sql.indexOf("'");
      if (pos >= 0)
      {
        StringBuffer buf = new StringBuffer();
        while (pos >= 0)
        {
          buf.append(sql.substring(0, pos));
          buf.append("''");
          sql = sql.substring(pos + 1);
          pos = sql.indexOf("'");
        }
        buf.append(sql);
        sql = buf.toString();
      }
    }
    return (sql);
  }

  public static void dump(Connection con) throws SQLException
  {
    con.createStatement();
    getTables(con, null, null, null, null);
  }

  /**
   * With types null only "TABLE" entries are listed. The returned names are ordered so that a
   * table imported by foreign key comes before the table that imports it.
   */
  public static List getTables(Connection con, String catalog,
      String schemaPattern, String tablePattern, String[] types)
      throws SQLException
  {
    List tables = new ArrayList();
    DatabaseMetaData meta = con.getMetaData();
    String tableTypes[] = types == null ? new String[]
        { "TABLE" } : types;
    String table, schema = null;
    ResultSet r = meta.getTables(catalog, schemaPattern, tablePattern, tableTypes);
    while (r.next())
    {
      table = r.getString("TABLE_NAME");
      tables.add(table);
      // schema ends up holding the TABLE_SCHEM of the last row read, and that one value is passed
      // for every table below.
      schema = r.getString("TABLE_SCHEM");
    }
    // The names are collected first and reordered afterwards, so the dependency walk runs after
    // the metadata result set has been fully read.
    List tmp = tables;
    tables = new ArrayList();
    Iterator iter = tmp.iterator();
    while (iter.hasNext())
    {
      table = (String) iter.next();
      addTable(con, catalog, schema, table, tables, new ArrayList());
    }
    iter = tables.iterator();
    while (iter.hasNext())
    {
      table = (String) iter.next();
      System.out.println(table);
    }
    return tables;
  }

  /**
   * Depth first: the tables this one imports from are added before it, and each name is added
   * once. A table already entered (a key on itself or a cycle of keys) is not entered again.
   */
  private static void addTable(Connection con, String catalog, String schema,
      String table, List tables, List path) throws SQLException
  {
    path.add(table);
    List importedTables = getImportedKeyTables(con, catalog, schema, table);
    for (int i = 0; i < importedTables.size(); i++)
    {
      String t = (String) importedTables.get(i);
      if (!tables.contains(t) && !path.contains(t))
      {
        addTable(con, catalog, schema, t, tables, path);
      }
    }
    if (!tables.contains(table))
    {
      System.out.println(table);
      tables.add(table);
    }
  }

  /**
   * Returns the primary-key table of each imported key, once per key column, so a name can repeat;
   * addTable's contains checks stop repeats from being added twice.
   */
  private static List getImportedKeyTables(Connection db, String catalog,
      String schema, String table) throws SQLException
  {
    List keyTables = new ArrayList();
    DatabaseMetaData meta = db.getMetaData();
    ResultSet res = meta.getImportedKeys(catalog, schema, table);
    while (res.next())
    {
      String t = res.getString("PKTABLE_NAME");
      keyTables.add(t);
    }
    return keyTables;
  }

  /**
   * The first line may name a charset; every line after it is one SQL command, and a line ending
   * in a backslash continues on the next line.
   */
  public static void readFileCommands(Connection con, File file)
      throws IOException, SQLException
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(file)));
    String charsetName = reader.readLine();
    String command;
    boolean charsetSupported = false;
    // An empty file gives a null name, and an illegal name throws. Both are caught here, leave the
    // flag false and fall through to the else branch.
    try
    {
      charsetSupported = Charset.isSupported(charsetName);
    }
    catch (Exception ex)
    {
    }
    // If the charset is supported the file is reopened with it, and its first line is read and
    // dropped because it was only the charset name.
    if (charsetSupported)
    {
      reader.close();
      Log.getRootLogger().debug("Using Character Set: " + charsetName);
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(
          file), charsetName));
      reader.readLine();
      command = reader.readLine();
    }
    else
    {
      // If the first line is not a charset name it is treated as the first command.
      command = charsetName;
    }
    while (command != null)
    {
      // The backslash is cut off and the next line is appended with no separator, so "SELECT a,\"
      // followed by "b FROM t" becomes "SELECT a,b FROM t".
      while (command.endsWith("\\"))
      {
        command = command.substring(0, command.length() - 1);
        command += reader.readLine();
      }
      Log.getRootLogger().info("SQL Command: '" + command + "'");
      // "COPYTABLE src dst true" calls copyTable(con, "src", "dst", true); any fourth token other
      // than "true" gives false.
      if (command.toUpperCase().startsWith("COPYTABLE"))
      {
        StringTokenizer st = new StringTokenizer(command);
        st.nextToken();
        copyTable(con, st.nextToken(), st.nextToken(), st.nextToken()
            .equalsIgnoreCase("true"));
        Log.getRootLogger().info(" successfully executed!");
      }
      else
      {
        Statement sqlStatement = con.createStatement();
        // A failing command is only logged, so the remaining commands in the file still run.
        try
        {
          sqlStatement.executeUpdate(command);
          Log.getRootLogger().info(" successfully executed!");
        }
        catch (Exception ex)
        {
          Log.getRootLogger().error("sql command failed!", ex);
        }
        sqlStatement.close();
      }
      command = reader.readLine();
    }
    reader.close();
  }

  /**
   * Inserts every source row into dest using the columns the two tables share by exact name. With
   * init, the columns only dest has are filled with '' if their type name contains CHAR, otherwise
   * with 0.
   */
  public static void copyTable(Connection con, String source, String dest,
      boolean init)
  {
    try
    {
      Statement statement = con.createStatement();
      Statement sqlStatement = con.createStatement();
      String sql = "SELECT * FROM " + source;
      ResultSet result = sqlStatement.executeQuery(sql);
      sql = "SELECT * FROM " + dest;
      ResultSet res = statement.executeQuery(sql);

      ResultSetMetaData sourceMetadata = result.getMetaData();
      ResultSetMetaData destMetadata = res.getMetaData();

      Vector<String> matchingColumns = new Vector<String>();
      Vector<String> columnTypeNames = new Vector<String>();
      Vector<String> sourceColumns = new Vector<String>();
      Vector<String> destColumns = new Vector<String>();
      int i;
      for (i = 1; i <= sourceMetadata.getColumnCount(); i++)
      {
        sourceColumns.addElement(sourceMetadata.getColumnName(i));
      }

      for (i = 1; i <= destMetadata.getColumnCount(); i++)
      {
        destColumns.addElement(destMetadata.getColumnName(i));
        columnTypeNames.addElement(destMetadata.getColumnTypeName(i));
      }

      // Source column order decides the column order of the INSERT.
      for (i = 0; i < sourceColumns.size(); i++)
      {
        if (destColumns.contains(sourceColumns.elementAt(i)))
        {
          matchingColumns.addElement(sourceColumns.elementAt(i));
        }
      }

      String sqlbase = "INSERT INTO " + dest + " (";

      for (i = 0; i < matchingColumns.size(); i++)
      {
        sqlbase += matchingColumns.elementAt(i) + ",";
      }
      // The dest-only columns are appended after the shared ones, and the value loop below walks
      // them in the same order.
      if (init)
      {
        for (i = 0; i < destColumns.size(); i++)
        {
          if (!matchingColumns.contains(destColumns.elementAt(i)))
          {
            sqlbase += destColumns.elementAt(i) + ",";
          }
        }
      }
      // Drops the trailing comma left by the loops above.
      sqlbase = sqlbase.substring(0, sqlbase.length() - 1);
      sqlbase += ") VALUES (";

      // Example: source (id, name) and dest (id, name, age INTEGER) with init give INSERT INTO
      // dest (id,name,age) VALUES ('1','x',0).
      while (result.next())
      {
        sql = sqlbase;
        for (i = 0; i < matchingColumns.size(); i++)
        {
          // Every value but NULL is written as a quoted string literal, whatever the column type.
          String value = result.getString(matchingColumns.elementAt(i));
          sql += value == null ? "NULL," : "'" + quoteSQLString(value) + "',";
        }
        if (init)
        {
          for (i = 0; i < destColumns.size(); i++)
          {
            if (!matchingColumns.contains(destColumns.elementAt(i)))
            {
              // i indexes destColumns, and columnTypeNames runs parallel to destColumns.
              if (columnTypeNames.elementAt(i).indexOf("CHAR") >= 0)
              {
                sql += "'',";
              }
              else
              {
                sql += "0,";
              }
            }
          }
        }
        sql = sql.substring(0, sql.length() - 1);
        sql += ")";

        System.out.println("SQL:  " + sql);
        statement.executeUpdate(sql);
        System.out.println("entry copied");
      }
    }
    catch (SQLException sex)
    {
      // An SQLException stops copying, and rows inserted before it stay in dest.
      System.out.println(" aborted");
      Log.getRootLogger().error(sex);
    }
  }

}
