/*
 * German labels for three keys. The key strings must equal those in ProviderBundle, and every
 * other label falls back to that base bundle through the parent chain.
 */
package oracle.portal.provider.v1.resource;

import java.util.ListResourceBundle;

public class ProviderBundle_de extends ListResourceBundle
{
	public static final String CUSTOMIZE_LABEL = "CustomizeLabel";
	public static final String ABOUT_LABEL = "AboutLabel";
	public static final String HELP_LABEL = "HelpLabel";


	public Object[][] getContents()
	{
		return contents;
	}

	private static final Object[][] contents =
	{
		{CUSTOMIZE_LABEL,            "Anpassen"},
		{ABOUT_LABEL,                "Info"},
		{HELP_LABEL,                 "Hilfe"}
	};
}
