/*
 * Runs one storage scenario against each database adapter. run builds a <database> element, and
 * open writes it into a copy of the entitymanager.xml test resource, so every adapter shares one
 * mapping. The schema is dropped and recreated through the adapter's adjustSQL. A box graph is
 * stored with one entity manager and checked through a second one with an empty cache. H2 uses a
 * file in the temporary folder and HSQLDB an in-memory database; the PostgreSQL test needs the
 * local server.
 */
package de.bramezo.opa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.bramezo.opa.EntityManagerTest.Box;
import de.bramezo.opa.EntityManagerTest.Item;

import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database adapters on their databases, H2 and HSQLDB in-process, PostgreSQL from
 * Debian's package on localhost (.ci/run starts it with role and database "opa").
 */
public class AdaptersTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void h2() throws Exception
  {
    run("org.h2.Driver", "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath(), "sa", "", "H2DBAdapter");
  }

  @Test
  public void hsqldb() throws Exception
  {
    run("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:opa", "SA", "", "HsqlDBAdapter");
  }

  @Test
  public void postgresql() throws Exception
  {
    run("org.postgresql.Driver", "jdbc:postgresql://localhost:5432/opa", "opa", "opa", "PostgreSqlDBAdapter");
  }

  private EntityManager open(String name, String database) throws Exception
  {
    // The resource is opened as a File through its URI, so it must be on the file system and not
    // inside a jar.
    String xml = new String(Files.readAllBytes(new File(getClass().getResource("entitymanager.xml").toURI()).toPath()), "UTF-8");
    File file = new File(tmp.getRoot(), name + ".xml");
    // The pattern replaces only the first "<database" tag up to its first '>', attributes
    // included, with the generated tag. The rest of the mapping is unchanged.
    Files.write(file.toPath(), xml.replaceFirst("<database [^>]*>", database).getBytes("UTF-8"));
    EntityManager em = new EntityManager(name);
    em.loadConfiguration(file.toURI().toURL());
    return em;
  }

  private void run(String driver, String url, String user, String password, String adapter) throws Exception
  {
    // The values go into single-quoted XML attributes unescaped, so none of them may contain a
    // single quote.
    String database = "<database driver='" + driver + "' url='" + url + "' user='" + user + "' password='" + password
        + "' adapter='de.bramezo.opa.adapters." + adapter + "'/>";
    EntityManager em = open("a" + adapter, database);
    // This separate adapter instance is used only to rewrite the schema lines for this database.
    DatabaseAdapter da = (DatabaseAdapter) Class.forName("de.bramezo.opa.adapters." + adapter).newInstance();
    em.startTransaction();
    Statement st = em.getConnection().createStatement();
    // Dropping with IF EXISTS lets a rerun start from an empty schema, because the PostgreSQL
    // database keeps its tables between runs.
    for (String table : new String[] { "property", "item_link", "box", "part", "item" })
    {
      st.execute("DROP TABLE IF EXISTS " + table);
    }
    // Each line of schema.sql is executed as one statement after adjustSQL has adapted it.
    for (String sql : Files.readAllLines(new File(getClass().getResource("schema.sql").toURI()).toPath()))
    {
      st.execute(da.adjustSQL(sql));
    }
    em.closeTransaction();

    Box box = EntityManagerTest.box("box", 3, "p1", "p2");
    // The owner is also the first link, so the same object appears twice in the graph. The check
    // after loading expects one shared instance.
    box.owner = new Item();
    box.links.add(box.owner);
    em.store(box, Integer.MAX_VALUE);
    em.startTransaction();
    // This store happens inside an explicit transaction that is rolled back, so "gone" must never
    // reach the database, as the assertNull after reloading checks.
    em.store(EntityManagerTest.box("gone", 4), 1);
    em.rollbackTransaction();
    em.close();

    // A second manager under another name starts with an empty cache, so everything it returns is
    // read from the database.
    EntityManager em2 = open("b" + adapter, database);
    Box loaded = (Box) em2.getByCondition(Item.class, "item.title='box'", Integer.MAX_VALUE);
    assertEquals(3, loaded.size);
    assertEquals(2, loaded.parts.size());
    assertSame(loaded.owner, loaded.links.get(0));
    assertNull(em2.getByCondition(Item.class, "item.title='gone'", 0));
    ComplexCondition cc = new ComplexCondition(em2, Item.class);
    cc.setPaths("owner");
    // Only the box has this owner, so with the owner path joined and a limit of 1 the query
    // returns the box as the cached loaded instance.
    cc.getConditions().addCondition(new Condition("owner", "id", Condition.Operator.EQUALS, box.owner.id));
    cc.setLimit(1);
    List<Item> items = em2.getByComplexCondition(cc);
    assertEquals(1, items.size());
    assertSame(loaded, items.get(0));
    cc = new ComplexCondition(em2, Item.class);
    // A null path puts the NOT_NULL test on the queried item itself; only the box has an owner.
    cc.getConditions().addCondition(new Condition(null, "owner", Condition.Operator.NOT_NULL, null));
    assertEquals(Arrays.asList(loaded), em2.getByComplexCondition(cc));
    em2.close();
  }
}
