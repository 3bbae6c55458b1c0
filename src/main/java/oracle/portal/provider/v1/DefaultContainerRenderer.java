package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import oracle.portal.utils.v1.ParameterMap;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * Default implementation of PortletContainerRenderer.
 */
public class DefaultContainerRenderer extends PortletContainerRenderer
{
  /**
   * This method renders the portlet show mode header
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderShowHeader(PortletRenderRequest request,
                               PrintWriter outputWriter,
                               ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // render the portlet title bar
    if (request.hasTitle())
      renderPortletTitlebar(request, outputWriter, containerRendererParams);

    // Start the table, and render the table border
    if (request.hasBorder())
      outputWriter.println("<TABLE BORDER=\"1\" WIDTH=\"100%\" CELLPADDING=\"2\" CELLSPACING=\"0\" class=\"RegionBorder\">");
    else
      outputWriter.println("<TABLE BORDER=\"0\" WIDTH=\"100%\" CELLPADDING=\"2\" CELLSPACING=\"0\" class=\"RegionNoBorder\">");

    // The TABLE, row and cell opened here stay open for the portlet's content. renderShowFooter
    // closes them, so the two methods must change together. The title bar, when present, is
    // written before this table and sits outside it.
    outputWriter.println("<TR><TD class=\"RegionHeaderColor\" WIDTH=\"100%\">");
  }

  /**
   * This method renders the portlet show mode footer
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderShowFooter(PortletRenderRequest request,
                               PrintWriter outputWriter,
                               ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Closes exactly the cell, row and table that renderShowHeader leaves open.
    outputWriter.println("</TD></TR>");
    outputWriter.println("</TABLE>");
  }

  /**
   * This method renders the portlet preview header.  The default container
   * renderer implementation calls the renderShowHeader() method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderPreviewHeader(PortletRenderRequest request,
                                  PrintWriter outputWriter,
                                  ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Preview uses the show-mode frame. Any override of renderShowHeader also changes preview
    // output.
    renderShowHeader(request, outputWriter, containerRendererParams);
  }

  /**
   * This method renders the portlet preview footer.  The default container
   * renderer implementation calls the renderShowFooter() method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderPreviewFooter(PortletRenderRequest request,
                                  PrintWriter outputWriter,
                                  ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    renderShowFooter(request, outputWriter, containerRendererParams);
  }

  /**
   * This method renders the portlet detail mode header.  The default
   * container renderer implementation does nothing.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderDetailsHeader(PortletRenderRequest request,
                                  PrintWriter outputWriter,
                                  ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // default implementation does nothing
  }

  /**
   * This method renders the portlet detail mode footer.  The default
   * container renderer implementation does nothing.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderDetailsFooter(PortletRenderRequest request,
                                  PrintWriter outputWriter,
                                  ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // default implementation does nothing
  }

  /**
   * This method renders the portlet edit mode header
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderEditHeader(PortletRenderRequest request,
                               PrintWriter outputWriter,
                               ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Should we render the customize header and footer content.
    boolean renderCustomize = true;
    // A missing _renderCustomize parameter means the form is rendered. A value that is not a
    // Boolean fails the cast with ClassCastException.
    Boolean bool = (Boolean) containerRendererParams.
                               getParameterValue("_renderCustomize");
    if (bool != null)
      renderCustomize = bool.booleanValue();

    if (renderCustomize)
    {
      // Get the help url to send to the edit form
      String helpURL = (String) containerRendererParams.
                       getParameterValue("_helpURL");

      // Get the form name to use whe submitting the customize form
      // from the JavaScript code.
      String editFormName = (String) containerRendererParams.
                            getParameterValue("_editFormName");

      // Get the parameter name to use whe submiting the value of
      // the apply/ok/cancel button.
      String actionParamName = (String) containerRendererParams.
                               getParameterValue("_actionParamName");

      String title = (String) containerRendererParams.
                               getParameterValue("_portletTitle");

      // These defaults must stay equal to the ones in renderInformationFormHeader. The same names
      // feed both the FORM or hidden field and the doSubmit script.
      if (editFormName == null)
        editFormName = "custform";

      if (actionParamName == null)
        actionParamName = "action";

      // An explicit _portletTitle takes precedence over the title derived from the request's mode.
      if (title == null)
        title = PortletRendererUtil.getModeTitle(request);

      // Opens a FORM that renderEditFooter closes. Both methods read _renderCustomize from the
      // parameters, so with the same map they agree on whether to emit it.
      outputWriter.print("<FORM ACTION=\"");
      outputWriter.print(PortletRendererUtil.htmlFormActionLink(request, PortletRendererUtil.PAGE_LINK));
      outputWriter.print("\" METHOD=\"POST\" NAME=\"");
      outputWriter.print(editFormName);
      outputWriter.println("\" ENCTYPE=\"application/x-www-form-urlencoded\">");

      // Hidden field used to pass the apply/ok/cancel button value.
      outputWriter.println(PortletRendererUtil.emitHiddenField(actionParamName, ""));

      // Hidden fields of the edit form
      outputWriter.println(
              PortletRendererUtil.htmlFormHiddenFields(request, PortletRendererUtil.PAGE_LINK));

      renderDesignFormBodyBegin(request, outputWriter,
                                editFormName, title, actionParamName,
                                helpURL);

    }
  }

  /**
   * This method renders the portlet edit mode footer
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderEditFooter(PortletRenderRequest request,
                               PrintWriter outputWriter,
                               ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Must evaluate _renderCustomize the same way as renderEditHeader. Otherwise the FORM and
    // layout tables opened there are left open or closed twice.
    boolean renderCustomize = true;
    Boolean bool = (Boolean) containerRendererParams.
                               getParameterValue("_renderCustomize");
    if (bool != null)
      renderCustomize = bool.booleanValue();

    if (renderCustomize)
    {
      renderDesignFormBodyEnd(request, outputWriter);
      outputWriter.println("</FORM>");
    }
  }

  /**
   * This method renders the portlet edit defaults mode header.  The
   * default container renderer implementation calls the renderEditHeader()
   * method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderEditDefaultsHeader(PortletRenderRequest request,
                                       PrintWriter outputWriter,
                                       ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Edit-defaults shares the edit form. An override of renderEditHeader or renderEditFooter
    // applies to both modes.
    renderEditHeader(request, outputWriter, containerRendererParams);
  }

  /**
   * This method renders the portlet edit defaults mode footer.  The
   * default container renderer implementation calls the renderEditFooter()
   * method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderEditDefaultsFooter(PortletRenderRequest request,
                                       PrintWriter outputWriter,
                                       ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    renderEditFooter(request, outputWriter, containerRendererParams);
  }

  /**
   * This method renders the portlet help mode header.  The
   * default container renderer implementation calls the
   * renderInformationFormHeader() method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderHelpHeader(PortletRenderRequest request,
                               PrintWriter outputWriter,
                               ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    renderInformationFormHeader(request, outputWriter,
                                containerRendererParams);
  }

  /**
   * This method renders the portlet help mode footer.  The
   * default container renderer implementation calls the
   * renderInformationFormFooter() method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderHelpFooter(PortletRenderRequest request,
                               PrintWriter outputWriter,
                               ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    renderInformationFormFooter(request, outputWriter,
                                containerRendererParams);
  }

  /**
   * This method renders the portlet about mode header.  The
   * default container renderer implementation calls the
   * renderInformationFormHeader() method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderAboutHeader(PortletRenderRequest request,
                                PrintWriter outputWriter,
                                ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    renderInformationFormHeader(request, outputWriter,
                                containerRendererParams);
  }

  /**
   * This method renders the portlet about mode footer.  The
   * default container renderer implementation calls the
   * renderInformationFormFooter() method.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  public void renderAboutFooter(PortletRenderRequest request,
                                PrintWriter outputWriter,
                                ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    renderInformationFormFooter(request, outputWriter,
                                containerRendererParams);
  }

  /**
   * This method renders header for help mode and about mode. Note:
   * Overriding this method will override the rendering of the
   * header for both the help mode and about mode.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderInformationFormHeader(PortletRenderRequest request,
                                             PrintWriter outputWriter,
                                             ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Get the portlet title
    String title = (String) containerRendererParams.
                   getParameterValue("_portletTitle");

    // Get the form name to use for design.  The form name is used by
    // by the JavaScript code to identify the portlet's edit form.
    String editFormName = (String) containerRendererParams.
                          getParameterValue("_editFormName");

    // Get the parameter name to use whe submiting the value of the
    // apply/ok/cancel button.
    String actionParamName = (String) containerRendererParams.
                             getParameterValue("_actionParamName");

    // This field is used by design when the user hits the help button
    String helpURL = (String) containerRendererParams.
                     getParameterValue("_helpURL");

    // Same defaults as renderEditHeader, so the generated doSubmit script uses the same names in
    // every mode.
    if (editFormName == null)
      editFormName = "custform";

    if (actionParamName == null)
      actionParamName = "action";

    if (title == null)
      title = PortletRendererUtil.getModeTitle(request);

    // Render form.
    outputWriter.println("<FORM>");
    // The FORM here has no ACTION, NAME or fields of its own. It holds the design-mode layout that
    // renderInformationFormFooter closes.
    renderDesignFormBodyBegin(request,
                              outputWriter,
                              editFormName,
                              title,
                              actionParamName,
                              helpURL);

  }

  /**
   * This method renders the footer for help mode and about mode. Note:
   * Overriding this method will override the rendering of the
   * footer for both the help mode and about mode.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderInformationFormFooter(PortletRenderRequest request,
                                             PrintWriter outputWriter,
                                             ParameterMap containerRendererParams)
         throws PortletException, IOException
  {
    // Close form.
    renderDesignFormBodyEnd(request, outputWriter);
    // Must follow renderDesignFormBodyEnd so that the layout tables close inside the form.
    outputWriter.println("</FORM>");
  }

  /**
   * This method renders the portlet design mode content up to and
   * including the apply/ok/cancel/help button.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param String    designFormName    design form name.
   *
   * @param String    portletTitle    portlet title.
   *
   * @param String    actionParamName    action parameter name.
   *
   * @param String    helpURL    help page URL.
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderDesignFormBodyBegin(PortletRenderRequest request,
                                           PrintWriter outputWriter,
                                           String designFormName,
                                           String portletTitle,
                                           String actionParamName,
                                           String helpURL) throws IOException
  {
    ResourceBundle providerResource = request.getProviderResource();

    // Emit html header.
    outputWriter.println("<CENTER>");
    // Opens the outer CENTER and TABLE here. They are closed later in this method. The body
    // section opened at the end is left open for renderDesignFormBodyEnd, which closes the TABLE,
    // the two BLOCKQUOTEs, the cell, the TABLE and the CENTER in reverse order. Any change here
    // must be mirrored there.
    outputWriter.println("<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH =\"90%\">");
    outputWriter.println("<SCRIPT LANGUAGE=\"JavaScript1.1\">");
    outputWriter.println("<!-- Comment out script for old browsers");
    // doSubmit writes the clicked button's value into the hidden action field and then submits the
    // form. designFormName and actionParamName are written into the script as property names
    // without escaping, so they must be plain identifiers. They must also match the NAME
    // attributes the caller gives the form and the hidden field.
    outputWriter.println("function doSubmit(action) {");
    outputWriter.print("   document.");
    outputWriter.print(designFormName);
    outputWriter.print(".");
    outputWriter.print(actionParamName);
    outputWriter.println(".value=action");
    outputWriter.print("   document.");
    outputWriter.print(designFormName);
    outputWriter.println(".submit()");
    outputWriter.println("}");
    outputWriter.println("//-->");
    outputWriter.println("</SCRIPT>");
    outputWriter.println("<TR><TD>");
    outputWriter.println("<TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
    outputWriter.println("<TR>");
    outputWriter.println("<TD width=\"3%\" class=\"OraBgColorDark\">&nbsp;</TD>");

    // Column widths add up to the same total either way. With a help link: 3% + 90% + 6% = 99%.
    // Without one the title takes 96%: 3% + 96% = 99%.
    if (helpURL != null)
    {
      outputWriter.print("<TD width=\"90%\" class=\"OraBgColorDark\">");
      outputWriter.print("<FONT class=\"OraGlobalPageTitle\">");
      outputWriter.print(escapeHtml(portletTitle));
      outputWriter.println("</FONT></TD>");
      outputWriter.print("<TD width=\"6%\" valign=\"MIDDLE\" align=\"RIGHT\" ");
      outputWriter.print("class=\"OraBgColorDark\"><A href=\"javascript:show_context_help('");
      // The help URL ends up inside a single-quoted script argument within an href, hence the
      // script-then-HTML escaping.
      outputWriter.print(escapeScriptString(helpURL));
      // emit help icon image
      outputWriter.print("')\"><IMG src=\"/images/helps.gif\" alt=\"Help\" ");
      outputWriter.println("border=\"0\"></A></TD>");
    }
    else
    {
      outputWriter.print("<TD width=\"96%\" class=\"OraBgColorDark\">");
      outputWriter.print("<FONT class=\"OraGlobalPageTitle\">");
      outputWriter.print(escapeHtml(portletTitle));
      outputWriter.println("</FONT></TD>");
    }
    outputWriter.println("<TD class=\"OraBgColorDark\">&nbsp;</TD>");
    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</TD></TR>");

    // Emit step arrow image and navigation buttons.
    outputWriter.println("<TR><TD>");
    outputWriter.println("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
    outputWriter.println("<TR>");
    outputWriter.println("<TD rowspan=\"2\" valign=\"TOP\">");
    outputWriter.println("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
    outputWriter.println("<TR>");
    outputWriter.println("<TD valign=\"TOP\" class=\"OraBgColorDark\"><IMG src=\"/images/FFFFFFsl.gif\" valign=\"TOP\" border=\"0\"></TD>");
    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</TD>");
    // design image
    outputWriter.println("<TD rowspan=\"2\" valign=\"TOP\"><IMG src=\"/images/compedit.gif\" valign=\"TOP\" border=\"0\"></TD>");
    outputWriter.println("<TD align=\"RIGHT\" valign=\"TOP\" width=\"100%\">");
    outputWriter.println("<TABLE border=\"0\" cellpadding=\"1\" cellspacing=\"4\">");
    outputWriter.println("<TR>");

    // Mode 3 is the mode renderActions links with the customize label.
    int mode = request.getMode();

    // Modes 3 and 5 get apply/ok/cancel buttons, all others a close button.
    if (mode != PortletRenderer.MODE_EDIT &&
        mode != PortletRenderer.MODE_EDIT_DEFAULTS)
    {
      // Add a button on the design canvas for the close button.
      outputWriter.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      outputWriter.print("NAME=\"p_request\" VALUE=\"");
      // Button labels come from the provider resource bundle. A missing key makes
      // ResourceBundle.getString throw MissingResourceException partway through the output.
      outputWriter.print(providerResource.getString("CloseLabel"));
      // emit onClick() routine for navigation buttons
      outputWriter.print("\" onClick=\"javascript:window.location='");
      // Close and Cancel only navigate to the back URL and never submit the form, so nothing
      // entered is sent.
      outputWriter.print(escapeScriptString(request.getBackURL()));
      outputWriter.println("'\"></TD>");
    }
    else
    {
      // Add buttons on the design canvas for the apply, ok,
      // and cancel buttons.
      outputWriter.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      outputWriter.print("NAME=\"p_request\" VALUE=\"");
      // Apply and OK go through doSubmit, so the form is posted with the hidden action field set
      // to APPLY or OK.
      outputWriter.print(providerResource.getString("ApplyLabel"));
      // emit onClick() routine for navigation buttons
      outputWriter.println("\" onClick=\"javascript:doSubmit('APPLY')\"></TD>");


      // Add buttons on design canvas for the ok button.
      outputWriter.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      outputWriter.print("NAME=\"p_request\" VALUE=\"");
      outputWriter.print(providerResource.getString("OkLabel"));
      // emit onClick() routine for navigation buttons
      outputWriter.println("\" onClick=\"javascript:doSubmit('OK')\"></TD>");


      // add a button on design canvas for the cancel button
      outputWriter.print("<TD BGCOLOR=\"#999999\"><INPUT TYPE=\"button\" ");
      outputWriter.print("NAME=\"p_request\" VALUE=\"");
      outputWriter.print(providerResource.getString("CancelLabel"));
      // emit onClick() routine for navigation buttons
      outputWriter.print("\" onClick=\"javascript:window.location='");
      outputWriter.print(escapeScriptString(request.getBackURL()));
      outputWriter.println("'\"></TD>");
    }

    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</TD>");
    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</TD></TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</CENTER>");

    outputWriter.println("<CENTER>");
    outputWriter.println("<TABLE  WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
    outputWriter.println("<TR><TD><BLOCKQUOTE><BLOCKQUOTE>");
    // Left open on purpose. The portlet's own form rows go into this table between
    // renderDesignFormBodyBegin and renderDesignFormBodyEnd.
    outputWriter.println("<TABLE>");
  }

  /**
   * This method renders the portlet design mode content at and
   * after the apply/ok/cancel/help button.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderDesignFormBodyEnd(PortletRenderRequest request,
                                         PrintWriter outputWriter)
            throws IOException
  {
    // Emit html footer.
    outputWriter.println("</TABLE>");
    // Closes, in reverse order, the body tags left open at the end of renderDesignFormBodyBegin.
    outputWriter.println("</BLOCKQUOTE></BLOCKQUOTE></TD></TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</CENTER>");

    // Close table with buttons on the design canvas.
    outputWriter.println("<CENTER>");
    outputWriter.println("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"90%\">");
    outputWriter.println("<TR>");
    outputWriter.println("<TD><IMG src=\"/images/pobtrans.gif\" width=\"1\" height=\"8\"></TD>");
    outputWriter.println("</TR>");
    outputWriter.println("<TR>");
    outputWriter.println("<TD>");
    outputWriter.println("<TABLE width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
    outputWriter.println("<TR>");
    outputWriter.println("<TD align=\"RIGHT\">");
    outputWriter.println("<TABLE border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
    outputWriter.println("<TR>");
    outputWriter.println("<TD align=\"RIGHT\" class=\"OraBgColorDark\"><IMG src=\"/images/FFFFFFbr.gif\"></TD>");
    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</TD>");
    outputWriter.println("</TR>");
    outputWriter.println("<TR>");
    outputWriter.println("<TD height=\"14\" class=\"OraBgColorDark\">&nbsp;</TD>");
    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</TD>");
    outputWriter.println("</TR>");
    outputWriter.println("</TABLE>");
    outputWriter.println("</CENTER>");
  }

  /**
   * Renders a portlet titlebar with the applicable actions.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param outputWriter PrintWriter that contains the portlets
   *                     rendered output
   *
   * @param ParameterMap containerRendererParams - Additional parameters PC
   *                      can use during rendering process.
   *
   * @exception PortletException is thrown if there are any exceptions
   *                             during rendering
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderPortletTitlebar(PortletRenderRequest request,
                                       PrintWriter outputWriter,
                                       ParameterMap containerRendererParams)
            throws PortletException, IOException
  {
    int currentMode = request.getMode();
    Portlet portlet = request.getPortlet();

    // An explicit _portletTitle overrides the portlet's own title. That title is used for display
    // and also passed as _title in every action link.
    String titlebar = (String ) containerRendererParams.
                               getParameterValue("_portletTitle");
    if (titlebar == null)
    {
      try
      {
        titlebar = PortletRendererUtil.getTitle(request);
      }
      catch (AccessControlException e)
      {
        // The access failure is wrapped so callers only ever deal with the declared
        // PortletException.
        throw new PortletException(e);
      }
    }

    // Start titlebar.
    outputWriter.print("<TABLE BORDER=\"0\" class=\"");
    outputWriter.print("PortletHeaderColor");
    outputWriter.println("\" CELLSPACING=\"0\" CELLPADDING=\"0\" WIDTH=\"100%\">");
    outputWriter.print("<TR class=\"");
    outputWriter.print("PortletHeaderColor");
    outputWriter.println("\">");
    outputWriter.print("<TD class=\"");
    outputWriter.print("LeftCurve");
    outputWriter.print("\" valign=\"top\" align=\"left\" width=\"10\" ");
    outputWriter.println("height=\"10\" NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");

    // In mode 7 the title is never a link. Otherwise it links to mode 6 only when the portlet
    // offers details.
    if (portlet.hasShowDetails()
        && currentMode != PortletRenderer.MODE_PREVIEW)
    {
      // the title links to mode 6
      String detailsAnchorRef = getAnchorRef(request, portlet,
                                        PortletRenderer.MODE_SHOW_DETAILS,
                                        titlebar);

      renderTitle(request, titlebar, outputWriter,
                  portlet, detailsAnchorRef);
    }
    else
    {
      // render the title without an anchor reference
      renderTitle(request, titlebar, outputWriter, portlet, null);
    }

    // Render final actions.
    if (currentMode == PortletRenderer.MODE_PREVIEW)
    {
      // Mode 7 shows the same labels as plain text with no links.
      renderDummyActions(outputWriter, portlet, request);
    }
    else
    {
      renderActions(outputWriter, portlet, request, titlebar);
    }

    // Closes the actions cell that renderActions or renderDummyActions opened but left open.
    // Overrides of those methods must leave exactly one TD open.
    outputWriter.print("</TD><TD align=\"right\" class=\"");
    outputWriter.print("RightCurve");
    outputWriter.println("\" width=\"10\" NOWRAP>&nbsp;&nbsp;</TD></TR>");
    outputWriter.println("</TABLE>");
  }

  /**
   * This method renders a portlet title bar.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param titlebar title text
   *
   * @param outputWriter PrintWriter that contains the portlets
   *                     rendered output
   *
   * @param Portlet portlet
   *
   * @param anchorRefToDetails opening anchor tag for the title, or null
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderTitle(PortletRenderRequest request,
                             String titlebar,
                             PrintWriter outputWriter,
                             Portlet portlet,
                             String anchorRefToDetails)
            throws IOException
  {
    String anchorRef;
    String closingAnchorTag;

    // Without a details link both strings are empty, so no unmatched </a> is written.
    if (anchorRefToDetails == null)
    {
      anchorRef = "";
      closingAnchorTag = "";
    }
    else
    {
      anchorRef = anchorRefToDetails;
      closingAnchorTag = "</a>";
    }

    outputWriter.print("<TD class=\"");
    outputWriter.print("PortletHeaderColor");
    outputWriter.print("\" NOWRAP=\"\" align=\"LEFT\" valign=\"top\" width=\"100%\">");
    // The anchor holds only the opening tag built by getAnchorRef. closingAnchorTag supplies the
    // matching </a>.
    outputWriter.print(anchorRef);
    outputWriter.print("<font class=\"");
    outputWriter.print("PortletHeaderText");
    outputWriter.print("\">");
    outputWriter.print(escapeHtml(titlebar));
    outputWriter.print(" </font>");
    outputWriter.print(closingAnchorTag);
    outputWriter.println("&nbsp;&nbsp;&nbsp;</TD>");
  }

  /**
   * This method renders a portlet's actions in its title bar.
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param Portlet portlet
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param title
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderActions(PrintWriter outputWriter,
                               Portlet portlet,
                               PortletRenderRequest request,
                               String title) throws IOException
  {
    // This cell is intentionally left open; renderPortletTitlebar closes it.
    outputWriter.print("<TD align=\"RIGHT\" class=\"");
    outputWriter.print("PortletHeaderColor");
    outputWriter.println("\" NOWRAP=\"\" valign=\"top\">&nbsp;");

    ResourceBundle providerResource = request.getProviderResource();

    // Render the actions that are requested by the
    // portlet.
    if (portlet.hasShowEdit())
    {
      boolean showEdit = false;
      // For PortletXtra3 portlets the edit link needs an authentication level at least equal to
      // the portlet's minimum; a level equal to the minimum is enough. The public-user flag is not
      // consulted in this case.
      if (portlet instanceof PortletXtra3)
      {
        int minAuthLevel =
        ((PortletXtra3) portlet).getMinEditAuthLevel();

        if (request.getUser().getAuthenticationLevel() < minAuthLevel)
          showEdit = false;
        else
         showEdit = true;
      }
      else
      {
        // if this is public user, and the edit action has
        // not been enabled for the public user, then do not render
        // the edit action
        if (request.getUser().isPublicUser() && !portlet.getShowEditToPublic())
          showEdit = false;
        else
          showEdit = true;
      }

      if (showEdit)
        renderAction(outputWriter, portlet, request,
                     PortletRenderer.MODE_EDIT,
                     providerResource.getString("CustomizeLabel"),
                     title);
    }

    if (portlet.hasHelp())
    {
      renderAction(outputWriter, portlet, request,
                   PortletRenderer.MODE_HELP,
                   providerResource.getString("HelpLabel"),
                   title);
    }

    if (portlet.hasAbout())
    {
      renderAction(outputWriter, portlet, request,
                   PortletRenderer.MODE_ABOUT,
                   providerResource.getString("AboutLabel"),
                   title);
    }
  }

  /**
   * This method renders a portlet action.
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param Portlet portlet
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param int mode
   *
   * @param String anchorLabel
   *
   * @param String title
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderAction(PrintWriter outputWriter,
                              Portlet portlet,
                              PortletRenderRequest request,
                              int mode,
                              String anchorLabel,
                              String title) throws IOException
  {
    String anchorRef = getAnchorRef(request, portlet,
                                    mode, title);

    outputWriter.print(anchorRef);
    outputWriter.print("<font class=\"");
    outputWriter.print("PortletHeaderLink");
    outputWriter.print("\">");
    outputWriter.print(anchorLabel);
    // Closes the anchor that getAnchorRef opened.
    outputWriter.println("</font></a>&nbsp;");
  }

  /**
   * This method renders dummy portlet actions in its title bar.
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param Portlet portlet
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderDummyActions(PrintWriter outputWriter,
                                    Portlet portlet,
                                    PortletRenderRequest request)
            throws IOException
  {
    // Left open like the cell in renderActions. No authentication check is made here, because
    // these labels are not links.
    outputWriter.print("<TD align=\"RIGHT\" class=\"");
    outputWriter.print("PortletHeaderColor");
    outputWriter.println("\" NOWRAP=\"\" valign=\"top\">&nbsp;");

    ResourceBundle providerResource = request.getProviderResource();

    // Render the actions that are requested by the
    // portlet.
    if (portlet.hasShowEdit())
    {
      renderDummyAction(outputWriter,
                   providerResource.getString("CustomizeLabel"));
    }

    if (portlet.hasHelp())
    {
      renderDummyAction(outputWriter,
                   providerResource.getString("HelpLabel"));
    }

    if (portlet.hasAbout())
    {
      renderDummyAction(outputWriter,
                   providerResource.getString("AboutLabel"));
    }
  }


  /**
   * This method renders a dummy portlet action.
   *
   * @param PrintWriter outputWriter PrintWriter that contains the portlets
   *                                 rendered output
   *
   * @param String anchorLabel
   *
   * @exception IOException is thrown if there are any exceptions
   *                        using the PrintWriter object
   */
  protected void renderDummyAction(PrintWriter outputWriter,
                                   String anchorLabel)
            throws IOException
  {
    outputWriter.print("<font class=\"");
    outputWriter.print("PortletHeaderLink");
    outputWriter.print("\">");
    outputWriter.print(anchorLabel);
    outputWriter.println("</font>&nbsp;");
  }


  /**
   * This method returns an anchor reference for the portlet action.
   *
   * @param PortletRenderRequest request Object used by container to supply
   *                            rendering information to the portlet
   *
   * @param Portlet portlet
   *
   * @param int mode
   *
   * @param String title
   *
   * @return String anchor reference
   *
   * @exception IOException
   */
  protected String getAnchorRef(PortletRenderRequest request, Portlet portlet,
                                int mode, String title) throws IOException
  {
    // Builds an opening anchor tag only; the caller must write the closing </a>. _mode and _title
    // are placed at the front of the query, ahead of any parameters already in the design URL.
    // Example: "design?x=1" with mode 3 gives <a href="design?_mode=3&_title=...&x=1">, and
    // "design" gives <a href="design?_mode=3&_title=...">. A null design URL fails at indexOf.
    String url = request.getDesignURL();
    // 100 is only the initial capacity; the buffer grows for longer URLs.
    SimpleStringBuffer anchorRef = new SimpleStringBuffer(100);
    // Only the first '?' splits path from query. Everything after it is appended unchanged after
    // the new parameters.
    int i = url.indexOf("?");

    anchorRef.append("<a href=\"");
    if (i != -1)
    {
      anchorRef.append(url.substring(0, i+1));
      anchorRef.append("_mode=");
      anchorRef.append(mode);

      anchorRef.append("&_title=");
      anchorRef.append(PortletRendererUtil.encodeParameter(title, request));

      anchorRef.append("&");
      anchorRef.append(url.substring(i + 1));
    }
    else
    {
      anchorRef.append(url);
      anchorRef.append("?_mode=");
      anchorRef.append(mode);
      anchorRef.append("&_title=");
      anchorRef.append(PortletRendererUtil.encodeParameter(title, request));

    }

    anchorRef.append("\">");
    return anchorRef.toString();
  }

  /**
   * Escapes the five HTML-special characters so that text can be placed in element content or in a
   * double-quoted attribute. Null comes back as null. Each character is replaced at most once, so
   * "&" in the input never gets escaped twice. Example: a<"b" becomes a&lt;&quot;b&quot;. The
   * extra 16 chars of capacity leave room for a few entities before the buffer grows.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escapes a value for use inside a single-quoted JavaScript string that itself sits inside an
   * HTML attribute (href or onClick). The script escaping must come first and the HTML escaping
   * second. The browser undoes the HTML entities before the script runs, which leaves the
   * backslash escapes in place. Example: it's becomes it\'s, then it\&#39;s in the markup, and the
   * script sees it\'s. If the order were reversed, the quote would reach the script unescaped.
   * Null comes back as null.
   */
  private static String escapeScriptString(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'");  break;
        case '"':  sb.append("\\\""); break;
        case '\n': sb.append("\\n");  break;
        case '\r': sb.append("\\r");  break;
        default:   sb.append(c);
      }
    }
    return escapeHtml(sb.toString());
  }
}  // DefaultContainerRenderer
