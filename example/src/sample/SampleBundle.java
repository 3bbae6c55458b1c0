package sample;

import java.util.ListResourceBundle;

/** Name, title and texts of the example's Java portlet. */
public class SampleBundle extends ListResourceBundle
{
  protected Object[][] getContents()
  {
    return new Object[][] {
      { "PortletName", "Java" },
      { "PortletTitle", "Java portlet" },
      { "PortletDescription", "Written by a Java method." },
      { "PortletTimeoutMsg", "Java portlet timed out" } };
  }
}
