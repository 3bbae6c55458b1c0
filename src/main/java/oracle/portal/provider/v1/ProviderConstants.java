package oracle.portal.provider.v1;

/**
 * Internal Provider constants
 */

public interface ProviderConstants
{

    /**
     * These servlet context attributes are passed to the init method of any
     * registered servlets
     */

  public static final String PROVIDER_ID = "oracle.portal.PROVIDER_ID";
  /**
   * Key for the provider's log; PROVIDER_ID above is the key for its ID.
   */
  public static final String PROVIDER_LOG = "oracle.portal.PROVIDER_LOG";

}
