package oracle.portal.provider.v1;

/**
 * An interface provided to each Provider object and its peers at init time.
 * This interface contains methods to log to a common log file
 * associated with that provider.
 */

public interface ProviderLog 
{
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
