/*
 * Drives the provider over HTTP the way a portal would: plain GETs of the test page and SOAP calls
 * through the shared sServer, each answer checked by substring or status. Tests that change
 * provider.xml, a page or the server's configuration text start their own ExampleServer in
 * try-with-resources. That keeps the shared server's files as they were started, and the private
 * server is closed even when an assertion fails. JUnit may run tests on sServer in any order, so
 * each test relies only on state it makes itself.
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
 * The portal's calls to the example provider in its running container.
 */
public class HttpProviderTest extends ExampleServerTest
{
  private static String instance(long portletId, String name)
  {
    // Builds a portletInstance element by concatenation with no escaping, so a name holding '<' or
    // '&' would give broken XML; instance(1, "i1") gives portletId 1 and instanceName i1.
    return "<portletInstance><portletId>" + portletId + "</portletId><instanceName>" + name +
      "</instanceName></portletInstance>";
  }

  @Test
  public void testPageListsPortletsAndInitParameters() throws Exception
  {
    String page = sServer.get("").mBody;
    // An empty query asks for the test page, which lists the portlet names one per line with <br>
    // between them.
    assertTrue(page, page.contains("Hello\n<br>\nStatic\n<br>\nJava\n<br>\nServlet"));
    assertTrue(page.contains("Oracle JSP: <i>detected</i>"));
    // The init parameter shows 1800000 here, a thousand times the 1800 that initSession reports
    // below.
    assertTrue(page.contains("sessiontimeout\n: \n1800000"));
  }

  @Test
  public void testPageIsForbiddenAtDebugLevelZero() throws Exception
  {
    // A private server built with the first text replaced by the second; going by this test's
    // name, that sets the debug level to 0, at which the page answers 403.
    try (ExampleServer server = new ExampleServer(
           "<param-value>1</param-value>", "<param-value>0</param-value>"))
    {
      assertEquals(403, server.get("").mStatus);
    }
  }

  @Test
  public void testPageShowsAProviderXmlThatFailsToParse() throws Exception
  {
    try (ExampleServer server = new ExampleServer())
    {
      Files.write(server.mProviderRoot.resolve("provider.xml"),
                  "<provider>\n<portlet>\n</provider>".getBytes(StandardCharsets.UTF_8));
      String page = server.get("").mBody;
      assertTrue(page, page.contains("Error!"));
      assertTrue(page, page.contains("Failed to parse provider.xml: Error parsing"));
      assertTrue(page, page.contains("at line 3, column 3"));
    }
  }

  @Test
  public void registerProviderReturnsTheSubscriber() throws Exception
  {
    String answer = sServer.soap("registerProvider",
      "<subscriberId>42</subscriberId><portalVersion>3.0.9</portalVersion>").mBody;
    assertTrue(answer, answer.contains("<portal:registerProviderResponse"));
    assertTrue(answer.contains("<subscriberId>42</subscriberId>"));
    // The answer echoes the subscriber and, as this assertion pins, carries the portal version
    // 3.0.9 in encryptionKey.
    assertTrue(answer.contains("<encryptionKey>3.0.9</encryptionKey>"));
  }

  @Test
  public void deregisterProviderAnswersNoContent() throws Exception
  {
    ExampleServer.Response answer = sServer.soap("deregisterProvider", "<subscriberId>42</subscriberId>");
    // Deregistering answers 204 with an empty body, not a SOAP envelope.
    assertEquals(204, answer.mStatus);
    assertEquals("", answer.mBody);
  }

  @Test
  public void getPortletListAnswersTheRangeAndLeavesOutWhatTheUserMayNotUse() throws Exception
  {
    // start counts from 1 and is inclusive: start 2 with count 2 gives ids 2 and 3, and id 1 is
    // left out.
    String all = sServer.soap("getPortletList",
      "<range><start>2</start><count>2</count></range>" + ExampleServer.USER).mBody;
    assertTrue(all, all.contains("portletInfo[2]"));
    assertTrue(all.contains("<id>2</id>") && all.contains("<id>3</id>"));
    assertTrue(all.contains("<name>Java</name>") && all.contains("<title>Java portlet</title>"));
    assertFalse(all.contains("<id>1</id>"));

    String mine = sServer.soap("getPortletList",
      "<range><start>1</start><count>4</count></range><byUser>true</byUser>" +
      ExampleServer.PUBLIC_USER).mBody;
    // The range 1 to 4 holds four portlets; byUser drops id 2, which the public user may not use,
    // leaving portletInfo[3].
    assertTrue(mine, mine.contains("portletInfo[3]"));
    assertFalse(mine.contains("<id>2</id>"));
    assertTrue(mine.contains("<description>Greets the user from JSP pages.</description>"));
    assertTrue(mine.contains("<timeout>10</timeout>"));
    assertTrue(mine.contains("<item>text/html</item>"));
    // The tabs are part of the expected text, so any change to the answer's indentation breaks
    // this check.
    assertTrue(mine.contains("<name>city</name>\n\t\t\t\t\t\t\t<type>string</type>"));
  }

  @Test
  public void getPortletAnswersOnePortletOrNullForAUserItRefuses() throws Exception
  {
    String hello = sServer.soap("getPortlet", "<portletId>1</portletId>" + ExampleServer.USER).mBody;
    assertTrue(hello, hello.contains("<name>Hello</name>"));
    String refused = sServer.soap("getPortlet", "<portletId>2</portletId>" + ExampleServer.PUBLIC_USER).mBody;
    // A refused user gets a null portletInfo rather than a fault; copyPortlet below answers a
    // fault instead.
    assertTrue(refused, refused.contains("<portletInfo xsi:null=\"true\" />"));
  }

  @Test
  public void getApiVersionIsOnePointZero() throws Exception
  {
    assertTrue(sServer.soap("getApiVersion", "").mBody.contains("<version>1.0</version>"));
    // Posts a raw envelope with a comment ahead of the call element, so the dispatcher must skip
    // comments when it looks for the call's name.
    String commented = sServer.post("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
      "<SOAP-ENV:Body><!-- the call --><getApiVersion><providerId>7</providerId></getApiVersion>" +
      "</SOAP-ENV:Body></SOAP-ENV:Envelope>").mBody;
    assertTrue(commented, commented.contains("<version>1.0</version>"));
  }

  @Test
  public void isPortletRunnableFollowsTheSecurityManager() throws Exception
  {
    // Same user, two portlets: the security manager lets the public user run portlet 1 but not
    // portlet 2.
    assertTrue(sServer.soap("isPortletRunnable", instance(1, "i1") + ExampleServer.PUBLIC_USER)
               .mBody.contains("<isRunnable>true</isRunnable>"));
    assertTrue(sServer.soap("isPortletRunnable", instance(2, "i1") + ExampleServer.PUBLIC_USER)
               .mBody.contains("<isRunnable>false</isRunnable>"));
  }

  @Test
  public void registerCopyAndDeregisterPortletManageTheInstanceFiles() throws Exception
  {
    // Instance files live under the provider root at providerId/portletId/instanceName, here 7/1.
    Path instances = sServer.mProviderRoot.resolve("7/1");
    assertEquals(204, sServer.soap("registerPortlet", instance(1, "reg1") + ExampleServer.USER).mStatus);
    assertTrue(Files.exists(instances.resolve("reg1/edit_defaults.ser")));

    assertEquals(204, sServer.soap("copyPortlet",
      "<portletFrom><portletId>1</portletId><instanceName>reg1</instanceName></portletFrom>" +
      "<portletTo><portletId>1</portletId><instanceName>reg2</instanceName></portletTo>" +
      ExampleServer.USER).mStatus);
    // The copy makes reg2's own file, which survives the deregistration of reg1 below.
    assertTrue(Files.exists(instances.resolve("reg2/edit_defaults.ser")));
    String refused = sServer.soap("copyPortlet",
      "<portletFrom><portletId>2</portletId><instanceName>reg1</instanceName></portletFrom>" +
      "<portletTo><portletId>2</portletId><instanceName>reg2</instanceName></portletTo>" +
      ExampleServer.PUBLIC_USER).mBody;
    // A refused copy answers a SOAP client fault; the expected text includes the newline and tabs
    // of the answer.
    assertTrue(refused, refused.contains("<SOAP-ENV:Fault>\n\t\t<faultcode>SOAP-ENV:Client</faultcode>"));

    assertEquals(204, sServer.soap("deregisterPortlet", instance(1, "reg1") + ExampleServer.USER).mStatus);
    assertFalse(Files.exists(instances.resolve("reg1")));
    assertTrue(Files.exists(instances.resolve("reg2/edit_defaults.ser")));
  }

  @Test
  public void initSessionAnswersTheTimeoutAndSetsTheSessionCookie() throws Exception
  {
    ExampleServer.Response answer = sServer.soap("initSession", ExampleServer.USER);
    assertTrue(answer.mBody, answer.mBody.contains("<sessionTimeout>1800</sessionTimeout>"));
    // The container sets the session cookie when initSession runs.
    assertTrue(answer.header("Set-Cookie").startsWith("JSESSIONID="));
  }

  @Test
  public void unknownCallsAndBrokenXmlAreNotAnswered() throws Exception
  {
    ExampleServer.Response unknown = sServer.soap("fetchEverything", "");
    // An unknown call gets 200 with an empty body, while an envelope cut off before its closing
    // tags gets 500.
    assertEquals(200, unknown.mStatus);
    assertEquals("", unknown.mBody);
    assertEquals(500, sServer.post("<SOAP-ENV:Envelope " +
      "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>").mStatus);
  }

  @Test
  public void autoReloadAnswersFromTheChangedProviderXml() throws Exception
  {
    try (ExampleServer server = new ExampleServer())
    {
      assertTrue(server.soap("getPortlet", "<portletId>4</portletId>" + ExampleServer.USER)
                 .mBody.contains("<title>Servlet portlet</title>"));
      Path xml = server.mProviderRoot.resolve("provider.xml");
      String text = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
      Files.write(xml, text.replace("Servlet portlet", "Renamed portlet").getBytes(StandardCharsets.UTF_8));
      // Pushes the modification time two seconds on, so the reload sees the file as changed even
      // if the write kept the earlier timestamp.
      xml.toFile().setLastModified(xml.toFile().lastModified() + 2000);
      assertTrue(server.soap("getPortlet", "<portletId>4</portletId>" + ExampleServer.USER)
                 .mBody.contains("<title>Renamed portlet</title>"));
    }
  }

  @Test
  public void providerInitParameterNamesTheProviderClass() throws Exception
  {
    // Adds an init parameter named provider after the servlet class, naming a class that is not on
    // the class path; the page must report it.
    try (ExampleServer server = new ExampleServer("HttpProvider</servlet-class>",
           "HttpProvider</servlet-class><init-param><param-name>provider</param-name>" +
           "<param-value>sample.NoSuchProvider</param-value></init-param>"))
    {
      String page = server.get("").mBody;
      assertTrue(page, page.contains("Unable to find Provider class sample.NoSuchProvider"));
    }
  }
}
