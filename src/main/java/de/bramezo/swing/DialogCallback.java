/*
 * Called with a dialog and the item selected in it.
 */
package de.bramezo.swing;

public interface DialogCallback
{
    void run(JDialog dlg, Object selected);
}
