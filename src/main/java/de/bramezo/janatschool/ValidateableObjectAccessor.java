/*
 * Lets a persistence mapping read and write a field that holds a ValidateableObject wrapper as if
 * it held the plain value. The accessor unwraps the value on read and sets and applies it on
 * write. Its reported type is the class named by the "basetype" parameter given to init. If that
 * class cannot be loaded, the stack trace is printed and getType returns null.
 */
package de.bramezo.janatschool;

import de.bramezo.opa.accessors.FieldAccessor;
import de.bramezo.validation.ValidateableObject;

import java.util.Map;

public class ValidateableObjectAccessor extends FieldAccessor 
{
	private Class<?> type;
	
	@Override
	public Class<?> getType() {
		return type;
	}
	
	@Override
	public Object getValue(Object object) {
		ValidateableObject<?> vo = (ValidateableObject<?>) super.getValue(object);
		return vo.getValue();
	}
	
	@Override
	public void setValue(Object object, Object value) {
		@SuppressWarnings("unchecked")
		ValidateableObject<Object> vo = (ValidateableObject<Object>) super.getValue(object);
		vo.setValue(value, false);
		vo.apply();
	}
	
	@Override
	public void init(Class<?> clazz, String attributeName, Map<String, String> params) {
		super.init(clazz, attributeName, params);
		try {
			type = Class.forName(params.get("basetype"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
