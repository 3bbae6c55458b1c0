/*
 * Supplies four error texts for bad render modes and type parameters, each as a plain message and
 * a name variant.
 */
package oracle.portal.provider.v1.resource;

import java.util.ListResourceBundle;

public class ProviderExceptionBundle extends ListResourceBundle
{
	protected static final String INVALID_RENDER_MODE = "InvalidRenderMode";
	/**
	 * Name variants end in a colon and space so the offending name can be appended.
	 */
	protected static final String INVALID_RENDER_MODE_NAME = "InvalidRenderModeName";
	protected static final String INVALID_TYPE_PARAMETER = "InvalidParameterType";
	protected static final String INVALID_TYPE_PARAMETER_NAME = "InvalidParameterTypeName";

	public Object[][] getContents()
	{
		return contents;
	}

	private static final Object[][] contents =
	{
		{INVALID_RENDER_MODE, "Invalid render mode parameter."},
		{INVALID_RENDER_MODE_NAME, "Invalid render mode name: "},
		{INVALID_TYPE_PARAMETER, "Invalid type parameter."},
		{INVALID_TYPE_PARAMETER_NAME, "Invalid type parameter name: "}
	};
}
