/*
 * Wraps Android's horizontal ProgressBar as a peer. Maximum and value are read from and written to
 * that peer, while the minimum is fixed at zero. An optional string is kept in a field and drawn
 * centred over the bar by paintComponent. The peer exists only after addNotify, so the maximum and
 * value accessors need it created first.
 */
package de.bramezo.swing;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ProgressBar;

import de.bramezo.awt.ComponentPeer;
import de.bramezo.awt.FontMetrics;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Graphics2D;
import de.bramezo.awt.RenderingHints;
import de.bramezo.awt.Toolkit;

public class JProgressBar extends JComponent implements SwingConstants
{
  private String text;

  @Override
  public void addNotify()
  {
    setPeer(new SDProgressBar(Toolkit.getDefaultToolkit().getActivity()));
  }


  class SDProgressBar extends ProgressBar implements ComponentPeer
  {
    public SDProgressBar(Context context)
    {
      // The horizontal style attribute gives a determinate bar rather than a spinning indicator.
      super(context, null, android.R.attr.progressBarStyleHorizontal);
      setMax(100);
      setIndeterminate(false);
      // The bar starts at 30 out of 100 until setValue changes it.
      setProgress(30);
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
      setMeasuredDimension(w, h);
      super.onSizeChanged(w, h, oldw, oldh);
    }
    
    public void draw(Canvas canvas)
    {
      paint(new Graphics2D(canvas));
    }
    
    public void draw(Graphics g)
    {
      super.draw(g.getCanvas());
    }
    
    protected void	dispatchDraw(Canvas canvas)
    {
      paintChildren(new Graphics2D(canvas));
    }
    
    public void dispatchDraw(Graphics g)
    {
      super.dispatchDraw(g.getCanvas());
    }
    
    protected void	onDraw(Canvas canvas)
    {
      paintComponent(new Graphics2D(canvas, JProgressBar.this));
    }
    
    public void onDraw(Graphics g)
    {
      super.onDraw(g.getCanvas());
    }
  }

  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
  }

  public void setMinimum(int min)
  {
    
  }

  public int getMaximum()
  {
    ProgressBar view = (ProgressBar) getPeer();
    return view.getMax();
  }

  public int getValue()
  {
    ProgressBar view = (ProgressBar) getPeer();
    return view.getProgress();
  }

  public int getMinimum()
  {
    // Fixed at 0; setMinimum ignores its argument.
    return 0;
  }

  public void setMaximum(int max)
  {
    ProgressBar view = (ProgressBar) getPeer();
    view.setMax(max);
  }

  public void setValue(int value)
  {
    ProgressBar view = (ProgressBar) getPeer();
    view.setProgress(value);
  }

  public void setString(String text)
  {
    // Only stored; the new string appears on the next paint, since no redraw is requested here.
    this.text = text;
  }

  public String getString()
  {
    return text;
  }

  public void setStringPainted(boolean b)
  {
    
  }

  @Override
  public void doLayout()
  {
    
  }
  
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // Metrics come from the Graphics passed in, so the width used for centring matches the font
    // that draws the string.
    FontMetrics fm = g.getFontMetrics();
    if(text != null)
    {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // x is half the width minus half the string width, and the baseline is half the height plus
      // half the font size minus 2; e.g. width 200 and string width 50 give x 75, height 20 and
      // font 14 give baseline 15.
      g.drawString(text, getWidth() / 2 - fm.stringWidth(text) / 2, 
          (int)(getHeight() / 2 + getFont().getSize2D() / 2) - 2);
    }
  }

}
