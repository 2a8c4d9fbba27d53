/*
 * Opens a demo window on an Android activity. onCreate creates a JFrame bound to this activity,
 * gives its content pane a BorderLayout and a red line border, and adds an indented HTML label
 * under the "CENTER" constraint. The inner panel class draws a fixed square outline under its
 * border; onCreate as shown does not add one.
 */
package de.bramezo.android.swing;

import android.app.Activity;
import android.os.Bundle;

import de.bramezo.awt.BorderLayout;
import de.bramezo.awt.Color;
import de.bramezo.awt.Dimension;
import de.bramezo.awt.Graphics;
import de.bramezo.awt.Graphics2D;
import de.bramezo.awt.Insets;
import de.bramezo.awt.Polygon;
import de.bramezo.swing.BorderFactory;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;
import de.bramezo.swing.JPanel;

public class SwingActivity extends Activity {
	
	class MyPanel extends JPanel
	{
        public MyPanel()
        {
            super();
            setBorder(BorderFactory.createLineBorder(Color.RED,4));
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Content is a fixed 20 by 20 and the insets are added on top; insets of 4 per side,
            // for example, give 28 by 28.
            Dimension dim = new Dimension(20,20);
            Insets insets = getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
            return dim;
        }

        @Override
        public void paintBorder(Graphics g)
        {
        	// The square from 4,4 to 40,40 is drawn in red before the inherited border, so the
        	// border paints over it where they meet.
        	Graphics2D g2d = (Graphics2D) g;
        	g.setColor(Color.RED);
        	Polygon poly = new Polygon();
        	poly.addPoint(4, 4);
        	poly.addPoint(4, 40);
        	poly.addPoint(40, 40);
        	poly.addPoint(40, 4);
        	g2d.draw(poly);
            super.paintBorder(g);
        }
	}
   

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JFrame window = new JFrame(this);
        
        
        window.setTitle("Hello World in SwingDroid");
        JPanel panel = (JPanel) window.getContentPane();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(Color.RED,2));
        
        
        JLabel label = new JLabel("<html>Hello World,<BR>I am <font color=\"#660000\"> SwingDroid");
        // The empty border gives 20 pixels of left inset, which pushes the label's text right,
        // clear of the panel's border.
        label.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        
        // The constraint reaches the BorderLayout set just above through Container.add.
        panel.add(label, "CENTER");
    }
}
