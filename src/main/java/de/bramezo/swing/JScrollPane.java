/*
 * Puts a component inside a JViewport and hosts both in a two-dimensional scroll view peer. On
 * layout the viewport gets at least the pane's own size and grows to its preferred size, so larger
 * content extends past the pane.
 */
package de.bramezo.swing;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.bramezo.awt.Component;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Toolkit;

public class JScrollPane extends JComponent
{
  private JViewport viewport = new JViewport();
  
  public JScrollPane(Component comp)
  {
    setLayout(new GridLayout(1, 1,0, 0));
    add(viewport);
    viewport.setView(comp);
  }

  @Override
  public void addNotify()
  {
    setPeer(new TwoDScrollView(Toolkit.getDefaultToolkit().getActivity()));
  }
  
  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
  }
  
  @Override
  public void doLayout()
  {
    super.doLayout();
    Dimension dim = viewport.getPreferredSize();
    // e.g. a viewport preferring 300x100 inside a 200x150 pane is set to 300x150.
    dim.width = dim.width > getWidth() ? dim.width : getWidth();
    dim.height = dim.height > getHeight() ? dim.height : getHeight();
    viewport.setBounds(0, 0, dim.width, dim.height);
  }
  
  @Override
  public void setSize(int width, int height)
  {
    super.setSize(width, height);
  }

  @Override
  protected ViewGroup.LayoutParams getLayoutParams(int x, int y, int w, int h)
  {
    // Children of the scroll peer get FrameLayout parameters of the given size; x and y are not
    // used.
    return new FrameLayout.LayoutParams(w, h);
  }
}
