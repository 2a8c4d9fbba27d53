/*
 * A mutable pair of a result type and a message, with plain getters and setters and no checks.
 */
package de.bramezo.validation;

/**
 * The outcome of a plausibility check: a type and a message. A plausibility keeps one result and
 * changes it in place.
 */
public class ValidationResult
{
    /**
     * The types from the most to the least important one.
     */
    public enum ValidationResultType
    {
        FATAL, ERROR, WARNING, INFO, OK
    }

    /**
     * A new result starts as OK with a null message until a check sets them.
     */
    private ValidationResultType type = ValidationResultType.OK;
    private String message;

    public ValidationResultType getType()
    {
        return type;
    }

    public void setType(ValidationResultType type)
    {
        this.type = type;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
