package de.bramezo.opa;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to store the values from a native query.
 * By providing a java class and an attribute,
 * all native sql fields mapped to that class and attribute can be read from the result.
 *
 */
public class NativeResult
{
  /**
   * These three lists run in parallel: index i in each describes the same column.
   */
  private List<String> columnTables = new ArrayList<String>();
  private List<String> columnNames = new ArrayList<String>();
  private List<Object> objects = new ArrayList<Object>();
  private EntityManager entityManager;
  
  public NativeResult(EntityManager entityManager)
  {
    this.entityManager = entityManager;
  }
  
  protected void addField(String table, String column, Object value)
  {
    columnTables.add(table);
    columnNames.add(column);
    objects.add(value);
  }
  
  /**
   * Loads the field with a given java class and an Attribute or column name. 
   * @param type The type of the java class, that field is mapped to.
   * @param attributeName The name of the java field that represents that value(name of the property) or the database field name.
   * (Both are possible).
   * @return The value read from the table of type and column. (With the right type).
   * @throws PersistenceException
   */
  public Object getObject(Class<?> type, String attributeName) throws PersistenceException
  {
    // attributeName is taken as a column name when the mapper has no such attribute. Column and
    // table match ignoring case, and the first match wins. Throws when nothing matches.
    ObjectMapper mapper = entityManager.getObjectMapper(type);
    Attribute attr = mapper.getAttribute(attributeName);
    String columnname = attributeName;
    if (attr != null)
    {
      columnname = attr.getDatabaseField();
    }
    for (int i = 0; i < columnNames.size(); i++)
    {
      if (columnNames.get(i).equalsIgnoreCase(columnname)&&columnTables.get(i).equalsIgnoreCase(mapper.getTable()))
      {
        return objects.get(i);
      }
    }
    throw new PersistenceException("No such field found: "+type+"; "+attributeName);
  }

  
  /**
   * Checks if the field exists by providing a java class and an attribute or column name. 
   * @param type The type of the java class, that field is mapped to.
   * @param attributeName The name of the java field that represents that value (name of the property) or the database field name.
   * (Both are possible).
   * @return true, if such a field exists.
   * @throws ConfigurationException
   */
  public boolean hasField(Class<?> type, String attributeName) throws ConfigurationException
  {
    ObjectMapper mapper = entityManager.getObjectMapper(type);
    // A null mapper gives false here instead of an exception.
    if (mapper != null)
    {
      Attribute attr = mapper.getAttribute(attributeName);
      String columnname = attributeName;
      if (attr != null)
      {
        columnname = attr.getDatabaseField();
      }
      for (int i = 0; i < columnNames.size(); i++)
      {
        if (columnNames.get(i).equalsIgnoreCase(columnname)&&columnTables.get(i).equalsIgnoreCase(mapper.getTable()))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columnTables.size(); i++)
    {
      sb.append(columnTables.get(i));
      sb.append(".");
      sb.append(columnNames.get(i));
      sb.append("=");
      sb.append(objects.get(i));
      sb.append("\r\n");
    }
    return sb.toString();
  }

  /**
   * Counts fields added, one per column value, not rows.
   */
  public int size()
  {
    return objects.size();
  }

  public Object getObject(int i)
  {
    return objects.get(i);
  }

  public String getColumn(int i)
  {
    return columnNames.get(i);
  }
}
