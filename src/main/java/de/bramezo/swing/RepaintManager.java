/*
 * Batches layout requests. revalidate marks a container and every container nested beneath it,
 * queues them, and posts a task on the main looper that calls doLayout on each queued container in
 * queue order. The queue and the flag are static, so all callers share them. The flag keeps at
 * most one task pending at a time.
 */
package de.bramezo.swing;

import de.bramezo.awt.Component;
import de.bramezo.awt.Container;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class RepaintManager
{
  private static Set<Container> containerToLayout = new HashSet<Container>();
  private static List<Container> containerList = new ArrayList<Container>();
  private static boolean layoutScheduled;
  public static void revalidate(Container container)
  {
    // A depth-first walk with an explicit stack collects all descendants, however deep.
    List<Component> children = new ArrayList<>();
    Stack<Component> comps = new Stack<>();
    Component[] c = container.getComponents();
    int i;
    for (i = 0; i < c.length; i++)
    {
      comps.push(c[i]);
    }
    while(!comps.isEmpty())
    {
      Component comp = comps.pop();
      children.add(comp);
      if(comp instanceof Container)
      {
        Component[] cps = ((Container) comp).getComponents();
        for (i = 0; i < cps.length; i++)
        {
          comps.push(cps[i]);
        }
      }
    }
    // Descendants are removed from the queue and then added again after the container, so a parent
    // lays out before its children; e.g. revalidate(A) while child B is queued turns [B] into [A,
    // B].
    containerList.removeAll(children);
    addContainerToScheduledList(container);
    for (i = 0; i < children.size(); i++)
    {
      Component comp = children.get(i);
      if(comp instanceof Container)
      {
        addContainerToScheduledList((Container) comp);
      }
    }
    if(!layoutScheduled)
    {
      layoutScheduled = true;
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          layoutScheduled = false;
          // The queue is copied and cleared and the flag reset before any layout runs, so a
          // revalidate called from doLayout posts a new task instead of changing this loop.
          Iterator<Container> iter = new ArrayList<Container>(containerList).iterator();
          containerList.clear();
          containerToLayout.clear();
          while(iter.hasNext())
          {
            Container cont = iter.next();
            cont.doLayout();
            iter.remove();
          }
        }
      });
    }
  }
  
  private static void addContainerToScheduledList(Container container)
  {
    // Each container is invalidated as it is queued.
    container.invalidate();
    containerToLayout.add(container);
    containerList.add(container);
  }

}
