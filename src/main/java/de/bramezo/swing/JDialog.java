/*
 * A window shown as an Android Dialog, whose content view is the peer of a JPanel content pane.
 * The Dialog is created in addNotify and must exist before the constructor body runs. Visibility
 * and title go straight to the Dialog.
 */
package de.bramezo.swing;

import android.app.Dialog;

import de.bramezo.awt.Container;
import de.bramezo.awt.Toolkit;
import de.bramezo.awt.Window;

public class JDialog extends Window
{
    private Dialog peer;

    private Container contentPane;

    public JDialog()
    {
        contentPane = new JPanel();
        peer.setContentView(contentPane.getPeer());
    }

    public Container getContentPane()
    {
        return contentPane;
    }

    @Override
    public void addNotify()
    {
        peer = new Dialog(Toolkit.getDefaultToolkit().getActivity());
    }

    @Override
    public void setVisible(boolean visible)
    {
        if(visible)
        {
            peer.show();
        }
        else
        {
            peer.hide();
        }
    }

    public void setTitle(String title)
    {
        peer.setTitle(title);
    }

}
