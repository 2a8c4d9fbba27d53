/*
 * Base class that keeps change listeners and sends each of them one event with the attribute name,
 * old value and new value whenever a subclass calls fireAttributeChanged.
 */
package de.bramezo.util;

import java.util.ArrayList;
import java.util.List;

public class AttributedObject
{
  private List<AttributeChangeListener> attributeListeners = new ArrayList<AttributeChangeListener>();
  
  public void addAttributeChangeListener(AttributeChangeListener l)
  {
    // There is no duplicate check: a listener added twice hears each event twice, and one removal
    // takes away only one occurrence.
    attributeListeners.add(l);
  }

  public void removeAttributeChangeListener(AttributeChangeListener l)
  {
    attributeListeners.remove(l);
  }
  
  protected void fireAttributeChanged(String name, Object oldValue, Object newValue)
  {
    AttributeChangeEvent evt = new AttributeChangeEvent(this, name, oldValue, newValue);
    for(int i = 0; i < attributeListeners.size(); i++)
    {
      AttributeChangeListener l = attributeListeners.get(i);
      l.attributeChanged(evt);
    }
  }
}
