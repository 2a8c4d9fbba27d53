/*
 * Callbacks for transaction start, commit and rollback, each given a PersistenceEvent.
 */
package de.bramezo.opa;

public interface PersistenceListener {

    void transactionStart(PersistenceEvent event);
    
    void transactionCommit(PersistenceEvent event);
    
    void transactionRollback(PersistenceEvent event);
}
