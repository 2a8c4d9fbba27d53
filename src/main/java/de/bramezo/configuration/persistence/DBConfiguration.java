/*
 * Stores configuration strings as Property rows in a database through an EntityManager, looking
 * each key up as the row's primary key. The EntityManager is held in a static field, so all
 * instances share it. It is fetched lazily by init on the first read or write, by the name the
 * base configuration gives under "defaultEntityManager". Each read and each write runs in its own
 * transaction.
 */
package de.bramezo.configuration.persistence;

import de.bramezo.configuration.AbstractConfiguration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.opa.EntityManager;
import de.bramezo.opa.PersistenceException;

import java.util.List;

public class DBConfiguration extends AbstractConfiguration
{
    
    private static EntityManager entityManager;
    
    private static final Log LOG = Log.getLogger(DBConfiguration.class);

    public void init()
    {
        // Falls back to the name "entitymanager" when the base configuration has no
        // "defaultEntityManager" entry.
        entityManager = EntityManager.getInstance(ConfigurationFactory.getInstance().getConfiguration(ConfigurationFactory.BASE_CONFIG).getString("defaultEntityManager", "entitymanager"));
    }

    @Override
    public String getStringInternal(String key)
    {
        if(entityManager == null)
            init();
        // Stays null, and null is returned, when no EntityManager is available, when the key has
        // no row, or when a PersistenceException is logged.
        String value = null;
        if(entityManager != null)
        {
            EntityManager em = entityManager;
            try
            {
                em.startTransaction();
                Property prop = em.getByPrimaryKey(Property.class, key);
                if(prop != null)
                {
                    value = prop.getValue();
                }
                em.closeTransaction();
            }
            catch(PersistenceException ex)
            {
                LOG.warn("", ex);
            }
            
        }
        return value;
    }

    @Override
    public void setStringInternal(String key, String value)
    {
        if(entityManager == null)
            init();
        if(entityManager != null)
        {
            EntityManager em = entityManager;
            try
            {
                em.startTransaction();
                Property prop = em.getByPrimaryKey(Property.class, key);
                // For a missing key a new Property is created, so this method inserts or updates
                // as needed.
                if(prop == null)
                {
                    prop = new Property();
                    prop.setKey(key);
                }
                prop.setValue(value);
                em.store(prop);
                em.closeTransaction();
            }
            catch (PersistenceException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<String> getAllKeys()
    {
        return null;
    }

}
