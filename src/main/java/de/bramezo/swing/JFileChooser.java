package de.bramezo.swing;

import de.bramezo.awt.Component;
import de.bramezo.gui.PartitionedPanel;

public class JFileChooser extends JComponent
{
    public static final int APPROVE_OPTION = 1;
    public static final int CANCEL_OPTION = 2;

    private JButton ok;

    /**
     * Builds a dialog with an OPEN button in the SOUTH area and shows it. The ok field is replaced
     * on each call.
     */
    public void showOpenDialog(Component parent, DialogCallback callback)
    {
        JDialog dlg = new JDialog();
        PartitionedPanel buttons = new PartitionedPanel(2);
        buttons.setIndentSize(0);
        dlg.getContentPane().add(buttons, "SOUTH");
        ok = new JButton("OPEN");
        buttons.add(ok);
        dlg.setVisible(true);
    }
}
