package oracle.portal.provider.v1.http;

import oracle.portal.provider.v1.FilePersonalizationManager;

/**
 * Personalization manager for HTTP portlets that stores portlet
 * customizations in a file, as provided by FilePersonalizationManager.
 */
public class DefaultPortletPersonalizationManager
extends FilePersonalizationManager
{
}
