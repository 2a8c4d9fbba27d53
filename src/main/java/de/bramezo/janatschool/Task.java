/*
 * Base task that fills itself from one XML task element and links itself to a persisted Subject.
 * It also loads question and answer images relative to the shared taskBaseDir. Any attribute
 * missing on the element is inherited from the document's root element. Tasks are ordered and
 * identified by GUID alone.
 */
package de.bramezo.janatschool;

import de.bramezo.awt.Image;
import de.bramezo.log.Log;
import de.bramezo.opa.EntityManager;
import de.bramezo.opa.PersistenceException;
import de.bramezo.util.GUID;

import java.io.File;
import java.io.IOException;

import org.dom4j.Element;

public class Task implements Comparable
{
	/**
	 * Starts as a fresh GUID. It is replaced only when the parsed element carries an id.
	 */
	private GUID id = new GUID();
	private Subject subject;
	private int difficulty;
	private String language;
	private String question;
	private String answerImageName;
	private String questionImageName;
	
	/**
	 * Shared base folder for image paths. It has to be set before the image getters are called.
	 */
	public static File taskBaseDir = null;
	private static final Log LOG = Log.getLogger(Task.class);

	public GUID getId()
	{
		return id;
	}

	public int getDifficulty()
	{
		return difficulty;
	}

	public Subject getSubject()
	{
		return subject;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getDescription()
	{
		return question;
	}

	public void setDifficulty(int difficulty)
	{
		this.difficulty = difficulty;
	}

	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public void setDescription(String description)
	{
		this.question = description;
	}

	/**
	 * Reads the attributes through getAttribute, then looks up the subject by name or creates it,
	 * inside one transaction. A non-numeric difficulty throws NumberFormatException out of this
	 * method. A PersistenceException is logged and rolled back, leaving the subject unset.
	 */
	public void parse(Element taskxml)
	{
		if(taskxml.attributeValue("id") != null)
		{
			id = GUID.fromString(taskxml.attributeValue("id"));
		}
		setDifficulty(getIntValue(getAttribute(taskxml, "difficulty"), 0));
		setLanguage(getAttribute(taskxml, "language"));
		setDescription(getAttribute(taskxml, "question"));
		setQuestionImageName(getAttribute(taskxml, "questionimage"));
		setAnswerImageName(getAttribute(taskxml, "answerimage"));
		EntityManager em = EntityManager.getDefaultEntityManager();
		try
		{
			em.startTransaction();
			
			String ssub = getAttribute(taskxml, "subject");
			Subject sub = em.getByCondition(Subject.class, "name='"+escapeSql(ssub)+"'", Integer.MAX_VALUE);
			// Creates the subject only when no row with that name exists. A named parent is
			// likewise looked up first and only created if missing.
			if(sub == null)
			{
				sub = new Subject();
				sub.setName(ssub);
				String parentSubject = getAttribute(taskxml, "parentsubject");
				if(parentSubject != null)
				{
					Subject parentsub = em.getByCondition(Subject.class, "name='"+escapeSql(parentSubject)+"'", Integer.MAX_VALUE);
					if(parentsub == null)
					{
						parentsub = new Subject();
						parentsub.setName(parentSubject);
					}
					sub.setParent(parentsub);
				}
				em.store(sub, Integer.MAX_VALUE);
			}
			setSubject(sub);
			em.closeTransaction();
		} catch (PersistenceException ex)
		{
			LOG.error("", ex);
			try
			{
				em.rollbackTransaction();
			} catch (PersistenceException ex1)
			{
				LOG.error("", ex1);
			}
		}
	}

	// Doubles single quotes for use inside an SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A value on the element wins. Otherwise the root's value applies, so a language set on the
	 * root covers every task that has none.
	 */
	private String getAttribute(Element element, String name)
	{
		String value = element.attributeValue(name);
		if (value == null)
		{
			value = element.getDocument().getRootElement().attributeValue(name);
		}
		return value;
	}

	/**
	 * Returns def only when the attribute is absent; text is parsed without a fallback.
	 */
	private int getIntValue(String value, int def)
	{
		int ival = def;
		if (value != null)
		{
			ival = Integer.parseInt(value);
		}
		return ival;
	}

	public Image getQuestionImage() throws IOException
	{
		Image image = null;
		if(questionImageName != null)
		{
			// The name is a path relative to taskBaseDir, and the image is read through the
			// device-scaling helper.
			image = Utilities.readScaledForDevice(new File(taskBaseDir, questionImageName));
		}
		return image;
	}

	public Image getAnswerImage() throws IOException
	{
		Image image = null;
		if(answerImageName != null)
		{
			image = Utilities.readScaledForDevice(new File(taskBaseDir, answerImageName));
		}
		return image;
	}

	@Override
	public int compareTo(Object o)
	{
		GUID id;
		int i;
		// A null argument gives -1, which puts non-null tasks before null. Any non-Task argument
		// fails the cast.
		if(o == null)
		{
			i = -1;
		}
		else
		{
			id = ((Task)o).getId();
			i = getId().compareTo(id);
		}
		return i;
	}

	public String getQuestionImageName()
	{
		return questionImageName;
	}

	public void setQuestionImageName(String questionImageName)
	{
		this.questionImageName = questionImageName;
	}

	public String getAnswerImageName()
	{
		return answerImageName;
	}

	public void setAnswerImageName(String answerImageName)
	{
		this.answerImageName = answerImageName;
	}

	public String toString()
	{
		return getDescription() + "; " + getId();
	}
}
