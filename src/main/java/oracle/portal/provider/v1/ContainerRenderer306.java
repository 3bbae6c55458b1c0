/*
 * Renders the HTML frame around a portlet design form. renderDesignFormBodyBegin writes a script,
 * a dark title bar and a row of buttons, then leaves containers open for the form's own fields;
 * renderDesignFormBodyEnd closes them and draws the bottom edge. The two calls must be made in
 * that order on the same writer, with the caller's field rows written between them. The request
 * mode picks which buttons appear, and jsString escapes the back URL before it is embedded in a
 * JavaScript string.
 */
package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

/**
 * ContainerRenderer306 is an extension to the default renderer
 * that modifies the HTML/JavaScript structure of the design form.
 */
public class ContainerRenderer306 extends DefaultContainerRenderer {

  protected void renderDesignFormBodyBegin(PortletRenderRequest request,
                                           PrintWriter writer,
                                           String formName,
                                           String title,
                                           String submitField,
                                           String helpTopic) throws IOException {
    // Button labels come from this bundle by key; ResourceBundle.getString throws
    // MissingResourceException for an absent key, which aborts the render.
    ResourceBundle mp = request.getProviderResource();
    
    writer.println("<CENTER>");
    writer.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH =\"90%\">");
    
    // Javascript
    writer.println("<SCRIPT LANGUAGE=\"JavaScript1.1\">");
    writer.println("<!-- Comment out script for old browsers");
    
    // doSubmit stores the given action in the form's submitField input and submits the form, and
    // the Apply and OK buttons call it with APPLY and OK. With formName f and submitField s the
    // emitted body reads document.f.s.value=action followed by document.f.submit().
    writer.println("function doSubmit(action) {");
    writer.print("   document.");
    writer.print(formName);
    writer.print(".");
    writer.print(submitField);
    writer.println(".value=action");
    writer.print("   document.");
    writer.print(formName);
    writer.println(".submit()");
    writer.println("}");
    
    writer.println("//-->");
    writer.println("</SCRIPT>");
    
    // Title
    writer.println("<TR><TD>");
    writer.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
    writer.println("<TR>");
    writer.println("<TD VALIGN=\"TOP\"><IMG SRC=\"/images/uiwizrul.gif\"></TD>");
    // With a help topic the title cell takes 90% and an 8% cell holds a help icon that calls
    // show_context_help with the topic; without one the title cell takes 98%.
    if (helpTopic != null) {
      writer.print("<TD WIDTH=\"90%\" BGCOLOR=\"#000066\" ROWSPAN=\"2\">");
      writer.print("<FONT COLOR=\"#E0E0E0\" FACE=\"arial,helvetica\" ");
      writer.print("SIZE=\"-1\"><B>");
      writer.print(title);
      writer.println("</B></FONT></TD>");
      writer.print("<TD WIDTH=\"8%\" VALIGN=\"MIDDLE\" ALIGN=\"RIGHT\" ");
      writer.print("BGCOLOR=\"#000066\" ROWSPAN=\"2\"> ");
      writer.print("<A HREF=\"javascript:show_context_help('");
      writer.print(helpTopic);
      writer.print("')\"><IMG SRC=\"/images/helps.gif\" ALT=\"Help\" ");
      writer.println("BORDER=\"0\"></A></TD>");
    } else {
      writer.print("<TD WIDTH=\"98%\" BGCOLOR=\"#000066\" ROWSPAN=\"2\">");
      writer.print("<FONT COLOR=\"#E0E0E0\" FACE=\"arial,helvetica\" ");
      writer.print("SIZE=\"-1\"><B>");
      writer.print(title);
      writer.println("</B></FONT></TD>");
    }
    
    writer.println("<TD VALIGN=\"TOP\"><IMG SRC=\"/images/uiwizrur.gif\"></TD>");
    writer.println("</TR>");
    
    writer.println("<TR>");
    writer.println("<TD BGCOLOR=\"#000066\"><IMG SRC=\"/images/red.gif\"></TD>");
    writer.println("<TD BGCOLOR=\"#000066\"><IMG SRC=\"/images/red.gif\"></TD>");
    writer.println("</TR>");
    writer.println("</TABLE>");
    writer.println("</TD></TR>");
    
    // Body Buttons
    writer.println("<TR><TD>");
    writer.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH=\"100%\">");
    writer.println("<TR>");
    writer.println("<TD ROWSPAN=\"2\" VALIGN=\"TOP\"><IMG SRC=\"/images/compedit.gif\" VALIGN=\"TOP\" BORDER=\"0\"></TD>");
    writer.println("<TD ALIGN=\"RIGHT\" VALIGN=\"TOP\">");
    writer.println("<TABLE  BORDER=\"0\" CELLPADDING=\"1\" CELLSPACING=\"4\">");
    
    writer.println("<TR>");
    // Outside the two edit modes only a Close button is shown; in edit or edit-defaults mode Apply
    // and OK submit the form and Cancel leaves it.
    if (request.getMode() != PortletRenderer.MODE_EDIT
        && request.getMode() != PortletRenderer.MODE_EDIT_DEFAULTS) {
      writer.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      writer.print("NAME=\"p_request\" VALUE=\"");
      writer.print(mp.getString("CloseLabel"));
      writer.print("\" onClick=\"javascript:window.location='");
      // The back URL sits in a single-quoted JavaScript string inside a double-quoted onClick
      // attribute, so jsString escapes it first.
      writer.print(jsString(request.getBackURL()));
      writer.println("'\"></TD>");
    } else {
      writer.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      writer.print("NAME=\"p_request\" VALUE=\"");
      writer.print(mp.getString("ApplyLabel"));
      writer.println("\" onClick=\"javascript:doSubmit('APPLY')\"></TD>");
      writer.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      writer.print("NAME=\"p_request\" VALUE=\"");
      writer.print(mp.getString("OkLabel"));
      writer.println("\" onClick=\"javascript:doSubmit('OK')\"></TD>");
      writer.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      writer.print("NAME=\"p_request\" VALUE=\"");
      writer.print(mp.getString("CancelLabel"));
      writer.print("\" onClick=\"javascript:window.location='");
      writer.print(jsString(request.getBackURL()));
      writer.println("'\"></TD>");
    }
    writer.println("</TR>");
    writer.println("</TABLE>");
    writer.println("</TD>");
    writer.println("</TR>");
    writer.println("</TABLE>");
    writer.println("</TD></TR>");
    writer.println("</TABLE>");
    writer.println("</CENTER>");
    
    // These elements stay open for the caller's form rows and are closed, innermost first, at the
    // start of renderDesignFormBodyEnd.
    writer.println("<CENTER>");
    writer.println("<TABLE  WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
    
    writer.println("<TR><TD><BLOCKQUOTE><BLOCKQUOTE>");
    
    writer.println("<TABLE>");
  }

  private static String jsString(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        String hex = Integer.toHexString(c);
        sb.append('\\').append('u');
        for (int j = hex.length(); j < 4; j++) {
          sb.append('0');
        }
        sb.append(hex);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  protected void renderDesignFormBodyEnd(PortletRenderRequest request,
                                         PrintWriter writer) throws IOException {
    
    // Closes, in reverse order, the table, blockquotes, table and CENTER opened at the end of
    // renderDesignFormBodyBegin.
    writer.println("</TABLE>");
    writer.println("</BLOCKQUOTE></BLOCKQUOTE></TD></TR>");
    writer.println("</TABLE>");
    writer.println("</CENTER>");
    
    // Draws the bottom edge of the frame: an 8-pixel spacer row, then a dark bar with a corner
    // image at each end.
    writer.println("<CENTER>");
    writer.println("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"90%\">");
    writer.println("<TR>");
    writer.println("<TD><IMG src=\"/images/pobtrans.gif\" width=\"1\" height=\"8\"></TD>");
    writer.println("</TR>");
    
    writer.println("<TR>");
    writer.println("<TD>");
    writer.println("<TABLE  BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
    
    writer.println("<TR>");
    writer.println("<TD><IMG SRC=\"/images/uiwizrll.gif\"></TD>");
    writer.println("<TD WIDTH=\"98%\" BGCOLOR=\"#000066\"><IMG SRC=\"/images/red.gif\"></TD>");
    writer.println("<TD><IMG SRC=\"/images/uiwizrlr.gif\"></TD>");
    writer.println("</TR>");
    
    writer.println("</TABLE>");
    writer.println("</TD>");
    writer.println("</TR>");
    writer.println("</TABLE>");
    writer.println("</CENTER>");
  }
}
