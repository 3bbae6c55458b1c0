/*
 * Walks a directory tree from a start directory and moves each file whose name has '@' after its
 * first character into a hashed directory, logging every step. main checks the two arguments and
 * opens the log. It then hands the log to findFiles, which recurses depth-first and calls
 * renameFile for qualifying files. One PrintWriter is shared by all calls and is closed only after
 * the whole walk returns.
 */
package oracle.portal.provider.tools.v1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import oracle.portal.utils.v1.MultiByteEncoder;
import oracle.webdb.utils.SimpleStringBuffer;

public class RenameCustomizationFiles {

  public static void main(String[] args) {
    if (args.length != 2 || args[0].equals("") || args[1].equals("")){
      System.out.println("Usage: java oracle.portal.provider.tools.v1.RenameCustomizationFiles <start directory> <log file>");
      System.exit(1);
    }

    File path = new File(args[0]);

    if (!path.exists() || !path.isDirectory()){
      System.out.println("start path does not exist or is not a directory");
      System.exit(1);
    }

    PrintWriter pw = null;
    FileOutputStream fos = null;

    try {
      fos = new FileOutputStream(args[1]);
      pw = new PrintWriter(fos);
    } catch (Exception e){
      System.out.println("Failed to open log file");
      System.exit(1);
    }

    RenameCustomizationFiles rf = new RenameCustomizationFiles();
    rf.findFiles(path, pw);

    // Flushing and closing after the walk is what writes the buffered log lines to the file.
    pw.flush();
    pw.close();
  }

  private void findFiles(File path, PrintWriter pw){
    
    pw.println("Starting to process directory: " + path.toString());
    
    // list returns null if the directory cannot be read; then only an error line is logged and the
    // caller's loop goes on with its remaining entries.
    String[] files = path.list();
    if (files == null){
      pw.println("ERROR: Failed to list directory: " + path.toString());
      return;
    }
    for (int i=0; i < files.length; i++){
      SimpleStringBuffer sbuf = new SimpleStringBuffer(path.getAbsolutePath());
      sbuf.append(File.separator);
      sbuf.append(files[i]);
      File file = new File(sbuf.toString());
      if (file.isDirectory()){
        findFiles(file, pw);
        pw.println("Completed processing directory: " + file.toString());
      }
      else {
        // rename the file if it has a @ sign
        if (file.getName().indexOf('@') > 0)
          renameFile(file, pw);
        else
          pw.println("File does not need renaming: " + file.toString());
      }
    }
    
  }
  
  private void renameFile(File file, PrintWriter pw){
    
    File newFile = null;
    
    try {
      
      // create the new path
      File parent = new File(file.getParent());
      // The target lies under the file's grandparent, so the file leaves its own directory for a
      // directory named by the hash beside it.
      String temppath = parent.getParent();
      
      // create the new filename
      String filename = file.getName();
      String encFilename = MultiByteEncoder.encodeUTF(filename);
      
      // create the new hash directory
      int intHashCode = Math.abs(encFilename.hashCode() % 251); 
      // The hash of the encoded name is reduced modulo 251 and made non-negative, giving 0 to 250
      // in lowercase hex: a remainder of -17 becomes 17 and the directory name 11.
      String strHashCode = Integer.toString(intHashCode, 16);
      
      SimpleStringBuffer sbuf = new SimpleStringBuffer(temppath);
      sbuf.append(File.separator);
      sbuf.append(strHashCode);
      File dirFile = new File(sbuf.toString());
      
      // create the new file
      sbuf.append(File.separator);
      sbuf.append(encFilename);
      newFile = new File(sbuf.toString());
  
      // The first file that hashes to a directory creates it; later files reuse it.
      if (! dirFile.exists()){
        pw.println("Creating directory: " + dirFile.toString());
        dirFile.mkdir();
      }
  
      // renameTo reports failure by returning false rather than throwing, so both outcomes are
      // logged here; exceptions from earlier steps go to the catch below.
      if (file.renameTo(newFile))
        pw.println("Renamed file: " + file.toString() + " to: " +  newFile.toString());
      else
        pw.println("ERROR: Failed to rename file: " + file.toString() + " to: " +  newFile);
      
    } catch (Exception e){
      pw.println("ERROR: Failed to rename file: " + file.toString() + " to: " +  newFile);
      return;
    }
  }
    
}
