package oracle.portal.provider.v1;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Base class for exceptions which must wrap other exceptions but which may also contain information indicating the
 * specific reason for the wrapped exception being thrown.
 */
public class ContainerException extends Exception {

    /**
     * Creates a new ContainerException
     */
    public ContainerException() {
        super();
    }
    /**
     * Creates a new ContainerException with given message
     *
     * @param           s      string containing the message
     */
    public ContainerException(String s) {
        super(s);
    }
    /**
     * Creates a new ContainerException with given Throwable
     *
     * @param           t      Throwable containing the original exception
     */
    public ContainerException(Throwable t) {
        // The throwable is kept only in t and is not passed to super, so getCause() returns null.
        // Every override below defers to t whenever it is set.
        this.t = t;
    }

    /**
     * Gets the localized message from the Throwable
     * @return the localized message
    **/
    
    public String getLocalizedMessage() {
        if (t != null){
            return t.getLocalizedMessage();
        }else{
            return super.getLocalizedMessage();
        }
    }
    
    /**
     * Gets the exception's message
     * @return the exception's message
    **/
 
    public String getMessage() {
        if (t != null){
            return t.getMessage();
        }else{
            return super.getMessage();
        }
    }
    
    /**
     * Gets the exception's string
     * @return the exception's string
    **/
    public String toString() {
        if (t != null){
            // When wrapping, the text names the wrapped exception's class, not ContainerException.
            return t.toString();
        }else{
            return super.toString();
        }

    }
    
    /**
     * Get stack trace of exception
    **/
    public void printStackTrace() {
        if (t != null){
            t.printStackTrace();
        }else{
            super.printStackTrace();
        }
    }
    
     /**
      * Get stack trace of exception
      * @param s PrintStream to print stack info on
     **/
    public void printStackTrace(PrintStream s) {
        if (t != null){
            t.printStackTrace(s);
        }else{
            super.printStackTrace(s);
        }
    }

    /**
     * Get stack trace of exception
     * @param pw PrintWriter to print stack info on
    **/
    public void printStackTrace(PrintWriter pw) {
        if (t != null){
            t.printStackTrace(pw);
        }else{
            super.printStackTrace(pw);
        }
    }
    
    /**
     * Throwable's constructor calls this before t is assigned, so during construction t is null
     * and the superclass trace is filled. Later calls refill the wrapped throwable's trace, not
     * this one's.
     */
    public Throwable fillInStackTrace() {
        if (t != null){
            return t.fillInStackTrace();
        }else{
            return super.fillInStackTrace();
        }
    }
    // previously specified throwable
    private Throwable t;
}
