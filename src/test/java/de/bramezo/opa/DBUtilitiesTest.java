/*
 * Runs DBUtilities against in-memory H2 databases. The first test writes an SQL command file and
 * checks its results: the charset line, a backslash continuation, a failing line that does not
 * stop later lines, COPYTABLE between tables with different columns, and table order by foreign
 * keys. The second test checks that key cycles still list every table. The third test wraps the
 * connection in a proxy to see that every statement the command file creates is closed.
 */
package de.bramezo.opa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DBUtilities on H2: quoting, tables in foreign-key order, an SQL command file with its
 * charset line, a continued line, a failing command and COPYTABLE.
 */
public class DBUtilitiesTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void runsCommandFilesAndListsTablesInKeyOrder() throws Exception
  {
    // Single quotes are doubled and other characters, umlauts included, pass through unchanged.
    assertEquals("Müller''s ''x''", DBUtilities.quoteSQLString("Müller's 'x'"));
    File file = tmp.newFile("commands.sql");
    // The first line names the charset for the rest of the file. The trailing backslash joins
    // "INSERT INTO" with the next line. In the COPYTABLE result, a2's columns that a lacks are
    // filled with "" for VARCHAR and 0 for INT, while a null in a shared column stays null.
    Files.write(file.toPath(), ("UTF-8\n"
        + "CREATE TABLE p (id INT PRIMARY KEY)\n"
        + "CREATE TABLE c (id INT PRIMARY KEY, p_id INT REFERENCES p(id))\n"
        + "CREATE TABLE a (id INT PRIMARY KEY, name VARCHAR(20), k INT)\n"
        + "CREATE TABLE a2 (id INT, name VARCHAR(20), extra VARCHAR(5), n INT, k INT)\n"
        + "INSERT INTO a VALUES (1, '" + DBUtilities.quoteSQLString("Müller's") + "', NULL)\n"
        + "INSERT INTO \\\na VALUES (2, NULL, 7)\n"
        + "no such command\n"
        + "COPYTABLE a a2 true\n").getBytes("UTF-8"));
    try (Connection con = DriverManager.getConnection("jdbc:h2:mem:dbutilities", "sa", ""))
    {
      // The asserts that follow find COPYTABLE's rows even though "no such command" came before
      // it, so a failing line does not end the run.
      DBUtilities.readFileCommands(con, file);
      ResultSet rs = con.createStatement().executeQuery("SELECT id, name, extra, n, k FROM a2 ORDER BY id");
      assertTrue(rs.next());
      assertEquals("Müller's", rs.getString(2));
      assertEquals("", rs.getString(3));
      assertEquals(0, rs.getInt(4));
      assertNull(rs.getObject(5));
      assertTrue(rs.next());
      assertNull(rs.getString(2));
      assertEquals(7, rs.getInt(5));

      // Returns the four PUBLIC tables, with P ahead of C because C has a foreign key to P.
      List<?> tables = DBUtilities.getTables(con, null, "PUBLIC", null, null);
      assertEquals(4, tables.size());
      assertTrue(tables.indexOf("P") < tables.indexOf("C"));
    }
  }

  @Test
  public void listsTablesWithKeysOnThemselvesOrEachOther() throws Exception
  {
    // NODE references itself, and X and Y reference each other. Each table must still be listed
    // exactly once, three in all.
    try (Connection con = DriverManager.getConnection("jdbc:h2:mem:keycycles", "sa", ""))
    {
      Statement st = con.createStatement();
      st.execute("CREATE TABLE node (id INT PRIMARY KEY, up INT REFERENCES node(id))");
      st.execute("CREATE TABLE x (id INT PRIMARY KEY, y_id INT)");
      st.execute("CREATE TABLE y (id INT PRIMARY KEY, x_id INT REFERENCES x(id))");
      st.execute("ALTER TABLE x ADD FOREIGN KEY (y_id) REFERENCES y(id)");
      List<?> tables = DBUtilities.getTables(con, null, "PUBLIC", null, null);
      assertEquals(3, tables.size());
      assertTrue(tables.containsAll(Arrays.asList("NODE", "X", "Y")));
    }
  }

  @Test
  public void commandFileClosesItsStatements() throws Exception
  {
    File file = tmp.newFile("close.sql");
    Files.write(file.toPath(), "CREATE TABLE t (id INT)\nINSERT INTO t VALUES (1)\n".getBytes("UTF-8"));
    try (Connection con = DriverManager.getConnection("jdbc:h2:mem:closing", "sa", ""))
    {
      // Hands out the connection's statements and keeps them.
      final List<Statement> statements = new ArrayList<Statement>();
      // The proxy forwards every call to con and records each Statement a call returns, so the
      // test can check afterwards that readFileCommands closed them.
      Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
          (proxy, method, args) ->
          {
            Object result = method.invoke(con, args);
            if (result instanceof Statement)
            {
              statements.add((Statement) result);
            }
            return result;
          });
      DBUtilities.readFileCommands(watched, file);
      // One statement for each of the two command lines, and each is closed by the time
      // readFileCommands returns.
      assertEquals(2, statements.size());
      for (Statement s : statements)
      {
        assertTrue(s.isClosed());
      }
    }
  }
}
