package de.bramezo.janatschool.spelling;

import de.bramezo.janatschool.Task;

/**
 * A spelling task; it keeps only what every Task has.
 */
public class SpellingTask extends Task
{
}
