/*
 * Answer listed under a task's wrong answers, shown as a distractor; adds nothing.
 */
package de.bramezo.janatschool.multiplechoice;

public class WrongAnswer extends Answer
{

}
