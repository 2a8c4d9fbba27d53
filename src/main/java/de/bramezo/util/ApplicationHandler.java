/*
 * Runs an external program with Runtime.exec. The program is first looked up from a list of
 * candidate names and search directories. When asked to wait, it captures the program's standard
 * output and error as lists of lines, each optionally filtered by regular expressions. The
 * resolved path is cached in m_command, and changing the names or the search path clears that
 * cache. The output and error lists are replaced only by a waited run, so filters must be set
 * before execute.
 */
package de.bramezo.util;

import de.bramezo.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationHandler
{
  /**
   * Candidate program names, tried in order; the first one found in any search directory wins.
   */
  private String m_appName[];
  
  private String[] m_parameter = new String[0];
  private String[] m_searchPath;
  
  /**
   * The resolved command to be executed.
   */
  private String m_command;
  
  /**
   * Replaced by fresh lists at each waited run and null before the first one. They hold lines
   * without their line terminators.
   */
  private List m_error;
  private List m_output;
  
  /**
   * A null filter keeps every line; otherwise a line survives only if one of the patterns finds a
   * match in it.
   */
  private Pattern[] m_errorFilter;
  private Pattern[] m_outputFilter;
  
  /**
   * Every other constructor delegates here, wrapping a single name or parameter in a one-element
   * array.
   */
  public ApplicationHandler(String[] appname, String[] searchPath, String[] params)
  {
    setAppName(appname);
    setSearchPath(searchPath);
    setParameter(params);
  }
  
  public ApplicationHandler()
  {
    this((String)null, (String[])null);
  }
  
  public ApplicationHandler(String appname, String[] searchPath)
  {
    this(new String[]{appname}, searchPath, (String[])null);
  }

  public ApplicationHandler(String[] appname, String[] searchPath)
  {
    this(appname, searchPath, (String[])null);
  }
  
  public ApplicationHandler(String appname, String[] searchPath, String[] params)
  {
    this(new String[]{appname}, searchPath, params);
  }
  
  public ApplicationHandler(String appname, String[] searchPath, String param1)
  {
    this(appname, searchPath, new String[]{param1});
  }

  public ApplicationHandler(String[] appname, String[] searchPath, String param1)
  {
    this(appname, searchPath, new String[]{param1});
  }
  
  /**
   * @param waitForCompletion if true the method blocks until external process has completed
   * @return exit code of external application
   * @throws IOException
   */
  public int execute(boolean waitForCompletion) throws IOException
  {
    // ret stays 0 unless waitForCompletion is set, so a call that doesn't wait returns 0 rather
    // than the exit code.
    int ret = 0;
    String[] command = getCommand();
    Runtime runtime = Runtime.getRuntime();
    // With an array, each element reaches the program as a separate argument, so a parameter that
    // contains spaces is not split.
    Process process = runtime.exec(command);
    if(waitForCompletion)
    {
      m_output = new Vector();
      m_error = new Vector();
      // Both streams are read to their end first, the error stream on its own thread, so a
      // program that fills one pipe while writing nothing to the other can't block both processes.
      final ByteArrayOutputStream errorBytes = new ByteArrayOutputStream();
      Thread errorReader = new Thread("ApplicationHandler error")
      {
        public void run()
        {
          try
          {
            Utilities.copy(process.getErrorStream(), errorBytes);
          }
          catch(IOException e)
          {
            Log.getRootLogger().error("", e);
          }
        }
      };
      errorReader.start();
      // Standard output is read to its end on this thread while the other thread drains the error
      // stream.
      byte[] outputBytes = Utilities.readAll(process.getInputStream());
      try
      {
        // The join must finish before errorBytes is read, so that the captured error output is
        // complete.
        errorReader.join();
      }
      catch(InterruptedException e)
      {
        Log.getRootLogger().error("Should not have been Interupted", e);
      }
      BufferedReader input = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(outputBytes)));
      BufferedReader error = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(errorBytes.toByteArray())));
      String out;
      String err;
      out = input.readLine();
      err = error.readLine(); 
      // Lines of both buffers are taken in pairs until both are exhausted. Each list keeps its own
      // stream's order.
      while(out != null || err != null)
      {
        if(out != null)
        {
          if(m_outputFilter != null)
          {
            out = match(out, m_outputFilter);
            if(out != null)
            {
              m_output.add(out);
            }
          }
          else
          {
            m_output.add(out);
          }
        }
        if(err != null)
        {
          if(m_errorFilter != null)
          {
            err = match(err, m_errorFilter);
            if(err != null)
            {
              m_error.add(err);
            }
          }
          else
          {
            m_error.add(err);
          }
        }
        out = input.readLine();
        err = error.readLine();
      }
      try
      {
        ret = process.waitFor();
      }
      catch(InterruptedException e)
      {
        Log.getRootLogger().error("Should not have been Interupted", e);
      }
    }
    return ret;
  }
  
  /**
   * The first pattern whose find succeeds decides the result. If it has capture groups, their
   * concatenation replaces the line: "ERROR (\d+): (.*)" turns "ERROR 7: no disk" into "7no disk".
   * Without groups the whole line is kept, and if no pattern matches, null drops the line.
   */
  private String match(String line, Pattern[] patterns)
  {
    String match = null;
    for(int i = 0; i < patterns.length; i++)
    {
      Matcher matcher = patterns[i].matcher(line);
      if(matcher.find())
      {
        if(matcher.groupCount() > 0)
        {
          match = "";
          for(int jj = 1; jj <= matcher.groupCount(); jj++)
          {
            match += matcher.group(jj);
          }
        }
        else
        {
          match = line;
        }
        break;
      }
    }
    return match;
  }
  
  public String[] getCommand()
  {
    // One slot holds the program and one slot is added per parameter.
    int size = getParameter().length + 1;
    String[] command = new String[size];
    if(m_command != null)
    {
      command[0] = m_command;
    }
    else
    {
      // The loop stops as soon as m_command is set, and for each name the directories are tried in
      // order. If none contains any name, command[0] keeps the last candidate unqualified and
      // m_command stays null, so the next call searches again.
      for(int x = 0; m_command == null && x < m_appName.length; x++)
      {
        command[0] = m_appName[x];
        if(m_searchPath != null)
        {
          for(int i = 0; i < m_searchPath.length; i++)
          {
            String path = m_searchPath[i];
            File file = new File(path, command[0]);
            if(file.exists())
            {
              Log.getRootLogger().info("Found command " + command[0] + " in directory " + path);
              // For example, "/usr/bin" and "convert" become "/usr/bin/convert".
              command[0] = path + File.separator + command[0];
              m_command = command[0];
              break;
            }
          }
        }
      }
    }
    for(int i = 0; i < m_parameter.length; i++)
    {
      command[i + 1] = m_parameter[i];
    }
    return command;
  }

  /**
   * @return Returns the searchPath.
   */
  public String[] getSearchPath()
  {
    return m_searchPath;
  }

  /**
   * @param searchPath The searchPath to set.
   */
  public void setSearchPath(String[] searchPath)
  {
    this.m_searchPath = searchPath;
    // Clearing the cached path forces the next getCommand to search the new directories.
    m_command = null;
  }
  
  /**
   * @param appName The appName to set.
   */
  public void setAppName(String[] appName)
  {
    this.m_appName = appName;
    m_command = null;
  }

  /**
   * @return Returns the parameter.
   */
  public String[] getParameter()
  {
    return m_parameter;
  }

  /**
   * @param parameter The parameter to set.
   */
  public void setParameter(String[] parameter)
  {
    // Null becomes an empty array so that getCommand can always take its length.
    if(parameter == null)
    {
      parameter = new String[0];
    }
    m_parameter = parameter;
  }
  
  public String getErrorString()
  {
    // Lines are joined with no separator, because readLine drops terminators: "a" and "b" give
    // "ab".
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < m_error.size(); i++)
    {
      buffer.append(m_error.get(i));
    }
    return buffer.toString();
  }
  
  public String getOutputString()
  {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < m_output.size(); i++)
    {
      buffer.append(m_output.get(i));
    }
    return buffer.toString();
  }
  
  public void setErrorFilter(String[] errorFilter)
  {
    if(errorFilter == null)
    {
      m_errorFilter = null;
    }
    else
    {
      // Each pattern is compiled once here, so a bad expression throws PatternSyntaxException at
      // this point rather than during execute.
      m_errorFilter = new Pattern[errorFilter.length];
      for(int i = 0; i < errorFilter.length; i++)
      {
        m_errorFilter[i] = Pattern.compile(errorFilter[i]);
      }
    }
  }
  
  public void setOutputFilter(String[] outputFilter)
  {
    if(outputFilter == null)
    {
      m_outputFilter = null;
    }
    else
    {
      m_outputFilter = new Pattern[outputFilter.length];
      for(int i = 0; i < outputFilter.length; i++)
      {
        m_outputFilter[i] = Pattern.compile(outputFilter[i]);
      }
    }
  }

  public List getError()
  {
    return m_error;
  }
  
  public List getOutput()
  {
    return m_output;
  }
}
