package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.PrintWriter;

import oracle.portal.utils.v1.ParameterMap;
import oracle.portal.utils.v1.SimpleParameterMap;

/**
 * Every hook here is empty, so subclasses override only the modes they need. The two dispatch
 * methods pick a hook from the render mode.
 */
public abstract class PortletContainerRenderer
{
  /**
   * Of these names, only PRINT_WRITER and RENDER_MODE are read in this class, as ParameterMap
   * keys.
   */
  public static final String PORTLET_TITLE = "_portletTitle";
  public static final String RENDER_MODE = "_renderMode";
  public static final String RENDER_CUSTOMIZE = "_renderCustomize";
  public static final String EDIT_FORM_NAME = "_editFormName";
  public static final String ACTION_PARAM_NAME = "_actionParamName";
  public static final String HELP_URL = "_helpURL";
  public static final String CUSTOMIZE_FORM_NAME = "custform";
  public static final String DEFAULT_ACTION_PARAM = "action";
  /**
   * The value under this key must be a PrintWriter, or the cast fails and is rethrown as
   * PortletException.
   */
  public static final String PRINT_WRITER = "_printWriter";
  
  /**
  *  This is the method to override if custom content is to be 
  *  included at the beginning of a portlet decoration.
  *
  *  @param  request    the portlet request
  *  @param  map        present a way for the decoration element to register more  functionality
  *  @exception  PortletException  if error
  */
  public void renderPortletHeader(PortletRenderRequest request, ParameterMap map) 
                                throws PortletException
  {
    // we only support HTML
    String contentType = request.getContentType();
    // The match is exact, so "text/html; charset=UTF-8" is skipped too. This check runs outside
    // the try, so its exceptions are not wrapped.
    if(!contentType.equals("text/html"))
    {
      return;
    }

    // local copies for parameter map processing 
    PrintWriter printWriter = null;
    // The request mode is the default, and a RENDER_MODE entry in the map overrides it.
    int renderMode = request.getMode();

    try
    {
      // A null map is replaced so hooks never receive null parameters.
      if(map==null)
      {
        // create one and get the print writer directly from the
        // request object
        map = new SimpleParameterMap();
        printWriter = request.getWriter(); 
      }
      else
      {
        // the parameters will determine what to do
        printWriter = (PrintWriter)map.getParameterValue(PRINT_WRITER);
        // A map without a writer falls back to the request's writer.
        if(printWriter == null)
          printWriter = request.getWriter(); 

        // This entry must hold an Integer. Any other type fails the cast and ends up wrapped in
        // PortletException.
        Integer integer = (Integer)map.getParameterValue(PortletContainerRenderer.RENDER_MODE);
        if(integer != null)
          renderMode = integer.intValue();
      }

      // now delegate render based on mode    
      switch(renderMode)
      {
        // Any mode other than 1 to 7 matches no case and writes nothing.
        case PortletRenderer.MODE_SHOW:
          renderShowHeader(request, printWriter, map);
          break;
        case PortletRenderer.MODE_SHOW_DETAILS:
          renderDetailsHeader(request, printWriter, map);
          break;
        case PortletRenderer.MODE_HELP:
          renderHelpHeader(request, printWriter, map);
          break;
        case PortletRenderer.MODE_ABOUT:
          renderAboutHeader(request, printWriter, map);
          break;
        case PortletRenderer.MODE_EDIT:
          renderEditHeader(request, printWriter, map);
          break;
        case PortletRenderer.MODE_EDIT_DEFAULTS:
          renderEditDefaultsHeader(request, printWriter, map);
          break;
        case PortletRenderer.MODE_PREVIEW:
          renderPreviewHeader(request, printWriter, map);
          break;
      }
    }
    catch (Exception e)
    {
      // Every failure, including a PortletException or IOException from a hook, is wrapped in a
      // new PortletException.
      throw new PortletException(e);
    }
  }

  /**
  *  This is the method to override if custom content is to be 
  *  included at the end of a portlet decoration.
  *
  *  @param  request    the portlet request
  *  @param  map        present a way for the decoration element to register more  functionality
  *  @exception  PortletException  if error
  */
  public void renderPortletFooter(PortletRenderRequest request, ParameterMap map) 
                                throws PortletException
  {
    // we only support HTML
    String contentType = request.getContentType();
    // The same rules as renderPortletHeader apply: only an exact "text/html" match, the same map
    // and writer defaults, and the RENDER_MODE override.
    if(!contentType.equals("text/html"))
    {
      return;
    }

    // local copies for parameter map processing 
    PrintWriter printWriter = null;
    int renderMode = request.getMode();

    try
    {
      if(map==null)
      {
        // create one and get the print writer directly from the
        // request object
        map = new SimpleParameterMap();
        printWriter = request.getWriter(); 
      }
      else
      {
        // the parameters will determine what to do
        printWriter = (PrintWriter)map.getParameterValue(PRINT_WRITER);
        if(printWriter == null)
          printWriter = request.getWriter(); 

        // Render mode (must be accounted for to avoid bogus links)
        Integer integer = (Integer)map.getParameterValue(PortletContainerRenderer.RENDER_MODE);
        if(integer != null)
          renderMode = integer.intValue();
      }

      // now delegate render based on mode    
      switch(renderMode)
      {
        // Given the same request and map, header and footer resolve the same mode, so the matching
        // pair of hooks runs.
        case PortletRenderer.MODE_SHOW:
          renderShowFooter(request, printWriter, map);
          break;
        case PortletRenderer.MODE_SHOW_DETAILS:
          renderDetailsFooter(request, printWriter, map);
          break;
        case PortletRenderer.MODE_HELP:
          renderHelpFooter(request, printWriter, map);
          break;
        case PortletRenderer.MODE_ABOUT:
          renderAboutFooter(request, printWriter, map);
          break;
        case PortletRenderer.MODE_EDIT:
          renderEditFooter(request, printWriter, map);
          break;
        case PortletRenderer.MODE_EDIT_DEFAULTS:
          renderEditDefaultsFooter(request, printWriter, map);
          break;
        case PortletRenderer.MODE_PREVIEW:
          renderPreviewFooter(request, printWriter, map);
          break;
      }
    }
    catch (Exception e)
    {
      // As in the header, every failure is wrapped in a new PortletException.
      throw new PortletException(e);
    }
  }  


  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderShowHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderShowFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderPreviewHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderPreviewFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderDetailsHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderDetailsFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  
  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderEditHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderEditFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
 
  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderEditDefaultsHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderEditDefaultsFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderHelpHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderHelpFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
 
  /**
   * This method is called if custom content is to be 
   * included at the beginning of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderAboutHeader(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
  
  /**
   * This method is called if custom content is to be 
   * included at the end of a portlet decoration.
   *
   *  @param  request    the portlet request.
   *  @param  printWriter  where to write the content
   *  @param  parameters       the additional parameters sent to this function
   *  @exception  PortletException  if error
   */
  public void renderAboutFooter(PortletRenderRequest request, PrintWriter printWriter, ParameterMap parameters)
                                throws PortletException, IOException
  {}
}
