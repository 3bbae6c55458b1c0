package oracle.portal.provider.v1;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A <code>Portlet</code> object provides access to it's metadata.  It knows
 * information about it's external content delivery and it's own security contraints.
 */

public interface Portlet {
	
	/**
	 * The provider passed here is the one getProvider is declared to expose.
	 */
	public void init(Provider provider);
	
  /**
   * Accesses the security manager associated with this portlet.
   * @return a PortletSecurityManager.
   */
  public PortletSecurityManager getSecurityManager ();

  public PortletPersonalizationManager getPersonalizationManager ();

  public PortletRenderer getRenderer();

  public Provider getProvider ();

  /**
   * Bundles are looked up per locale, as are the name, title, description and timeout message
   * below.
   */
  public ResourceBundle getResourceBundle (Locale loc);
  
  /**
   * This is set as a String through MutablePortlet.setDefaultLocale.
   */
  public Locale getDefaultLocale();
  
  ///////////////////////////////////////////////////
  // Metadata called from the provider framework
  
  /**
   * This method returns portlet properties that can be presented to the user
   * in a localized fashion.  The name of the Portlet is defined in the portlet
   * metadata repository.
   * @param locale the language that will be rendered.
   */
  public String getName (Locale locale);
  /**
   * The id is a long here, while MutablePortlet.setId takes a String.
   */
  public long getId ();
  
  /**
   * Provides a <b>concise</b> description of this portlet.  This is used in
   * informational messages within the system.  It must be localized appropriate
   * for the locale.
   * @param locale the language in which the content will be rendered.
   */
  public String getTitle (Locale locale);
  public String getDescription (Locale locale);	
  
  /**
   * The container will request the parameters of it's ContentProvider.
   */
  public PortletParameter[] getInputParameters();
  
  /**
   * This metadata property specifies the MIME type that the content generating
   * code is capable of producing.  ie.  This method returns "text/xml",
   * "text/html", "text/wml", "text/vxml", or whatever else.
   * @return the accept type property of the portlet.
   */
  public String[] getAcceptContentTypes ();
  
  /**
   * This is an int here, while MutablePortlet.setTimeout takes a String.
   */
  public int getTimeout ();
  
  /**
   * Sometimes, a portlet will not complete in the allocated time where certain
   * information is lost.  An example may be a living XML document that is altered
   * via updates but has no persistent identification so the updates can be applied
   * later.  If the portlet provides a partial rendering, it may include redundant
   * information and present the user with an opportunity to review and correct the
   * missing information.
   * @returns the string that should be presented to the user to advise of a timeout
   * condition.
   */
  public String getTimeoutMessage (Locale locale);
  
  /**
   * @return true if this portlet has a customization form associated withit.
   */
  public boolean hasShowEdit();
  
  /**
   * @return true if the customization form should be available when not logged
   * in.
   */
  public boolean getShowEditToPublic();
  
  /**
   * @return true if this portlet has defaults.  This is typically the same
   * value as hasShowEdit.
   */
  public boolean hasShowEditDefault ();
 
  /**
   * These flags are all set as strings through MutablePortlet.
   */
  public boolean hasShowPreview();
   
  public boolean hasShowDetails();
  
  public boolean hasHelp(); //  need-help access on the UI

  public boolean hasAbout();  
}
