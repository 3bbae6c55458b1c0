package oracle.portal.provider.v1;

/**
 * A <code>PortletSecurityManager</code> checks access to
 * portlet interfaces and implementations.
 */

public interface PortletSecurityManager
{
    public boolean hasAccess(Portlet portlet,
                             ProviderUser user);

    /**
     * Unlike the Portlet overload, this one may throw PortletNotFoundException, which callers must
     * handle.
     */
    public boolean hasAccess(PortletReference pref,
                             ProviderUser user)
        throws PortletNotFoundException;
}
