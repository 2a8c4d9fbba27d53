/*
 * Wraps an Android TextView as a label peer that shows plain or HTML-styled text, with an optional
 * icon painted at its left edge. The text is kept in a field, so it can be set before the peer
 * exists, and addNotify pushes it onto the TextView once that peer is created. The icon is drawn
 * by paintComponent, while left padding on the peer, equal to the icon width plus the gap, moves
 * the text clear of it. The Canvas-based draw hooks hand a Graphics2D to the component's paint
 * methods, and the Graphics overloads reach the TextView's own drawing.
 */
package de.bramezo.swing;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.bramezo.awt.ComponentPeer;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.Font;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Graphics2D;
import de.bramezo.awt.Insets;
import de.bramezo.awt.Toolkit;

public class JLabel extends JComponent implements SwingConstants
{
  private String text;
  private Icon icon;
  /**
   * Pixels between the icon and the text; it is added to the icon width to form the peer's left
   * padding.
   */
  private int iconTextGap = 3;

  public JLabel()
  {
    
  }
  
  public JLabel(Icon icon)
  {  
    this.icon = icon;
    adjustPadding();
  }
  
  public JLabel(String string)
  {
    this.setText(string);
  }

  @Override
  public void addNotify()
  {
    // The TextView peer is created only here, so a setText call before this point just stores the
    // text; the later setText(text) puts that stored text onto the new peer.
    TextView tv = new MyTextView(Toolkit.getDefaultToolkit().getActivity());
    tv.setGravity(Gravity.CENTER_VERTICAL);
    setPeer(tv);
    setText(text);
   
  }

  class MyTextView extends TextView implements ComponentPeer
  {
    public MyTextView(Context context)
    {
      super(context);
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
      paintComponent(new Graphics2D(canvas));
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
  
  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
    // Needs the peer made in addNotify; the cast relies on it being that TextView.
    TextView tv = (TextView) getPeer();
    tv.setTypeface(font.getTypeface());
    // TextView.setTextSize(float) reads the value as scaled pixels.
    tv.setTextSize(font.getSize2D());
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
    if(getPeer() != null)
    {
      TextView tv = (TextView) getPeer();
      // Only text that starts exactly with "<html>" is parsed into styled spans, so
      // "<html><b>Hi</b>" shows a bold "Hi"; anything else, including null, is set as given.
      if(text != null && text.startsWith("<html>"))
      {
        Spanned styled = Html.fromHtml(text);
        tv.setText(styled);
      }
      else
      {
        tv.setText(text);
      }
      tv.invalidate();      
    }
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    View view = getPeer();
    // The result is the peer's measured size, enlarged to the icon's size, plus insets; e.g.
    // measured 40x20, icon 16x24, insets 2 on each side: height 20 becomes 24, width stays 40,
    // giving 44x28.
    view.measure(getWidth(), getHeight());
    Dimension dim = new Dimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    if(icon != null && dim.height < icon.getIconHeight())
    {
      dim.height = icon.getIconHeight();
    }
    if(icon != null && dim.width < icon.getIconWidth())
    {
      dim.width = icon.getIconWidth();
    }
    Insets insets = getInsets();
    if(insets != null)
    {
      dim.width += insets.left + insets.right;
      dim.height += insets.top + insets.bottom;
    }
    return dim;
  }
  
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if(icon != null)
    {
      // Centres the icon vertically, then shifts it by half the difference between top and bottom
      // padding so it follows the text area; e.g. height 30, icon 16, padding top 4 and bottom 0:
      // 15 - 8 - 0 + 2 = 9.
      int y = getHeight() / 2 - icon.getIconHeight() / 2
          - ((TextView) getPeer()).getTotalPaddingBottom() / 2
          + ((TextView) getPeer()).getTotalPaddingTop() / 2;
      // x is 0 because the left padding reserves this space for the icon.
      icon.paintIcon(this, g, 0, y);
    }
  }

  public void setIcon(Icon icon)
  {
    this.icon = icon;
    adjustPadding();
    revalidate();
  }

  private void adjustPadding()
  {
    int pLeft = 0;
    if(icon != null)
    {
      // e.g. a 16-pixel icon with gap 3 gives 19 pixels of left padding; with no icon the padding
      // goes back to 0.
      pLeft = icon.getIconWidth() + iconTextGap;
    }
    // The other three sides are set to 0, which replaces any earlier padding on the peer.
    getPeer().setPadding(pLeft, 0, 0, 0);
  }

  public void setIconTextGap(int iconTextGap)
  {
    this.iconTextGap = iconTextGap;
    adjustPadding();
  }

  public void setHorizontalTextPosition(int textPosition)
  {
    
  }

  public Icon getIcon()
  {
    return icon;
  }

  public int getIconTextGap()
  {
    return iconTextGap;
  }

}
