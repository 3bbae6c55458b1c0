/*
 * Provider exception that carries one boolean flag; its three constructors pass a message or cause
 * straight to ProviderException.
 */
package oracle.portal.provider.v1;

public class ExternalAuthenticationException extends ProviderException
{
  public ExternalAuthenticationException()
  {
    super();
  }

  public ExternalAuthenticationException(String s)
  {
    super(s);
  }

  public ExternalAuthenticationException(Throwable cause)
  {
    super(cause);
  }

  public void setCallShow(boolean aBool)
  {
    mCallShow = aBool;
  }

  public boolean getCallShow()
  {
    return mCallShow;
  }
  /**
   * Every constructor leaves this false, so it is true only after setCallShow(true).
   */
  private boolean mCallShow = false;
}
