/*
 * A DatabaseAdapter whose connection and transaction hooks do nothing and whose adjustSQL returns
 * the SQL unchanged.
 */
package de.bramezo.opa;

public class DefaultDatabaseAdapter implements DatabaseAdapter
{
  @Override
  public void transactionClosed(EntityManager.ConnectionWrapper con)
  {
  }
  
  @Override
  public void transactionStarted(EntityManager.ConnectionWrapper con)
  {
  }
  
  @Override
  public String adjustSQL(String sql)
  {
    return sql;
  }
  
  @Override
  public void connectionClosed()
  {
  }
  @Override
  public void connectionCreated(EntityManager.ConnectionWrapper cw)
  {
  }
}
