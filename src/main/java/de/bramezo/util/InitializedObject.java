/*
 * Declares one callback without arguments, initialized(), for implementing classes.
 */
package de.bramezo.util;

public interface InitializedObject
{
   void initialized();
}
