package oracle.portal.provider.v1;

import java.util.Locale;

/**
 * Contains a reference to a <code>Portlet</code>: the provider, the portlet, the instance
 * name, the user customization and the locales for this reference.
 *
 */
public class PortletReference
{
    /**
     * These fields are assigned only in the constructor and have no setters, so a reference keeps
     * the same values for its lifetime.
     */
    private Provider mProvider;
    private Portlet mPortlet;
    private String mInstanceName;
    private ProviderUser mCustomization;
    private Locale mLocale;
    private Locale mDefaultLocale;
    private boolean mTranslateDefaultCustomizations;

    /**
     * Creates a Reference given the Provider and Portlet, locale, and it's instance name
     *
     * @param provider the Provider
     * @param portlet the Portlet
     * @param instance the instance name
     * @param customization the customization
     * @param locale	the locale
     * @param defaultLocale the defaultLocale
     * @param translateDefaultCustomizations whether or not default customizations should be translated
     */
    public PortletReference(Provider provider, Portlet portlet, String instance,
                            ProviderUser customization, Locale locale, Locale defaultLocale,
			    boolean translateDefaultCustomizations) 
    {
        mInstanceName = instance;
        mCustomization = customization;
        mPortlet = portlet;
        mProvider = provider;

	// Determine the locale to use
	if (locale != null) {
	    // The locale falls back in order: the given locale, then defaultLocale, then the portlet's
	    // default. The portlet is only consulted when both are null, and must then be non-null.
	    mLocale = locale;
	} else if (defaultLocale != null) {
	    // Fall back to the defaultLocale
	    mLocale = defaultLocale;
	} else {
	    // If nothing has provided a locale, use the default locale of the portlet
	    mLocale = portlet.getDefaultLocale();
	}

	// Determine the default locale
	if (defaultLocale != null) {
	    // The locale argument never feeds mDefaultLocale. With locale "de" and defaultLocale null,
	    // mLocale is "de" and mDefaultLocale is the portlet's default.
	    mDefaultLocale = defaultLocale;
	} else {
	    // If nothing has provided a defaultLocale, use the default locale of the portlet
	    mDefaultLocale = portlet.getDefaultLocale();
	}

	mTranslateDefaultCustomizations = translateDefaultCustomizations;
    }

    /**
     * Get the Provider this reference represents
     *
     * @return the provider this reference represents
     */
    public Provider getProvider() 
    {
        return mProvider;
    }

    /**
     * Get the id of the Provider this reference represents
     *
     * @return the provider id this reference represents
     */
    public long getProviderId() 
    {
        // Throws NullPointerException if the provider given to the constructor was null; toString
        // depends on this too.
        return mProvider.getProviderId();
    }

    /**
     * Get the <code>Portlet</code> being represented by this reference
     *
     * @return the portlet being represented
     */
    public Portlet getPortlet() {
        return mPortlet;
    }

    /**
     * Get the id of the Portlet this reference represents
     *
     * @return the portlet if this reference represents
     */
    public long getPortletId() 
    {
        return mPortlet.getId();
    }

    /**
     * Get the name of the instance this reference represents
     *
     * @return the name of the instance this portlet reference represents
     */
    public String getName() {
        return mInstanceName;
    }

    /**
     * Get the customization this reference represents
     *
     * @return the customization this portlet reference represents
     */
    public ProviderUser getUserCustomization() 
    {
        return mCustomization;
    }

    /**
     * Get the locale this reference represents
     *
     * @return the locale this this portlet reference represents
     */
    public Locale getLocale()
    {
        return mLocale;	
    }
    
    /**
     * Get the default locale this reference represents
     *
     * @return the default locale
     */
    public Locale getDefaultLocale()
    {
        return mDefaultLocale;
    }

    /**
     * Get whether or not the portlet should try to translate default customizations
     *
     * @return whether or not the portlet should try to translate default customizations
     */
    public boolean translateDefaultCustomizations()
    {
        return mTranslateDefaultCustomizations;
    }

    /**
     * Whether this reference points to a default portlet (i.e. not customized for any user)
     *
     * @return true if this is a reference to a default, false if this is a reference to a
     * customized portlet
     */
    public boolean isDefault() {

        // A reference is a default exactly when it has no user customization.
        if (this.mCustomization != null)
            return false;
        return true;
    }

    /**
     * Whether this reference is language-dependent.  We consider the reference language
     * dependent if it is both a default reference and the default locale of the page does not
     * match the actual locale of the page.
     *
     * @return true if this is a default and its page locale does not match its actual locale
     */
    public boolean isLanguageDefault() {
        if (this.isDefault()) {
            // Both locales must be set and differ. A default reference with locale fr and default
            // locale en gives true; en and en, or a null on either side, gives false.
            if (mLocale != null && mDefaultLocale != null 
		&& !mLocale.equals(mDefaultLocale)) 
	    {
                return true;
            }
            else 
	    {
                return false;
            }
        }
        else 
	{
            return false;
        }
    }

    /**
     * Output as a String representation of this object.
     *
     * @return the String represenation
     */
    public String toString() {

        // Example: provider 3, portlet 12, instance "main" gives "3.12.main". A customization
        // named "u1" makes it "3.12.main.u1".
        if (this.mCustomization == null)
            return (getProviderId() + "." + getPortletId() + "." +(getName()));

        return (getProviderId() + "." + getPortletId() + "." +getName() + "." + (getUserCustomization()).getName());
    }
}
