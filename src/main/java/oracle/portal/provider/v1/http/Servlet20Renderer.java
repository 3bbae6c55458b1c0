package oracle.portal.provider.v1.http;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.utils.v1.NameValuePair;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * Implementation of ManagedRenderer to render a portlet using an
 * HttpServlet.
 */
public class Servlet20Renderer extends BaseManagedRenderer {

    private String mServletClass;
    private Vector mParameters = new Vector();

    /**
     * Creates an instance of Servlet20Renderer using the default constructor.
     */
    public Servlet20Renderer() {
        super();
    }

    /**
     * Creates a Servlet20Renderer to render the specified servlet class.
     *
     * @param pageLocator manages the page-specific attributes
     * @param servletClass the specified servlet class
     */
    public Servlet20Renderer(PortletPageLocator pageLocator, String servletClass)
    throws PortletException {
        super();
        try {
            // NodeHandlerException from the initialisation steps is rethrown wrapped, so this
            // constructor reports only PortletException. postInitialize runs only after the
            // servlet class is set.
            preInitialize(pageLocator);
            setServletClass(servletClass);
            postInitialize();
        }
        catch (NodeHandlerException ex) {
            throw new PortletException(ex);
        }
    }

    /**
     * Sets the servlet class.
     *
     */
    public void setServletClass(String servletClass) {
        mServletClass = servletClass;
    }

    /**
     * Returns the servlet class
     *
     * @see #setServletClass
     */
    public String getServletClass() {
        return mServletClass;
    }

    /**
     * Adds a servlet parameter for this page, given as a NameValuePair.
     *
     * @param o a parameter in the form of a NameValuePair.  Throws a PortletException
     * if the object is not a NameValuePair.
     */
    public void addParameter(Object o) throws PortletException {
        // Parameters keep the order they were added, and duplicates are kept. Each one is passed
        // on in addParameters.
        if (o instanceof NameValuePair)
            mParameters.addElement(o);
        else
            throw new PortletException("Servlet20Renderer parameters should be NameValuePairs");
    }

    public boolean prepareResponse(PortletRenderRequest request) throws PortletException, PortletNotFoundException {
        // The parameters are added after the superclass preparation, even when it returns false.
        boolean proceed = super.prepareResponse(request);
        addParameters(request);
        return proceed;
    }

    public void renderBody(PortletRenderRequest request) throws PortletException {
        // The request must carry the ServletContext and the HTTP request and response under these
        // attribute names. The servlet is looked up by the stored class name.
        ServletContext context = (ServletContext)request.getAttribute("oracle.portal.ServletContext");
        try {
            ((HttpServlet)context.getServlet(mServletClass)).service(
                (HttpServletRequest)request.getAttribute("oracle.portal.HttpServletRequest"),
                (HttpServletResponse)request.getAttribute("oracle.portal.HttpServletResponse"));
        }
        catch(ServletException ex) {
            // Both servlet failures become PortletException, the only checked exception renderBody
            // declares.
            throw new PortletException(ex);
        }
        catch(IOException ex) {
            throw new PortletException(ex);
        }
    }

    protected void addParameters(PortletRenderRequest request) {
        // The request attribute must be a Servlet20RequestWrapper, otherwise the cast throws
        // ClassCastException. Each call adds every parameter to it again.
        Servlet20RequestWrapper req = (Servlet20RequestWrapper)request.getAttribute("oracle.portal.HttpServletRequest");
        Enumeration params = mParameters.elements();
        while (params.hasMoreElements()) {
            NameValuePair nvp = (NameValuePair)params.nextElement();
            req.addLocalParameter(nvp.getName(), nvp.getValue());
        }
    }
}
