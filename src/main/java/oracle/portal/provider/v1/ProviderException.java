package oracle.portal.provider.v1;

/**
 * The ProviderException class is intended to be the base class for any
 * Exceptions thrown by the Provider interface.
 */

public class ProviderException extends ContainerException {    
   
    /**
     * No-message form; the other two constructors pass a message or a wrapped cause on to
     * ContainerException.
     */
    public ProviderException()  {
    }

    public ProviderException(String msg) {
	super(msg);
    }

    public ProviderException(Throwable t) {
	super(t);
    }
}
