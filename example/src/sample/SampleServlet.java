/*
 * Writes one paragraph that quotes the request's greeting parameter and adds that a servlet said
 * it.
 */
package sample;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The example's servlet portlet, shown through Servlet20Renderer. */
public class SampleServlet extends HttpServlet
{
  protected void service(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // A request without a greeting parameter prints the word null in its place.
    response.getWriter().println("<P>" + request.getParameter("greeting") + ", said a servlet.</P>");
  }
}
