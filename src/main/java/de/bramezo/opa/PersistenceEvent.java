/*
 * Event carrying only its source object, passed to PersistenceListener callbacks.
 */
package de.bramezo.opa;

import java.util.EventObject;

public class PersistenceEvent extends EventObject {

    public PersistenceEvent(Object source) {
        super(source);
    }
}
