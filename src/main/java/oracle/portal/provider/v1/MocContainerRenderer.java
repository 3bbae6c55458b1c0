package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import oracle.portal.utils.v1.ParameterMap;

/**
 *  Container renderer with a curved-corner portlet title bar.
 */

public class MocContainerRenderer extends DefaultContainerRenderer
{
  protected void renderPortletTitlebar(PortletRenderRequest request,
                                       PrintWriter print,
                                       ParameterMap params )
  throws PortletException, IOException
  {
    int portletMode = request.getMode();
    Portlet portlet = request.getPortlet();
    
    String portletTitle = null;
    
    // A "_portletTitle" parameter overrides the computed title; only null falls back, so an empty
    // string is kept.
    if ( (portletTitle = (String)params.getParameterValue("_portletTitle") ) == null)
    {
      try
      {
        portletTitle = PortletRendererUtil.getTitle(request);
      }
      catch (AccessControlException ex)
      {
        // This is wrapped because the method declares only PortletException and IOException.
        throw new PortletException(ex);
      }
    }

    // open portlet table
    
    print.print("<TABLE BORDER=\"0\" class=\"");
    print.print("PortletHeaderColor");
    print.println("\" CELLSPACING=\"0\" CELLPADDING=\"0\" WIDTH=\"100%\">");
    print.print("<TR class=\"");
    print.print("PortletHeaderColor");
    print.println("\">");
    
    //  Render the upper-left curve image
    print.print("<TD class=\"");
    print.print("LeftCurve");
    print.print("\" valign=\"top\" align=\"left\" width=\"10\" ");
    print.println("height=\"10\" NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
    
    String detailsRef = null;
    
    // mode 7 is the dummy mode, mode 6 the details mode
    if ( !portlet.hasShowDetails() || portletMode == PortletRenderer.MODE_PREVIEW )
    {
      // In dummy mode, or without a details view, the title is rendered with no link.
      renderTitle(request, portletTitle, print, portlet, detailsRef);
    }
    else
    {
      // The anchor targets mode 6; renderTitle prints it without escaping, so it must already be
      // markup.
      detailsRef = getAnchorRef(request, portlet, PortletRenderer.MODE_SHOW_DETAILS, portletTitle);
      renderTitle(request, portletTitle, print, portlet, detailsRef);
    }
    
    //  Render the upper-right curve image
    print.print("<TD align=\"right\" class=\"");
    print.print("RightCurve");
    print.println("\" width=\"10\" NOWRAP>&nbsp;&nbsp;</TD>");
    
    if (portletMode == PortletRenderer.MODE_PREVIEW)
    {
      // Dummy mode shows the action labels without links.
      renderDummyActions(print, portlet, request);
    }
    else
    {
      renderActions(print, portlet, request, portletTitle);
    }

    // This closes the cell that renderActions or renderDummyActions left open.
    print.println("</TD></TR></TABLE>");
  }

  /**
   *  Renders the portlet title.  If anchorRef is not <code>null</code>, 
   *  the title is also used as the link.
   *
   * @param  request       Client's servelet request
   * @param  title         Title for the portlet 
   * @param  out           Current output stream
   * @param  portlet       Portlet to be rendered
   * @param  anchorRef     Reference to the PortletDetails window to display
   *                       when the portlet title link is clicked
   */
  protected void renderTitle(PortletRenderRequest request, String title, 
     PrintWriter out, Portlet portlet, String anchorRef)
     throws IOException
  {
    String anchorTag;
    String endAnchorTag;
    
    if ( anchorRef == null )
    {
      anchorTag    = "";
      endAnchorTag = "";
    }
    else
    {
      anchorTag    = anchorRef;
      endAnchorTag = "</a>";
    }

    out.print("<TD class=\"");
    out.print("PortletHeaderColor");
    out.print("\" NOWRAP=\"\" align=\"LEFT\" valign=\"top\">");
    out.print(anchorTag);
    out.print("<font class=\"");
    out.print("PortletHeaderText");
    out.print("\">");
    // The title is escaped; a null title comes back as null, and print writes the text "null".
    out.print(escapeHtml(title));
    out.print(" </font>");
    out.print(endAnchorTag);
    out.println("&nbsp;</TD>");
  }

  /**
   *  Encodes plain text for inclusion in HTML content.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '&':  sb.append("&amp;");  break;
        case '"':  sb.append("&quot;"); break;
        // Single quotes are escaped too, so the text can sit inside either kind of quoted
        // attribute.
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Renders the set of secondary actions available from the portlet header.
   * @param out           Current output stream
   * @param portlet       Portlet to be rendered
   * @param request       Client's servelet request
   * @param instanceName  Name of an instance of the current portlet
   */
  protected void renderActions(PrintWriter out, Portlet portlet, PortletRenderRequest request, 
     String instanceName)
     throws IOException
  {

    out.print("<TD align=\"RIGHT\" class=\"");
    out.print("PageColor");
    out.println("\" NOWRAP=\"\" valign=\"top\" width=\"100%\">&nbsp;");

    ResourceBundle provRes = request.getProviderResource();
    
    if (portlet.hasShowEdit())
    {
      // The Customize link is shown only when customize is 1. For PortletXtra3, the user's
      // authentication level must reach getMinEditAuthLevel; otherwise a public user sees it only
      // if getShowEditToPublic allows.
      int customize=0;
      //the user must login to customize layout info
      if (portlet instanceof PortletXtra3)
      {
        PortletXtra3 x = (PortletXtra3)portlet;
        customize = (request.getUser().getAuthenticationLevel() < x.getMinEditAuthLevel())?0:1;
      }
      else
      {
        customize = (request.getUser().isPublicUser() && 
                     !portlet.getShowEditToPublic()) ? 0 : 1;
      }
      if(customize == 1)
      {
        // Each action passes its own mode number: 3 for Customize, 4 for Help, 2 for About.
        renderAction(out, portlet, request, PortletRenderer.MODE_EDIT,
                     provRes.getString( "CustomizeLabel" ),
                     instanceName);
      }
    }

    if (portlet.hasHelp())
    {
        renderAction(out, portlet, request, PortletRenderer.MODE_HELP,
                     provRes.getString( "HelpLabel" ),
                     instanceName);
    }
    
    if (portlet.hasAbout())
    {
        renderAction(out, portlet, request, PortletRenderer.MODE_ABOUT,
                     provRes.getString( "AboutLabel" ),
                     instanceName);
    }
  }

  /**
   * Renders the dummy set of secondary actions available from the portlet header.
   * @param out           Current output stream
   * @param portlet       Portlet to be rendered
   * @param request       Client's servelet request
   */
  protected void renderDummyActions(PrintWriter out, Portlet portlet, PortletRenderRequest request)
     throws IOException
  {

    out.print("<TD align=\"RIGHT\" class=\"");
    out.print("PageColor");
    out.println("\" NOWRAP=\"\" valign=\"top\" width=\"100%\">&nbsp;");

    ResourceBundle provRes = request.getProviderResource();
    
    if (portlet.hasShowEdit())
    {
        // Dummy actions skip the login checks and show Customize whenever hasShowEdit is true.
        renderDummyAction(out,
                     provRes.getString( "CustomizeLabel" ));
    }

    if (portlet.hasHelp())
    {
        renderDummyAction(out,
                     provRes.getString( "HelpLabel" ));
    }
    
    if (portlet.hasAbout())
    {
        renderDummyAction(out,
                     provRes.getString( "AboutLabel" ));
    }
  }
}
