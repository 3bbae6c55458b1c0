package oracle.portal.provider.v1;

/**
 * This is the main interface that each Provider should implement
 */

public interface Provider 
{
    /**
     * This is the method that needs to contain the provider init code, now
     * that a ProviderLog and ID are available.
     */

    public void init (long providerId, ProviderLog log) 
	throws ProviderException;
    
    /**
     * @return The ProviderID for this Provider instance. This will be
     *         correctly set to the ProviderID allocated to this Provider by
     *         the portal server at the time this method is called. Thus, the
     *         ProviderID cannot be obtained before this Provider registers
     *         itself with the portal server.
     */	

    public long getProviderId();
    
    /**
     * @return The repository path for this Provider instance. This will be
     *         correctly set to the Provider path in the portal repository
     *         that was allocated to this provider. Thus the provider path
     *         cannot be obtained before this Provider registers itself with
     *         the portal server.
     */
    public String getProviderRepositoryPath ();

    /**
     * @return The ProviderSubscriber for this Provider instance. This will be
     *         correctly set to the ProviderSubscriber allocated to this
     *         Provider by the portal server at registration time. Thus, the
     *         ProviderSubscriber cannot be obtained before this Provider
     *         registers itself with the portal server.
     */	    
    public ProviderSubscriber getSubscriber ();

    /**
     * @return version number of provider interface implemented
     */
    public int getVersion();

    /**
     * The provider should perform any registration functions it needs when this
     * method is called, and return a new ProviderSubscriber to the portal server
     *
     * @param id The desired unique ID for this Provider
     * @param encryptionKey The encryption key for this Provider
     *
     * @throws ProviderException if duplicate provider ID or other exceptions occur
     *
     * @return A ProviderSubscriber that represents this external provider's 
     *   relationship to the portal server.
     */
    public ProviderSubscriber register(String id, String encryptionKey) 
	throws ProviderException;
    
    
    /**
     * This method should perform any deregistration functions as performed by register
     */

    public void deregister() throws ProviderException;

    /**
    * Establishes and initializes the Provider-side of a session for the given 
     * authenticated portal user. 
     *
     * @param user The portal user for whom this session exists. 
     * @param principal The external principal of the user.
     *
     * @return {ProviderSession, String} in that order
     *
     * @throws ProviderException
     */
    
    public Object [ ] initSession(ProviderUser user, 
				  ExternalPrincipal principal) 
	throws ProviderException;

    /**
    * Establishes and initializes the Provider-side of a session for the given 
     * authenticated portal user. 
     *
     * @param user The portal user for whom this session exists. 
     *
     * @return {ProviderSession, String} in that order
     *
     * @throws ProviderException
     */
    
    public Object [ ] initSession(ProviderUser user) throws ProviderException;

    /**
     * Obtain the specified portlets of the provider.
     *
     * @return Portlet[] An array of portlets.
     *
     * @throws ProviderException
     */
    
    public Portlet [ ] getPortlets(int start, 
				   int count, 
				   boolean randomAccess, 
				   ProviderUser user) 
	throws ProviderException;

    /**
     * Looks up one portlet by its numeric ID for the given user. getPortlets instead returns a
     * range chosen by start and count. Failures surface as ProviderException.
     */
    public Portlet getPortlet(long portletId, ProviderUser user) 
	throws ProviderException;

    /**
     * Log a message to the provider log file
     * @param message The message to log.
     */

    public void log(String message);

    /**
     * Log a message and an exception stack trace to the provider log file
     * @param message The message to log.
     * @param t       A Throwable to print the stack trace for.
     */

    public void log(String message, Throwable t);

}
