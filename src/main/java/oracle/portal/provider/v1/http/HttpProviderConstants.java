/*
 * Collects the fixed strings and integer codes of an HTTP portlet provider in one place. These are
 * the action codes with their request names, SOAP fault codes and messages, request parameter,
 * header and XML element names, HTTP header names, configuration keys, and the tag names of the
 * XML that describes portlets. Every member is a static final primitive or String set from a
 * literal, so each is a compile-time constant that Java copies into any class that reads it.
 * Changing a value therefore only takes effect in classes that are recompiled with it. The class
 * is package-private, so outside this package none of these names can be reached.
 */
package oracle.portal.provider.v1.http;

/**
 * This file contains all of the HTTP constants used by the HTTP provider.
 */


class HttpProviderConstants
{


  // Filter actions
  protected static final int    ACTION_UNKNOWN                    = 0;
  /**
   * Action codes run from 1 to 11 with no gaps, and ACTION_UNKNOWN holds 0. Each ACTIONNAME_
   * string below sits in the same order as its code, so code 4 lines up with getPortlet and code
   * 11 with showPortlet. A new action needs both an unused int and its own name string.
   */
  protected static final int    ACTION_REGISTER_PROVIDER          = 1;
  protected static final int    ACTION_DEREGISTER_PROVIDER        = 2;
  protected static final int    ACTION_GET_PORTLETS               = 3;
  protected static final int    ACTION_GET_PORTLET                = 4;
  protected static final int    ACTION_IS_PORTLET_RUNNABLE        = 5;
  protected static final int    ACTION_GET_API_VERSION            = 6;
  protected static final int    ACTION_REGISTER_PORTLET           = 7;
  protected static final int    ACTION_DEREGISTER_PORTLET         = 8;
  protected static final int    ACTION_COPY_PORTLET               = 9;
  protected static final int    ACTION_INIT_SESSION               = 10; 
  protected static final int    ACTION_SHOW_PORTLET               = 11;

  /**
   * The names are camelCase words with no spaces. ACTIONNAME_GET_PORTLETS is the one whose string
   * reads differently from its constant name: it holds getPortletList.
   */
  protected static final String ACTIONNAME_REGISTER_PROVIDER      = "registerProvider";
  protected static final String ACTIONNAME_DEREGISTER_PROVIDER    = "deregisterProvider";
  protected static final String ACTIONNAME_GET_PORTLETS           = "getPortletList";
  protected static final String ACTIONNAME_GET_PORTLET            = "getPortlet";
  protected static final String ACTIONNAME_IS_PORTLET_RUNNABLE    = "isPortletRunnable";
  protected static final String ACTIONNAME_GET_API_VERSION        = "getApiVersion";
  protected static final String ACTIONNAME_REGISTER_PORTLET       = "registerPortlet" ;
  protected static final String ACTIONNAME_DEREGISTER_PORTLET     = "deregisterPortlet";
  protected static final String ACTIONNAME_COPY_PORTLET           = "copyPortlet";
  protected static final String ACTIONNAME_INIT_SESSION           = "initSession";
  protected static final String ACTIONNAME_SHOW_PORTLET           = "showPortlet";

  // SOAP Constants
  protected static final String SOAP_FAULT                        = "SOAP-ENV:Fault";
  
  /**
   * These child names of a fault carry no namespace prefix. The fault element itself and the
   * portal detail element carry the SOAP-ENV and portal prefixes.
   */
  protected static final String SOAP_FAULT_CODE                   = "faultcode";
  protected static final String SOAP_FAULT_STRING                 = "faultstring";
  protected static final String SOAP_FAULT_DETAIL                 = "detail";
  protected static final String PORTAL_FAULT_DETAIL               = "portal:FaultDetail";   
  protected static final String PORTAL_FAULT_MESSAGE              = "message";
  protected static final String PORTAL_FAULT_TRACE                = "stackTrace";
  protected static final String PORTAL_FAULT_EXT_APP_DETAIL       = "externalAppFaultDetail";
	/**
	 * Like message and stackTrace, this detail name has no prefix.
	 */
	protected static final String PORTAL_FAULT_CALL_SHOW            = "providerHandlesUI";

  /**
   * Fault types run from 0 to 5. Each int is followed by its fault code string and then its
   * message text, so type 2 goes with SOAP-ENV:Server and "Error: server". Types 0 to 3 use the
   * SOAP-ENV prefix, while types 4 and 5 use the portal prefix.
   */
  protected static final int    SOAP_FAULT_TYPE_VERSION_MISMATCH  = 0;
  protected static final String SOAP_FAULT_VERSION_MISMATCH       = "SOAP-ENV:VersionMismatch";
  protected static final String SOAP_FAULT_VERSION_MISMATCH_MSG   = "Error: version mismatch";

  protected static final int    SOAP_FAULT_TYPE_MUST_UNDERSTAND   = 1;
  protected static final String SOAP_FAULT_MUST_UNDERSTAND        = "SOAP-ENV:MustUnderstand";
  protected static final String SOAP_FAULT_MUST_UNDERSTAND_MSG    = "Error: must understand";
 
  protected static final int    SOAP_FAULT_TYPE_SERVER            = 2;
  protected static final String SOAP_FAULT_SERVER                 = "SOAP-ENV:Server";
  protected static final String SOAP_FAULT_SERVER_MSG             = "Error: server";
 
  protected static final int    SOAP_FAULT_TYPE_CLIENT            = 3;
  protected static final String SOAP_FAULT_CLIENT                 = "SOAP-ENV:Client";
  protected static final String SOAP_FAULT_CLIENT_MSG             = "Error: client";
  
  // Special faults for external application login.
  protected static final int    SOAP_FAULT_TYPE_AUTH_FAILURE      = 4;
  /**
   * The message is two literals joined with +. The compiler folds them into one string, so the
   * field is still a compile-time constant.
   */
  protected static final String SOAP_FAULT_AUTH_FAILURE           = "portal:AuthenticationFailure";
  protected static final String SOAP_FAULT_AUTH_FAILURE_MSG       = "Error: Failed to authenticate " +
                                                                    "user with external application";
  
  /**
   * Type 5 is the highest fault type here, so a new fault would take 6 along with its own code and
   * message pair.
   */
  protected static final int    SOAP_FAULT_TYPE_EXT_APP_MAPPING_NOT_FOUND      = 5;
  protected static final String SOAP_FAULT_EXT_APP_MAPPING_NOT_FOUND           = "portal:ExtAppMappingNotFound";
  protected static final String SOAP_FAULT_EXT_APP_MAPPING_NOT_FOUND_MSG       = "Error: External application mapping not found";
  
  // Parameter/attribute keys
  protected static final String ACTION_PARAMETER                  = "_action";

  /**
   * Every request parameter key in this group starts with an underscore and uses lowercase words
   * split by underscores.
   */
  protected static final String PROVIDER_PARAMETER                = "_provider_id";
  protected static final String PORTLET_PARAMETER                 = "_portlet_id";

  protected static final String PORTLET_INSTANCE_PARAMETER        = "_instance_name";

  /**
   * _user and _username are separate keys, so a lookup by one never finds a value stored under the
   * other.
   */
  protected static final String USER_PARAMETER                    = "_user";
  protected static final String USERNAME_PARAMETER                =  "_username";
  protected static final String MAPPED_USER_PARAMETER             = "_mapped_user";

  protected static final String LOGINTIME_PARAMETER               = "_logintime";
  protected static final String SESSIONID_PARAMETER               = "_sessionid";

  protected static final String PAGEURL_PARAMETER                 = "_page_url";
  protected static final String DESIGNURL_PARAMETER               = "_design_url";
  
  protected static final String BACKURL_PARAMETER                 = "_back_url";
  /**
   * This holds the same string as BACKURL_PARAMETER, so a request carrying _back_url matches both
   * constants and the two can't be told apart by value.
   */
  protected static final String PAGEURL_PARAMETER_OLD             = "_back_url";
  /**
   * The other key with the _OLD suffix holds _current_url, which none of the newer keys here use.
   */
  protected static final String CUSTOMIZEURL_PARAMETER_OLD        = "_current_url";
  protected static final String LOGINURL_PARAMETER                = "_login_url";

  protected static final String HAS_TITLE_PARAMETER               = "_has_title";
  protected static final String RENDER_MODE_PARAMETER             = "_render_mode";
  protected static final String HAS_BORDER_PARAMETER              = "_border";

  /**
   * This key ends in _auth_level, while the header AUTH_LEVEL_HEADER and the element authLevel
   * spell the same idea in their own styles.
   */
  protected static final String AUTHENTICATION_LEVEL_PARAMETER    = "_auth_level";

  protected static final String SUBSCRIBER_ID_PARAMETER           = "_subscriber_id";
  protected static final String COMPANY_NAME_PARAMETER            = "_company_name";
  protected static final String PORTALCFG_FLAG_PARAMETER          = "_portal_config";

  /**
   * The alignment differs from its neighbours, but the value follows the same underscore pattern
   * as the other parameter keys.
   */
  protected static final String PORTAL_VERSION_PARAMETER        = "_portal_version";

  // Header keys
  protected static final String USER_HEADER                       =  "x-oracle-cache-user";
  /**
   * The three header names share one lowercase x- prefix and differ only in their last word. Their
   * endings follow _user, _mapped_user and _auth_level among the request parameters.
   */
  protected static final String MAPPED_USER_HEADER                =  "x-oracle-cache-mapped-user";
  protected static final String AUTH_LEVEL_HEADER                 = "x-oracle-cache-auth";

  // Element keys
  protected static final String PROVIDER_ID_ELEMENT               = "providerId";
  /**
   * Element names are camelCase, and some repeat elsewhere. providerId is also PROVIDER_ID_TAG and
   * subscriberId is also SUBSCRIBER_ID_TAG, so editing one constant leaves the other holding the
   * old string.
   */
  protected static final String PORTLET_ID_ELEMENT                = "portletId";
  protected static final String PORTLET_COPYFROM_INSTANCE_ELEMENT = "portletFrom";
  protected static final String PORTLET_COPYTO_INSTANCE_ELEMENT   = "portletTo";
  protected static final String PORTLET_INSTANCE_ELEMENT          = "portletInstance";
  protected static final String PORTLET_INSTANCE_NAME_ELEMENT     = "instanceName";
  protected static final String PORTLET_LANGUAGE_ELEMENT          = "language";
  protected static final String PROVIDER_USER_ELEMENT             = "user";
  /**
   * The string name is also held by the external-app user name, application field name, portlet
   * name and parameter name constants. The constants tell apart which element is meant, not the
   * text itself.
   */
  protected static final String PROVIDER_USER_NAME_ELEMENT        = "name";
  /**
   * The userid element is called username, while the plain user name element is called name, so
   * the two must not be swapped when reading a user.
   */
  protected static final String PROVIDER_USERID_ELEMENT           = "username";
  protected static final String PROVIDER_USER_MAPPED_NAME_ELEMENT = "mappedName";  
  protected static final String PROVIDER_LOGIN_TIME_ELEMENT       = "loginTime";
  protected static final String PROVIDER_SESSION_ID_ELEMENT       = "sessionId";
  protected static final String PROVIDER_AUTHENTICATION_LEVEL_ELEMENT    = "authLevel";
  protected static final String SUBSCRIBER_ID_ELEMENT             = "subscriberId";
  protected static final String COMPANY_NAME_ELEMENT              = "companyName";

  protected static final String PORTAL_VERSION_ELEMENT          = "portalVersion";

  protected static final String PROVIDER_EXTERNAL_APP_ELEMENT              = "externalApp";
  /**
   * This is the same name string as PROVIDER_USER_NAME_ELEMENT. Only the surrounding externalApp
   * element separates the two.
   */
  protected static final String PROVIDER_EXTERNAL_APP_USERNAME_ELEMENT     = "name";
  protected static final String PROVIDER_EXTERNAL_APP_PASSWORD_ELEMENT     = "password";
  protected static final String PROVIDER_EXTERNAL_APP_USER_FIELD           = "authUserField";
  protected static final String PROVIDER_EXTERNAL_APP_PASS_FIELD           = "authPassField";
  protected static final String PROVIDER_EXTERNAL_APP_AUTH_URL             = "authURL";
  protected static final String PROVIDER_EXTERNAL_APP_AUTH_METHOD          = "authMethod";
  /**
   * The list element applicationFields and its entry element applicationField differ only by a
   * trailing s.
   */
  protected static final String PROVIDER_EXTERNAL_APP_FIELD_ARRAY_ELEMENT  = "applicationFields";
  protected static final String PROVIDER_EXTERNAL_APP_FIELD_ELEMENT        = "applicationField";
  protected static final String PROVIDER_EXTERNAL_APP_FIELD_NAME_ELEMENT   = "name";
  protected static final String PROVIDER_EXTERNAL_APP_FIELD_VALUE_ELEMENT  = "value";
  
  protected static final String PORTLET_RANGE_ELEMENT             = "range";
  protected static final String PORTLET_RANGE_START_ELEMENT       = "start";
  protected static final String PORTLET_RANGE_COUNT_ELEMENT       = "count";
  protected static final String PORTLET_BY_USER_ELEMENT           = "byUser";


  // HTTP Constants
  protected static final String HTTP_GET_METHOD                 = "GET";
  /**
   * The method names are uppercase, as the HTTP standard spells them.
   */
  protected static final String HTTP_POST_METHOD                = "POST";
  
  protected static final String HTTP_ACCEPT_LANGUAGE              = "Accept-Language";
  protected static final String HTTP_ACCEPT_CHARSET               = "Accept-Charset";
  /**
   * The charset is written lowercase with no hyphen after iso. Any plain equals comparison against
   * it must match that exact spelling.
   */
  protected static final String HTTP_DEFAULT_CHARSET              = "iso8859-1";
  protected static final String HTTP_ACCEPT_CONTENT_TYPE          = "Accept";
  protected static final String HTTP_CONTENT_TYPE                 = "Content-Type";


  protected static final String HTTP_CONTENT_LANGUAGE             = "Content-Language";
  /**
   * Unlike the standard headers above, this name is all lowercase and uses the x- prefix.
   */
  protected static final String HTTP_PORTAL_CONTENT_CHARSET     = "x-oracle-portal-content-charset";

  /**
   * This is the standard content type for URL-encoded HTML form bodies.
   */
  protected static final String HTTP_FORM_DATA_CONTENT_TYPE       = "application/x-www-form-urlencoded";


  // Configuration Parameter Names
  protected static final String PROVIDER_DEBUG_LEVEL              = "debuglevel";
  /**
   * Both configuration keys are single lowercase words with no separators.
   */
  protected static final String SERVLET_SESSION_TIMEOUT           = "sessiontimeout";

  // Special constants
  protected static final String PROVIDER_API_VERSION              = "1.0";

  // Scripting constants
  protected static final String PORTLET_INFOLIST_TAG              = "portletInfoList";
  /**
   * portletInfoList and portletInfo are the list and entry tag names. ARRAY_TYPE_PORTLET_INFOS
   * holds the same portletInfo string.
   */
  protected static final String PORTLET_INFO_TAG                  = "portletInfo";
  protected static final String PORTLET_ID_TAG                    = "id";
  protected static final String PROVIDER_ID_TAG                   = "providerId";
  protected static final String PORTLET_NAME_TAG                  = "name";
  protected static final String PORTLET_TITLE_TAG                 = "title";
  protected static final String PORTLET_DESCRIPTION_TAG           = "description";
  protected static final String PORTLET_IMAGEURL_TAG              = "imageUrl"; 
  protected static final String PORTLET_THUMBNAILURL_TAG          = "thumbnailUrl";
  protected static final String PORTLET_HELPURL_TAG               = "helpUrl";
  protected static final String PORTLET_TIMEOUT_TAG               = "timeout";
  protected static final String PORTLET_TIMEOUT_MSG_TAG           = "timeoutMsg"; 
  protected static final String PORTLET_HAS_SHOW_EDIT_TAG         = "showEdit";
  protected static final String PORTLET_HAS_SHOW_EDIT_PUBLIC_TAG  = "showEditToPublic";
  /**
   * The three showEdit tags share one stem and differ only by the ToPublic or Default suffix.
   */
  protected static final String PORTLET_HAS_SHOW_EDIT_DEFAULT_TAG = "showEditDefault";
  
  protected static final String PORTLET_HAS_SHOW_PREVIEW_TAG      = "showPreview";
  protected static final String PORTLET_HAS_SHOW_DETAILS_TAG      = "showDetails";
  protected static final String PORTLET_HAS_HELP_TAG              = "hasHelp";
  protected static final String PORTLET_HAS_ABOUT_TAG             = "hasAbout";
  /**
   * The date and author tags form two pairs, created and updated, with On for the date and By for
   * the author.
   */
  protected static final String PORTLET_CREATE_DATE_TAG           = "createdOn";
  protected static final String PORTLET_CREATE_BY_TAG             = "createdBy"; 
  protected static final String PORTLET_UPDATE_DATE_TAG           = "updatedOn";
  protected static final String PORTLET_UPDATE_BY_TAG             = "updatedBy";
  protected static final String PORTLET_DEFAULT_LOCALE_TAG        = "defaultLocale";
  protected static final String PORTLET_HAS_SHOW_LINK_MODE_TAG    = "showLinkMode";
  protected static final String PORTLET_CALL_IS_RUNNABLE_TAG      = "callIsRunnable";
  protected static final String PORTLET_CALL_GET_PORTLET_TAG      = "callGetPortlet";
  /**
   * acceptContentTypes names the list tag and item names its entries. inputParameters and
   * parameter do the same for input parameters.
   */
  protected static final String PORTLET_ACCEPT_CONTENT_TYPES_TAG  = "acceptContentTypes";
  protected static final String PORTLET_CTYPES_ITEM_TAG           = "item";
  protected static final String PORTLET_PARAMETERS_TAG            = "inputParameters";
  protected static final String PORTLET_PARAMETER_TAG             = "parameter";
  protected static final String PORTLET_PARAMETER_NAME_TAG        = "name";
  protected static final String PORTLET_PARAMETER_TYPE_TAG        = "type";
  protected static final String PORTLET_PARAMETER_DESCRIPTION_TAG = "description";
  
  /**
   * isRunnable is also the word inside ACTIONNAME_IS_PORTLET_RUNNABLE, but as a tag it stands
   * alone.
   */
  protected static final String IS_RUNNABLE_TAG                   = "isRunnable";
  protected static final String VERSION_TAG                       = "version";

  /**
   * The tag reads sessionTimeout, while the configuration key SERVLET_SESSION_TIMEOUT reads
   * sessiontimeout. They differ in case, so they are not interchangeable.
   */
  protected static final String TIMEOUT_TAG                       = "sessionTimeout";

  protected static final String SUBSCRIBER_ID_TAG                 = "subscriberId";
  /**
   * The subscriber tags pair subscriberId with encryptionKey.
   */
  protected static final String SUBSCRIBER_KEY_TAG                = "encryptionKey";

  // Array types
  protected static final String ARRAY_TYPE_PORTLET_INFOS          = "portletInfo";
  /**
   * string matches none of the tag constants.
   */
  protected static final String ARRAY_TYPE_STRING                 = "string";
  /**
   * The array type reads inputParameter, while the entry tag PORTLET_PARAMETER_TAG reads
   * parameter, so the two values differ.
   */
  protected static final String ARRAY_TYPE_PARAMETERS             = "inputParameter";

}
