/*
 * Tests validateable values with a plausibility that needs every value set and warns on an empty
 * one. One plausibility spans two values and another covers only the first, so a change to one
 * value revalidates every plausibility on it. The test also checks the ranking of results, the
 * attribute and validation listeners, apply and reset, and removing a plausibility.
 */
package de.bramezo.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.bramezo.util.AttributeChangeEvent;
import de.bramezo.util.AttributeChangeListener;
import de.bramezo.validation.ValidationResult.ValidationResultType;
import de.bramezo.validation.objects.VString;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Validateable objects with plausibilities, results and listeners; apply and reset.
 */
public class ValidateableObjectTest
{
    /** Both values must be set; an empty one is a warning. */
    static class Filled extends AbstractPlausibility
    {
        /**
         * The base constructor links this plausibility to the given values; the messages are the
         * ones reported with an error or a warning.
         */
        Filled(ValidateableObject<?>... vobjects)
        {
            super(vobjects);
            setErrorMessage("missing");
            setWarningMessage("empty");
        }

        public ValidationResult validate()
        {
            // Each run starts from OK; a warning is set only while still OK, so a null value
            // always ends as an error whatever the order of values.
            setOk();
            for(ValidateableObject<?> vobj : getVobjects())
            {
                if(vobj.isNull())
                    setError();
                else if(getResult().getType() == ValidationResultType.OK && "".equals(vobj.getValue()))
                    setWarning();
            }
            plausibilityChecked();
            return getResult();
        }
    }

    @Test
    public void plausibilitiesValidateOnChangeAndResultsRankByType()
    {
        VString first = new VString("a");
        VString second = new VString("b");
        Filled both = new Filled(first, second);
        Filled firstOnly = new Filled(first);
        final List<Object> events = new ArrayList<Object>();
        first.addValidationListener(new ValidationListener()
        {
            public void validationPerformed(ValidationEvent evt)
            {
                events.add(evt.getSource());
            }
        });
        first.addAttributeChangedListener(new AttributeChangeListener()
        {
            public void attributeChanged(AttributeChangeEvent evt)
            {
                events.add(evt.getOldValue() + ">" + evt.getNewValue());
            }
        });

        second.setValue(null);
        // Changing second alone revalidates both, since both covers second.
        assertEquals(ValidationResultType.ERROR, both.getResult().getType());
        assertEquals("missing", both.getResult().getMessage());
        first.setValue("");
        assertEquals(ValidationResultType.WARNING, firstOnly.getResult().getType());
        // The error of the shared plausibility outranks the warning.
        assertSame(both.getResult(), first.getMostImportantValidationResult());
        assertEquals(4, events.size());
        // Setting the value it already has fires no listener and no validation, so the count stays
        // 4.
        first.setValue("");
        assertEquals(4, events.size());

        // apply makes "" the value that reset returns to; resetting from "c" fires the change "c>"
        // and revalidates to a warning.
        first.apply();
        first.setValue("c");
        first.reset();
        assertEquals("", first.getValue());
        assertEquals(ValidationResultType.WARNING, firstOnly.getResult().getType());
        assertEquals("c>", events.get(events.size() - 1));

        // Removing both from first also detaches it from second, which, left with no plausibility,
        // has no result.
        first.removePlausibility(both);
        assertEquals(1, first.getPlausibilities().size());
        assertEquals(0, second.getPlausibilities().size());
        assertNull(second.getMostImportantValidationResult());
    }
}
