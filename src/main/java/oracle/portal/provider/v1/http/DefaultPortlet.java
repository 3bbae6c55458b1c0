/*
 * Holds one portlet's configuration and answers the provider's questions about it: name, id,
 * title, description, timeout, accepted content types, mode flags, minimum edit authentication
 * level, and its renderer and managers. Values arrive through setters that take strings, parsing
 * numbers with parseLong or parseInt and flags with XMLUtil.getBooleanValue, and are read back
 * through the getters. Name, title, description and timeout message fall back to a resource bundle
 * named by setResource when no explicit value was set, with one bundle cached for the last locale
 * used. The container renderer is resolved lazily from the provider, so init should run before the
 * first getContainerRenderer call.
 */
package oracle.portal.provider.v1.http;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.portal.provider.v1.DefaultContainerRenderer;
import oracle.portal.provider.v1.MutablePortletXtra3;
import oracle.portal.provider.v1.PortletContainerRenderer;
import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletParameter;
import oracle.portal.provider.v1.PortletPersonalizationManager;
import oracle.portal.provider.v1.PortletRenderer;
import oracle.portal.provider.v1.PortletSecurityManager;
import oracle.portal.provider.v1.PortletXtra3;
import oracle.portal.provider.v1.Provider;
import oracle.portal.provider.v1.ProviderUser;
import oracle.portal.provider.v1.ProviderXtra;
import oracle.portal.utils.xml.v1.XMLUtil;

/**
 * DefaultPortlet is the default portlet implementation
 */
public class DefaultPortlet implements PortletXtra3, MutablePortletXtra3
{
  /**
   * Keys looked up in the resource bundle when the matching explicit value is null.
   */
  public static final String NAME = "PortletName";
  public static final String TITLE = "PortletTitle";
  public static final String DESCRIPTION = "PortletDescription";
  public static final String TIMEOUTMSG = "PortletTimeoutMsg";

  private Provider mProvider;
  private String mName;
  private long mPortletId;
  private String mTitle;
  private String mDescription;
  private Vector mInputParameters;
  private Vector mAcceptContentTypes;
  private int mTimeout;
  private String mTimeoutMessage;
  /**
   * Edit needs weak authentication until setMinEditAuthLevel or setShowEditToPublic changes it.
   */
  private int mMinEditAuthLevel = ProviderUser.USER_WEAK_AUTH;
  private boolean mShowEdit = false;
  private boolean mShowEditDefault = false;
  private boolean mShowPreview = false;
  private boolean mShowDetails = false;
  private boolean mHasHelp = false;
  private boolean mHasAbout = false;
  private boolean mShowLinkMode = false;
  /**
   * Both call flags default to true and change only through their setters.
   */
  private boolean mCallIsRunnable = true;
  private boolean mCallGetPortlet = true;

  private PortletRenderer mRenderer;
  private PortletSecurityManager mSecurityMgr;
  private PortletPersonalizationManager mPersonalizationMgr;
  private PortletContainerRenderer mContainerRenderer;

  /**
   * Base name for ResourceBundle.getBundle; while null, every bundle fallback returns null.
   */
  private String mResource;
  /**
   * Single-entry cache: mBundle always belongs to mBundleLocale.
   */
  private ResourceBundle mBundle;
  private Locale mBundleLocale;
  private Locale mDefaultLocale;

  public DefaultPortlet()
  {
    // Seeds "text/html" so the accepted types are never empty; addAcceptContentType only appends
    // to it.
    mAcceptContentTypes = new Vector(1);
    mAcceptContentTypes.addElement("text/html");
  }

  public void init (Provider provider)
  {
    mProvider = provider;
    // Replaces any locale set earlier by setDefaultLocale, so call init first and setDefaultLocale
    // after it.
    mDefaultLocale = Locale.getDefault();
  }

  public PortletSecurityManager getSecurityManager()
  {
    return mSecurityMgr;
  }

  public PortletPersonalizationManager getPersonalizationManager()
  {
    return mPersonalizationMgr;
  }

  public PortletRenderer getRenderer()
  {
    return mRenderer;
  }

  public Provider getProvider()
  {
    return mProvider;
  }

  public Locale getDefaultLocale ()
  {
    return mDefaultLocale;
  }

  public ResourceBundle getResourceBundle(Locale locale)
  {
    // If no resources, then just return null.
    if (mResource == null)
    {
      return null;
    }

    // If no locale is specified, use the default locale.
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    // Reloads only when the requested locale differs from the cached one; alternating between two
    // locales reloads on every call.
    if ( (mBundle == null) ||
         (mBundleLocale == null) ||
         (!locale.equals(mBundleLocale)))
    {
      // ResourceBundle.getBundle throws MissingResourceException when no bundle matches the base
      // name.
      mBundle = ResourceBundle.getBundle(mResource, locale);
      mBundleLocale = locale;
    }
    return mBundle;
  }

  public void setResource(String resource)
  {
    mResource = resource;
  }

  public String getName(Locale locale)
  {
    // An explicit name wins over the bundle; bundle.getString throws MissingResourceException if
    // the key is absent.
    if (mName != null)
    {
      return mName;
    }
    else
    {
      ResourceBundle bundle = getResourceBundle(locale);
      if (bundle != null)
      {
        return bundle.getString(NAME);
      }
      else
      {
        return null;
      }
    }
  }

  public long getId()
  {
    return mPortletId;
  }

  public String getTitle(Locale locale)
  {
    if (mTitle != null)
    {
      return mTitle;
    }
    else
    {
      ResourceBundle bundle = getResourceBundle(locale);
      if (bundle != null)
      {
        return bundle.getString(TITLE);
      }
      else
      {
        return null;
      }
    }
  }

  public String getDescription(Locale locale)
  {
    if (mDescription != null)
    {
      return mDescription;
    }
    else
    {
      ResourceBundle bundle = getResourceBundle(locale);
      if (bundle != null)
      {
        return bundle.getString(DESCRIPTION);
      }
      else
      {
        return null;
      }
    }
  }

  public PortletParameter[] getInputParameters()
  {
    if (mInputParameters == null)
    {
      return null;
    }
    else
    {
      // Copies into a new array on each call, so callers can't alter the stored parameters;
      // returns null, not an empty array, if none were ever added.
      PortletParameter[] parameters =
        new PortletParameter[mInputParameters.size()];
      mInputParameters.copyInto(parameters);
      return parameters;
    }
  }

  public String[] getAcceptContentTypes()
  {
    if (mAcceptContentTypes == null)
    {
      return null;
    }
    else
    {
      // Returns a fresh copy that starts with "text/html" followed by any added types, in the
      // order they were added.
      String[] contentTypes = new String[mAcceptContentTypes.size()];
      mAcceptContentTypes.copyInto(contentTypes);
      return contentTypes;
    }
  }

  public int getTimeout()
  {
    // Stays 0 until setTimeout is called.
    return mTimeout;
  }

  public String getTimeoutMessage(Locale locale)
  {
    if (mTimeoutMessage != null)
    {
      return mTimeoutMessage;
    }
    else
    {
      ResourceBundle bundle = getResourceBundle(locale);
      if (bundle != null)
      {
        return bundle.getString(TIMEOUTMSG);
      }
      else
      {
        return null;
      }
    }
  }

  public boolean hasShowEdit()
  {
    return mShowEdit;
  }

  public boolean getShowEditToPublic ()
  {
    // Edit counts as public only when the minimum level is exactly NOT_AUTHENTICATED.
    if (mMinEditAuthLevel == ProviderUser.NOT_AUTHENTICATED)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean hasShowEditDefault()
  {
    return mShowEditDefault;
  }

  public boolean hasShowPreview()
  {
    return mShowPreview;
  }

  public boolean hasShowDetails()
  {
    return mShowDetails;
  }

  public boolean hasHelp()
  {
    return mHasHelp;
  }

  public boolean hasAbout()
  {
    return mHasAbout;
  }

  public boolean hasShowLinkMode()
  {
    return mShowLinkMode;
  }

  public boolean callIsRunnable()
  {
    return mCallIsRunnable;
  }

  public boolean callGetPortlet()
  {
    return mCallGetPortlet;
  }

  public void setSecurityManager(Object securityMgr)
    throws PortletException
  {
    if (securityMgr instanceof PortletSecurityManager)
    {
      mSecurityMgr = (PortletSecurityManager)securityMgr;
    }
    else
    {
      throw new PortletException("Object not a PortletSecurityManager");
    }
  }

  public void setPersonalizationManager(Object personalizationMgr)
    throws PortletException
  {
    if (personalizationMgr instanceof PortletPersonalizationManager)
    {
      mPersonalizationMgr = (PortletPersonalizationManager)personalizationMgr;
    }
    else
    {
      throw new PortletException("Object not a PortletPersonalizationManager");
    }
  }

  public void setRenderer(Object renderer)
    throws PortletException
  {
    if (renderer instanceof PortletRenderer)
    {
      mRenderer = (PortletRenderer)renderer;
    }
    else
    {
      throw new PortletException("Object not a PortletRenderer");
    }
  }

  public void setName(String name)
  {
    mName = name;
  }

  public void setId(String id)
    throws PortletException
  {
    try
    {
      // A non-numeric id such as "12a" makes parseLong throw, and that error is wrapped in a
      // PortletException.
      mPortletId = Long.parseLong(id);
    }
    catch (NumberFormatException e)
    {
      throw new PortletException(e);
    }
  }

  public void setTitle(String title)
  {
    mTitle = title;
  }

  public void setDescription(String description)
  {
    mDescription = description;
  }

  public void addInputParameter(Object parameter)
    throws PortletException
  {
    // The vector is created before the type check, so after one rejected parameter
    // getInputParameters returns an empty array instead of null.
    if (mInputParameters == null)
    {
      mInputParameters = new Vector();
    }
    if (parameter instanceof PortletParameter)
    {
      mInputParameters.addElement(parameter);
    }
    else
    {
      throw new PortletException("Object not a PortletParameter");
    }
  }

  public void addAcceptContentType(String type)
  {
    // Duplicates are kept, so adding "text/html" again lists it twice.
    mAcceptContentTypes.addElement(type);
  }

  public void setTimeout(String timeout)
    throws PortletException
  {
    try
    {
      // The previous timeout is kept when the string is not an integer.
      mTimeout = Integer.parseInt(timeout);
    }
    catch (NumberFormatException e)
    {
      throw new PortletException(e);
    }
  }

  public void setTimeoutMessage(String timeoutMessage)
  {
    mTimeoutMessage = timeoutMessage;
  }

  public void setShowEdit(String show)
  {
    mShowEdit = XMLUtil.getBooleanValue(show);
  }

  public void setShowEditToPublic(String show)
  {
    // True forces public editing; false only lowers NOT_AUTHENTICATED to PUBLIC_WEAK_AUTH and
    // leaves a stronger level such as PUBLIC_STRONG_AUTH as it is.
    if (XMLUtil.getBooleanValue(show))
    {
      mMinEditAuthLevel = ProviderUser.NOT_AUTHENTICATED;
    }
    else
    {
      if (getMinEditAuthLevel() == ProviderUser.NOT_AUTHENTICATED)
      {
        mMinEditAuthLevel = ProviderUser.PUBLIC_WEAK_AUTH;
      }
    }
  }

  public void setShowEditDefault(String show)
  {
    mShowEditDefault = XMLUtil.getBooleanValue(show);
  }

  public void setShowPreview(String show)
  {
    mShowPreview = XMLUtil.getBooleanValue(show);
  }

  public void setShowDetails(String show)
  {
    mShowDetails = XMLUtil.getBooleanValue(show);
  }

  public void setHasHelp(String show)
  {
    mHasHelp = XMLUtil.getBooleanValue(show);
  }

  public void setHasAbout(String show)
  {
    mHasAbout = XMLUtil.getBooleanValue(show);
  }

  public void setDefaultLocale (String locale)
  {
    String language = "";
    String country = "";
    // The locale string splits at its first dot: "en.US" gives language "en" and country "US",
    // "fr" gives language "fr" and an empty country, and "en_US" stays whole as the language.
    int point = locale.indexOf (".");

    if (point == -1) {
      language = locale;
    } else {
      language = locale.substring (0, point);
      country = locale.substring (point + 1);
    }
    mDefaultLocale = new Locale (language, country);
  }

  public void setShowLinkMode(boolean show)
  {
    mShowLinkMode = show;
  }

  public void setShowLinkMode(String show)
  {
    mShowLinkMode = XMLUtil.getBooleanValue(show);
  }

  public void setCallIsRunnable(boolean show)
  {
    mCallIsRunnable = show;
  }

  public void setCallIsRunnable(String show)
  {
    mCallIsRunnable = XMLUtil.getBooleanValue(show);
  }

  public void setCallGetPortlet(boolean show)
  {
    mCallGetPortlet = show;
  }

  public void setCallGetPortlet(String show)
  {
    mCallGetPortlet = XMLUtil.getBooleanValue(show);
  }

  public int getMinEditAuthLevel ()
  {
    return mMinEditAuthLevel;
  }

  public void setMinEditAuthLevel(String minEditAuthLevel)
    throws PortletException
  {
    // Matching ignores case, so "weak" maps to PUBLIC_WEAK_AUTH; any other word or null throws and
    // leaves the current level unchanged.
    if (minEditAuthLevel != null)
    {
      if (minEditAuthLevel.equalsIgnoreCase("PUBLIC"))
      {
        mMinEditAuthLevel = ProviderUser.NOT_AUTHENTICATED;
      }
      else if (minEditAuthLevel.equalsIgnoreCase("WEAK"))
      {
        mMinEditAuthLevel = ProviderUser.PUBLIC_WEAK_AUTH;        }
        else if (minEditAuthLevel.equalsIgnoreCase("STRONG"))
        {
          mMinEditAuthLevel = ProviderUser.PUBLIC_STRONG_AUTH;        }
          else
          {
            throw new PortletException
              ("Invalid authentication level: " + minEditAuthLevel);
          }
    }
    else
    {
      throw new PortletException("Authentication level cannot be NULL");
    }
  }

  public PortletContainerRenderer getContainerRenderer()
  {
    // Resolved once and then cached: the provider's container renderer when the provider is a
    // ProviderXtra and returns one, otherwise a new DefaultContainerRenderer.
    if (mContainerRenderer != null)
    {
      return mContainerRenderer;
    }
    else
    {
      // With no provider set yet the default renderer is cached, and a later init does not replace
      // it.
      if (mProvider instanceof ProviderXtra)
      {
        mContainerRenderer = ((ProviderXtra) mProvider).getContainerRenderer();
      }
      if (mContainerRenderer == null)
      {
        mContainerRenderer = new DefaultContainerRenderer();
      }
      return mContainerRenderer;
    }
  }

  public void setContainerRenderer(PortletContainerRenderer renderer)
    throws PortletException
  {
    mContainerRenderer = renderer;
  }

  public void setContainerRenderer(Object object)
    throws PortletException
  {
    // Null and objects of other types are both rejected with the same exception.
    if ((object != null) && (object instanceof PortletContainerRenderer))
    {
      setContainerRenderer ((PortletContainerRenderer)object);
    }
    else
    {
      throw new PortletException
        ("Object must be an instance of PortletContainerRenderer");
    }
  }
}
