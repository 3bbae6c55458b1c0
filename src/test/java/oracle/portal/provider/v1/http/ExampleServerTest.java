package oracle.portal.provider.v1.http;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests that share one running example for the whole class.
 */
public abstract class ExampleServerTest
{
  static ExampleServer sServer;

  @BeforeClass
  public static void start() throws Exception
  {
    sServer = new ExampleServer();
  }

  @AfterClass
  public static void stop() throws Exception
  {
    sServer.close();
  }
}
