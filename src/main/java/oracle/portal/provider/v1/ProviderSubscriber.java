package oracle.portal.provider.v1;

/**
 * Provider subscriber object that represents the relationship to the portal
 * server.
 * This object is intended to have this information replaced or augmented at
 * registration time.
 */

public class ProviderSubscriber
{
    private String mId; // unique subscriber id
    private String mEncryptionKey; // Subscriber's encryption key
        
    /**
     * Both fields stay null until set; registration may fill in or replace them later.
     */
    public ProviderSubscriber() {  }

    /**
     * Values are stored as given, with no null checks.
     */
    public ProviderSubscriber(String id, String encryptionKey) 
    {
	mId             = id;
	mEncryptionKey  = encryptionKey;
    } 
    

    public String getId ()
    {
	return mId;
    }

    public void setId (String id)
    {
	mId = id;
    }

    public String getEncryptionKey ()
    {
	return mEncryptionKey;
    }
    
    public void setEncryptionKey (String encryptionKey)
    {
	mEncryptionKey = encryptionKey;
    }
}
