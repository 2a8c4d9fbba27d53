package de.bramezo.swing;

import de.bramezo.awt.BorderLayout;
import de.bramezo.awt.Component;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;
import de.bramezo.gui.PartitionedPanel;

import java.io.File;
import java.util.Arrays;

public class JFileChooser extends JComponent
{
    public static final int APPROVE_OPTION = 1;
    public static final int CANCEL_OPTION = 2;

    private JButton ok;

    /**
     * Builds a dialog listing the files of the user's home folder by name order, with an OPEN button
     * in the SOUTH area, and shows it. OPEN hands the dialog and the chosen file to the callback
     * and hides the dialog. The ok field is replaced on each call.
     */
    public void showOpenDialog(Component parent, DialogCallback callback)
    {
        JDialog dlg = new JDialog();
        dlg.getContentPane().setLayout(new BorderLayout());
        JComboBox files = new JComboBox();
        File[] list = new File(System.getProperty("user.home")).listFiles(File::isFile);
        // An unreadable folder lists nothing.
        if(list != null)
        {
            Arrays.sort(list);
            for(File file : list)
            {
                files.addItem(file);
            }
        }
        dlg.getContentPane().add(files, "CENTER");
        PartitionedPanel buttons = new PartitionedPanel(2);
        buttons.setIndentSize(0);
        dlg.getContentPane().add(buttons, "SOUTH");
        ok = new JButton("OPEN");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                callback.run(dlg, files.getSelectedItem());
                dlg.setVisible(false);
            }
        });
        buttons.add(ok);
        // The dialog wraps its content pane, which therefore takes its preferred size.
        Dimension size = dlg.getContentPane().getPreferredSize();
        dlg.getContentPane().setSize(size.width, size.height);
        dlg.setVisible(true);
    }
}
