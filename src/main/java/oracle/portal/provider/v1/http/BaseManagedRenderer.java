package oracle.portal.provider.v1.http;

import oracle.portal.provider.v1.ManagedRenderer;
import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRenderer;
import oracle.portal.utils.xml.v1.InitializableXMLObject;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * This class can be used as a base class for a managed renderer.
 * Content type, character set and page expiry fall back to the
 * parent PortletPageLocator when they are not set here.
 */
public abstract class BaseManagedRenderer implements ManagedRenderer,
  InitializableXMLObject
{
  protected PortletPageLocator mParent;
  private String mContentType;
  private String mCharacterEncoding;
  /**
   * -1 means unset, so getPageExpires falls back to the parent. Setting -1 explicitly also
   * restores that fallback.
   */
  private int mPageExpires = -1;

  public void preInitialize (Object parent)
    throws NodeHandlerException
  {
    if (parent instanceof PortletPageLocator)
    {
      // This must run before any getter falls back to mParent.
      mParent = (PortletPageLocator)parent;
    }
    else
      throw new NodeHandlerException(
        "Parent of a ManagedRenderer must be a PortletPageLocator");
  }

  public void postInitialize ()
    throws NodeHandlerException
  {}

  public void setContentType (String contentType)
  {
    mContentType = contentType;
  }

  public String getContentType ()
  {
    // A null content type means unset, and the parent locator's value is used instead. The
    // character set works the same way.
    if (mContentType == null)
      return(mParent.getContentType());
    else
      return (mContentType);
  }

  public void setCharSet (String characterEncoding)
  {
    mCharacterEncoding = characterEncoding;
  }

  public String getCharSet ()
  {
    if (mCharacterEncoding == null)
      return(mParent.getCharSet());
    else
      return (mCharacterEncoding);
  }

  public void setPageExpires (int pageExpires)
  {
    mPageExpires = pageExpires;
  }

  public void setPageExpires (String pageExpires)
  {
    // A non-numeric string throws NumberFormatException.
    setPageExpires(Integer.parseInt(pageExpires));
  }

  public int getPageExpires ()
  {
    if (mPageExpires == -1)
      return(mParent.getPageExpires());
    else
      return (mPageExpires);
  }

  public boolean prepareResponse (PortletRenderRequest req)
    throws PortletException, PortletNotFoundException
  {
    Object httpServletRequest =
      req.getAttribute("oracle.portal.HttpServletRequest");

    // The render request is handed on only when the attribute is a Servlet20RequestWrapper. Any
    // other value, or null, is ignored.
    if (httpServletRequest instanceof Servlet20RequestWrapper)
      ((Servlet20RequestWrapper)httpServletRequest).setPortletRenderRequest(
        req);

    req.setContentType (getContentType());
    req.setCharacterEncoding (getCharSet());

    int minutes = getPageExpires();
    // Cache expiry is set only for a positive number of minutes and when the mode is neither 3 nor
    // 5. Zero or less leaves expiry unset.
    if (minutes > 0 && req.getMode() != PortletRenderer.MODE_EDIT &&
      req.getMode() != PortletRenderer.MODE_EDIT_DEFAULTS)
    {
      HttpPortletRendererUtil.setCacheExpires(req,
        HttpProvider.USER_LEVEL, minutes);
    }
    return true;
  }

  public abstract void renderBody (PortletRenderRequest req)
    throws PortletException;
}
