/*
 * Shows up to ten shuffled images of an ordering task and lets the user click them in their
 * correct order. Each label carries its element and its rank in that order; a right click moves
 * the image into the next slot from the left by swapping icons and ranks, and currentIndex counts
 * filled slots. Wrong clicks report a failure, and filling the last slot reports the task
 * finished.
 */
package de.bramezo.janatschool.order;

import de.bramezo.awt.GridLayout;
import de.bramezo.awt.event.MouseAdapter;
import de.bramezo.awt.event.MouseEvent;
import de.bramezo.awt.event.MouseListener;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.janatschool.AbstractTaskPanel;
import de.bramezo.janatschool.Task;
import de.bramezo.swing.Icon;
import de.bramezo.swing.ImageIcon;
import de.bramezo.swing.JLabel;
import de.bramezo.swing.SwingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderElementsTaskPanel extends AbstractTaskPanel
{
    /**
     * Number of leading labels that already hold their right image.
     */
    private int currentIndex;
    private List<JLabel> labels = new ArrayList<JLabel>();

    public OrderElementsTaskPanel(Task task)
    {
        super(task);
        createViews();
        // The first slot may already hold rank 0; this accepts it and any following matches
        // without counting a failure, and returns at once when there are no labels.
        checkIndex(0, false);
    }

    private void createViews()
    {
        PartitionedPanel panel = new PartitionedPanel(5);
        setLayout(new GridLayout(1, 1));
        add(panel);
        JLabel label = new JLabel(task.getDescription());
        panel.add(label, 2, 5, 1);

        OrderElementsTask otask = (OrderElementsTask) task;
        List<OrderElement> elements = new ArrayList<OrderElement>(otask.getElements());
        Collections.shuffle(elements);
        Icon icon;
        JLabel label1;
        MouseListener ml = new OrderMouseListener();
        List<Integer> indizes = new ArrayList<Integer>();
        List<OrderElement> usedElements = new ArrayList<OrderElement>();
        int count = 0;
        // Elements with an order index already taken are skipped, and the loop stops at the
        // eleventh distinct one, so at most ten labels appear, in shuffled order.
        for (OrderElement el : elements) {
            if (indizes.contains(el.getOrderIndex())) {
                continue;
            }
            count++;
            if (count == 11) {
                break;
            }

            indizes.add(el.getOrderIndex());
            usedElements.add(el);
            icon = new ImageIcon(el.getImage());
            label1 = new JLabel(icon);
            panel.add(label1);
            label1.addMouseListener(ml);
            label1.putClientProperty("element", el);
            labels.add(label1);
        }
        Collections.sort(usedElements, new Comparator<OrderElement>()
        {

            public int compare(OrderElement lhs, OrderElement rhs)
            {
                return lhs.getOrderIndex() > rhs.getOrderIndex() ? 1 : (lhs.getOrderIndex() == rhs.getOrderIndex() ? 0 : -1);
            }
        });
        // Each label's index becomes its element's rank among the shown elements sorted by order
        // index; shown indexes 7, 2, 5 get ranks 2, 0, 1.
        for (int i = 0; i < usedElements.size(); i++) {
            label1 = labels.get(i);
            labels.get(i).putClientProperty("index", usedElements.indexOf(label1.getClientProperty("element")));
        }
    }

    private void checkIndex(int selectedIndex, boolean countFail)
    {
        JLabel indexLabel, selectedLabel;
        Icon icon;
        // A finished task takes no more picks.
        if (currentIndex == labels.size()) {
            return;
        }
        selectedLabel = labels.get(selectedIndex);
        int index = (Integer) selectedLabel.getClientProperty("index");
        if (index == currentIndex) {
            Integer tmp;
            // The selected image and the one in the next free slot swap icons and ranks; the
            // element property stays with its label.
            indexLabel = labels.get(currentIndex);
            tmp = (Integer) indexLabel.getClientProperty("index");
            indexLabel.putClientProperty("index", selectedLabel.getClientProperty("index"));
            selectedLabel.putClientProperty("index", tmp);

            icon = indexLabel.getIcon();
            indexLabel.setIcon(selectedLabel.getIcon());
            selectedLabel.setIcon(icon);
            currentIndex++;
            indexLabel.getParent().revalidate();
            if (currentIndex != labels.size()) {
                // The next slot is checked in turn, so images already standing in place are
                // accepted without a click.
                checkIndex(currentIndex, false);
            }
            revalidate();
        }
        else if(countFail)
        {
            fireTaskFailed();
        }
        // Only the call whose pick completed the order reports it, not the calls it recursed from.
        if (currentIndex == labels.size() && index == currentIndex - 1) {
            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {
                    fireTaskFinished();
                }
            });
            return;
        }
    }

    class OrderMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent evt)
        {
            super.mouseClicked(evt);
            int index = labels.indexOf(evt.getSource());
            checkIndex(index, true);
        }
    }
}
