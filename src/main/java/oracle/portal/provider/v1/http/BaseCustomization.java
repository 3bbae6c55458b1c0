/*
 * Keeps one customized portlet title, seeded in init from the portlet's title for the reference's
 * locale; the locale-taking accessors ignore their locale and share that same field, so one title
 * serves every locale.
 */
package oracle.portal.provider.v1.http;

import java.io.Serializable;
import java.util.Locale;

import oracle.portal.provider.v1.CustomizationObject;
import oracle.portal.provider.v1.PortletReference;

/**
 * Default implementation of the Customization object.  This
 * can be extended to add more functionality.
 */
public class BaseCustomization implements Serializable,
CustomizationObject
{
  private String mTitle;

  public void init (PortletReference reference)
  {
	  // Initialize the title from the portlet.
	  try
	  {
		  mTitle = reference.getPortlet().getTitle(reference.getLocale());
		  if (mTitle == null)
		  {
			  // A null portlet title becomes an empty string, so a successful init never leaves
			  // the title null.
			  mTitle = "";
		  }
	  }
	  catch (Exception e)
	  {
		  // On failure the error is only logged and the title keeps its previous value.
		  reference.getProvider().log(
			  "BaseCustomization.init failed:  unable to create Title.  " +
			  e.getMessage());
	  }
  }

  public void init (PortletReference reference, Class parameterType) {
    init (reference);
  }

  public String getTitle ()
  {
    return mTitle;
  }

  public void setTitle (String title)
  {
    mTitle = title;
  }

  public String getTitle (Locale locale)
  {
   return getTitle();
  }

  public void setTitle (String title, Locale locale)
  {
    setTitle(title);
  }
}
