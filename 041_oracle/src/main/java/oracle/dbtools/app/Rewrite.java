package oracle.dbtools.app;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

/**
 * Base for actions which transform source files in place.
 */
public abstract class Rewrite {

  
  /**
   * Counts files whose extension matched, whether or not they were rewritten.
   */
  public int fileCnt = 0;
  private Set<String> fileExtensions;
  
  public Rewrite(Set<String> fileExtensions) {
    this.fileExtensions = fileExtensions;
  }

  /**
   * Iterate over all files in all subdirectories.
   * 
   * @param dir
   *          directory
   * @throws FileNotFoundException
   * @throws Exception
   */
  public void walkDir(File dir)
      throws FileNotFoundException, Exception {
    // Recursion follows subdirectories; each non-directory entry is offered to rewrite.
    if (dir.isDirectory()) {
      File[] subfiles = dir.listFiles();
      for (File child : subfiles) {
        walkDir(child);
      }
    } else {
      rewrite(dir);
    }
  }
  
  public void rewrite(File file) throws FileNotFoundException, Exception {
    String filename = file.getName();
    // Names of four characters or fewer are skipped entirely.
    if (filename.length() > 4) {
      int fileTypeIndex = filename.lastIndexOf('.');
      // extension after the last dot must have at least three characters
      if (0 <= fileTypeIndex
          && fileTypeIndex < filename.length() - 3) {
        // The key has the form "*.ext" in lower case, compared against the set; "*.*" accepts
        // every extension.
        String fileType = '*' + filename.substring(fileTypeIndex).toLowerCase();
        if (fileExtensions.contains("*.*") || fileExtensions.contains(fileType)) {
          String src =
              Service.readFile(new FileInputStream(file));

          List<LexerToken> tokens = LexerToken.parse(src);
          // The PL/SQL parse tree is built for every matching file even if the transform does not
          // use it.
          LazyNode p = StackParser.getInstance().parse(tokens);

          String res = transform(src, tokens, p);
          
          // The file is overwritten in place only when the transform returns text; no backup is
          // made.
          if (null != res) {
            FileWriter out = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(out);
            bufferedWriter.write(res.toString());
            bufferedWriter.close();
          }
          ++fileCnt;
        }
      }
    }
  }
  
  /**
   * Apply the logic from method implementation to the source.
   * 
   * @param src
   *          Text of input file.
   * @param tokens 
   *          Tokens
   * @param p
   *          Parsed PL/SQL in form of LazyNode.
   * @return Transformed text, or null if nothing is to be written.
   */
  public abstract String transform(String src, List<LexerToken> tokens, LazyNode p) throws SyntaxError;
  
  /** Summary of what has been found. */
  abstract protected String found();
  
  /** Summary of what has been modified. */
  abstract protected String changed();
  
  public String log() {
    return "Processed " + fileCnt + " files, " + found() + changed();
  }
  
  public static void main(String[] args) throws Exception {
    String usage = "Usage: java -jar <utils-nodeps.jar> \n<command> (e.g. \"sqlid\", \"obfuscate\") \n<directory> <sqlid_prefix>) \ne.g. \njava -jar C:\\sqld\\sqldeveloper\\lib\\oracle.sqldeveloper.utils-nodeps.jar\nobfuscate . \njava -jar C:\\sqld\\sqldeveloper\\lib\\oracle.sqldeveloper.utils-nodeps.jar\nsqlid C:\\Apex_code APEX";
    switch (args.length) {
      case 2:
      case 3:
        File dir = new File(args[1]);

        Set<String> fileExtensions = new HashSet<>();
        fileExtensions.add("*.plb");
        fileExtensions.add("*.pls");
        fileExtensions.add("*.pkb");
        // A missing directory is only reported; walking continues and then processes nothing.
        if (!dir.exists()) {
          System.out.println("Specified directory does not exist.");
        }
        
        Rewrite rew = null;
        if ("sqlid".equalsIgnoreCase(args[0]) && args.length == 3) {
          rew = new SqlId(args[2], fileExtensions);
        } else if ("obfuscate".equalsIgnoreCase(args[0]) && args.length == 2) {
          rew = new Obfuscator(fileExtensions);
        } else {
          System.out.println(usage);
          return;
        }

        rew.walkDir(dir);
        System.out.println(rew.log());

        break;
      default:
        System.out.println(usage);
    }
  }

}
