/*
 * Checks that a subclass reporting a change through fireAttributeChanged reaches a registered
 * listener with its source, name, old value and new value, and that the listener hears nothing
 * once it has been removed.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AttributedObjectTest
{
	static class Person extends AttributedObject
	{
		String name = "Ann";

		void setName(String name)
		{
			// The old value has to be read before the field is overwritten, or the event would
			// carry the new value twice.
			String old = this.name;
			this.name = name;
			fireAttributeChanged("name", old, name);
		}
	}

	@Test
	public void listenersHearChangesUntilRemoved()
	{
		final Person person = new Person();
		final List<String> heard = new ArrayList<String>();
		AttributeChangeListener listener = new AttributeChangeListener()
		{
			public void attributeChanged(AttributeChangeEvent evt)
			{
				heard.add((evt.getSource() == person) + " " + evt.getName() + " " + evt.getOldValue() + "->" + evt.getNewValue());
			}
		};
		person.addAttributeChangeListener(listener);
		person.setName("Bo");
		person.removeAttributeChangeListener(listener);
		person.setName("Cy");
		// Only the change made while the listener was registered is recorded; the change to "Cy"
		// is not.
		assertEquals("[true name Ann->Bo]", heard.toString());
	}
}
