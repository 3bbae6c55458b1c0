/*
 * Writes a provider.xml into a fresh temporary folder and initializes a DefaultProvider from it
 * through a ServletProviderContext. It then checks the id, container renderer, portlets, page
 * renderers and access filtering that result. A second test checks several things about how
 * provider.xml is read. A file without the providerDefinition instruction still loads, and an
 * xml-stylesheet instruction transforms the file before it is read, whether its href is absolute
 * or relative. A providerDefinition version above 2.0 is refused with a ContainerException.
 */
package oracle.portal.provider.v1.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import oracle.portal.provider.v1.ContainerException;
import oracle.portal.provider.v1.ContainerRenderer306;
import oracle.portal.provider.v1.DefaultSecurityManager;
import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.RenderManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultProviderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /**
   * Two portlets that differ in security level and show page: Open is public with show.html, and
   * Closed is strong with show.jsp; the tests expect a FileRenderer for the .html page and a
   * JspRenderer for the .jsp one.
   */
  static final String PROVIDER_XML =
    "<?providerDefinition version=\"2.0\"?>\n" +
    "<provider class=\"oracle.portal.provider.v1.http.DefaultProvider\">\n" +
    "  <containerRenderer class=\"oracle.portal.provider.v1.ContainerRenderer306\"/>\n" +
    "  <portlet class=\"oracle.portal.provider.v1.http.DefaultPortlet\">\n" +
    "    <id>1</id>\n" +
    "    <name>Open</name>\n" +
    "    <securityManager class=\"oracle.portal.provider.v1.DefaultSecurityManager\">\n" +
    "      <securityLevel>public</securityLevel>\n" +
    "    </securityManager>\n" +
    "    <renderer class=\"oracle.portal.provider.v1.RenderManager\">\n" +
    "      <appPath>/htdocs</appPath>\n" +
    "      <appRoot>/tmp</appRoot>\n" +
    "      <showPage>show.html</showPage>\n" +
    "    </renderer>\n" +
    "  </portlet>\n" +
    "  <portlet class=\"oracle.portal.provider.v1.http.DefaultPortlet\">\n" +
    "    <id>2</id>\n" +
    "    <name>Closed</name>\n" +
    "    <securityManager class=\"oracle.portal.provider.v1.DefaultSecurityManager\">\n" +
    "      <securityLevel>strong</securityLevel>\n" +
    "    </securityManager>\n" +
    "    <renderer class=\"oracle.portal.provider.v1.RenderManager\">\n" +
    "      <appPath>/htdocs</appPath>\n" +
    "      <appRoot>/tmp</appRoot>\n" +
    "      <showPage>show.jsp</showPage>\n" +
    "    </renderer>\n" +
    "  </portlet>\n" +
    "</provider>\n";

  /** A servlet configuration holding only provider_root. */
  static ServletConfig config(final String providerRoot)
  {
    return new ServletConfig()
    {
      public String getServletName() { return "provider"; }
      public ServletContext getServletContext() { return null; }
      public String getInitParameter(String name)
      {
        // Answers only provider_root; every other name gives null.
        return "provider_root".equals(name) ? providerRoot : null;
      }
      public Enumeration getInitParameterNames()
      {
        return Collections.enumeration(Collections.singleton("provider_root"));
      }
    };
  }

  /** A provider initialized as HttpProvider does it, from the given provider.xml put in root. */
  static DefaultProvider load(File root, String xml, long id) throws Exception
  {
    // Overwrites any provider.xml already in root; load(String) passes a new folder on each call,
    // so providers never share a file.
    Files.write(new File(root, "provider.xml").toPath(), xml.getBytes("UTF-8"));
    ServletProviderContext context = new ServletProviderContext(config(root.getPath()));
    // Passed as a Long because init reads the id only from a Long and otherwise leaves it at 0.
    context.putParameter("oracle.portal.PROVIDER_ID", Long.valueOf(id));
    DefaultProvider provider = new DefaultProvider();
    provider.init(context);
    return provider;
  }

  private DefaultProvider load(String xml) throws Exception
  {
    // 42 is the id that initBuildsThePortletsOfProviderXml asserts.
    return load(mFolder.newFolder(), xml, 42);
  }

  @Test
  public void initBuildsThePortletsOfProviderXml() throws Exception
  {
    DefaultProvider provider = load(PROVIDER_XML);

    assertEquals(42, provider.getProviderId());
    assertTrue(provider.getContainerRenderer() instanceof ContainerRenderer306);
    // A count of 0 asks for all portlets, and byUser false skips the access checks, so the null
    // user is never consulted.
    Portlet[] portlets = provider.getPortlets(0, 0, false, null);
    assertEquals(2, portlets.length);
    assertEquals("Open", portlets[0].getName(null));
    assertEquals("Closed", portlets[1].getName(null));
    assertTrue(portlets[1].getSecurityManager() instanceof DefaultSecurityManager);
    RenderManager renderer = (RenderManager) portlets[0].getRenderer();
    assertTrue(renderer.getShowPage("text/html") instanceof FileRenderer);
    assertTrue(((RenderManager) portlets[1].getRenderer()).getShowPage("text/html") instanceof JspRenderer);

    // At authentication level 0, each portlet's security manager lets the public portlet through
    // and hides the strong one.
    ServletProviderUser publicUser = new ServletProviderUser("guest")
    {
      public int getAuthenticationLevel() { return 0; }
    };
    // getPortlet returns null for a portlet that exists but is denied, the same as for an unknown
    // id.
    assertSame(portlets[0], provider.getPortlet(1, publicUser));
    assertNull(provider.getPortlet(2, publicUser));
    // Only Open passes the byUser filter.
    assertEquals(1, provider.getPortlets(0, 0, true, publicUser).length);
  }

  @Test
  public void providerXmlIsUpgradedOrTransformedBeforeItIsRead() throws Exception
  {
    // Drops the first line, the providerDefinition instruction, to show that the file loads
    // without it.
    String body = PROVIDER_XML.substring(PROVIDER_XML.indexOf('\n') + 1);
    assertEquals("Open", load(body).getPortlets(0, 0, false, null)[0].getName(null));

    File xsl = mFolder.newFile("rename=1.xsl");
    // An identity transform that copies every node and changes only a name element whose text is
    // Open.
    Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +
      "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>" +
      "<xsl:template match=\"name[.='Open']\"><name>Renamed</name></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
    // Puts the stylesheet instruction first, with the stylesheet's absolute file URI as its href.
    String styled = "<?xml-stylesheet type=\"text/xsl\" href=\"" + xsl.toURI() + "\"?>\n" + body;
    assertEquals("Renamed", load(styled).getPortlets(0, 0, false, null)[0].getName(null));
    // A relative href is read from the folder of provider.xml.
    String relative = styled.replace(xsl.toURI().toString(), "../" + xsl.getName());
    // The stylesheet is in mFolder, while each load writes provider.xml into a new subfolder of
    // it, so ../ reaches the stylesheet.
    assertEquals("Renamed", load(relative).getPortlets(0, 0, false, null)[0].getName(null));

    try
    {
      // init turns the refusal into a ContainerException that keeps the message naming the highest
      // accepted version.
      load(PROVIDER_XML.replace("version=\"2.0\"", "version=\"3.0\""));
      fail("version 3.0");
    }
    catch (ContainerException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("providerDefinition version above \"2.0\""));
    }
  }
}
