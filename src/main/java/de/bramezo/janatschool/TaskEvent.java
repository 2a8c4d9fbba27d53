/*
 * Event object passed to TaskListener callbacks; it carries no data.
 */
package de.bramezo.janatschool;

public class TaskEvent
{
}
