/*
 * Starts FindFile's main in a separate JVM, as a user would, and checks that its last printed line
 * is a file named TEMP created in a new temporary folder. A second test sets the search depth and
 * level, looks for a name that does not exist, and then checks that a later search still finds an
 * existing file.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FindFileTest
{
	/** Runs a main in its own JVM, as a user starts it, and returns what it prints. */
	static String runMain(String... args) throws Exception
	{
		// Three slots come before the arguments: the java binary, -cp and the class path.
		String[] cmd = new String[args.length + 3];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Closing the child's input means a program that reads from stdin sees end of input
		// instead of waiting.
		p.getOutputStream().close();
		// The output is read to the end before waitFor, because a child that fills its pipe would
		// otherwise block forever.
		String out = new String(Utilities.readAll(p.getInputStream()), "UTF-8");
		p.waitFor();
		return out;
	}

	@Test
	public void mainFindsTempBelowTheRootIgnoringCase() throws Exception
	{
		File dir = Files.createTempDirectory("findfile").toFile();
		File temp = new File(dir, "TEMP");
		temp.createNewFile();
		try
		{
			String out = runMain("de.bramezo.util.FindFile");
			String[] lines = out.trim().split("\n");
			// The output is passed as the message so that a failure shows everything the program
			// printed.
			assertEquals(out, temp.getAbsolutePath(), lines[lines.length - 1]);
		}
		finally
		{
			Utilities.delete(dir, true);
		}
	}

	@Test
	public void aSearchThatFindsNothingLeavesTheNextOneSearching() throws Exception
	{
		File dir = Files.createTempDirectory("findfile").toFile();
		File file = new File(dir, dir.getName() + ".found");
		file.createNewFile();
		try
		{
			// Settings of FindFile itself, and they remain in effect for later callers.
			FindFile.setStartSearchDepth(1);
			FindFile.setMaxSearchLevel(3);
			// The name includes the folder's unique name, so no matching file can exist.
			assertNull(FindFile.getFile("no-such-file." + dir.getName(), false));
			// The failed search above must not stop this one from finding the file.
			assertEquals(file.getAbsolutePath(), FindFile.getFile(file.getName(), false).getPath());
		}
		finally
		{
			Utilities.delete(dir, true);
		}
	}
}
