/*
 * Keeps itself registered as a listener on root containers and on every container nested under
 * them at registration time. Its change handler attaches to or detaches from only the container
 * that was directly added or removed, not that container's children. Object-level changes are
 * ignored.
 */
package de.bramezo.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationAdapter implements ValidateableObjectListener
{
	private List<ValidateableObjectContainer> roots = new ArrayList<ValidateableObjectContainer>();

    public void addValidateableObjectContainer(ValidateableObjectContainer cont)
    {
		roots.add(cont);
    	
		cont.addValidateableObjectListener(this);

		//Register on all subcontainers as well
		List<ValidateableObjectContainer> list = cont.getValidateableObjectContainers(true);
		for(int i=list.size()-1; i>=0; i--)
    		list.get(i).addValidateableObjectListener(this);
    }
	
    public void removeValidateableObjectContainer(ValidateableObjectContainer cont)
    {
    	roots.remove(cont);

		cont.removeValidateableObjectListener(this);
		// The subtree is fetched from the container itself, so a removed root's nested containers
		// also stop notifying this adapter.
		List<ValidateableObjectContainer> list = cont.getValidateableObjectContainers(true);
		for(int i=list.size()-1; i>=0; i--)
			list.get(i).removeValidateableObjectListener(this);
	}

	public void validateableObjectChanged(ValidateableObjectEvent evt)
    {
    }

	/**
	 * Registers this listener on every newly added container and unregisters it from every removed container
	 */
	public void validateableObjectContainerChanged(ValidateableObjectContainerEvent evt)
	{
		if(evt.isContainerAdded())
		{
	        evt.getNewContainer().addValidateableObjectListener(this);
		}

	    if(evt.isContainerRemoved())
		{
	    	evt.getOldContainer().removeValidateableObjectListener(this);
		}
	}
}
