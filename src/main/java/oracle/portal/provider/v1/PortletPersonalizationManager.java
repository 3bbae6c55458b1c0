package oracle.portal.provider.v1;

import java.io.IOException;

/**
 * A manger of the personalization information for a Portlet. Access to personalization information
 * is performed through a simple interface, defined in this class. All methods on this class may
 * throw an <code>AccessControlException</code> to denote that access to the particular Portlet
 * personalization is not allowed for the caller.
 * <br><br>
 * The Portal uses the <code>PortletSecurityManager</code> to allow a Portlet Provider to manage 
 * access to a PortletPersonalizationManager. If the Portlet Provider wishes to perform more
 * specific or customized level of access, it should implement the
 * <code>PortletPersonalizationManager</code> interface to manage the personalization information.
 *
 */
public interface PortletPersonalizationManager
{

    /**
     * Prepare the personalization for general use.
     *
     * @param p The portlet this personalisation is associated with.
     */
    public void initInstance(Portlet p);

    /**
     * Initialize the personalization for the given portlet.
     *
     * @param p The portlet this personalisation is associated with.
     */
    public void init(Portlet p);

    /**
     * Prepare this personalization for deletion.
     *
     * @param p The portlet this personalisation is associated with.
     * @exception AccessControlException Thrown when caller attempts to delete the portlet, but
     * doesn't have permission to do so.
     * @exception IOException Thrown to indicate that there was a problem with deleting 
     * persistent storage this personalization may be associated with.
     */
    public void destroy(Portlet p) throws AccessControlException, IOException;

   
    /**
     * Creates a new personalization using the caller as interface to the personalization. 
     *
     * @param pref The reference to create a personalization for. 
     * @param user The user to create the reference for.
     * @exception AccessControlException Thrown when the caller has no permission to create
     * a personalization with the given reference
     * @exception IOException Thrown to indicate that there was a problem with creating the pref.
     * @exception PortletAlreadyExistsException Thrown to indicate that the portlet reference already exists,
     * and a second one can not be created.
     */
    public void create(PortletReference pref, ProviderUser user) throws PortletAlreadyExistsException, AccessControlException, IOException;

    /**
     * Creates a new personalization using the caller as interface to the personalization, initialized
     * with the given data.
     *
     * @param pref The reference to create a personalization for. 
     * @param data The default prefs file.
     * @param user The user to create the reference for.
     * @exception AccessControlException Thrown when the caller has no permission to create
     * a personalization with the given reference
     * @exception IOException Thrown to indicate that there was a problem with creating the pref.
     * @exception PortletAlreadyExistsException Thrown to indicate that the portlet reference already exists,
     * and a second one can not be created.
     */
    public void create(PortletReference pref, Object data, ProviderUser user) throws PortletAlreadyExistsException, AccessControlException, IOException;


    /** 
     * Return whether a Personalization exists for the PortletReference. 
     * 
     * @param pref The reference in question
     * @param user The user to check that that personalization exists for
     * @return True if the personalization exists, false otherwise.
     * @exception AccessControlException Thrown when the caller does not have the necessary permissions to
     * check for the existance of the personalization.
     */
    public boolean exists(PortletReference pref, ProviderUser user) throws AccessControlException;

    
    /**
     * Requests the preferences for the given reference. If the preference doesn't exist, then
     * a <code>PortletNotFoundException</code> will be thown. The object is of an undefined
     * type, and it is up to the caller to resolve the object.
     *
     * @param pref The reference to retrieve preferences for
     * @param user The user to read the personalization for.
     * @return The preferences/customization data.
     * @exception AccessControlException Thrown when the caller has no permission to read
     * the personalization for the given reference
     * @exception IOException Thrown to indicate that there was a problem with reading the pref.
     * @exception PortletNotFoundException Thrown to indicate that the portlet reference doesn't exist
     * to be read from
     */
    public Object read(PortletReference pref, ProviderUser user) throws PortletNotFoundException, AccessControlException, IOException;


    /**
     * Writes the personalization information for the given reference.
     *
     * @param pref The reference to write preferences for
     * @param data The chunk of information to be written
     * @param user The user to write the personalization for.
     * @exception IOException Thrown to indicate that there was a problem with writing customizations
     * @exception PortletNotFoundException Thrown to indicate that the portlet reference doesn't exist
     * @exception AccessControlException Thrown when the caller has no permission to read or write
     */
    public void write(PortletReference pref, Object data, ProviderUser user) throws IOException, PortletNotFoundException, AccessControlException;


    /**
     * Destroy a Personalization for a particular PortletReference
     *
     * @param pref The reference to destory a personalization for.
     * @param user The user to destroy the personalization for.
     * @exception IOException Thrown to indicate that there was a problem with purging preferences.
     * @exception PortletNotFoundException Thrown to indicate that the portlet reference doesn't exist
     * @exception AccessControlException Thrown when the caller has no permission to destroy the 
     * Personalization entries
     */
    public void destroy(PortletReference pref, ProviderUser user) throws PortletNotFoundException, AccessControlException, IOException;

    /**
     * Make a copy of a Personalization from one Reference to another.
     *
     * @param pref The reference to copy to
     * @param oldPref The reference that we should copy from
     * @param user The user to copy the personalization for.
     * @exception IOException Thrown to indicate that there was a problem with copying preferences.
     * @exception PortletNotFoundException Thrown to indicate that the portlet reference doesn't exist
     * @exception AccessControlException Thrown when the caller has no permission to copy the 
     * Personalization entries
     */
    public void copy(PortletReference pref, PortletReference oldPref, ProviderUser user) throws PortletNotFoundException, AccessControlException, IOException;

}
