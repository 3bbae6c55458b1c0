package oracle.portal.provider.v1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import oracle.portal.utils.v1.MultiByteEncoder;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * <p>Implementation of the PortletPersonalizationManager that stores 
 *    personalization data into a file structure.</p>
 */

public class FilePersonalizationManager 
implements PortletPersonalizationManager
{
  /**
   *  root of file repository
   */
  private File mRoot;
  
  /**
   *  class instance to be created
   */
  private Class mDataClass;
  
  /**
   *  how data object will be created, used and stored
   */
  private boolean mUseSerialization = false;
  
  /**
   *  whether to hash customization names into multi-level paths
   */
  private boolean mUseHashing = false;
  
  /**
   *  constant for default layout file name
   */
  private static final String DEFAULT_FILE_PREFIX_SER = "edit_defaults";
  /**
   * The non-serialized mode uses its own default prefix and suffix, so the two storage modes write
   * different file names for the same reference.
   */
  private static final String DEFAULT_FILE_PREFIX_NO_SER = "_default";
  private static final String FILE_SUFFIX_SER = ".ser";
  private static final String FILE_SUFFIX_NO_SER = ".dat";
  
  /**
   *  constant for hashing of customization names
   */
  private static final int HASH_BASE = 16;
  /**
   * Names are spread over HASH_SIZE buckets, each named by its number in base HASH_BASE, so bucket
   * directories run from "0" to "fa".
   */
  private static final int HASH_SIZE = 251;
  
  public FilePersonalizationManager()
  {
  
  }
  
  /**
   *  Sets the class used for personalization data objects.
   *  @param data_class  class to instantiate
   *  @throws  PersonalizationException  from instantiating custom class
   */
  public void setDataClass(String data_class)
  throws PersonalizationException
  {
    Object obj = null;

    try
    {
      // The instance is created here only to check the class: it needs an accessible no-argument
      // constructor, and its type picks the storage mode.
      mDataClass = Class.forName(data_class);
      obj        = mDataClass.newInstance();
    }
    
    catch (ClassNotFoundException ex)
    {
      throw new PersonalizationException(ex);
    }

    catch (IllegalAccessException ex)
    {
      throw new PersonalizationException(ex);
    }

    catch (InstantiationException ex)
    {
      throw new PersonalizationException(ex);
    }

    // A class that implements PersonalizationObject always uses the stream read/write path, even
    // if it is also Serializable.
    if ( !(obj instanceof PersonalizationObject) )
    {
      if (obj instanceof Serializable)
      {
        mUseSerialization = true;
      }
      else
      {
        throw new PersonalizationException("FilePersonalizationManager " +
          "Data Class does not implement supported interface.");
      }
    }

  }
  
  /**
   *  Sets the repository root directory.
   *  
   *  @param  path  repository root directory
   */
  public void setRootDirectory(String path)
  {
    File dir = new File(path);
    
    // Rejects anything that is not an existing directory, and rejects the literal filesystem root
    // "/".
    if ( dir.isDirectory() && !dir.toString().equals("/") )
    {
      mRoot = dir;
    }
    else
    {
      throw new SecurityException("Invalid root directory specified for " +
        "FilePersonalizationManager");
    }
  }
  
  
  /**
   *  whether to hash customization names into multi-level paths
   *  
   *  @param  flag  true to use hashing
   */
  public void setUseHashing(boolean flag)
  {
    mUseHashing = flag;
  }
  
  
  /**
   *  whether to hash customization names into multi-level paths
   *  
   *  @param  flag  "true" to use hashing
   */
  public void setUseHashing(String flag)
  {
    // Boolean.valueOf gives true only for "true" in any case; null or any other text turns hashing
    // off.
    setUseHashing(Boolean.valueOf(flag).booleanValue());
  }

  /**
   *  Sets the repository root to the provider's repository path.
   */
  public void initInstance(Portlet portlet)
  {
    setRootDirectory(portlet.getProvider().getProviderRepositoryPath());
  }

  /**
   *  Performs version-specific per portlet instance initialization.  
   *  Does nothing in this version.  
   */
  public void init(Portlet portlet)
  {
    // do nothing
  }

  /**
   *  Performs version-specific per portlet instance cleanup.  Removes 
   *  all files and directories owned by this portlet.
   */
  public void destroy(Portlet portlet)
  throws AccessControlException, IOException
  {
    // nothing to do if the portlet has no customization
    if (!portlet.hasShowEdit() && !portlet.hasShowEditDefault())
    {
      return;
    }

    // The portlet's storage lives under root/providerId/portletId.
    File prtlt = createFileName(new String[]
    {
      String.valueOf(portlet.getProvider().getProviderId()),
      String.valueOf(portlet.getId())
    });
    
    // The directory is renamed before deletion so the live path is freed at once; if the recursive
    // delete stops partway, leftovers stay under the delete_me_ name.
    if ( prtlt.exists() )
    {
      // first rename the directory
      SimpleStringBuffer sb = new SimpleStringBuffer();
      sb.append("delete_me_");
      sb.append(String.valueOf(System.currentTimeMillis()));
      sb.append("_");
      sb.append(portlet.getId());
      
      File delfile = createFileName(new String[]
      {
        String.valueOf(portlet.getProvider().getProviderId()),
        sb.toString()
      });
      
      try
      {
        // renameTo reports most failures by returning false, so false and a SecurityException both
        // become AccessControlException.
        if (!prtlt.renameTo(delfile))
        {
          throw new AccessControlException("Failed to rename portlet root " +
            "directory from " + prtlt.toString() + " to " + 
            delfile.toString());
        }
      }
      catch (SecurityException secx)
      {
        throw new AccessControlException("Failed to rename portlet root " +
          "directory from " + prtlt.toString() + " to " + 
            delfile.toString());
      }
      
      // now delete the contents
      deleteFile(delfile);
    }
  }

  /**
   *  Creates new data object and puts create default object to storage.
   *
   *  @param  ref  Portlet Reference of object to create
   *  @param  user  context of data from HTTP session
   *  
   *  @throws  IOException  if unable to create the storage representation
   *  @throws  PortletAlreadyExistsException  if the node already exists
   *  @throws  AccessControlException  if access is denied
   */
  public void create(PortletReference ref, ProviderUser user)
  throws IOException, PortletAlreadyExistsException, AccessControlException
  {
    create(ref, createDataObject(ref), user);
  }

  /**
   *  Stores provided data object to default instance storage.
   *
   *  @param  ref  Portlet Reference of object to create
   *  @param  data  object to put to storage
   *  @param  user  context of data from HTTP session
   *  
   *  @throws  IOException  if unable to create the storage representation
   *  @throws  PortletAlreadyExistsException  if the node already exists
   *  @throws  AccessControlException  if access is denied
   */
  public void create(PortletReference ref, Object data, ProviderUser user)
  throws PortletAlreadyExistsException, AccessControlException, IOException
  {
    checkAuthorization(ref, user);
    File ref_file = getReferencePath(ref);
    
    // create never overwrites an existing file; write, by contrast, requires one.
    if ( ref_file.exists() )
    {
      throw new PortletAlreadyExistsException();
    }
    writeDataObject(data, ref_file, ref);

  }

  /**
   *  Determines whether a given user customization exists in the provider 
   *  repository.
   *
   *  @param  ref  Portlet Reference to object to query
   *  @param  user  context of data from HTTP session
   *  
   *  @return  true if a customization can be found
   *  
   *  @throws AccessControlException
   */
  public boolean exists(PortletReference ref, ProviderUser user)
  throws AccessControlException
  {
    checkAuthorization(ref, user);
    
    File ref_file = getReferencePath(ref);
    return ref_file.exists();
  }

  /**
   *  Returns a customization object from the provider repository.
   *
   *  @param  ref  Portlet Reference to object to retrieve
   *  @param  user  context of data from HTTP session
   *  
   *  @return  customization object persisted in repository
   *  
   *  @throws PortletNotFoundException
   *  @throws AccessControlException
   *  @throws IOException
   */
  public Object read(PortletReference ref, ProviderUser user)
  throws PortletNotFoundException, AccessControlException, IOException
  {
    checkAuthorization(ref, user);
    
    File ref_file = getReferencePath(ref);

    if ( !ref_file.exists() )
    {
      throw new PortletNotFoundException();
    }
    else
    {
      return readDataObject(ref_file, ref);
    }
  }

  /**
   *  Stores object to the instance repository.
   *
   *  @param  ref  Portlet Reference to object to update
   *  @param  data  object to put to storage
   *  @param  user  context of data from HTTP session
   *  
   *  @throws IOException
   *  @throws PortletNotFoundException
   *  @throws AccessControlException
   */
  public void write(PortletReference ref, Object data, ProviderUser user)
  throws IOException, PortletNotFoundException, AccessControlException
  {
    checkAuthorization(ref, user);
    
    File ref_file = getReferencePath(ref);

    if ( !ref_file.exists() )
    {
      throw new PortletNotFoundException();
    }
    else
    {
      writeDataObject(data, ref_file, ref);
    }
  }

  /**
   *  Removes an object from the persistent store.  Additional cleanup may 
   *  be needed in sub-class.
   *  
   *  Note - a single storage node in the Reference Model may represent a 
   *  number of physical files (e.g. the edit_defaults file may consist of 
   *  a file for each browser locale).  So we want to isolate this detail 
   *  from the calling layer and ensure that all physical files which fall 
   *  under a single Reference Model storage node are removed.  
   *  So, the storage is first renamed and then deleted recursively.
   *
   *  @param  ref  Reference Model data object
   *  @param  user  context of data from HTTP session
   *  
   *  @throws PortletNotFoundException - portlet instance does not exist
   *  @throws AccessControlException - insufficient privileges to remove data
   *  @throws IOException             
   */
  public void destroy(PortletReference ref, ProviderUser user)
  throws PortletNotFoundException, AccessControlException, IOException
  {
    checkAuthorization(ref, user);
    
    File old  = null;
    File temp = null;
    
    // A default reference removes its whole directory, including every locale file in it; a user
    // customization removes only its own file.
    if (ref.isDefault())
    {
      File ref_dir = getReferenceDirectory(ref);
      
      if ( ref_dir.exists() )
      {
        String deleted = ref.getName();
        
        // first rename the directory
        SimpleStringBuffer sb = new SimpleStringBuffer();
        sb.append("delete_me_");
        sb.append(String.valueOf(System.currentTimeMillis()));
        sb.append("_");
        sb.append(deleted);
        
        temp = createFileName(new String[]
        {
          String.valueOf(ref.getProvider().getProviderId()),
          String.valueOf(ref.getPortlet().getId()),
          sb.toString()
        });
        
        try
        {
          if (!ref_dir.renameTo(temp))
          {
            throw new AccessControlException("Failed to rename personalization " +
              "directory from " + ref_dir.toString() + " to " + 
              temp.toString());
          }
        }
        catch (SecurityException se)
        {
          throw new AccessControlException("Failed to rename personalization " +
            "directory from " + ref_dir.toString() + " to " + 
            temp.toString());
        }
        
        deleteFile(temp);
      
      }
    }
    else
    {
      File ref_file = getReferencePath(ref);
      
      if ( ref_file.exists() )
      {
        // need name of user customization
        String deleted = ref.getUserCustomization().getName();
        SimpleStringBuffer sb = new SimpleStringBuffer();
        sb.append("delete_me_");
        sb.append(String.valueOf(System.currentTimeMillis()));
        sb.append("_");
        // The name is encoded the same way as in getReferencePath, and the same suffix is added,
        // so the temporary file matches the stored file's naming.
        sb.append(MultiByteEncoder.encodeUTF(deleted));
        sb.append( (mUseSerialization)?FILE_SUFFIX_SER:FILE_SUFFIX_NO_SER );
        
        String [] tempname = new String[] { sb.toString() };
        
        // The temporary name is placed in the file's own parent, which may be a hash bucket, so
        // the rename stays within one directory.
        File parentDir = new File(ref_file.getParent());
        temp = createFileName(parentDir, tempname);
        
        // rename the file
        try
        {
          if (!ref_file.renameTo(temp))
          {
            throw new AccessControlException("Failed to rename personalization " +
              "file from " + ref_file.toString() + " to " + 
              temp.toString());
          }
        }
        catch (SecurityException se)
        {
          throw new AccessControlException("Failed to rename personalization " +
            "file from " + ref_file.toString() + " to " + 
            temp.toString());
        }
        
        deleteFile(temp);

      }
    }
    
  }
  
  /**
   *  Copies customization data from one reference to another.  
   *
   *  This function will overwrite any existing "destination" created previously;
   *  also, it will not create an "empty customization" if the "source" 
   *  PortletReference does not have a path in the repository.
   *  
   *  @param  fromRef  source reference
   *  @param  toRef    destination reference
   *  @param  user     security context
   *  
   *  @throws PortletNotFoundException  if specified source paths do not exist
   *  @throws AccessControlException    if security manager denies permission
   *  @throws IOException
   */
  public void copy(PortletReference fromRef,
                   PortletReference toRef,
                   ProviderUser     user)

  throws PortletNotFoundException, AccessControlException, IOException
  {
    checkAuthorization(fromRef, user);
    checkAuthorization(toRef, user);
    
    /*
     *  Make sure data exists before attempting copy.
     */
    if ( !exists(fromRef, user) )
    {
      throw new PortletNotFoundException();
    }

    // Default and user references use different file layouts, so copying between the two kinds is
    // refused.
    if (fromRef.isDefault() != toRef.isDefault())
    {
      throw new AccessControlException("PortletReference mismatch");
    }

    if (fromRef.isDefault())
    {
      Enumeration defCustomization = findDefaults( fromRef );
      
      while (defCustomization.hasMoreElements())
      {
        File fromfile = (File)defCustomization.nextElement();
        String name = fromfile.getName();
        File tofile;
        
        // The bucket depends only on the file name, so each file lands in the same bucket under
        // the destination that it had under the source.
        if (mUseHashing)
        {
          tofile = createFileName(getReferenceDirectory(toRef), new String[]
          {
            hashName(name), name
          });
        }
        else
        {
          tofile = createFileName(getReferenceDirectory(toRef), new String[]
          {
             name
          });
        }
        
        // create parent directory of destination
        File toparent = new File(tofile.getParent());
        // mkdirs returns false when the directory already exists, so the result is not treated as
        // an error.
        boolean b = toparent.mkdirs();
        
        copyFile(fromfile, tofile);
      }
    }
    else
    {
      File fromfile = getReferencePath(fromRef);
      File tofile = getReferencePath(toRef);
      File toparent = new File(tofile.getParent());
      boolean b = toparent.mkdirs();
      
      copyFile(fromfile, tofile);
    }
    
  }
  
  /**
   *  Copies fromfile into tofile.
   *
   *  @param   fromfile  source file
   *  @param   tofile    dest file
   *  
   *  @throws  IOException  if file operation fails
   */
  private void copyFile(File fromfile, File tofile)
  throws IOException
  {
    // An existing destination file is truncated and overwritten.
    FileInputStream  fris = new FileInputStream(fromfile);
    FileOutputStream fros;
    try
    {
      fros = new FileOutputStream(tofile);
    }
    catch (IOException ioe)
    {
      fris.close();
      throw ioe;
    }
    BufferedInputStream  bis = new BufferedInputStream(fris);
    BufferedOutputStream bos = new BufferedOutputStream(fros);
    
    int BUFSIZE = 1024;
    int len;
    
    byte [] buff = new byte[BUFSIZE];
    
    try
    {
      /*
       *  read into buffer until end of file
       */
      while ((len = bis.read(buff, 0, BUFSIZE)) != -1)
      {
        /*
         *  write from buffer to file
         */
        bos.write(buff, 0, len);
      }
    }
    catch (IOException ioe)
    {
      throw ioe;
    }
    finally
    {
      try
      {
        if (bis != null)
        {
          bis.close();
        }
        if (fris != null)
        {
          fris.close();
        }
      }
      catch (Exception ex) { }
      // Closing bos flushes the last of the data and closes fros even when that fails, so its
      // error is thrown: a copy cut short is not reported as done.
      if (bos != null)
      {
        bos.close();
      }
      if (fros != null)
      {
        fros.close();
      }
    }
  }

    
  /**
   *  Checks access through the portlet's security manager, if any.  
   */
  private void checkAuthorization(PortletReference ref, ProviderUser user)
  throws AccessControlException
  {
    PortletSecurityManager authMan = ref.getPortlet().getSecurityManager();
    try
    {
      // With no security manager, every access is allowed.
      if ( authMan == null )
      {
        return;
      }
      else if ( !authMan.hasAccess(ref, user) )
      {
        throw new AccessControlException();
      }
    }
    catch (PortletNotFoundException ex)
    {
      // A reference the security manager cannot find is treated as access denied.
      throw new AccessControlException();
    }
  }
  
  /**
   *  Maps Reference Model to a path for root edit_defaults and default 
   *  language files.
   *
   *  @param  ref  Portlet Reference to object
   *  
   *  @return File object representing root of reference data
   */
  private File getReferenceDirectory(PortletReference ref)
  {
    // The layout is root/providerId/portletId/referenceName; every component is checked by
    // createFileName.
    return createFileName(new String[]
    {
      String.valueOf(ref.getProvider().getProviderId()),
      String.valueOf(ref.getPortlet().getId()),
      ref.getName()
    });
  }

  /**
   *  Maps Reference Model to a path for a default or named user-customization 
   *  language file.
   *
   *  @param  ref  Portlet Reference to object
   *  
   *  @return File object representing file for reference data
   */
  private File getReferencePath(PortletReference ref)
  {
    // For example, a serialized default for locale fr_CA, whose default locale is en, gives
    // "edit_defaults_fr_CA.ser"; if the locale matches the default, it gives "edit_defaults.ser".
    // With hashing on, a bucket directory is inserted before the name.
    SimpleStringBuffer sb = new SimpleStringBuffer();
    
    if (ref.isDefault())
    {
      // default file name, with the language appended unless it is the 
      // default locale
      sb.append( (mUseSerialization)?DEFAULT_FILE_PREFIX_SER:DEFAULT_FILE_PREFIX_NO_SER );
      
      Locale locale = ref.getLocale();
      Locale deflocale = ref.getDefaultLocale();
      
      // The language is appended when the locale is set and the default locale is missing or
      // differs.
      if (locale != null && (deflocale == null || !locale.equals(deflocale)))
      { 
        sb.append("_");
        sb.append(getLanguagePath(locale));
      }
    }
    else
    {
      sb.append(MultiByteEncoder.encodeUTF(ref.getUserCustomization().getName()));      
    }
    
    sb.append((mUseSerialization)?FILE_SUFFIX_SER:FILE_SUFFIX_NO_SER);
    String name = sb.toString();
    
    if (mUseHashing)
    {
      return createFileName(getReferenceDirectory(ref), new String[]
      {
        hashName(name), name
      });
    }
    else
    {
      return createFileName(getReferenceDirectory(ref), new String[]
      {
        name
      });
    }
  }

  /**
   *  Returns an enumeration of default customization files to copy.
   *
   *  @param  ref  a PortletReference with ref.isDefault() = true.  If called 
   *  on a portlet using hashed storage this method will call findDefaults 
   *  on each sub-directory and return an enumeration of all 
   *  default files it finds.
   *  
   *  @return Enumeration of Files to copy
   *  
   *  @see #findDefaults(File, Vector)
   */
  private Enumeration findDefaults(PortletReference ref)
  {
    Vector allDefaults = new Vector();
    
    File referenceDir = getReferenceDirectory(ref);
    
    if (mUseHashing)
    {
      // With hashing on, only the bucket subdirectories are searched; files lying directly in the
      // reference directory are skipped.
      String [] allnames = referenceDir.list();
      
      for (int i=0; i<allnames.length; i++)
      {
        File f = new File(referenceDir,allnames[i]);
        
        if (f.isDirectory())
        {
          findDefaults(f,allDefaults);
        }
      }
    }
    else
    {
      if (referenceDir.isDirectory())
      {
        findDefaults(referenceDir,allDefaults);
      }
    }
    
    return allDefaults.elements();
  }
    
  /**
   *  @param  dir        starting directory
   *  @param  defaults   accumulated defaults
   */
  private void findDefaults(File dir, Vector defaults)
  {
    String filePrefix = (mUseSerialization)?DEFAULT_FILE_PREFIX_SER:DEFAULT_FILE_PREFIX_NO_SER;
    String fileSuffix = (mUseSerialization)?FILE_SUFFIX_SER:FILE_SUFFIX_NO_SER;
    // Two forms match: the exact default name, such as "edit_defaults.ser", and per-locale names,
    // such as "edit_defaults_fr_CA.ser". Note that suffix holds the whole default file name.
    String prefix = filePrefix + "_";
    String suffix = filePrefix + fileSuffix;
    String[] snames = dir.list();
    
    for (int i = 0; i < snames.length; i++)
    {
      File f = new File(dir, snames[i]);
      
      if (f.isFile() && f.canRead())
      {
        if (snames[i].equals(suffix) || 
             (snames[i].startsWith(prefix) && snames[i].endsWith(fileSuffix)))
        {
          defaults.addElement( f );
        }
      }
    }
  }
  
  private String getLanguagePath(final Locale l)
  {
    final String lang    = l.getLanguage();
    final String country = l.getCountry();
    
    // Gives "fr" for a language-only locale and "fr_CA" when a country is set.
    return (country == null || country.length() == 0)
              ? lang
              : lang + "_" + country;
  }

  /**
   *  @return true if directory exists or if successfully created.
   */
  private boolean createPath(final String path)
  {
    boolean success = true;
    final File dir = new File(path);
    
    if ( !dir.exists() )
    {
      try
      {
        success = dir.mkdirs();
      }
      catch ( SecurityException ex )
      {
        success = false;
      }
    }
    return success;
  }

  private FileOutputStream getFileOutputStream(final File f)
  throws FileNotFoundException, IOException
  {
    FileOutputStream fos;
    try
    {
      fos = new FileOutputStream(f);
    }
    catch (final FileNotFoundException fnfe)
    {
      // A FileNotFoundException is taken to mean the parent directory is missing: the path is
      // created and the open is retried once.
      if ( !createPath( f.getParent() ) )
      {
        throw new IOException("Failed to create directory path " +
          f.getParent());
      }
      fos = new FileOutputStream(f);
    }
    return fos;
  }
  
  /**
   *  Recursive function to delete the contents of a file 
   *  by calling back on itself for any sub-directories it finds.  
   */
  private void deleteFile(final File f)
  {
    try
    {
      if ( f.isDirectory() )
      {
        String[] s = f.list();
        File child = null;
        if (s != null)
        {
          for (int i = 0; i < s.length; i++)
          {
            child = new File(f, s[i]);
            deleteFile(child);
          }
        }
      }

      // Children are deleted first because File.delete removes only empty directories; failed
      // deletes are silently ignored.
      f.delete();
    }
    catch (final SecurityException se) { }    
  }

  /**
   * The temporary name is the target path plus "_" and the current millis, for example
   * "x.dat_1700000000000".
   */
  private String getTempPath(final String path)
  {
    SimpleStringBuffer ssb = new SimpleStringBuffer(200);
    ssb.append(path);
    ssb.append("_");
    ssb.append(System.currentTimeMillis());
    return ssb.toString();
  }

  private void deleteTemp(final String path)
  {
    deleteTemp( new File(path) );
  }

  private void deleteTemp(final File f)
  {
    if ( f.exists() )
    {
      f.delete();
    }
  }
  
  private void commitTemp(final File temp, final File dest)
  throws IOException
  {
    // A missing temporary file returns without error and leaves the destination untouched.
    if ( !temp.exists() )
    {
      return;
    }
     
    // Up to four commit attempts are made, with sleeps of 15, 30, 45 and 60 ms after the failures,
    // before giving up.
    for (int i=1; i<5; i++)
    {
      if ( doCommit(temp, dest) )
      {
        return;
      }
      
      try
      {
        Thread.sleep( i * 15 );
      }
      catch (InterruptedException ie) { }
    }
    
    throw new IOException("Unable to commit changes.  Please try again.");
  }

  private boolean doCommit(final File temp, final File dest)
  {
    // Where rename cannot replace an existing file, the destination is deleted and the rename
    // retried; between those two steps no file exists at dest.
    boolean success = temp.renameTo(dest);
    
    if (!success)
    {
      dest.delete();
      success = temp.renameTo(dest);
    }

    return success;
  }

  private String hashName(final String nm)
  {
    // The remainder is taken before Math.abs, so the result is always 0 to 250. For example, a
    // hashCode of -300 gives -49, then 49, which is "31" in hex.
    final int hash = Math.abs( nm.hashCode() % HASH_SIZE );
    return Integer.toString( hash, HASH_BASE );
  }

  /*
   *  @param  data  PersonalizationObject or Serializable version
   *  @param  path  specific destination
   *  @param  ref   only used for logging issues
   *  
   *  @throws  IOException if failed to write
   */
  private void writeDataObject(final Object data,
                               final File   path,
                               final PortletReference ref)
  throws IOException
  {
    // Data is written to a sibling temporary file and renamed into place, so the target never
    // holds a partly written object.
    File temp = new File( getTempPath(path.toString()) );
    OutputStream out = null;
    
    try //to create new dataObject and persist it
    {
      out = getFileOutputStream(temp);

      if (!mUseSerialization)
      {
        ((PersonalizationObject)data).write( out );
      }
      else
      {
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(data);
      }
      
    }
    catch (Exception ex)
    {
      try
      {
        if (out != null)
        {
          out.close();
        }
        deleteTemp(temp);
      }
      catch (Exception e2) { }
      
      ref.getProvider().log("Error creating " + path.toString() + " : " + 
        ex.getMessage());
      throw new IOException(ex.getMessage());
    }
    
    // The stream is closed before commit, because renaming a file that is still open can fail on
    // some platforms.
    out.close();
    commitTemp(temp, path);
    
  }

  /*
   *  @param  path  specific source
   *  @param  ref   only used for factoring stuff like portlet name to data objects
   *  
   *  @throws  IOException if failed to read
   */
  private Object readDataObject(final File path,
                                final PortletReference ref)
  throws IOException
  {
    Object obj = null;
    InputStream in = null;
    
    try //to read the data object from storage
    {
      in = new FileInputStream(path);

      if (!mUseSerialization)
      {
        // In stream mode a fresh object is built, with init and its reference path, then filled
        // from the file.
        obj = createDataObject(ref);
        ((PersonalizationObject)obj).read( in );
      }
      else
      {
        ObjectInputStream is = new ObjectInputStream(in);
        obj = is.readObject();
      }

    }
    catch (Exception ex)
    {
      ref.getProvider().log("Error reading " + path.toString() + " : " + 
        ex.getMessage());
      throw new IOException(ex.getMessage());
    }
    finally
    {
      try
      {
        if (in != null)
        {
          in.close();
        }
      }
      catch (Exception ex) { }
    }

    return obj;
  }
  
  /**
   *  create an instance of mDataClass
   */
  private Object createDataObject(PortletReference ref)
  throws IOException
  {
    Object obj = null;
    
    try
    {
      obj = mDataClass.newInstance();

      if (!mUseSerialization)
      {
        PersonalizationObject pobj = (PersonalizationObject)obj;
        // Stream-mode objects receive the reference and their own storage path before use.
        pobj.init(ref);
        // give the object its storage path
        pobj.setReferencePath( getReferencePath(ref).toString() );
      }
      else if (obj instanceof CustomizationObject)
      {
        ((CustomizationObject)obj).init(ref);
      }
      
    }
    catch (Exception ex)
    {
      ref.getProvider().log("FilePersonalizationManager Error instantiating " + 
        mDataClass.getName() + " : " + ex.getMessage());
      throw new IOException( ex.getMessage() );
    }
    
    return obj;
  }

  /**
   * <p>Returns <code>true</code> if the string argument can be used
   *  as a single component of a file path (as established via the 
   *  PortletReference) and <code>false</code> otherwise.</p>
   *  
   * <p> The filename must not be <code>null</code>, the empty string,
   * <code>.</code> or <code>..</code>, and must not contain a path
   * separator.
   * </p>
   */
  protected static boolean isValidPathComponent(String filename)
  {
    // "/" is rejected even where File.separator differs, so no component can add a directory
    // level.
    return filename != null &&
           filename.length() > 0 &&
           filename.indexOf(File.separator) == -1 &&
           filename.indexOf("/") == -1 &&
           !filename.equals(".") &&
           !filename.equals("..");
  }  

  private File createFileName(String[] parts)
  {
    return createFileName(mRoot, parts);
  }
  
  private File createFileName(File root, String[] parts)
  {
      SimpleStringBuffer sb = new SimpleStringBuffer();
      int count = parts.length;
      
      for (int i = 0; i < count; i++)
      {
          String c = parts[i];
          
          // Every component is validated, so ids and names such as ".." cannot lead outside the
          // root.
          if (!isValidPathComponent(c))
          {
              throw new SecurityException("FilePersonalizationManager error: " +
                "Invalid component '" + c + "' in File path");
          }
          
          // A separator is added only between components and is never doubled.
          if ((sb.length() > 0) && 
               sb.charAt(sb.length()-1) != File.separatorChar)
          {
              sb.append(File.separator);
          }
          
          sb.append(c);
      }
      
      return (new File(root, sb.toString()));
  }

}
