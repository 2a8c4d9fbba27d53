package de.bramezo.opa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to describe a condition, which itself can have Conditions and 
 * which can be limited to other objects as the complete database.<br><br>
 * With a complex condition, you may describe conditions in lower instance.<br>
 * An example to load users, which have a type, that has a specific parent:<br>
 *<pre>
 * ComplexCondition cc = new ComplexCondition(em, User.class);
 * cc.setPaths("/"+User.class.getName()+"/type/parent";
 * cc.getConditions().addCondition(new Condition(cc.getPathElement("/de.test.User/type/parent").getTableAlias(), "title", Operator.EQUALS, "Administrator"));
 *
 *List<User< user = em.loadAll(cc);
 *</pre>
 *The first parameter of the condition could also be left blank.<br>
 *<br>
 * An example with many to many conditions:<br>
 *<pre>
 * ComplexCondition cc = new ComplexCondition(em, User.class);
 * cc.setPaths("/"+User.class.getName()+"/projects", "/"+User.class.getName()+"/projects/client");
 * // ## - Blank - this adds the condition to the main tablee (which is mapped by the returnclass)
 * cc.getConditions().addCondition(new Condition(null, "department", Operator.EQUALS, "Administrator"));
 * // ## - Path - this adds the condition to the projects table
 * cc.getConditions().addCondition(new Condition(cc.getPathElement("/de.test.User/projects").getTableAlias(), "title", Operator.EQUALS, "Sample Project"));
 * // ## - Path - this adds the condition to the clients table
 * cc.getConditions().addCondition(new Condition(cc.getPathElement("/de.test.User/projects/clients").getTableAlias(), "title", Operator.EQUALS, "Bugs Bunny"));
 * List<User< user = em.loadAll(cc);
 *</pre>
 *
 *
 */
public class ComplexCondition
{
  /**
   * Each entry is a slash-separated path; init splits it and registers every prefix once.
   */
  private String paths[];
  private Class<?> returnClass;
  private ConditionGroup conditions;
  private EntityManager entityManager;
  private int depth;
  private Map<String, PathElement> pathElementsMap = new HashMap<String, PathElement>();
  private boolean initialized = false;
  private List<List<PathElement>> pathElements = new ArrayList<List<PathElement>>();
  private int limit;
  private Attribute orderAttribute;
  private boolean distinct;
  
  /**
   * The depth starts as the return class mapper's default depth; setDepth overrides it.
   */
  public ComplexCondition(EntityManager em, Class<?> returnClass)
  {
    conditions = new ConditionGroup();
    setReturnClass(returnClass);
    this.entityManager = em;
    depth = em.getObjectMapper(returnClass).getDefaultDepth();
  }

  /**
   * Lazy setup that runs once. It registers the root class chain, then one element list per path,
   * then binds the conditions.
   */
  private void init()
  {
    if (!initialized)
    {
      try
      {
        // Aliases for path segments are single characters starting at "a". Each new prefix takes
        // the next character code: a, b, c.
        String tableAlias = "a";
        ObjectMapper om = entityManager.getObjectMapper(returnClass);
        int index =0;
        // Registers the return class and each parent mapper under "/" plus the class name. Aliases
        // count up as "__0", "__1" and so on.
        while (om != null)
        {
          PathElement pe = new PathElement();
          pe.setPath("/" + om.getMappedClass().getName());
          pathElementsMap.put(pe.getPath(), pe);
          pe.setTableAlias("__"+(index++));
          pe.setAttribute(new BaseTypeAttribute(om.getMappedClass()));
          om = om.getParent();
        }
        for (int i = 0; paths != null && i < paths.length; i++)
        {
          // Shared prefixes reuse the PathElement already in the map, so two paths through the
          // same attribute share one alias.
          String pElements[] = paths[i].split("/");
          String path = "";
          List<PathElement> elements = new ArrayList<PathElement>();
          pathElements.add(elements);
          ObjectMapper mapper = entityManager.getObjectMapper(returnClass);
          ObjectMapper smapper = mapper;
          for (int x = 0; x < pElements.length; x++)
          {
            // The leading slash and the class name of the documented form name no attribute.
            if (pElements[x].length() == 0)
            {
              continue;
            }
            path += "/" + pElements[x];
            PathElement pe = pathElementsMap.get(path);
            if (pe != null && pe.getAttribute() instanceof BaseTypeAttribute)
            {
              continue;
            }
            Attribute attribute = smapper.getAttribute(pElements[x]);
            if (pe == null)
            {
              pe = new PathElement();
              pathElementsMap.put(path, pe);
              pe.setPath(path);
              pe.setAttribute(attribute);
              pe.setTableAlias(tableAlias);
              tableAlias = String.valueOf( (char) (tableAlias.charAt(0) + 1));
            }
            elements.add(pe);
            // The next segment is looked up on the mapper of this attribute's type.
            smapper = entityManager.getObjectMapper(attribute.getType());
          }
          // Puts the root element of the class owning the first attribute at the front, so each
          // list starts from a root alias.
          om = mapper.getMapper(elements.get(0).getAttribute());
          PathElement pe = pathElementsMap.get("/"+om.getMappedClass().getName());
          elements.add(0,pe);
        }
        // This must run after the path elements exist, because Condition.init looks up its path
        // element. Only the root group's direct conditions are visited.
        for (Condition condition : conditions.getConditions())
        {
          condition.init(this);
        }
      }
      catch (ConfigurationException e)
      {
        e.printStackTrace();
      }
    }
    // Set even when a ConfigurationException was caught, so init never runs its body twice.
    initialized = true;
  }
  
  
  /**
   * Gets the paths to the lists, which have to be evaluated.<br>
   * <br>
   * A path is something like /de.bramezo.Company/Employees/basements
   * @return a list of paths.
   */
  public String[] getPaths()
  {
    return paths;
  }
  
  /**
   * Sets the paths to the lists, which have to be evaluated.<br>
   * For an explanation on paths, see {@link #getPaths()}
   * @param paths A list of paths.
   */
  public void setPaths(String... paths)
  {
    this.paths = paths;
  }
  
  /**
   * Gets the class, that is returned by the statement.<br>
   * <i>class B {C c;} <br></i>
   * Calling em.loadAll(new ComplexCondition(B.class)) would return a list of B's.<br>
   * Most of the time this would be the main class, the Condition is made for.
   * But in some cases (see above), it's better to limit the conditions and return a other class.<br> 
   * @return the returnClass
   */
  public Class<?> getReturnClass()
  {
    return returnClass;
  }
  
  /**
   * Sets the class, that is returned by the statement.<br>
   * For more information on the returnClass see {@link #getReturnClass()}
   * @param returnClass the returnClass to set
   */
  public void setReturnClass(Class<?> returnClass)
  {
    this.returnClass = returnClass;
  }
  
  public List<PathElement> getAllPathElements()
  {
    init();
    // The returned list is a copy; its order follows the HashMap, not the paths.
    return new ArrayList<ComplexCondition.PathElement>(pathElementsMap.values());
  }
   
  /**
   * Gets the root condition group.<br>
   * This group may have conditions and groups, which are joined by different operators ( an AND or OR).
   * @return the conditions the root Condition Group.
   */
  public ConditionGroup getConditions()
  {
    // Calls init first, so conditions already in the group are bound before the group is returned.
    init();
    return conditions;
  }
  public void setConditions(ConditionGroup conditions)
  {
    this.conditions = conditions;
  }

  /**
   * Binds one path to the Attribute reached by it and to the table alias used in SQL.
   */
  class PathElement
  {
    private Attribute attribute;
    private String path;
    private String tableAlias;
    
    @Override
    public String toString()
    {
      return path+" alias: "+tableAlias;
    }
    public Attribute getAttribute()
    {
      return attribute;
    }
    public void setAttribute(Attribute attribute)
    {
      this.attribute = attribute;
    }
    public String getPath()
    {
      return path;
    }
    public void setPath(String path)
    {
      this.path = path;
    }
    public String getTableAlias()
    {
      return tableAlias;
    }
    public void setTableAlias(String tableAlias)
    {
      this.tableAlias = tableAlias;
    }
  }
  
  /**
   * A leading slash is added when missing. Returns null for unknown paths, and for every path
   * before init has run.
   */
  public PathElement getPathElement(String path)
  {
    String s = path;
    if (!path.startsWith("/"))
    {
      s = "/"+path;
    }
    return pathElementsMap.get(s);
  }

  public EntityManager getEntityManager()
  {
    return entityManager;
  }
    
  public int getDepth()
  {
    return depth;
  }

  /**
   * Does not call init, so this stays empty until getConditions or getAllPathElements has run.
   */
  public List<List<PathElement>> getPathElements()
  {
    return pathElements;
  }

  public void setDepth(int depth)
  {
    this.depth = depth;
  }

  /**
   * Attribute for a root class path. It has no accessor, its type is the class itself and its
   * database field is fixed.
   */
  class BaseTypeAttribute extends Attribute
  {
    private Class<?> type;
    String dbField;
    public BaseTypeAttribute(Class<?> type)
    {
      this.type = type;
      dbField = "XXX";
    }
    @Override
    public Accessor getAccessor()
    {
      // There is no accessor here, so getType and getFieldType are overridden to avoid the
      // inherited accessor calls.
      return null;
    }
    @Override
    public Class<?> getType()
    {
      return type;
    }
    @Override
    public String getDatabaseField()
    {
      return dbField;
    }
    
    @Override
    public Class<?> getFieldType()
    {
      return Object.class;
    }
  }

  /**
   * Sets the limit in the select statement.
   * @param fetchCount The number of rows to load.
   */
  public void setLimit(int fetchCount)
  {
    // Stays 0 when never set.
    limit = fetchCount;
  }

  public void setOrderBy(Attribute attr)
  {
    orderAttribute = attr;
  }

  public Attribute getOrderAttribute()
  {
    return orderAttribute;
  }
  public int getLimit()
  {
    return limit;
  }

  public boolean isDistinct()
  {
    return distinct;
  }
  
  /**
   * Sets the conditions in the statement to distinct.
   * This means, that only one entity is read from the database, even if the conditions limit it to more than one.
   * @param distinct
   */
  public void setDistinct(boolean distinct)
  {
    this.distinct = distinct;
  }
}
