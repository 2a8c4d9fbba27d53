/*
 * Node in a tree of validatable data: it exposes its value holders, its child containers either
 * directly or across the whole subtree, and listener registration for structure changes.
 */
package de.bramezo.validation;

import java.util.List;

public interface ValidateableObjectContainer {

	public List<ValidateableObject<?>> getValidateableObjects();

	public List<ValidateableObjectContainer> getValidateableObjectContainers(boolean recursive);

	public void addValidateableObjectListener(ValidateableObjectListener listener); 

	public void removeValidateableObjectListener(ValidateableObjectListener listener); 
}
