package oracle.portal.provider.v1.http;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.utils.v1.NameValuePair;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * A JspRenderer constructs the portlet content by passing the HTTP request
 * to the JSP servlet for the specified JSP file.
 */
public class JspRenderer extends Page
{
	private Vector mParameters = new Vector();

	/**
	 * Default constructor for when this is created as a part of the descriptor
	 * file
	 */
	public JspRenderer()
	{
	}

	/**
	 * Programmatic constructor
	 */
	public JspRenderer(PortletPageLocator parent, String pageName)
			throws PortletException
	{
		// The parent and the page name are both set before postInitialize runs. Any
		// NodeHandlerException from these steps surfaces as a PortletException.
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

	/**
	 * Adds a parameter to the list of parameters
	 */
	public void addParameter(Object param) throws PortletException
	{
		// Only NameValuePair is accepted, because addParameters casts every stored element to that
		// type.
		if (param instanceof NameValuePair)
		{
			mParameters.addElement(param);
		}
		else
		{
			throw new PortletException(
					"JspRenderer parameters should be NameValuePairs");
		}
	}

	/**
	 * Does the necessary tasks to generate a response. Returns a boolean to
	 * indicate whether new content needs to be generated.
	 */
	public boolean prepareResponse(PortletRenderRequest request)
			throws PortletException, PortletNotFoundException
	{
		// The superclass decides whether new content is needed. Parameters are added whatever it
		// returns.
		boolean retVal = super.prepareResponse(request);
		addParameters(request);
		return retVal;
	}

	public void renderBody(PortletRenderRequest request)
			throws PortletException
	{
		Servlet jspHandler = activateJspEngine(request);
		try
		{
			jspHandler.service((HttpServletRequest) request
					.getAttribute("oracle.portal.HttpServletRequest"),
					(HttpServletResponse) request
							.getAttribute("oracle.portal.HttpServletResponse"));
		}
		catch (Exception e)
		{
			throw new PortletException(e);
		}
	}

	protected void addParameters(PortletRenderRequest request)
	{
		// The stored request must be a Servlet20RequestWrapper. Anything else throws
		// ClassCastException here, and nothing in this method catches it.
		Servlet20RequestWrapper req = (Servlet20RequestWrapper) request
				.getAttribute("oracle.portal.HttpServletRequest");

		// Every call adds all of mParameters to this request again, together with the current
		// virtual and real page paths.
		req.setVirtualPath(getPagePath(request));
		req.setRealPath(getPageRealPath(request));

		Enumeration e = mParameters.elements();
		while (e.hasMoreElements())
		{
			NameValuePair param = (NameValuePair) e.nextElement();
			req.addLocalParameter(param.getName(), param.getValue());
		}
	}

	private static Servlet activateJspEngine(PortletRenderRequest request)
			throws PortletException
	{
		Servlet retVal = null;

		// get the Servlet API object for later reference
		ServletContext portal = (ServletContext) request
				.getAttribute("oracle.portal.ServletContext");

		try
		{
			// A missing context attribute makes this throw NullPointerException, which is wrapped
			// below. A null servlet is returned unchanged, and renderBody's call to service then
			// fails inside its own catch.
			retVal = portal.getServlet("oracle.jsp.JspServlet");
		}
		catch (Exception e)
		{
			throw new PortletException(e);
		}
		return retVal;
	}
}
