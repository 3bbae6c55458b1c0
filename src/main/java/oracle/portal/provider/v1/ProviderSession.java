package oracle.portal.provider.v1;

import java.util.Enumeration;

/**
 * Provider session object
 */

public interface ProviderSession 
{
    /**
     * @return When this session was created, in milliseconds since midnight 
     * January 1, 1970 GMT.
     */

    public long getCreationTime();

    /**
     * @return The Provider assigned ID for this session. This ID must be
     *   unique for this Provider and must remain unchanged for the life of this
     *   session.
     */

    public String getId();

    /**
     * @return The last time the client sent a request associated with this
     *   session, as the number of milliseconds since midnight January 1,
     *   1970 GMT, and marked by the time the container received the request.
     */

    public long getLastAccessedTime();
    
    /**
     * Returns the maximum time interval, in seconds, that the portal server
     * will keep this session open between client accesses. After this 
     * interval, the container must mark the session as invalid.
     *
     * @return An integer specifying the number of seconds this session 
     *   remains open between client requests.
     */
    
    public int getMaxInactiveInterval();

    /**
     * Returns the object bound with the specified name in this session, or 
     * null if no object is bound under the name.
     *
     * @param name a string specifying the name of the object.
     *
     * @return The object with the specified name.
     */
    
    public Object getAttribute(String name);
    
    /**
     * Returns the object bound with the specified name in this session, or
     * null if no object is bound under the name.
     *
     * @param name a string specifying the name of the object.
     *
     * @return The object with the specified name.
     */

    public Object getValue(String name);

    /**
     * Returns an Enumeration of String objects containing the names of all 
     * the objects bound to this session.
     *
     * @return an Enumeration of String objects specifying the names of all
     *    the objects bound to this session.
     */
    
    public Enumeration getAttributeNames();

    /**
     * Returns an array of String objects containing the names of all the
     * objects bound to this session.
     *
     * @return an array of String objects specifying the names of all the
     *    objects bound this session.
     */
    
    public String[ ] getValueNames();

    /**
     * Binds an object to this session, using the name specified. If an object
     * of the same name is already bound to the session, the object is 
     * replaced.
     *
     * @param name The name to which the object is bound. This cannot be null.
     * @param value The object to be bound.
     */
    public void setAttribute(String name, Object value);

    /**
     * Binds an object to this session, using the name specified. If an object
     * of the same name is already bound to the session, the object is 
     * replaced.
     *
     * @param name The name to which the object is bound. This cannot be null.
     * @param value The object to be bound.
     */
    public void putValue(String name, Object value);

    /**
     * Removes the object bound with the specified name from this session.
     *
     * @param name The name of the object to remove from this session.
     */
    
    public void removeAttribute(String name);

    /**
     * Removes the object bound with the specified name from this session.
     *
     * @param name The name of the object to remove from this session.
     */
    
    public void removeValue(String name);

    /**
     * Invalidates this session and unbinds any objects bound to it.
     */
    
    public void invalidate();

    /**
     * @return True if the client does not yet know about the session or if the
     *   client chooses not to join the session.
     */
    
    public boolean isNew();
};
