/*
 * Base for buttons backed by an Android Button peer. The button registers itself as the peer's
 * click listener and turns each click into an ActionEvent carrying the current action command.
 * Listeners get that event in the order they were added. Text and font are pushed straight to the
 * peer as a TextView. The icon is not drawn by Android but painted in paintComponent, while a
 * transparent left compound drawable reserves its space.
 */
package de.bramezo.swing;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.bramezo.awt.Font;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractButton extends JComponent implements View.OnClickListener
{
    protected Icon icon;
    private String text;
    private List<ActionListener> listeners = new ArrayList<ActionListener>(0);
    private String actionCommand;

    public AbstractButton()
    {
        // The peer must already exist when this constructor body runs.
        getPeer().setOnClickListener(this);
    }

    public Icon getIcon()
    {
        return icon;
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // The peer is treated as a TextView, and the font size goes in through setTextSize(float),
        // which uses scaled pixels.
        TextView tv = (TextView) getPeer();
        tv.setTypeface(font.getTypeface());
        tv.setTextSize(font.getSize2D());
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if(icon != null)
        {
            // With text, the icon sits 10 pixels from the left; without text it is centered, so a
            // width of 100 and an icon 20 wide give x = 40.
            int x = 10;
            if(getText() == null)
            {
                x = getWidth()/2-icon.getIconWidth()/2;
            }
            // Centers vertically, then corrects by half the padding difference: height 40, icon
            // 16, top padding 8 and bottom padding 4 give 20-8-2+4 = 14.
            int y = getHeight()/2-icon.getIconHeight()/2 - ((TextView)getPeer()).getTotalPaddingBottom()/2 + ((TextView)getPeer()).getTotalPaddingTop()/2;
            icon.paintIcon(this, g, x, y);
        }
    }

    /**
     * Empty, so JComponent's AbsoluteLayout peer is not created here; JButton creates its Button
     * peer in its own addNotify.
     */
    @Override
    public void addNotify()
    {
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
        Button bt = (Button) getPeer();
        Drawable dr = null;
        if(icon != null)
        {
            // This transparent placeholder only reserves room left of the text for the icon
            // painted later, and its bounds start 5 pixels left of the drawable origin. A null
            // icon clears it.
            dr = new ColorDrawable(Color.TRANSPARENT);
            dr.setBounds(-5, 0, icon.getIconWidth(), icon.getIconHeight());
        }
        bt.setCompoundDrawables(dr, null, null, null);
    }

    public Object getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        TextView tv = (TextView) getPeer();
        // Only text starting exactly with "<html>" is parsed as markup; anything else, including
        // null, is shown as it is.
        if(text != null && text.startsWith("<html>"))
        {
            Spanned styled = Html.fromHtml(text);
            tv.setText(styled);
        }
        else
        {
            tv.setText(text);
        }
    }

    public void setActionCommand(String string)
    {
        actionCommand = string;
    }

    public String getActionCommand()
    {
        return actionCommand;
    }

    public void addActionListener(ActionListener l)
    {
        listeners.add(l);
    }

    protected void fireActionPerformed(ActionEvent evt)
    {
        // An indexed loop in the order listeners were added; a listener added twice runs twice.
        for(int i=0;i< listeners.size();i++)
        {
            ActionListener lis = listeners.get(i);
            lis.actionPerformed(evt);
        }
    }

    public void onClick(View v)
    {
        // The command is read at click time, so a later setActionCommand applies to the next
        // click; it may be null.
        fireActionPerformed(new ActionEvent(this, actionCommand));
    }
}
