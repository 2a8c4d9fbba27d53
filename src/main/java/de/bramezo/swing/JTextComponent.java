/*
 * Empty base for text components; it adds nothing to JComponent.
 */
package de.bramezo.swing;

public class JTextComponent extends JComponent
{

}
