/*
 * Builds, on first use, the mapping between a Java class and a database table from an XML
 * configuration element. The mapping covers the table name, the cache and read-only flags, a
 * discriminator column, one Attribute per non-static, non-transient field, and the primary key
 * attributes. Mappers form a parent/child tree: init initializes the parent first,
 * getAttributesRecursive and getAttribute walk up through ancestors, and getMapper(String) walks
 * down through children. The public getters for table, keys and attributes call init lazily, and
 * the configuration element is dropped once init finishes.
 */
package de.bramezo.opa;

import de.bramezo.log.W3CDomUtils;
import de.bramezo.opa.accessors.FieldAccessor;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectMapper {
    /**
     * Guards init so its body runs at most once per mapper.
     */
    private boolean initialized = false;
    /**
     * Filled in the order of the key names; may hold attributes declared on an ancestor mapper.
     */
    private List<Attribute> primaryKeyAttributes = new ArrayList<Attribute>();
    private List<Attribute> attributes = new ArrayList<Attribute>();
    private boolean isReadOnly = false;
    /**
     * Defaults to true when the configuration gives no isCacheable value.
     */
    private boolean isCacheable = true;

    private Class mappedClass;
    private Element configuration;
    private EntityManager entityManager;

    private ObjectMapper parent;
    private List<ObjectMapper> children;
    private String discriminatorColumn;

    private int defaultDepth;

    /**
     * Only stores its arguments; nothing is read from the configuration until init runs.
     */
    public ObjectMapper(EntityManager entityManager, Class mappedClass, Element config) {
        this.mappedClass = mappedClass;
        this.configuration = config;
        this.entityManager = entityManager;
    }

    public int getDefaultDepth() {
        return defaultDepth;
    }

    void init() throws ConfigurationException {
        if(!initialized) {
            if(parent != null) {
                parent.init();
            }
            // Set before any work, so re-entrant calls return at once instead of recursing. Such
            // calls come from getAttributesRecursive, getAttribute and mappedBy lookups, all
            // through getAttributes. During that time those callers see a partly built attribute
            // list. If a later step throws, the flag stays true and the mapper is not rebuilt.
            initialized = true;
            // DOM getAttribute returns an empty string for a missing attribute, so the length
            // check covers that case. For example, a class Customer with no table attribute maps
            // to table "Customer".
            table = configuration.getAttribute("table");
            if(table == null || table.length() == 0) {
                table = mappedClass.getSimpleName();
            }
            // Boolean.parseBoolean yields true only for "true" in any case; any other non-empty
            // text sets the flag to false.
            String tmp = configuration.getAttribute("isCacheable");
            if(tmp != null && tmp.length() > 0) {
                isCacheable = Boolean.parseBoolean(tmp);
            }
            tmp = configuration.getAttribute("isReadonly");
            if(tmp != null && tmp.length() > 0) {
                isReadOnly = Boolean.parseBoolean(tmp);
            }
            // Checked with hasAttribute so the column stays null, not empty, when it is not
            // configured.
            if(configuration.hasAttribute("discriminatorColumn")) {
                discriminatorColumn = configuration.getAttribute("discriminatorColumn");
            }
            // Attributes must exist before key names can be matched against them below.
            initByFields();

            //set primary keys
            List<String> pkAttributeNames = getPrimaryKeyNames();
            // Key names are matched against this mapper's and all ancestors' attributes. An
            // inherited key attribute is also added to this mapper's own list, so the subclass
            // owns its key; the first match is taken, as the parent's list holds it too.
            List<Attribute> allAttributes = getAttributesRecursive();
            // A key name with no matching attribute is skipped without error; only an empty key
            // list is rejected.
            for(String pkName : pkAttributeNames) {
                for(Attribute attribute : allAttributes) {
                    if(attribute.getName().equals(pkName)) {
                        primaryKeyAttributes.add(attribute);
                        if( !attributes.contains(attribute) ) {
                            attributes.add(attribute);
                        }
                        break;
                    }
                }
            }
            if( primaryKeyAttributes.size() == 0 ) {
                throw new ConfigurationException("Objects must have a primary Key: "+mappedClass);
            }
            // Releases the DOM element; from here on only the parsed fields are used.
            configuration = null;
        }
    }

    /**
     * Lists this mapper's attributes first, then each ancestor's up to the root. A name lookup
     * over this list therefore finds the most derived mapper's attribute first. Calling
     * getAttributes on each mapper also initializes it if needed.
     */
    List<Attribute> getAttributesRecursive() throws ConfigurationException {
        List<Attribute> allAttributes = new ArrayList<Attribute>();
        ObjectMapper mapper = this;
        while(mapper != null) {
            allAttributes.addAll(mapper.getAttributes());
            mapper = mapper.getParent();
        }
        return allAttributes;
    }

    /**
     * Key names come from one of three sources. The first is the primaryKey setting split on dots,
     * so "orderId.lineNo" gives ["orderId", "lineNo"]. Failing that, the parent's key attribute
     * names are used; the parent is already initialized by init. Otherwise the single name "id" is
     * used.
     */
    private List<String> getPrimaryKeyNames() throws ConfigurationException {
        List<String> primaryKeys;
        String pks = configuration.getAttribute("primaryKey");
        if(pks != null && pks.length() > 0) {
            // split takes a regular expression, so the dot is quoted; an unquoted "." would match
            // every character.
            String[] pk = pks.split(Pattern.quote("."));
            primaryKeys = new ArrayList<String>();
            primaryKeys.addAll(Arrays.asList(pk));
        }
        else if ( parent != null ) {
            List<Attribute> pkAttributes = parent.getPrimaryKeyAttributes();
            primaryKeys = new ArrayList<String>();
            for(int i=0;i<pkAttributes.size();i++) {
                primaryKeys.add(pkAttributes.get(i).getName());
            }
        }
        else {
            primaryKeys = new ArrayList<String>();
            primaryKeys.add("id");
        }
        return primaryKeys;
        
    }

    /**
     * Collects the class's own declared fields, followed by those of the next mappedSuperclasses
     * superclasses in turn. For example, a value of 2 appends the fields of the superclass and
     * then of its superclass. A non-numeric value throws NumberFormatException from parseInt.
     */
    private void initByFields() throws ConfigurationException {
        Field[] fields = mappedClass.getDeclaredFields();
        int mappedSuperclasses = 0;
        String tmp = configuration.getAttribute("mappedSuperclasses");
        if(tmp != null && tmp.length() > 0) {
            mappedSuperclasses = Integer.parseInt(tmp);
        }
        Class clazz = mappedClass.getSuperclass();
        for(int i=0;i<mappedSuperclasses;i++) {
            Field[] superFields = clazz.getDeclaredFields();
            fields = (Field[]) concatArray(fields, superFields);
            clazz = clazz.getSuperclass();
        }
        for(int i=0;i<fields.length;i++) {
            Field field = fields[i];
            //Ignore transient fields
            if(Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            if(Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Picks the child attribute element whose name equals the field name. When there is
            // none, config is null and every setting takes its default.
            Element attributeConfig = (Element) W3CDomUtils.selectSingleNode(configuration, "attribute[@name='"+field.getName()+"']");
            createAttribute(field, attributeConfig);
        }
    }

    /**
     * Chooses the accessor in this order: an explicit accessorClass, then an AccessorOverride
     * registered on the EntityManager for the field's type (with its params), then a
     * FieldAccessor. Any reflection failure while doing so is wrapped in ConfigurationException.
     * Adds the new attribute to this mapper's own list and returns it.
     */
    private Attribute createAttribute(Field field, Element config) throws ConfigurationException {
        String name = field.getName();
        String accessorName = null;
        Accessor accessor = null;
        Map<String, String> params = null;
        if(config != null) {
            accessorName = config.getAttribute("accessorClass");
        }
        try {
            //First try if accessor is configured by accessor override
            if(accessorName == null || accessorName.length() == 0) {
                AccessorOverride ao = entityManager.getAccessorOverride(field.getType());
                if(ao != null) {
                    accessor = (Accessor) ao.getAccessorClass().newInstance();
                    params = ao.getParams();
                }
            }
            // Reached with a null accessor and no class name only when no override exists for the
            // field type.
            if(accessor == null && (accessorName == null || accessorName.length() == 0)) {
                accessor = new FieldAccessor();
            }
            // Runs only when accessorClass was given; params stay null in that case.
            if(accessor == null) {
                Class<?> accClazz = Class.forName(accessorName);
                accessor = (Accessor) accClazz.newInstance();
            }
        }
        catch(Exception e) {
            throw new ConfigurationException("Could not load Accessor", e);
        }
        // Always gets the mapped class, even for a field declared on a superclass brought in
        // through mappedSuperclasses.
        accessor.init(getMappedClass(), name, params);
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setAccessor(accessor);
        String dbfieldname = null;
        if(config != null) {
            // A missing referenceOnly setting parses as false.
            attribute.setReferenceOnly(Boolean.parseBoolean(config.getAttribute("referenceOnly")));
        }
        Attribute mappedBy = null;
        if(config != null) {
            dbfieldname = config.getAttribute("column");
            // Each column element is recorded through addMappingColumn and each inverseColumn
            // element through addInverseMappingColumn, both as attribute name to column name.
            Element mappingConfig = (Element) W3CDomUtils.selectSingleNode(config, "mappingTable");
            if(mappingConfig != null) {
                String mappingTable = mappingConfig.getAttribute("table");
                attribute.setMappingTable(mappingTable);
                List<Node> columns = W3CDomUtils.selectNodes(mappingConfig, "column");
                for(int i=0;i<columns.size();i++) {
                    Element element = (Element) columns.get(i);
                    String attrName = element.getAttribute("attribute");
                    String columnName = element.getAttribute("name");
                    attribute.addMappingColumn(attrName, columnName);
                }
                List<Node> inverseColumns = W3CDomUtils.selectNodes(mappingConfig, "inverseColumn");
                for(int i=0;i<inverseColumns.size();i++) {
                    Element element = (Element) inverseColumns.get(i);
                    String attrName = element.getAttribute("attribute");
                    String columnName = element.getAttribute("name");
                    attribute.addInverseMappingColumn(attrName, columnName);
                }

            }
            attribute.setKeepListOrder(Boolean.parseBoolean(config.getAttribute("keepListOrder")));
            // mappedBy names an attribute on the target class's mapper. The target class is the
            // accessor's generic type when it reports one, otherwise its plain type. If the target
            // mapper is already initializing, its init returns at once. mappedBy is null when no
            // attribute of that name is found.
            String mappingAttributeName = config.getAttribute("mappedBy");
            if(mappingAttributeName != null && mappingAttributeName.length() > 0) {
                Class<?> type = accessor.getGenericType();
                if(type == null) {
                    type = accessor.getType();
                }
                ObjectMapper om = entityManager.getObjectMapper(type);
                om.init();
                mappedBy = om.getAttribute(mappingAttributeName);
            }
        }
        // With no column setting, the column name equals the field name.
        if(dbfieldname == null || dbfieldname.length() == 0) {
            dbfieldname = name;
        }
        attribute.setDatabaseField(dbfieldname);
        attribute.setMappedBy(mappedBy);
        attributes.add(attribute);
        return attribute;

    }

    /**
     * Linear search over this mapper and its ancestors. It returns the first match, which is the
     * most derived one, or null when no attribute has that name.
     */
    public Attribute getAttribute(String attributeName) throws ConfigurationException {
        List<Attribute> attributes = getAttributesRecursive();
        Attribute attribute = null;
        for(Attribute attr : attributes) {
            if(attr.getName().equals(attributeName)) {
                attribute = attr;
                break;
            }
        }
        return attribute;
    }


    /**
     * The result array has the first array's component type, which lets the caller cast it back to
     * Field[]; the elements of second follow those of first.
     */
    private Object concatArray(Object first, Object second) {
        Class type = first.getClass().getComponentType();
        int newSize = Array.getLength(first)+Array.getLength(second);
        Object tmp = Array.newInstance(type, newSize);
        System.arraycopy(first, 0, tmp, 0, Array.getLength(first));
        System.arraycopy(second, 0, tmp, Array.getLength(first), Array.getLength(second));
        return tmp;
    }

    private String table;

    public String getTable() throws ConfigurationException {
        init();
        return table;
    }

    public Class getMappedClass() {
        return mappedClass;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Attribute> getPrimaryKeyAttributes() throws ConfigurationException {
        init();
        return primaryKeyAttributes;
    }

    public List<Attribute> getAttributes() throws ConfigurationException {
        init();
        return attributes;
    }

    public ObjectMapper getParent() {
        return parent;
    }

    public void setParent(ObjectMapper parent) {
        this.parent = parent;
    }

    /**
     * Created on first access, so callers never get null.
     */
    public List<ObjectMapper> getChildren() {
        if(children == null) {
            children = new ArrayList<ObjectMapper>();
        }
        return children;
    }

    public String getDiscriminatorColumn() {
        return discriminatorColumn;
    }

    /**
     * The simple class name, so class a.b.Invoice gives "Invoice".
     */
    public String getDiscriminatorValue() {
        return mappedClass.getSimpleName();
    }
    
    /**
     * Follows parent links until a mapper with no parent is reached.
     */
    public ObjectMapper getRootMapper() {
        ObjectMapper mapper = this;
        while(mapper.getParent() != null) {
            mapper = mapper.getParent();
        }
        return mapper;
    }

    /**
     * Checks only this mapper's own list, not its ancestors'. Inherited key attributes still
     * count, because init copies them into this list.
     */
    public boolean hasAttribute(Attribute attribute) throws ConfigurationException {
        return getAttributes().contains(attribute);
    }

    /**
     * Matches by name over this mapper's own list only, scanning from the end.
     */
    public boolean hasAttribute(String name) throws ConfigurationException {
        boolean contains = false;
        for(int i=getAttributes().size()-1;i>=0;i--) {
            if(getAttributes().get(i).getName().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the mapper that knows about the given attribute.
     */
    public ObjectMapper getMapper(Attribute attribute) throws ConfigurationException {
        // Returns this mapper or the nearest ancestor whose own list holds the attribute, or null
        // if none does. For inherited key attributes this is the subclass mapper, which holds its
        // own copy.
        ObjectMapper mapper = this;
        while(mapper != null && !mapper.getAttributes().contains(attribute)) {
            mapper = mapper.getParent();
        }
        return mapper;
    }

    /**
     * Depth-first: this mapper is tested first, then each child subtree in list order. It returns
     * the first match, or null when none matches.
     */
    public ObjectMapper getMapper(String discriminatorValue) {
        ObjectMapper mapper = null;
        if(discriminatorValue.equals(getDiscriminatorValue())) {
            return this;
        }
        for(ObjectMapper child : getChildren()) {
            mapper = child.getMapper(discriminatorValue);
            if(mapper != null) {
                return mapper;
            }
        }
        return mapper;
    }

    /**
     * Reads the parent's field directly, so only the direct parent's setting counts, not the
     * root's.
     */
    public boolean isCacheable() {
        if(parent != null) {
            return parent.isCacheable;
        }
        return isCacheable;
    }

    /**
     * Unlike isCacheable, this flag is not taken from the parent.
     */
    public boolean isReadOnly() {
        return isReadOnly;
    }

    @Override
    public String toString() {
        return getMappedClass().toString();
    }
}
