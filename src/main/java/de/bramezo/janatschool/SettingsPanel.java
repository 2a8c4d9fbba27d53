/*
 * Lets the user pick a difficulty from 2 to 20 and then start one of two modes. The constructor
 * builds the views and preselects the difficulty stored for the current user. Each mode button
 * saves the choice before swapping this panel out of the frame for a RandomTaskPanel. The setting
 * is stored per user under "difficulty.user." plus the configured user name, so user "u1" reads
 * and writes "difficulty.user.u1".
 */
package de.bramezo.janatschool;

import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;
import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.swing.BorderFactory;
import de.bramezo.swing.JButton;
import de.bramezo.swing.JComboBox;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;

public class SettingsPanel extends PartitionedPanel
{
	private JComboBox difficulty;
	private JButton endlessMode;
	private JButton quickMode;
	
	public SettingsPanel()
	{
		super(1);
		Utilities.stopSpeaking();
		createViews();
		Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
		String user = config.getString("user");
		// Falls back to 20, the highest entry in the combo box, when nothing has been saved yet
		// for this user.
		int difficulty = config.getInt("difficulty.user."+user, 20);
		// The int is autoboxed to an Integer, matching the Integer items added in createViews.
		this.difficulty.setSelectedItem(difficulty);
	}

	private void createViews()
	{
		JLabel label = new JLabel(Localize.getString("difficulty.text"));
		add(label);
		difficulty = new JComboBox();
		// Fills the box with the values 2 through 20 inclusive, which is 19 entries.
		for(int i=2;i<=20;i++)
		{
			difficulty.addItem(i);
		}
		add(difficulty, 2, 1, 1);
		endlessMode = new JButton(Localize.getString("endlessMode.text"));
		add(endlessMode, 2, 1, 1);
		endlessMode.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		endlessMode.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// Saving comes before the switch so the chosen difficulty is already stored when
				// the new panel is created.
				saveSettings();
				endlessMode();
			}
		});
		quickMode = new JButton(Localize.getString("quickMode.text"));
		quickMode.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		add(quickMode, 2, 1, 1);
		quickMode.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				saveSettings();
				quickMode();
			}
		});
		add(new SwingAdView());
	}

	/**
	 * Stores the selection as text, for example "7". The constructor reads it back with getInt.
	 */
	protected void saveSettings()
	{
		Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
		String user = config.getString("user");
		config.setString("difficulty.user." + user, "" + difficulty.getSelectedItem());
	}

	/**
	 * Replaces this panel in the enclosing frame's content pane with a RandomTaskPanel built with
	 * no arguments. This requires the panel to sit inside a JFrame, or the cast fails.
	 */
	protected void endlessMode()
	{
		JFrame frame = (JFrame) getTopLevelAncestor();
		frame.getContentPane().remove(this);
		RandomTaskPanel rtp = new RandomTaskPanel();
		frame.getContentPane().add(rtp);	
	}

	protected void quickMode()
	{
		JFrame frame = (JFrame) getTopLevelAncestor();
		frame.getContentPane().remove(this);
		// Same swap as endlessMode, except the RandomTaskPanel is given 10.
		RandomTaskPanel rtp = new RandomTaskPanel(10);
		frame.getContentPane().add(rtp);	
	}

}
