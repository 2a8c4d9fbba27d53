/*
 * Runs DBConfiguration for "application" against an H2 file database in a temporary folder. The
 * factory instance and DBConfiguration's static entity manager are reset around the test, so runs
 * stay independent.
 */
package de.bramezo.configuration.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.opa.EntityManager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings stored as Property rows through the EntityManager, from a fresh database on,
 * surviving a close and a new EntityManager.
 */
public class DBConfigurationTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when JUnit creates the test instance, before the test replaces the factory, and put
     * back in tearDown.
     */
    private ConfigurationFactory previous = ConfigurationFactory.getInstance();

    /**
     * DBConfiguration keeps the entity manager it found first for the whole process.
     */
    public static void forgetEntityManager() throws Exception
    {
        Field field = DBConfiguration.class.getDeclaredField("entityManager");
        field.setAccessible(true);
        // The field is static, so the receiver is null.
        field.set(null, null);
    }

    @After
    public void tearDown() throws Exception
    {
        ConfigurationFactory.setInstance(previous);
        forgetEntityManager();
    }

    private EntityManager open() throws Exception
    {
        EntityManager em = new EntityManager("settings");
        // Settings come from the test resource; the database URL is then pointed at a new file
        // under the temporary folder, so each run starts without tables.
        em.loadConfiguration(getClass().getResource("/de/bramezo/opa/entitymanager.xml"));
        em.setDbUrl("jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath());
        return em;
    }

    @Test
    public void settingsSurviveCloseAndNewEntityManager() throws Exception
    {
        forgetEntityManager();
        ConfigurationFactory factory = new ConfigurationFactory();
        ConfigurationFactory.setInstance(factory);
        factory.init(tmpBase());
        EntityManager em = open();
        Configuration config = factory.getConfiguration("application");

        // Before the table exists the read fails; it must leave no transaction behind.
        assertNull(config.getString("user"));
        em.startTransaction();
        // The table is created by hand, in its own transaction, before any value is written.
        em.getConnection().createStatement().execute("CREATE TABLE property (propkey VARCHAR(200) PRIMARY KEY, propvalue VARCHAR(2000))");
        em.closeTransaction();
        config.setString("user", "anna");
        config.setString("difficulty.user.anna", "7");
        final String[] seen = new String[1];
        Thread other = new Thread()
        {
            public void run()
            {
                // Reads through the shared factory instance on another thread, showing that a
                // value written on this thread is seen there.
                seen[0] = ConfigurationFactory.getInstance().getConfiguration("application").getString("user");
            }
        };
        other.start();
        other.join();
        assertEquals("anna", seen[0]);

        em.close();
        // After close the configuration still answers, turning the stored string "7" into the int
        // 7.
        assertEquals(7, config.getInt("difficulty.user.anna"));
        EntityManager em2 = open();
        // A new EntityManager on the same file finds the row with key user, so the value was
        // written to the database.
        assertEquals("anna", em2.getByPrimaryKey(Property.class, "user").getValue());
        em2.close();
    }

    private java.net.URL tmpBase() throws Exception
    {
        File file = tmp.newFile("base.config");
        java.nio.file.Files.write(file.toPath(), ("config.application.class=" + DBConfiguration.class.getName()
            + "\ndefaultEntityManager=settings\n").getBytes("UTF-8"));
        return file.toURI().toURL();
    }
}
