/*
 * Holds objects by string key, each with a depth number, while referencing them only weakly. Each
 * CachedObject wraps its object in a WeakReferenceWithKey registered on the shared reference
 * queue. Once the garbage collector clears the object, the reference is enqueued, and the next get
 * removes the stale map entry. A put replaces any entry stored under the same key.
 */
package de.bramezo.opa;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class PersistenceObjectCache {
    private Map<Object, CachedObject> objects = new HashMap<Object, CachedObject>();
    private ReferenceQueue refQueue = new ReferenceQueue();
    
    /**
     * Purges collected entries first. getObject on the result can still be null if the object was
     * cleared but its reference is not yet enqueued.
     */
    public CachedObject get(Object key) {
        cleanUp();
        return objects.get(key);
    }
    
    /**
     * Builds an entry without storing it; only put adds it to the map.
     */
    public CachedObject createCachedObject(String key, Object object, int depth) {
        return new CachedObject(key, object, depth);
    }

    public CachedObject put(String key, Object object, int depth) {
        CachedObject cobject = createCachedObject(key, object, depth);
        objects.put(key, cobject);
        return cobject;
    }
    
    /**
     * Drains every enqueued reference on each call.
     */
    private void cleanUp() {
        for(WeakReferenceWithKey ref = (WeakReferenceWithKey) refQueue.poll(); ref != null;ref = (WeakReferenceWithKey) refQueue.poll()) {
            // A newer entry put under the same key stays.
            CachedObject cobject = objects.get(ref.getKey());
            if(cobject != null && cobject.ref == ref) {
                objects.remove(ref.getKey());
            }
        }
    }
    
    class CachedObject {
        private String key;
        /**
         * Kept with the entry and can be changed later through setDepth.
         */
        private int depth;
        private WeakReferenceWithKey ref;
        public CachedObject(String key, Object object, int depth) {
            this.key = key;
            this.depth = depth;
            ref = new WeakReferenceWithKey(key, object, refQueue);
        }
        
        public int getDepth() {
            return depth;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public String getKey() {
            return key;
        }
        
        /**
         * Null once the object has been garbage collected.
         */
        public Object getObject() {
            return ref.get();
        }
    }
    
    /**
     * Carries the key so that cleanUp can find the map entry, since an enqueued reference no
     * longer yields its object.
     */
    class WeakReferenceWithKey extends WeakReference {
        private Object key;
        public WeakReferenceWithKey(Object key, Object referent, ReferenceQueue q) {
            super(referent, q);
            this.key = key;
        }
        
        public Object getKey() {
            return key;
        }
    }

}
