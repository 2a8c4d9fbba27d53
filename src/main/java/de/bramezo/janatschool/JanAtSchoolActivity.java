/*
 * Android entry activity that shows three user buttons. Once one is tapped, it records that user
 * in the "application" configuration and hosts a JFrame whose content pane shows a SettingsPanel.
 * The back key swaps any other panel back to a SettingsPanel and only leaves the activity from the
 * settings screen or before a user is picked. onCreate also registers a rounded, two-state button
 * background with UIManager, and onPause closes the default EntityManager.
 */
package de.bramezo.janatschool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import de.bramezo.awt.Component;
import de.bramezo.awt.Container;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Toolkit;
import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.opa.EntityManager;
import de.bramezo.opa.PersistenceException;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.UIManager;

public class JanAtSchoolActivity extends Activity implements View.OnClickListener
{

    private static final Log LOG = Log.getLogger(JanAtSchoolActivity.class);

    /**
     * Null until the first user button is tapped; onBackPressed uses that to tell whether the
     * frame exists.
     */
    private JFrame window;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hands the activity to the Toolkit first, because later code such as RandomTaskPanel
        // reaches views through Toolkit.getDefaultToolkit().getActivity().
        Toolkit.getDefaultToolkit(this);
        Utilities.speak(null);
        // The full-screen flags are set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        Button bt = (Button) findViewById(R.id.user1);
        bt.setOnClickListener(this);
        bt.getBackground();
        bt = (Button) findViewById(R.id.user2);
        bt.setOnClickListener(this);
        bt = (Button) findViewById(R.id.user3);
        bt.setOnClickListener(this);

        StateListDrawable sld = new StateListDrawable();
        GradientDrawable gdPressed = new GradientDrawable();
        gdPressed.setColor(Color.parseColor("#FFCCCC"));
        gdPressed.setCornerRadius(16.0f);
        gdPressed.setStroke(2, Color.parseColor("#333366") );
        // StateListDrawable picks the first state that matches, so the pressed shape is added
        // before the WILD_CARD shape, which matches every state and would otherwise hide it.
        sld.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setColor(Color.parseColor("#CCCCFF"));
        gdNormal.setCornerRadius(16.0f);
        gdNormal.setStroke(2, Color.parseColor("#333366") );

        sld.addState(StateSet.WILD_CARD, gdNormal);

        UIManager.put("defaultButtonShape", sld);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        EntityManager em = EntityManager.getDefaultEntityManager();
        try
        {
            em.close();
        }
        catch (PersistenceException e)
        {
            LOG.error("Unable to stop EntityManager onPause()", e);
        }
    }

    @Override
    public void onBackPressed()
    {
        if(window != null)
        {
            // Only the first child of the content pane is checked, since onClick and this method
            // each put a single panel there.
            Component comp = window.getContentPane().getComponent(0);
            if(comp instanceof SettingsPanel)
            {
                super.onBackPressed();
            }
            else
            {
                Container panel = window.getContentPane();
                panel.removeAll();
                // Any other panel, such as a running task panel, is replaced by a fresh
                // SettingsPanel and the activity stays open.
                SettingsPanel sp = new SettingsPanel();
                panel.add(sp);
                panel.revalidate();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        LinearLayout root = (LinearLayout) findViewById(R.id.rootlayout);
        Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
        // Views other than the three user buttons leave the stored "user" unchanged.
        if(v == findViewById(R.id.user1))
        {
            config.setString("user", "1");
        }
        else if(v == findViewById(R.id.user2))
        {
            config.setString("user", "2");
        }
        else if(v == findViewById(R.id.user3))
        {
            config.setString("user", "3");
        }

        // Each tap builds a new JFrame sized to the root layout's current pixel size and replaces
        // whatever the player layout held.
        window = new JFrame();
        int w = root.getWidth();
        int h = root.getHeight();
        window.setBounds(0, 0, w, h);
        LinearLayout ll = (LinearLayout) findViewById(R.id.player);
        ll.removeAllViews();
        ll.addView(window.getPeer());
        Container panel = window.getContentPane();
        // A 1x1 grid with no gaps makes the single SettingsPanel fill the frame.
        panel.setLayout(new GridLayout(1, 1, 0, 0));
        SettingsPanel sp = new SettingsPanel();
        panel.add(sp);
        panel.revalidate();
    }
}
