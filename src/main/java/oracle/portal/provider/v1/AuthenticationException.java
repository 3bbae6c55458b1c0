package oracle.portal.provider.v1;

/**
 * Thrown when user could not be authenticated by Provider
 * and reauthentication is required
 */
public class AuthenticationException extends ExternalAuthenticationException {
  /**
   * Creates a new authentication error
   */
  public AuthenticationException() {
    super();
  }

  /**
   * Creates a new authentication error with given message
   *
   * @param           s      string containing the message
   */
  public AuthenticationException(String s) {
    super(s);
  }

  /**
   * Creates a new authentication error with given Throwable
   *
   * @param           t      Throwable containing the original exception
   */
  public AuthenticationException(Throwable t) {
    // All three constructors only delegate, so catching ExternalAuthenticationException also
    // catches this exception.
    super(t);
  }

}
