/*
 * Builds HTML forms and links that submit back to the request's design URL carrying the "_event"
 * parameter, which EventManager reads to pick a handler. A form header writes the form tag, the
 * event hidden field and the design-link hidden fields; the footer closes it, so callers write
 * their own fields between the two calls.
 */
package oracle.portal.provider.v1.event;

import java.io.IOException;
import java.io.PrintWriter;

import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRendererUtil;
import oracle.portal.utils.v1.NameValuePair;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * Miscellaneous helpful methods for event processing
 */
public class PortletEventUtils
{
    /**
     * Must be followed by emitEventFormFooter on the same request, or the form tag is left open.
     */
    public static void emitEventFormHeader (PortletRenderRequest request,
					    String eventName)
	throws IOException
    {
	PrintWriter pw = request.getWriter();
	SimpleStringBuffer buffer = new SimpleStringBuffer(200);
	
	buffer.append("<form method=\"post\" action=\"");
	buffer.append(PortletRendererUtil.getURLPrefix(request.getDesignURL()));
	buffer.append("\">");
	
	pw.println(buffer.toString());
	
	pw.println(PortletRendererUtil.emitHiddenField(
			PortletEventHandler.EVENT_NAME_PARAMETER, eventName));
	pw.println(PortletRendererUtil.htmlFormHiddenFields(request, PortletRendererUtil.DESIGN_LINK));
    }
    
    public static void emitEventFormFooter (PortletRenderRequest request)
       throws IOException
   {
       request.getWriter().println("</form>");
   }

    public static String constructEventLink (PortletRenderRequest request,
					     String eventName, 
					     NameValuePair parameters [],
					     boolean emitQueryForm, 
					     boolean emitTag)
    throws IllegalArgumentException, IOException
    {
	// Copies the caller's pairs into an array one slot longer and puts the event name last; for
	// example, two parameters give three pairs with "_event" at index 2. A null parameters array
	// fails here.
	NameValuePair pairs [] = new NameValuePair[parameters.length + 1];
	int idx;

	for (idx = 0; idx < parameters.length; idx++)
	    pairs[idx] = parameters[idx];
	pairs[idx] = new NameValuePair(PortletEventHandler.EVENT_NAME_PARAMETER,
				       eventName);
	return PortletRendererUtil.constructLink(request, 
                                                 request.getDesignURL(), 
                                                 pairs, emitQueryForm, 
                                                 emitTag);
    } 

}
