package oracle.portal.provider.v1.http;

import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;

/**
 * A renderer object to use when a JspRenderer should cache
 * the generated content.  This object will call abstract methods
 * to determine whether the cached version should still be used,
 * and to obtain a new version string if the cache should be refreshed
 */
public abstract class  JspValidateRenderer extends JspRenderer
{
	
    /**
     * Sets the response to the portlet
     */
    public boolean prepareResponse(PortletRenderRequest request)
                throws PortletException, PortletNotFoundException
    {
        // The cache check runs only when the superclass asks for new content. A false from it is
        // passed straight through.
        if(super.prepareResponse(request))
        {
		          // Default cache level when nothing is cached yet
		          int whichLevel = HttpProvider.USER_LEVEL;
          // See if something is in cache right now
          String lastCachedVersion = 
              HttpPortletRendererUtil.getCachedVersion(request);
          // A null version means nothing is cached yet, so the level stays at 1.
          if(lastCachedVersion != null)
          {
              // On a cache hit the cached content is reused and false is returned, meaning no new
              // content is needed.
              if(isValid(request, lastCachedVersion))
              {
                  HttpPortletRendererUtil.useCachedVersion(request);

                  // No new content was generated because data was used from cache.
                  return false;
              }

              // Use the same level
              whichLevel = HttpPortletRendererUtil.getCachedLevel(request);
          }

          // This validation method includes new version string
          String newCachedVersion = getNewVersion(request);
          // A stale entry keeps its old level. The new version is stored before the content is
          // generated, and getNewVersion is called even when nothing was cached.
          HttpPortletRendererUtil.setCachedVersion(request, newCachedVersion, whichLevel);

          // New content should be generated because cached data is not valid.
          return true;
	          
        }
        return false;
    }

    /**
     * Returns true if the cached data can safely be used instead
     * of regenerating a new response.  The version string is a value
     * that is determined at cache time and saved so that it
     * can be used to determine whether the cache is still valid
     * before sending request to the portlet for a response.
     */
    public abstract boolean isValid(PortletRenderRequest request, String lastCachedVersion);

    /**
     * Returns the version string to be cached along with a newly
     * generated response.
     */
    public abstract String getNewVersion(PortletRenderRequest request);

	

}
