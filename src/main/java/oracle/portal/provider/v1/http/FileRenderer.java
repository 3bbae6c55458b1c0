package oracle.portal.provider.v1.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * A FileRenderer constructs the portlet content by copying a static file, such
 * as an HTML page, read in the page's character set.
 */
public class FileRenderer extends Page
{
  /**
   * Default constructor for when this is created as a part of the descriptor
   * file
   */
  public FileRenderer()
  {
  }

  /**
   * Programmatic constructor
   */
  public FileRenderer(PortletPageLocator parent, String pageName)
    throws PortletException
  {
    try
    {
      preInitialize(parent);
      setName(pageName);
      postInitialize();
    }
    catch (NodeHandlerException e)
    {
      throw new PortletException(e);
    }
  }

  public void renderBody(PortletRenderRequest request)
    throws PortletException
  {
    try (Reader in = new InputStreamReader(new FileInputStream(getPageRealPath(request)),
                                           getCharSet()))
    {
      // The writer already holds the container header, so it stays open.
      PrintWriter out = request.getWriter();
      char[] buffer = new char[4096];
      for (int n; (n = in.read(buffer)) != -1; )
        out.write(buffer, 0, n);
    }
    catch (IOException e)
    {
      throw new PortletException(e);
    }
  }
}
