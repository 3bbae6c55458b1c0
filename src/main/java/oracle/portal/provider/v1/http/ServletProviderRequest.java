/*
 * Wraps one servlet request sent to a portlet provider and exposes its values through getters. The
 * constructor reads two servlet init parameters and then branches on Content-Type. An XML body is
 * parsed as a SOAP envelope, and the method element under Body is unmarshalled into fields
 * according to its action. Any other request is marked as parameter-based, so getters later read
 * and cache query parameters. setFromHeaders runs after either branch to fill the accept and
 * content language and charset values. Most getters return a cached field if set, otherwise read a
 * parameter when mIsFromParameters is true, and throw IllegalStateException for required values
 * that are still missing.
 */
package oracle.portal.provider.v1.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v1.ExternalPrincipal;
import oracle.portal.provider.v1.PortletRendererUtil;
import oracle.portal.provider.v1.ProviderUser;
import oracle.webdb.utils.SimpleStringBuffer;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * One instance serves one request. Its fields are filled either during construction or on the
 * first getter call, and that value is then reused for the rest of the request.
 */
public class ServletProviderRequest
{
    // SOAP data.
    static final String SOAP_BODY       = "Body";
    /**
     * An element whose attribute of this name is "true" or "1" counts as nil. isNull and printTree
     * both check it, and the unmarshal helpers then treat such an element as missing.
     */
    static final String NULL_ATTRIBUTE  = "xsi:null";

    /**
     * Sentinel meaning absent or unparsable, shared by the long ids, the int fields and the
     * translate and unmarshal helpers. A real value of -1 cannot be told apart from it.
     */
    static final int    ID_UNKNOWN        = -1;

    // Direct from SOAP.
    private long mProviderId        = ID_UNKNOWN;
    private long mPortletId         = ID_UNKNOWN;
    private String mPortletName     = null;
    private String mSubscriberId    = null;
    private String mCompanyName     = null;
    private String mPortalVersion   = null;
    /**
     * mUser308 is filled from the _user parameter or the SOAP name element. mUser309 is filled
     * from the _username parameter or the SOAP username element. getUser tries mUser309 first.
     */
    private String mUser308         = null;
    private String mUser309         = null;
    private String mMappedUserName  = null;
    private String mLoginTime       = null;
    private String mSessionId       = null;
    /**
     * Starts as AUTH_NOT_DETERMINED so getAuthenticationLevel can tell that the value has not been
     * looked up yet.
     */
    private int    mAuthenticationLevel = ProviderUser.AUTH_NOT_DETERMINED;


    /**
     * For SOAP requests this is built by unmarshalUser while the body is read. For parameter
     * requests it is built by getProviderUser on its first call.
     */
    private ProviderUser mProviderUser = null;
    /**
     * Set only by unmarshalExternalApp, which runs only for the initSession SOAP action. It stays
     * null otherwise.
     */
    private ExternalPrincipal mExternalApp = null;
    private boolean mIsByUser = false;
    /**
     * mStart and mCount are filled only from a SOAP range element. They stay 0 for parameter
     * requests, which makes getStart throw.
     */
    private int    mStart;
    private int    mCount;
    /**
     * For SOAP requests this is set once in setFromSOAP. For parameter requests it is filled by
     * getAction, which setFromParameters calls during construction.
     */
    private int    mAction   = HttpProviderConstants.ACTION_UNKNOWN;
    private long mFromPortletId     = ID_UNKNOWN;
    private String mFromPortletName = null;
    private long mToPortletId       = ID_UNKNOWN;
    private String mToPortletName   = null;

    /**
     * Set only by unmarshalLanguage for the getPortletList and getPortlet SOAP actions.
     * getLanguage supplies English when it is null.
     */
    private Locale mLanguage = null;

    private String mDesignURL  = null;
    private String mPageURL    = null;
    private String mBackURL    = null;
    private String mLoginURL   = null;
    /**
     * Filled from the Accept header only for parameter requests whose action is showPortlet. A
     * null or empty array makes getAcceptContentTypes substitute three defaults.
     */
    private String[] mAcceptContentTypes   = null;
    /**
     * Boolean objects rather than booleans, so that null can mean the parameter has not been read
     * yet.
     */
    private Boolean mHasTitle = null;
    private Boolean mHasBorder = null;
    /**
     * -1 means the mode has not been resolved, so getMode reads _render_mode again.
     */
    private int  mMode         = -1;
    private int  mDebugLevel   = 0;

    private ServletConfig     mServletConfig;
    private ServletContext    mServletContext;
    private HttpServletRequest  mRequest;
    private HttpServletResponse mResponse;

    // Derived / translated / looked-up.
    private Vector                mAcceptCharset;
    private Vector                mAcceptLanguage;
    private String                mContentCharset;
    private Locale                mContentLanguage;
    private Locale                mDefaultLanguage;
    private boolean               mTranslateMode;
    private ResourceBundle        mProviderResource;
    private ResourceBundle        mHttpProviderExceptionResource;
    private ResourceBundle        mProviderExceptionResource;
    /**
     * The session timeout in seconds, derived from the sessiontimeout init parameter. It is passed
     * to every ServletProviderUser this class builds.
     */
    private int                   mServletSessionTimeout;
    /**
     * Set when a parameter request carries no recognisable _action. Construction then succeeds
     * instead of failing.
     */
    private boolean               mIsTest;
    /**
     * Decides whether the lazy getters may fall back to request parameters. It is false for SOAP
     * requests, whose values come only from the parsed body.
     */
    private boolean               mIsFromParameters;


    /**
     * Constructor.
     */
    public ServletProviderRequest(ServletConfig config, 
                                  HttpServletRequest request,
                                  HttpServletResponse response)
        throws ServletException, IOException
   
    {
        mServletConfig  = config;
        mServletContext = config.getServletContext();
        mRequest        = request;
        mResponse       = response;

        // Get Provider settings.
        String s = config.getInitParameter("sessiontimeout");
        if (s != null)
        {
            // The init parameter is divided by 1000, so 1800000 becomes 1800. A non-numeric value
            // throws NumberFormatException out of the constructor.
            mServletSessionTimeout = Integer.parseInt(s);
            if (mServletSessionTimeout != 0)
                mServletSessionTimeout /= 1000;
        }

        s = config.getInitParameter("debuglevel");
        // A level of 2 or more makes getDocument log the parsed SOAP tree. A non-numeric value
        // throws out of the constructor.
        if (s != null) mDebugLevel = Integer.parseInt(s);

        // Determine what kind of request it is.
        s = request.getContentType();
        // Matches "text/xml" exactly or followed by parameters, as in "text/xml; charset=utf-8".
        // "TEXT/XML" or "text/xml ;charset=utf-8" take the parameter path instead.
        if (s != null &&
            (s.equals("text/xml") || s.startsWith("text/xml;")))
            setFromSOAP(request);
        else
            setFromParameters(request);

        // Runs after the body or parameter branch for both request kinds. If setFromSOAP throws,
        // it is skipped along with the rest of the constructor.
        setFromHeaders(request);
    }

    // Getters    
    protected ServletConfig getServletConfig()
    {
        return mServletConfig;
    }

    protected ServletContext getServletContext()
    {
        return mServletContext;
    }

    protected HttpServletRequest getRequest()
    {
        return mRequest;
    }

    protected  HttpServletResponse getResponse()
    {
        return mResponse;
    }

    protected  Locale getDefaultLanguage()
    {
        return mDefaultLanguage;
    }

    protected boolean getTranslateMode()
    {
        return mTranslateMode;
    }

    protected Locale getAcceptLanguage()
    {
        if (mAcceptLanguage == null) getAcceptLanguages();
        // Returns the first language listed in the header, not the one with the highest q weight.
        // For example, "fr;q=0.5, de" yields fr.
        return (Locale) mAcceptLanguage.elementAt(0);
    }

    protected Vector getAcceptLanguages()
    {
        if (mAcceptLanguage == null) getAcceptLanguage("en");
        return mAcceptLanguage;
    }

    protected String getAcceptCharset()
    {
        if (mAcceptCharset == null) getAcceptCharset(null);
        // Returns the first accepted charset. Because getAcceptCharset(String) replaces its input
        // with a fixed value, this is "utf-8".
        return (String) mAcceptCharset.elementAt(0);
    }

    protected Vector getAcceptCharsets()
    {
        if (mAcceptCharset == null) getAcceptCharset(null);
        return mAcceptCharset;
    }

    protected Locale getContentLanguage()
    {
        return mContentLanguage;
    }

    protected String getContentCharset()
    {
        return mContentCharset;
    }


    /**
     * Loads the bundle for the first accepted language once per request and caches it. getBundle
     * throws MissingResourceException if no bundle of that family can be found.
     */
    protected ResourceBundle getProviderResource()
    {
        if (mProviderResource == null)
        {
            // Default is the ProviderBundle for the local language.
            Locale requestLocale = getAcceptLanguage();
            if (requestLocale != null)
                mProviderResource = 
                    ResourceBundle.getBundle(
                        "oracle.portal.provider.v1.resource.ProviderBundle", 
                        requestLocale);
            else
                mProviderResource  =
                    ResourceBundle.getBundle(
                        "oracle.portal.provider.v1.resource.ProviderBundle");
        }
        return mProviderResource;
    }


    /**
     * Same lazy, per-request caching as getProviderResource, using the provider exception bundle
     * family.
     */
    protected ResourceBundle getProviderExceptionResource()
    {
        if (mProviderExceptionResource == null)
        {
            // Default is the provider exception bundle for the local language.
            Locale requestLocale = getAcceptLanguage();
            if (requestLocale != null)
                mProviderExceptionResource = 
                    ResourceBundle.getBundle(
                      "oracle.portal.provider.v1.resource.ProviderExceptionBundle",
                        requestLocale);
            else
                mProviderExceptionResource =
                    ResourceBundle.getBundle(
                        "oracle.portal.provider.v1.resource.ProviderExceptionBundle");
        }
        return mProviderExceptionResource;
    }

    /**
     * Same lazy, per-request caching as getProviderResource, using the HTTP provider exception
     * bundle family.
     */
    protected ResourceBundle getHttpProviderExceptionResource()
    {
        if (mHttpProviderExceptionResource == null)
        {
            // Default is the HTTP provider exception bundle for the local language.
            Locale requestLocale = getAcceptLanguage();
            if (requestLocale != null)
                mHttpProviderExceptionResource = 
                    ResourceBundle.getBundle(
                        "oracle.portal.provider.v1.http.resource.HttpProviderExceptionBundle",
                        requestLocale);
            else
                mHttpProviderExceptionResource = 
                    ResourceBundle.getBundle(
                        "oracle.portal.provider.v1.http.resource.HttpProviderExceptionBundle");
        }
        return mHttpProviderExceptionResource;
    }

    protected ExternalPrincipal getExternalPrincipal()
    {
        return mExternalApp;
    }

    /**
     * For SOAP requests the user comes only from unmarshalUser, so a body with no user element, or
     * a nil one, yields null. For parameter requests a ServletProviderUser is built from this
     * object on the first call and then reused.
     */
    protected ProviderUser getProviderUser()
        throws IllegalStateException
    {
        if (mProviderUser != null) 
            return mProviderUser;

        if (mIsFromParameters)
        {
            // Pass this in so that the user can pull info from this object
            mProviderUser = 
                new ServletProviderUser(this, mServletSessionTimeout);
            return mProviderUser;
        }
        return null;
    }

    protected long getProviderId()
        throws IllegalStateException
    {
        // For parameter requests a missing or non-numeric _provider_id throws. For SOAP requests
        // the unmarshalled value is returned as is, even when it is ID_UNKNOWN.
        if (mProviderId != ID_UNKNOWN) return mProviderId;
        if (mIsFromParameters)
        {
            String s = mRequest.getParameter("_provider_id");
            mProviderId = translateLong(s);
            if (mProviderId == ID_UNKNOWN)
                throw new IllegalStateException(
                    "ProviderId not passed in request.");
        }

        return mProviderId;
    }

    protected long getPortletId()
        throws IllegalStateException
    {
        // Unlike getProviderId, a missing or unparsable id throws for SOAP requests too.
        if (mPortletId != ID_UNKNOWN) return mPortletId;
        if (mIsFromParameters)
        {
            String s = mRequest.getParameter("_portlet_id");
            mPortletId = translateLong(s);
            if (mPortletId != ID_UNKNOWN) return mPortletId;
        }

        throw new IllegalStateException("PortletId not passed in request.");
    }

    protected String getPortletName()
        throws IllegalStateException
    {
        // Throws for both request kinds when no name is known. A SOAP instanceName that is missing
        // or nil leaves the field null.
        if (mPortletName != null) return mPortletName;
        if (mIsFromParameters)
        {
            mPortletName = mRequest.getParameter("_instance_name");
            if (mPortletName != null) return mPortletName;
        }

        throw new IllegalStateException(
            "Portlet Instance Name not passed in request.");
    }

    protected String getSubscriberId()
        throws IllegalStateException
    {
        // May return null. For parameter requests a missing value is read again on each call,
        // because null is never cached.
        if (mSubscriberId != null) return mSubscriberId;
        if (mIsFromParameters)
            mSubscriberId = mRequest.getParameter("_subscriber_id");

        return mSubscriberId;
    }

    protected String getCompanyName()
        throws IllegalStateException
    {
        if (mCompanyName != null) return mCompanyName;
        if (mIsFromParameters)
        {
            mCompanyName = mRequest.getParameter("_company_name");

        }

        return mCompanyName;
    }

    /**
     * Returns the authentication level passed in the request parameters,
     * or in the cache header if the parameter is missing.
     *
     * @return int with the value of the authentication level of the user,
     * -1 if it could not be read from the parameters.
     */
    protected int getAuthenticationLevel()
        throws IllegalStateException
    {
        

        // The value is cached only once it differs from AUTH_NOT_DETERMINED. If translateInt
        // yields a value equal to it, the lookup runs again on the next call.
        if (mAuthenticationLevel != ProviderUser.AUTH_NOT_DETERMINED) return mAuthenticationLevel;
        if (mIsFromParameters)
        {
            String s = mRequest.getParameter("_auth_level");
            if(s == null)
            {
                // The cache header is used only when the parameter is absent. A present but
                // non-numeric _auth_level becomes ID_UNKNOWN without consulting the header.
                s = mRequest.getHeader("x-oracle-cache-auth"); 
            }
            mAuthenticationLevel  = translateInt(s);
        }

        return mAuthenticationLevel;
    }

    /**
     * @return  String describing Portal version.
     */
    protected String getPortalVersion()
    {
        if (mPortalVersion != null)
            return mPortalVersion;
        if (mIsFromParameters)
            mPortalVersion = mRequest.getParameter("_portal_version");
        
        return mPortalVersion;
    }


    protected int getAction()
        throws IllegalStateException
    {
        // For parameter requests the _action parameter is parsed again on each call until it is
        // recognised. Each unrecognised name is logged by actionFromName.
        if (mAction != HttpProviderConstants.ACTION_UNKNOWN)
            return mAction;
        if (mIsFromParameters)
        {
            String s = mRequest.getParameter("_action");
            mAction = translateAction(s);
            if (mAction != HttpProviderConstants.ACTION_UNKNOWN)
                return mAction;
        }

        throw new IllegalStateException(
            "Action unrecognized or not passed in request.");
    }

    protected String getUser()
        throws IllegalStateException
    {
        // Lookup order is _username or SOAP username, then _user or SOAP name, then the cache user
        // header. The header is read directly from the request, so that fallback applies to SOAP
        // requests as well.
        String s = getUser309();
        if (s != null) return s;
        s = getUser308();
        if (s != null) return s;
        // Fall back to the cache header.
        s = mRequest.getHeader("x-oracle-cache-user");
        if(s != null) return s;

        throw new IllegalStateException(
            "User not passed in request.");
    }

    protected String getUser308()
        throws IllegalStateException
    {
        if (mUser308 != null)
            return mUser308;
        if (mIsFromParameters)
            mUser308 = mRequest.getParameter("_user");

        return mUser308;
    }

    protected String getUser309()
        throws IllegalStateException
    {

        if (mUser309 != null)
            return mUser309;
        if (mIsFromParameters)
            mUser309 = mRequest.getParameter("_username");

        return mUser309;
    }

    protected String getMappedUser()
        throws IllegalStateException
    {
        if (mMappedUserName!= null)
            return mMappedUserName;

        // Unlike getUser, the cache mapped-user header is consulted only for parameter requests. A
        // SOAP request without mappedName returns null.
        if ( mIsFromParameters )
        {
            mMappedUserName = mRequest.getParameter( "_mapped_user" );

            if(mMappedUserName == null)
            {
                mMappedUserName = mRequest.getHeader("x-oracle-cache-mapped-user");
            }

        }
        return mMappedUserName;
    }

    protected String getLoginTime()
        throws IllegalStateException
    {
        if (mLoginTime != null)
            return mLoginTime;
        if (mIsFromParameters)
            mLoginTime = mRequest.getParameter("_logintime");

        return mLoginTime;
    }


    protected String getSessionId()
        throws IllegalStateException
    {
        if (mSessionId != null)
            return mSessionId;
        if (mIsFromParameters)
            mSessionId = mRequest.getParameter("_sessionid");
        
        return mSessionId;
    }

    protected long getCopyFromPortletId()
        throws IllegalStateException
    {
        // The four copy getters are backed only by unmarshalCopyToPortlet and
        // unmarshalCopyFromPortlet, so they always throw for parameter requests.
        if (mFromPortletId != ID_UNKNOWN)
            return mFromPortletId;
        else
            throw new IllegalStateException(
                "fromPortletId not passed in request.");
    }

    protected String getCopyFromPortletName()
        throws IllegalStateException
    {
        if (mFromPortletName != null)
            return mFromPortletName;
        else
            throw new IllegalStateException(
                "fromPortletName not passed in request.");
    }

    protected long getCopyToPortletId()
        throws IllegalStateException
    {
        if (mToPortletId != ID_UNKNOWN)
            return mToPortletId;
        else
            throw new IllegalStateException(
                "toPortletId not passed in request.");
    }

    protected String getCopyToPortletName()
        throws IllegalStateException
    {
        if (mToPortletName != null)
            return mToPortletName;
        else
            throw new IllegalStateException(
                "toPortletName not passed in request.");
    }

    protected boolean isByUser()
    {
        return mIsByUser;
    }

    protected int getStart()
        throws IllegalStateException
    {
        // Start must be at least 1. A missing or nil range leaves it 0, and a non-numeric start
        // becomes ID_UNKNOWN; either way this throws.
        if (mStart <= 0)
            throw new IllegalStateException(
                "Invalid starting element: " + mStart);

        return mStart;
    }

    protected int getCount()
    {
        // No check here, so the result can be 0 (no range) or ID_UNKNOWN (unparsable count).
        return mCount;
    }

    protected Locale getLanguage()
        throws IllegalStateException
    {
        // For getPortletList and getPortlet SOAP requests unmarshalLanguage has already set a
        // Locale. For every other request this yields English with no country, which is then
        // cached.
        if (mLanguage == null)
        {
            mLanguage = new Locale(Locale.ENGLISH.getLanguage(), "");
        }

        return mLanguage;
    }

    protected String getDesignURL()
        throws IllegalStateException
    {
        if (mDesignURL != null)
            return mDesignURL;

        // Reads the parameter whatever the request kind, so SOAP requests are also looked up here.
        // A missing value throws and is read again on the next call.
        mDesignURL = mRequest.getParameter("_design_url");
        if (mDesignURL == null)
            throw new IllegalStateException(
                "DesignURL not passed in request.");

        return mDesignURL;
    }

    protected String getPageURL()
        throws IllegalStateException
    {
        if (mPageURL != null)
            return mPageURL;

        mPageURL = mRequest.getParameter("_page_url");
        if (mPageURL == null)
            throw new IllegalStateException(
                "PageURL not passed in request.");

        return mPageURL;
    }

    protected String getBackURL()
        throws IllegalStateException
    {
        if (mBackURL != null)
            return mBackURL;

        // Optional: a missing parameter returns null without throwing, and it is read again on
        // later calls.
        mBackURL = mRequest.getParameter("_back_url");
        return mBackURL;
    }

    protected String getLoginServerURL()
        throws IllegalStateException
    {
        if ( mLoginURL != null )
        {
            return mLoginURL;
        }

        // Required: a missing _login_url throws IllegalStateException.
        mLoginURL = mRequest.getParameter( "_login_url" );
        if ( mLoginURL == null )
        {
            throw new IllegalStateException(  "PageURL not passed in request."  );
        }
        return mLoginURL;
    }
    
    protected String[] getAcceptContentTypes()
        throws IllegalStateException
    {
        // The defaults apply when no Accept header was stored. That happens for SOAP requests, for
        // parameter actions other than showPortlet, and for a missing or empty header. The default
        // array is then cached.
        if ((mAcceptContentTypes == null) || (mAcceptContentTypes.length == 0))
        {
            mAcceptContentTypes = new String[3];
            mAcceptContentTypes[0] = "text/html";
            mAcceptContentTypes[1] = "text/xml";
            mAcceptContentTypes[2] = "text/vnd.oracle.mobilexml";
        }
        return mAcceptContentTypes;
    }

    protected String getPreferredContentType()
        throws IllegalStateException
    {
        // The first entry is returned exactly as it appears in the header, including any ";q="
        // suffix. For example, "text/html;q=0.9,text/xml" yields "text/html;q=0.9".
        return getAcceptContentTypes()[0];
    }

    protected boolean hasTitle()
        throws IllegalStateException
    {
        if (mHasTitle != null)
            return mHasTitle.booleanValue();

        // translateBoolean treats "1" or any casing of "true" as true, and anything else, or an
        // absent parameter, as false. The result is cached, so the parameter is read only once.
        boolean b = translateBoolean(mRequest.getParameter("_has_title"));
        mHasTitle = new Boolean(b);
        return mHasTitle.booleanValue();
    }

    protected boolean hasBorder()
        throws IllegalStateException
    {
        if (mHasBorder != null)
            return mHasBorder.booleanValue();

        boolean b = translateBoolean(mRequest.getParameter("_border"));
        mHasBorder = new Boolean(b);
        return mHasBorder.booleanValue();
    }

    protected int getMode()
        throws IllegalStateException
    {
        if (mMode != -1)
            return mMode;

        // First lets PortletRendererUtil.getModeValue convert the value, and falls back to parsing
        // a plain integer if that throws. If both throw, mMode stays -1 and the parameter is read
        // again on the next call.
        String s = mRequest.getParameter("_render_mode");
        try {
            mMode = PortletRendererUtil.getModeValue(s);
        } catch (Exception e) {
            try {
                mMode = Integer.valueOf(s).intValue();
            } catch (Exception nfe2) {
                // Leave mode unchanged.
            }
        }

        return mMode;
    }

    protected int getDebugLevel()
    {
        return mDebugLevel;
    }

    protected boolean isTest()
    {
        return mIsTest;
    }

    /////////////////////////////////////
    ///          Private Methods
    /////////////////////////////////////
    private void setFromHeaders(HttpServletRequest request)
    {

        mAcceptCharset    = 
            getAcceptCharset(request.getHeader(
                "Accept-Charset"));
        // A missing Accept-Language header yields a one-element list holding English with no
        // country.
        mAcceptLanguage   = 
            getAcceptLanguage(request.getHeader(
                "Accept-Language"));
        // The charset comes from the Content-Type header. Without a charset parameter it defaults
        // to "iso8859-1".
        mContentCharset   = 
            charsetFromContentType(request.getHeader(
                "Content-Type"));
        // A missing Content-Language header gives English with no country, through
        // translateLanguage(null).
        mContentLanguage  =
            translateLanguage(request.getHeader(
                "Content-Language"));
    }

    private Vector getAcceptLanguage(String s)
    {
        if (s == null)
            s = "en";  // Default is English

        // Entries keep their header order and each becomes one Locale. For example,
        // "en-us,fr;q=0.5" gives [en_US, fr].
        StringTokenizer st = new StringTokenizer(s, ",");
        Vector v = new Vector(st.countTokens());
        while (st.hasMoreTokens())
            v.addElement(translateLanguage(st.nextToken()));

        return v;
    }

    private Vector getAcceptCharset(String s)
    {
        s = "utf-8";        // Always UTF-8, whatever the header says.

        // With the fixed input this loop yields the single entry "utf-8". Any ";" suffix on a
        // token would be cut off before the token is stored.
        StringTokenizer st = new StringTokenizer(s, ",");
        Vector v = new Vector(st.countTokens());
        String token;
        int i;
        while (st.hasMoreTokens())
        {
            token = st.nextToken();
            i = token.indexOf(";");
            if (i != -1)
                token = token.substring(0, i);
            v.addElement(token);
        }
return v;
    }

    private Locale translateLanguage(String s)
    {
        // Take "en-US" and turn it into Locale.
        int i;
        // Defaults used when s is null. A present value always replaces the language, even if it
        // is empty.
        String language = Locale.ENGLISH.getLanguage();
        String country  = "";

        if (s != null)
        {
            // A weight such as ";q=0.8" and the spaces around an entry are no part of it.
            i = s.indexOf(";");
            if (i != -1)
                s = s.substring(0, i);
            s = s.trim();
            // Only the first hyphen splits the value. For example, "en-us" becomes language "en"
            // and country "US", and "zh-Hant-TW" gives country "HANT-TW". A value without a hyphen
            // is used as the language exactly as written.
            i = s.indexOf("-");
            if (i != -1)
            {
                language = s.substring(0, i).toLowerCase();
                country  = s.substring(i+1).toUpperCase();
            }
            else
                language = s;
        }
        return new Locale(language, country);
    }

    private String charsetFromContentType(String header)
    {
        if (header != null)
        {
            // The search looks for "charset" only after the first ';' and is case-sensitive. For
            // example, "text/xml; charset=UTF-8" gives "UTF-8", and "text/xml; Charset=UTF-8"
            // falls through to the default. Quotes around the value are kept.
            int i = header.indexOf(';');
            if (i != -1)
                i = header.indexOf("charset", i);
            if (i != -1)
                i = header.indexOf('=', i);
            if (i != -1)
            {
                header = header.substring(i+1).trim();
                i = header.indexOf(';');
                if (i != -1)
                    return header.substring(0, i);
                else
                    return header;
            }
        }

        // Default charset is what HTTP server claims if not specified.
        return "iso8859-1";
    }

    private void setFromParameters(HttpServletRequest request)
    {
        mIsFromParameters = true;
        try {
            // getAction runs here, inside the constructor. A missing or unknown _action throws
            // IllegalStateException, which is caught so construction still succeeds. Later
            // getAction calls on such a request throw again.
            int action = getAction();
            // Only showPortlet reads the accepted content types.
            if (action != HttpProviderConstants.ACTION_SHOW_PORTLET)
                return;
            setAcceptContentTypes(request);
        } catch (IllegalStateException ise) {
            mIsTest = true;
        }
    }

    private void setAcceptContentTypes(HttpServletRequest request)
    {
        String accepted = 
            request.getHeader("Accept");
        if (accepted == null) 
        {
            // Leaving this null lets getAcceptContentTypes fall back to its defaults.
            mAcceptContentTypes = null;
            return;
        }

        // Tokens are split on commas and not trimmed, so "text/html, text/xml" gives {"text/html",
        // " text/xml"}. An empty header gives a zero-length array, which getAcceptContentTypes
        // treats like a missing one.
        StringTokenizer st = new StringTokenizer(accepted, ",");
        mAcceptContentTypes = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreElements())
        {
            // Insert favorite accept types into array.
            mAcceptContentTypes[i] = st.nextToken();
            i++;
        }
    }

    private void setFromSOAP(HttpServletRequest request)
        throws ServletException, IOException
    {
        // From here on the getters read only the values unmarshalled below and never fall back to
        // request parameters.
        mIsFromParameters = false;

        Document   document  = getDocument(request);
        Element    element   = getMethodElement(document);

        // The element name may carry a namespace prefix; translateAction strips it. An
        // unrecognised name leaves mAction at ACTION_UNKNOWN with no fields filled.
        mAction = translateAction(element.getNodeName());

        // Actions with no case here, such as showPortlet, set only mAction, so getters that depend
        // on other unmarshalled fields throw or return null.
        switch (mAction)
        {
            case HttpProviderConstants.ACTION_REGISTER_PROVIDER:
                unmarshalRegisterProvider(element);
                break;
            case HttpProviderConstants.ACTION_DEREGISTER_PROVIDER:
                unmarshalDeregisterProvider(element);
                break;
            case HttpProviderConstants.ACTION_GET_PORTLETS:
                unmarshalGetPortlets(element);
                break;
            case HttpProviderConstants.ACTION_GET_PORTLET:
                unmarshalGetPortlet(element);
                break;
            case HttpProviderConstants.ACTION_IS_PORTLET_RUNNABLE:
                unmarshalIsPortletRunnable(element);
                break;
            case HttpProviderConstants.ACTION_GET_API_VERSION:
                unmarshalGetApiVersion(element);
                break;
            case HttpProviderConstants.ACTION_REGISTER_PORTLET:
                unmarshalRegisterPortlet(element);
                break;
            case HttpProviderConstants.ACTION_DEREGISTER_PORTLET:
                unmarshalDeregisterPortlet(element);
                break;
            case HttpProviderConstants.ACTION_COPY_PORTLET:
                unmarshalCopyPortlet(element);
                break;
            case HttpProviderConstants.ACTION_INIT_SESSION:
                unmarshalInitSession(element);
                break;
        }
    }

    private Document getDocument(HttpServletRequest request)
        throws ServletException, IOException
    {
        BufferedReader br = request.getReader();
        DOMParser parser = new DOMParser();
        // The parser writes its errors into this in-memory writer. After a failure its text is
        // appended to the exception message, so both end up in the log and the ServletException.
        CharArrayWriter outs = new CharArrayWriter();
        PrintWriter pw = new PrintWriter(outs);
        parser.setErrorStream(pw);
        parser.setValidationMode(false); 
        parser.showWarnings(true);
        // External DTDs and entities are read as empty input.
        parser.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });

        try
        {
            parser.parse(br);
        } 
        catch (Exception e)
        {
            // The exception text and the parser output are joined with a carriage return, and the
            // combined message is both logged and thrown.
            String msg = e.getMessage() + '\r' + outs.toString();
            getServletContext().log(msg);
            throw new ServletException(msg);
        }

        // At debug level 2 or higher the whole tree is logged before the document is returned.
        // printTree masks password values.
        if (mDebugLevel >= 2)
        {
            XMLDocument doc = parser.getDocument();
            dumpDocument(doc);
            return doc;
        }

        return parser.getDocument();
    }

    /**
     * Uses the first element named Body anywhere in the document. The method element is its first
     * Element child; text and comment children before it are skipped.
     */
    private Element getMethodElement(Document document)
        throws ServletException
    {
        // Get the DOC Nodes from the "Body" Node children.
        NodeList nl = document.getElementsByTagName(SOAP_BODY);
         
        // The Node will contain all the elements.
        Node node = nl.item(0);
        if (node == null)
            throw new ServletException("No " + SOAP_BODY + " element in the SOAP request");
        NodeList root = node.getChildNodes();
       
        //  Get the method element ("call"), the first element after any text or comment
        for (int i = 0; i < root.getLength(); i++)
            if (root.item(i) instanceof Element)
                return (Element) root.item(i);
        throw new ServletException("No method element in the SOAP request");
    }

    /**
     * Each unmarshal method below fills only the fields its action carries. The other fields keep
     * their initial sentinels, so the matching getters return null or throw.
     */
    private void unmarshalRegisterProvider(Element element)
    {
        mProviderId  = unmarshalLong(element, "providerId");
        mSubscriberId  = unmarshalString(element, "subscriberId");
        mPortalVersion = unmarshalString(element, "portalVersion");
        mCompanyName   = unmarshalString(element, "companyName");
    }

    private void unmarshalDeregisterProvider(Element element)
    {
        mProviderId  = unmarshalLong(element, "providerId");
        mSubscriberId  = unmarshalString(element, "subscriberId");
        mCompanyName   = unmarshalString(element, "companyName");
    }

    /**
     * getPortletList is the only action that reads range and byUser. It shares language reading
     * with getPortlet.
     */
    private void unmarshalGetPortlets(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
        unmarshalRange(element);
        unmarshalUser(element);
        mIsByUser = unmarshalBoolean(element, "byUser");
        mLanguage = unmarshalLanguage(element);
    }

    private void unmarshalGetPortlet(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
        mPortletId  = unmarshalLong(element, "portletId");
        unmarshalUser(element);
        mLanguage = unmarshalLanguage(element);
    }

    /**
     * isPortletRunnable, registerPortlet and deregisterPortlet all read the same parts: provider
     * id, portletInstance and user.
     */
    private void unmarshalIsPortletRunnable(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
        unmarshalPortlet(element);
        unmarshalUser(element);
    }

    private void unmarshalGetApiVersion(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
    }

    private void unmarshalRegisterPortlet(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
        unmarshalPortlet(element);
        unmarshalUser(element);
    }

    /**
     * Reads the source and target portlets from the portletFrom and portletTo elements, which back
     * the getCopyFrom and getCopyTo getters.
     */
    private void unmarshalCopyPortlet(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
        unmarshalCopyFromPortlet(element);
        unmarshalCopyToPortlet(element);
        unmarshalUser(element);
    }

    private void unmarshalDeregisterPortlet(Element element)
    {
        mProviderId  = unmarshalLong(element, "providerId");
        unmarshalPortlet(element);
        unmarshalUser(element);
    }

    /**
     * initSession is the only action that reads externalApp, so getExternalPrincipal is non-null
     * only for it.
     */
    private void unmarshalInitSession(Element element)
    {
        mProviderId = unmarshalLong(element, "providerId");
        unmarshalUser(element);
        unmarshalExternalApp(element);
    }

    private void dumpDocument(Document doc)
    {
        mServletContext.log("Traverse WebDB request tree: ");
        printTree(doc.getDocumentElement(), 0, mServletContext);    
    }

    /**
     * Walks the tree depth first and logs one line per node, indented with one tab per level of
     * depth.
     */
    private void printTree(Node node, int indentLevel, 
                           ServletContext servlet)
    {
        String indent = "";
       
   
        if (indentLevel > 0 )
        {
            for (int j = 0; j < indentLevel; j++)
                indent += "\t";
        }
   
        String name = node.getNodeName();
       
        if (name == "#text") 
        {
            // Never write password values to the log.
            Node parent = node.getParentNode();
            // Only text directly under an element named exactly "password" is masked. Every other
            // text node is logged with its value.
            if (parent != null && "password".equals(parent.getNodeName()))
                servlet.log(indent + "****");
            else
                servlet.log(indent + node.getNodeValue());
        }
        else
        {
            servlet.log(indent + name + ": ");
            if (node instanceof org.w3c.dom.Element)
            {
                // A nil element gets a second log line reading "null" under its name line.
                String attribute = 
                    ((Element)node).getAttribute(NULL_ATTRIBUTE);           
                if (attribute != null)
                {
                    if (attribute.equals("true") || attribute.equals("1"))
                        servlet.log(indent+"null");
                }
            }
        }
        NodeList nodes = node.getChildNodes();
        int childCount = nodes.getLength();
        if (childCount == 0) return;
       
        for (int i = 0; i < childCount; i++)
        {
            Node child = nodes.item(i);
            printTree(child, indentLevel +1, servlet); 
        }
    } 

    private int translateAction(String method)
    {
        if (method == null) return HttpProviderConstants.ACTION_UNKNOWN;

        // A prefix is removed only when something follows the colon. For example, "ns1:getPortlet"
        // becomes "getPortlet", while "ns1:" is kept whole and then goes unrecognised.
        int n = method.indexOf(":");
        // If there is a qualifier, strip it off.
        if ((n != -1) && (n < (method.length()-1)))
        {
            method = method.substring(n+1);
        }                           

        return actionFromName(method);
    }

    private boolean translateBoolean(String s)
    {
        if (s == null) return false;
        try {
            // "1" is true, and any other number such as "0" or "2" is false. Non-numeric text is
            // true only for "true" in any case, so "yes" is false.
            int i = Integer.parseInt(s);
            if (i == 1) 
                return true;
            else
                return false;
        } catch (NumberFormatException nfe) {
            return s.equalsIgnoreCase("true");
        }
    }

    private long translateLong(String s)
    {
        if (s == null) return ID_UNKNOWN;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException nfe) {
            return ID_UNKNOWN;
        }
    }

    private int translateInt(String s)
    {
        // Returns ID_UNKNOWN, that is -1, for null or non-numeric input, and also for out-of-range
        // input such as "99999999999".
        if (s == null) return ID_UNKNOWN;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return ID_UNKNOWN;
        }
    }

    private int actionFromName(String method)
    {
        // Matching ignores case, so "GETPORTLET" maps like "getPortlet". The SOAP name for the
        // portlet list is "getPortletList".
        if (method.equalsIgnoreCase("initSession"))
            return HttpProviderConstants.ACTION_INIT_SESSION;
        else
        if (method.equalsIgnoreCase("isPortletRunnable"))
            return HttpProviderConstants.ACTION_IS_PORTLET_RUNNABLE;
        else
        if (method.equalsIgnoreCase("getPortletList"))
            return HttpProviderConstants.ACTION_GET_PORTLETS;
        else
        if (method.equalsIgnoreCase("getPortlet"))
            return HttpProviderConstants.ACTION_GET_PORTLET;
        else
        if (method.equalsIgnoreCase("registerPortlet"))
            return HttpProviderConstants.ACTION_REGISTER_PORTLET;
        else
        if (method.equalsIgnoreCase("registerProvider"))
            return HttpProviderConstants.ACTION_REGISTER_PROVIDER;
        else
        if (method.equalsIgnoreCase("copyPortlet"))
            return HttpProviderConstants.ACTION_COPY_PORTLET;
        else
        if (method.equalsIgnoreCase("deregisterPortlet"))
            return HttpProviderConstants.ACTION_DEREGISTER_PORTLET;
        else
        if (method.equalsIgnoreCase("deregisterProvider"))
            return HttpProviderConstants.ACTION_DEREGISTER_PROVIDER;
        else
        if (method.equalsIgnoreCase("getApiVersion"))
            return HttpProviderConstants.ACTION_GET_API_VERSION;
        else
        if (method.equalsIgnoreCase("showPortlet"))
            return HttpProviderConstants.ACTION_SHOW_PORTLET;
        else
        {
            mServletContext.log("Unrecognized action: " + method);
            return HttpProviderConstants.ACTION_UNKNOWN;
        }
    }

    private void unmarshalUser(Element element)
    {
        // getElementsByTagName searches all descendants, so the first "user" element in document
        // order is used, even a nested one.
        NodeList srNodes = element.getElementsByTagName("user");
        if (srNodes.getLength() > 0)
        {
            if (!(srNodes.item(0) instanceof org.w3c.dom.Element))
                return;

            Element userElement = (Element) srNodes.item(0);
            // A nil user element leaves every user field unset and builds no ProviderUser, so
            // getProviderUser returns null for this SOAP request.
            if (isNull(userElement)) return;

            mUser308 = unmarshalString(userElement, "name");
            mUser309 = unmarshalString(userElement, "username");
            mMappedUserName= unmarshalString(userElement, "mappedName");
            mLoginTime = unmarshalString(userElement, "loginTime");
            mSessionId = unmarshalString(userElement, "sessionId");
            // The subscriber and company read from inside the user element overwrite any values
            // read earlier for the same fields.
            mSubscriberId  = unmarshalString(userElement, "subscriberId");
            mCompanyName   = unmarshalString(userElement, "companyName");
            mAuthenticationLevel  = unmarshalInt(userElement, "authLevel");

            // Built only after all user fields have been read. Missing subelements are passed as
            // null, or as ID_UNKNOWN for the authentication level.
            mProviderUser = 
                new ServletProviderUser(this, mUser308, mUser309,
                              mSubscriberId, mCompanyName, mAuthenticationLevel,
                              mMappedUserName, mLoginTime, mSessionId,
                              mServletSessionTimeout);
        }
        return;
    }

    private void unmarshalExternalApp(Element element)
    {
        NodeList srNodes = element.getElementsByTagName("externalApp");
        if (srNodes.getLength() > 0)
        {
            if (!(srNodes.item(0) instanceof org.w3c.dom.Element))
                return;
            Element eaElement = (Element) srNodes.item(0);
            if (isNull(eaElement)) return;

            String name = unmarshalString(eaElement, "name");
            String password = unmarshalString(eaElement, "password");
            String userid = unmarshalString(eaElement, "authUserField");
            String authpw = unmarshalString(eaElement, "authPassField");
            String method = unmarshalString(eaElement, "authMethod");
            String url = unmarshalString(eaElement, "authURL");

            // This is null when there are no applicationFields or no applicationField entries,
            // rather than an empty table.
            Hashtable fields = unmarshalExternalAppFieldArray(eaElement);


            mExternalApp = 
                new ExternalPrincipal(name, password, userid, authpw, method, url, fields);
        }
    }
    

    private Hashtable unmarshalExternalAppFieldArray(Element element)
    {
        
        NodeList nodes  = element.getElementsByTagName("applicationFields");
        NodeList fnodes = null;
        int i;
        Hashtable fields = null;

        if (nodes.getLength() > 0)
        {
            if (!(nodes.item(0) instanceof org.w3c.dom.Element))
                return null;
            Element aafElement = (Element) nodes.item(0);
            if (isNull(aafElement)) return null;

            // Finds every applicationField under the container at any depth, in document order.
            fnodes = aafElement.getElementsByTagName("applicationField");
            int num = fnodes.getLength();
            
            if ( num > 0 ) 
            {
                fields = new Hashtable(num);

                Element fieldElement;
                String name;
                String value;

                for (i=0; i<num; i++) 
                {
                    fieldElement = null;
                    Node fnodeTmp = fnodes.item(i);
                    if (fnodeTmp instanceof org.w3c.dom.Element)
                    {
                        fieldElement = (Element) fnodeTmp;
                        name = unmarshalString(fieldElement, "name");
                        value = unmarshalString(fieldElement, "value");
                        // Entries whose name is missing or empty are skipped. With duplicate
                        // names, the later entry replaces the earlier one in the table.
                        if ((name != null) && (!name.equals("")))
                        {
                            // Hashtable rejects null values, so a missing value is stored as an
                            // empty string.
                            if (value == null) value = new String("");
                            fields.put(name, value);
                        }
                    }
                }
            }
        }

        return fields;
    }

    private void unmarshalPortlet(Element element)
    {
        NodeList srNodes = element.getElementsByTagName("portletInstance");
        if (srNodes.getLength() > 0)
        {
            if (!(srNodes.item(0) instanceof org.w3c.dom.Element))
                return;

            Element instanceElement = (Element) srNodes.item(0);
            if (isNull(instanceElement)) return;

            // A missing or nil instanceName leaves the portlet name null, and getPortletName then
            // throws.
            mPortletId = unmarshalLong(instanceElement, "portletId");
            mPortletName = 
                unmarshalString(instanceElement, "instanceName");
        }
    }

    private void unmarshalCopyFromPortlet(Element element)
    {
        NodeList srNodes = element.getElementsByTagName("portletFrom");
        if (srNodes.getLength() > 0)
        {
            if (!(srNodes.item(0) instanceof org.w3c.dom.Element))
                return;

            Element fromElement = (Element) srNodes.item(0);
            if (isNull(fromElement)) return;

            // The id is ID_UNKNOWN if missing or unparsable, which makes getCopyFromPortletId
            // throw.
            mFromPortletId = unmarshalLong(fromElement, "portletId");
            mFromPortletName = 
                unmarshalString(fromElement, "instanceName");
        }
    }

    private void unmarshalCopyToPortlet(Element element)
    {
        NodeList srNodes = element.getElementsByTagName("portletTo");
        if (srNodes.getLength() > 0)
        {
            if (!(srNodes.item(0) instanceof org.w3c.dom.Element))
                return;

            Element toElement = (Element) srNodes.item(0);
            if (isNull(toElement)) return;

            // The id is ID_UNKNOWN if missing or unparsable, which makes getCopyToPortletId throw.
            mToPortletId = unmarshalLong(toElement, "portletId");
            mToPortletName = 
                unmarshalString(toElement, "instanceName");
        }
    }

    private void unmarshalRange(Element element)
    {
        NodeList srNodes = element.getElementsByTagName("range");
        if (srNodes.getLength() > 0)
        {
            if (!(srNodes.item(0) instanceof org.w3c.dom.Element))
                return;

            Element r_element = (Element) srNodes.item(0);
            if (isNull(r_element)) return;

            // A missing start or count becomes ID_UNKNOWN. getStart rejects such a start, but
            // getCount passes the count through.
            mStart = unmarshalInt(r_element, "start");
            mCount = unmarshalInt(r_element, "count");
        }
    }

    private Locale unmarshalLanguage(Element element)
    {
        NodeList srNodes = element.getElementsByTagName("language");
        if (srNodes.getLength() > 0)
        {
            // Uses the first language element in document order. If it is nil or empty,
            // unmarshalString returns null and the result is English.
            return translateLanguage(
                    unmarshalString(srNodes.item(0)));
        }

        return translateLanguage(null);
    }

    private String unmarshalString(Element parent, String element)
    {
        if (element == null) 
            return null;

        if ((element != null) && element.equals(""))
            return null;

        // Looks through all descendants, not only direct children, and takes the first match in
        // document order. A deeper element with the same name can therefore be picked up.
        NodeList srNodes = parent.getElementsByTagName(element);
        if (srNodes.getLength() > 0)
            return unmarshalString(srNodes.item(0));
        else
            return null;
    }

    /**
     * Same lookup as unmarshalString, but a missing element gives ID_UNKNOWN.
     */
    private long unmarshalLong(Element parent, String element)
    {
        if (element == null) 
            return ID_UNKNOWN;

        if ((element != null) && element.equals(""))
            return ID_UNKNOWN;

        NodeList srNodes = parent.getElementsByTagName(element);
        if (srNodes.getLength() > 0)
            return unmarshalLong(srNodes.item(0));
        else
            return ID_UNKNOWN;
    }

    private int unmarshalInt(Element parent, String element)
    {
        if (element == null) 
            return ID_UNKNOWN;

        if ((element != null) && element.equals(""))
            return ID_UNKNOWN;

        NodeList srNodes = parent.getElementsByTagName(element);
        if (srNodes.getLength() > 0)
            return unmarshalInt(srNodes.item(0));
        else
            return ID_UNKNOWN;
    }

    /**
     * Same lookup as unmarshalString, but a missing element gives false.
     */
    private boolean unmarshalBoolean(Element parent, String element)
    {
        if (element == null) 
            return false;

        if ((element != null) && element.equals(""))
            return false;

        NodeList srNodes = parent.getElementsByTagName(element);
        if (srNodes.getLength() > 0)
            return unmarshalBoolean(srNodes.item(0));
        else
            return false;
    }
    
    private long unmarshalLong(Node node)
    {
        if (isNull(node)) return ID_UNKNOWN;

        NodeList children = node.getChildNodes();
        if (children.getLength() > 0)
        {
            try {
                // Only the first child is read. For example, "<id>12</id>" gives 12, while "<id>
                // 12 </id>" fails to parse because of the spaces and gives ID_UNKNOWN.
                String s = children.item(0).getNodeValue();
                return Long.parseLong(s);
            }
            catch(Exception e)
            {
                return ID_UNKNOWN;
            }
        }
        else
            return ID_UNKNOWN;
    }

    private int unmarshalInt(Node node)
    {
        if (isNull(node)) return ID_UNKNOWN;

        NodeList children = node.getChildNodes();
        if (children.getLength() > 0)
        {
            try {
                // Only the first child's value is parsed, so a leading comment or whitespace makes
                // the result ID_UNKNOWN.
                String s = children.item(0).getNodeValue();
                return Integer.parseInt(s);
            }
            catch (Exception e)
            {
                return ID_UNKNOWN;
            }
        }
        else
            return ID_UNKNOWN;
    }

    private String unmarshalString(Node node)
    {
        if (isNull(node)) return null;

        NodeList children = node.getChildNodes();
        if (children.getLength() > 0)
        {
            try {
                // Only the first child's value is returned. An empty element gives null, and a
                // first child that is an element gives that element's value.
                return children.item(0).getNodeValue();
            }
            catch(Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    private boolean unmarshalBoolean(Node node)
    {
        if (isNull(node)) return false;

        NodeList children = node.getChildNodes();
        if (children.getLength() > 0)
        {
            try {
                String s = children.item(0).getNodeValue();
                // Boolean.valueOf accepts only "true" in any case. Here "1" is false, unlike in
                // translateBoolean.
                return (Boolean.valueOf(s)).booleanValue();
            }
            catch (Exception e)
            {
                return false;
            }
        }
        else
            return false;
    }

    private boolean isNull(Node node)
    {
        // Nodes that are not elements are never nil. For elements, only "true" or "1" count;
        // "false", "0" or an absent attribute mean not nil.
        if (!(node instanceof Element)) return false;

        String attribute = ((Element)node).getAttribute(NULL_ATTRIBUTE);           
        if (attribute != null)
        {   
            if (attribute.equals("true") || attribute.equals("1"))
                return true;
        }
        return false;
    }


    private void dumpPost()
    {
        // Really ugly way to dump post when there is no document!
        FilterInputStream in = null;
        InputStreamReader in2 = null;
        try {
            in = (FilterInputStream) 
                new BufferedInputStream(mRequest.getInputStream());
            // Reads the raw body in chunks of 1024 characters with the platform default charset
            // and logs the whole text as one message.
            char carray[] = new char[1024];
            in2 = new InputStreamReader(in);
            SimpleStringBuffer s = new SimpleStringBuffer();
            int count = 0;
            int total = 0;
            while ((count = in2.read(carray)) != -1)
            {
                s.append(carray, 0, count);
            }
            mServletContext.log(s.toString());
        } catch (Exception e) {
            try {
                if (in2 != null) in2.close();
                if (in != null) in.close();
            } catch (Exception e2) {
            }
        }
    }
}
