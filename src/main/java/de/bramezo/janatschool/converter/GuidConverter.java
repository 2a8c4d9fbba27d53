/*
 * Maps GUID values to their string form for storage and parses them back, with null kept as null
 * in both directions.
 */
package de.bramezo.janatschool.converter;

import de.bramezo.opa.AbstractConverter;
import de.bramezo.util.GUID;

public class GuidConverter extends AbstractConverter 
{
	@Override
	public Object fromObject(Object object) {
		GUID guid = (GUID) object;
		String sguid = null;
		if(guid != null) {
			sguid = guid.toString();
		}
		return sguid;
	}
	
	@Override
	public Object toObject(Object object) {
		 return object!=null?GUID.fromString((String)object):null;
	}

}
