/*
 * Sets up each new H2 connection: after the base adapter's work, it runs SET WRITE_DELAY 100 and
 * commits. Any SQL error is printed, and the connection is still used.
 */
package de.bramezo.opa.adapters;

import de.bramezo.opa.DefaultDatabaseAdapter;
import de.bramezo.opa.EntityManager;

import java.sql.SQLException;
import java.sql.Statement;

public class H2DBAdapter extends DefaultDatabaseAdapter
{
    @Override
    public void connectionCreated(EntityManager.ConnectionWrapper cw)
    {
        super.connectionCreated(cw);
        try (Statement statement = cw.getConnection().createStatement())
        {
            statement.execute("SET WRITE_DELAY 100");
            cw.getConnection().commit();
        }
        catch (SQLException ex)
        {
            ex.printStackTrace();
        }
    }
}
