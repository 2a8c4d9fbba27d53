/*
 * Holds a single view component in a one-cell grid layout; setView removes any previous view
 * before adding the new one.
 */
package de.bramezo.swing;

import android.view.View;

import de.bramezo.awt.Component;
import de.bramezo.awt.GridLayout;

public class JViewport extends JComponent
{
  private Component view;
  
  public JViewport()
  {
    setLayout(new GridLayout(1, 1, 0, 0));
  }
  
  public void setView(Component comp)
  {
    if(view != null)
    {
      remove(view);
    }
    view = comp;
    add(view);
  }
  
  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
  }

  @Override
  public View getPeer()
  {
    return super.getPeer();
  }

  @Override
  public void doLayout()
  {
    super.doLayout();
  }
  

}
