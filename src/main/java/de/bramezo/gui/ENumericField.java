/*
 * Text field whose Android EditText peer is switched to the numeric keyboard, with the entered
 * text read back as an int.
 */
package de.bramezo.gui;

import android.text.InputType;
import android.widget.EditText;

import de.bramezo.swing.JTextField;

public class ENumericField extends JTextField
{

    public ENumericField()
    {
        ((EditText)getPeer()).setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    
    public ENumericField(int characters)
    {
        super(characters);
        ((EditText)getPeer()).setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    
    public void setMinValue(int min)
    {
    }
    
    public int getValue()
    {
        int value = 0;
        String text = getText();
        try
        {
            // Empty or non-numeric text, or a number beyond int range, makes parseInt throw; the
            // exception is printed and 0 is returned.
            value = Integer.parseInt(text);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return value;
    }
}
