package de.bramezo.opa;

import java.util.List;

/**
 * A class describing a simple condition.<br>
 * A simple condition is something like "c.a = 1".
 */
public class Condition
{
  /**
   * The operators supported by conditions. Like =, <, > ....:
   */
  public enum Operator
  {
    /**
     * Each fragment holds at most one "?", which Condition.getSQL widens for list values.
     */
    EQUALS("= ?"),
    LIKE("LIKE ?"),
    GREATER("> ?"),
    GREATER_EQUAL(">= ?"),
    IN("IN (?)"),
    NOT_IN("NOT IN (?)"),
    LOWER("< ?"),
    /**
     * This has no placeholder and takes no value; it renders as "alias.column IS NOT NULL".
     */
    NOT_NULL("IS NOT NULL"),
    LOWER_EQUAL("<= ?");
    
    private String operator;
    
    Operator(String operator)
    {
      this.operator = operator;
    }
    public String getSQL()
    {
      return operator;
    }
  }
  
  private String path;
  private ComplexCondition.PathElement pathElement;
  private Operator operator;
  private Object value;
  private Attribute attribute;
  private String tableAlias;
  private String attributeName;
  private boolean ignoreCase;
  
  
  /**
   * Constructor for all information on a simple condition:
   * @param path The path of the attribute in the complex condition. 
   * @param name
   * @param op
   * @param value
   */
  public Condition(String path, String name, Operator op, Object value)
  {
    setPath(path);
    setOperator(op);
    setValue(value);
    setAttributeName(name);
  }
  
  /**
   * See {@link ComplexCondition#getPaths()} for more information about paths.
   * @return
   */
  public String getPath()
  {
    return path;
  }
  
  /**
   * See {@link ComplexCondition#getPaths()} for more information about paths.
   * @param path
   */
  public void setPath(String path)
  {
    this.path = path;
  }

  /**
   * Gets the operator, that is used in the simple condition. Like =, like, >, ..
   * @return the operator, that is used in the simple condition. Like =, like, >, ..
   */
  public Operator getOperator()
  {
    return operator;
  }

  /**
   * Sets the operator, that is used in the simple condition. Like =, like, >, ..
   * @param operator the operator, that is used in the simple condition. Like =, like, >, ..
   */
  public void setOperator(Operator operator)
  {
    this.operator = operator;
  }

  /**
   * Gets the value used in the Condition.
   * @return the value used in the Condition.
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Sets the value used in the Condition.
   * @param value the value used in the Condition.
   */
  public void setValue(Object value)
  {
    this.value = value;
  }

  /**
   * A null path becomes the return class name, and getPathElement adds the slash. Example:
   * de.test.User becomes "/de.test.User", the root key registered in init.
   */
  protected void init(ComplexCondition cc) throws ConfigurationException
  {
    if (path == null)
    {
      path = cc.getReturnClass().getName();
    }
    pathElement = cc.getPathElement(path);
    ObjectMapper mapper = cc.getEntityManager().getObjectMapper(pathElement.getAttribute().getType());
    attribute = mapper.getAttribute(attributeName);
    // An inherited attribute sits in a superclass table: the root's go by class name, a path
    // element's are joined as its alias plus one "_" per level.
    tableAlias = pathElement.getTableAlias();
    for (ObjectMapper m = mapper; m != mapper.getMapper(attribute); m = m.getParent())
    {
      tableAlias = pathElement.getAttribute() instanceof ComplexCondition.BaseTypeAttribute
          ? cc.getPathElement(m.getParent().getMappedClass().getName()).getTableAlias() : tableAlias + "_";
    }
  }
  
  /**
   * init must have run first, because pathElement and attribute are set there. A list of 3 values
   * turns "IN (?)" into "IN (?,?,?)"; an empty list keeps one "?".
   */
  public String getSQL()
  {
    String opSQL = getOperator().getSQL();
    if (value instanceof List)
    {
      List<?> list = (List<?>) value;
      String placeholders = "?";
      for (int i = 1; i < list.size(); i++)
      {
        placeholders += ",?";
      }
      opSQL = opSQL.replaceFirst("\\?", placeholders);
    }
    String sql;
    if (isIgnoreCase())
    {
      // Only the column is lowered here; the bound value is not changed by this method.
      sql = "lower("+tableAlias+"."+attribute.getDatabaseField()+") "+opSQL;
    }
    else
    {
      sql = tableAlias+"."+attribute.getDatabaseField()+" "+opSQL;
    }
    return sql;
  }
  
  public String getAttributeName()
  {
    return attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  @Override
  public String toString()
  {
    return getAttributeName()+getOperator().name()+getValue();
  }
  
  public void setIgnoreCase(boolean ignoreCase)
  {
    this.ignoreCase = ignoreCase;
  }
  
  public boolean isIgnoreCase()
  {
    return ignoreCase;
  }
}
