/*
 * A top-level window whose single-cell GridLayout makes one JPanel content pane fill it. Both
 * constructors set this up, and one also passes an Activity to the superclass. The title is set on
 * the toolkit's default activity.
 */
package de.bramezo.swing;

import android.app.Activity;

import de.bramezo.awt.Container;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Toolkit;
import de.bramezo.awt.Window;

public class JFrame extends Window
{
    private Container contentPane;

    public JFrame(Activity context)
    {
        super(context);
        setLayout(new GridLayout(1, 1));
        contentPane = new JPanel();
        add(contentPane);
    }

    public JFrame()
    {
        setLayout(new GridLayout(1, 1));
        contentPane = new JPanel();
        add(contentPane);
    }

    public Container getContentPane()
    {
        return contentPane;
    }

    public void setTitle(String title)
    {
        Toolkit.getDefaultToolkit().getActivity().setTitle(title);
    }
}
