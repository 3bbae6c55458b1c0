/*
 * Checks that the two database portlets, 5 and 6, keep customization rows in their own tables,
 * keyed by a search path of provider, portlet, instance and optional user. Each row is created by
 * registering a portlet or editing it, copied by copyPortlet, and removed by deregistering it.
 * Further tests check two cases in the connection manager. One is the message it gives for an
 * unknown connection name. The other is how the small pool reuses connections, grows, times out
 * and keeps idle ones.
 */
package oracle.portal.provider.v1.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.portal.utils.v1.ConnectionManager;
import oracle.portal.utils.v1.ConnectionManagerException;

import org.junit.Test;

/**
 * Customizations of the example's two database portlets, kept through the connection manager's
 * pool in H2.
 */
public class DatabaseCustomizationTest extends ExampleServerTest
{
  /** The search paths of the rows whose search path starts with prefix, in order. */
  static List<String> rows(String table, String prefix) throws Exception
  {
    // The finally block puts the connection back in the "prefs" pool even when the query throws.
    Connection conn = ConnectionManager.getConnection("prefs");
    List<String> paths = new ArrayList<String>();
    try (PreparedStatement stmt = conn.prepareStatement(
           "SELECT search_path FROM " + table + " WHERE search_path LIKE ? ORDER BY search_path"))
    {
      // Matches every path that starts with the prefix; for example, 7/5/db1/ matches both the row
      // 7/5/db1/ and the row 7/5/db1/jdoe.
      stmt.setString(1, prefix + "%");
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
        paths.add(rs.getString(1));
    }
    finally
    {
      ConnectionManager.releaseConnection("prefs", conn);
    }
    return paths;
  }

  private static void customizeThroughThePortlet(String table, long id) throws Exception
  {
    String from = "<portletInstance><portletId>" + id + "</portletId><instanceName>db1</instanceName></portletInstance>";
    // As the assertions show, the default row's path ends at the instance name, and a user's row
    // adds the user name, for example 7/5/db1/jdoe.
    String prefix = "7/" + id + "/db1/";
    // Submits the OK button, JPDK_<id>=OK, and the title field 7.<id>.db1.title; the caller
    // appends the title value, the render mode and the user.
    String edit = "_action=showPortlet&_provider_id=7&_portlet_id=" + id + "&_instance_name=db1" +
      "&_auth_level=10&_back_url=http://portal/back&JPDK_" + id + "=OK&7." + id + ".db1.title=";
    String show = "_action=showPortlet&_provider_id=7&_portlet_id=" + id + "&_render_mode=show" +
      "&_instance_name=db1&_auth_level=10";

    // Registering the instance creates exactly one row, with no user part.
    assertEquals(204, sServer.soap("registerPortlet", from + ExampleServer.USER).mStatus);
    assertEquals(List.of(prefix), rows(table, prefix));

    // Edit mode for jdoe adds a row of jdoe's own and answers with a redirect.
    assertEquals(302, sServer.get(edit + "Mine&_render_mode=edit&_user=jdoe").mStatus);
    assertEquals(List.of(prefix, prefix + "jdoe"), rows(table, prefix));
    assertTrue(sServer.get(show + "&_user=jdoe").mBody.contains("<P>Hello jdoe, this is Mine.</P>"));

    // edit_defaults writes to the shared row, so ann, who has no row of her own, sees Shared.
    assertEquals(302, sServer.get(edit + "Shared&_render_mode=edit_defaults&_user=jdoe").mStatus);
    assertTrue(sServer.get(show + "&_user=ann").mBody.contains("<P>Hello ann, this is Shared.</P>"));

    // Uses the instance XML with portletFrom in place of portletInstance and adds a portletTo for
    // db2; the assertion shows that only the default row is copied and jdoe's row is not.
    assertEquals(204, sServer.soap("copyPortlet", from.replace("portletInstance", "portletFrom") +
      "<portletTo><portletId>" + id + "</portletId><instanceName>db2</instanceName></portletTo>" +
      ExampleServer.USER).mStatus);
    assertEquals(List.of("7/" + id + "/db2/"), rows(table, "7/" + id + "/db2/"));

    // Deregistering removes every row under the db1 prefix, including jdoe's.
    assertEquals(204, sServer.soap("deregisterPortlet", from + ExampleServer.USER).mStatus);
    assertEquals(List.of(), rows(table, prefix));
  }

  @Test
  public void dbPersonalizationManagerKeepsSerializedCustomizations() throws Exception
  {
    // Portlet 5 keeps its rows in jpdk_preference_store.
    customizeThroughThePortlet("jpdk_preference_store", 5);
  }

  @Test
  public void dbPersonalizationManager2KeepsNameValueCustomizations() throws Exception
  {
    // Portlet 6 keeps its rows in jpdk_preference_store2.
    customizeThroughThePortlet("jpdk_preference_store2", 6);
  }

  @Test
  public void anUnknownConnectionStopsTheProviderWithTheManagersMessage() throws Exception
  {
    // Uses a server of its own, whose copied provider.xml can be rewritten without affecting other
    // tests.
    try (ExampleServer server = new ExampleServer())
    {
      Path xml = server.mProviderRoot.resolve("provider.xml");
      String text = new String(Files.readAllBytes(xml), StandardCharsets.UTF_8);
      // Points the database portlets at a connection name that connectionManager.xml lacks, so the
      // next page must carry the manager's message.
      Files.write(xml, text.replace("<connection>prefs</connection>", "<connection>nowhere</connection>")
                           .getBytes(StandardCharsets.UTF_8));
      String page = server.get("").mBody;
      assertTrue(page, page.contains("Connection Manager does not know about a connection called 'nowhere'"));
    }
    try
    {
      // The manager gives the same message directly when asked for the unknown name.
      ConnectionManager.getConnection("nowhere");
      fail("a connection nobody configured");
    }
    catch (ConnectionManagerException e)
    {
      assertEquals("Connection Manager does not know about a connection called 'nowhere'", e.getMessage());
    }
  }

  @Test
  public void thePoolReusesGrowsToItsMaximumTimesOutAndKeepsIdleConnections() throws Exception
  {
    // Reading DB_CONFIG initializes ExampleServer, which sets the ConnectionManager.config
    // property before the getConnection call below.
    assertTrue(Files.exists(ExampleServer.DB_CONFIG));
    Connection first = ConnectionManager.getConnection("small");
    ConnectionManager.releaseConnection("small", first);
    // A released connection is handed out again instead of a new one being opened.
    assertSame(first, ConnectionManager.getConnection("small"));
    // A second request while the first connection is still out grows the pool to its maximum of
    // two.
    Connection second = ConnectionManager.getConnection("small");
    assertNotSame(first, second);
    long start = System.currentTimeMillis();
    try
    {
      // With both connections out, a third request waits maxWaitTime, one second, then throws;
      // hence the check for at least 1000 ms elapsed.
      ConnectionManager.getConnection("small");
      fail("a third connection");
    }
    catch (SQLException e)
    {
      assertEquals("DefaultConnectionPool timed out waiting for a connection", e.getMessage());
      assertTrue(System.currentTimeMillis() - start >= 1000);
    }
    finally
    {
      // Released in finally so that the pool gets both connections back even when an assertion
      // fails.
      ConnectionManager.releaseConnection("small", first);
      ConnectionManager.releaseConnection("small", second);
    }
    // Taking the first back leaves the second free and beyond the minimum, but not idle for long.
    assertSame(first, ConnectionManager.getConnection("small"));
    assertSame(second, ConnectionManager.getConnection("small"));
    // Released again so the pool ends with both connections free.
    ConnectionManager.releaseConnection("small", first);
    ConnectionManager.releaseConnection("small", second);
  }
}
