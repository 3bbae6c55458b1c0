package oracle.portal.provider.v1;

/**
 *  Exception thrown when a mapping cannot be found.
 */
public class MappingNotFoundException extends ExternalAuthenticationException
{
  /**
   * Each constructor passes its argument straight to ExternalAuthenticationException.
   */
  public MappingNotFoundException()
  {
    super();
  }

  public MappingNotFoundException(String s)
  {
    super(s);
  }
  
  public MappingNotFoundException(Throwable nested)
  {
    super(nested);
  }

}
