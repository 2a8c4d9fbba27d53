/*
 * Holds a typed value, a snapshot of it, and the rules and listeners attached to it. Setting a new
 * value runs validate() on every attached rule and then, unless suppressed, sends an
 * attribute-change event with the old and new values; rules in turn call plausibilityChecked() to
 * send validation events. apply() snapshots the value, and reset() restores the snapshot with the
 * same validate-then-notify sequence. The listener and rule lists are created on first add and are
 * transient, so they are left out when the object is serialized.
 */
package de.bramezo.validation;

import de.bramezo.util.AttributeChangeEvent;
import de.bramezo.util.AttributeChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A Validateable Object holds an Object <T>; whenever the value changes, all attached Plausibilities are validated.
 */
public abstract class AbstractValidateableObject<T> implements ValidateableObject<T>
{
    private transient List<AttributeChangeListener> attributeListener;
    private transient List<Plausibility> plausis;
    private T storedValue;
    private transient List<ValidationListener> validationListener;
    private T value;
   	/**
   	 * setValue uses this to reject any value whose runtime class is neither this type nor a
   	 * subtype of it.
   	 */
   	private transient Class<T> baseType;

	public AbstractValidateableObject(Class<T> baseType)
    {
        this.baseType = baseType;
    }

    public void addPlausibility(Plausibility plausi)
    {
        if(plausis == null)
            plausis = new ArrayList<Plausibility>();
        plausis.add(plausi);
    }

    public void removePlausibility(Plausibility plausi)
    {
        removePlausibility(plausi, true);
    }

    /**
     * With complete true, the rule's own remove() runs and detaches it from every object it
     * watches, this one included, through the false branch; with false, only this object's list
     * changes. Nothing happens while no rule has ever been added.
     */
    public void removePlausibility(Plausibility plausi, boolean complete)
    {
        if(plausis != null)
        {
            if(complete)
                plausi.remove();
            else
                plausis.remove(plausi);
        }
    }

    public void setValue(T value)
    {
       setValue(value, true);
    }

    public void setValue(T value, boolean fireEvents)
    {
        if(value != null)
        {
            if(!getBaseType().isAssignableFrom(value.getClass()))
            {
                throw new IllegalArgumentException("Cannot assign Object of type '" + value.getClass() + "' to " + this.getClass().getName());
            }
        }
    	// Only a real change goes on from here. Null replaced by null, or a value replaced by an
    	// equal one, returns without validating or firing; for example, replacing "a" with a new
    	// String "a" does nothing because equals compares content.
    	if((value == null && this.value != null) || (value != null && !value.equals(this.value)))
        {
            T old = this.value;
           this.value = value;
           // Rules are validated before listeners hear about the change, so a listener can already
           // read the updated results.
           validate();
           if(fireEvents)
           {
               AttributeChangeEvent evt =  new AttributeChangeEvent(this, old, value);
               fireAttributeEvent(evt);
           }
        }
    }

    /**
     * This to Stores the value temporarly
     */
    public void apply()
    {
       	storedValue = value;
    }

    /**
     * to Reset the value to its last applied (stored) value
     */
    public void reset()
    {
    	// The event is built before the value is overwritten, so it carries the current value as
    	// old and the snapshot as new; unlike setValue, reset validates and fires even when the
    	// two are equal.
    	AttributeChangeEvent evt =  new AttributeChangeEvent(this, value, storedValue);
        this.value = storedValue;
        validate();
        fireAttributeEvent(evt);
    }

    public Class<T> getBaseType()
    {
        return baseType;
    }

    public T getValue()
    {
       	return value;
    }

    public T getStoredValue()
    {
        return storedValue;
    }

    /**
     * fires an ValidationEvent
     */
    public void plausibilityChecked()
    { 
        ValidationEvent evt = new ValidationEvent(this);
        fireValidationEvent(evt);
    }

    private void fireValidationEvent(ValidationEvent evt)
    {
        if(validationListener != null)
        {
            for(ValidationListener lis : validationListener)
            {
                lis.validationPerformed(evt);
            }
        }
    }

    private void fireAttributeEvent(AttributeChangeEvent evt)
    {
        if(attributeListener != null)
        {
            for(AttributeChangeListener lis : attributeListener)
            {
                lis.attributeChanged(evt);
            }
        }
    }

    public void addAttributeChangedListener(AttributeChangeListener lis)
    {
        if(attributeListener == null)
            attributeListener = new ArrayList<AttributeChangeListener>();
        attributeListener.add(lis);
    }

    public void removeAttributeChangedListener(AttributeChangeListener lis)
    {
        if(attributeListener != null)
            attributeListener.remove(lis);
    }

    public void addValidationListener(ValidationListener lis)
    {
        if(validationListener  == null)
            validationListener = new ArrayList<ValidationListener>();
        validationListener.add(lis);
    }

    public void removeValidationListener(ValidationListener lis)
    {
        if(validationListener != null)
            validationListener.remove(lis);
    }

    public boolean isNull()
    {
        return value == null;
    }

    public boolean isNotNull()
    {
        return value != null;
    }

    /**
     * returns the most important ValidationResult (among all Plausibilies)
     * @return the most important ValidationResult
     */
    public ValidationResult getMostImportantValidationResult()
    {
        ValidationResult result = ValidationUtilities.getMostImportantValidationResult(this);

		return result;
    }

    /**
     * Returns all plausibilities for this
     * @return a list with plausibilities
     */
    public List<Plausibility> getPlausibilities()
    {
        // Returns null until a first rule is added; ValidationUtilities.getPlausibilities checks
        // for that.
        return plausis;
    }

    private void validate()
    {
        if(plausis != null)
		{
            for(Plausibility plausi : plausis)
            {
            	plausi.validate();
        	}
        }
    }

    public String toString()
    {
        return "ValidateableObject: " + value;
    }
}
