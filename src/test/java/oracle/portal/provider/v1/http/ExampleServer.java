package oracle.portal.provider.v1.http;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import container.Servlet20Container;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The example web app, copied to a temporary folder whose provider folder is its provider_root,
 * served by the container stand-in on a free port, and HTTP calls to it as a portal makes them.
 */
class ExampleServer implements Closeable
{
  static final String USER = "<user><name>jdoe</name><username>jdoe</username><authLevel>10</authLevel></user>";
  static final String PUBLIC_USER = "<user><name>guest</name><authLevel>0</authLevel></user>";

  /**
   * The example's connectionManager.xml with its database in a temporary folder, and a second
   * pool "small" of at most two connections that waits one second and keeps idle ones for the
   * manager's default time, with SQLite's driver, which refuses to roll back in auto-commit mode;
   * set as ConnectionManager.config before any test loads the connection manager.
   */
  static final Path DB_CONFIG = databaseConfig();

  final Path mWebapp;
  final Path mProviderRoot;
  private final Server mServer;
  private final int mPort;

  /**
   * Starts the example; each pair of strings replaces text in the copied web.xml.
   */
  ExampleServer(String... webXmlEdits) throws Exception
  {
    mWebapp = Files.createTempDirectory("example");
    copy(Paths.get("example"), mWebapp);
    mProviderRoot = mWebapp.resolve("WEB-INF/providers/sample");
    Path webXml = mWebapp.resolve("WEB-INF/web.xml");
    String text = new String(Files.readAllBytes(webXml), StandardCharsets.UTF_8)
      .replace("example/WEB-INF/providers/sample", mProviderRoot.toString());
    for (int i = 0; i < webXmlEdits.length; i += 2)
      text = text.replace(webXmlEdits[i], webXmlEdits[i + 1]);
    Files.write(webXml, text.getBytes(StandardCharsets.UTF_8));
    mServer = Servlet20Container.start(mWebapp.toString(), 0);
    mPort = ((ServerConnector) mServer.getConnectors()[0]).getLocalPort();
  }

  /** Copies the folder source and all below it to target. */
  static void copy(Path source, Path target) throws IOException
  {
    try (Stream<Path> files = Files.walk(source))
    {
      for (Path from : (Iterable<Path>) files::iterator)
      {
        Path to = target.resolve(source.relativize(from).toString());
        if (Files.isDirectory(from))
          Files.createDirectories(to);
        else
          Files.copy(from, to);
      }
    }
  }

  private static Path databaseConfig()
  {
    try
    {
      Path dir = Files.createTempDirectory("prefs");
      String xml = new String(Files.readAllBytes(Paths.get("example/WEB-INF/connectionManager.xml")),
                              StandardCharsets.UTF_8)
        .replace("./example/WEB-INF/db/preferences", dir.resolve("preferences").toString())
        .replace("</connectionManager>", "<connection><name>small</name><driver>org.sqlite.JDBC</driver>" +
          "<dburl>jdbc:sqlite::memory:</dburl><username>sa</username><minCount>1</minCount>" +
          "<maxCount>2</maxCount><maxWaitTime>1</maxWaitTime><maxIdleTime>-1</maxIdleTime>" +
          "</connection></connectionManager>");
      Path config = dir.resolve("connectionManager.xml");
      Files.write(config, xml.getBytes(StandardCharsets.UTF_8));
      System.setProperty("ConnectionManager.config", config.toString());
      return config;
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void close() throws IOException
  {
    try
    {
      mServer.stop();
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
    try (Stream<Path> files = Files.walk(mWebapp))
    {
      files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
  }

  /** A GET of the provider with the query, sending Accept: text/html and the headers given. */
  Response get(String query, String... headers) throws IOException
  {
    HttpURLConnection c = open(query);
    c.setRequestProperty("Accept", "text/html");
    for (int i = 0; i < headers.length; i += 2)
      c.setRequestProperty(headers[i], headers[i + 1]);
    return new Response(c);
  }

  /** A showPortlet request of provider 7 for jdoe at auth level 10, with the parameters added. */
  Response show(long portletId, String mode, String... parameters) throws IOException
  {
    StringBuilder query = new StringBuilder("_action=showPortlet&_provider_id=7&_portlet_id=")
      .append(portletId).append("&_render_mode=").append(mode)
      .append("&_instance_name=inst1&_user=jdoe&_auth_level=10&_has_title=true&_border=true")
      .append("&_page_url=http://portal/page&_back_url=http://portal/back&_design_url=http://portal/design");
    for (String p : parameters)
      query.append('&').append(p);
    return get(query.toString());
  }

  /** A SOAP call of the given name whose body element holds the xml given. */
  Response soap(String call, String xml) throws IOException
  {
    return post("<?xml version=\"1.0\"?>\n<SOAP-ENV:Envelope " +
      "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<SOAP-ENV:Body>\n" +
      "<portal:" + call + " xmlns:portal=\"http://www.oracle.com/portal\">" +
      "<providerId>7</providerId>" + xml + "</portal:" + call + ">\n</SOAP-ENV:Body>\n</SOAP-ENV:Envelope>\n");
  }

  Response post(String body) throws IOException
  {
    HttpURLConnection c = open("");
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Type", "text/xml");
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream())
    {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    return new Response(c);
  }

  private HttpURLConnection open(String query) throws IOException
  {
    HttpURLConnection c = (HttpURLConnection)
      new URL("http://localhost:" + mPort + "/providers/sample?" + query).openConnection();
    c.setInstanceFollowRedirects(false);
    return c;
  }

  static class Response
  {
    final int mStatus;
    final String mBody;
    private final HttpURLConnection mConnection;

    Response(HttpURLConnection c) throws IOException
    {
      mConnection = c;
      mStatus = c.getResponseCode();
      InputStream in = mStatus >= 400 ? c.getErrorStream() : c.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if (in != null)
        try (InputStream i = in)
        {
          i.transferTo(bytes);
        }
      mBody = bytes.toString("UTF-8");
    }

    String header(String name)
    {
      return mConnection.getHeaderField(name);
    }
  }
}
