/*
 * Renders portlets 1 to 4 of provider 7 through sServer.show(portletId, mode, extra parameters) or
 * through raw showPortlet queries. It checks the markup that each renderer and container renderer
 * writes, the forms of each mode, and the redirects after edit posts and events. It also covers
 * labels in the accepted language and the cache headers. Tests that overwrite a JSP page or
 * provider.xml use their own ExampleServer, so the shared one keeps its files.
 */
package oracle.portal.provider.v1.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * showPortlet through each renderer, container renderer and mode of the example.
 */
public class ShowPortletTest extends ExampleServerTest
{
  /** The body with the header before and the footer after the page's own output. */
  private static void assertWrapped(String body, String page)
  {
    // at > 0 requires output before the page; the container's opening <TABLE must come before it
    // and the closing row and table after it.
    int at = body.indexOf(page);
    assertTrue(body, at > 0);
    assertTrue(body, body.substring(0, at).contains("<TABLE"));
    assertTrue(body, body.substring(at).contains("</TD></TR>\n</TABLE>"));
  }

  @Test
  public void showModeRendersEachKindOfPageInsideTheContainer() throws Exception
  {
    String jsp = sServer.show(1, "show").mBody;
    assertWrapped(jsp, "<P>Hello jdoe, this is Hello JSP.</P>");
    assertTrue(jsp.contains("<font class=\"PortletHeaderText\">Hello JSP </font>"));
    // Portlet 1's header carries Customize, Help and About links; portlet 2 below has no
    // Customize.
    assertTrue(jsp.contains(">Customize</font>") && jsp.contains(">Help</font>") && jsp.contains(">About</font>"));
    assertTrue(jsp.contains("class=\"RegionBorder\""));

    String html = sServer.show(2, "show").mBody;
    assertWrapped(html, "<P>Static show page.</P>");
    assertFalse(html.contains(">Customize</font>"));

    assertWrapped(sServer.show(3, "show").mBody, "<P>Java portlet for jdoe, last event:");
    assertWrapped(sServer.show(4, "show").mBody, "<P>Hello from provider.xml, said a servlet.</P>");

    // With the render mode given as the number 1 rather than a mode name, portlet 2's region is
    // drawn with RegionNoBorder.
    String borderless = sServer.get("_action=showPortlet&_provider_id=7&_portlet_id=2&_render_mode=1" +
      "&_instance_name=inst1&_user=jdoe&_auth_level=10&_design_url=http://portal/design").mBody;
    assertTrue(borderless, borderless.contains("class=\"RegionNoBorder\""));
  }

  @Test
  public void eachContainerRendererDrawsItsOwnHeader() throws Exception
  {
    // Portlets 1, 3 and 2 use different container renderers, each told apart by a piece of markup
    // only it writes.
    String standard = sServer.show(1, "show").mBody;
    assertTrue(standard, standard.contains("class=\"LeftCurve\""));
    String moc = sServer.show(3, "show").mBody;
    assertTrue(moc, moc.contains("<TD align=\"RIGHT\" class=\"PageColor\""));
    assertTrue(moc.contains("<font class=\"PortletHeaderText\">Java portlet </font>"));
    String form306 = sServer.show(2, "help").mBody;
    assertTrue(form306, form306.contains("<TD VALIGN=\"TOP\"><IMG SRC=\"/images/uiwizrur.gif\"></TD>"));
    assertTrue(form306, form306.contains("<IMG SRC=\"/images/red.gif\"></TD>\n</TR>\n</TABLE>\n</TD></TR>\n"));
  }

  @Test
  public void everyModeReachesItsPage() throws Exception
  {
    for (String mode : new String[] { "edit", "edit_defaults" })
    {
      String form = sServer.show(1, mode).mBody;
      assertTrue(form, form.contains("VALUE=\"Apply\"") && form.contains("VALUE=\"OK\"") && form.contains("VALUE=\"Cancel\""));
      // Form field names join provider id, portlet id, instance name and field: 7.1.inst1.title.
      assertTrue(form, form.contains("<INPUT TYPE=\"text\" NAME=\"7.1.inst1.title\""));
    }
    String help = sServer.show(1, "help").mBody;
    assertTrue(help, help.contains("VALUE=\"Close\"") && help.contains("<P>Help for the Hello portlet, from a JSP page.</P>"));
    String about = sServer.show(1, "about").mBody;
    assertTrue(about, about.contains("VALUE=\"Close\"") && about.contains("<P>About the Hello portlet: an HTML page.</P>"));
    assertTrue(sServer.show(1, "details").mBody.contains("<P>Hello jdoe, this is"));
    assertTrue(sServer.show(2, "details").mBody.contains("<P>Static details page.</P>"));
    assertWrapped(sServer.show(2, "preview").mBody, "<P>Static preview page.</P>");
    // Link mode returns the bare anchor with no container around it, so the whole body is
    // compared.
    assertEquals("<A HREF=\"#\">Static link page</A>\n", sServer.show(2, "link").mBody);
    // The about mode of portlet 2 shows its default page.
    assertTrue(sServer.show(2, "about").mBody.contains("<P>Static default page.</P>"));
  }

  @Test
  public void editPageSavesTheTitleAndRedirects() throws Exception
  {
    // JPDK_1=OK with a title saves it and answers 302 to the back URL.
    ExampleServer.Response ok = sServer.show(1, "edit", "JPDK_1=OK", "7.1.inst1.title=My+title");
    assertEquals(302, ok.mStatus);
    assertEquals("http://portal/back", ok.header("Location"));
    assertTrue(sServer.show(1, "show").mBody.contains("<P>Hello jdoe, this is My title.</P>"));

    // APPLY in edit_defaults saves a shared title and redirects to the page URL instead.
    ExampleServer.Response apply = sServer.show(1, "edit_defaults", "JPDK_1=APPLY", "7.1.inst1.title=Shared+title");
    assertEquals("http://portal/page", apply.header("Location"));
    String other = sServer.get("_action=showPortlet&_provider_id=7&_portlet_id=1&_render_mode=show" +
      "&_instance_name=inst1&_user=ann&_auth_level=10").mBody;
    // Another user sees the shared default, while jdoe's own title still wins for jdoe.
    assertTrue(other, other.contains("<P>Hello ann, this is Shared title.</P>"));
    assertTrue(sServer.show(1, "show").mBody.contains("this is My title."));

    // Users whose names lie outside the basic plane keep customizations of their own.
    String user = "_action=showPortlet&_provider_id=7&_portlet_id=1&_instance_name=inst1&_auth_level=10" +
      "&_back_url=http://portal/back&_user=%F0%9F%98%8";
    sServer.get(user + "0&_render_mode=edit&JPDK_1=OK&7.1.inst1.title=Smile");
    assertTrue(sServer.get(user + "0&_render_mode=show").mBody.contains("this is Smile."));
    assertTrue(sServer.get(user + "1&_render_mode=show").mBody.contains("this is Shared title."));
  }

  @Test
  public void refusedUsersAndBrokenPagesGetNoPage() throws Exception
  {
    String refused = sServer.get("_action=showPortlet&_provider_id=7&_portlet_id=2&_render_mode=show" +
      "&_instance_name=inst1&_user=guest&_auth_level=0").mBody;
    // At authentication level 0 the whole body is this HTML comment.
    assertEquals("<!-- showPortlet failed. User guest is not authorized to use this portlet. -->", refused);

    try (ExampleServer server = new ExampleServer())
    {
      // A page that throws yields status 500 rather than a partial page.
      Files.write(server.mWebapp.resolve("htdocs/sample/show.jsp"),
        "<% if (true) throw new IllegalStateException(\"broken\"); %>".getBytes(StandardCharsets.UTF_8));
      assertEquals(500, server.show(1, "show").mStatus);
    }
  }

  @Test
  public void aWriterForATypeWithACharsetKeepsThatCharset() throws Exception
  {
    try (ExampleServer server = new ExampleServer())
    {
      // Without the container around it, the page asks for the first writer.
      Path xml = server.mProviderRoot.resolve("provider.xml");
      // replaceFirst inserts renderContainer false before the first showPage element only.
      Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replaceFirst(
        "<showPage>", "<renderContainer>false</renderContainer><showPage>").getBytes(StandardCharsets.UTF_8));
      // The page asks for a writer whose content type names iso-8859-1, then prints the request's
      // encoding between brackets.
      Files.write(server.mWebapp.resolve("htdocs/sample/show.jsp"), ("<%@ page import=\"oracle.portal.provider.v1.*\" %><%" +
        " PortletRenderRequest pr = (PortletRenderRequest) request.getAttribute(\"" + HttpProvider.PORTLET_RENDER_REQUEST + "\");" +
        " pr.getWriter(\"text/html; charset=iso-8859-1\", null); %>[<%= pr.getCharacterEncoding() %>]")
        .getBytes(StandardCharsets.UTF_8));
      String page = server.show(1, "show").mBody;
      assertTrue(page, page.contains("[iso-8859-1]"));
    }
  }

  @Test
  public void labelsFollowTheAcceptedLanguage() throws Exception
  {
    String query = "_action=showPortlet&_provider_id=7&_portlet_id=1&_render_mode=show&_instance_name=l10n" +
      "&_user=jdoe&_auth_level=10&_has_title=true&_design_url=http://portal/design";
    // Same query in three languages; for the l10n instance with _has_title=true, the header labels
    // come out in the accepted language.
    assertTrue(sServer.get(query, "Accept-Language", "de").mBody.contains(">Anpassen</font>"));
    assertTrue(sServer.get(query, "Accept-Language", "fr").mBody.contains(">\u00C0 propos de</font>"));
    assertTrue(sServer.get(query, "Accept-Language", "ja").mBody.contains(">\u30d8\u30eb\u30d7</font>"));
  }

  @Test
  public void pageExpiresSetsTheExpiryHeader() throws Exception
  {
    ExampleServer.Response answer = sServer.show(2, "show");
    // Portlet 2's page sets an expiry of 5 and a cache level of USER in the response headers.
    assertEquals("5", answer.header(HttpProvider.EXPIRES_HEADER));
    assertEquals("USER", answer.header(HttpProvider.CACHE_LEVEL_HEADER));
  }

  @Test
  public void eventsRunTheirHandlerAndRedirectBack() throws Exception
  {
    // An event answers 302 back instead of a page; its handler stores the event name for the next
    // show.
    ExampleServer.Response greet = sServer.show(3, "show", "_event=greet");
    assertEquals(302, greet.mStatus);
    assertEquals("http://portal/back", greet.header("Location"));
    assertTrue(sServer.show(3, "show").mBody.contains("last event: greet</P>"));
    sServer.show(3, "show", "_event=wave");
    // An event name the handler does not know is recorded with the prefix "other: ".
    assertTrue(sServer.show(3, "show").mBody.contains("last event: other: wave</P>"));
  }
}
