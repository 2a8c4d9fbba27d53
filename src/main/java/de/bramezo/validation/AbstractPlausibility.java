/*
 * Base for validation rules that each watch one or more validateable objects and keep one reusable
 * result. Attaching an object links both ways, so a value change on that object calls validate()
 * on this rule. A subclass's validate() then sets the result through one of the setOk to setFatal
 * helpers and calls plausibilityChecked(), which makes every watched object fire a validation
 * event. Each helper copies its matching configured message into the result.
 */
package de.bramezo.validation;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This is the Base-class of each Plausibility-Validation-Method
 *
 */
public abstract class AbstractPlausibility implements Plausibility
{
    private Object context;
    private String errorMessage;
    private String fatalMessage;
    private String infoMessage;
    private String okMessage;
    private String warningMessage;

	/**
	 * One result object serves this rule for its whole life; the set helpers overwrite its type
	 * and message in place, so anyone holding the reference from getResult() sees later outcomes.
	 */
	private final ValidationResult result = new ValidationResult();

    private List<ValidateableObject<?>> vobjects = new ArrayList<ValidateableObject<?>>();

    public AbstractPlausibility(ValidateableObject<?> ... vobjects)
    {
        addValidateableObject(vobjects);
    }

    /**
     * Each object is recorded here and also told to add this rule to its own list, which makes it
     * call validate() on later value changes; adding the same object twice registers it twice on
     * both sides.
     */
    public void addValidateableObject(ValidateableObject<?> ... vobjects)
    {
        for(ValidateableObject<?> vobj : vobjects)
        {
            this.vobjects.add(vobj);
            vobj.addPlausibility(this);
        }
    }

    public Object getContext()
    {
        return context;
    }

    public void setContext(Object context)
    {
        this.context = context;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getFatalMessage()
    {
        return fatalMessage;
    }

    public void setFatalMessage(String fatalMessage)
    {
        this.fatalMessage = fatalMessage;
    }

    public String getInfoMessage()
    {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage)
    {
        this.infoMessage = infoMessage;
    }

    public String getOkMessage()
    {
        return okMessage;
    }

    public void setOkMessage(String okMessage)
    {
        this.okMessage = okMessage;
    }

    public String getWarningMessage()
    {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage)
    {
        this.warningMessage = warningMessage;
    }

    /**
     * Fires a validation event on every watched object in the order they were attached; call it
     * after the result is set so listeners read the new outcome.
     */
    protected void plausibilityChecked()
    {
        int size = vobjects.size();
        for(int i=0; i<size; i++)
            vobjects.get(i).plausibilityChecked();
    }

    protected List<ValidateableObject<?>> getVobjects()
    {
        return vobjects;
    }

    public ValidationResult getResult()
    {
        return result;
    }

    /**
     * The message stays null if setOkMessage was never called; the other four helpers follow the
     * same pattern with their own level and message.
     */
    protected void setOk()
    {
        getResult().setType(ValidationResult.ValidationResultType.OK);
        getResult().setMessage(okMessage);
    }

    protected void setInfo()
    {
        getResult().setType(ValidationResult.ValidationResultType.INFO);
        getResult().setMessage(infoMessage);
    }

    protected void setWarning()
    {
        getResult().setType(ValidationResult.ValidationResultType.WARNING);
        getResult().setMessage(warningMessage);
    }

    protected void setError()
    {
        getResult().setType(ValidationResult.ValidationResultType.ERROR);
        getResult().setMessage(errorMessage);
    }

    protected void setFatal()
    {
        getResult().setType(ValidationResult.ValidationResultType.FATAL);
        getResult().setMessage(fatalMessage);
    }

    /**
     * Passes false as complete, so each object only drops this rule from its list and does not
     * call back into remove(); the list here still holds the objects.
     */
    public void remove()
    {
        int size = vobjects.size();
        for(int i=0; i<size; i++)
            vobjects.get(i).removePlausibility(this, false);
    }
}
