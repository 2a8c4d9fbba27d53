/*
 * Sets up the app once and drives its UI in tests. start installs the app through newProcess,
 * splash, launch and site, and reuses that install while the default EntityManager and the factory
 * instance stay the same. user, mode, task and click then move through the screens, each ending
 * with idle so main-looper work is done before the next check. find and findAll search component
 * trees depth first, and field and access read and write private state by reflection.
 */
package de.bramezo.janatschool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import de.bramezo.awt.Component;
import de.bramezo.awt.Container;
import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.configuration.persistence.DBConfiguration;
import de.bramezo.opa.EntityManager;
import de.bramezo.swing.AbstractButton;
import de.bramezo.swing.JComboBox;
import de.bramezo.swing.JFrame;
import de.bramezo.swing.JLabel;
import de.bramezo.update.SiteTool;
import de.bramezo.util.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: runs JanAtSchool in Robolectric the way a user does. SiteTool builds the update
 * site from the stub catalogue stubs/tasks, util.HttpServer serves it on 127.0.0.1, and the test
 * writes its address into &lt;external files&gt;/tasks/update/update.sites before Splash runs.
 */
public final class JanAtSchoolRun
{
	/**
	 * Null until site first runs; after that the same URL is reused for the rest of the JVM.
	 */
	private static String siteUrl;
	/**
	 * The default EntityManager and factory instance present after the last install; start
	 * compares them by identity.
	 */
	private static EntityManager installed;
	private static ConfigurationFactory installedConfig;

	/** The local update site, built and served once per JVM. */
	public static String site() throws Exception
	{
		if (siteUrl == null)
		{
			File tmp = Files.createTempDirectory("janatschool-site").toFile();
			File site = new File(tmp, "site");
			SiteTool.main(new String[] {"stubs/tasks", site.getPath(), new File(tmp, "base").getPath()});
			int port;
			// Port 0 lets the system pick a free port; the socket is closed again so HttpServer
			// can bind that port.
			try (ServerSocket socket = new ServerSocket(0))
			{
				port = socket.getLocalPort();
			}
			new HttpServer(new URL("file:" + site.getAbsolutePath()), port).start();
			siteUrl = "http://127.0.0.1:" + port + "/";
		}
		return siteUrl;
	}

	/** Drops the static state an earlier run left in this JVM, as a new process of the app starts without it. */
	public static void newProcess() throws Exception
	{
		// An entity manager left open by an earlier run is closed before DBConfiguration forgets
		// it.
		EntityManager em = EntityManager.getInstance("entitymanager");
		if (em != null)
		{
			em.close();
		}
		field(Splash.class, "updateThread", null);
		field(Splash.class, "initFinished", false);
		field(DBConfiguration.class, "entityManager", null);
		// subjects and textToSpeech are set to null, while lastMaxIds is emptied in place because
		// the map object itself is kept.
		field(Utilities.class, "subjects", null);
		((Map<?, ?>) field(Utilities.class, "lastMaxIds")).clear();
		field(Utilities.class, "textToSpeech", null);
		ConfigurationFactory.setInstance(null);
	}

	/** The files of this test's app. */
	public static File files()
	{
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	/** Starts Splash, waits for its work and returns it; its started intent is in its shadow. */
	public static Splash splash() throws Exception
	{
		Splash splash = launch();
		((Thread) field(Splash.class, "updateThread")).join(120000);
		// The update thread is joined for at most 120000 ms, two minutes; after that Splash is
		// returned even if the thread is still working.
		return splash;
	}

	/** Starts Splash on the local update site and returns it while its update thread works. */
	public static Splash launch() throws Exception
	{
		File sites = new File(files(), "tasks/update/update.sites");
		// The file is written only when missing, so later launches keep the address already in it.
		if (!sites.exists())
		{
			sites.getParentFile().mkdirs();
			Files.write(sites.toPath(), site().getBytes("UTF-8"));
		}
		// setup takes Splash through create, start and resume before it is returned.
		return Robolectric.buildActivity(Splash.class).setup().get();
	}

	/** The app installed from the site once, then JanAtSchoolActivity as Splash starts it. */
	public static ActivityController<JanAtSchoolActivity> start() throws Exception
	{
		// Reinstalls on the first call and whenever another test closed or replaced the default
		// EntityManager or the factory instance.
		if (installed == null || installed != EntityManager.getDefaultEntityManager()
				|| installedConfig != ConfigurationFactory.getInstance())
		{
			newProcess();
			// A next started activity shows that Splash finished its work and moved on.
			Intent next = shadowOf(splash()).getNextStartedActivity();
			assertNotNull(next);
			installed = EntityManager.getDefaultEntityManager();
			installedConfig = ConfigurationFactory.getInstance();
		}
		// JanAtSchoolActivity is built fresh on each call, not from the recorded intent.
		return Robolectric.buildActivity(JanAtSchoolActivity.class).setup();
	}

	public static Configuration config()
	{
		return ConfigurationFactory.getInstance().getConfiguration("application");
	}

	/** Enables one task type of the configuration ("multipleChoice", "math", ...), all if null. */
	public static void onlyType(String type)
	{
		for (String t : new String[] {"showOnImage", "multipleChoice", "spelling", "orderElements", "math"})
		{
			// Writes "true" or "false": onlyType("math") enables only task.type.math.enabled, and
			// onlyType(null) enables all five types.
			config().setString("task.type." + t + ".enabled", "" + (type == null || type.equals(t)));
		}
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A click on a player button; returns the frame that shows the settings. */
	public static JFrame user(JanAtSchoolActivity activity, int id) throws Exception
	{
		activity.findViewById(id).performClick();
		idle();
		// The frame is the activity's private field window, read by reflection.
		return (JFrame) field(activity, "window");
	}

	public static void click(AbstractButton button)
	{
		button.getPeer().performClick();
		idle();
	}

	/** A touch at x, y of the component. */
	public static void click(Component comp, int x, int y)
	{
		// Only ACTION_DOWN is sent, straight to the component's view, with x and y relative to it;
		// performClick then fires the click.
		comp.getPeer().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		comp.getPeer().performClick();
		idle();
	}

	/** A finger's tap at the centre of the component, given to its window as the screen gives it. */
	public static void tap(Component comp)
	{
		View view = comp.getPeer();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		// Coordinates are in window space, so a view at (100, 200) sized 80x40 gets (140, 220).
		// The root view dispatches them so hit testing finds the target, with down at 0 ms and up
		// at 10 ms.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Pixels of the screen as drawn now (native graphics) inside the view's area whose colour passes the test. */
	public static int pixels(View view, IntPredicate test)
	{
		View decor = view.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// The whole window is drawn, then only the view's rectangle is counted.
		decor.draw(new Canvas(bitmap));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int count = 0;
		// Bounds are clamped to the bitmap: a view at y = -5 with height 20 counts rows 0 to 14.
		for (int y = Math.max(0, at[1]); y < Math.min(bitmap.getHeight(), at[1] + view.getHeight()); y++)
		{
			for (int x = Math.max(0, at[0]); x < Math.min(bitmap.getWidth(), at[0] + view.getWidth()); x++)
			{
				count += test.test(bitmap.getPixel(x, y)) ? 1 : 0;
			}
		}
		return count;
	}

	/** The button showing the text, found in the container. */
	public static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : findAll(c, AbstractButton.class))
		{
			// String.valueOf turns a null text into "null"; the first match in depth-first order
			// wins.
			if (text.equals(String.valueOf(b.getText())))
			{
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The settings' mode button (endlessMode.text or quickMode.text) clicked; returns the panel of tasks. */
	public static RandomTaskPanel mode(JFrame frame, String key)
	{
		// Button labels are localized, so the key is turned into the shown text first; the
		// returned panel is null when none is shown.
		click(button(frame.getContentPane(), Localize.getString(key)));
		return find(frame.getContentPane(), RandomTaskPanel.class);
	}

	/**
	 * The main activity, player 3 at the difficulty (kept if null) in endless mode with only tasks of
	 * the type; returns the frame.
	 */
	public static JFrame endless(String type, Integer difficulty) throws Exception
	{
		JanAtSchoolActivity activity = start().get();
		onlyType(type);
		JFrame frame = user(activity, R.id.user3);
		if (difficulty != null)
		{
			// The difficulty is chosen before the mode click starts the tasks.
			find(frame.getContentPane(), JComboBox.class).setSelectedItem(difficulty);
		}
		mode(frame, "endlessMode.text");
		return frame;
	}

	/** The failures that the frame's RandomTaskPanel counted. */
	public static int failCount(JFrame frame) throws Exception
	{
		return (Integer) field(find(frame.getContentPane(), RandomTaskPanel.class), "failCount");
	}

	public static <T> T find(Container c, Class<T> type)
	{
		List<T> all = findAll(c, type);
		// The first match in the order findAll gives, or null when there is none.
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Container c, Class<T> type)
	{
		List<T> list = new ArrayList<T>();
		for (Component comp : c.getComponents())
		{
			if (type.isInstance(comp))
			{
				// A component is listed before the matches inside it: pre-order, depth first.
				list.add(type.cast(comp));
			}
			if (comp instanceof Container)
			{
				list.addAll(findAll((Container) comp, type));
			}
		}
		return list;
	}

	/** The task panel the frame shows now (after Continue where the results show). */
	public static AbstractTaskPanel task(JFrame frame)
	{
		AbstractTaskPanel panel = find(frame.getContentPane(), AbstractTaskPanel.class);
		if (panel == null)
		{
			// No task panel means the results screen is shown, and its Continue button leads to
			// the next task.
			click(button(frame.getContentPane(), Localize.getString("results.continue.text")));
			panel = find(frame.getContentPane(), AbstractTaskPanel.class);
		}
		assertTrue(panel != null);
		return panel;
	}

	/** The button of a math task with the right result, or one with a wrong one. */
	public static AbstractButton math(AbstractTaskPanel panel, boolean right)
	{
		int result = 0;
		for (JLabel label : findAll(panel, JLabel.class))
		{
			String[] term = String.valueOf(label.getText()).split(" ");
			if (term.length == 3 && term[0].matches("\\d+"))
			{
				int a = Integer.parseInt(term[0]);
				int b = Integer.parseInt(term[2]);
				// Labels of the form "a op b", with spaces, are parsed; the last one wins and
				// division is integer, so "7 / 2" gives 3.
				result = "+".equals(term[1]) ? a + b : "-".equals(term[1]) ? a - b : "*".equals(term[1]) ? a * b : a / b;
			}
		}
		for (AbstractButton b : findAll(panel, AbstractButton.class))
		{
			// For "6 * 7" and right true, the button "42" is returned; for right false, the first
			// button whose text is not "42" is returned.
			if (String.valueOf(result).equals(String.valueOf(b.getText())) == right)
			{
				return b;
			}
		}
		throw new AssertionError();
	}

	/** Reads a field (of a class: static) of the object or its superclasses. */
	public static Object field(Object obj, String name) throws Exception
	{
		// For a Class, the field is static and read with a null receiver.
		return access(obj, name).get(obj instanceof Class ? null : obj);
	}

	public static void field(Class<?> c, String name, Object value) throws Exception
	{
		access(c, name).set(null, value);
	}

	private static Field access(Object obj, String name) throws NoSuchFieldException
	{
		// Walks from the class up to Object, since getDeclaredField sees only the fields of the
		// class itself, private ones included.
		for (Class<?> c = obj instanceof Class ? (Class<?>) obj : obj.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				// next superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
