/*
 * Maps five message keys to default English error texts for loading and starting a provider class,
 * served through ListResourceBundle, which builds its lookup table from getContents.
 */
package oracle.portal.provider.v1.http.resource;

import java.util.ListResourceBundle;

public class HttpProviderExceptionBundle extends ListResourceBundle
{
	static final String CLASS_UNSPECIFIED = "ClassUnspecified";
	static final String CLASS_NOT_FOUND = "ClassNotFound";
	static final String PROVIDER_CREATE_ERROR = "ProviderCreateError";
	static final String PROVIDER_INIT_ERROR = "ProviderInitError";
	static final String PROVIDER_INIT_CUSTOMPARAM_ERROR = "ProviderInitCustomParamError";

	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Texts ending in a colon and space expect the caller to append a detail such as a class name.
	 */
	static final Object[][] contents =
	{
		{CLASS_UNSPECIFIED, "No Provider class defined via this servlet's initArgs."},
		{CLASS_NOT_FOUND, "Unable to load Provider class: "},
		{PROVIDER_CREATE_ERROR, "Unable to create new provider instance: "},
		{PROVIDER_INIT_ERROR, "Unable to initialize new provider instance: "},
		{PROVIDER_INIT_CUSTOMPARAM_ERROR, "Unable to initialize customParamType."}
	};
}
