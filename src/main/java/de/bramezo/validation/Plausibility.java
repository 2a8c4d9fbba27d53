package de.bramezo.validation;

public interface Plausibility
{
	Object getContext();

	/**
	 * ValidationUtilities compares these results by type ordinal to pick the most important one.
	 */
	ValidationResult getResult();

	/**
	 * Removes this Plausibility from the list of plausibilities in all related objects
	 *
	 */
	void remove();

	/**
	 * Validate - Here only the ValidationResult will be updated
	 */
	ValidationResult validate();
}
