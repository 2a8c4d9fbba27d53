package de.bramezo.opa;

/**
 * In a world without standards, there have to be adapters!
 *
 */
public interface DatabaseAdapter
{
  void transactionStarted(EntityManager.ConnectionWrapper con);
  void transactionClosed(EntityManager.ConnectionWrapper con);
  void connectionCreated(EntityManager.ConnectionWrapper con);
  void connectionClosed();
  /**
   * Lets an adapter rewrite SQL; the default returns it unchanged.
   */
  String adjustSQL(String sql);
}
