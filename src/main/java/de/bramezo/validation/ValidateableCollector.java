/*
 * Caches the validateable objects and containers reached from its first registered root. It builds
 * each list on the first request and drops all caches whenever a watched container reports a
 * change.
 */
package de.bramezo.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidateableCollector extends ValidateableObjectAdapter
{
    /**
     * Passed to ValidationUtilities, which removes these from the root's direct container list
     * before descending.
     */
    private List<ValidateableObjectContainer> ignoredContainers = new ArrayList<ValidateableObjectContainer>();
    private List<ValidateableObjectContainer> recursiveVcontainers;
    private List<ValidateableObjectContainer> vcontainers;
    private List<ValidateableObject<?>> vobjects;

    public void addIgnoredContainer(ValidateableObjectContainer cont)
    {
    	ignoredContainers.add(cont);
    }

    public void validateableObjectContainerChanged(ValidateableObjectContainerEvent evt)
    {
    	// The adapter part first registers this listener on the added container and its nested
    	// containers, so later changes deeper down also reach this collector.
    	super.validateableObjectContainerChanged(evt);

        //All Containers / Objects have to be recalculated
    	vobjects = null;
    	vcontainers = null;
		recursiveVcontainers = null;
    }

	public List<ValidateableObject<?>> getValidateableObjects() {
    	// Needs a registered root, since roots.get(0) throws IndexOutOfBoundsException when there
    	// is none.
    	if(vobjects == null)
    		vobjects = ValidationUtilities.getValidateableObjects(roots.get(0), true);

    	return vobjects;
    }

    public List<ValidateableObjectContainer> getValidateableObjectContainers(boolean recursive)
    {
		List<ValidateableObjectContainer> containers;
		// The deep and direct container lists are cached in separate fields because their contents
		// differ.
		if(recursive)
    	{
    		if(this.recursiveVcontainers == null)
				this.recursiveVcontainers = ValidationUtilities.getValidateableObjectContainers(roots.get(0), true, ignoredContainers);

			containers = this.recursiveVcontainers;
	   	}
		else
		{
			if(vcontainers == null)
				vcontainers = ValidationUtilities.getValidateableObjectContainers(roots.get(0), false, ignoredContainers);

			containers = vcontainers;
		}
		return containers;
    }
}
