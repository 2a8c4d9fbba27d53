/*
 * Defines the calls Container makes into a layout: doLayout calls layoutContainer,
 * getPreferredSize calls preferredLayoutSize, and addImpl calls addLayoutComponent only for
 * non-null constraints.
 */
package de.bramezo.awt;

public interface LayoutManager
{
    public void addLayoutComponent(Component comp, Object constraints);
    public void addLayoutComponent(String name, Component comp);
    public void layoutContainer(Container parent);
    public Dimension minimumLayoutSize(Container parent);
    public Dimension preferredLayoutSize(Container parent);
    public void removeLayoutComponent(Component comp);

}
