/*
 * Runs a quiz session: it draws random tasks from Utilities, shows each in the panel that matches
 * its type, and counts tasks and failures through the TaskListener callbacks. After every tenth
 * task, and when the maxTasks limit is reached, it replaces the task with a results view showing
 * failures, task count and a time figure. The results button either starts the next block or
 * returns to a SettingsPanel. A speaker icon toggles reading task text aloud, and the ads layout
 * is hidden while a task shows and made visible on the results view.
 */
package de.bramezo.janatschool;

import android.view.View;
import android.widget.LinearLayout;

import de.bramezo.awt.BorderLayout;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Image;
import de.bramezo.awt.Toolkit;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.ActionListener;
import de.bramezo.awt.event.MouseAdapter;
import de.bramezo.awt.event.MouseEvent;
import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.imageio.ImageIO;
import de.bramezo.janatschool.math.BasicMathTask;
import de.bramezo.janatschool.math.BasicMathTaskPanel;
import de.bramezo.janatschool.multiplechoice.MultipleChoiceTask;
import de.bramezo.janatschool.multiplechoice.MultipleChoiceTaskPanel;
import de.bramezo.janatschool.order.OrderElementsTask;
import de.bramezo.janatschool.order.OrderElementsTaskPanel;
import de.bramezo.janatschool.showonimage.ShowOnImageTask;
import de.bramezo.janatschool.showonimage.ShowOnImageTaskPanel;
import de.bramezo.swing.BorderFactory;
import de.bramezo.swing.ImageIcon;
import de.bramezo.swing.JButton;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;
import de.bramezo.swing.JPanel;
import de.bramezo.swing.JScrollPane;
import de.bramezo.swing.SwingUtilities;

import java.io.IOException;

public class RandomTaskPanel extends JPanel implements TaskListener
{
    public static final String ID = "de.bramezo.janatschool.RandomTaskEditor";

    /**
     * Interval for intermediate results: taskFinished shows them whenever taskCount is a multiple
     * of this, for example after tasks 10, 20 and 30.
     */
    private static final int MAX_TASKS_UNTIL_RESULTS = 10;

    private static Image speakerOff;
    private static Image speakerOn;

    /**
     * Static, so the choice carries across panels; the constructor reloads it from configuration.
     */
    private static boolean isSpeakerOn = true;

    private int failCount;
    private int taskCount;

    private int maxTasks;

    private AbstractTaskPanel currentTaskPanel;

    private JLabel speaker;
    private JPanel content;
    private JScrollPane scrollPane;

    /**
     * Start of the current block; totalTime adds the span up to each results view, and the
     * continue button resets this, so time spent on the results view is not counted.
     */
    private long startTime = System.currentTimeMillis();
    private long totalTime;

    public RandomTaskPanel(int maxTasks)
    {
        // Read back with getBoolean from the "true" or "false" string that the speaker listener
        // stores under "speakerOn".
        isSpeakerOn = ConfigurationFactory.getInstance().getConfiguration("application").getBoolean("speakerOn", true);
        try
        {
            // On IOException the icons keep whatever static values they held before.
            speakerOn = ImageIO.read(RandomTaskPanel.class.getResource("/res/drawable/speaker_on.png"));
            speakerOff = ImageIO.read(RandomTaskPanel.class.getResource("/res/drawable/speaker_off.png"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        this.maxTasks = maxTasks;
        // createViews must run before nextTask, which fills the content panel that createViews
        // builds.
        createViews();
        nextTask();
    }

    public RandomTaskPanel()
    {
        // With Integer.MAX_VALUE as the limit, results appear after every MAX_TASKS_UNTIL_RESULTS
        // tasks and the continue button keeps the session going.
        this(Integer.MAX_VALUE);
    }

    @Override
    public void doLayout()
    {
        super.doLayout();
    }

    private void nextTask()
    {
        Utilities.stopSpeaking();
        ((LinearLayout)Toolkit.getDefaultToolkit().getActivity().findViewById(R.id.ads)).setVisibility(View.INVISIBLE);
        Task task = Utilities.getRandomTask();
        AbstractTaskPanel taskPanel = null;

        // The type checks are independent, so a task matching several types ends with the panel of
        // the last match.
        if (task instanceof MultipleChoiceTask)
        {
            taskPanel = new MultipleChoiceTaskPanel(task);
            taskPanel.addTaskListener(this);
        }
        if (task instanceof ShowOnImageTask)
        {
            taskPanel = new ShowOnImageTaskPanel((ShowOnImageTask) task);
            taskPanel.addTaskListener(this);
        }
        if (task instanceof OrderElementsTask)
        {
            taskPanel = new OrderElementsTaskPanel(task);
            taskPanel.addTaskListener(this);
        }
        if (task instanceof BasicMathTask)
        {
            taskPanel = new BasicMathTaskPanel((BasicMathTask) task);
            taskPanel.addTaskListener(this);
        }
        // The previous panel stops reporting to this panel before the new one takes over.
        if (currentTaskPanel != null)
        {
            currentTaskPanel.removeTaskListener(this);
        }
        if (taskPanel != null)
        {
            removeAll();
            // The content panel is wrapped in a new scroll pane because showResults adds it
            // directly to this panel.
            scrollPane = new JScrollPane(content);
            content.removeAll();
            if(isSpeakerOn)
            {
                speaker = new JLabel(new ImageIcon(speakerOn));
            }
            else
            {
                speaker = new JLabel(new ImageIcon(speakerOff));
            }
            final AbstractTaskPanel tPanel = taskPanel;
            speaker.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent evt)
                {
                    super.mouseClicked(evt);
                    // Clicking toggles speech: turning it off stops any reading, turning it on
                    // reads the current task at once, and the new state is written to
                    // configuration.
                    if(isSpeakerOn)
                    {
                        speaker.setIcon(new ImageIcon(speakerOff));
                        Utilities.stopSpeaking();
                    }
                    else
                    {
                        speaker.setIcon(new ImageIcon(speakerOn));
                        tPanel.readText();
                    }
                    isSpeakerOn = !isSpeakerOn;
                    Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
                    config.setString("speakerOn", ""+isSpeakerOn);
                }
            });
            content.add(taskPanel, "CENTER");
            content.add(speaker);
            currentTaskPanel = taskPanel;
            add(scrollPane);
            revalidate();
            if(isSpeakerOn)
                taskPanel.readText();
            // taskCount counts shown tasks, so taskFinished sees a count that includes the task
            // just finished.
            taskCount++;
        }
        else if (task != null)
        {
            // A task whose type has no panel is skipped by drawing another; this recurses until a
            // supported task or null comes back.
            nextTask();
        }
        else
        {
            // No task to draw: back to the settings once this panel is in its frame.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    returnToSettings();
                }
            });
        }
    }

    private void createViews()
    {
        setLayout(new GridLayout(1, 1, 0, 0));

        content = new JPanel()
        {
            @Override
            public void doLayout()
            {
                super.doLayout();
                // Keep the speaker icon in the top right corner
                Dimension size = getSize();
                // speaker is set only in nextTask when it shows a task; without one there is none
                // to place.
                if (speaker == null)
                {
                    return;
                }
                Dimension dim = speaker.getPreferredSize();
                // Example: content 800 wide and a speaker preferred size of 64x64 give bounds
                // x=736, y=0, 64 by 64.
                speaker.setBounds(size.width - dim.width, 0, dim.width, dim.height);
            }
        };
        content.setLayout(new BorderLayout());

        scrollPane = new JScrollPane(content);
        add(scrollPane);
    }

    @Override
    public void taskFinished(TaskEvent event)
    {
        // Checked in order, so reaching maxTasks ends the session with final results even when the
        // count is also a multiple of ten; for example, maxTasks 25 shows results after 10 and 20
        // and ends after 25.
        if (taskCount >= maxTasks)
        {
            long end = System.currentTimeMillis();
            totalTime += end - startTime;
            showResults(true);
        }
        else if (taskCount % MAX_TASKS_UNTIL_RESULTS == 0)
        {
            long end = System.currentTimeMillis();
            totalTime += end - startTime;
            showResults(false);
        }
        else
        {
            nextTask();
        }
    }

    private void returnToSettings()
    {
        // The top-level ancestor is cast to JFrame, so this panel must already sit inside one; the
        // new SettingsPanel takes its place.
        JFrame frame = (JFrame) getTopLevelAncestor();
        frame.getContentPane().remove(this);
        SettingsPanel sp = new SettingsPanel();
        frame.getContentPane().add(sp);
    }

    private void showResults(final boolean exit)
    {
        Utilities.stopSpeaking();
        if (currentTaskPanel != null)
        {
            currentTaskPanel.removeTaskListener(this);
            content.removeAll();
        }
        // Two columns, so each row pairs a caption label with its value.
        final PartitionedPanel resultPanel = new PartitionedPanel(2);
        JLabel label = new JLabel(Localize.getString("results.failed.text"));
        resultPanel.add(label);
        JLabel label1 = new JLabel("" + failCount);
        resultPanel.add(label1);
        JLabel label2 = new JLabel(Localize.getString("results.total.text"));
        resultPanel.add(label2);
        JLabel label3 = new JLabel(taskCount + "");
        resultPanel.add(label3);
        JLabel label4 = new JLabel(Localize.getString("results.time.text"));
        resultPanel.add(label4);
        // Integer arithmetic, so the shown figure is truncated: totalTime 65000 and taskCount 10
        // give 650000 / 1000 / 10 = 65.
        JLabel label5 = new JLabel((totalTime * 10 / 1000 / taskCount) + "s");
        resultPanel.add(label5);
        final JButton bt = new JButton(Localize.getString("results.continue.text"));
        bt.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        resultPanel.add(bt, 2, 2, 1);
        resultPanel.breakRow();


        LinearLayout ll = (LinearLayout)Toolkit.getDefaultToolkit().getActivity().findViewById(R.id.ads);
        ll.setVisibility(View.VISIBLE);

        bt.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                content.remove(resultPanel);
                // exit is true only for the final-results case; otherwise the clock restarts and a
                // new block begins, while failCount and taskCount keep growing across blocks.
                if(exit)
                    returnToSettings();
                else
                {
                    startTime = System.currentTimeMillis();
                    nextTask();
                }
            }
        });
        content.add(new SwingAdView(), "SOUTH");
        content.add(resultPanel, "CENTER");
        // The task scroll pane is dropped and content is added directly; nextTask later wraps it
        // again.
        removeAll();
        add(content);
        // Revalidating from the top-level ancestor lays out the whole frame, since this panel's
        // children were swapped.
        getTopLevelAncestor().revalidate();
        repaint();
    }

    @Override
    public void taskFailed(TaskEvent event)
    {
        // Counts each failure report across the whole session; it is never reset.
        failCount++;
    }
}
