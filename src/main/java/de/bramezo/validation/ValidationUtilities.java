/*
 * Static helpers that gather value holders, containers and rules by reflecting over a container's
 * fields, pick the most severe result, and snapshot or detach objects in bulk. Object lookup reads
 * fields typed as ValidateableObject and, when recursive, asks each direct child container for its
 * own objects. Container lookup reads container fields and the container elements of List or VList
 * fields, then descends into each child. main builds a chain of test containers and times repeated
 * lookups.
 */
package de.bramezo.validation;

import de.bramezo.util.Utilities;
import de.bramezo.validation.objects.VList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of things which are useful for validation
 */
public class ValidationUtilities
{
    /**
     * Returns the result with the lowest type ordinal among all plausibilities of the given objects,
     * or null if there are none.
     */
    public static ValidationResult getMostImportantValidationResult(ValidateableObject<?> ... vobjects)
    {
        ValidationResult result = null;

        List<Plausibility> plausis = getPlausibilities(vobjects);
        for(Plausibility plausi : plausis)
        {
        	ValidationResult res = plausi.getResult();
            // A lower ordinal counts as more important, and ties keep the earlier result; for
            // example, ordinals 2, 0, 0 yield the first 0.
            if(result == null || res.getType().ordinal() < result.getType().ordinal())
            {
	            result = res;
            }
        }

        return result;
    }

    /**
     * Stores the current value of every ValidateableObject of the container, so it can be restored.
     * @param cont
     */
    public static void applyValidateableObjects(ValidateableObjectContainer cont)
    {
    	List<ValidateableObject<? extends Object>> list = cont.getValidateableObjects();
        for(int i=0; i<list.size(); i++)
        	list.get(i).apply();
    }

    /**
     * Fields come from Utilities.getDeclaredFields on the runtime class of vcont; any reflection
     * failure is rethrown wrapped in a RuntimeException.
     */
    public static List<ValidateableObject<? extends Object>> getValidateableObjects(ValidateableObjectContainer vcont, boolean recursiv)
    {
        List<ValidateableObject<? extends Object>> objects = new ArrayList<ValidateableObject<? extends Object>>();

        try
        {
            List<Field> fields = Utilities.getDeclaredFields(vcont.getClass());

            for(Field field : fields)
            {
                if(ValidateableObject.class.isAssignableFrom(field.getType()))
                {
                	// Private fields need access switched on before Field.get can read them.
                	if(!field.isAccessible())
	                    field.setAccessible(true);

                	ValidateableObject<?> vobj = (ValidateableObject<?>)field.get(vcont);

                    objects.add(vobj);
                }
            }

            if(recursiv)
            {
            	// Only direct children are asked here; deeper levels come from each child's own
            	// getValidateableObjects, which for TestContainer is recursive itself.
            	List<ValidateableObjectContainer> containers = vcont.getValidateableObjectContainers(false);

            	for(int i=0; i<containers.size(); i++)
	            	objects.addAll(containers.get(i).getValidateableObjects());
            }
        }
        catch(Exception ex)
        {
            throw new RuntimeException("Unable to get ValidateableObjects", ex);
        }

        return objects;
    }

    /**
     * Finds and returns all plausibilities which belongs to the given ValidateableObjects
     * @param vobjects
     * @return List of Plausibilities
     */
    public static List<Plausibility> getPlausibilities(ValidateableObject<?> ... vobjects)
    {
        List<Plausibility> plausis = new ArrayList<Plausibility>();

        for(ValidateableObject<?> vobj : vobjects)
        {
        	List<Plausibility> pl = vobj.getPlausibilities();
            if(pl != null)
                plausis.addAll(pl);
        }

        return plausis;
    }

    public static List<Plausibility> getPlausibilities(List<ValidateableObject<?>>vobjects)
    {
        List<Plausibility> plausis = new ArrayList<Plausibility>();

        for(ValidateableObject<?> vobj : vobjects)
        {
        	List<Plausibility> pl = vobj.getPlausibilities();
            if(pl != null)
                plausis.addAll(pl);
        }

        return plausis;
    }

    /**
     * Rules are first collected into a separate list, so remove() shrinking each object's rule
     * list does not disturb this loop.
     */
    public static void removeAllPlausibilities(ValidateableObjectContainer vcontainer)
    {
        List<ValidateableObject<?>> vobjects = vcontainer.getValidateableObjects();
        List<Plausibility> plausis = getPlausibilities(vobjects);
        int size = plausis.size();
        for(int i=0; i<size; i++)
            plausis.get(i).remove();
    }

    public static void main(String [] args)
    {
        // Builds a chain of 21 containers named A through U, each holding the next; every
        // addContainer event clears the caches of the collectors listening on the parent.
        char c = 'A';
        TestContainer cont = new TestContainer(""+c);
		TestContainer root = cont;
		
		for(int i=0; i<20; i++)
        {
            c++;
            TestContainer cont2 = new TestContainer(""+c);
            cont.addContainer(cont2);
            cont = cont2;
        }

        long start = System.currentTimeMillis();

        // After the first call, the root's collector returns its cached list, so this loop
        // measures cached lookups.
        for(int i=0; i<1000000; i++)
        {
			root.getValidateableObjects();
		}

        long end = System.currentTimeMillis();

        System.out.println("Time used: " + (end-start));

        System.out.println(root.getValidateableObjects());
        System.out.println(root.getValidateableObjectContainers(true));
    }

    public static List<ValidateableObjectContainer> getValidateableObjectContainers(ValidateableObjectContainer vcont, boolean recursive, List<ValidateableObjectContainer> ignoredContainers)
    {
       List<ValidateableObjectContainer> objects = new ArrayList<ValidateableObjectContainer>();

        try
        {
            List<Field> fields = Utilities.getDeclaredFields(vcont.getClass());

            for(Field field : fields)
            {
            	// List and VList fields contribute only their elements that are containers; other
            	// elements, such as listeners, are skipped.
            	if(ValidateableObjectContainer.class.isAssignableFrom(field.getType()))
                {
                	if(!field.isAccessible())
	                    field.setAccessible(true);

                	ValidateableObjectContainer container = (ValidateableObjectContainer)field.get(vcont);

                    objects.add(container);
                }
            	else if(List.class.isAssignableFrom(field.getType()))
            	{
                	if(!field.isAccessible())
	                    field.setAccessible(true);

                	List<?> list = (List<?>)field.get(vcont);

            		for(int i=0; list != null && i<list.size(); i++)
            		{
            			if(list.get(i) instanceof ValidateableObjectContainer)
            				objects.add((ValidateableObjectContainer)list.get(i));
            		}
            	}
            	else if(VList.class.isAssignableFrom(field.getType()))
            	{
                	if(!field.isAccessible())
	                    field.setAccessible(true);

                	VList<?> list = (VList<?>)field.get(vcont);

            		for(int i=0; list != null && i<list.size(); i++)
            		{
            			if(list.get(i) instanceof ValidateableObjectContainer)
            				objects.add((ValidateableObjectContainer)list.get(i));
            		}
            	}
            }
        }
        catch(Exception ex)
        {
            throw new RuntimeException("Unable to get ValidateableObjectContainers", ex);
        }

        // Ignored containers are removed only from this level's direct results, and only the first
        // occurrence of each.
        for(int i=0; i<ignoredContainers.size(); i++)
        	objects.remove(ignoredContainers.get(i));

        if(recursive)
        {
        	// Walks the original children from the end while appending their subtrees, so the
        	// appended entries sit above i and are not expanded again; for example, A holding B,
        	// and B holding C, gives [B] and then [B, C].
        	for(int i=objects.size()-1; i>=0; i--)
	            objects.addAll(objects.get(i).getValidateableObjectContainers(true));
        }

        return objects;
    }
	
}
