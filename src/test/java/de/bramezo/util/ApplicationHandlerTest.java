/*
 * Runs external programs through ApplicationHandler, which takes candidate program names, search
 * folders and arguments. The tests check that the first name found on the search path is used,
 * that a name not found is passed on unresolved, that output and error lines are filtered, that
 * the exit code is returned, and that a process producing a lot of output runs to completion.
 */
package de.bramezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ApplicationHandlerTest
{
	@Test
	public void findsAProgramInTheSearchPathAndRunsItWithFilters() throws Exception
	{
		// The first name and the first folder do not exist, so the handler has to go on to "sh" in
		// a later folder.
		ApplicationHandler handler = new ApplicationHandler(new String[] { "no-such-program", "sh" },
				new String[] { "/no/such/dir", "/usr/bin", "/bin" },
				new String[] { "-c", "echo 'copied 42%'; echo skipped; echo 'fatal: disk' >&2; exit 3" });
		String[] command = handler.getCommand();
		// Either folder may hold sh, depending on the system.
		assertTrue(command[0], command[0].matches("(/usr)?/bin/sh"));
		assertEquals("-c", command[1]);
		// Keeps only output lines that match. The test expects the captured group, "42", to be
		// stored rather than the whole line.
		handler.setOutputFilter(new String[] { "(\\d+)%" });
		handler.setErrorFilter(new String[] { "fatal" });
		// The script's exit status is returned as the result of execute.
		assertEquals(3, handler.execute(true));
		assertEquals(Arrays.asList("42"), handler.getOutput());
		assertEquals("fatal: disk", handler.getErrorString());
	}

	@Test
	public void aProgramNotInTheSearchPathIsLeftToTheSystem() throws Exception
	{
		// With no folder containing echo, the command keeps the bare name, and the system resolves
		// it when the program starts.
		ApplicationHandler handler = new ApplicationHandler("echo", new String[] { "/no/such/dir" }, "hi");
		assertEquals("echo", handler.getCommand()[0]);
		assertEquals(0, handler.execute(true));
		assertEquals("hi", handler.getOutputString());
	}

	/**
	 * The timeout fails the test if the handler blocks. 100000 lines are far more than a pipe
	 * buffer holds, so the output has to be read while the process runs.
	 */
	@Test(timeout = 10000)
	public void aProgramFillingOneStreamOnlyRunsToItsEnd() throws Exception
	{
		ApplicationHandler handler = new ApplicationHandler("sh", new String[] { "/bin" },
				new String[] { "-c", "yes line | head -n 100000" });
		assertEquals(0, handler.execute(true));
		assertEquals(100000, handler.getOutput().size());
		assertEquals("", handler.getErrorString());
	}
}
