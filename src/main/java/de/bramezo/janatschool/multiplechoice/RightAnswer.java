/*
 * Answer listed under a task's right answers; adds nothing to Answer.
 */
package de.bramezo.janatschool.multiplechoice;

public class RightAnswer extends Answer
{

}
