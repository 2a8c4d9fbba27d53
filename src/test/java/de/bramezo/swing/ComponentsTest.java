/*
 * Tests Swing-style components under Robolectric, where each component's getPeer returns the
 * Android view behind it. The test drives these views directly: clicks, touches, editor actions
 * and drawing onto a Canvas. Events come back through de.bramezo.awt listeners into the events
 * list, whose indexes count from the start of each test. Before each test, bindToolkit starts an
 * Activity and binds the Toolkit to it. After each test, the main looper is idled so that pending
 * layout work runs.
 */
package de.bramezo.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.bramezo.awt.Toolkit;
import de.bramezo.awt.event.ActionEvent;
import de.bramezo.awt.event.MouseAdapter;
import de.bramezo.awt.event.MouseEvent;
import de.bramezo.gui.ENumericField;
import de.bramezo.imageio.ImageIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Buttons, labels with icons, combo box, text fields, progress bar, JFileChooser's dialog;
 * action and mouse events.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest
{
    /**
     * JUnit creates a new instance for each test, so this list starts empty each time.
     */
    private List<Object> events = new ArrayList<Object>();

    private Activity activity;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void bindToolkit()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Toolkit must be bound to a live Activity before any component creates its view.
        Toolkit.getDefaultToolkit(activity);
    }

    /**
     * Runs the layout pass the test scheduled; RepaintManager schedules no other before it ran.
     */
    @After
    public void runLayoutPass()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionAndMouseEventsReachListeners()
    {
        JButton button = new JButton("Go");
        button.setActionCommand("go");
        button.addActionListener(evt -> events.add(evt));
        // The click on the view reaches the action listener at once; the event is read with no
        // looper idle in between.
        button.getPeer().performClick();
        ActionEvent action = (ActionEvent) events.get(0);
        assertSame(button, action.getSource());
        assertEquals("go", action.getActionCommand());

        JFrame frame = new JFrame(activity);
        JLabel label = new JLabel("click");
        frame.getContentPane().add(label);
        // Idling lays out the frame with the label before touches are sent to it.
        shadowOf(Looper.getMainLooper()).idle();
        label.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                events.add(evt);
            }
        });
        long now = SystemClock.uptimeMillis();
        // A down and an up at (7, 9), 10 ms apart, make one click. After idling, the MouseEvent
        // keeps those coordinates and has the label as its source.
        label.getPeer().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 7, 9, 0));
        label.getPeer().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 7, 9, 0));
        shadowOf(Looper.getMainLooper()).idle();
        MouseEvent mouse = (MouseEvent) events.get(1);
        assertSame(label, mouse.getSource());
        assertEquals(7, mouse.getX());
        assertEquals(9, mouse.getY());

        JTextField field = new JTextField("text");
        field.addActionListener(evt -> events.add(evt));
        ((EditText) field.getPeer()).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The editor's DONE action arrives as an ActionEvent from the field, and the text is
        // unchanged.
        assertSame(field, ((ActionEvent) events.get(2)).getSource());
        assertEquals("text", field.getText());
    }

    @Test
    public void comboBoxNumericFieldAndProgressBar()
    {
        JComboBox combo = new JComboBox();
        // Items 2 to 20 are added in order, so 5 is at index 3 (2, 3, 4, 5). A null item is also
        // accepted.
        for(int i = 2; i <= 20; i++)
        {
            combo.addItem(i);
        }
        combo.addItem(null);
        combo.setSelectedItem(5);
        assertEquals(5, combo.getSelectedItem());
        assertEquals(3, combo.getSelectedIndex());

        ENumericField numeric = new ENumericField(4);
        // ENumericField makes its EditText accept numbers. Text that does not parse, such as "4x",
        // gives a value of 0.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) numeric.getPeer()).getInputType());
        numeric.setText("42");
        assertEquals(42, numeric.getValue());
        numeric.setText("4x");
        assertEquals(0, numeric.getValue());

        JProgressBar bar = new JProgressBar();
        bar.setMaximum(200);
        bar.setValue(50);
        bar.setString("50 of 200");
        bar.setStringPainted(true);
        assertEquals(200, bar.getMaximum());
        assertEquals(50, bar.getValue());
        assertEquals("50 of 200", bar.getString());
        // The bar needs bounds before it is drawn. The Robolectric canvas shadow records the
        // painted string as the first text it drew.
        bar.setBounds(0, 0, 200, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        bar.getPeer().draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        assertEquals("50 of 200", shadow.getDrawnTextEvent(0).text);
    }

    @Test
    public void labelWithIconAndFileChooserDialog() throws Exception
    {
        ImageIcon icon = new ImageIcon(ImageIO.read(getClass().getResource("/de/bramezo/imageio/red.png")));
        JLabel label = new JLabel("text");
        int width = label.getPreferredSize().width;
        label.setIcon(icon);
        label.setIconTextGap(3);
        // The icon leaves left padding of 6 plus the gap of 3, 9 in all, and the preferred width
        // grows by the same amount.
        assertEquals(6 + 3, label.getPeer().getPaddingLeft());
        assertEquals(width + 6 + 3, label.getPreferredSize().width);
        label.setBounds(0, 0, 100, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888));
        label.getPeer().draw(canvas);
        // The canvas description contains a drawn bitmap, which is the icon.
        assertTrue(((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription().contains("Bitmap at ("));
        // An icon given to the constructor keeps the same room free for a later text.
        assertEquals(6 + 3, new JLabel(icon).getPeer().getPaddingLeft());

        File a = folder.newFile("a.txt");
        File b = folder.newFile("b.txt");
        folder.newFolder("sub");
        String home = System.getProperty("user.home");
        // user.home is pointed at the temporary folder, where the chooser's listing is expected.
        // The finally block restores it even if showOpenDialog throws.
        System.setProperty("user.home", folder.getRoot().getPath());
        try
        {
            // The callback records the dialog and the chosen file together, for the asserts after
            // OPEN.
            new JFileChooser().showOpenDialog(null, (dlg, file) -> events.add(new Object[] {dlg, file}));
        }
        finally
        {
            System.setProperty("user.home", home);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The files of the folder, not its subfolder, the first one chosen.
        Spinner list = (Spinner) findText(dialog.getWindow().getDecorView(), a.getPath()).getParent().getParent();
        assertEquals(2, list.getCount());
        list.setSelection(1);
        // OPEN reports b as the chosen file and hides the dialog. The JDialog passed to the
        // callback can show it again.
        findText(dialog.getWindow().getDecorView(), "OPEN").performClick();
        Object[] chosen = (Object[]) events.get(0);
        assertEquals(b, chosen[1]);
        assertFalse(dialog.isShowing());
        ((JDialog) chosen[0]).setVisible(true);
        assertTrue(dialog.isShowing());
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text equals the
     * given text, or null if none does.
     */
    private static View findText(View view, String text)
    {
        if(view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return view;
        }
        if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if(found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
