/*
 * A single callback that receives the event of each plausibility check that was run.
 */
package de.bramezo.validation;

/**
 * Is told when a plausibility of a ValidateableObject has been checked.
 */
public interface ValidationListener
{
    public void validationPerformed(ValidationEvent evt);
}
