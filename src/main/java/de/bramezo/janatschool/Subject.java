/*
 * Named subject with an optional parent. toString shows at most one parent level, for example
 * "Math -> Fractions".
 */
package de.bramezo.janatschool;

import de.bramezo.util.GUID;

public class Subject
{
	private GUID id = new GUID();
	private String name;
	private Subject parent;

	public GUID getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Subject getParent()
	{
		return parent;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setParent(Subject parent)
	{
		this.parent = parent;
	}
	
	public String toString()
	{
		return getParent() == null ? getName() : getParent().getName() + " -> " + getName();
	}
	
}
