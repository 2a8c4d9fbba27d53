/*
 * Builds a frame whose content pane uses a border layout with a grid panel, a flow of buttons, a
 * PartitionedPanel and a scroll pane, then checks component bounds and Android view positions once
 * the main looper has run the pending layout. Layout is deferred: right after the components are
 * added, the peers are still hidden. The first idle of the looper sizes everything, and the
 * helpers compare each component with its view, taking insets into account. A second test nests
 * bordered panels and checks only that each view matches its component's bounds.
 */
package de.bramezo.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import de.bramezo.awt.BorderLayout;
import de.bramezo.awt.Color;
import de.bramezo.awt.Component;
import de.bramezo.awt.Container;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.GridLayout;
import de.bramezo.awt.Insets;
import de.bramezo.gui.PartitionedPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A frame with nested panels under each layout places its children after the looper runs
 * RepaintManager's deferred layout pass.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest
{
    /**
     * Panel with a fixed preferred size bigger than the frame, so the scroll pane has content to
     * scroll.
     */
    static class Big extends JPanel
    {
        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension(1000, 900);
        }
    }

    @Test
    public void framePlacesNestedPanelsAfterLayoutPass()
    {
        // Robolectric runs the activity through create, start and resume, which gives the frame an
        // attached window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JFrame frame = new JFrame(activity);
        Container pane = frame.getContentPane();
        pane.setLayout(new BorderLayout());

        JPanel north = new JPanel();
        // Zero rows lets the row count follow from the number of children: three labels in two
        // columns give two rows. The 4 is the horizontal gap, which puts b at a.getWidth() + 4.
        north.setLayout(new GridLayout(0, 2, 4, 0));
        JLabel a = new JLabel("a");
        JLabel b = new JLabel("b");
        JLabel c = new JLabel("c");
        north.add(a);
        north.add(b);
        north.add(c);
        pane.add(north, "NORTH");

        JPanel south = new JPanel();
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        south.add(ok);
        south.add(cancel);
        pane.add(south, "SOUTH");

        PartitionedPanel west = new PartitionedPanel(2);
        JLabel p1 = new JLabel("one");
        JLabel p2 = new JLabel("two");
        JButton wide = new JButton("wide");
        JLabel p3 = new JLabel("three");
        west.add(p1);
        west.add(p2);
        // The test below expects this button to span both columns of its own row, between p1/p2
        // and p3.
        west.add(wide, 2, 2, 1);
        west.breakRow();
        west.add(p3);
        pane.add(west, "WEST");

        Big big = new Big();
        JScrollPane scroll = new JScrollPane(big);
        pane.add(scroll, "CENTER");
        JLabel loose = new JLabel("loose");
        // Added without a constraint, so the border layout places it in no region and its width
        // stays 0.
        pane.add(loose);

        // Before the looper runs, layout has not happened and the peer views are still invisible.
        assertEquals(View.INVISIBLE, ok.getPeer().getVisibility());
        // Runs the deferred layout pass queued on the main looper. Every bound checked below
        // depends on it.
        shadowOf(Looper.getMainLooper()).idle();

        int w = frame.getWidth();
        int h = frame.getHeight();
        assertTrue(w > 0 && h > 0);
        assertBounds(pane, 0, 0, w, h);
        // North spans the full width and is two label rows high, with no vertical gap.
        assertBounds(north, 0, 0, w, 2 * a.getHeight());
        assertBounds(b, a.getWidth() + 4, 0, a.getWidth(), a.getHeight());
        assertBounds(c, 0, a.getHeight(), a.getWidth(), a.getHeight());
        // South sits at the bottom edge, and its height is that of the OK button.
        assertBounds(south, 0, h - south.getHeight(), w, ok.getHeight());
        // Cancel follows OK directly, so the flow layout here adds no gap between them.
        assertBounds(cancel, ok.getWidth(), 0, cancel.getPreferredSize().width, ok.getHeight());
        // West and center get the height left between north and south. For example, h = 800, north
        // 60 and south 50 give a middle of 690.
        int middle = h - north.getHeight() - south.getHeight();
        assertBounds(west, 0, north.getHeight(), west.getPreferredSize().width, middle);
        assertBounds(scroll, west.getWidth(), north.getHeight(), w - west.getWidth(), middle);
        // The view inside the scroll pane keeps its full preferred size rather than being shrunk
        // to the viewport.
        assertBounds(big, 0, 0, 1000, 900);
        assertEquals(View.VISIBLE, ok.getPeer().getVisibility());
        assertEquals(0, loose.getWidth());
        // Checks each region, and recursively its children, against its on-screen view.
        for(Component comp : new Component[] {north, south, west, scroll})
        {
            assertShownAtBounds(comp);
        }

        // PartitionedPanel: two cells in the first row, the wide button over both columns in the
        // second, the third label after breakRow in the first column of the third.
        assertEquals(p1.getY(), p2.getY());
        // Row order: the first row lies above the wide button, and the button ends at or above p3.
        assertTrue(p1.getY() < wide.getY() && wide.getY() + wide.getHeight() <= p3.getY());
        // The button covers horizontally from p1's left edge to p2's right edge.
        assertTrue(wide.getX() <= p1.getX() && wide.getX() + wide.getWidth() >= p2.getX() + p2.getWidth());
        // Doubling x + width/2 compares horizontal centres without rounding. Equal values mean p1
        // and p3 are centred in the same column.
        assertEquals(2 * p1.getX() + p1.getWidth(), 2 * p3.getX() + p3.getWidth());

        // Scrolling far past the content is clamped to the maximum offset, which is content size
        // minus viewport. For example, a scroll width of 600 gives a scrollX of 400.
        scroll.getPeer().scrollTo(5000, 5000);
        assertEquals(1000 - scroll.getWidth(), scroll.getPeer().getScrollX());
        assertEquals(900 - scroll.getHeight(), scroll.getPeer().getScrollY());

        // Swapping a child queues a new layout, so the looper has to idle again before the new
        // label takes cancel's place after OK.
        south.remove(cancel);
        JLabel added = new JLabel("added");
        south.add(added);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ok.getWidth(), added.getX());
    }

    @Test
    public void bordersKeepViewsAtTheirBounds()
    {
        JFrame frame = new JFrame(Robolectric.buildActivity(Activity.class).setup().get());
        JPanel pane = (JPanel) frame.getContentPane();
        // Line borders of different thickness on the pane and on nested panels make insets
        // non-zero at several levels.
        pane.setBorder(BorderFactory.createLineBorder(Color.RED, 6));
        pane.setLayout(new GridLayout(2, 2));
        JPanel box = new JPanel();
        box.setBorder(BorderFactory.createLineBorder(Color.RED, 3));
        box.add(new JButton("a"));
        PartitionedPanel cells = new PartitionedPanel(1);
        // An empty border with different values on each side checks that every side is taken into
        // account separately.
        cells.setBorder(BorderFactory.createEmptyBorder(1, 2, 3, 4));
        cells.add(new JLabel("b"));
        JPanel sides = new JPanel();
        sides.setLayout(new BorderLayout());
        sides.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
        sides.add(new JButton("c"), "CENTER");
        pane.add(box);
        pane.add(cells);
        pane.add(sides);
        pane.add(new JButton("d"));
        shadowOf(Looper.getMainLooper()).idle();
        // Walks the whole tree from the content pane.
        assertShownAtBounds(pane);
    }

    /**
     * The view of the component and of each descendant covers its bounds inside its insets on
     * screen.
     */
    private static void assertShownAtBounds(Component comp)
    {
        // Window coordinates of the parent's view and of this component's view. Both are filled in
        // by getLocationInWindow.
        int[] parent = new int[2];
        int[] view = new int[2];
        comp.getParent().getPeer().getLocationInWindow(parent);
        comp.getPeer().getLocationInWindow(view);
        Insets outer = comp.getParent().getInsets();
        Insets insets = comp.getInsets();
        // The parent's view starts inside its insets, so subtracting outer.left gives the parent's
        // own origin. Adding x and this component's left inset gives where its view should start.
        // For example, 10 - 6 + 20 + 3 = 27.
        assertEquals(parent[0] - outer.left + comp.getX() + insets.left, view[0]);
        assertEquals(parent[1] - outer.top + comp.getY() + insets.top, view[1]);
        // The view is the component's size minus its own insets on both sides.
        assertEquals(comp.getWidth() - insets.left - insets.right, comp.getPeer().getWidth());
        assertEquals(comp.getHeight() - insets.top - insets.bottom, comp.getPeer().getHeight());
        if(comp instanceof Container)
        {
            for(Component child : ((Container) comp).getComponents())
            {
                assertShownAtBounds(child);
            }
        }
    }

    /**
     * Compares all four bounds of a component, one assertion each.
     */
    private static void assertBounds(Component comp, int x, int y, int width, int height)
    {
        assertEquals(x, comp.getX());
        assertEquals(y, comp.getY());
        assertEquals(width, comp.getWidth());
        assertEquals(height, comp.getHeight());
    }
}
