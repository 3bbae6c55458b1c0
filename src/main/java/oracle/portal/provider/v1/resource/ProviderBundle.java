/*
 * Base label bundle for provider screens. The _de, _fr and _ja variants define only three of its
 * eight keys, so when they are loaded through ResourceBundle.getBundle the remaining labels fall
 * back to these English texts.
 */
package oracle.portal.provider.v1.resource;

import java.util.ListResourceBundle;

public class ProviderBundle  extends ListResourceBundle
{
	public static final String CUSTOMIZE_LABEL = "CustomizeLabel";
	public static final String ABOUT_LABEL = "AboutLabel";
	public static final String HELP_LABEL = "HelpLabel";
	public static final String GENERAL_LABEL = "GeneralLabel";
	public static final String APPLY_LABEL = "ApplyLabel";
	public static final String OK_LABEL = "OkLabel";
	public static final String CANCEL_LABEL = "CancelLabel";
	public static final String CLOSE_LABEL = "CloseLabel";

	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Row order does not affect lookup; the general label shows as Information.
	 */
	private static final Object[][] contents =
	{
		{CUSTOMIZE_LABEL,            "Customize"},
		{ABOUT_LABEL,                "About"},
		{HELP_LABEL,                 "Help"},
		{APPLY_LABEL,                "Apply"},
		{GENERAL_LABEL,        		 "Information"},
		{OK_LABEL,         			 "OK"},
		{CANCEL_LABEL,               "Cancel"},
		{CLOSE_LABEL,                "Close"}
	};
}
