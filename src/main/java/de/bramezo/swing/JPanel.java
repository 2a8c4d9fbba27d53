/*
 * Plain container with the UI manager's component background and a horizontal BoxLayout.
 */
package de.bramezo.swing;

public class JPanel extends JComponent
{
  public JPanel()
  {
    setBackground(UIManager.getColor(UIManager.COMPONENT_BACKGROUND));
    setLayout(new BoxLayout(SwingConstants.HORIZONTAL));
  }
  
}
