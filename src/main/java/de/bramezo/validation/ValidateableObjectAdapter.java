package de.bramezo.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to ValidateableObjectContainers and keeps itself registered on all of their (sub)containers.
 *
 */
public class ValidateableObjectAdapter implements ValidateableObjectListener
{
	/**
	 * Roots keep their registration order. ValidateableCollector scans only the first.
	 */
	protected List<ValidateableObjectContainer> roots = new ArrayList<ValidateableObjectContainer>();

    /**
     * Registers on the container and on every nested container found recursively, so changes deep
     * in the tree reach this listener. Adding the same container twice registers twice.
     */
    public void addValidateableObjectContainer(ValidateableObjectContainer cont)
    {
		roots.add(cont);
    	
		cont.addValidateableObjectListener(this);

		//Register on all subcontainers as well
		List<ValidateableObjectContainer> list = cont.getValidateableObjectContainers(true);
		for(int i=list.size()-1; i>=0; i--)
    		list.get(i).addValidateableObjectListener(this);
    }
	
    /**
     * Mirrors the add: unregisters from the container and all its nested containers.
     */
    public void removeValidateableObjectContainer(ValidateableObjectContainer cont)
    {
    	roots.remove(cont);

		cont.removeValidateableObjectListener(this);
		List<ValidateableObjectContainer> list = cont.getValidateableObjectContainers(true);
		for(int i=list.size()-1; i>=0; i--)
			list.get(i).removeValidateableObjectListener(this);
	}

	public void validateableObjectChanged(ValidateableObjectEvent evt)
    {
    }

	/**
	 * Registers this listener on every newly added container and its nested containers, and
	 * unregisters it from every removed container and its nested containers
	 */
	public void validateableObjectContainerChanged(ValidateableObjectContainerEvent evt)
	{
		if(evt.isContainerAdded())
		{
	        evt.getNewContainer().addValidateableObjectListener(this);
	        for(ValidateableObjectContainer sub : evt.getNewContainer().getValidateableObjectContainers(true))
	        	sub.addValidateableObjectListener(this);
		}

	    if(evt.isContainerRemoved())
		{
	    	evt.getOldContainer().removeValidateableObjectListener(this);
	        for(ValidateableObjectContainer sub : evt.getOldContainer().getValidateableObjectContainers(true))
	        	sub.removeValidateableObjectListener(this);
		}
	}
}
