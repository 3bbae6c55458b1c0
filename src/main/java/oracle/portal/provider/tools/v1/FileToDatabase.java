/*
 * A command-line migration tool that copies portlet customization data from a file-based
 * personalization store into a database personalization manager. main runs a fixed sequence: build
 * the static database manager and optional transform from the arguments, redirect output to a log,
 * parse the provider definition XML, create one provider per numeric directory under the root,
 * populate each provider's portlets by walking the XML, turn each file under a portlet's directory
 * into a portlet reference, and finally read each reference from files and create and write it in
 * the database. The steps share state through the instance fields (root directory, parsed
 * definition, provider list, ID filters) and the two static fields set in processArgs, so each
 * step relies on those before it having run.
 */
package oracle.portal.provider.tools.v1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.provider.v1.DBPersonalizationManager2;
import oracle.portal.provider.v1.ExternalPrincipal;
import oracle.portal.provider.v1.FilePersonalizationManager;
import oracle.portal.provider.v1.PersonalizationException;
import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.PortletReference;
import oracle.portal.provider.v1.Provider;
import oracle.portal.provider.v1.ProviderException;
import oracle.portal.provider.v1.ProviderLog;
import oracle.portal.provider.v1.ProviderNodeHandler;
import oracle.portal.provider.v1.ProviderSubscriber;
import oracle.portal.provider.v1.ProviderUser;
import oracle.portal.provider.v1.http.DefaultPortlet;
import oracle.portal.provider.v1.http.DefaultProvider;
import oracle.portal.provider.v1.http.ServletProviderUser;
import oracle.portal.utils.v1.ConnectionManagerException;
import oracle.portal.utils.v1.MultiByteDecoder;
import oracle.portal.utils.v1.Transform;
import oracle.portal.utils.xml.v1.DefaultNodeHandler;
import oracle.portal.utils.xml.v1.NodeHandler;
import oracle.portal.utils.xml.v1.NodeHandlerException;
import oracle.portal.utils.xml.v1.XMLUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds one run's configuration and the providers built during it; instances are created only by
 * processArgs through the private constructor.
 */
public class FileToDatabase
{
  /**
   * Names matched by the node handler: a personalizationManager element is mapped only when its
   * class attribute equals one of the two class names below.
   */
  private static String PORTLET_TAG = "portlet";
  private static String PM_TAG = "personalizationManager";
  private static String ATTRIBUTE_FPM = 
    "oracle.portal.provider.v1.FilePersonalizationManager";
  private static String ATTRIBUTE_DPPM = 
    "oracle.portal.provider.v1.http.DefaultPortletPersonalizationManager";

  /**
   * A dataClass value must load as a class; set and add are the prefixes tried, in that order,
   * when looking up setters reflectively.
   */
  private static String DATACLASS_TAG = "dataClass";
  private static String ATTRIBUTE_CLASS = "class";
  private static String ADD_METHOD_PREFIX = "add";
  private static String SET_METHOD_PREFIX = "set";

  /**
   * Current definition format; parseRegistry upgrades documents with a lower major version and
   * rejects any other version string with this major version or a higher one.
   */
  private static final String PROVIDER_XML_FORMAT_VERSION = "2.0";
  private static final int PROVIDER_XML_FORMAT_MAJOR_VERSION =
    XMLUtil.getVersionMajor(PROVIDER_XML_FORMAT_VERSION);
  /**
   * Loaded relative to DefaultProvider's package under a resource/ prefix.
   */
  private static final String PROVIDER_UPGRADE_V1_STYLESHEET =
    "upgrade_v1_to_v2.xsl";
  /**
   * Processing instruction target whose version pseudo-attribute gives the document format; the
   * root element must be named provider, compared without case.
   */
  private static final String PI_PROVIDER = "providerDefinition";
  private static final String DATA_VERSION_ATTRIBUTE = "version";
  private static final String ELEMENT_PROVIDER = "provider";

  /**
   * Printed together with ARGS when fewer than the mandatory arguments are given or the first one
   * is empty.
   */
  private static String COMMAND =
    "Usage: java -DConnectionManager.config=/path/to/connectionManager.xml " +
    "oracle.portal.provider.tools.v1.FileToDatabase ";
  private static String ARGS = "/path/to/provider.xml /root/directory " + 
    "connectionName -t tableName -p providerID -o portletID " + 
    "-c transformClass -l /path/to/logFile.txt ";
  /**
   * The three positional arguments are the provider.xml path, the customization root directory and
   * the connection name.
   */
  private static int MANDATORY_ARGS_TOTAL = 3;

  private static String SEP = File.separator;

  private String mRegistry;
  /**
   * Its child directories are named by numeric provider IDs, each holding one directory per
   * portlet ID.
   */
  private File mRootDir;
  /**
   * When set, only this provider directory is migrated.
   */
  private String mProviderIDToTransfer;
  /**
   * When set, only portlets with this ID are attached to a provider during the XML walk, so no
   * other portlet reaches later steps.
   */
  private String mPortletIDToTransfer;
  private String mLogFile;
  /**
   * Underlies the PrintStream installed as System.out; closed by closeLogOutput.
   */
  private FileOutputStream mOutputStream;
  private XMLDocument mProviderDefinition;
  /**
   * Filled by prepareProviders with MigrationProvider objects; every later step iterates it.
   */
  private Vector mProviders = new Vector();

  /**
   * Set by processArgs before any instance exists and shared by every provider and portlet in
   * transferDataObjects.
   */
  private static DBPersonalizationManager2 sDBPM = null;
  private static Transform sTrans = null;

  private FileToDatabase()
  {
  }

  private FileToDatabase(String registry, File rootDir,
      String providerIDToTransfer, String portletIDToTransfer, 
      String logFile)
  {
    mRegistry = registry;
    mRootDir = rootDir;
    mProviderIDToTransfer = providerIDToTransfer;
    mPortletIDToTransfer = portletIDToTransfer;
    mLogFile = logFile;
  }

  /**
   * The call order is required: providers must exist before the XML walk adds portlets to them,
   * and portlets must hold references before data can be transferred.
   */
  public static void main(String[] args)
  {
    FileToDatabase ftdb = FileToDatabase.processArgs(args);
    ftdb.setLogOutput();
    ftdb.readProviderDefinition();
    ftdb.prepareProviders();
    ftdb.populateProviders();
    ftdb.processDirectories();
    ftdb.transferDataObjects();
    ftdb.closeLogOutput();
  }

  /**
   * For each portlet of each provider, reads every reference through the file personalization
   * manager built during the XML walk, optionally transforms it, and stores it through the
   * database manager; a failure on one reference is printed and the loop moves on to the next.
   */
  private void transferDataObjects()
  {
    Enumeration e = mProviders.elements();
    while (e.hasMoreElements())
    {
      Provider provider = (Provider)e.nextElement();
      Portlet[] portlets = null;
      // MigrationProvider ignores these arguments and returns every attached portlet.
      try { portlets = provider.getPortlets(0, 0, false, null); }
      catch (ProviderException pe) {}
      for (int i = 0; i < portlets.length; i++)
      {
        System.out.println("\nTransferring data objects for ProviderID: " +
          portlets[i].getProvider().getProviderId() + " PortletID: " + 
          portlets[i].getId());
        PortletReference[] references = 
          ((MigrationPortlet)portlets[i]).getPortletReferences();
        MigrationFilePersonalizationManager mfpm = (MigrationFilePersonalizationManager)
          portlets[i].getPersonalizationManager();
        // The class name recorded when the XML walk called setDataClass on this manager.
        String dataClass = mfpm.getDataClass();
        if (mfpm != null && references != null)
        {
          for (int j = 0; j < references.length; j++)
          {
            Object dataObject = null;
            try
            {
              dataObject = mfpm.read(references[j], 
                references[j].getUserCustomization());
            }
            catch (Exception fe)
            {
              System.out.println("Unable to read data object: " + 
                references[j].toString() + ": " + fe.getMessage());
              continue;
            }
            Object transObject = dataObject;
            // With a transform, the database records the transformed object's class; dataClass
            // keeps that value for the remaining references of this portlet.
            if (sTrans != null)
            {
              transObject = sTrans.transform(dataObject);
              dataClass = transObject.getClass().getName();
              System.out.println("Successfully transformed data object: " + 
                references[j].toString());
            }
            try
            {
              // Set before each create because the one database manager serves every portlet, each
              // possibly with a different data class.
              sDBPM.setDataClass(dataClass);
              // create runs first and write follows with the same object and the reference's
              // user-customization flag.
              sDBPM.create(references[j], transObject, 
                references[j].getUserCustomization());
              sDBPM.write(references[j], transObject, 
                references[j].getUserCustomization());
              System.out.println("Successfully transferred data object: " +
                references[j].toString());
            }
            catch (Exception dbe) 
            {
              System.out.println("Unable to write data object: " + 
                references[j].toString() + ": " + 
                "Error message: " + dbe.getMessage());
            }
          }
        }
      }
    }
  }

  /**
   * Expects root/providerId/portletId; for example root /data, provider 12 and portlet 3 give
   * /data/12/3, which is walked if it is a directory and otherwise reported as a warning.
   */
  private void processDirectories()
  {
    System.out.println("Building up PortletReferences from " + 
      "customizations found...\n");
    Enumeration e = mProviders.elements();
    while (e.hasMoreElements())
    {
      Provider provider = (Provider)e.nextElement();
      Portlet[] portlets = null;
      try { portlets = provider.getPortlets(0, 0, false, null); }
      catch (ProviderException pe) {}
      for (int i = 0; i < portlets.length; i++)
      {
        String toExamine = mRootDir.getAbsolutePath() + SEP +
          provider.getProviderId() + SEP + portlets[i].getId();
        File dirToExamine = new File(toExamine);
        if (dirToExamine.exists() && 
          dirToExamine.isDirectory())
        {
          processDirectory(dirToExamine, (MigrationPortlet)portlets[i]);
        }
        else
        {
          System.out.println("Warning: Unable to find customization " + 
            "files for ProviderID: " + provider.getProviderId() + 
            " PortletID: " + portlets[i].getId() + "\n");
        }
      }
    }
  }

  /**
   * Recurses depth-first; each regular file becomes a reference path relative to the root, so
   * /data/12/3/77/user.xml with root /data gives 12/3/77/user.xml, the +1 dropping the separator
   * after the root.
   */
  private void processDirectory(File dir, MigrationPortlet portlet)
  {
    String[] children = dir.list();
    for (int i = 0; i < children.length; i++)
    {
      StringBuffer sb = new StringBuffer(dir.getAbsolutePath());
      sb.append(File.separator);
      sb.append(children[i]);
      File child = new File(sb.toString());
      if (child.isDirectory())
      {
        processDirectory(child, portlet);
      }
      else
      {
        String reference = child.getAbsolutePath().substring(
          mRootDir.getAbsolutePath().length() + 1);
        System.out.print("Building PortletReference from: " + 
          reference + " ...");
        portlet.addPortletReference(reference);
        System.out.println(".Done");
      }
    }
  }

  /**
   * Walks the whole definition once per provider with that provider as the parent, so every
   * provider gets its own portlet objects built from the same XML; a handler error is printed and
   * the next provider is still processed.
   */
  private void populateProviders()
  {
    MigrationNodeHandler mnh = new MigrationNodeHandler();
    Enumeration e = mProviders.elements();
    while (e.hasMoreElements())
    {
      Provider provider = (Provider)e.nextElement();
      System.out.print("Building required object tree for provider ID: " + 
        provider.getProviderId() + " ...");
      try
      {
        mnh.processNode(mProviderDefinition.getDocumentElement(), 
          provider);
      }
      catch (NodeHandlerException nhe)
      {
        System.out.println(nhe.getMessage());
      }
      System.out.println(".Done.\n");
    }
  }

  /**
   * Lists only root children whose names parse as long values; with -p the ID must equal one of
   * those names as a string, so a directory 012 is not found for -p 12, and the method returns
   * after adding that single provider.
   */
  private void prepareProviders()
  {
    String[] possible = null;
    if (mRootDir != null)
    {
      possible = mRootDir.list(new ProviderIDFilter());
    }
    // list returns null when the root cannot be read; the tool then exits after closing the log.
    if (possible == null)
    {
      System.out.println("Unable to find child directories of the " +
        "correct format for the supplied root.\n");
      closeLogOutput();
      System.exit(1);
    }
    if (mProviderIDToTransfer != null)
    {
      System.out.print("Checking for existence of supplied Provider ID...");
      boolean exists = false;
      for (int i = 0; i < possible.length; i++)
      {
        if (possible[i].equals(mProviderIDToTransfer))
        {
          exists = true;
          break;
        }
      }
      if (exists == true)
      {
        MigrationProvider ftdp = 
          new MigrationProvider(mRootDir.getAbsolutePath());
        ftdp.setProviderId(mProviderIDToTransfer);
        mProviders.addElement(ftdp);
        System.out.println(".Done.\n");
        System.out.println("Successfully instantiated Provider " +
          "object.\n");
        return;
      }
      System.out.println(".Failed. Process Exiting.\n");
      closeLogOutput();
      System.exit(1);
    }
    // Without -p, one provider is created for every numeric directory found.
    if (mProviderIDToTransfer == null)
    {
      System.out.println("Instantiating Provider objects with IDs " +
        "found...\n");
      MigrationProvider ftdp = null;
      String id = null;
      for (int i = 0; i < possible.length; i++)
      {
        ftdp = new MigrationProvider(mRootDir.getAbsolutePath());
        id = possible[i];
        System.out.println("ID: " + id);
        ftdp.setProviderId(id);
        mProviders.addElement(ftdp);
      }
      System.out.println("\nSucessfully instantiated Provider " +
        "objects.\n");
    }
  }

  /**
   * On any parse failure the reason is printed, the log closed and the process exits with status
   * 1.
   */
  private void readProviderDefinition()
  {
    System.out.print("\nAttempting to parse XML Provider Definition...");
    try { mProviderDefinition = parseRegistry(mRegistry); }
    catch (ProviderException pe)
    {
      System.out.println(".Failed due to:\n");
      System.out.println("\t" + pe.getMessage() + "\n");
      closeLogOutput();
      System.exit(1);
    }
    System.out.println (".Successful.\n");
  }

  /**
   * Replaces System.out so every later progress message goes to the file; runs after processArgs,
   * so argument errors always appear on the original output, as does the message when the file
   * cannot be opened.
   */
  private void setLogOutput()
  {
    if (mLogFile != null)
    {
      try
      {
        File log = new File(mLogFile);
        mOutputStream = new FileOutputStream(log);
        PrintStream ps = new PrintStream(mOutputStream);
        System.setOut(ps);
        System.out.println("Sucessfully created log file.");
      }
      catch (IOException ioe)
      {
        System.out.println("Unable to redirect messages to log file.");
      }
    }
  }

  private void closeLogOutput()
  {
    if (mOutputStream != null)
    {
      try { mOutputStream.close(); }
      catch (IOException e) {}
    }
  }

  /**
   * Checks run in a fixed order: usage, database manager construction, definition file existence,
   * root directory, options, connection, table, transform class; each failure prints a reason and
   * exits with status 1.
   */
  private static FileToDatabase processArgs(String[] args)
  {
    if ((args.length < MANDATORY_ARGS_TOTAL)||(args[0].equals("")))
    {
      System.out.println(COMMAND + " " + ARGS);
      System.exit(1);
    }

    try { sDBPM = new DBPersonalizationManager2(); }
    catch (ConnectionManagerException cme)
    {
      System.out.println("Failed to instantiate " + 
        "DBPersonalizationManager2 due to:");
      System.out.println("\t" + cme.getMessage());
      System.exit(1);
    }

    File file = new File(args[0]);
    if (!file.exists())
    {
      System.out.println("Unable to access XML Provider " + 
        "Definition at: " + args[0]);
      System.exit(1);
    }
    File rootDir = new File(args[1]);
    if ((!rootDir.exists())||(!rootDir.isDirectory()))
    {
      System.out.println("Invalid customization root " + 
        "directory: " + args[1]);
      System.exit(1);
    }

    String tableName = null;
    String provID = null;
    String portID = null;
    String transClass = null;
    String logFile = null;

    // Options start after the three positional arguments and take two forms, for example -p 12
    // (flag then value) or -lrun.txt (value joined to the flag); the separate form consumes the
    // next argument even for an unknown flag, and arguments not starting with a dash are ignored.
    for (int i = 3; i < args.length; i++)
    {
      if ((args[i].startsWith("-")) && (args[i].length() == 2))
      {
        // A flag in the last position has no value and leaves its option unset.
        if ((args[i].equals("-t")) && (i != args.length - 1))
        {
          tableName = args[i+1];
        }
        if ((args[i].equals("-p")) && (i != args.length - 1))
        {
          provID = args[i+1];
        }
        if ((args[i].equals("-o")) && (i != args.length - 1))
        {
          portID = args[i+1];
        }
        if ((args[i].equals("-c")) && (i != args.length - 1))
        {
          transClass = args[i+1];
        }
        if ((args[i].equals("-l")) && (i != args.length - 1))
        {
          logFile = args[i+1];
        }
        i++;
      }
      else if ((args[i].startsWith("-")) && 
        (args[i].length() != 2))
      {
        // The first two characters select the option and the rest is its value, so -tcustom_table
        // sets the table name to custom_table.
        String prefix = args[i].substring(0,2);
        String suffix = args[i].substring(2,args[i].length());
        if (prefix.equals("-t"))
        {
          tableName = suffix;
        }
        if (prefix.equals("-p"))
        {
          provID = suffix;
        }
        if (prefix.equals("-o"))
        {
          portID = suffix;
        }
        if (prefix.equals("-c"))
        {
          transClass = suffix;
        }
        if (prefix.equals("-l"))
        {
          logFile = suffix;
        }
      }
    }

    // The third positional argument names the connection used by the database manager.
    try { sDBPM.setConnection(args[2]); }
    catch (PersonalizationException pe)
    {
      System.out.println("Failed to initialize DBPersonalizationManager2 " + 
        "due to:");
      System.out.println("\t" + pe.getMessage());
      System.exit(1);
    }

    // Without -t the database manager keeps its own table setting.
    if (tableName != null) sDBPM.setTable(tableName);

    if (transClass != null)
    {
      try
      {
        // The transform class must be loadable, have a no-argument constructor reachable by
        // newInstance and implement Transform; otherwise the tool exits.
        Class sc = Class.forName(transClass);
        sTrans = (Transform)sc.newInstance();
      }
      catch (Exception e)
      {
        System.out.println("Failed to instantiate Transform class due to: ");
        System.out.println("\t" + e.getMessage());
        System.exit(1);
      }
    }

    return new FileToDatabase(args[0], rootDir, provID, portID, logFile);
  }
 
  /**
   * Parses the provider.xml at path the way the provider does; DefaultProvider reads it here too.
   */
  public static XMLDocument parseRegistry(String path) throws ProviderException
  {
    XMLDocument registry = null;
    InputStream in = null;
    // Collects parser and stylesheet messages, which are appended to the text of SAX and XSL
    // errors below.
    ByteArrayOutputStream err = new ByteArrayOutputStream();

    try
    {
      try
      {
        in = new FileInputStream(new File(path));
        // Parse the input.
        try
        {
          registry = XMLUtil.parseDocument(in, err);
          registry.setDocumentURI(new File(path).toURI().toString());
        }
        catch (SAXParseException spe)
        {
          // Reports where in the file parsing stopped, using the position from the parse
          // exception.
          String errMsg = "Error parsing " + path + " at line " +
            spe.getLineNumber() + ", column " +
            spe.getColumnNumber();
          throw new ProviderException(errMsg);
        }
      }
      finally
      {
        // Clean up.
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (Exception e)
          {
          }
          in = null;
        }
      }

      // Any stylesheets referenced by the document are applied in order, and the version upgrade
      // below is then skipped altogether.
      Enumeration xslts = XMLUtil.getXslDocs(registry);
      if (xslts.hasMoreElements())
      {
        XSLStylesheet xslt;
        do
        {
            xslt = (XSLStylesheet) xslts.nextElement();
            registry = XMLUtil.applyXSL(registry, xslt, err);
        }
        while (xslts.hasMoreElements());
      }
      else
      {
        // No xml-stylesheets in the registry.  Do we need to upgrade
        // the provider XML format?
        int docFormat = 1;
        // docFormat starts at 1, so a document without the processing instruction or its version
        // attribute is treated as the old format and upgraded.
        String docFormatString = null;
        Enumeration pis = XMLUtil.getTargetPIs(registry, PI_PROVIDER);
        if (pis.hasMoreElements())
        {
          docFormatString = (String) XMLUtil.parsePI((ProcessingInstruction) pis.
            nextElement()).get(DATA_VERSION_ATTRIBUTE);
          if (docFormatString != null)
          {
            try
            {
              docFormat = XMLUtil.getVersionMajor(docFormatString);
            }
            catch (NumberFormatException nfe)
            {
              String errMsg = "XML processing error: Invalid version number" +
                " specified in '" + PI_PROVIDER + "' processing instruction.";
              throw new ProviderException(errMsg);
            }
          }
        }
        // For example version 1.0 has major 1 and is upgraded, 2.0 passes unchanged, and 2.5 or
        // 3.0 reach the branch below and are rejected because they differ from 2.0.
        if (docFormat < PROVIDER_XML_FORMAT_MAJOR_VERSION)
        {
          // Yes, retrieve the XSL stylesheet needed to upgrade the XML
          // format as an added resource and apply it.
          InputStream upgradeStream = null;
          try
          {
            upgradeStream = DefaultProvider.class.getResourceAsStream("resource/" +
              PROVIDER_UPGRADE_V1_STYLESHEET);
            XMLDocument upgradeDoc =
              XMLUtil.parseDocument(upgradeStream, err);
            XSLStylesheet upgrader =
              new XSLStylesheet(upgradeDoc, new
              URL("http://www.oracle.com/portal/"));
            registry = XMLUtil.applyXSL(registry, upgrader, err);
          }
          finally
          {
            if (upgradeStream != null)
            {
              try
              {
                upgradeStream.close();
              }
              catch (Exception e3)
              {
              }
            }
            // The stream is closed in finally so it is released even when parsing or applying the
            // stylesheet fails.
            upgradeStream = null;
          }
        }
        else if (docFormatString != null &&
            !docFormatString.equals(PROVIDER_XML_FORMAT_VERSION))
        {
          // If the format is the appropriate major version, then it
          // must match exactly.
          throw new ProviderException("Error: this provider does not" +
            " support XML registries with a providerDefinition version" +
            " above \"2.0\"");
        }
      }
    }
    catch (SAXException se)
    {
      // The parser message and the captured output are joined with a carriage return into one
      // ProviderException.
      String errMsg = se.getMessage() + '\r' + err.toString();
      throw new ProviderException(errMsg);
    }
    catch (XSLException xe)
    {
      String errMsg = xe.getMessage() + '\r' + err.toString();
      throw new ProviderException(errMsg);
    }
    catch (IOException ioe)
    {
      String errMsg = "IO Error parsing provider registry: " +
        ioe.getMessage();
      throw new ProviderException(errMsg);
    }
    finally
    {
      if (err != null)
      {
        try
        {
          err.close();
        }
        catch (Exception e2)
        {
        }
        err = null;
      }
    }

    // Check that there is a provider element at the top level.
    Element elemRoot = registry.getDocumentElement();
    // The root must exist and be named provider in any letter case; the check runs on the document
    // after any stylesheet or upgrade.
    if (elemRoot != null &&
        elemRoot.getTagName().equalsIgnoreCase(ELEMENT_PROVIDER))
    {
      return registry;
    }
    else
    {
      throw new ProviderException("No provider element found in " +
        "provider.xml");
    }
  }

  /**
   * A file personalization manager that keeps its own copy of the data class so
   * transferDataObjects can read it back.
   */
  private static class MigrationFilePersonalizationManager
    extends FilePersonalizationManager
  {
    private String mDataClass;

    public void setDataClass(String dataClass)
      throws PersonalizationException
    {
      // The superclass setter runs first, so when it throws the stored copy keeps its previous
      // value.
      super.setDataClass(dataClass);
      mDataClass = dataClass;
    }

    public String getDataClass()
    {
      return mDataClass;
    }
  }

  /**
   * A minimal Provider holding only an ID, a repository path and its portlets; registration,
   * session, log and lifecycle methods do nothing and return null or -1.
   */
  private static class MigrationProvider
    implements Provider
  {
    private long mProviderID;
    private Vector mPortlets = new Vector(10);
    private String mProviderRepositoryPath;

    public MigrationProvider(String providerRepositoryPath)
    {
      mProviderRepositoryPath = providerRepositoryPath;
    }

    /**
     * Objects that are not Portlets are dropped without an error.
     */
    public void addPortlet(Object portlet)
      throws ProviderException
    {
      if (portlet instanceof Portlet)
      {
        mPortlets.addElement(portlet);
      }
    }

    public void deregister()
      throws ProviderException
    {
    }

    public void init(long providerId, ProviderLog providerLog)
      throws ProviderException
    {
    }

    public ProviderSubscriber register(String inName, String inEndPointURL)
      throws ProviderException
    {
      return null;
    }

    /**
     * A value that does not parse as a long becomes -1; names accepted by ProviderIDFilter always
     * parse.
     */
    public void setProviderId(String providerId)
    {
      try { mProviderID = Long.parseLong(providerId); }
      catch (NumberFormatException nfe) { mProviderID = -1; }
    }

    public long getProviderId()
    {
      return mProviderID;
    }

    public String getProviderRepositoryPath()
    {
      return mProviderRepositoryPath;
    }

    public ProviderSubscriber getSubscriber()
    {
      return null;
    }

    public int getVersion()
    {
      return -1;
    }

    public Object[] initSession(ProviderUser user, ExternalPrincipal principal)
      throws ProviderException
    {
      return null;
    }

    public Object[] initSession(ProviderUser user)
      throws ProviderException
    {
      return null;
    }

    public void log(String message)
    {
    }

    public void log(String message, Throwable throwable)
    {
    }

    /**
     * Ignores every argument and returns a new array of the attached portlets in the order they
     * were added.
     */
    public Portlet[] getPortlets(int requestedVersion, int remoteProviderId,
      boolean includeDetails, ProviderUser portletUser)
    {
      Portlet[] arr = new Portlet[mPortlets.size()];
      Enumeration e = mPortlets.elements();
      int i = 0;
      while (e.hasMoreElements())
      {
        arr[i] = (Portlet) e.nextElement();
        i++;
      }
      return arr;
    }

    public Portlet getPortlet(long portletId, ProviderUser portletUser)
      throws ProviderException
    {
      return null;
    }
  }

  private static class ProviderIDFilter
    implements FilenameFilter
  {
    public ProviderIDFilter()
    {
    }

    /**
     * Accepts exactly the names Long.parseLong accepts, so 12 and -5 pass while 12a and names too
     * large for a long do not.
     */
    public boolean accept(File dir, String name)
    {
      try { long id = Long.parseLong(name); }
      catch (NumberFormatException nfe) { return false; }
      return true;
    }
  }

  /**
   * A user built only from a decoded customization file name; updateRequest does nothing because
   * no servlet request exists during migration.
   */
  private static class MigrationProviderUser
    extends ServletProviderUser
  {
    public MigrationProviderUser(String username)
    {
      super(username);
    }

    protected void updateRequest(HttpServletRequest req)
    {
    }
  }

  /**
   * An inner class so it can read the -o portlet filter and close the log before exiting.
   */
  private class MigrationNodeHandler
    extends ProviderNodeHandler
  {
    public MigrationNodeHandler()
    { 
    }

    /**
     * Walks element children depth-first; a complex element mapped to no object is skipped
     * together with its whole subtree, and each child object is fully built, including its
     * personalization manager, before attachObject inspects it.
     */
    public void processNode(Node parent, Object object)
      throws NodeHandlerException
	  {
      Node child;

      child = parent.getFirstChild();
      for (; child != null; child = child.getNextSibling())
			{
        // Text, comments and other nodes are ignored.
        if (child.getNodeType() != Node.ELEMENT_NODE)
          continue;
        Element elemChild = (Element)child;
        if (isComplexElement(elemChild))
        {
          Object childObject = this.getApplicationObjectForElement(elemChild);
          if (childObject == null) 
            continue; 
          NodeHandler delegate = this.getHandlerForElement(elemChild);
 
          if (delegate == null)
            delegate = this;

          this.invokePreInitialize(childObject, object);
          delegate.processNode(child, childObject);
          this.invokePostInitialize(childObject); 
          this.attachObject(object, childObject, elemChild);
        }
        else
        {
          this.handleSimpleElement(elemChild, object);
        }
      }
	  }

    /**
     * Only portlet elements and personalizationManager elements with one of the two accepted class
     * attributes produce objects, each call returning a new one; every other complex element
     * yields null.
     */
    public Object getApplicationObjectForElement(Element elm)

    {
      String tagname = elm.getTagName();

      if ((tagname != null) && (tagname.equals(PORTLET_TAG)))
        return new MigrationPortlet();

      if ((tagname != null) && (tagname.equals(PM_TAG)) &&
          ((elm.getAttribute(ATTRIBUTE_CLASS).equals(ATTRIBUTE_FPM)) ||
           (elm.getAttribute(ATTRIBUTE_CLASS).equals(ATTRIBUTE_DPPM))))
          return new MigrationFilePersonalizationManager();

      return null;
    }

    /**
     * Tries the set-prefixed public method first and then the add-prefixed one, returning null
     * when neither matches the tag and parameter types.
     */
    protected Method findMethod(Object parent, String tagName, Class[] paramsType)
    {
      try
      {
	      String methodName = this.getMethodName( SET_METHOD_PREFIX, tagName);
	      Class objectClass = parent.getClass();
        return objectClass.getMethod(methodName, paramsType);
      }
      catch (NoSuchMethodException setexcep) { }
     
      try
     	{
        String methodName = this.getMethodName(ADD_METHOD_PREFIX, tagName);
        Class objectClass = parent.getClass();
        return objectClass.getMethod(methodName, paramsType);
      }
	    catch (NoSuchMethodException addexcep) { }

      return null;

    }
	  
    /**
     * A portlet is attached to a provider only when it received a personalization manager and,
     * with -o, its ID matches; for example with -o 5 a portlet with ID 7 is never added, so later
     * steps never see it. Other objects are always attached, and reflection failures are ignored.
     */
    protected void attachObject(Object parent, Object child, Element elm)
	  {
      Method method;
      boolean shouldAttach = true;

      if ((parent instanceof Provider) && 
          (child instanceof Portlet))
      {
        if (((Portlet)child).getPersonalizationManager() == null)
          shouldAttach = false;

        if (mPortletIDToTransfer != null)
        {
          if (Long.parseLong(mPortletIDToTransfer) != 
            ((Portlet)child).getId())
            shouldAttach = false;
        }
      }

      if (shouldAttach == true)
      {
        method = this.findMethod(parent, elm.getTagName(),
          DefaultNodeHandler.sObjectParamType);

        if (method == null) 
          return;

	      Object[] params = new Object[1];

        params[0] = child;
      
        try
	      {
          method.invoke(parent, params);
        }
        catch (Exception ex) { }
      }
	  }

    /**
     * A dataClass value must load on the classpath or the tool exits; the check runs before the
     * setter call, so a MigrationFilePersonalizationManager only ever records a loadable class
     * name.
     */
    protected void setCustomValue(String tagName, String value, Object object)
    {
      if ((tagName != null) && (tagName.equals(DATACLASS_TAG)))
      {
        try { Class sc = Class.forName(value); }
        catch (ClassNotFoundException e)
        {
          System.out.println("The data class " + value + 
            " cannot be located. Exiting...");
          closeLogOutput();
          System.exit(1);
        }
      }
      Method method = findMethod(object, tagName, 
        DefaultNodeHandler.sCustomParamType);
      if (method == null)
        return;
      Object[] params = new Object[1];
      params[0] = value;
      try
      {
        method.invoke(object, params);
      }
      catch (Exception e) {}
    }
  }

  /**
   * A portlet that collects PortletReference objects built from customization file paths found by
   * processDirectory.
   */
  private static class MigrationPortlet
    extends DefaultPortlet
  {
    private static String FM_EDIT_DEFAULTS = "edit_defaults";
    private static String FM_DEFAULT = "_default";
    private Vector mPortletReferences = new Vector();
    
    public void addPortletReference(String reference)
    {
      PortletReference pc = null;
      ProviderUser user = null;
      String fileName = null;
      String file = null;
      String portletid = null;
      Locale locale = null;
      Locale preferredLocale = null;

      // For example 12/3/77/user.xml splits into four segments, giving portlet ID 77 and file name
      // user.xml; 12/3/77/sub/user.xml first loses the segment sub.
      StringTokenizer st = new StringTokenizer(reference, SEP);
      Vector info = new Vector();
      while (st.hasMoreTokens())
      {
        info.addElement(st.nextToken());
      }

      // Segments are split on the platform separator. With four segments the third is used as the
      // portlet id and the fourth as the file name; with five, the fourth is dropped so the fifth
      // becomes the file name. A file lying directly in the portlet directory belongs to no
      // instance and is no customization.
      if (info.size() < 4)
      {
        return;
      }
      if (info.size() == 5)
      {
        info.removeElementAt(3);
      }
								
      portletid = (String)info.elementAt(2);
      fileName = (String)info.elementAt(3);
      // Drops the last four characters, so user.xml becomes user.
      file = fileName.substring(0, fileName.length() - 4);
			
      // Exact default names produce a reference with no user and no locale.
      if ((file.equals(FM_EDIT_DEFAULTS))||(file.equals(FM_DEFAULT)))
      {
        pc = new PortletReference(getProvider(), this,
          portletid, null, null, null, false);
      }
      else if (file.startsWith(FM_EDIT_DEFAULTS))
      {
        // The +1 skips the single character after the prefix, so edit_defaults_en_US leaves en_US
        // and becomes a locale with language en and country US.
        file = file.substring(FM_EDIT_DEFAULTS.length() + 1);
        preferredLocale = processLocale(file);
        pc = new PortletReference(getProvider(), this, portletid,
          null, preferredLocale, null, false);
      }
      else if (file.startsWith(FM_DEFAULT))
      {
        file = file.substring(FM_DEFAULT.length() + 1);
        preferredLocale = processLocale(file);
        pc = new PortletReference(getProvider(), this, portletid,
          null, preferredLocale, null, false);
      }
      else
      {
        // Any other name is decoded by MultiByteDecoder into the user name, and that reference
        // carries no locale.
        file = oracle.portal.utils.v1.
          MultiByteDecoder.decodeUTF(file);
        user = new MigrationProviderUser(file);
        pc = new PortletReference(getProvider(), this, portletid,
          user, locale, null, false);
      }
      if (pc != null)
      {
        mPortletReferences.addElement(pc);
      }
    }

    /**
     * Splits at the first underscore: en_US gives language en and country US, en gives country
     * empty, and en_US_x keeps US_x as the country.
     */
    private Locale processLocale(String spec)
    {
      String locString = "";
      String countryString = "";
      String langString = "";

      int pos = spec.indexOf('_');
      if (pos != -1)
      {
        langString = spec.substring(0, pos);
        countryString = spec.substring(pos+1);
      }
      else
      {
        langString = spec;
      }

      return new Locale(langString, countryString);
    }

    /**
     * Returns null rather than an empty array when no references were added; transferDataObjects
     * checks for null and skips that portlet.
     */
    public PortletReference[] getPortletReferences()
    {
      if (mPortletReferences.isEmpty())
        return null;
      Enumeration e = mPortletReferences.elements();
      PortletReference[] arr = 
        new PortletReference[mPortletReferences.size()];
      int i = 0;
      while (e.hasMoreElements())
      {
        arr[i] = (PortletReference)e.nextElement();
        i++;
      }
      return arr;
    }
  }
}
