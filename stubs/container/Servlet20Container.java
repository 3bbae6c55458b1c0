/*
 * Stand-in for the Servlet 2.0 container that the provider was written for, built on Jetty 9.4.
 * Such a container handed out a web application's servlets by name through
 * ServletContext.getServlet, which JspRenderer, Servlet20Renderer and HttpProvider's test page
 * rely on; Jetty, like every container since Servlet 2.1, answers null there. This starter serves
 * one web application folder and makes getServlet return the servlet registered under the name,
 * with Jetty's JSP servlet registered also as "oracle.jsp.JspServlet".
 *
 * Usage: java container.Servlet20Container [webapp folder] [port]
 * (defaults: example, 8080; also -Dcontainer.webapp=... and -Dcontainer.port=...)
 */
package container;

import java.net.InetSocketAddress;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

public class Servlet20Container
{
  /**
   * Starts the web application folder at the root of localhost:port (0 picks a free port).
   */
  public static Server start(String webapp, int port) throws Exception
  {
    Server server = new Server(new InetSocketAddress("localhost", port));
    WebAppContext context = new Servlet20WebApp();
    context.setResourceBase(webapp);
    context.setContextPath("/");
    context.setParentLoaderPriority(true);
    context.setConfigurations(new Configuration[] {
      new WebInfConfiguration(), new WebXmlConfiguration(),
      new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
    context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
    context.getServletHandler().addServlet(
      new ServletHolder("oracle.jsp.JspServlet", JettyJspServlet.class));
    server.setHandler(context);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception
  {
    String webapp = args.length > 0 ? args[0] : System.getProperty("container.webapp", "example");
    int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("container.port", 8080);
    start(webapp, port).join();
  }

  /** A web application whose ServletContext hands out its servlets by name. */
  static class Servlet20WebApp extends WebAppContext
  {
    Servlet20WebApp()
    {
      _scontext = new Servlet20Context();
    }

    class Servlet20Context extends WebAppContext.Context
    {
      public Servlet getServlet(String name) throws ServletException
      {
        ServletHolder holder = getServletHandler().getServlet(name);
        Servlet servlet = holder == null ? null : holder.getServlet();
        // Jetty hands out a wrapper around a servlet that is not asynchronous.
        while (servlet instanceof ServletHolder.Wrapper)
          servlet = ((ServletHolder.Wrapper) servlet).getWrapped();
        return servlet;
      }
    }
  }
}
