/*
 * Splash activity that prepares the task data once per process and then hands over to
 * JanAtSchoolActivity. The static fields survive a recreated activity, so a second onCreate never
 * starts a second worker thread. Instead it either moves on straight away or reattaches its new
 * progress dialog to the running update. The worker sets up the task directory and database, runs
 * software and runtime updates, and imports tasks when an update arrived or the answer table is
 * empty. It also keeps the splash visible for at least three seconds.
 */
package de.bramezo.janatschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.bramezo.awt.Toolkit;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.janatschool.multiplechoice.RightAnswer;
import de.bramezo.janatschool.update.ProgressDialog;
import de.bramezo.janatschool.update.UpdateManager;
import de.bramezo.log.Log;
import de.bramezo.opa.EntityManager;
import de.bramezo.update.SoftwareUpdate;
import de.bramezo.util.GUID;
import de.bramezo.util.progress.ProgressEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Splash extends Activity
{
	/**
	 * Set by the worker as its last step before leaving. Later onCreate calls use it to skip
	 * straight to the main activity.
	 */
	private static boolean initFinished;
	private static volatile SoftwareUpdate update;
	private static ProgressDialog progressDialog;
	private static LinearLayout progressLayout;
	private static Thread updateThread;
	private static final Log LOG = Log.getLogger(Splash.class);

	/**
	 * GUIDs already imported by this instance, used by importTask to reject duplicate task ids.
	 */
	private Set<GUID> ids = new HashSet<GUID>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.loadConfiguration(getClass().getResource("/config/log.config"));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		try
		{
			ConfigurationFactory.getInstance().init(getClass().getResource("/config/base.config"));
		}
		catch (IOException e)
		{
			LOG.error("", e);
		}
		Toolkit.getDefaultToolkit(this);

		// Each onCreate makes a new dialog and adds its peer to the freshly inflated layout,
		// because the old dialog's view belonged to the previous layout.
		progressDialog = new ProgressDialog(progressDialog);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		progressLayout.addView(progressDialog.getPeer());
		progressLayout.invalidate();

		// The thread field is static, so the worker is started only on the first onCreate of the
		// process.
		if (updateThread == null)
		{
			updateThread = new Thread()
			{
				public void run()
				{
					long start = System.currentTimeMillis();
					File extfile = getExternalFilesDir(null);
					File tasksDir = new File(extfile, "tasks");
					initUpdateSites(tasksDir);
					// Must be set before removeObsoleteTasks and the import run, since both
					// resolve task paths against Task.taskBaseDir.
					Task.taskBaseDir = tasksDir;
					update = new SoftwareUpdate(tasksDir);
					try
					{
						EntityManager em = new EntityManager("entitymanager");
						URL url = getClass().getResource("/config/entitymanager.xml");
						em.loadConfiguration(url);
						File file = new File(extfile, "database/db");
						// Keeps the H2 database file under the app's external files directory,
						// next to the tasks folder.
						em.setDbUrl("jdbc:h2:" + file.getAbsolutePath());

						// Remove obsolete Tasks via hardcoded removal.
						removeObsoleteTasks();
						
						new UpdateManager().runtimeUpdate();
						
						// A non-null URL means an update is available. It is downloaded, and then
						// every tasks.xml under tasksDir is imported again.
						url = update.checkForUpdate();
						if (url != null)
						{
							update.addProgressListener(progressDialog);
							update.update(url);
							ProgressEvent pevt = new ProgressEvent(this, "JanAtSchoolSplash",
									0, 2, "Importing Tasks");
							progressDialog.started(pevt);
							ProgressEvent pevt1 = new ProgressEvent(this, "JanAtSchoolSplash",
									1, "Importing Tasks");
							progressDialog.update(pevt1);
							importTask(tasksDir);
							progressDialog.finished(pevt1);
						}

						em.startTransaction();
						// Finding no RightAnswer rows is taken to mean the database holds no tasks
						// yet, which happens on a first run, so everything is imported.
						List<RightAnswer> answers = em.getByConditionAsList(RightAnswer.class, "", null, 1, 0);
						if (answers.size() == 0)
						{
							ProgressEvent pevt = new ProgressEvent(this, "JanAtSchoolSplash",
									0, 2, "Importing Tasks");
							progressDialog.started(pevt);
							ProgressEvent pevt1 = new ProgressEvent(this, "JanAtSchoolSplash",
									1, "Importing Tasks");
							progressDialog.update(pevt1);
							importTask(tasksDir);
							progressDialog.finished(pevt1);
						}
						// Remove answers that are not linked to a task
						Statement statement = em.getConnection().createStatement();
						// Clears answer rows whose task link is null, in both answer tables,
						// inside the same transaction.
						statement.execute("DELETE FROM wronganswer where task_id is null");
						statement.execute("DELETE FROM rightanswer where task_id is null");
						statement.close();
						em.closeTransaction();
					}
					catch (Exception ex)
					{
						// Any failure is only logged; the splash still completes and opens the
						// main activity.
						LOG.error("", ex);
					}
					long end = System.currentTimeMillis();
					// Pads the splash to three seconds. If the work took 1200 ms, the thread
					// sleeps 1800 ms; if it took 3000 ms or more, there is no sleep.
					if ((end - start) < 3000)
					{
						try
						{
							Thread.sleep(3000 - (end - start));
						}
						catch (InterruptedException e)
						{
						}
					}
					initFinished = true;
					finish();
					startActivity(new Intent(Splash.this, JanAtSchoolActivity.class));
				}
			};
			updateThread.start();
		}
		else if(initFinished)
		{
			finish();
			startActivity(new Intent(Splash.this, JanAtSchoolActivity.class));
		}
		else if(update != null) //running Thread but not finished (until update is set, the thread adds the new dialog)
		{
			update.addProgressListener(progressDialog);
		}

	}

	/**
	 * Deletes two specific tasks.xml files and then their folders. Deleting a folder only works
	 * once it is empty, and every delete result is ignored.
	 */
	private void removeObsoleteTasks()
	{
		File f = new File(Task.taskBaseDir, "multipleChoice/spelling/animals/tasks.xml");
		f.delete();
		f.getParentFile().delete();
		f = new File(Task.taskBaseDir, "multipleChoice/spelling/animals_reverse/tasks.xml");
		f.delete();
		f.getParentFile().delete();
	}

	/**
	 * Writes a default update site list only when the file is missing, creating parent folders
	 * first. An existing file is never overwritten.
	 */
	protected void initUpdateSites(File baseDir)
	{
		File file = new File(baseDir, "update/update.sites");
		if(!file.exists())
		{
			file.getParentFile().mkdirs();
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				out.write("http://updates.example/software/tasks".getBytes("UTF-8"));
				out.close();
			}
			catch (IOException ex)
			{
				LOG.error("", ex);
			}
		}
	}

	/**
	 * Imports depth first: every subdirectory is handled before the directory's own tasks.xml.
	 * Each task element directly under the root is instantiated, parsed and stored in its own
	 * transaction.
	 */
	private void importTask(File dir)
	{
		File[] files = dir.listFiles();
		int i;
		for(i=0;i<files.length;i++)
		{
			if(files[i].isDirectory())
			{
				importTask(files[i]);
			}
		}
		File file = new File(dir, "tasks.xml");
		if (file.exists())
		{
			SAXReader reader = new SAXReader();
			// Do not resolve external entities
			reader.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					// Every external entity resolves to empty input, so DTDs or entity references
					// are never fetched.
					return new InputSource(new StringReader(""));
				}
			});
			try
			{
				Document taskxml = reader.read(file);
				List tasks = taskxml.selectNodes("*/task");
				for (i = 0; i < tasks.size(); i++)
				{
					Element element = (Element) tasks.get(i);
					// The type comes from the root element, so one tasks.xml holds tasks of a
					// single class.
					String type = taskxml.getRootElement().attributeValue("type");
					String id = element.attributeValue("id");
					if (type == null)
					{
						// This exception is caught below and abandons the rest of this file.
						throw new RuntimeException("Unknown Task Type. Set Attribute 'type' in your task definition.");
					}
					Task task;
					try
					{
						// Older type names from the base package are mapped to their subpackage
						// classes. Any other name is loaded as written.
						if (type.equals("de.bramezo.janatschool.BasicMathTask"))
						{
							type = "de.bramezo.janatschool.math.BasicMathTask";
						}
						else
						if (type.equals("de.bramezo.janatschool.MultipleChoiceTask"))
						{
							type = "de.bramezo.janatschool.multiplechoice.MultipleChoiceTask";
						}
						else
						if (type.equals("de.bramezo.janatschool.ShowOnImageTask"))
						{
							type = "de.bramezo.janatschool.showonimage.ShowOnImageTask";
						}
						else
							if (type.equals("de.bramezo.janatschool.SpellingTask"))
						{
								type = "de.bramezo.janatschool.spelling.SpellingTask";
							}
						else
								if (type.equals("de.bramezo.janatschool.OrderElementsTask"))
									{
										type = "de.bramezo.janatschool.order.OrderElementsTask";
									}
						task = (Task) Class.forName(type).newInstance();
					}
					catch (Exception e)
					{
						// A task whose class can't be loaded or instantiated is skipped, and the
						// rest of the file continues.
						LOG.warn("Unable to create Task." + type);
						continue;
					}
					task.parse(element);
					LOG.warn("Task imported: " + task.toString());
					// Tasks without an id attribute are parsed but never stored.
					if (id != null)
					{
						if (ids.contains(task.getId()))
						{
							// A repeated id ends the import of the remaining tasks in this file
							// through the outer catch.
							throw new RuntimeException("Doppelte Task ID: " + id);
						}
						ids.add(task.getId());

						EntityManager em = EntityManager.getDefaultEntityManager();
						em.startTransaction();
						em.store(task, Integer.MAX_VALUE);
						em.closeTransaction();
					}
					else
					{
						LOG.warn("Task without id: " + task.toString());
					}
				}
			}
			catch (Exception e)
			{
				LOG.error(e);
			}
		}
	}

}
