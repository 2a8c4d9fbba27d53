/*
 * Static key-value store of UI defaults shared by all components, filled in a static initializer
 * with a default font, a component background colour and a button background drawable. The typed
 * getters cast the stored value, so a key holding another type throws ClassCastException, and an
 * unknown key returns null. put replaces a value for all later lookups.
 */
package de.bramezo.swing;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import de.bramezo.awt.Color;
import de.bramezo.awt.Font;

import java.util.HashMap;
import java.util.Map;

public class UIManager
{
  public static final String DEFAULT_FONT = "defaultFont";
  public static final String COMPONENT_BACKGROUND = "componentBackground";
  public static final String DEFAULT_BUTTON_SHAPE = "defaultButtonShape";
  static Map<Object, Object> values = new HashMap<Object, Object>();
  
  static
  {
    values.put(DEFAULT_FONT, new Font("Default", 14, Font.PLAIN));
    values.put(COMPONENT_BACKGROUND, new Color(100, 80, 80, 255));

    StateListDrawable sld = new StateListDrawable();
    GradientDrawable gdPressed = new GradientDrawable();
    gdPressed.setColor(android.graphics.Color.parseColor("#FFCCCC"));
    gdPressed.setCornerRadius(4);
    gdPressed.setStroke(2, android.graphics.Color.parseColor("#333366"));
    // StateListDrawable uses the first state that matches, so the pressed shape comes first.
    sld.addState(new int[]{android.R.attr.state_pressed}, gdPressed);

    GradientDrawable gdNormal = new GradientDrawable();
    gdNormal.setColor(android.graphics.Color.parseColor("#CCCCFF"));
    gdNormal.setCornerRadius(4);
    gdNormal.setStroke(2, android.graphics.Color.parseColor("#333366"));
    // The wildcard state matches any state and is added last, so it applies whenever the button is
    // not pressed.
    sld.addState(StateSet.WILD_CARD, gdNormal);
    
    values.put(DEFAULT_BUTTON_SHAPE, sld);
  }
  
  public static Font getFont(String key)
  {
    return (Font) values.get(key);
  }
  
  public static Color getColor(String key)
  {
    return (Color) values.get(key);
  }
  
  public static Object get(Object key)
  {
    return values.get(key);
  }
  
  public static void put(Object key, Object value)
  {
    values.put(key, value);
  }
  

}
