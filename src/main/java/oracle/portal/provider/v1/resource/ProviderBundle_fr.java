/*
 * French labels for three keys, with every other label taken from ProviderBundle through the
 * parent chain.
 */
package oracle.portal.provider.v1.resource;

import java.util.ListResourceBundle;

public class ProviderBundle_fr extends ListResourceBundle
{
	public static final String CUSTOMIZE_LABEL = "CustomizeLabel";
	public static final String ABOUT_LABEL = "AboutLabel";
	public static final String HELP_LABEL = "HelpLabel";


	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * The about label begins with a Unicode escape for an accented capital A.
	 */
	private static final Object[][] contents =
	{
		{CUSTOMIZE_LABEL,            "personnaliser"},
		{ABOUT_LABEL,                "\u00C0 propos de"},
		{HELP_LABEL,                 "aide"}
	};
}
