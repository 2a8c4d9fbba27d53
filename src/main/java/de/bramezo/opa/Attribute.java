package de.bramezo.opa;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about a java field which is mapped to the database.
 *
 */
public class Attribute
{
  private String name;
  private boolean referenceOnly;
  private Accessor accessor;
  private String databaseField;
  private String mappingTable;
  private Map<String,String> mappingColumns;
  private Map<String,String> inverseMappingColumns;
  private Attribute mappedBy;
  /**
   * Column in the mapping table that holds an item's list position, unless another name is set.
   */
  private String orderColumn = "listOrder";
  private boolean keepListOrder;
  
  /**
   * If true, the Object is never completely saved, only a reference to the object other side
   * (the object within "this"). You have to make sure that the other side of this relation is saved.
   * @return True if only a reference has to be saved, false if the full object is saved along too,
   *          when "this" is stored.
   */
  public boolean isReferenceOnly()
  {
    return referenceOnly;
  }
  
  /**
   * set the reference only flag. If true, the object is never completely saved, only a reference to the object other side
   * (the object within "this"). If false, the complete object is stored along, when "this" is
   * stored. The default is false.<br>
   *
   * @param referenceOnly
   */
  public void setReferenceOnly(boolean referenceOnly)
  {
    this.referenceOnly = referenceOnly;
  }

  /**
   * Gets the accessor which provides access to field/method.
   * @return the accessor which provides access to field/method.
   */
  public Accessor getAccessor()
  {
    return accessor;
  }
  
  /**
   * Sets the accessor which provides access to field/method.
   * @param accessor The accessor which provides access to field/method. 
   */
  public void setAccessor(Accessor accessor)
  {
    this.accessor = accessor;
  }
    
  /**
   * Gets the column name of the database table.
   * @return Gets the column name of the database table.
   */
  public String getDatabaseField()
  {
    return databaseField;
  }

  /**
   * Gets the name of the attribute.
   * @return The name of the attribute.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Set the name of the attribute.
   * @param name The name of the attribute.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Sets the name of the column in the database table.
   * @param databaseField The name of the column in the database table.
   */
  public void setDatabaseField(String databaseField)
  {
    this.databaseField = databaseField;
  }
  
  /**
   * Gets the type of the value.
   * @return The type of the value.
   */
  public Class getType()
  {
    // The generic type wins when the accessor reports one; otherwise the raw field type is used.
    // The accessor must be set before this is called.
    Class type = getAccessor().getGenericType();
    if (type == null)
    {
      type = getAccessor().getType();
    }
    return type;
  }
  
  /**
   * Gets the type of the field.
   * @return The type of the field.
   */
  public Class getFieldType()
  {
    // Always the raw accessor type, even when getType returns a generic type.
    return getAccessor().getType();
  }
  
  /**
   * Equality, and so the hash code, uses the name only, so attributes of different classes with the
   * same name are equal.
   * The argument's name must not be null.
   */
  @Override
  public boolean equals(Object obj)
  {
    boolean exists = false;
    if (obj instanceof Attribute)
    {
      Attribute attr = (Attribute) obj;
      exists = attr.getName().equals(getName());
    }
    return exists;
  }

  @Override
  public int hashCode()
  {
    return getName() == null ? 0 : getName().hashCode();
  }

  /**
   * Returns the table that is used to store the mapping of m:n relations (e.g. "objekttyp_eigenschaft").<br>
   * This value is only needed, if some values are saved in a many to many relation.
   * @return
   */
  public String getMappingTable()
  {
    return mappingTable;
  }
  /**
   * Both column maps are replaced with empty ones, so mapping columns must be added after this
   * call. Calling it again drops the columns added before.
   */
  public void setMappingTable(String mappingTable)
  {
    this.mappingTable = mappingTable;
    mappingColumns = new HashMap<String, String>();
    inverseMappingColumns = new HashMap<String, String>();
  }

  /**
   * Adds a mapping column for a join to the id of an entity.<br>
   * This mapping column consists of the name of the id-column of an entity(like "eigenschaft_id"/propertyid),
   * and the column used in the mapping table.(like"propertyid"/"propertyid")
   * If no mapping column is set, the name "item_id" is assumed in order to be compatible with older versions.
   * Additionally, if this is a list or array field, a column called "listorder" is included in the mapping table.
   * This column is set with the index position of the item within the array/list.
   * @param attrName The name of the id field in the mapped element ("objekttyp" for example)
   * @param column The name of the column in the mapping table. (like "objekttyp_id", for the id of the mapped element or "eigenschaft_id" for the "eigenschaft" column) 
   */
  public void addMappingColumn(String attrName, String column)
  {
    // Until setMappingTable has been called, the map is null and this throws NullPointerException.
    // A second call with the same attrName replaces the earlier column.
    mappingColumns.put(attrName, column);
  }

  /**
   * Adds a mapping column for a join to the id of the master entity.<br>
   * This mapping column consists of the name of the id-column of an entity(like "eigenschaft_id"/propertyid),
   * and the column used in the mapping table.(like"propertyid"/"propertyid")
   * If no mapping column is set, the name "item_id" is assumed in order to be compatible with older versions.<br>
   * Additionally, if this is a list or array field, a column called "listorder" is included in the mapping table.
   * This column is set with the index position of the item within the array/list.<br>
   * <br>
   * Example:<br>
   * If an object("car") has a collection of engines, each engine has a table("car_engine") with two columns[aid,bid].<br>
   * Calling addMappingTable would lead to following result:<br>
   * addInverseMappingColumn("car", "carid") would add a column to the "car_engine" table called "carid", used to choose
   * the corresponding "car". The id of this column contains the id of the car, that holds the collection of engines.
   * addMappingColumn("engine", "aid") would add a column to the "car_engine" table called "aid", used to choose the
   * corresponding engine.<br>
   * Example for a select statement: 
   * <pre>
   * if car.engine.cars; 
   * select aid from car where cid = car.carid order by listorder;
   * </pre>
   * @param attrName The name of the Attribute in the master table ("objekttyp" for example)
   * @param column The name of the column in the mapping table. (like "objekttyp_id", for the id of the mapped element or "eigenschaft_id" for the "eigenschaft" column) 
   */
  public void addInverseMappingColumn(String attrName, String column)
  {
    // Same rule as addMappingColumn: setMappingTable must come first, and a repeated attrName
    // replaces the earlier column.
    inverseMappingColumns.put(attrName, column);
  }
  
  /**
   * Gets the mapping column, which is used as a join to the index column of the mapped table.<br>
   * See: {@link #addMappingColumn(String, String)}.
   * @param attrName The index name.
   * @return The column name im the mapping table to be used as a join.
   */
  public String getMappingColumn(String attrName)
  {
    // Returns null when no column was added for attrName, or when no mapping table was set.
    return mappingColumns.get(attrName);
  }
  
  /**
   * Gets the mapping column, which is used as a join to the index column of the master table.<br>
   * See: {@link #addInverseMappingColumn(String, String)}.
   * @param attrName The index name.
   * @return The column name im the mapping table to be used as a join.
   */
  public String getInverseMappingColumn(String attrName)
  {
    // Returns null when no inverse column was added for attrName.
    return inverseMappingColumns.get(attrName);
  }

  /**
   * If an Attribute exists in two tables, it maybe has to be mapped in two directions.
   * In that case, one of the attributes is "mappedBy" the other one.<br>
   * <pre>
   * // In following example, if saved, a relation is stored in the save table
   * // using a list string implementation.
   * class A
   * {
   *   B b;
   * }
   * 
   * // In this example, one of the attributes has to be marked as "mappedBy",
   * // because otherwise, two tables a_b and b_a will be created.
   * // only b_a will be used. A.b is only the inverse direction and only used for 
   * // selecting over that attribute.
   * class B
   * {
   *   {@literal @}Mapping( mappedBy= {@literal @}Attribute(fieldname="b"))
   *   A a;
   * }
   * </pre>
   * @return The Attribute in the mapped class, which is used to map the two directions.
   */
  public Attribute getMappedBy()
  {
    return mappedBy;
  }
  
  /**
   * sets the Attribute in the mapped class, which is used to map the two directions.<br>
   * This is set automatically be the entityManager while configuring.
   * 
   * @param mappedBy
   */
  public void setMappedBy(Attribute mappedBy)
  {
    // Only the reference is stored; the other Attribute is not copied.
    this.mappedBy = mappedBy;
  }

  /**
   * Gets if the list order should be kept while saving and loading the class.<br>
   * If that attribute is set to false and the list is not modified while the main class is saved,
   * the list wont be saved again at all. This can improve performance tremendously.
   * Default is false, which means the list order will be kept while saving and loading the class. 
   * @return true, if the listorder should <i>not</i> be kept while saving.
   */
  public boolean isKeepListOrder()
  {
    // This returns the stored flag as it is; the javadoc describes what true and false mean.
    return keepListOrder;
  }

  /**
   * Sets if the list order should be kept while saving and loading the class.<br>
   * If that attribute is set to false and the list is not modified while the main class is saved,
   * the list wont be saved again at all. This can improve performance tremendously.
   * Additionsally, this can ease to move instances between instance classes.<br>
   * <br>Try to set this attribute to false, if order is not important.
   * <br>Default is false, which means the list order will be kept while saving and loading the class. 
   * @param keepListOrder  true, if the listorder should <i>not</i> be kept while saving.
   */
  public void setKeepListOrder(boolean keepListOrder)
  {
    this.keepListOrder = keepListOrder;
  }

  /**
   * Defaults to "listOrder" when setOrderColumn was never called.
   */
  public String getOrderColumn()
  {
    return orderColumn;
  }

  public void setOrderColumn(String orderColumn)
  {
    this.orderColumn = orderColumn;
  }
  
  /**
   * Returns the name, which may be null.
   */
  @Override
  public String toString()
  {
    return getName();
  }
}
