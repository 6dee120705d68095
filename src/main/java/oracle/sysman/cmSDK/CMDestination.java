package oracle.sysman.cmSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

import oracle.sysman.emSDK.common.nls.MessageBundle;
import oracle.sysman.vbo.VboInsufficientInitException;
import oracle.sysman.vbo.vboz.VbozDestinationException;
import oracle.sysman.vbo.vboz.VbozDestinationImpl;
import oracle.sysman.vbo.vboz.VbozDestinationPackage.VbozLogLine;
import oracle.sysman.vbo.vboz._tie_VbozTranslatorStatusCallback;
import oracle.sysman.vbz.vbzt.VbztOraTclScript;
import oracle.sysman.vxx.VxxProcess;
import oracle.sysman.vxx.VxxString;
import oracle.sysman.vxx.VxxTargetCredentials;

/**
  A destination initially is an empty hierarchy of containers and references. You add occurrences
  of exemplars (each of which is in a different container) to the containers,
  with the interrelationships all being determined by the importance vectors; this is
  done by a planner.

  You then add translation params to this destination. You must complete these params to the best
  of your ability before doing a translation.

  Once the destination is ready to go, you can call startTranslation to cause the exemplars in the 
  various containers to be translated and added to the destination, in the
  way prescribed by the hierarchical nature of the destination, and the importance vectors of
  the exemplars. The translation will automatically stop.
  */

public class CMDestination implements Runnable
{
    //note: following are instances of the BO version of CMDestination.
    VbozDestinationImpl  m_destination  = null;

    /**
     * Set only by executeScript; run() and stopExecutionThread() clear it again, and while it is
     * non-null a new executeScript call returns 10 without starting a thread.
     */
    private volatile Thread       m_executionThread = null;
    /**
     * Holds the running oratclsh process so stopExecutionThread() can destroy it from another
     * thread; it stays non-null after a normal finish.
     */
    private Process               m_ocmTclProcess   = null;
    private VxxTargetCredentials  m_destCred        = null;
    /**
     * Holds FORWARD, BACKWARD or CLEANUP; run() treats any other value as FORWARD.
     */
    private int                   m_execDirection   = 0;           //whether to execute script forward, backward or cleanup
    private CMStatusCallback      m_execCallback    = null;
    private String                m_execActionOwner = null;

    //constants for execution direction
    public static final int FORWARD   = 2;
    /**
     * run() turns this into the verb "revert" on the oratclsh command line.
     */
    public static final int BACKWARD  = 3;
    /**
     * run() turns this into the verb "cleanup"; on success execScriptCompleted stores state 11.
     */
    public static final int CLEANUP   = 4;

    /**
     * Shared by the static helpers, so it is loaded once per class rather than once per
     * destination.
     */
    private static MessageBundle m_msgs = MessageBundle.getMessageBundle("Vtzcli");

    /**
     * Stays -1 until run() gets an id from startingExecution, so getLastExecutionLog() asks for
     * history -1 before any execution.
     */
    private int m_historyId = -1;

    /**
     * Package-private so callers get instances only through CMPlan.addDestination or
     * getDestination.
     */
    CMDestination(VbozDestinationImpl dest)
    {
        m_destination = dest;
    }
    
    /**
     This method will initiate the translation of exemplars into destination objects.
     The translation is asynchronous, so you will get back control immediately after
     calling this method.   The translation will send status updates to you via the
     callback you pass in.

     @param theCallback Your implementaion of a Translator Status Callback
     @param theOptions Options passed on to the translation
     @exception VbozDestinationException if something goes wrong reading/writing the repository
     @exception VboInsufficientInitException if you call this before initTranslation was called
     */
    public void startTranslation(CMStatusCallback theCallback, String theOptions)
    throws VbozDestinationException, VboInsufficientInitException
    {
        // Create a translator callback and pass on
        _tie_VbozTranslatorStatusCallback pCallback = new _tie_VbozTranslatorStatusCallback(theCallback);
        // The tie wrapper adapts the caller's CMStatusCallback to the callback type the underlying
        // destination expects.
        m_destination.startTranslation(pCallback, theOptions);        
    }
  
    /**
     This method will cause the currently executing translation to stop.

     @exception VbozDestinationException if something goes wrong reading/writing the repository
     @exception VboInsufficientInitException if you call this before initTranslation was called
     */
    public void interruptTranslation()
    throws VbozDestinationException, VboInsufficientInitException
    {
        m_destination.stopTranslation();        
    }

    /**
     Returns an array of strings from the translation log that record the potential changes
     descriptions planned in the plan.

     @exception VboInsufficientInitException if you call this before initTranslation was called
     */
    public VbozLogLine[] getImpactLog()
    throws VbozDestinationException, VboInsufficientInitException
    {
        // Reads the log from its first line (offset 0); the short argument 2 selects which log is
        // returned.
        return m_destination.getLogLinesSince((short)2, 0);        
    }

    /**
     Return log lines pertaining to last execution.

     @exception VboInsufficientInitException if you call this before initTranslation was called
     */
    public VbozLogLine[] getLastExecutionLog()
    throws VbozDestinationException, VboInsufficientInitException
    {
        // Reads the output of the execution whose history id was last recorded by run().
        return m_destination.getOutputLogLines(m_historyId);        
    }
    
    /**
     Returns the lines of the translated script.

     @exception VboInsufficientInitException if you call this before initTranslation was called
     */
    public VbozLogLine[] getScriptLines()
    throws VbozDestinationException, VboInsufficientInitException
    {
        return m_destination.getScriptLines(false, true);        
    }    

    /**
     Executes the translated SQL in the destination schema.
     
     @exception IOException if there is a problem executing the script
     @exception VbozDestinationException if there is a problem with the repository
     @exception VboInsufficientInitException if the destination is not initialized properly
     */
    public synchronized int executeScript(VxxTargetCredentials theCreds, int theDirection,
                             String theOwner, CMStatusCallback theStatusCallback)
    throws IOException, VbozDestinationException, VboInsufficientInitException
    {
        //create a new thread to run execution.  The script is run in the run() method
        if (m_executionThread == null)
        {
            // These fields are read by run() on the new thread, so they have to be set before
            // start(), and only when no run is in progress.
            m_destCred          = theCreds;
            m_execDirection     = theDirection;
            m_execCallback      = theStatusCallback;
            m_execActionOwner   = theOwner;
            m_executionThread = new Thread(this);
            m_executionThread.start();

            // Returns at once; the outcome reaches the caller only through the status callback.
            return 6;    // started
        }
        else
        {
            return 10;   // execution already in progress
        }
    }

    /**
     Called to interrupt execution thread while the script is running
     */
    public void interruptExecution()
    {
        // Destroys the process and stops the thread only if a process is recorded; otherwise
        // nothing happens.
        stopExecutionThread();
    }

    //Executes in new thread to launch execution
    public void run()
    {
        // Declared outside the try so the catch blocks can report the action that was attempted.
        int action = 0;
        try {
            String     verb      = "proceed";

            //determine direction for execution
            if(m_execDirection == CLEANUP)
            {
                verb = "cleanup";
                action = CLEANUP;
            }
            else if(m_execDirection == BACKWARD)
            {
                verb = "revert";
                action = BACKWARD;
            }
            else
            {
                //default to forward
                action = FORWARD;
            }
            
            // Records the start of the run and returns the history id under which every output
            // line and final state are saved.
            m_historyId = m_destination.startingExecution(action, m_execActionOwner);

            //name tcl script
            String tclScriptName = getTCLFileName();
                  
            //save ORATCLSH script to the OCM home directory
            File   tclFile = new File(tclScriptName);

            FileOutputStream tclOutput = new FileOutputStream(tclFile);
            // Written in the NLS file charset so oratclsh reads the script with the same encoding
            // the output streams are decoded with.
            OutputStreamWriter tclWriter = new OutputStreamWriter(tclOutput, VxxProcess.getNLSFileCharset());
            // The new script object is not kept.
            new VbztOraTclScript(Locale.getDefault());

            // The writer has to be closed before oratclsh runs so the script is fully flushed to
            // disk; it is closed when reading or writing the lines fails too.
            try
            {
            VbozLogLine[] lines = m_destination.getOraTclScriptLines();
            for(int index = 0; index < lines.length; index++)
            {
                tclWriter.write(lines[index].line);
                tclWriter.write("\n");
            }
            }
            finally
            {
            tclWriter.close();
            }
                   
            //execute script
            int scriptStatus =
              executeScript(m_destination, m_historyId, tclScriptName, verb,
                              m_destCred.username, m_destCred.password,
                              m_destCred.role, m_destCred.service,
                              m_execCallback);

            //delete tcl script after execution is complete
            try
              {
                tclFile = new File(tclScriptName);
                // The script file is removed once oratclsh has exited; a failed delete is ignored
                // because File.delete() only returns false.
                tclFile.delete();
              }
            catch (Throwable e)
              {
                System.out.println("Throwable deleting TCL script file.");
                e.printStackTrace();
              }
                   
            //clear executionThread before the callback hears the end, so it may start another run
            m_executionThread = null;

            // Only exit status 0 counts as success; for example an exit status of 1 stores state
            // 10.
            execScriptCompleted((scriptStatus == 0), m_destination, action, m_historyId, m_execCallback);
        }
        catch(IOException e)
        {
            System.out.println("IO Exception writing or executing TCL script file.");
            e.printStackTrace();

            m_executionThread = null;
            execScriptCompleted(false, m_destination, action, m_historyId, m_execCallback);
        }
        catch(VboInsufficientInitException e)
        {
            System.out.println(m_msgs.getMessage("2018", false));
            e.printStackTrace();

            m_executionThread = null;
            execScriptCompleted(false, m_destination, action, m_historyId, m_execCallback);
        }
        catch (VbozDestinationException e)
        {
            System.out.println(m_msgs.getMessage("2001", false, new Object[] { e.reason }));
            e.printStackTrace();

            m_executionThread = null;
            execScriptCompleted(false, m_destination, action, m_historyId, m_execCallback);
        }           
    }

    /**
     * The OCM_HOME system property wins; if it is null or empty, the home defaults to
     * ORACLE_HOME/sysman/ocm.
     */
    private String getOCMHome()
    {
        String FS = System.getProperty("file.separator");

        String ocmhome = System.getProperty("OCM_HOME");
    
        //check for OCM_HOME property as the ocm root
        if(ocmhome == null || ocmhome.equals(""))
        {
            //assume we are the default OCM_HOME
            ocmhome = System.getProperty("ORACLE_HOME") + 
                      FS + "sysman" + FS + "ocm";
        }

        return ocmhome;
    }    
    
    /**
     * Named from the current millisecond, for example Temp1700000000000.tcl in the OCM home, so
     * runs started in the same millisecond would share a file.
     */
    private String getTCLFileName()
    {
        String FS = System.getProperty("file.separator");
        return getOCMHome() + FS + "Temp" + 
                System.currentTimeMillis() + ".tcl";
    }
     
    /**
     * Runs oratclsh with the script, credentials file, prompt flag, verb and role, streams its
     * output to the repository line by line, and returns the exit status, or -1 if it could not be
     * read.
     */
    private int executeScript(VbozDestinationImpl theDest, int theHistoryId, String theTCLName, String theVerb,
                        String theDBUser, String theDBPass, String theDBRole, String theDBConnStr,
                        CMStatusCallback theCallback)
                        throws IOException
    {
        // Never read; lineCount below does the counting.
        int         nlineCount = 1;
        // never filled; its first entry is reported when the wait is interrupted
        String[]    execArgs = new String[3];
        String      FS = System.getProperty("file.separator");

        //build array of parameters for ORATCLSH
        String[]  params = new String[6];
        String ocmHome = getOCMHome();
        String ocmbinPath = ocmHome + FS + "bin";

        // Use the oratclsh.exe on windows platforms, oratclsh on Unix
        String oratcl = ocmbinPath + FS + "oratclsh.exe";
        // The .exe name is tried first so Windows finds its binary; if it is absent the plain Unix
        // name is used without checking that it exists.
        if (!new File(oratcl).exists())
          {
            oratcl = ocmbinPath + FS + "oratclsh";
          }
        params[0] = oratcl;
        params[1] = theTCLName;
        // Built as user/password@service; spaces are removed before it is stored.
        String dbParams = theDBUser + "/" + theDBPass + 
                                "@" + theDBConnStr;
        // The credentials go into a file and only its path is passed, so the password never
        // appears on the process command line.
        params[2] = storeCreds(params[1], VxxString.removeSpaces(dbParams));
        params[3] = "false";     //suppress prompting false
        params[4] = theVerb;
        params[5] = theDBRole;
         
        try
        {
        Runtime runtime = Runtime.getRuntime();

        // Create Process
        m_ocmTclProcess = null;
        try
          {
            // Do not use exec(String), as that method does not handle arrays of parameters properly.
            // Use exec(String[]) instead, so that parameters can have spaces in them.
            m_ocmTclProcess = runtime.exec(params);
          }
        catch (IOException cause)
          {
            // Make a better exception to throw for this exception, with more information
            throw new IOException
                          ("Unable to execute " + params[0] + ", probably because it is not installed correctly.");
          }

        // Output is read in 512-char chunks, so each saved "line" is a chunk rather than a text
        // line; lineCount numbers chunks across both streams.
        int           readBytes = 0;
        InputStreamReader reader = null;
        int lineCount = 0;

        // stderr is gathered on its own thread while stdout is read, so a process that fills its
        // stderr pipe first does not block; it is saved after stdout as before.
        final InputStream errPipe = m_ocmTclProcess.getErrorStream();
        final ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        Thread errReader = new Thread()
        {
            public void run()
            {
                try
                {
                    errPipe.transferTo(errBytes);
                    errPipe.close();
                }
                catch (IOException e)
                {
                }
            }
        };
        errReader.start();

        // Read the standard output of the process
        try
          {
            InputStream outStream = m_ocmTclProcess.getInputStream();
            reader = new InputStreamReader(outStream, VxxProcess.getNLSFileCharset());

            while(readBytes != -1)
            {
                char[] chars = new char[512];
                final int bytesPerRead = 512;

                readBytes = reader.read(chars, 0, bytesPerRead);

                if (readBytes == -1)
                {
                  break;
                }

                // Replace all '\r' characters with spaces
                for (int i = 0; i < chars.length; i++)
                {
                  // Scans the whole buffer, including chars past readBytes that are never used.
                  if (chars[i] == '\r')
                  {
                    chars[i] = ' ';
                  }
                }

                String tclText = new String(chars, 0, readBytes);
                // Each chunk goes to the callback and the repository right away, so progress is
                // visible while the script runs.
                writeImmedResultToRepos(theDest, theHistoryId, lineCount, tclText, theCallback);
                ++lineCount;
              }
          }
        finally
          {
            if(reader != null)
              {
                reader.close();
                reader = null;
              }
          }

        // Process error stream
        try
          {
            errReader.join();
          }
        catch (InterruptedException e)
          {
          }
        try
          {
            // Acquire an InputStream to gather the reason(s) for the problem.
            InputStream errStream = new ByteArrayInputStream(errBytes.toByteArray());
            reader = new InputStreamReader(errStream, VxxProcess.getNLSFileCharset());

            boolean fDone = false;
            while(!fDone)
              {
                char[] chars = new char[512];
                final int bytesPerRead = 512;

                readBytes = reader.read(chars, 0, bytesPerRead);

                if (readBytes == -1)
                  {
                    fDone = true;
                    break;
                  }

                String err = new String(chars, 0, readBytes);
                // stderr chunks continue the stdout numbering, so the whole output keeps one
                // ordered sequence.
                writeImmedResultToRepos(theDest, theHistoryId, lineCount, err, theCallback);
                ++lineCount;
              }
          }
        finally
          {
            if(reader != null)
              {
                reader.close();
                reader = null;
              }
          }

        // Wait for the OCM process to complete
        int status = -1;
        boolean secondTry = false;
        try
          {
            // If interrupted, exitValue() below may throw, and the 2017 message is logged instead
            // of a status.
            m_ocmTclProcess.waitFor();
          }
        catch (InterruptedException e)
          {
            // execArgs is never filled, so the message gets a null argument.
            String msg = m_msgs.getMessage("2014", false, new Object[] { execArgs[0] });
            writeImmedResultToRepos(theDest, theHistoryId, lineCount, msg, theCallback);
            ++lineCount;
          }

        status = -1;
        try
          {
            // Throws IllegalThreadStateException if the process is still running, which is the
            // case that sets secondTry.
            status = m_ocmTclProcess.exitValue();
          }
        catch (IllegalThreadStateException e)
          {
            secondTry = true;
          }

        if (secondTry)
          {
            String msg = m_msgs.getMessage("2017", false);
            writeImmedResultToRepos(theDest, theHistoryId, lineCount, msg, theCallback);
            ++lineCount;
          }
        else
          {
            String msg = m_msgs.getMessage("2014", false, new Object[] { Integer.toString(status) });
            writeImmedResultToRepos(theDest, theHistoryId, lineCount, msg, theCallback);
            ++lineCount;

            if (status == 0)
              {
                msg = m_msgs.getMessage("2016", false);
              }
            else
              {
                // Truly abnormal status, pass back non-zero status to caller
                msg = m_msgs.getMessage("0009", false);
              }

            writeImmedResultToRepos(theDest, theHistoryId, lineCount, msg, theCallback);
            ++lineCount;
          }
          
        // Stays -1 when no exit value could be read, which callers also treat as failure.
        return status;
        }
        finally
        {
            //remove the credentials file once the script is no longer running
            deleteCreds(params[2]);
        }
    }

    /**
     * A null name means storeCreds failed before it created a file.
     */
    private static void deleteCreds(String theCredsName)
    {
        if (theCredsName != null)
          {
            new File(theCredsName).delete();
          }
    }

    /**
     * Logging failures are printed and swallowed so a repository error cannot abort reading the
     * script output.
     */
    private static void writeImmedResultToRepos(VbozDestinationImpl theDest, int theHistoryId, int lineCount, String theMsg, CMStatusCallback theCallback)
    {
        try
        {
            // The callback is told before the repository save, so it still gets the text even when
            // the save fails.
            theCallback.updateStatusText(theHistoryId, theMsg);
            theDest.saveOutputLogLine(theHistoryId, lineCount, theMsg);
        }                                
        catch(VboInsufficientInitException e)
        {
            System.out.println(m_msgs.getMessage("2010", false));
            System.out.println(m_msgs.getMessage("2015", false));
            e.printStackTrace();
        }
        catch(VbozDestinationException e2)
        {
            e2.printStackTrace();
            System.out.println(m_msgs.getMessage("2010", false));
            System.out.println(e2.reason);
        }
    }

    /**
     * Maps the outcome to a stored state: 10 on failure; on success FORWARD gives 9, BACKWARD
     * restores the last stored status, CLEANUP gives 11.
     */
    private static void execScriptCompleted(boolean theSuccessful,
                                                 VbozDestinationImpl theDest, int theAction, int theHistoryId,
                                                 CMStatusCallback theCallback)
    {
        // Any other action leaves this at -1 even when the run succeeded.
        short statusValue = -1;
        if(!theSuccessful)
        {
            //error while executing
            statusValue = 10;
        }
        else
        {
            //determine new state based on action taken and set in repository and callback
            switch(theAction)
            {
                case CMDestination.FORWARD:
                    //script executed
                    statusValue = 9;
                    break;
                case CMDestination.BACKWARD:
                    try
                    {
                        //reverted to previous state
                        statusValue = theDest.getLastStoredStatus();
                    }
                    catch(VboInsufficientInitException e)
                    {
                        statusValue = -1;
                    }
                    break;
                case CMDestination.CLEANUP:
                    //cleaned up
                    statusValue = 11;
                    break;
            }
        }

        // Update current status in the repository and callback
        try
          {
            // The repository state is written before the callback, so a repository failure means
            // the callback is not told either.
            theDest.setState(statusValue);
            theCallback.updateCurrentStatus(theHistoryId, statusValue);
          }
        catch(VboInsufficientInitException e2)
          {
            System.out.println(m_msgs.getMessage("2018", false));
            e2.printStackTrace();
          }
        catch (VbozDestinationException e3)
          {
            System.out.println(m_msgs.getMessage("2001", false, new Object[] { e3.reason }));
            e3.printStackTrace();
          }
    }
    
    private void stopExecutionThread()
    {
        // Does nothing unless a process is recorded, so a thread that has not reached exec yet
        // keeps running.
        if(m_ocmTclProcess != null)
        {
            //shut down process and shut down thread
            m_ocmTclProcess.destroy();

            try
            {
                // Thread.stop() raises ThreadDeath in the target thread; it is caught here in case
                // the target is the calling thread.
                if(m_executionThread != null && m_executionThread.isAlive())
                    m_executionThread.stop();
            }
            catch (ThreadDeath e)
            {
            }

            // Clearing both fields lets a later executeScript start a new run.
            m_executionThread = null;
            m_ocmTclProcess = null; 
        }
    }

    /**
     * Writes the credentials next to the script with .txt in place of the last extension, e.g.
     * Temp123.tcl gives Temp123.txt, and returns that path.
     */
    private String storeCreds(String theFullScriptName, String theDBParams)
        throws IOException
    {
        int      posn = theFullScriptName.lastIndexOf('.');
        String    fname = null;

        if (posn != -1)
          {
            fname = theFullScriptName.substring(0, posn) + ".txt";
          }
        else
          {
            fname = theFullScriptName + ".txt";
          }

        File    outFile = null;
        FileWriter  writer = null;
        try
          {
            outFile = new File(fname);

            // If the file exists, delete it so that we create a fresh copy
            if(outFile.exists())
              {
                // An existing file is removed so the owner-only permissions below apply to a newly
                // created file.
                outFile.delete();
                outFile = new File(fname);
              }

            // Create the file readable and writable by its owner only before writing to it
            outFile.createNewFile();
            // Clears read, write and execute for everyone, then gives read and write back to the
            // owner only.
            outFile.setReadable(false, false);
            outFile.setWritable(false, false);
            outFile.setExecutable(false, false);
            outFile.setReadable(true, true);
            outFile.setWritable(true, true);

            writer = new FileWriter(outFile);

            try
              {
                writer.write(theDBParams);
              }
            finally
              {
                writer.close();
              }
          }
        catch (IOException e)
          {
            // The run fails here with the reason, and no credentials file is left behind.
            System.out.println("CMDestination.storeCreds caught IOException: " + e.toString() +
                               ".  File to store credentials not created properly - so execution of tcl script will fail.");
            outFile.delete();
            throw e;
          }

        if (outFile != null)
          {
            return fname;
          }

        return null;
    }
}
