package oracle.portal.provider.v1.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import oracle.portal.provider.v1.ContainerException;
import oracle.portal.provider.v1.ExternalPrincipal;
import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.PortletContainerRenderer;
import oracle.portal.provider.v1.PortletSecurityManager;
import oracle.portal.provider.v1.ProviderException;
import oracle.portal.provider.v1.ProviderLog;
import oracle.portal.provider.v1.ProviderNodeHandler;
import oracle.portal.provider.v1.ProviderSubscriber;
import oracle.portal.provider.v1.ProviderUser;
import oracle.portal.provider.v1.ProviderXtra;
import oracle.portal.utils.v1.Initializable;
import oracle.portal.utils.v1.ParameterMap;
import oracle.portal.utils.xml.v1.NodeHandlerException;
import oracle.portal.utils.xml.v1.XMLUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The provider that HttpProvider builds from the provider.xml file in the
 * folder named by the servlet's provider_root init parameter. One instance
 * serves all requests for its provider id.
 */
public class DefaultProvider implements ProviderXtra, Initializable
{
  private static final String PROVIDER_ROOT = "provider_root";
  private static final String PROVIDER_XML = "provider.xml";
  private static final String PROVIDER_XML_FORMAT_VERSION = "2.0";
  private static final String PROVIDER_UPGRADE_V1_STYLESHEET = "upgrade_v1_to_v2.xsl";
  private static final String PI_PROVIDER = "providerDefinition";
  private static final String ELEMENT_PROVIDER = "provider";

  private long mProviderId;
  private ProviderLog mLog;
  private String mRepositoryPath;
  private long mLastModified;
  private Vector mPortlets = new Vector();
  private PortletContainerRenderer mContainerRenderer;
  private volatile ProviderSubscriber mSubscriber;

  public DefaultProvider()
  {
  }

  /**
   * Returns the class named by the root element of provider.xml, or null.
   */
  public static String getProviderClassFromXml(HttpProvider servlet)
    throws ProviderException
  {
    File file = new File(servlet.getInitParameter(PROVIDER_ROOT), PROVIDER_XML);
    String name = parseRegistry(file).getDocumentElement().getAttribute("class");
    return name.length() == 0 ? null : name;
  }

  /**
   * Reads provider.xml from the provider_root parameter and builds the portlets it defines.
   */
  public void init(ParameterMap configuration)
    throws ContainerException
  {
    Object id = configuration.getParameterValue("oracle.portal.PROVIDER_ID");
    if (id instanceof Long)
      mProviderId = ((Long) id).longValue();
    mLog = (ProviderLog) configuration.getParameterValue("oracle.portal.PROVIDER_LOG");
    // Set before the portlets are built: personalization managers read it as their root.
    mRepositoryPath = (String) configuration.getParameterValue(PROVIDER_ROOT);
    File file = new File(mRepositoryPath, PROVIDER_XML);
    mLastModified = file.lastModified();
    try
    {
      new ProviderNodeHandler().processNode(parseRegistry(file).getDocumentElement(), this);
    }
    catch (ProviderException e)
    {
      throw new ContainerException(e.getMessage());
    }
    catch (NodeHandlerException e)
    {
      throw new ContainerException(e.getMessage());
    }
  }

  public void init(long providerId, ProviderLog log)
  {
    mProviderId = providerId;
    mLog = log;
  }

  /**
   * True when provider.xml on disk has changed since it was read.
   */
  public boolean isReloadRequired(int action)
  {
    return new File(mRepositoryPath, PROVIDER_XML).lastModified() != mLastModified;
  }

  public void addPortlet(Object portlet)
    throws ProviderException
  {
    if (!(portlet instanceof Portlet))
      throw new ProviderException("Object not a Portlet");
    mPortlets.addElement(portlet);
  }

  public PortletContainerRenderer getContainerRenderer()
  {
    return mContainerRenderer;
  }

  public void setContainerRenderer(PortletContainerRenderer renderer)
  {
    mContainerRenderer = renderer;
  }

  public void setContainerRenderer(Object renderer)
    throws ProviderException
  {
    if (!(renderer instanceof PortletContainerRenderer))
      throw new ProviderException("Object must be an instance of PortletContainerRenderer");
    setContainerRenderer((PortletContainerRenderer) renderer);
  }

  public long getProviderId()
  {
    return mProviderId;
  }

  public String getProviderRepositoryPath()
  {
    return mRepositoryPath;
  }

  public ProviderSubscriber getSubscriber()
  {
    return mSubscriber;
  }

  public int getVersion()
  {
    return 1;
  }

  public ProviderSubscriber register(String id, String encryptionKey)
  {
    mSubscriber = new ProviderSubscriber(id, encryptionKey);
    return mSubscriber;
  }

  public void deregister()
  {
    mSubscriber = null;
  }

  public Object[] initSession(ProviderUser user, ExternalPrincipal principal)
  {
    return initSession(user);
  }

  /**
   * Starts the user's provider session; there are no cookies to return.
   */
  public Object[] initSession(ProviderUser user)
  {
    user.getSession(true);
    return null;
  }

  /**
   * Returns count portlets from start (0-based; a count of 0 or less means all), and with
   * byUser only those that the user may use.
   */
  public Portlet[] getPortlets(int start, int count, boolean byUser, ProviderUser user)
  {
    Vector result = new Vector();
    int end = count <= 0 ? mPortlets.size() : Math.min(mPortlets.size(), start + count);
    for (int i = Math.max(start, 0); i < end; i++)
    {
      Portlet portlet = (Portlet) mPortlets.elementAt(i);
      if (!byUser || hasAccess(portlet, user))
        result.addElement(portlet);
    }
    Portlet[] portlets = new Portlet[result.size()];
    result.copyInto(portlets);
    return portlets;
  }

  /**
   * Returns the portlet, or null when there is none or the user may not use it.
   */
  public Portlet getPortlet(long portletId, ProviderUser user)
  {
    for (Enumeration e = mPortlets.elements(); e.hasMoreElements(); )
    {
      Portlet portlet = (Portlet) e.nextElement();
      if (portlet.getId() == portletId)
        return hasAccess(portlet, user) ? portlet : null;
    }
    return null;
  }

  public void log(String message)
  {
    if (mLog != null)
      mLog.log(message);
  }

  public void log(String message, Throwable t)
  {
    if (mLog != null)
      mLog.log(message, t);
  }

  private static boolean hasAccess(Portlet portlet, ProviderUser user)
  {
    PortletSecurityManager manager = portlet.getSecurityManager();
    return user == null || manager == null || manager.hasAccess(portlet, user);
  }

  /**
   * Parses provider.xml, applies its xml-stylesheets in order or else upgrades an older format,
   * and checks for the provider root element.
   */
  private static XMLDocument parseRegistry(File file)
    throws ProviderException
  {
    XMLDocument registry;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    try
    {
      try (InputStream in = new FileInputStream(file))
      {
        registry = XMLUtil.parseDocument(in, err);
        registry.setDocumentURI(file.toURI().toString());
      }
      catch (SAXParseException spe)
      {
        throw new ProviderException("Error parsing " + file + " at line " +
          spe.getLineNumber() + ", column " + spe.getColumnNumber());
      }
      Enumeration xslts = XMLUtil.getXslDocs(registry);
      if (xslts.hasMoreElements())
      {
        while (xslts.hasMoreElements())
          registry = XMLUtil.applyXSL(registry, (XSLStylesheet) xslts.nextElement(), err);
      }
      else
      {
        String version = null;
        Enumeration pis = XMLUtil.getTargetPIs(registry, PI_PROVIDER);
        if (pis.hasMoreElements())
          version = (String) XMLUtil.parsePI((ProcessingInstruction) pis.nextElement()).get("version");
        int major = 1;
        try
        {
          if (version != null)
            major = XMLUtil.getVersionMajor(version);
        }
        catch (NumberFormatException nfe)
        {
          throw new ProviderException("XML processing error: Invalid version number" +
            " specified in '" + PI_PROVIDER + "' processing instruction.");
        }
        if (major < XMLUtil.getVersionMajor(PROVIDER_XML_FORMAT_VERSION))
        {
          try (InputStream upgradeStream = DefaultProvider.class.getResourceAsStream(
                 "resource/" + PROVIDER_UPGRADE_V1_STYLESHEET))
          {
            XSLStylesheet upgrader = new XSLStylesheet(XMLUtil.parseDocument(upgradeStream, err),
              new URL("http://www.oracle.com/portal/"));
            registry = XMLUtil.applyXSL(registry, upgrader, err);
          }
        }
        else if (version != null && !version.equals(PROVIDER_XML_FORMAT_VERSION))
        {
          throw new ProviderException("Error: this provider does not support XML registries" +
            " with a providerDefinition version above \"2.0\"");
        }
      }
    }
    catch (SAXException se)
    {
      throw new ProviderException(se.getMessage() + '\r' + err.toString());
    }
    catch (XSLException xe)
    {
      throw new ProviderException(xe.getMessage() + '\r' + err.toString());
    }
    catch (IOException ioe)
    {
      throw new ProviderException("IO Error parsing provider registry: " + ioe.getMessage());
    }
    Element root = registry.getDocumentElement();
    if (root == null || !root.getTagName().equalsIgnoreCase(ELEMENT_PROVIDER))
      throw new ProviderException("No provider element found in provider.xml");
    return registry;
  }
}
