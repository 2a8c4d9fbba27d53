package de.bramezo.validation;

import de.bramezo.util.AttributeChangeListener;

import java.util.List;

/**
 * A simple object holding a value.
 */
public interface ValidateableObject <T>
{
	public void addAttributeChangedListener(AttributeChangeListener lis);

	public void addPlausibility(Plausibility plausi);

	public void addValidationListener(ValidationListener lis);

	public void apply();

	public Class<T> getBaseType();

	/**
	 * returns the most important ValidationResult (among all Plausibilies)
	 * @return the most important ValidationResult
	 */
	public ValidationResult getMostImportantValidationResult();

	/**
	 * Returns all plausibilities for this
	 * @return a list with plausibilities
	 */
	public List<Plausibility> getPlausibilities();

	public T getStoredValue();

	public T getValue();

	public boolean isNotNull();

	public boolean isNull();

	/**
	 * Called after a plausibility has checked, to notify validation listeners.
	 */
	public void plausibilityChecked();

	public void removeAttributeChangedListener(AttributeChangeListener lis);

    public void removePlausibility(Plausibility plausi);

	/**
	 * In AbstractValidateableObject, true removes the plausibility from all its objects via
	 * Plausibility.remove(), and false from this object only.
	 */
	public void removePlausibility(Plausibility plausi, boolean complete);

	public void removeValidationListener(ValidationListener lis);

	public void reset();

	public void setValue(T value);

	/**
	 * false still stores and validates the value but skips attribute listeners.
	 */
	public void setValue(T value, boolean addAttributeChangedEvent);
}
