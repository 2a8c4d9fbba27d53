package de.bramezo.janatschool;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import de.bramezo.awt.Image;
import de.bramezo.awt.Toolkit;
import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.imageio.ImageIO;
import de.bramezo.janatschool.math.BasicMathTask;
import de.bramezo.janatschool.multiplechoice.MultipleChoiceTask;
import de.bramezo.janatschool.order.OrderElementsTask;
import de.bramezo.janatschool.showonimage.ShowOnImageTask;
import de.bramezo.janatschool.spelling.SpellingTask;
import de.bramezo.log.Log;
import de.bramezo.opa.ComplexCondition;
import de.bramezo.opa.Condition;
import de.bramezo.opa.ConditionGroup;
import de.bramezo.opa.EntityManager;
import de.bramezo.opa.PersistenceException;
import de.bramezo.util.GUID;
import de.bramezo.util.ObjectCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * This is an utility class that handles some difficult tasks like speaking or getting random tasks from database.
 */
public class Utilities 
{
	/**
	 * Loaded once per process, keeping only subjects whose topmost ancestor is enabled in the
	 * configuration; later changes to the enabled flags are not seen until the list is reset.
	 */
	private static List<Subject> subjects;
	
	private static final Log LOG = Log.getLogger(Utilities.class);
	private static TextToSpeech	textToSpeech;
	/**
	 * Per subject, the task id the next query continues after; the two getRandomTask variants
	 * store different ids here.
	 */
	private static Map<Subject, GUID> lastMaxIds = new HashMap<Subject, GUID>();
	
	
	/**
	 * Picks a random enabled subject and loads a batch of tasks for it from the database,
	 * filtered by language, the current user's difficulty and the enabled task types.
	 * Continues after the last task id used for that subject and wraps around once.
	 * 
	 * @return a randomly chosen task of the batch, fully loaded, or null on a persistence error or
	 *         when no enabled subject has a matching task
	 */
	public static Task getRandomTask()
	{
		
		Task task = null;
		EntityManager em = EntityManager.getDefaultEntityManager();
		try 
		{
			Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
			em.startTransaction();
			if(subjects==null)
			{
				subjects = em.getByConditionAsList(Subject.class, "", Integer.MAX_VALUE);
				// Iterates backwards so that removing an element does not shift the ones still to
				// be visited.
				for (int i = subjects.size() - 1; i >= 0; i--) {
					Subject sub = subjects.get(i);
					
					Subject parent = sub;
					// Only the root of the subject tree carries the enabled flag, which defaults
					// to true when unset.
					while(parent.getParent() != null) {
						parent = parent.getParent();
					}
					if(!config.getBoolean("subject." + parent.getId() + ".enabled", true)) {
						subjects.remove(i);
					}
				}
				
			}
			// Each subject gets an equal slice of 0..999999; with 3 subjects freq is 333333, so
			// 999999 falls past the last slice and the fallback below takes the first, which the
			// shuffle has already randomised.
			Collections.shuffle(subjects);
			int rand = new Random().nextInt(1000000);
			Subject mainsubject = null;
			int range = 0;
			int i;
			for(i = 0; i < subjects.size(); i++)
			{
				Subject sub = subjects.get(i);
				int freq = 1000000 / subjects.size(); 
				if(rand < range + freq) 
				{
					mainsubject = sub;
					break;
				}
				range += freq;
			}
			// Without a subject there is no task to draw.
			if(subjects.isEmpty()) {
				em.closeTransaction();
				return null;
			}
			if(mainsubject == null) {
				mainsubject = subjects.get(0);
			}
			
			List<Task> tasks = new ArrayList<Task>();
			int fetchCount = 7;
			
			GUID lastmaxid = new GUID();
			GUID l = lastMaxIds.get(mainsubject);
			if(l != null) {
				lastmaxid = l;
			}
			String language;
			
			boolean wrappedAround = false;
			// Filtering happens after the query, so a batch can shrink below the limit; the loop
			// keeps fetching until 7 tasks are collected.
			while(tasks == null || tasks.size() < fetchCount)
			{
				ComplexCondition complexQuery = new ComplexCondition(em, Task.class);
				complexQuery.setLimit(fetchCount);
				complexQuery.setOrderBy(em.getObjectMapper(Task.class).getAttribute("id"));
				complexQuery.setDepth(0);
				complexQuery.setPaths("subject");
				ConditionGroup conditions = new ConditionGroup();
				conditions.addCondition(new Condition("subject", "id", Condition.Operator.EQUALS, mainsubject.getId()));
				conditions.addCondition(new Condition(null, "id", Condition.Operator.GREATER, lastmaxid));
				language = Locale.getDefault().getLanguage();
				// Only German and English are queried; every other locale falls back to English.
				if(language == null || !("de".equals(language) || "en".equals(language))) {
					language = "en";
				}
				conditions.addCondition(new Condition(null, "language", Condition.Operator.EQUALS, language));
				String user = config.getString("user");
				int difficulty = config.getInt("difficulty.user." + user);
				// Only tasks at or below the current user's difficulty are offered.
				conditions.addCondition(new Condition(null, "difficulty", Condition.Operator.LOWER_EQUAL, difficulty));
				complexQuery.setConditions(conditions);
				List<Task> ts = em.getByComplexCondition(complexQuery);
				List<Task> batch = new ArrayList<Task>(ts);
				// Backwards for the same reason as above; tasks of disabled types are dropped,
				// with every type enabled by default. A spelling task, a multiple choice task too,
				// goes by its own switch alone.
				for(i = ts.size() - 1; i >= 0; i--) {
					Task t = ts.get(i);
					if(t instanceof ShowOnImageTask && !config.getBoolean("task.type.showOnImage.enabled", true)) {
						ts.remove(i);
					}
					if(t instanceof MultipleChoiceTask && !(t instanceof SpellingTask) && !config.getBoolean("task.type.multipleChoice.enabled", true)) {
						ts.remove(i);
					}
					if(t instanceof SpellingTask && !config.getBoolean("task.type.spelling.enabled", true)) {
						ts.remove(i);
					}
					if(t instanceof OrderElementsTask && !config.getBoolean("task.type.orderElements.enabled", true)) {
						ts.remove(i);
					}
					if(t instanceof BasicMathTask && !config.getBoolean("task.type.math.enabled", true)) {
						ts.remove(i);
					}
				}
				tasks.addAll(ts);
				// An empty batch resets lastmaxid and retries once; a second empty batch ends the
				// loop, so a subject without matching tasks cannot spin forever.
				if(batch.size() == 0)
				{
					lastmaxid = GUID.fromString("00000000-0000-0000-0000-000000000000");
					if(wrappedAround) {
						break;
					}
					wrappedAround = true;
					continue;
				}				
				// After sorting, the last element of the batch as fetched, tasks of disabled types
				// included, becomes the lower bound for the next query.
				Collections.sort(batch);
				lastmaxid = batch.get(batch.size() - 1).getId();
				
			}
			if(tasks.size() == 0) {
				// No task for this subject: a new call draws from the other subjects, then this one
				// is put back; with none left the call returns null.
				subjects.remove(mainsubject);
				task = getRandomTask();
				subjects.add(mainsubject);
			} else {
				Collections.shuffle(tasks);
				task = tasks.get(0);
				// Stores the chosen task's id, not the batch maximum, so the next call continues
				// right after the task just handed out.
				lastMaxIds.put(mainsubject, task.getId());	
			}
			// Loads the full object graph while the transaction is still open.
			em.getDeep(task, Integer.MAX_VALUE);
			em.closeTransaction();
		} catch (PersistenceException ex) {
			LOG.error("", ex);
			try {
				em.rollbackTransaction();
			} catch (PersistenceException ex1) {
				LOG.error("", ex1);
			}
		}
		return task;
	}
	/**
	 * Loads a batch of tasks of the same type, subject and language as the given sample,
	 * continuing after the last task id used for that subject.
	 * 
	 * @param sample task whose type, subject and language are used
	 * @return a randomly chosen task of the batch, fully loaded, or null on a persistence error
	 */
	public static Task getRandomTask(Task sample)
	{
		
		Task task = null;
		EntityManager em = EntityManager.getDefaultEntityManager();
		try 
		{
			em.startTransaction();
			List<Task> tasks = new ArrayList<Task>();
			int fetchCount = 7;
			
			// Filters only by the sample's class, subject and language; difficulty and the enabled
			// task types are not applied here.
			GUID lastmaxid = GUID.fromString("00000000-0000-0000-0000-000000000000");
			GUID l = lastMaxIds.get(sample.getSubject());
			if(l != null) {
				lastmaxid = l;
			}
			
			while(tasks == null || tasks.size() < fetchCount)
			{
				List<?extends Task> ts = em.getByConditionAsList(sample.getClass(), "subject_id='" + 
						sample.getSubject().getId() + "' and language='" + sample.getLanguage() + "' and task.id>'" 
						+ lastmaxid + "'", "task.id", fetchCount, 0);
				
				tasks.addAll(ts);
				// An empty batch restarts from the start id; this loop has no wrap-around limit.
				if(ts.size() == 0)
				{
					lastmaxid = GUID.fromString("00000000-0000-0000-0000-000000000000");
					continue;
				}				
				Collections.sort(ts);
				lastmaxid = ts.get(ts.size() - 1).getId();
				
			}
			// Unlike the no-argument variant, the highest id of the whole batch is stored, so the
			// next call skips every task fetched here.
			Collections.sort(tasks);
			lastmaxid = tasks.get(tasks.size() - 1).getId();
			Collections.shuffle(tasks);
			task = tasks.get(0);
			lastMaxIds.put(task.getSubject(), lastmaxid);
			em.getDeep(task, Integer.MAX_VALUE);
	
			em.closeTransaction();
		}
		catch (PersistenceException ex) 
		{
			LOG.error("", ex);
			try {
				em.rollbackTransaction();
			} catch (PersistenceException ex1) {
				LOG.error("", ex1);
			}
	
		}
		return task;
	}
	/**
	 * Reads the given text aloud.
	 * On first use the speakerphone is switched on and the text to speech engine is created and configured.
	 * 
	 * @param text the text to speak, nothing is spoken if null
	 */
	public static void speak(String text)
	{
		// The engine is created lazily on the first call; the speakerphone is switched on only
		// then.
		if(textToSpeech == null)
		{
			AudioManager audioManager = (AudioManager) Toolkit.getDefaultToolkit().getActivity().getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(true);
			textToSpeech = new TextToSpeech(Toolkit.getDefaultToolkit().getActivity(), new TextToSpeech.OnInitListener()
			{
				
				// Language, rate and pitch are set in onInit because the engine initialises
				// asynchronously.
				@Override
				public void onInit(int status) 
				{
					textToSpeech.setLanguage(Locale.getDefault());
					textToSpeech.setSpeechRate(0.9f);
					textToSpeech.setPitch(0.8f);				
				}
			});
		}
		if(text != null) 
		{
			// QUEUE_ADD appends behind anything already queued; each text is preceded by 300 ms of
			// silence.
			textToSpeech.playSilence(300, TextToSpeech.QUEUE_ADD, null);
			textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}
	
	/**
	 * Stops reading aloud if the text to speech engine exists.
	 */
	public static void stopSpeaking()
	{
		if(textToSpeech != null) {
			textToSpeech.stop();
		}
	}
	/**
	 * Reads an image from the cache or from the file.
	 * The image is scaled down if a small screen is detected.
	 * 
	 * @param file the image file
	 * @return the possibly resized image
	 */
	public static Image readScaledForDevice(File file) throws IOException {
		ObjectCache cache = ObjectCache.getDefaultInstance();
		Image image = (Image) cache.get(file);
		// The cache holds the scaled image, so the screen check runs only on the first read of
		// each file.
		if(image == null) {
			image = ImageIO.read(file);
			if(Toolkit.getDefaultToolkit().getScreenSize().height < 400) {
				// Divides before multiplying: a width of 100 becomes 100 / 3 * 2 = 66.
				image = image.getScaledInstance(image.getWidth(null) / 3 * 2, image.getHeight(null) / 3 * 2, 0);
			}
			cache.put(file, image);
		}
		return image;
	}
}
