/*
 * A push button whose Android peer is a Button subclass created in addNotify. The peer's Android
 * drawing hooks are routed into the component's paint methods, and each routed method's Graphics
 * overload calls back into the Android implementation. So draw(Canvas) runs paint, which calls
 * draw(Graphics) for the standard Button drawing. That drawing's onDraw(Canvas) then runs
 * paintComponent, which also paints the icon.
 */
package de.bramezo.swing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import de.bramezo.awt.ComponentPeer;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Graphics2D;
import de.bramezo.awt.Toolkit;

public class JButton extends AbstractButton
{
    public JButton()
    {
    }

    public JButton(String text)
    {
        this();
        setText(text);
    }

    public JButton(Icon icon)
    {
        this();
        setIcon(icon);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
    }

    @Override
    public void addNotify()
    {
        TextView bt = new MyButton(Toolkit.getDefaultToolkit().getActivity());
        bt.setGravity(Gravity.CENTER);
        setPeer(bt);
    }

    class MyButton extends Button implements ComponentPeer
    {
        public MyButton(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }

        public MyButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public MyButton(Context context)
        {
            // Uses the small button style with no attributes; the UIManager default shape, when
            // one is set, replaces the background.
            super(context, null, android.R.attr.buttonStyleSmall);
            Drawable dr = (Drawable) UIManager.get(UIManager.DEFAULT_BUTTON_SHAPE);
            if(dr != null)
            {
                // A new instance from the constant state, so each button gets its own drawable
                // instead of sharing one object's bounds and state with other views.
                dr = dr.getConstantState().newDrawable();
                setBackgroundDrawable(dr);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // Reports the new size as the measured size, so measurement agrees with the bounds set
            // from outside.
            setMeasuredDimension(w, h);
            super.onSizeChanged(w, h, oldw, oldh);
        }

        public void draw(Canvas canvas)
        {
            // Replaces Android's draw with the component's paint; draw(Graphics) below is the way
            // back to the Button drawing.
            JButton.this.paint(new Graphics2D(canvas));
        }

        public void draw(Graphics g)
        {
            super.draw(g.getCanvas());
        }

        protected void dispatchDraw(Canvas canvas)
        {
            JButton.this.paintChildren(new Graphics2D(canvas));
        }

        public void dispatchDraw(Graphics g)
        {
            super.dispatchDraw(g.getCanvas());
        }

        protected void onDraw(Canvas canvas)
        {
            JButton.this.paintComponent(new Graphics2D(canvas));
        }

        public void onDraw(Graphics g)
        {
            super.onDraw(g.getCanvas());
        }
    }
}
