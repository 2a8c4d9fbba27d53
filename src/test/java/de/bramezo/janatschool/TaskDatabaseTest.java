/*
 * Builds a new H2 file database the way Splash does, using the entity manager mapping and the
 * runtime update. It stores parsed tasks of every type and then draws random tasks from Utilities.
 * database() resets process state and installs a new configuration factory, so each call starts on
 * an empty database in a new temporary folder; tearDown undoes both. The tests check which fields
 * each task type keeps after storing and loading. They also cover the difficulty and language
 * filters, the lookup of a task like a given one, and the cases with no subject or with disabled
 * types.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.janatschool.math.BasicMathTask;
import de.bramezo.janatschool.multiplechoice.MultipleChoiceTask;
import de.bramezo.janatschool.order.OrderElementsTask;
import de.bramezo.janatschool.showonimage.ShowOnImageTask;
import de.bramezo.janatschool.spelling.SpellingTask;
import de.bramezo.janatschool.update.UpdateManager;
import de.bramezo.opa.EntityManager;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's mapping and schema on an H2 file database, as Splash and the task panels use them: the
 * schema from the runtime update, tasks of every type parsed and stored, random tasks loaded.
 * Robolectric, since ShowOnImageTask's Polygon builds an android.graphics.Path.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The factory in place before the test, restored in tearDown because database() installs its
	 * own.
	 */
	private ConfigurationFactory previous = ConfigurationFactory.getInstance();

	@After
	public void tearDown() throws Exception
	{
		// Utilities keeps the subjects of this database for the process.
		JanAtSchoolRun.newProcess();
		ConfigurationFactory.setInstance(previous);
	}

	/**
	 * Ends a task element after its question attribute: answer 4, right answer 2, wrong answers 3
	 * and 5, then the closing tag.
	 */
	private static final String ANSWERS = " answer='4'><rightAnswers><answer answer='2'/></rightAnswers>"
		+ "<wrongAnswers><answer answer='3'/><answer answer='5'/></wrongAnswers></task>";
	/**
	 * Five types in English under subject numbers, with parent math given only on the first
	 * catalogue, plus one German BasicMathTask that the English locale keeps out. 'Hard?' has
	 * difficulty 8, above anna's 5, so it must never be drawn.
	 */
	private static final String[] TASKS = {
		"<tasks type='de.bramezo.janatschool.multiplechoice.MultipleChoiceTask' subject='numbers' parentsubject='math' language='en' difficulty='2'>"
			+ "<task id='00000000-0000-4000-8000-000000000001' question='Even?'" + ANSWERS
			+ "<task id='00000000-0000-4000-8000-000000000002' question='Hard?' answer='4' difficulty='8'/></tasks>",
		"<tasks type='de.bramezo.janatschool.showonimage.ShowOnImageTask' subject='numbers' language='en' difficulty='3'>"
			+ "<task id='00000000-0000-4000-8000-000000000003' question='Touch'><image name='a.png'><rect x='100' y='50' width='20'/></image></task></tasks>",
		"<tasks type='de.bramezo.janatschool.order.OrderElementsTask' subject='numbers' language='en' difficulty='1'>"
			+ "<task id='00000000-0000-4000-8000-000000000004' question='Order'><elements><image name='b.png' index='2'/><image name='a.png' index='1'/></elements></task></tasks>",
		"<tasks type='de.bramezo.janatschool.math.BasicMathTask' subject='numbers' language='en' difficulty='1'>"
			+ "<task id='00000000-0000-4000-8000-000000000005' question='Add' mode='1' maxValue='20'/></tasks>",
		"<tasks type='de.bramezo.janatschool.spelling.SpellingTask' subject='numbers' language='en' difficulty='1'>"
			+ "<task id='00000000-0000-4000-8000-000000000006' question='Spell'" + ANSWERS + "</tasks>",
		"<tasks type='de.bramezo.janatschool.math.BasicMathTask' subject='numbers' language='de' difficulty='1'>"
			+ "<task id='00000000-0000-4000-8000-000000000007' question='Addiere' mode='1' maxValue='20'/></tasks>",
	};

	/** The database as Splash sets it up, with the tasks; user anna at difficulty 5. */
	private Configuration database(String... tasks) throws Exception
	{
		// With English as the default locale, tasks in language en are chosen and the de task is
		// not.
		Locale.setDefault(Locale.ENGLISH);
		JanAtSchoolRun.newProcess();
		ConfigurationFactory factory = new ConfigurationFactory();
		ConfigurationFactory.setInstance(factory);
		factory.init(getClass().getResource("/config/base.config"));
		// As Splash sets up the database.
		EntityManager em = new EntityManager("entitymanager");
		em.loadConfiguration(getClass().getResource("/config/entitymanager.xml"));
		// Each call gets a new temporary folder, so a second database() call in one test starts on
		// an empty database.
		String url = "jdbc:h2:" + new File(tmp.newFolder(), "database/db").getAbsolutePath();
		em.setDbUrl(url);
		// runtimeUpdate creates the schema, and the assertion below shows it records database
		// version 1.0 in the application configuration.
		new UpdateManager().runtimeUpdate();
		Configuration config = factory.getConfiguration("application");
		assertEquals("1.0", config.getString("runtimeUpdate.janatschool.database.currentVersion"));

		for (String xml : tasks)
		{
			Document doc = DocumentHelper.parseText(xml);
			for (Object node : doc.selectNodes("*/task"))
			{
				Task task = (Task) Class.forName(doc.getRootElement().attributeValue("type")).newInstance();
				task.parse((Element) node);
				// Every task is stored in a transaction of its own.
				em.startTransaction();
				em.store(task, Integer.MAX_VALUE);
				em.closeTransaction();
			}
		}
		// The user and their difficulty are set after storing; the checks below show getRandomTask
		// reads them anew on each call.
		config.setString("user", "anna");
		config.setString("difficulty.user.anna", "5");
		em.close();
		return config;
	}

	@Test
	public void createsSchemaStoresTasksAndLoadsRandomTasks() throws Exception
	{
		Configuration config = database(TASKS);

		Set<Class<?>> kinds = new HashSet<Class<?>>();
		// Sixty draws give every English type a chance to appear; the check after the loop
		// requires all five classes.
		for (int i = 0; i < 60; i++)
		{
			Task task = Utilities.getRandomTask();
			kinds.add(task.getClass());
			assertEquals("numbers", task.getSubject().getName());
			assertEquals("math", task.getSubject().getParent().getName());
			assertEquals("en", task.getLanguage());
			// The task 'Hard?' at difficulty 8 would fail here, so this also proves the filter.
			assertTrue(task.getDifficulty() <= 5);
			if (task instanceof MultipleChoiceTask)
			{
				MultipleChoiceTask mc = (MultipleChoiceTask) task;
				assertEquals("4", mc.getAnswer());
				assertEquals("2", mc.getRightAnswers().get(0).getAnswer());
				assertEquals(2, mc.getWrongAnswers().size());
				// The wrong answer refers back to the very same task object that was loaded.
				assertSame(mc, mc.getWrongAnswers().get(0).getTask());
			}
			else if (task instanceof ShowOnImageTask)
			{
				// The rect at x 100, y 50 with width 20 becomes four points, and the second
				// point's x is 100 + 20 = 110.
				assertEquals(4, ((ShowOnImageTask) task).getTargetArea().npoints);
				assertEquals(110, ((ShowOnImageTask) task).getTargetArea().xpoints[1]);
			}
			else if (task instanceof OrderElementsTask)
			{
				assertEquals(2, ((OrderElementsTask) task).getElements().size());
			}
			else if (task instanceof BasicMathTask)
			{
				assertEquals(20, ((BasicMathTask) task).getMaxValue());
			}
		}
		// Only five classes appear because the German task is a BasicMathTask, the same class as
		// the English one.
		assertEquals(5, kinds.size());
		assertTrue(kinds.contains(SpellingTask.class));

		Task sample = Utilities.getRandomTask();
		Task same = Utilities.getRandomTask(sample);
		// of the sample's class or a subclass (a spelling task is a multiple choice task)
		assertTrue(sample.getClass().isInstance(same));
		// Both tasks carry the same Subject instance.
		assertSame(sample.getSubject(), same.getSubject());

		// no task at or below the user's difficulty: none, and again one at the old difficulty
		config.setString("difficulty.user.anna", "0");
		// At difficulty 0 every stored task is above the limit, since the lowest difficulty is 1,
		// so none is returned; back at 5 a task is found again.
		assertNull(Utilities.getRandomTask());
		config.setString("difficulty.user.anna", "5");
		assertNotNull(Utilities.getRandomTask());
	}

	/** No subject yet gives no task; a first batch of only disabled types is passed over. */
	@Test
	public void noSubjectsAndDisabledTypes() throws Exception
	{
		// With nothing stored there is no subject, and getRandomTask returns null.
		database();
		assertNull(Utilities.getRandomTask());

		String sums = "";
		// i runs from 10 to 16, giving seven ids with two-digit endings, so each id keeps the same
		// length.
		for (int i = 10; i < 17; i++)
		{
			sums += "<task id='00000000-0000-4000-8000-0000000000" + i + "' question='Add' mode='1' maxValue='20'/>";
		}
		Configuration config = database("<tasks type='de.bramezo.janatschool.math.BasicMathTask' subject='sums' language='en' difficulty='1'>"
			+ sums + "</tasks>", "<tasks type='de.bramezo.janatschool.multiplechoice.MultipleChoiceTask' subject='sums' language='en' difficulty='1'>"
			+ "<task id='00000000-0000-4000-8000-000000000020' question='Even?'" + ANSWERS + "</tasks>");
		// With math disabled the seven BasicMathTasks are passed over, and the one
		// MultipleChoiceTask in the same subject is returned.
		config.setString("task.type.math.enabled", "false");
		assertTrue(Utilities.getRandomTask() instanceof MultipleChoiceTask);
	}
}
