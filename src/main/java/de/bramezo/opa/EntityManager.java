/*
 * Holds, per named instance, the ObjectMapper of each configured class, the converters, the
 * accessor overrides and a connection for each thread. Every public load and store runs through
 * inTransaction, which starts or joins the thread's transaction and rolls it all back on failure.
 * Loading builds a Select over a class's table chain and turns each row into an object in build,
 * which follows references and lists while the depth allows. Storing writes referenced objects
 * before the owner's rows and lists after them. Objects met in a transaction wait in the
 * connection's pending map and reach the shared cache only on commit.
 */
package de.bramezo.opa;

import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.log.W3CDomUtils;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stores objects in a database and loads them again, as its XML configuration maps classes to
 * tables.<br>
 * <br>
 * Every class of an inheritance chain has its own table with its own columns and the primary key;
 * the root table's discriminator column holds the simple class name of each row. A reference to a
 * mapped class is stored as the referenced key in the attribute's column; a list of a mapped class
 * either through the element's attribute named by mappedBy or through a mapping table.<br>
 * <br>
 * Each thread runs its transaction on its own connection. Transactions nest: only the outermost
 * closeTransaction commits, and rollbackTransaction or a failing statement ends the whole
 * transaction.
 */
public class EntityManager
{
  private static final Log LOG = Log.getLogger(EntityManager.class);
  /**
   * Instances by name; a second manager created with the same name replaces the first here.
   */
  private static final Map<String, EntityManager> instances = new HashMap<String, EntityManager>();

  private String driver;
  private String dbUrl;
  private String user;
  private String password;
  /**
   * Replaced by the class that the configuration's adapter attribute names. The adapter is told
   * about connections and transactions and may rewrite the SQL of each statement.
   */
  private DatabaseAdapter adapter = new DefaultDatabaseAdapter();
  /**
   * Linked, so loops over all mappers, as in getColumnAttribute, follow the order of the classes
   * in the configuration.
   */
  private Map<Class<?>, ObjectMapper> mappers = new LinkedHashMap<Class<?>, ObjectMapper>();
  /**
   * Prototypes by type name; getConverter hands out clones of them.
   */
  private Map<String, Converter> converters = new HashMap<String, Converter>();
  private Map<String, AccessorOverride> accessorOverrides = new HashMap<String, AccessorOverride>();
  private PersistenceObjectCache cache = new PersistenceObjectCache();
  /**
   * The calling thread's connection; getWrapper replaces a closed one on the next call.
   */
  private ThreadLocal<ConnectionWrapper> connections = new ThreadLocal<ConnectionWrapper>();
  /**
   * Every connection not yet closed, across all threads, so that close can reach them.
   */
  private List<ConnectionWrapper> openConnections = new ArrayList<ConnectionWrapper>();
  /**
   * Copy-on-write lists let listeners be added while events are being fired.
   */
  private List<EntityListener> entityListeners = new CopyOnWriteArrayList<EntityListener>();
  private List<PersistenceListener> persistenceListeners = new CopyOnWriteArrayList<PersistenceListener>();

  /**
   * A database connection together with the transaction running on it.
   */
  public static class ConnectionWrapper
  {
    private Connection connection;
    /**
     * The number of startTransaction calls not yet closed; the commit happens when it falls back
     * to 0.
     */
    private int depth;
    private boolean closed;
    /**
     * Set by close or by a failed rollback. The connection is closed as soon as no transaction
     * runs on it.
     */
    private boolean closeRequested;
    /**
     * Objects cached during the running transaction; other threads see them after the commit.
     */
    private Map<String, PersistenceObjectCache.CachedObject> pending = new HashMap<String, PersistenceObjectCache.CachedObject>();

    ConnectionWrapper(Connection connection)
    {
      this.connection = connection;
    }

    public Connection getConnection()
    {
      return connection;
    }
  }

  /**
   * The columns that one select reads for a class and its superclasses.
   */
  private class Select
  {
    /**
     * Mappers from the selected class up towards the root, with the aliases in the same order;
     * aliases.get(0) belongs to the class itself.
     */
    private List<ObjectMapper> chain = new ArrayList<ObjectMapper>();
    private List<String> aliases = new ArrayList<String>();
    /**
     * Parallel to columns; null at the discriminator column.
     */
    private List<Attribute> attributes = new ArrayList<Attribute>();
    private List<String> columns = new ArrayList<String>();
    /**
     * The index of the discriminator in columns and in each row, or -1 when the chain has none.
     */
    private int discriminator = -1;
    /**
     * The FROM clause that joins the chain's tables on their keys.
     */
    private String from;
  }

  private interface Work<T>
  {
    T run() throws SQLException, PersistenceException;
  }

  /**
   * Creates an entity manager and registers it under its name.
   */
  public EntityManager(String name)
  {
    // The manager registers itself on construction; its configuration comes later through
    // loadConfiguration.
    synchronized (instances)
    {
      instances.put(name, this);
    }
  }

  /**
   * @return the entity manager created last with this name, null for none.
   */
  public static EntityManager getInstance(String name)
  {
    synchronized (instances)
    {
      return instances.get(name);
    }
  }

  /**
   * @return the entity manager that the base configuration's defaultEntityManager names,
   *         "entitymanager" by default.
   */
  public static EntityManager getDefaultEntityManager()
  {
    // Null when no manager of that name has been created yet.
    return getInstance(ConfigurationFactory.getInstance().getConfiguration(ConfigurationFactory.BASE_CONFIG)
        .getString("defaultEntityManager", "entitymanager"));
  }

  /**
   * Reads the database settings, converters, accessor overrides and mapped classes.
   */
  public void loadConfiguration(URL url) throws ConfigurationException
  {
    try
    {
      Document doc = W3CDomUtils.read(url);
      Element root = doc.getDocumentElement();
      Element db = (Element) W3CDomUtils.selectSingleNode(root, "database");
      if (db != null)
      {
        driver = db.getAttribute("driver");
        dbUrl = db.getAttribute("url");
        user = db.getAttribute("user");
        password = db.getAttribute("password");
        // An empty adapter attribute keeps the DefaultDatabaseAdapter.
        if (db.getAttribute("adapter").length() > 0)
        {
          adapter = (DatabaseAdapter) Class.forName(db.getAttribute("adapter")).newInstance();
        }
      }
      for (Node node : W3CDomUtils.selectNodes(root, "converter"))
      {
        Element el = (Element) node;
        // Keyed by the type attribute, which getConverter matches against the class names of a
        // field type and its superclasses.
        converters.put(el.getAttribute("type"), (Converter) Class.forName(el.getAttribute("class")).newInstance());
      }
      for (Node node : W3CDomUtils.selectNodes(root, "accessorOverride"))
      {
        Element el = (Element) node;
        Map<String, String> params = new HashMap<String, String>();
        for (Node param : W3CDomUtils.selectNodes(el, "param"))
        {
          params.put(((Element) param).getAttribute("name"), ((Element) param).getAttribute("value"));
        }
        accessorOverrides.put(el.getAttribute("type"), new AccessorOverride(Class.forName(el.getAttribute("class")), params));
      }
      for (Node node : W3CDomUtils.selectNodes(root, "class"))
      {
        // Each class element builds its mapper at once. Parents are linked only after all classes
        // are read, so the order of the class elements does not matter.
        Element el = (Element) node;
        Class<?> clazz = Class.forName(el.getAttribute("name"));
        mappers.put(clazz, new ObjectMapper(this, clazz, el));
      }
    }
    catch (ReflectiveOperationException | IllegalArgumentException ex)
    {
      // Errors loading classes or reading the XML both become a ConfigurationException; mappers
      // read before the failure stay registered.
      throw new ConfigurationException("Unable to load the configuration " + url, ex);
    }
    for (ObjectMapper mapper : mappers.values())
    {
      // Only the direct superclass counts. A mapped class whose superclass is unmapped starts its
      // own chain, even when a class further up is mapped.
      ObjectMapper parent = mappers.get(mapper.getMappedClass().getSuperclass());
      if (parent != null)
      {
        mapper.setParent(parent);
        parent.getChildren().add(mapper);
      }
    }
    for (ObjectMapper mapper : mappers.values())
    {
      // Called on every mapper once all parents are linked; the result is not used here.
      mapper.getAttributes();
    }
  }

  public void setDbUrl(String dbUrl)
  {
    this.dbUrl = dbUrl;
  }

  /**
   * @return the mapper of the class or of its nearest mapped superclass, null for none.
   */
  public ObjectMapper getObjectMapper(Class<?> clazz)
  {
    ObjectMapper mapper = null;
    // Walks up the superclasses, so an unmapped subclass of a mapped class uses its superclass's
    // mapper.
    for (Class<?> c = clazz; c != null && mapper == null; c = c.getSuperclass())
    {
      mapper = mappers.get(c);
    }
    return mapper;
  }

  /**
   * @return the accessor override configured for the type or a superclass, null for none.
   */
  public AccessorOverride getAccessorOverride(Class<?> type)
  {
    AccessorOverride ao = null;
    for (Class<?> c = type; c != null && ao == null; c = c.getSuperclass())
    {
      ao = accessorOverrides.get(c.getName());
    }
    return ao;
  }

  public void addEntityListener(EntityListener listener)
  {
    entityListeners.add(listener);
  }

  public void addPersistenceListener(PersistenceListener listener)
  {
    persistenceListeners.add(listener);
  }

  // ---------------------------------------------------------------- connections and transactions

  private ConnectionWrapper getWrapper() throws PersistenceException
  {
    ConnectionWrapper cw = connections.get();
    // A new connection is opened on a thread's first call, or on the first call after its
    // connection was closed.
    if (cw == null || cw.closed)
    {
      try
      {
        if (driver != null && driver.length() > 0)
        {
          // Loading the driver class registers it with DriverManager for drivers that do not
          // register themselves.
          Class.forName(driver);
        }
        Connection con = DriverManager.getConnection(dbUrl, user, password);
        // With auto-commit off, statements stay in the transaction until closeTransaction commits.
        con.setAutoCommit(false);
        cw = new ConnectionWrapper(con);
      }
      catch (Exception ex)
      {
        throw new PersistenceException("Unable to connect to " + dbUrl, ex);
      }
      synchronized (openConnections)
      {
        openConnections.add(cw);
      }
      connections.set(cw);
      adapter.connectionCreated(cw);
    }
    return cw;
  }

  /**
   * @return the connection of this thread's transaction.
   */
  public Connection getConnection() throws PersistenceException
  {
    return getWrapper().getConnection();
  }

  /**
   * Starts a transaction, or joins the one this thread is running.
   */
  public void startTransaction() throws PersistenceException
  {
    ConnectionWrapper cw = getWrapper();
    // Only the outermost start notifies the adapter and the listeners; inner starts just count.
    cw.depth++;
    if (cw.depth == 1)
    {
      adapter.transactionStarted(cw);
      for (PersistenceListener listener : persistenceListeners)
      {
        listener.transactionStart(new PersistenceEvent(this));
      }
    }
  }

  /**
   * Ends a transaction; the outermost one commits. Without a running transaction nothing happens.
   */
  public void closeTransaction() throws PersistenceException
  {
    ConnectionWrapper cw = connections.get();
    if (cw == null || cw.depth == 0)
    {
      return;
    }
    // Inner closes only count down. Nothing is committed until the count reaches 0.
    cw.depth--;
    if (cw.depth == 0)
    {
      try
      {
        cw.connection.commit();
      }
      catch (SQLException ex)
      {
        // Set back to 1 because rollbackTransaction returns at once at depth 0; the rollback then
        // resets the depth and clears the pending entries.
        cw.depth = 1;
        rollbackTransaction();
        throw new PersistenceException("Commit failed", ex);
      }
      // Pending objects reach the shared cache only after a successful commit, so other threads
      // never see objects from a transaction that could still fail. Entries whose object is null
      // are skipped.
      synchronized (cache)
      {
        for (PersistenceObjectCache.CachedObject co : cw.pending.values())
        {
          if (co.getObject() != null)
          {
            cache.put(co.getKey(), co.getObject(), co.getDepth());
          }
        }
      }
      cw.pending.clear();
      adapter.transactionClosed(cw);
      for (PersistenceListener listener : persistenceListeners)
      {
        listener.transactionCommit(new PersistenceEvent(this));
      }
      // A close requested during the transaction takes effect now.
      closeIfRequested(cw);
    }
  }

  /**
   * Undoes the whole transaction of this thread, however deep it is nested. Without a running
   * transaction nothing happens.
   */
  public void rollbackTransaction() throws PersistenceException
  {
    ConnectionWrapper cw = connections.get();
    if (cw == null || cw.depth == 0)
    {
      return;
    }
    // The depth goes to 0 at once, so every enclosing closeTransaction on this thread returns
    // without committing.
    cw.depth = 0;
    // Objects cached in the transaction may hold what was just undone.
    cw.pending.clear();
    SQLException failure = null;
    try
    {
      cw.connection.rollback();
    }
    catch (SQLException ex)
    {
      failure = ex;
      // A connection that fails to roll back is marked for closing, so the next transaction gets a
      // new one. The listeners are still notified before the failure is thrown.
      cw.closeRequested = true;
    }
    adapter.transactionClosed(cw);
    for (PersistenceListener listener : persistenceListeners)
    {
      listener.transactionRollback(new PersistenceEvent(this));
    }
    closeIfRequested(cw);
    if (failure != null)
    {
      throw new PersistenceException("Rollback failed", failure);
    }
  }

  /**
   * Closes the connections; a connection in a running transaction is closed when the transaction
   * ends. The next transaction opens a new connection.
   */
  public void close() throws PersistenceException
  {
    List<ConnectionWrapper> list;
    synchronized (openConnections)
    {
      list = new ArrayList<ConnectionWrapper>(openConnections);
    }
    for (ConnectionWrapper cw : list)
    {
      cw.closeRequested = true;
      // Idle connections close now. Busy ones, possibly on other threads, close in
      // closeIfRequested when their transaction ends.
      if (cw.depth == 0)
      {
        closeIfRequested(cw);
      }
    }
  }

  private void closeIfRequested(ConnectionWrapper cw) throws PersistenceException
  {
    if (cw.closeRequested && !cw.closed)
    {
      // Marked closed before the close call, so getWrapper opens a new connection even if closing
      // throws; the adapter is told in any case.
      cw.closed = true;
      synchronized (openConnections)
      {
        openConnections.remove(cw);
      }
      try
      {
        cw.connection.close();
      }
      catch (SQLException ex)
      {
        throw new PersistenceException("Unable to close the connection", ex);
      }
      finally
      {
        adapter.connectionClosed();
      }
    }
  }

  /**
   * Runs the work in a transaction; a failure rolls the whole transaction back.
   */
  private <T> T inTransaction(Work<T> work) throws PersistenceException
  {
    startTransaction();
    T result;
    try
    {
      // Nested use joins the outer transaction: a failure here also rolls back the outer work, and
      // only the outermost closeTransaction commits.
      result = work.run();
    }
    catch (SQLException | PersistenceException | RuntimeException ex)
    {
      try
      {
        // A failed rollback is only logged, so the caller sees the original error.
        rollbackTransaction();
      }
      catch (PersistenceException ex1)
      {
        LOG.error("Rollback failed", ex1);
      }
      // An SQLException is wrapped; PersistenceException and runtime exceptions pass on unchanged.
      if (ex instanceof SQLException)
      {
        throw new PersistenceException(ex.getMessage(), ex);
      }
      if (ex instanceof PersistenceException)
      {
        throw (PersistenceException) ex;
      }
      throw (RuntimeException) ex;
    }
    // Reached only on success, because after a failure the rollback has already ended the
    // transaction.
    closeTransaction();
    return result;
  }

  private PreparedStatement prepare(String sql, List<Object> params) throws SQLException, PersistenceException
  {
    // The adapter may rewrite the SQL before it is logged at DEBUG and prepared.
    sql = adapter.adjustSQL(sql);
    LOG.debug(sql);
    PreparedStatement ps = getWrapper().getConnection().prepareStatement(sql);
    for (int i = 0; i < params.size(); i++)
    {
      // JDBC parameters count from 1, hence i + 1. Null values go through setNull with Types.NULL.
      if (params.get(i) == null)
      {
        ps.setNull(i + 1, java.sql.Types.NULL);
      }
      else
      {
        ps.setObject(i + 1, params.get(i));
      }
    }
    return ps;
  }

  private int execute(String sql, List<Object> params) throws SQLException, PersistenceException
  {
    // The statement is closed after the update, and the affected row count is returned.
    try (PreparedStatement ps = prepare(sql, params))
    {
      return ps.executeUpdate();
    }
  }

  // ---------------------------------------------------------------- values

  private Converter getConverter(Class<?> type) throws ConfigurationException
  {
    Converter converter = null;
    for (Class<?> c = type; c != null && converter == null; c = c.getSuperclass())
    {
      converter = converters.get(c.getName());
    }
    if (converter != null)
    {
      try
      {
        // Each use gets a clone, so setConvertedClass never changes the configured prototype that
        // other types share. E.g. one converter configured for a superclass serves each subclass
        // with its own converted class.
        converter = (Converter) converter.clone();
      }
      catch (CloneNotSupportedException ex)
      {
        throw new ConfigurationException("Converter cannot be cloned: " + converter, ex);
      }
      converter.setConvertedClass(type);
    }
    return converter;
  }

  private Object toDb(Attribute attribute, Object value) throws ConfigurationException
  {
    Converter converter = getConverter(attribute.getFieldType());
    // Without a converter the value goes to JDBC unchanged.
    return converter == null ? value : converter.fromObject(value);
  }

  private Object fromDb(Attribute attribute, Object value) throws ConfigurationException
  {
    // A null attribute, as for unmapped columns of a native query, leaves the value as the driver
    // returned it.
    Converter converter = attribute == null ? null : getConverter(attribute.getFieldType());
    return converter == null ? value : converter.toObject(value);
  }

  private boolean isList(Attribute attribute)
  {
    // A list attribute is a collection whose element type, from getType, is mapped; other
    // collections are handled as plain values.
    return Collection.class.isAssignableFrom(attribute.getFieldType()) && getObjectMapper(attribute.getType()) != null;
  }

  /**
   * @return the mapper of the class that the attribute references, null if it holds a plain value
   *         or a list.
   */
  private ObjectMapper getReferencedMapper(Attribute attribute)
  {
    return isList(attribute) ? null : getObjectMapper(attribute.getFieldType());
  }

  private ObjectMapper getMapper(Object object) throws ConfigurationException
  {
    ObjectMapper mapper = getObjectMapper(object.getClass());
    if (mapper == null)
    {
      throw new ConfigurationException("Class is not mapped: " + object.getClass());
    }
    return mapper;
  }

  private Object[] getKey(ObjectMapper mapper, Object object) throws ConfigurationException
  {
    List<Attribute> pks = mapper.getPrimaryKeyAttributes();
    Object[] key = new Object[pks.size()];
    for (int i = 0; i < key.length; i++)
    {
      // Each key value is converted like any stored value, so the key matches what the database
      // holds.
      key[i] = toDb(pks.get(i), pks.get(i).getAccessor().getValue(object));
    }
    return key;
  }

  /**
   * The value stored in the attribute's column: a referenced object is stored as its key.
   */
  private Object getColumnValue(Object object, Attribute attribute) throws ConfigurationException
  {
    Object value = attribute.getAccessor().getValue(object);
    if (getReferencedMapper(attribute) == null)
    {
      return toDb(attribute, value);
    }
    // Only the first key value is stored, so a reference column holds one value; further key
    // attributes of the referenced class are not written.
    return value == null ? null : getKey(getMapper(value), value)[0];
  }

  private String getCacheKey(ObjectMapper mapper, Object[] key)
  {
    // Built from the root class, so a subclass and its superclasses share one entry per row. E.g.
    // key [7, "b"] under root p.A gives "p.A|7|b".
    StringBuilder sb = new StringBuilder(mapper.getRootMapper().getMappedClass().getName());
    for (Object k : key)
    {
      sb.append('|').append(k);
    }
    return sb.toString();
  }

  private void cache(ObjectMapper mapper, String key, Object object, int depth) throws PersistenceException
  {
    if (mapper.isCacheable())
    {
      // When the same instance is already cached, the deeper of the two load depths is kept, so a
      // shallow reload does not lower it.
      PersistenceObjectCache.CachedObject co = lookup(key);
      if (co != null && co.getObject() == object)
      {
        depth = Math.max(depth, co.getDepth());
      }
      synchronized (cache)
      {
        co = cache.createCachedObject(key, object, depth);
      }
      // Goes to this thread's pending map; closeTransaction moves it to the shared cache after the
      // commit.
      getWrapper().pending.put(key, co);
    }
  }

  /**
   * The entry of this thread's transaction, else the shared one.
   */
  private PersistenceObjectCache.CachedObject lookup(String key) throws PersistenceException
  {
    PersistenceObjectCache.CachedObject co = getWrapper().pending.get(key);
    // A pending entry whose object is null also falls through to the shared cache.
    if (co == null || co.getObject() == null)
    {
      synchronized (cache)
      {
        co = cache.get(key);
      }
    }
    return co;
  }

  /**
   * @return the cached object of the key if it was loaded to at least the depth, else null.
   */
  private Object getCached(ObjectMapper mapper, String key, int depth) throws PersistenceException
  {
    Object object = null;
    if (mapper.isCacheable())
    {
      PersistenceObjectCache.CachedObject co = lookup(key);
      // A hit needs a depth at least as deep as the one requested, and an instance of the mapper's
      // class, because entries are keyed by the root class.
      if (co != null && co.getDepth() >= depth && mapper.getMappedClass().isInstance(co.getObject()))
      {
        object = co.getObject();
      }
    }
    return object;
  }

  private String keyCondition(String alias, ObjectMapper mapper) throws ConfigurationException
  {
    StringBuilder sb = new StringBuilder();
    for (Attribute pk : mapper.getPrimaryKeyAttributes())
    {
      // Writes one "alias.column = ?" per key attribute, joined by AND, so the parameters must
      // follow the key's order.
      sb.append(sb.length() > 0 ? " AND " : "").append(alias).append('.').append(pk.getDatabaseField()).append(" = ?");
    }
    return sb.toString();
  }

  private String keyJoin(String alias1, String alias2, ObjectMapper mapper) throws ConfigurationException
  {
    StringBuilder sb = new StringBuilder();
    for (Attribute pk : mapper.getPrimaryKeyAttributes())
    {
      // Pairs the same key column in both tables, e.g. "a.id = b.id" for a key column id.
      sb.append(sb.length() > 0 ? " AND " : "").append(alias1).append('.').append(pk.getDatabaseField()).append(" = ")
          .append(alias2).append('.').append(pk.getDatabaseField());
    }
    return sb.toString();
  }

  /**
   * Column of the mapping table that holds the element's key attribute.
   */
  private String getMappingColumn(Attribute attribute, Attribute pk)
  {
    String column = attribute.getMappingColumn(pk.getName());
    return column == null ? "item_id" : column;
  }

  /**
   * Column of the mapping table that holds the owner's key attribute.
   */
  private String getInverseMappingColumn(Attribute attribute, ObjectMapper owner, Attribute pk) throws ConfigurationException
  {
    String column = attribute.getInverseMappingColumn(pk.getName());
    // Without a configured column, the owner's key goes to the owner's table name plus "_id", e.g.
    // "person_id" for table person.
    return column == null ? owner.getTable() + "_id" : column;
  }

  private void fire(int type, Object entity)
  {
    EntityEvent event = new EntityEvent(entity);
    for (EntityListener listener : entityListeners)
    {
      // The codes are 0 before insert, 1 after insert, 2 before update, 3 after update, 4 before
      // rebuild, and anything else after rebuild.
      switch (type)
      {
        case 0: listener.beforeInsert(event); break;
        case 1: listener.afterInsert(event); break;
        case 2: listener.beforeUpdate(event); break;
        case 3: listener.afterUpdate(event); break;
        case 4: listener.beforeRebuild(event); break;
        default: listener.afterRebuild(event); break;
      }
    }
  }

  // ---------------------------------------------------------------- loading

  /**
   * The select over a class and its superclasses up to stop (exclusive) or the root. Without an
   * alias prefix the tables go by their names, so that plain conditions can name them.
   */
  private Select select(ObjectMapper mapper, ObjectMapper stop, String aliasPrefix) throws ConfigurationException
  {
    Select s = new Select();
    for (ObjectMapper m = mapper; m != null && m != stop; m = m.getParent())
    {
      // Aliases from a prefix count up along the chain: "__0" for the class and "__1" for its
      // parent.
      String alias = aliasPrefix == null ? m.getTable() : aliasPrefix + s.chain.size();
      s.chain.add(m);
      s.aliases.add(alias);
      for (Attribute a : m.getAttributes())
      {
        // An attribute already taken from a lower table is not selected again, and list attributes
        // have no column.
        if (!isList(a) && !s.attributes.contains(a))
        {
          s.attributes.add(a);
          s.columns.add(alias + "." + a.getDatabaseField());
        }
      }
      // The discriminator is read only when the chain reaches the root, so a select that stops
      // below the root has none.
      if (m.getParent() == null && m.getDiscriminatorColumn() != null)
      {
        s.discriminator = s.columns.size();
        s.attributes.add(null);
        s.columns.add(alias + "." + m.getDiscriminatorColumn());
      }
    }
    StringBuilder from = new StringBuilder();
    for (int i = 0; i < s.chain.size(); i++)
    {
      ObjectMapper m = s.chain.get(i);
      // For a class with table t1, a parent with table t2 and key column k, the result is "t1 JOIN
      // t2 ON t1.k = t2.k". With a prefix, each table is followed by its alias.
      from.append(i > 0 ? " JOIN " : "").append(m.getTable());
      if (aliasPrefix != null)
      {
        from.append(' ').append(s.aliases.get(i));
      }
      if (i > 0)
      {
        from.append(" ON ").append(keyJoin(s.aliases.get(i - 1), s.aliases.get(i), m));
      }
    }
    s.from = from.toString();
    return s;
  }

  private List<Object> query(Select s, boolean distinct, String tail, List<Object> params, int depth,
      Map<String, Object> loaded, Object target) throws SQLException, PersistenceException
  {
    StringBuilder sql = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "");
    for (int i = 0; i < s.columns.size(); i++)
    {
      sql.append(i > 0 ? ", " : "").append(s.columns.get(i));
    }
    sql.append(" FROM ").append(s.from).append(tail);
    List<Object[]> rows = new ArrayList<Object[]>();
    // All rows are read and the result set closed before any object is built, since build may run
    // further statements on this connection.
    try (PreparedStatement ps = prepare(sql.toString(), params); ResultSet rs = ps.executeQuery())
    {
      while (rs.next())
      {
        Object[] row = new Object[s.columns.size()];
        for (int i = 0; i < row.length; i++)
        {
          row[i] = rs.getObject(i + 1);
        }
        rows.add(row);
      }
    }
    List<Object> result = new ArrayList<Object>();
    for (Object[] row : rows)
    {
      // The same loaded map is passed down, so a row met twice in one load yields one object.
      result.add(build(s, row, depth, loaded, target));
    }
    return result;
  }

  /**
   * Creates the object of a row, as the class the discriminator names, or takes it from this load
   * or the cache, and fills it.
   */
  private Object build(Select s, Object[] row, int depth, Map<String, Object> loaded, Object target)
      throws SQLException, PersistenceException
  {
    ObjectMapper mapper = s.chain.get(0);
    List<Attribute> pks = mapper.getPrimaryKeyAttributes();
    Object[] key = new Object[pks.size()];
    for (int i = 0; i < key.length; i++)
    {
      // Each key value is picked out of the row by the position of its key attribute in the
      // select.
      key[i] = row[s.attributes.indexOf(pks.get(i))];
    }
    String cacheKey = getCacheKey(mapper, key);
    // With a target, as from getDeep, the row fills that object, and neither the loaded map nor
    // the discriminator is consulted.
    Object object = target == null ? loaded.get(cacheKey) : target;
    if (object != null && target == null)
    {
      return object;
    }
    ObjectMapper actual = mapper;
    if (target == null && s.discriminator >= 0 && row[s.discriminator] != null)
    {
      // The stored class name is handed to getMapper; when it finds a mapper, the row is built as
      // that class, otherwise as the queried one.
      ObjectMapper m = mapper.getMapper(row[s.discriminator].toString());
      if (m != null)
      {
        actual = m;
      }
    }
    if (object == null)
    {
      // A cached object loaded deeply enough is returned as it is, without being filled again.
      object = getCached(actual, cacheKey, depth);
      if (object != null)
      {
        return object;
      }
      // A cached instance loaded less deeply is refilled instead of replaced, so references
      // already held to it see the new data.
      PersistenceObjectCache.CachedObject co = actual.isCacheable() ? lookup(cacheKey) : null;
      object = co == null || !actual.getMappedClass().isInstance(co.getObject()) ? null : co.getObject();
    }
    try
    {
      if (object == null)
      {
        java.lang.reflect.Constructor<?> constructor = actual.getMappedClass().getDeclaredConstructor();
        // This lets private no-argument constructors be used too.
        constructor.setAccessible(true);
        object = constructor.newInstance();
      }
    }
    catch (ReflectiveOperationException ex)
    {
      throw new ConfigurationException("Unable to create " + actual.getMappedClass(), ex);
    }
    // Registered before filling, so references back to this row during fill get this object
    // instead of loading it again.
    loaded.put(cacheKey, object);
    cache(actual, cacheKey, object, depth);
    fire(4, object);
    fill(object, s, row, depth, loaded);
    if (actual != mapper)
    {
      // The columns of the subclasses' tables.
      Select sub = select(actual, mapper, null);
      List<Object[]> rows = new ArrayList<Object[]>();
      StringBuilder sql = new StringBuilder("SELECT ");
      for (int i = 0; i < sub.columns.size(); i++)
      {
        sql.append(i > 0 ? ", " : "").append(sub.columns.get(i));
      }
      // Reads the tables between the actual class and the queried one by the same key; the first
      // table belongs to the actual class.
      sql.append(" FROM ").append(sub.from).append(" WHERE ").append(keyCondition(sub.aliases.get(0), actual));
      try (PreparedStatement ps = prepare(sql.toString(), Arrays.asList(key)); ResultSet rs = ps.executeQuery())
      {
        // Only the first row is used; without a row the subclass fields are not filled.
        if (rs.next())
        {
          Object[] subRow = new Object[sub.columns.size()];
          for (int i = 0; i < subRow.length; i++)
          {
            subRow[i] = rs.getObject(i + 1);
          }
          rows.add(subRow);
        }
      }
      for (Object[] subRow : rows)
      {
        fill(object, sub, subRow, depth, loaded);
      }
    }
    // Lists load one level less deep than their owner; at depth 0 they are left as they are.
    if (depth > 0)
    {
      for (Attribute a : actual.getAttributesRecursive())
      {
        if (isList(a))
        {
          loadList(object, actual.getMapper(a), a, key, depth - 1, loaded);
        }
      }
    }
    fire(5, object);
    return object;
  }

  private void fill(Object object, Select s, Object[] row, int depth, Map<String, Object> loaded)
      throws SQLException, PersistenceException
  {
    for (int i = 0; i < row.length; i++)
    {
      Attribute a = s.attributes.get(i);
      // The discriminator has no attribute and is skipped.
      if (a == null)
      {
        continue;
      }
      ObjectMapper ref = getReferencedMapper(a);
      if (ref == null)
      {
        a.getAccessor().setValue(object, fromDb(a, row[i]));
      }
      else if (depth > 0)
      {
        // References load one level less deep, and at depth 0 the field keeps its current value.
        // The column holds the referenced key, which loadByKey looks up in the loaded map and the
        // cache before querying.
        a.getAccessor().setValue(object, row[i] == null ? null : loadByKey(ref, new Object[] { row[i] }, depth - 1, loaded));
      }
    }
  }

  private Object loadByKey(ObjectMapper mapper, Object[] key, int depth, Map<String, Object> loaded)
      throws SQLException, PersistenceException
  {
    String cacheKey = getCacheKey(mapper, key);
    Object object = loaded.get(cacheKey);
    if (object == null)
    {
      object = getCached(mapper, cacheKey, depth);
    }
    if (object == null)
    {
      Select s = select(mapper, null, null);
      // When no row is found, the result is null.
      List<Object> list = query(s, false, " WHERE " + keyCondition(s.aliases.get(0), mapper), Arrays.asList(key), depth, loaded, null);
      object = list.isEmpty() ? null : list.get(0);
    }
    return object;
  }

  @SuppressWarnings("unchecked")
  private void loadList(Object object, ObjectMapper owner, Attribute attribute, Object[] key, int depth,
      Map<String, Object> loaded) throws SQLException, PersistenceException
  {
    ObjectMapper mapper = getObjectMapper(attribute.getType());
    Select s = select(mapper, null, null);
    StringBuilder tail = new StringBuilder();
    String table = attribute.getMappingTable();
    if (table != null)
    {
      List<Attribute> pks = mapper.getPrimaryKeyAttributes();
      // Joins the mapping table on the element key, e.g. "m.item_id = t.id" for mapping table m,
      // element table t and the default column.
      tail.append(" JOIN ").append(table).append(" ON ");
      for (int i = 0; i < pks.size(); i++)
      {
        tail.append(i > 0 ? " AND " : "").append(table).append('.').append(getMappingColumn(attribute, pks.get(i)))
            .append(" = ").append(mapper.getTable()).append('.').append(pks.get(i).getDatabaseField());
      }
      pks = owner.getPrimaryKeyAttributes();
      for (int i = 0; i < pks.size(); i++)
      {
        // The owner's key values are the parameters, in key order.
        tail.append(i > 0 ? " AND " : " WHERE ").append(table).append('.')
            .append(getInverseMappingColumn(attribute, owner, pks.get(i))).append(" = ?");
      }
      // The order comes from the column that storeList fills with 0, 1, 2 and so on.
      if (attribute.isKeepListOrder())
      {
        tail.append(" ORDER BY ").append(table).append('.').append(attribute.getOrderColumn());
      }
    }
    else if (attribute.getMappedBy() != null)
    {
      Attribute mappedBy = attribute.getMappedBy();
      // Compares the element's column that points back to the owner, in the table of the mapper
      // getMapper returns for mappedBy, with the owner's key.
      tail.append(" WHERE ").append(mapper.getMapper(mappedBy).getTable()).append('.').append(mappedBy.getDatabaseField()).append(" = ?");
    }
    else
    {
      // A list with neither a mapping table nor mappedBy is not loaded, and the field keeps its
      // value.
      return;
    }
    List<Object> elements = query(s, false, tail.toString(), Arrays.asList(key), depth, loaded, null);
    Object value = attribute.getAccessor().getValue(object);
    // An existing collection is refilled in place, so references to it stay valid.
    if (value instanceof Collection)
    {
      ((Collection<Object>) value).clear();
      ((Collection<Object>) value).addAll(elements);
    }
    else
    {
      Collection<Object> collection;
      Class<?> type = attribute.getFieldType();
      try
      {
        if (type.isInterface())
        {
          // For an interface type, a Set gets an insertion-ordered LinkedHashSet and anything else
          // an ArrayList; a concrete type needs a no-argument constructor.
          collection = Set.class.isAssignableFrom(type) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
        }
        else
        {
          collection = (Collection<Object>) type.getDeclaredConstructor().newInstance();
        }
      }
      catch (ReflectiveOperationException ex)
      {
        throw new ConfigurationException("Unable to create " + type, ex);
      }
      collection.addAll(elements);
      attribute.getAccessor().setValue(object, collection);
    }
  }

  private <T> List<T> getList(final Class<T> clazz, final String where, final String orderBy, final int limit,
      final int offset, final int depth) throws PersistenceException
  {
    return inTransaction(new Work<List<T>>()
    {
      @SuppressWarnings("unchecked")
      @Override
      public List<T> run() throws SQLException, PersistenceException
      {
        ObjectMapper mapper = getObjectMapper(clazz);
        if (mapper == null)
        {
          throw new ConfigurationException("Class is not mapped: " + clazz);
        }
        StringBuilder tail = new StringBuilder();
        // A blank condition adds no WHERE.
        if (where != null && where.trim().length() > 0)
        {
          tail.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.length() > 0)
        {
          tail.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0)
        {
          // Limit and offset are appended as literals; with a limit of 0 or less, both are left
          // out.
          tail.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return (List<T>) query(select(mapper, null, null), false, tail.toString(), Collections.emptyList(), depth,
            new HashMap<String, Object>(), null);
      }
    });
  }

  /**
   * Loads the object with the key (an Object[] for a key of several attributes).
   */
  @SuppressWarnings("unchecked")
  public <T> T getByPrimaryKey(final Class<T> clazz, final Object key) throws PersistenceException
  {
    return inTransaction(new Work<T>()
    {
      @Override
      public T run() throws SQLException, PersistenceException
      {
        ObjectMapper mapper = getObjectMapper(clazz);
        if (mapper == null)
        {
          throw new ConfigurationException("Class is not mapped: " + clazz);
        }
        List<Attribute> pks = mapper.getPrimaryKeyAttributes();
        // A single key is wrapped, so one-column and composite keys take the same path, and each
        // value is converted like the stored column.
        Object[] keys = key instanceof Object[] ? (Object[]) key : new Object[] { key };
        Object[] dbKey = new Object[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
          dbKey[i] = toDb(pks.get(i), keys[i]);
        }
        // Loads at the class's default depth with a fresh loaded map; a missing row gives null.
        return (T) loadByKey(mapper, dbKey, mapper.getDefaultDepth(), new HashMap<String, Object>());
      }
    });
  }

  /**
   * @param where SQL condition; the tables of the class and its superclasses go by their names.
   * @return the first object the condition selects, null for none.
   */
  public <T> T getByCondition(Class<T> clazz, String where, int depth) throws PersistenceException
  {
    List<T> list = getList(clazz, where, null, 0, 0, depth);
    return list.isEmpty() ? null : list.get(0);
  }

  public <T> List<T> getByConditionAsList(Class<T> clazz, String where, int depth) throws PersistenceException
  {
    return getList(clazz, where, null, 0, 0, depth);
  }

  /**
   * Loads at the class's default depth; a limit of 0 or less loads all.
   */
  public <T> List<T> getByConditionAsList(Class<T> clazz, String where, String orderBy, int limit, int offset)
      throws PersistenceException
  {
    ObjectMapper mapper = getObjectMapper(clazz);
    // An unmapped class gets depth 0 here and then fails in getList with a ConfigurationException.
    return getList(clazz, where, orderBy, limit, offset, mapper == null ? 0 : mapper.getDefaultDepth());
  }

  /**
   * Loads what the object references, to the given depth, into the object itself.
   */
  public <T> T getDeep(final T object, final int depth) throws PersistenceException
  {
    if (object != null)
    {
      inTransaction(new Work<Object>()
      {
        @Override
        public Object run() throws SQLException, PersistenceException
        {
          ObjectMapper mapper = getMapper(object);
          Select s = select(mapper, null, null);
          // The object is the query's target, so its row refills it in place instead of building a
          // new one; the result list is discarded.
          query(s, false, " WHERE " + keyCondition(s.aliases.get(0), mapper), Arrays.asList(getKey(mapper, object)), depth,
              new HashMap<String, Object>(), object);
          return null;
        }
      });
    }
    return object;
  }

  /**
   * Loads the objects of the condition's return class that its paths and conditions select.
   */
  @SuppressWarnings("unchecked")
  public <T> List<T> getByComplexCondition(final ComplexCondition cc) throws PersistenceException
  {
    return inTransaction(new Work<List<T>>()
    {
      @Override
      public List<T> run() throws SQLException, PersistenceException
      {
        cc.getAllPathElements();
        ObjectMapper mapper = getObjectMapper(cc.getReturnClass());
        // The "__" prefix gives the return class the aliases "__0", "__1" and so on; the order
        // clause falls back to "__0".
        Select s = select(mapper, null, "__");
        StringBuilder tail = new StringBuilder();
        // Holds every alias already in the FROM clause, so a table is joined only once even when
        // several paths reach it.
        Set<String> joined = new HashSet<String>(s.aliases);
        for (List<ComplexCondition.PathElement> path : cc.getPathElements())
        {
          // Each step of a path joins the table of the next element onto the previous one.
          for (int i = 1; i < path.size(); i++)
          {
            joinPath(tail, path.get(i - 1), path.get(i), joined);
          }
        }
        List<Object> params = new ArrayList<Object>();
        // Parameters are collected while the SQL is written, so their order matches the
        // placeholders.
        String where = getSQL(cc, cc.getConditions(), params);
        if (where.length() > 0)
        {
          tail.append(" WHERE ").append(where);
        }
        Attribute order = cc.getOrderAttribute();
        if (order != null)
        {
          ObjectMapper owner = mapper.getMapper(order);
          // Orders by the table alias of the path element whose class is the owner of the
          // attribute; without an owner mapper, it uses the return class's own table.
          String alias = owner == null ? "__0" : cc.getPathElement(owner.getMappedClass().getName()).getTableAlias();
          tail.append(" ORDER BY ").append(alias).append('.').append(order.getDatabaseField());
        }
        if (cc.getLimit() > 0)
        {
          tail.append(" LIMIT ").append(cc.getLimit());
        }
        return (List<T>) query(s, cc.isDistinct(), tail.toString(), params, cc.getDepth(), new HashMap<String, Object>(), null);
      }
    });
  }

  private void joinPath(StringBuilder sql, ComplexCondition.PathElement previous, ComplexCondition.PathElement element,
      Set<String> joined) throws ConfigurationException
  {
    Attribute attribute = element.getAttribute();
    ObjectMapper previousMapper = getObjectMapper(previous.getAttribute().getType());
    // The mapper that getMapper returns for the attribute within the previous element's chain.
    ObjectMapper owner = previousMapper.getMapper(attribute);
    // The attribute may sit in the table of a superclass of the previous element's class.
    String ownerAlias = joinParents(sql, previousMapper, owner, previous.getTableAlias(), joined);
    String alias = element.getTableAlias();
    ObjectMapper target = getObjectMapper(attribute.getType());
    // A plain value attribute, or an alias already joined, adds nothing further.
    if (target == null || !joined.add(alias))
    {
      return;
    }
    List<Attribute> pks = target.getPrimaryKeyAttributes();
    if (isList(attribute) && attribute.getMappingTable() != null)
    {
      // The mapping table's alias is the element alias plus "_m". The owner side joins on the
      // inverse mapping column, and the element side on the mapping column.
      String m = alias + "_m";
      sql.append(" JOIN ").append(attribute.getMappingTable()).append(' ').append(m).append(" ON ");
      List<Attribute> ownerPks = owner.getPrimaryKeyAttributes();
      for (int i = 0; i < ownerPks.size(); i++)
      {
        sql.append(i > 0 ? " AND " : "").append(m).append('.').append(getInverseMappingColumn(attribute, owner, ownerPks.get(i)))
            .append(" = ").append(ownerAlias).append('.').append(ownerPks.get(i).getDatabaseField());
      }
      sql.append(" JOIN ").append(target.getTable()).append(' ').append(alias).append(" ON ");
      for (int i = 0; i < pks.size(); i++)
      {
        sql.append(i > 0 ? " AND " : "").append(alias).append('.').append(pks.get(i).getDatabaseField()).append(" = ")
            .append(m).append('.').append(getMappingColumn(attribute, pks.get(i)));
      }
    }
    else if (isList(attribute))
    {
      Attribute mappedBy = attribute.getMappedBy();
      // The element's table holds the back link, so its mappedBy column is matched with the
      // owner's first key column.
      sql.append(" JOIN ").append(target.getTable()).append(' ').append(alias).append(" ON ").append(alias).append('.')
          .append(mappedBy.getDatabaseField()).append(" = ").append(ownerAlias).append('.')
          .append(owner.getPrimaryKeyAttributes().get(0).getDatabaseField());
    }
    else
    {
      // A single reference joins the target on its first key column against the attribute's column
      // in the owner's table.
      sql.append(" JOIN ").append(target.getTable()).append(' ').append(alias).append(" ON ").append(alias).append('.')
          .append(pks.get(0).getDatabaseField()).append(" = ").append(ownerAlias).append('.').append(attribute.getDatabaseField());
    }
    // A condition may name an attribute of a superclass of the element's class.
    joinParents(sql, target, null, alias, joined);
  }

  /**
   * Joins the tables of the superclasses of the mapper's class up to stop (exclusive) or the root,
   * each as the alias before it plus "_", once; returns the alias of the last one.
   */
  private String joinParents(StringBuilder sql, ObjectMapper mapper, ObjectMapper stop, String alias, Set<String> joined)
      throws ConfigurationException
  {
    // Stops at stop or at the root. E.g. from alias "__1" the parents become "__1_" and "__1__". A
    // parent already joined is not joined again, but the alias still moves on.
    for (ObjectMapper m = mapper; m != stop && m.getParent() != null; m = m.getParent())
    {
      String parent = alias + "_";
      if (joined.add(parent))
      {
        sql.append(" JOIN ").append(m.getParent().getTable()).append(' ').append(parent).append(" ON ")
            .append(keyJoin(alias, parent, m.getParent()));
      }
      alias = parent;
    }
    return alias;
  }

  /**
   * The SQL of a condition group, its conditions and nested groups joined by its operator; the
   * values go to params in the same order.
   */
  private String getSQL(ComplexCondition cc, ConditionGroup group, List<Object> params) throws PersistenceException
  {
    StringBuilder sql = new StringBuilder();
    String op = " " + group.getOperator() + " ";
    for (Condition condition : group.getConditions())
    {
      condition.init(cc);
      sql.append(sql.length() > 0 ? op : "").append(condition.getSQL());
      // NOT_NULL takes no value, so it adds no parameter.
      if (condition.getOperator() == Condition.Operator.NOT_NULL)
      {
        continue;
      }
      ComplexCondition.PathElement pe = cc.getPathElement(condition.getPath());
      // The attribute is looked up in the class of the condition's path element, so that
      // attribute's converter applies to the value.
      Attribute attribute = getObjectMapper(pe.getAttribute().getType()).getAttribute(condition.getAttributeName());
      Object value = condition.getValue();
      List<?> values = value instanceof List ? (List<?>) value : Collections.singletonList(value);
      // An empty list still adds one null parameter.
      if (values.isEmpty())
      {
        params.add(null);
      }
      for (Object v : values)
      {
        if (condition.isIgnoreCase() && v instanceof String)
        {
          // Ignore-case conditions compare lowercased strings.
          v = ((String) v).toLowerCase();
        }
        ObjectMapper ref = getReferencedMapper(attribute);
        // For a reference, a mapped object gives its first key value. Any other value is taken as
        // a key and converted with the first key attribute of the referenced class.
        if (ref != null && ref.getMappedClass().isInstance(v))
        {
          params.add(getKey(getMapper(v), v)[0]);
        }
        else if (ref != null)
        {
          params.add(toDb(ref.getPrimaryKeyAttributes().get(0), v));
        }
        else
        {
          params.add(toDb(attribute, v));
        }
      }
    }
    for (ConditionGroup g : group.getConditionGroups())
    {
      String s = getSQL(cc, g, params);
      if (s.length() > 0)
      {
        // Nested groups are put in parentheses and joined by this group's operator, and an empty
        // group adds nothing. E.g. AND with one condition and a nested OR group gives "c1 AND (c2
        // OR c3)".
        sql.append(sql.length() > 0 ? op : "").append('(').append(s).append(')');
      }
    }
    return sql.toString();
  }

  /**
   * Runs a native query; each row becomes a NativeResult holding every column with its table and
   * name, converted where the column is mapped.
   */
  public List<NativeResult> getByNativeQuery(final String sql, final Object... params) throws PersistenceException
  {
    return inTransaction(new Work<List<NativeResult>>()
    {
      @Override
      public List<NativeResult> run() throws SQLException, PersistenceException
      {
        List<NativeResult> results = new ArrayList<NativeResult>();
        try (PreparedStatement ps = prepare(sql, Arrays.asList(params)); ResultSet rs = ps.executeQuery())
        {
          ResultSetMetaData md = rs.getMetaData();
          while (rs.next())
          {
            NativeResult result = new NativeResult(EntityManager.this);
            for (int i = 1; i <= md.getColumnCount(); i++)
            {
              String table = md.getTableName(i);
              String column = md.getColumnName(i);
              // Columns of mapped tables that hold a plain value attribute are converted; others,
              // reference columns included, come as the driver returns them.
              result.addField(table, column, fromDb(getColumnAttribute(table, column), rs.getObject(i)));
            }
            results.add(result);
          }
        }
        return results;
      }
    });
  }

  private Attribute getColumnAttribute(String table, String column) throws ConfigurationException
  {
    for (ObjectMapper mapper : mappers.values())
    {
      // Table and column names are compared case-insensitively, and the first match in
      // configuration order wins.
      if (mapper.getTable().equalsIgnoreCase(table))
      {
        for (Attribute a : mapper.getAttributes())
        {
          if (a.getDatabaseField().equalsIgnoreCase(column) && !isList(a) && getReferencedMapper(a) == null)
          {
            return a;
          }
        }
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- storing

  /**
   * Stores the object at its class's default depth.
   */
  public void store(Object object) throws PersistenceException
  {
    store(object, getMapper(object).getDefaultDepth());
  }

  /**
   * Inserts or updates the object and, to the given depth, the objects it references.
   */
  public void store(final Object object, final int depth) throws PersistenceException
  {
    inTransaction(new Work<Object>()
    {
      @Override
      public Object run() throws SQLException, PersistenceException
      {
        // An identity set tells objects apart by reference, not by equals, and stores each at most
        // once per call, which stops cycles.
        storeObject(object, depth, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
        return null;
      }
    });
  }

  private void storeObject(Object object, int depth, Set<Object> stored) throws SQLException, PersistenceException
  {
    if (object == null || !stored.add(object))
    {
      return;
    }
    ObjectMapper mapper = getMapper(object);
    // A read-only class is skipped together with everything it references.
    if (mapper.isReadOnly())
    {
      return;
    }
    List<Attribute> attributes = mapper.getAttributesRecursive();
    // Referenced objects first, so that their rows exist when this row points to them.
    for (Attribute a : attributes)
    {
      // At depth 0 referenced objects are not stored, but their column still receives their key.
      if (depth > 0 && !a.isReferenceOnly() && getReferencedMapper(a) != null)
      {
        storeObject(a.getAccessor().getValue(object), depth - 1, stored);
      }
    }
    Object[] key = getKey(mapper, object);
    ObjectMapper root = mapper.getRootMapper();
    boolean exists;
    // Existence is checked in the root table, because every object in the chain has a row there.
    try (PreparedStatement ps = prepare("SELECT COUNT(*) FROM " + root.getTable() + " WHERE "
        + keyCondition(root.getTable(), root), Arrays.asList(key)); ResultSet rs = ps.executeQuery())
    {
      rs.next();
      exists = rs.getInt(1) > 0;
    }
    fire(exists ? 2 : 0, object);
    List<ObjectMapper> chain = new ArrayList<ObjectMapper>();
    // The chain runs from the root down, so the superclass row is written before the subclass row
    // that shares its key.
    for (ObjectMapper m = mapper; m != null; m = m.getParent())
    {
      chain.add(0, m);
    }
    for (ObjectMapper m : chain)
    {
      List<String> columns = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      for (Attribute a : m.getAttributes())
      {
        // Key columns are left out of the SET list. The inserts below add them, and the update
        // finds the row by them.
        if (!isList(a) && !m.getPrimaryKeyAttributes().contains(a))
        {
          columns.add(a.getDatabaseField());
          values.add(getColumnValue(object, a));
        }
      }
      StringBuilder sql = new StringBuilder();
      if (exists)
      {
        // A class table with only key columns has nothing to update.
        if (columns.isEmpty())
        {
          continue;
        }
        sql.append("UPDATE ").append(m.getTable()).append(" SET ");
        for (int i = 0; i < columns.size(); i++)
        {
          sql.append(i > 0 ? ", " : "").append(columns.get(i)).append(" = ?");
        }
        sql.append(" WHERE ").append(keyCondition(m.getTable(), m));
        values.addAll(Arrays.asList(key));
      }
      else
      {
        List<Attribute> pks = m.getPrimaryKeyAttributes();
        for (int i = 0; i < pks.size(); i++)
        {
          columns.add(pks.get(i).getDatabaseField());
          values.add(key[i]);
        }
        if (m == root && m.getDiscriminatorColumn() != null)
        {
          columns.add(m.getDiscriminatorColumn());
          // The discriminator value comes from the object's own mapper, so the root row records
          // the actual class.
          values.add(mapper.getDiscriminatorValue());
        }
        sql.append("INSERT INTO ").append(m.getTable()).append(" (");
        for (int i = 0; i < columns.size(); i++)
        {
          sql.append(i > 0 ? ", " : "").append(columns.get(i));
        }
        sql.append(") VALUES (");
        for (int i = 0; i < columns.size(); i++)
        {
          sql.append(i > 0 ? ", ?" : "?");
        }
        sql.append(')');
      }
      execute(sql.toString(), values);
    }
    // Cached after writing, keyed by the root class like loaded objects.
    cache(mapper, getCacheKey(mapper, key), object, depth);
    fire(exists ? 3 : 1, object);
    if (depth > 0)
    {
      for (Attribute a : attributes)
      {
        if (isList(a))
        {
          // Lists are written after the owner's rows, one level less deep.
          storeList(object, mapper.getMapper(a), a, key, depth - 1, stored);
        }
      }
    }
  }

  private void storeList(Object object, ObjectMapper owner, Attribute attribute, Object[] key, int depth, Set<Object> stored)
      throws SQLException, PersistenceException
  {
    Collection<?> elements = (Collection<?>) attribute.getAccessor().getValue(object);
    if (elements == null)
    {
      elements = Collections.emptyList();
    }
    ObjectMapper mapper = getObjectMapper(attribute.getType());
    String table = attribute.getMappingTable();
    if (table != null)
    {
      List<Attribute> ownerPks = owner.getPrimaryKeyAttributes();
      StringBuilder where = new StringBuilder();
      for (int i = 0; i < ownerPks.size(); i++)
      {
        where.append(i > 0 ? " AND " : "").append(getInverseMappingColumn(attribute, owner, ownerPks.get(i))).append(" = ?");
      }
      // The owner's mapping rows are deleted and rewritten from the current list, so removed
      // elements drop out.
      execute("DELETE FROM " + table + " WHERE " + where, Arrays.asList(key));
      int index = 0;
      for (Object element : elements)
      {
        if (!attribute.isReferenceOnly())
        {
          // Each element is stored before its mapping row, unless the attribute is reference-only.
          storeObject(element, depth, stored);
        }
        ObjectMapper elementMapper = getMapper(element);
        List<Attribute> pks = elementMapper.getPrimaryKeyAttributes();
        List<String> columns = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>(Arrays.asList(key));
        for (Attribute pk : ownerPks)
        {
          columns.add(getInverseMappingColumn(attribute, owner, pk));
        }
        for (int i = 0; i < pks.size(); i++)
        {
          columns.add(getMappingColumn(attribute, pks.get(i)));
        }
        values.addAll(Arrays.asList(getKey(elementMapper, element)));
        if (attribute.isKeepListOrder())
        {
          columns.add(attribute.getOrderColumn());
          // The element's position in the list goes to the order column, 0 for the first element.
          values.add(index++);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
        for (int i = 0; i < columns.size(); i++)
        {
          sql.append(i > 0 ? ", " : "").append(columns.get(i));
        }
        sql.append(") VALUES (");
        for (int i = 0; i < columns.size(); i++)
        {
          sql.append(i > 0 ? ", ?" : "?");
        }
        execute(sql.append(')').toString(), values);
      }
    }
    else if (attribute.getMappedBy() != null)
    {
      Attribute mappedBy = attribute.getMappedBy();
      String column = mappedBy.getDatabaseField();
      // Elements no longer in the list lose their link to this object.
      Attribute pk = mapper.getPrimaryKeyAttributes().get(0);
      StringBuilder sql = new StringBuilder("UPDATE ").append(mapper.getMapper(mappedBy).getTable()).append(" SET ")
          .append(column).append(" = NULL WHERE ").append(column).append(" = ?");
      List<Object> values = new ArrayList<Object>();
      values.add(key[0]);
      for (Object element : elements)
      {
        // Keeps the current elements linked. With elements of key 4 and 9, the SQL ends "col = ?
        // AND id NOT IN (?, ?)". An empty list unlinks every element.
        sql.append(values.size() == 1 ? " AND " + pk.getDatabaseField() + " NOT IN (?" : ", ?");
        values.add(getKey(getMapper(element), element)[0]);
      }
      execute(sql.append(values.size() > 1 ? ")" : "").toString(), values);
      for (Object element : elements)
      {
        // The back reference is set on each element when the owner fits its type, so storing the
        // element writes the link.
        if (mappedBy.getFieldType().isInstance(object))
        {
          mappedBy.getAccessor().setValue(element, object);
        }
        if (!attribute.isReferenceOnly())
        {
          storeObject(element, depth, stored);
        }
      }
    }
  }
}
