package sample;

import java.io.PrintWriter;

import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.event.DefaultEventHandler;
import oracle.portal.provider.v1.event.EventManager;

/**
 * The example's Java portlet: JavaRenderer calls render, and an _event parameter is handed to an
 * EventManager whose handlers are methods of this class.
 */
public class SamplePortlet
{
  private static String sLastEvent = "none";

  public void render(PortletRenderRequest request) throws Exception
  {
    if (request.getParameter("_event") != null)
    {
      EventManager events = new EventManager();
      events.addEventHandler(new DefaultEventHandler(events, "greet", "sample.SamplePortlet", "greet"));
      events.setDefaultEventHandler(new DefaultEventHandler(events, "other", "sample.SamplePortlet", "other"));
      events.processEvent(request);
      return;
    }
    PrintWriter out = request.getWriter();
    out.println("<P>Java portlet for " + request.getUser().getName() + ", last event: " + sLastEvent + "</P>");
  }

  public void greet(PortletRenderRequest request)
  {
    sLastEvent = "greet";
  }

  public void other(PortletRenderRequest request)
  {
    sLastEvent = "other: " + request.getParameter("_event");
  }
}
