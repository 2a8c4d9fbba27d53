/*
 * Tests EntityManager against an H2 file database in the temporary folder, using the mapping from
 * entitymanager.xml and the tables from schema.sql. Item, Box and Part form the object graph: Box
 * inherits from Item, Parts point back to their Box, and Items refer to other Items through owner
 * and links. open builds a manager and optionally loads the schema. Tests reopen the same file
 * under a new manager name to read through an empty cache. The later tests rely on nested
 * transactions, identity of cached objects, ComplexCondition paths and listener order.
 */
package de.bramezo.opa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.bramezo.configuration.persistence.Property;
import de.bramezo.validation.objects.VString;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EntityManager on H2: storing and loading object graphs, converters and accessors, native queries
 * and listeners; and the rules they rest on (transactions, cache identity, ComplexCondition).
 */
public class EntityManagerTest
{
  /**
   * A mapped entity with a random UUID key. owner and links refer to other Items, and tags starts
   * as {"t"} so that a stored null can be told apart.
   */
  public static class Item
  {
    String id = UUID.randomUUID().toString();
    String title;
    Item owner;
    Date created;
    String[] tags = { "t" };
    List<Item> links = new ArrayList<Item>();
  }

  /**
   * Extends Item. label is reachable only through its getter and setter, and each Part in parts
   * points back to its box.
   */
  public static class Box extends Item
  {
    int size;
    private String label;
    List<Part> parts = new ArrayList<Part>();

    public String getLabel()
    {
      return label;
    }

    public void setLabel(String label)
    {
      this.label = label;
    }
  }

  public static class Part
  {
    String id = UUID.randomUUID().toString();
    String name;
    /**
     * The note is a VString, whose stored value is checked after loading.
     */
    VString note = new VString(null);
    Box box;
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private EntityManager em;

  /**
   * An entity manager on a fresh H2 file database (the schema once) with the test mapping.
   */
  static EntityManager open(String name, String url, boolean schema) throws Exception
  {
    // The URL from the configuration is replaced by the given one, so several managers can share
    // one database file. The schema is run inside a transaction so that it is committed.
    EntityManager em = new EntityManager(name);
    em.loadConfiguration(EntityManagerTest.class.getResource("entitymanager.xml"));
    em.setDbUrl(url);
    if (schema)
    {
      em.startTransaction();
      DBUtilities.readFileCommands(em.getConnection(), new File(EntityManagerTest.class.getResource("schema.sql").toURI()));
      em.closeTransaction();
    }
    return em;
  }

  @Before
  public void setUp() throws Exception
  {
    em = open("test", "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath(), true);
  }

  @After
  public void tearDown() throws Exception
  {
    em.close();
  }

  /**
   * Each part points back to the box and gets the note name + "!", for example "p1!" for p1.
   */
  static Box box(String title, int size, String... parts)
  {
    Box box = new Box();
    box.title = title;
    box.size = size;
    for (String name : parts)
    {
      Part part = new Part();
      part.name = name;
      part.box = box;
      part.note.setValue(name + "!");
      box.parts.add(part);
    }
    return box;
  }

  /**
   * Sorted names make comparisons independent of the order in which parts are loaded.
   */
  private static List<String> names(List<Part> parts)
  {
    List<String> names = new ArrayList<String>();
    for (Part p : parts)
    {
      names.add(p.name);
    }
    java.util.Collections.sort(names);
    return names;
  }

  @Test
  public void storesAndLoadsGraphsAcrossCloseAndReopen() throws Exception
  {
    Item a = new Item();
    a.title = "a";
    Item b = new Item();
    b.title = "b";
    Box box = box("box", 3, "p1", "p2");
    box.setLabel("L");
    box.owner = a;
    box.created = new Date(1000);
    box.tags = new String[] { "x", "y" };
    box.links.add(b);
    box.links.add(a);
    em.store(box, Integer.MAX_VALUE);
    // A second box with its own part p2 brings the Items to four: box, a, b and abox.
    em.store(box("abox", 9, "p2"), Integer.MAX_VALUE);
    em.close();

    // A new entity manager has an empty cache, so everything comes from the database.
    EntityManager em2 = open("test2", "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath(), false);
    try
    {
      Item loaded = em2.getByPrimaryKey(Item.class, box.id);
      assertTrue(loaded instanceof Box);
      Box lb = (Box) loaded;
      assertEquals(3, lb.size);
      assertEquals("L", lb.getLabel());
      assertEquals(1000, lb.created.getTime());
      assertArrayEquals(new String[] { "x", "y" }, lb.tags);
      // getByPrimaryKey loads the box without references, so owner is null until getDeep fills in
      // the same instance and returns it.
      assertNull(lb.owner);
      assertSame(lb, em2.getDeep(lb, Integer.MAX_VALUE));
      assertEquals("a", lb.owner.title);
      assertEquals("b", lb.links.get(0).title);
      // a is both the owner and the second link, and must come back as one object.
      assertSame(lb.owner, lb.links.get(1));
      assertEquals(Arrays.asList("p1", "p2"), names(lb.parts));
      assertSame(lb, lb.parts.get(0).box);
      assertEquals(lb.parts.get(0).name + "!", lb.parts.get(0).note.getStoredValue());
      // With depth 0 the lookup still returns the instance already in em2's cache.
      assertSame(lb.owner, em2.getByCondition(Item.class, "item.title='a'", 0));
      assertEquals(4, em2.getByConditionAsList(Item.class, "", 0).size());
      // Of the two plain Items, ordered by title (a, b), skipping one and taking one leaves b.
      List<Item> page = em2.getByConditionAsList(Item.class, "kind='Item'", "title", 1, 1);
      assertSame(lb.links.get(0), page.get(0));

      // Boxes with a part named p2 whose size is above 5 or exactly 3, ordered by title.
      ComplexCondition cc = new ComplexCondition(em2, Box.class);
      cc.setPaths("parts");
      ConditionGroup group = new ConditionGroup();
      group.addCondition(new Condition("parts", "name", Condition.Operator.IN, Arrays.asList("p2", "zz")));
      ConditionGroup or = new ConditionGroup(ConditionGroup.Operator.OR);
      or.addCondition(new Condition(null, "size", Condition.Operator.GREATER, 5));
      or.addCondition(new Condition(null, "size", Condition.Operator.EQUALS, 3));
      group.addGroup(or);
      cc.setConditions(group);
      cc.setOrderBy(em2.getObjectMapper(Item.class).getAttribute("title"));
      List<Box> boxes = em2.getByComplexCondition(cc);
      assertEquals(2, boxes.size());
      assertEquals("abox", boxes.get(0).title);
      assertSame(lb, boxes.get(1));
      // After size > 5 is removed, only the size 3 check remains, which leaves the box alone; the
      // limit is then 1.
      cc.setLimit(1);
      or.getConditions().remove(0);
      assertEquals(Arrays.asList(lb), em2.getByComplexCondition(cc));

      // Through the mapping table, returned as the class the discriminator names.
      cc = new ComplexCondition(em2, Item.class);
      cc.setPaths("links");
      cc.getConditions().addCondition(new Condition("links", "title", Condition.Operator.EQUALS, "b"));
      assertEquals(Arrays.asList((Item) lb), em2.getByComplexCondition(cc));

      // A part dropped from the list loses its link; a new list order is kept.
      lb.parts.remove(0);
      java.util.Collections.reverse(lb.links);
      // Storing at depth 1 writes the shorter parts list and the reversed links order. The removed
      // part p1 remains with a null box_id.
      em2.store(lb, 1);
      assertEquals(1, em2.getByConditionAsList(Part.class, "box_id is null", 0).size());
      // A third manager with an empty cache confirms that the new order and the single part are in
      // the database.
      EntityManager em3 = open("test3", "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath(), false);
      Box fresh = em3.getByCondition(Box.class, "box.id='" + box.id + "'", 2);
      assertEquals("a", fresh.links.get(0).title);
      assertEquals(1, fresh.parts.size());
      em3.close();
    }
    finally
    {
      em2.close();
    }
  }

  @Test
  public void conditionsOnInheritedAttributes() throws Exception
  {
    em.store(box("box", 3, "p1"), 1);
    em.store(box("other", 4, "p2"), 1);
    ComplexCondition cc = new ComplexCondition(em, Box.class);
    // title belongs to Item, but the condition is used directly on Box.
    cc.getConditions().addCondition(new Condition(null, "title", Condition.Operator.EQUALS, "box"));
    List<Box> boxes = em.getByComplexCondition(cc);
    assertEquals(1, boxes.size());
    assertEquals(3, boxes.get(0).size);
    // title is Item's, so the path element of class Box needs the item table too.
    cc = new ComplexCondition(em, Part.class);
    cc.setPaths("box");
    cc.getConditions().addCondition(new Condition("box", "title", Condition.Operator.EQUALS, "box"));
    assertEquals(Arrays.asList("p1"), names(em.<Part>getByComplexCondition(cc)));
  }

  @Test
  public void complexConditionTakesTheDocumentedPathForm() throws Exception
  {
    em.store(box("box", 3, "p1"), 1);
    em.store(box("other", 4, "p2"), 1);
    // A leading slash and the class name before the attributes, for the path and its condition.
    String path = "/" + Part.class.getName() + "/box";
    ComplexCondition cc = new ComplexCondition(em, Part.class);
    cc.setPaths(path);
    cc.getConditions().addCondition(new Condition(path, "title", Condition.Operator.EQUALS, "other"));
    // Only the part whose box has the title "other" matches, which is p2.
    assertEquals(Arrays.asList("p2"), names(em.<Part>getByComplexCondition(cc)));
  }

  @Test
  public void nullStringArrayRoundTrips() throws Exception
  {
    Item item = new Item();
    item.tags = null;
    em.store(item);
    // The empty array replaces the value only in memory. getDeep at depth 0 reloads from the
    // database and must restore null, not the empty array or the {"t"} default.
    item.tags = new String[0];
    assertNull(em.getDeep(item, 0).tags);
  }

  @Test
  public void transactionsNestAndRollBackWhole() throws Exception
  {
    // Only events on the test thread are recorded, so lookups made by readInOtherThread don't add
    // to the list.
    final List<String> events = new ArrayList<String>();
    final Thread main = Thread.currentThread();
    em.addPersistenceListener(new PersistenceListener()
    {
      public void transactionStart(PersistenceEvent event)
      {
        add(events, main, "start");
      }

      public void transactionCommit(PersistenceEvent event)
      {
        add(events, main, "commit");
      }

      public void transactionRollback(PersistenceEvent event)
      {
        add(events, main, "rollback");
      }
    });
    em.startTransaction();
    em.startTransaction();
    em.store(property("k", "1"));
    // Closing the inner transaction commits nothing; another thread sees k only after the outer
    // close.
    em.closeTransaction();
    assertNull(readInOtherThread("k"));
    em.closeTransaction();
    assertEquals("1", readInOtherThread("k"));

    em.startTransaction();
    em.startTransaction();
    Property p = property("r", "1");
    em.store(p);
    assertSame(p, em.getByPrimaryKey(Property.class, "r"));
    em.closeTransaction();
    // A rollback inside a nested transaction ends the whole transaction. p leaves the cache, and
    // the outer closeTransaction adds no event.
    em.rollbackTransaction();
    em.closeTransaction();
    assertNull(em.getByPrimaryKey(Property.class, "r"));

    // A failing statement ends the whole transaction, so nothing stays open for later callers.
    em.startTransaction();
    em.store(property("f", "1"));
    try
    {
      // The failing query throws, rolls back f and ends the transaction. The store of g then runs
      // in its own transaction and commits.
      em.getByCondition(Property.class, "nosuchcolumn=1", 0);
      fail();
    }
    catch (PersistenceException ex)
    {
    }
    em.store(property("g", "1"));
    assertNull(readInOtherThread("f"));
    assertEquals("1", readInOtherThread("g"));
    // Start and commit appear only for outermost transactions: nested commit, nested rollback,
    // failed query, and the store of g on its own.
    assertEquals(Arrays.asList("start", "commit", "start", "rollback", "start", "commit", "start", "rollback", "start", "commit"),
        events);
  }

  private static void add(List<String> events, Thread thread, String event)
  {
    if (Thread.currentThread() == thread)
    {
      events.add(event);
    }
  }

  private static Property property(String key, String value)
  {
    Property p = new Property();
    p.setKey(key);
    p.setValue(value);
    return p;
  }

  /**
   * Reads the key on a new thread and waits for it, so only committed data is seen. Any exception
   * from that thread is rethrown here.
   */
  private String readInOtherThread(final String key) throws Exception
  {
    final String[] value = new String[1];
    final Exception[] error = new Exception[1];
    Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          Property p = em.getByPrimaryKey(Property.class, key);
          value[0] = p == null ? null : p.getValue();
        }
        catch (Exception ex)
        {
          error[0] = ex;
        }
      }
    };
    thread.start();
    thread.join();
    if (error[0] != null)
    {
      throw error[0];
    }
    return value[0];
  }

  @Test
  public void nativeResultsAndEntityListeners() throws Exception
  {
    final List<String> events = new ArrayList<String>();
    em.addEntityListener(new EntityListener()
    {
      public void beforeInsert(EntityEvent event)
      {
        events.add("insert " + event.getSource().getClass().getSimpleName());
      }

      public void afterInsert(EntityEvent event)
      {
      }

      public void beforeUpdate(EntityEvent event)
      {
        events.add("update " + event.getSource().getClass().getSimpleName());
      }

      public void afterUpdate(EntityEvent event)
      {
      }

      public void beforeRebuild(EntityEvent event)
      {
        events.add("rebuild " + event.getSource().getClass().getSimpleName());
      }

      public void afterRebuild(EntityEvent event)
      {
      }
    });
    Box box = box("box", 3, "p1");
    box.created = new Date(5000);
    // Depth 1 inserts the Box and its Part, and depth 0 then updates only the Box. getDeep on the
    // cached box fires a rebuild; the after-events are not recorded.
    em.store(box, 1);
    em.store(box, 0);
    em.getDeep(box, 0);
    assertEquals(Arrays.asList("insert Box", "insert Part", "update Box", "rebuild Box"), events);

    // The ? is bound to 3. Each result field is looked up by mapped class and attribute. hasField
    // matches "SIZE" against size, so case is ignored, and Part's name is absent.
    List<NativeResult> results = em.getByNativeQuery("SELECT item.title, item.created, box.size FROM item JOIN box ON box.id = item.id WHERE box.size = ?", 3);
    assertEquals(1, results.size());
    NativeResult r = results.get(0);
    assertEquals("box", r.getObject(Item.class, "title"));
    assertEquals(5000, ((Date) r.getObject(Item.class, "created")).getTime());
    assertEquals(3, r.getObject(Box.class, "size"));
    assertTrue(r.hasField(Box.class, "SIZE"));
    assertTrue(!r.hasField(Part.class, "name"));
  }
}
