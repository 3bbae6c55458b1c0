/*
 * Checked error for pool configuration and lookup failures; extending ContainerException lets
 * callers handling that type catch it too.
 */
package oracle.portal.utils.v1;

import oracle.portal.provider.v1.ContainerException;

public class ConnectionManagerException extends oracle.portal.provider.v1.ContainerException
{
    public ConnectionManagerException()
    {
        super();
    }

    public ConnectionManagerException (String message)
    {
        super(message);
    }

    public ConnectionManagerException(Throwable t)
    {
        super(t);
    }
}
