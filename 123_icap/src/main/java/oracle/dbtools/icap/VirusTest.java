/*
 * Command-line driver that scans a single file, or walks a directory tree and scans every eligible
 * file against an ICAP server through AVClient. For a directory, main starts one thread for the
 * top level without recursion and one recursive thread per direct subdirectory, keeping at most 20
 * alive. Each thread owns its own AVClient, so connection state is not shared, though the static
 * connect timeout is.
 */
package oracle.dbtools.icap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirusTest extends Thread {
    private File _rootDir;
    private AVClient _scanner;
    private boolean _recursive = true;
    public VirusTest()
    {
        
    }

    public void setup (String serverName, int port) throws FileNotFoundException
    {
        _scanner = new AVClient(serverName, port, AVClient.POLICY_SCAN);
        _scanner.setPrintInfect(false);
        _scanner.setDebug(false);
        _scanner.setTimeout(1000);
    }
    
    /**
     * Scans the file twice, once by path and once as a stream, and returns true only if the stream
     * scan is CLEAN; both printed elapsed times count from the same start, so the second includes
     * both scans.
     */
    public boolean scanFile(File file) throws IOException, InterruptedException {
        long start = System.currentTimeMillis(); 
        AVClient.STATUS ret = _scanner.scanfile(file.getAbsolutePath());
        String threat = _scanner.getThreat();
        System.out.println(Thread.currentThread().getId()+ " File   Scanned: " + ret + " " + (threat == null ? "" : threat ) + "\tElapsed:" + (System.currentTimeMillis() - start) + "ms\tSize:" + file.length() + "  \t" + file);
        ret = _scanner.scanInputStream(new FileInputStream(file), file.getName(), file.length());
        threat = _scanner.getThreat();
        System.out.println(Thread.currentThread().getId() + " Stream Scanned: " + ret + " " + (threat == null ? "" : threat ) + "\tElapsed:" + (System.currentTimeMillis() - start) + "ms\tSize:" + file.length() + "  \t" + file);
        if (ret == AVClient.STATUS.CLEAN) {
            return true;
        } else {
            return false;
        }
        
    }

    public void scanDirectory (File dir) throws IOException, InterruptedException
    {
        System.out.println("Scanning:" + dir.getAbsolutePath());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files)
        {
            long start = System.currentTimeMillis();
            // Hidden files and files of 5 bytes or less are skipped; AVClient would report 1 to 4
            // byte files CLEAN without sending them anyway.
            if (f.isFile() && !f.isHidden() && f.length() > 5)
            {
                scanFile(f);     

            } else {
                if (f.isDirectory() && _recursive)
                {
                    scanDirectory(f.getAbsoluteFile());
                }
            }           
        }
    }
    
    /**
     * Expects server name, port and path. It returns without joining the threads, and the JVM
     * keeps running until all scan threads end, since they are ordinary non-daemon threads.
     */
    public static void main(String[] args) throws IOException,
            InterruptedException {
        if (args.length!=3)
        {
            System.err.println("Usage: " + VirusTest.class.getName() + " <servername> <serverport> <directoryToScan>");
            System.exit(1);
        }
        Logger.getLogger(AVClient.class.getName()).setLevel(Level.ALL);
        File dir = new File(args[2]);
        // A single file is scanned on the main thread and the process exits.
        if (dir.isFile()) {

            VirusTest v = new VirusTest();
            v.setup(args[0], Integer.parseInt(args[1]));
            v.scanFile(dir);
            System.exit(0);
        } else {
            if (!dir.exists() || !dir.isDirectory()) {
                System.err.println("Invalid directory to scan:" + args[2]);
                System.exit(1);
            }
        }
        ArrayList<VirusTest> threads = new ArrayList<VirusTest>();
        int maxThreads = 20;
        System.out.println("Listing:" + dir.getAbsolutePath());
        //Scan this dir.
        if (dir.isDirectory()) {
            VirusTest v = new VirusTest();
            threads.add(v);
            v.setup(args[0], Integer.parseInt(args[1]));

            v.setDirectory(dir);
            // The top-level thread stays non-recursive because each subdirectory gets its own
            // thread below, which would otherwise scan those files twice.
            v._recursive = false;
            v.start();
        }
        //and scan subdirectories
        File[] subDirs = dir.listFiles();
        for (File f : subDirs == null ? new File[0] : subDirs)
        {
            System.out.println("Attempting:" + f.getAbsolutePath());
            if (f.isDirectory())
            {

                // Polls every five seconds, pruning finished threads, until fewer than maxThreads
                // remain; iterating backwards keeps indexes valid while removing.
                while (threads.size() >= maxThreads) { //Do not fire too many parallel threads.
                    Thread.sleep(5000);
                    for (int i = threads.size()-1; i >= 0; i--) { // check through threads to see if alive.
                        if (!threads.get(i).isAlive()) {
                            threads.remove(i); // remove it from list as dead
                        }
                    }
                }
                VirusTest v = new VirusTest();
                threads.add(v);
                v.setup(args[0], Integer.parseInt(args[1]));

                v.setDirectory(f);
                v.start();
            }
        }
    }
    
    private void setDirectory(File file)
    {
        this._rootDir = file;
    }
    
    /**
     * Scans the assigned directory; an IOException, such as a file vanishing before it is opened,
     * ends this thread's whole walk after printing the trace.
     */
    @Override
    public void run()
    {
        try {
            scanDirectory(_rootDir);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } 
        
    }

}
