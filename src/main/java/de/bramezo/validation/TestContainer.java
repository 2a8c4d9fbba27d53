/*
 * Sample container with five string fields and a list of child containers, used by the timing run
 * in ValidationUtilities. Its object and container lookups are handed to its own collector, which
 * is registered on this same container. addContainer notifies listeners, so their cached lookups
 * get recomputed.
 */
package de.bramezo.validation;

import de.bramezo.validation.objects.VString;

import java.util.ArrayList;
import java.util.List;

class TestContainer implements ValidateableObjectContainer
{
    private VString name = new VString("HUHU");

    private VString name1 = new VString("HUHU");
    private VString name2 = new VString("HUHU");
    private VString name3 = new VString("HUHU");
    private VString name4 = new VString("HUHU");

    private List<TestContainer> subcontainers = new ArrayList<TestContainer>();
    private ValidateableCollector vcollector = new ValidateableCollector();

    private transient List<ValidateableObjectListener> listeners = new ArrayList<ValidateableObjectListener>();

    /**
     * Field initializers have already created the listener list and the collector at this point,
     * and registering the collector on this container needs both.
     */
    public TestContainer(String name)
    {
        this.name.setValue(name);

		vcollector.addValidateableObjectContainer(this);
    }

    public String toString()
    {
        return "TestContainer '" + name.getValue() + "'";
    }

    /**
     * The event has no old container and a new one, so listeners treat it as an addition.
     */
    public void addContainer(TestContainer cont)
    {
    	subcontainers.add(cont);

    	ValidateableObjectContainerEvent evt = new ValidateableObjectContainerEvent(this, null, cont);

        for(int i=0; i<listeners.size(); i++)
        	listeners.get(i).validateableObjectContainerChanged(evt);
    }

    public List<ValidateableObject<?>> getValidateableObjects() {
    	
        return vcollector.getValidateableObjects();
    }

    public List<ValidateableObjectContainer> getValidateableObjectContainers(boolean recursive)
    {
		return vcollector.getValidateableObjectContainers(recursive);
    }

    public void addValidateableObjectListener(ValidateableObjectListener listener)
    {
        listeners.add(listener);
    }

    public void removeValidateableObjectListener(ValidateableObjectListener listener)
    {
        listeners.remove(listener);
    }
}
