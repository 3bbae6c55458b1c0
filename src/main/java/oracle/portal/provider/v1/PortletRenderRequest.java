package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Interface to portlet runtime for Portlet Java-based rendering. 
 * This interface can be used to create a LiveHTML or JSP rendering.
 *
 */
public interface PortletRenderRequest {

  /**
   * Get design mode URL. A null will be return if design mode is not allowed/available, or if the
   * user does not have access to design mode. If a value is returned, there is the implication
   * that editable content is available, and it is possible for the provider to refresh.
   *
   * @return design mode URL
   * @exception IllegalStateException is never thrown
   */
  public String getDesignURL() throws IllegalStateException;
  
  /**
   * Get back mode URL. This value can be used to return to the previous mode.
   *
   * @return back mode URL
   * @exception IllegalStateException is never thrown
   */
  public String getBackURL() throws IllegalStateException;
  
    
  /**
   * Get page URL. This value can be used to return to the entire page.
   *
   * @return Page URL
   * @exception IllegalStateException is never thrown
   */
  public String getPageURL() throws IllegalStateException;

    
  /**
   * Get portlet URL. This value can be used to address the portlet. If the portlet is to be
   * integrated into a page, the provider should append any parameters onto this URL; however, if
   * the portlet only contains OuterHTML, the provider should return a valid URL that displays the
   * entire portlet.
   *
   * @return Portlet URL
   * @exception IllegalStateException is never thrown
   */
  public String getRequestURL() throws IllegalStateException;
    
  
  /** 
   * Return a base absolute HTTP URL that can be used to login to the portal's 
   * login server.  This URL can be used as an alternative to the login portlet.
   *
   * @return an absolute HTTP URL
   * @exception IllegalStateException is never thrown
   */
  public String getLoginServerURL() throws IllegalStateException;

    
  /**
   * Get the content types that can be accepted.
   *
   * @return accepted content types
   * @exception IllegalStateException is never thrown
   */
  public String[] getAcceptContentTypes() 
    throws IllegalStateException;
    

    
  /**
   * Get the preferred content type.
   *
   * @return the preferred content type
   * @exception IllegalStateException is never thrown
   */
  public String getPreferredContentType() 
    throws IllegalStateException;


  /**
   * Should the portlet render a title given it's current mode?
   * This does not refer to the window decoration title.
   *
   * @return whether the portlet should render the portlet title
   * @exception IllegalStateException is never thrown
   */
  public boolean hasTitle() 
    throws IllegalStateException;

  
  /**
   * Should the portlet draw a border given it's current mode?
   * This does not refer to the window decoration border.
   *
   * @return whether the portlet should render a border
   * @exception IllegalStateException is never thrown
   */
  public boolean hasBorder() 
    throws IllegalStateException;
       
    
  /**
   * Get whether or not the portlet should try to translate default 
   * customizations for the page.
   *
   * @return whether or not the portlet should try and translate default customizations
   */
  public boolean translateDefaultCustomizations();

  
  /**
   * Return the current mode of operation for this portlet.
   *
   * @return the current mode of operation (MODE_SHOW, MODE_EDIT, MODE_SHOW_DETAILS, etc)
   * @exception IllegalStateException is never thrown
   */
  public int getMode() 
    throws IllegalStateException;

    
  /**
   * Return a reference to the PortletReference representing the portlet 
   * instance and user running the transaction.
   *
   * @return the portlet reference
   */
  public PortletReference getPortletReference();
    
    
  /**
   * Return a reference to the Portal user. This user has been authenticated
   * and the session will contain relevant meta information.
   *
   * @return a portal user
   */
  public ProviderUser getUser(); 

    
  /**
   * Return a reference to the Provider. This is the actual entity the portlet is referenced
   * by.
   *
   * @return a Provider
   */
  public Provider getProvider();    


  /**
   * Return the Portlet descripted by this request.
   *
   * @return a Portlet
   */
  public Portlet getPortlet();


  /**
   * Return a reference to the PortletSecurityManager. This interface is used
   * to query the access control details for actions performed by the provider.
   *
   * @return the PortletSecurityManager for this request.
   */
  public PortletSecurityManager getSecurityManager();


  /**
   * Return a reference to the PortletPersonalizationManager. This interface is used
   * to query and create and write customizations and preferences for the Portlet.
   *
   * @return a PortletPersonalizationManager
   */
  public PortletPersonalizationManager getPersonalizationManager();
    
  
  /**
   * Get the scheme from the protocol used to access the request on the server.
   *
   * @return the scheme
   */
  public String getScheme();
    
  
  /**
   * Get the user agent value
   *
   * @return user agent value
   */
  public String getUserAgent();

    
  /**
   * Get the server name of the host that the servlet is running on.
   *
   * @return host and domain name
   */
  public String getServerName();

    
  /**
   * Get the port number on which the servlet is listening for requests.
   *
   * @return port number
   */
  public int getServerPort();
    
  
  /**
   * Get a parameter value. This will access parameters posted to the portlet
   * request; this includes GET and POST parameters. A value will be returned
   * if the portlet is requested by a POST, and the parameter was contained 
   * within the GET request as well.
   *
   * @param name parameter name
   * @return parameter value
   */
  public String getParameter(String name);

  
  /**
   * Get a qualified parameter value. This will access parameters posted to the portlet
   * request using the portlet namespace; this includes GET and POST parameters. A value 
   * will be returned if the portlet is requested by a POST, and the parameter was 
   * contained within the GET request as well.
   *
   * @param name parameter name
   * @return parameter value
   */
  public String getQualifiedParameter(String name);

    
  /**
   * Get parameter values. This will access parameters posted to the portlet
   * request; this includes GET and POST parameters. A value will be returned
   * if the portlet is requested by a POST, and the parameter was contained 
   * within the GET request as well.
   *
   * @param name parameter name
   * @return parameter values
   */
  public String[] getParameterValues(String name);

  
  /**
   * Get qualified parameter values. This will access parameters posted to the portlet
   * request using the portlet namespace; this includes GET and POST parameters. A value 
   * will be returned
   * if the portlet is requested by a POST, and the parameter was contained 
   * within the GET request as well.
   *
   * @param name parameter name
   * @return parameter value
   */
  public String[] getQualifiedParameterValues(String name);

  
  /**
   * Get request parameter names.
   *
   * @return request parameter names
   */
  public Enumeration getParameterNames();

  /**
   * Get qualified parameter names.
   *
   * @return request parameter names
   */
  public Enumeration getQualifiedParameterNames();
    
  
  /**
   * Retrieve a PrintWriter. An IOException will be thrown if a writer has already been retrieved.
   *
   * @exception IOException if a Writer or OutputStream has already been retrieved.
   */
  public PrintWriter getWriter()
    throws IOException;


  /**
   * Retrieve a PrintWriter, using the given character set.
   * An IOException will be thrown if a writer has already been retrieved.
   *
   * @param charSet the character set to render content as
   * @exception IOException if a Writer or OutputStream has already been retrieved.
   */
  public PrintWriter getWriter(String charSet)
    throws IOException;


  /**
   * Retrieve a PrintWriter, using the given content type and character set.
   * Alternatively, call setContentType followed by the getWriter(String) method. 
   * An IOException will be thrown if a writer has already been retrieved.
   *
   * @param contentType the content type to render content as, e.g. text/xml or text/html
   * @param charSet the character set to render content as, e.g. utf-8 or iso8859-1
   * @exception IOException if a Writer or OutputStream has already been retrieved.
   */
  public PrintWriter getWriter(String contentType, String charSet)
    throws IOException;


  /**
   * Set the content type that should be used to render the content.
   * If the content type is xml, this refers to the type of XML content that will be generated: 
   * if the XML is Portal XML, the Portal will render it; if the output is client specific e.g. 
   * wml, the Portal will leave the rendering of the xml to the client.
   *
   * @param contentType the content type
   */
  public void setContentType(String contentType);


  /**
   * Return the mime content type of this rendering, as a String. This will return the
   * content type as set by setContenType, if applicable, otherwise the preferred content type
   * will be returned.
   * 
   * @return a String describing the content type as a MIME public identifier
   */
  public String getContentType();


  /**
   * Set the character encoding this content should be rendered with.
   *
   * @param charSet the char set
   */
  public void setCharacterEncoding(String charSet); 


  /**
   * Return the character encoding this content will be rendered with.
   * 
   * @return a String describing the character encoding
   */
  public String getCharacterEncoding();


  /**
   * Returns the preferred Locale that the client will accept content in,
   * based on the Accept-Language header. If the client request doesn't
   * provide this header, then the default locale is returned.
   *    
   * @return the preferred Locale for the client
   */
  public Locale getLocale();


  /**
   * Returns an enumeration of Locale objects indicating, in decreasing
   * order starting with the preferred locale, the locales that are
   * acceptable to the client based on the Accept-Language header.
   * If the client request doesn't provide this header, then an
   * enumeration containing one Locale is returned, the default locale
   *    
   * @return an Enumeration of preferred Locale objects for the client
   */
  public Enumeration getLocales();
    
  /* Returns the default Locale for this request.
   *
   * @return the default Locale for this request. 
   */
  public Locale getDefaultLocale();
    

   
  /**
   * Get the character encoding that can be used to decode parameters.
   * This is a MIME value.
   *
   * @return character set for parameters
   */
  public String getParameterCharacterEncoding();
    
  
  /**
   * Get parameter locale information.
   *    
   * @return the locale of the input data 
   */
  public Locale getParameterLocale();

 

  /**
   * Resolve a resource. Providers only should use this to access their
   * resources.
   *
   * @return the resource bundle for the caller
   */
  public ResourceBundle getProviderResource();


  /**
   * Gets the ProviderSession object that references the 
   * the transient session that the provider can use to 
   * cache interaction specific information.
   *
   * @return a ProviderSession for keeping state information
   */
  public ProviderSession getSession();


  /**
   * Gets persistent data references located in the client.
   *
   * @return an array of cookie objects
   */
  public Object[] getCookies();


  /**
   * Set attribute for rendering context. This can be used to
   * communicate to other proviers working on the page in question.
   *
   * @param name the attribute name
   * @param value the attribute value
   */
  public void setAttribute(String name, Object value);


  /**
   *
   * Get an attribute.
   *
   * @param name the attribute name
   * @return an attribute
   */
  public Object getAttribute(String name);


  /**
   * Get the names of the attributes that are associated with this 
   * render request. 
   *
   * @return the attribute names
   */
  public Enumeration getAttributeNames();


  /**
   * Removes an attribute.
   *
   * @param name the name of the attribute to remove
   */
  public void removeAttribute(String name);


  /**
   * Get the character set used in URL generation.
   *
   * @return the character set that holds all URL information
   */
  public String getURLCharSet();
};
