package oracle.portal.provider.v1.http;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import oracle.portal.provider.tools.v1.FileToDatabase;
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

/**
 * The provider that HttpProvider builds from the provider.xml file in the
 * folder named by the servlet's provider_root init parameter. One instance
 * serves all requests for its provider id.
 */
public class DefaultProvider implements ProviderXtra, Initializable
{
  private static final String PROVIDER_ROOT = "provider_root";
  private static final String PROVIDER_XML = "provider.xml";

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
    String name = FileToDatabase.parseRegistry(file.getPath()).getDocumentElement().getAttribute("class");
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
      new ProviderNodeHandler().processNode(FileToDatabase.parseRegistry(file.getPath()).getDocumentElement(), this);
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
}
