package oracle.portal.utils.v1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.portal.utils.xml.v1.NodeHandler;
import oracle.portal.utils.xml.v1.NodeHandlerException;
import oracle.portal.utils.xml.v1.XMLUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
* Provides a DB connection pool manager based on XML configuration data
* in a standalone configuration file.
*
*/
public class ConnectionManager
{
    /**
     * System property holding the path of the XML configuration file. If it is unset,
     * parseRegistry throws before any pool exists.
     */
    private static final String CONFIG_PROPERTY = "ConnectionManager.config";
    private static final String ELEMENT_CONNECTION_MANAGER = "connectionManager";

    /**
     * Volatile so the unlocked read in getInstance only ever sees a fully initialized instance.
     */
    private static volatile ConnectionManager	mInstance = null;
    private static Object				mLock = new Object();

    private Hashtable					mConnectionPools = new Hashtable();
    /**
     * Defaults for pools that leave a value unset. Times are in milliseconds: a 20 s wait and a 1
     * h idle limit.
     */
    private int							mMinCount = 5;
    private int							mMaxCount = 25;
    private int							mMaxWaitTime = 20000;
    private int                         mMaxIdleTime = 3600000;

    private ConnectionManager()
    {
    }

    /**
     * Returns a connection based on the mapping in the configuration file.
     * The connection is automatically taken from the pool.
     *
     * @param name name of the mapping in the configuration file.
     * @return connection to be used.
     * @throws ConnectionManagerException thrown when there's a problem finding or
     * creating a named connection.
     * @throws SQLException thrown when a problem occurs in creating the connection.
     */
    public static Connection getConnection(String name) throws ConnectionManagerException, SQLException
    {
        return getInstance().instanceGetConnection(name);
    }

    /**
     * Release a connection back into the pool.
     *
     * @param name of the connection entry in the config file.
     * @param connection to be released.
     */
    public static void releaseConnection(String name, Connection connection)
    {
        // An unknown pool name is already ignored on release. Only a failure to build the manager
        // reaches this catch, and it is dropped.
        try
        {
            getInstance().instanceReleaseConnection(name, connection);
        }
        catch (ConnectionManagerException cme)
        {
            //can't do much if this happens.
        }
    }

    /**
     * Pools are keyed by name, so a later pool with the same name replaces the earlier one.
     */
    protected void addConnection(Object connectionPool)
        throws ConnectionManagerException
    {
        if (!(connectionPool instanceof DefaultConnectionPool))
            throw new ConnectionManagerException("Only DefaultConnectionPools may be children of a ConnectionManager");

        DefaultConnectionPool pool = (DefaultConnectionPool)connectionPool;

        mConnectionPools.put(pool.getName(), pool);
    }

    protected void setMinCount(int value)
    {
        mMinCount = value;
    }

    /**
     * The String overloads parse element text. Non-numeric text throws NumberFormatException.
     */
    protected void setMinCount(String value)
    {
        setMinCount(Integer.parseInt(value));
    }

    protected int getMinCount()
    {
        return mMinCount;
    }

    protected void setMaxCount(int value)
    {
        mMaxCount = value;
    }

    protected void setMaxCount(String value)
    {
        setMaxCount(Integer.parseInt(value));
    }

    protected int getMaxCount()
    {
        return mMaxCount;
    }

    /**
     * Takes seconds and stores milliseconds, e.g. 20 becomes 20000. Values above 2147483 seconds
     * overflow int.
     */
    protected void setMaxWaitTime(int seconds)
    {
        //stored in millis
        mMaxWaitTime = seconds * 1000;
    }

    protected void setMaxWaitTime(String value)
    {
        setMaxWaitTime(Integer.parseInt(value));
    }

    protected int getMaxWaitTime()
    {
        return mMaxWaitTime;
    }


    /**
     * Takes seconds and stores milliseconds, e.g. 3600 becomes 3600000. Values above 2147483
     * seconds overflow int.
     */
    protected void setMaxIdleTime (int seconds)
    {
        //stored in millis
        mMaxIdleTime = seconds * 1000;
    }

    protected void setMaxIdleTime(String value)
    {
        setMaxIdleTime(Integer.parseInt(value));
    }
    protected int getMaxIdleTime()
    {
        return mMaxIdleTime;
    }
    private static ConnectionManager getInstance()
        throws ConnectionManagerException
    {
        //check and return to improve performance
        if (mInstance != null)
            return mInstance;

        //check again after acquiring lock to handle race condition
        synchronized(mLock)
        {
            if (mInstance == null)
            {
                //publish only a fully initialized instance
                ConnectionManager instance = new ConnectionManager();
                // If init throws, mInstance stays null and the next call retries the whole parse.
                instance.init();
                mInstance = instance;
            }
        }

        return mInstance;
    }


    private Connection instanceGetConnection(String name)
        throws ConnectionManagerException, SQLException
    {
        DefaultConnectionPool pool = getPool(name);

        if (pool == null)
            throw new ConnectionManagerException("Connection Manager does not know about a connection called '" + name + "'");
        return pool.getConnection();
    }

    private void instanceReleaseConnection(String name, Connection connection)
    {
        DefaultConnectionPool pool = getPool(name);
        // Releasing to an unknown name is silently ignored.
        if (pool != null)
            pool.releaseConnection(connection);
    }

    private void init()
        throws  ConnectionManagerException
    {
        // The handler fills this manager's defaults and pools through its set and add methods.
        XMLDocument doc = parseRegistry();
        NodeHandler handler = new ConnectionManagerNodeHandler();

        try
        {
            // This manager is passed as the parent object for the top-level elements.
            handler.processNode(doc.getDocumentElement(), this);
        }
        catch (NodeHandlerException nhe)
        {
            StringBuffer sb = new StringBuffer("Error processing ConnectionManager configuration: ");
            sb.append(nhe.getMessage());
            throw new ConnectionManagerException(sb.toString());
        }
    }

    private DefaultConnectionPool getPool(String name)
    {
        return (DefaultConnectionPool)mConnectionPools.get(name);
    }

    /*
       Parse the configuration file, and apply any XSLT transformations to the
       document. Verify the existence of the ConnectionManager element at the
       root of the document.

       @return the XMLDocument that holds the parsed configuration data.
     */
    private static XMLDocument parseRegistry()
        throws  ConnectionManagerException
    {
        XMLDocument doc = null;
        // Collects parser and stylesheet diagnostics, which are appended to the error text on SAX
        // or XSL failures.
        ByteArrayOutputStream baos = null;

        String fileName = System.getProperty(CONFIG_PROPERTY);

        if (fileName == null)
            throw new ConnectionManagerException("Unable to create ConnectionManager instance: "
                + CONFIG_PROPERTY + " property not defined.");

        baos = new ByteArrayOutputStream();
        InputStream fin = null;

        try
        {
            try
            {
                // The file is closed right after parsing. The stylesheets below work only on the
                // parsed document.
                fin = new FileInputStream(new File(fileName));
                doc = XMLUtil.parseDocument(fin, baos);
                doc.setDocumentURI(new File(fileName).toURI().toString());
            }
            finally
            {
                try
                {
                    if (fin != null)
                        fin.close();
                }
                catch (Exception e1) {}

                fin = null;
            }

            //apply stylesheets sequentially
            Enumeration xsls = XMLUtil.getXslDocs(doc);
            XSLStylesheet currentXsl;

            while (xsls.hasMoreElements())
            {
                currentXsl = (XSLStylesheet)xsls.nextElement();
                doc = XMLUtil.applyXSL(doc, currentXsl, baos);
            }
        }
        catch (SAXException ex)
        {
            StringBuffer sb = new StringBuffer();
            // '\r' separates the exception message from the collected diagnostics.
            sb.append(ex.getMessage()).append('\r');
            sb.append(baos.toString());

            throw new ConnectionManagerException("Error in " + fileName + ": " + sb.toString());
        }
        catch (XSLException ex)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(ex.getMessage()).append('\r');
            sb.append(baos.toString());

            throw new ConnectionManagerException("XSL error processing "
                + fileName + ": " + sb.toString());
        }
        catch (IOException ex)
        {
            throw new ConnectionManagerException("IO Error reading "
                + fileName + ": " + ex.getMessage());
        }
        finally
        {
            if (baos != null)
            {
               try
               {
                  baos.close();
               }
               catch (Exception ex)
               {
               }
            }
        }

        //make sure we have the appropriate element now
        Element ele = doc.getDocumentElement();
        // The root check is case-insensitive and runs after the transformations, so a stylesheet
        // may produce the root element.
        if (ele == null || !ele.getTagName().equalsIgnoreCase(ELEMENT_CONNECTION_MANAGER))
            throw new ConnectionManagerException("No " + ELEMENT_CONNECTION_MANAGER + " element found in " + fileName);

        return doc;
    }
}
