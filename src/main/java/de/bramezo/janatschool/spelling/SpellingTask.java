package de.bramezo.janatschool.spelling;

import de.bramezo.janatschool.multiplechoice.MultipleChoiceTask;

/**
 * A spelling task: a multiple choice task whose answers are spellings of a word.
 */
public class SpellingTask extends MultipleChoiceTask
{
}
