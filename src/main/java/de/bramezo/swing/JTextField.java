/*
 * Wraps an Android single-line EditText as a text field peer. getText and setText go straight to
 * the peer, so no text is stored here. When the editor reports an action, the peer builds an
 * ActionEvent with an empty command and passes it to each added listener in the order they were
 * added.
 */
package de.bramezo.swing;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import de.bramezo.awt.ComponentPeer;
import de.bramezo.awt.Font;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Graphics2D;
import de.bramezo.awt.Toolkit;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;

import java.util.ArrayList;
import java.util.List;

public class JTextField extends JTextComponent implements SwingConstants
{
  /**
   * Duplicates are allowed; a listener added twice is called twice per action.
   */
  private List<ActionListener> listeners = new ArrayList<ActionListener>(0);
  
  public JTextField()
  {
  }
  
  /**
   * Width in pixels is the character count times the font size, e.g. 10 characters at size 14 give
   * 140. A peer must already exist here.
   */
  public JTextField(int widthCharacters)
  {
    TextView tv = (TextView) getPeer();
    tv.setWidth((int)(widthCharacters * getFont().getSize2D()));
  }
  
  public JTextField(String string)
  {
    // setText writes only to an existing peer, so with no peer the string is not kept.
    this.setText(string);
  }

  @Override
  public void addNotify()
  {
    EditText tv = new MyEditText(Toolkit.getDefaultToolkit().getActivity());
    tv.setGravity(Gravity.CENTER_VERTICAL);
    setPeer(tv);
  }
  class MyEditText extends EditText implements ComponentPeer, TextView.OnEditorActionListener
  {
    public MyEditText(Context context)
    {
      super(context);
      // A single-line field does not take newlines, so the enter key raises an editor action.
      setSingleLine();
      setOnEditorActionListener(this);
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
      setMeasuredDimension(w, h);
      super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      fireActionPerformed(new ActionEvent(JTextField.this, ""));
      // Returning true marks the action as handled, so the default editor action does not run.
      return true;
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
  public void setFont(Font font)
  {
    super.setFont(font);
    TextView tv = (TextView) getPeer();
    tv.setTypeface(font.getTypeface());
    tv.setTextSize(font.getSize2D());
  }

  public String getText()
  {
    TextView tv = (TextView) getPeer();
    // Needs a peer; copies the editable contents into a String.
    return tv.getText().toString();
  }

  public void setText(String text)
  {
    if(getPeer() != null)
    {
      TextView tv = (TextView) getPeer();
      tv.setText(text);
      tv.invalidate();      
    }
  }
  
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
  }

  public void addActionListener(ActionListener l)
  {
    listeners.add(l);
  }
  protected void fireActionPerformed(ActionEvent evt)
  {
    // The size is read again on each pass, so a listener added during dispatch is also called in
    // the same round.
    for(int i=0; i < listeners.size(); i++)
    {
      ActionListener lis = listeners.get(i);
      lis.actionPerformed(evt);
    }
  }

}
