/*
 * Runs SQL script resources, named in the comma-separated filenames parameter, in one transaction
 * of the entity manager named by the entitymanager parameter; any failure rolls that transaction
 * back and is rethrown as a RuntimeException.
 */
package de.bramezo.janatschool.update;

import de.bramezo.log.Log;
import de.bramezo.opa.EntityManager;
import de.bramezo.opa.PersistenceException;
import de.bramezo.update.RuntimeUpdate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUpdate extends RuntimeUpdate
{
	private static final Log LOG = Log.getLogger(DBUpdate.class.getName());

	@Override
	public void execute()
	{
		String name = getParameter("entitymanager");
		EntityManager em = EntityManager.getInstance(name);
		if(em == null)
			throw new RuntimeException("EntityManager has not been found: " + name);
		try
		{
			em.startTransaction();
			String[] filenames = getParameter("filenames").split(",");
			for(String file : filenames)
			{
				// Class.getResource resolves a name without a leading slash relative to this
				// class's package.
				URL url = getClass().getResource(file);
				Connection con = em.getConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
				try
				{
					readFileCommands(con, in);
				}
				finally
				{
					in.close();
				}
			}
			em.closeTransaction();
		}
		catch (Exception ex)
		{
			try
			{
				em.rollbackTransaction();
			}
			catch (PersistenceException e)
			{
				LOG.error("Unable to rollback after error", e);
			}
			throw new RuntimeException("Unable to execute Update", ex);
		}
	}

	public static void readFileCommands(Connection con, BufferedReader reader) throws IOException, SQLException
	{
		String command = reader.readLine();
		while(command != null)
		{
			// Lines are joined with a space until one ends in a semicolon and not a backslash; a
			// trailing backslash is dropped and forces continuation even after a semicolon, so
			// 'INSERT INTO t \' and 'VALUES (1);' run as one statement, and text still open at end
			// of input runs unterminated.
			while(command.endsWith("\\") || !command.endsWith(";"))
			{
				if(command.endsWith("\\"))
					command = command.substring(0, command.length() - 1);
				String read = reader.readLine();
				if(read == null)
					break;
				command += " " + read;
			}
			command = command.trim();
			// Blank lines merge into the next command, so only whitespace left at end of input is
			// skipped.
			if(command.length() > 0)
			{
				Statement sqlStatement = con.createStatement();
				try
				{
					sqlStatement.executeUpdate(command);
					LOG.info(command + " successfully executed!");
				}
				catch(SQLException ex)
				{
					LOG.error("sql command failed!", ex);
					// Rethrowing stops the rest of the script and, through execute, rolls back the
					// transaction.
					throw ex;
				}
			}
			command = reader.readLine();
		}
	}

}
