/*
 * Turns the outcome of each provider operation into the body and status of the HTTP response,
 * using the request object for both inputs and the servlet response. Most operations create a
 * single-use SoapWriter, marshal a SOAP envelope into an in-memory buffer, and on any Throwable
 * reset that buffer and write a SOAP fault instead. The writer's commit runs in a finally block
 * and is always last: it sends the buffer as UTF-8 XML, or answers 204 No Content when nothing was
 * written, and then closes the writer. showPortlet is the exception; it hands output to the
 * portlet's renderer and turns failures into HTTP 500. The static line separator and node factory
 * are shared by all instances.
 */
package oracle.portal.provider.v1.http;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v1.AuthenticationException;
import oracle.portal.provider.v1.MobilePortlet;
import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.PortletParameter;
import oracle.portal.provider.v1.PortletPersonalizationManager;
import oracle.portal.provider.v1.PortletReference;
import oracle.portal.provider.v1.PortletRenderer;
import oracle.portal.provider.v1.PortletSecurityManager;
import oracle.portal.provider.v1.Provider;
import oracle.portal.provider.v1.ProviderException;
import oracle.portal.provider.v1.ProviderSession;
import oracle.portal.provider.v1.ProviderSubscriber;
import oracle.portal.provider.v1.ProviderUser;
import oracle.webdb.utils.SimpleStringBuffer;
import oracle.xml.parser.v2.NodeFactory;
import oracle.xml.parser.v2.XMLNode;

/**
 * Holds only the request wrapper; every value read and every write to the servlet response goes
 * through mRequest.
 */
class ServletProviderResponse
{
  // Member variables ..................................................................................................

  private ServletProviderRequest mRequest;

  /**
   * Shared by every instance; emitString uses it to build the text nodes that print element
   * values.
   */
  private static final NodeFactory mNodeFactory = new NodeFactory();
  /**
   * Set by the first constructor call and reused afterwards; setStatus cuts messages at the first
   * occurrence of this separator.
   */
  private static String sLineSep = null;
  /**
   * Content type that emitHeader sets on every committed SOAP body.
   */
  private static final String XML_CONTENT = "text/xml;charset=UTF-8";



  // Constructors ......................................................................................................

  ServletProviderResponse(ServletProviderRequest pRequest)
  {
    mRequest = pRequest;

    // Grab the line separator for translating multi-line exception messages.
    if (sLineSep == null) {
      // Falls back to a bare newline when the system property is absent, so the indexOf in
      // setStatus never receives null.
      sLineSep = System.getProperty("line.separator");
      if (sLineSep == null)
        sLineSep = "\n";
    }
  }



  /**
   * Called only from SoapWriter.commit, and only when the buffer has content, so 204 responses
   * carry no content type.
   */
  protected void emitHeader() {
    // The response is always UTF-8 encoded XML.
    ((ServletResponse) mRequest.getResponse()).setContentType(XML_CONTENT);
  }



  // Private Methods ...................................................................................................

  private String translateException(Throwable pError)
  {
    // Builds the text used for fault details and status messages from an exception.
    String val = null;

    // With debugging on, the full stack trace is captured by printing it into a CharArrayWriter;
    // otherwise only getMessage is used, which may be null and then yields a null status message
    // or an xsi:null detail.
    if (mRequest.getDebugLevel() > 0)
    {
      CharArrayWriter os = new CharArrayWriter();
      PrintWriter ps = new PrintWriter(os);
      pError.printStackTrace(ps);
      val = os.toString();
    }
    else
      val = pError.getMessage();

    return val;
  }



  // Protected Methods SOAP Errors &(hard https and content errors) .............................

  protected void setFault(int pCode, Throwable pError)
  {
    // Writes a standalone fault with a fresh writer and commits it at once, for errors raised
    // outside the per-operation methods below.
    SoapWriter writer = new SoapWriter();
    writer.setFault(pCode, pError);
    writer.commit();
  }



  protected void setFault(int pCode, String pText)
  {
    SoapWriter writer = new SoapWriter();
    writer.setFault(pCode, pText);
    writer.commit();
  }



  protected void setStatus(int pStatus, Throwable pError)
  {
    // The translated text may be a multi-line stack trace; the String overload keeps only its
    // first line for the status.
    setStatus(pStatus, translateException(pError));
  }



  protected void setStatus(int pStatus, String pMessage)
  {
    // The status message is trimmed to its first line; for example "Bad id" followed by the
    // separator and a stack trace is sent as "Bad id".
    HttpServletResponse response = mRequest.getResponse();
    // Only the first line of the message is sent with the status.
    if (pMessage != null) {
      String truncMessage = pMessage;
      int linepos = truncMessage.indexOf(sLineSep);
      if (linepos != -1)
        truncMessage = truncMessage.substring(0, linepos);
      response.setStatus(pStatus, truncMessage);
    } else
      response.setStatus(pStatus);

    // Log error statuses when debugging.
    if (mRequest.getDebugLevel() > 0 && pStatus > 299)
      mRequest.getServletContext().log("Response status: " + pStatus + " : " + pMessage);
  }



  protected void setStatus(int pStatus)
  {
    // The cast selects the String overload; a bare null would match both the String and Throwable
    // versions and not compile.
    setStatus(pStatus, (String) null);
  }






  protected void registerProvider(Provider pProvider)
  {
    // Every SOAP operation below follows this shape: marshal into the buffer, reset and write a
    // fault on failure, and commit in finally so exactly one response is produced.
    SoapWriter writer = new SoapWriter();
    try
    {
      writer.marshalRegisterProvider(pProvider);
    }
    catch (Throwable ex)
    {
      // Reset discards any half-written envelope, so the fault does not follow a partial one in
      // the same body.
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void deregisterProvider(Provider pProvider)
  {
    // Nothing is marshalled on success, so commit finds an empty buffer and answers 204 No
    // Content.
    SoapWriter writer = new SoapWriter();
    try
    {
      pProvider.deregister();
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
       writer.commit();
    }
  }



  protected void getPortlets(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();
    try
    {
      writer.marshalGetPortlets(pProvider);
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void getPortlet(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();
    try
    {
      // The portlet is looked up for the requesting user; the null checks below treat a null
      // result as the user not being allowed to use it.
      Portlet portlet = pProvider.getPortlet(mRequest.getPortletId(), mRequest.getProviderUser());
      writer.marshalGetPortlet(portlet);
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void isPortletRunnable(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();
    try
    {
      // Stays true when the portlet has no security manager, so such portlets are reported as
      // runnable.
      boolean runnable = true;
      Portlet portlet = pProvider.getPortlet(mRequest.getPortletId(), mRequest.getProviderUser());

      if (portlet != null) {
        PortletSecurityManager manager = portlet.getSecurityManager();
        if (manager != null) {
          try {
            // Tries a full reference with the user, languages and translate mode first; if
            // building it or checking access throws IllegalStateException, the catch retries
            // hasAccess with the bare portlet.
            PortletReference portletRef = new PortletReference(pProvider,
                                                               portlet,
                                                               mRequest.getPortletName(),
                                                               mRequest.getProviderUser(),
                                                               mRequest.getAcceptLanguage(),
                                                               mRequest.getDefaultLanguage(),
                                                               mRequest.getTranslateMode());
            runnable = manager.hasAccess(portletRef, mRequest.getProviderUser());
          }
          catch (IllegalStateException ex) {
            // Fall back to the access check on the portlet alone.
            runnable = manager.hasAccess(portlet, mRequest.getProviderUser());
          }
        }
      } else {
        // A portlet the provider does not return for this user is reported as not runnable rather
        // than as a fault.
        runnable = false;
      }

      writer.marshalIsPortletRunnable(runnable);
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void getAPIVersion(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();
    try
    {
      // The version string is fixed; the provider argument is not consulted.
      writer.marshalGetAPIVersion("1.0");
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void registerPortlet(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();

    try   {
      // On success nothing is written, so the portal receives 204; the same holds when the portlet
      // has no personalization manager.
      Portlet portlet = pProvider.getPortlet(mRequest.getPortletId(), mRequest.getProviderUser());
      if (portlet != null) {
        PortletPersonalizationManager manager = portlet.getPersonalizationManager();
        if (manager != null)
        {
          // The reference carries no user, uses the default language for both language arguments
          // and turns translate mode off; the user is passed separately to create.
          PortletReference portletRef = new PortletReference(pProvider,
                                                           portlet,
                                                           mRequest.getPortletName(),
                                                           null,
                                                           mRequest.getDefaultLanguage(),
                                                           mRequest.getDefaultLanguage(),
                                                           false);
          manager.create(portletRef, mRequest.getProviderUser());
        }
      }
      else
        writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT,
          "registerProvider failed:  user is not authorized to use this portlet.");
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void deregisterPortlet(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();

    try   {
      // Mirrors registerPortlet, but calls destroy on the personalization manager instead of
      // create.
      Portlet portlet = pProvider.getPortlet(mRequest.getPortletId(), mRequest.getProviderUser());
      if (portlet != null) {
        PortletPersonalizationManager manager = portlet.getPersonalizationManager();
        if (manager != null)
        {
          PortletReference portletRef = new PortletReference(pProvider,
                                                             portlet,
                                                             mRequest.getPortletName(),
                                                             null,
                                                             mRequest.getDefaultLanguage(),
                                                             mRequest.getDefaultLanguage(),
                                                             false);
          manager.destroy(portletRef, mRequest.getProviderUser());
        }
      }
      else
        writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT,
          "deregisterProvider failed:  user is not authorized to use this portlet.");
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void copyPortlet(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();

    try   {
      // The portlet is resolved from the copy-from id only; both references below are built on
      // that same portlet and differ only in the portlet name passed.
      Portlet portlet = pProvider.getPortlet(mRequest.getCopyFromPortletId(), mRequest.getProviderUser());
      if (portlet != null) {
        PortletPersonalizationManager manager = portlet.getPersonalizationManager();
        if (manager != null)
        {

          PortletReference fromRef = new PortletReference(pProvider,
                                                          portlet,
                                                          mRequest.getCopyFromPortletName(),
                                                          null,
                                                          mRequest.getDefaultLanguage(),
                                                          mRequest.getDefaultLanguage(),
                                                          false);

          PortletReference toRef = new PortletReference(pProvider,
                                                        portlet,
                                                        mRequest.getCopyToPortletName(),
                                                        null,
                                                        mRequest.getDefaultLanguage(),
                                                        mRequest.getDefaultLanguage(),
                                                        false);

          // Copies personalization from the source name to the target name; success again produces
          // an empty buffer and a 204.
          manager.copy(fromRef, toRef, mRequest.getProviderUser());
        }
      }
      else
        writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT,
          "copyPortlet failed:  user is not authorized to use this portlet.");
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void initSession(Provider pProvider)
  {
    SoapWriter writer = new SoapWriter();
    Cookie[] cookies = null;

    try
    {
      try {
        // Call the initSession method that also passes the user as the external application knows it.
        cookies = (Cookie[]) pProvider.initSession(mRequest.getProviderUser(), mRequest.getExternalPrincipal());
      } catch (Exception ex) {
        // A provider without the two-argument initSession method throws a NoSuchMethodException.
        // In this case, call the initSession method passing only the user as known by the portal.
        if (ex instanceof NoSuchMethodException)
          cookies = (Cookie[]) pProvider.initSession(mRequest.getProviderUser());
        else
          throw ex;
      }

      // If the Provider returned an array of Cookie objects, set them in the response.
      if (cookies != null) {
        // Cookies are added before the SOAP body is written by commit.
        HttpServletResponse response = mRequest.getResponse();

        for (int i = 0; i < cookies.length; ++i)
        {
          response.addCookie(cookies[i]);
        }
      }

      // Get the timeout value for the session that the provider has set.
      long sessionTimeout = 0;

      // If no session is returned the timeout stays 0, which marshalInitSession sends as an
      // xsi:null element instead of a number.
      ProviderSession session = mRequest.getProviderUser().getSession(false);
      if (session != null) {
        sessionTimeout = session.getMaxInactiveInterval();
      }

      // Return the timeout value for the Provider session.
      writer.marshalInitSession(sessionTimeout);
    }
    catch (AuthenticationException ex) {
      // If the provider throws an authentication exception, return a signal to the Portal
      // that the authentication failed.
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_AUTH_FAILURE, ex);
    }
    catch (Throwable ex)
    {
      writer.reset();
      writer.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT, ex);
    }
    finally {
      writer.commit();
    }
  }



  protected void showPortlet(Provider pProvider)
  {
    try
    {
      // Unlike the SOAP operations, this method writes markup straight to the servlet response and
      // never uses a SoapWriter.
      ProviderUser user = mRequest.getProviderUser();
      Portlet portlet = null;
      portlet = pProvider.getPortlet(mRequest.getPortletId(), user);

      //Check if the user can use this portlet
      if (portlet == null)
      {
        // An unauthorized user gets an HTML comment naming the user, sent as text/html with the
        // default status, rather than an error status.
        SimpleStringBuffer msg = new SimpleStringBuffer(200);
        msg.append("<!-- showPortlet failed. User ");
        msg.append(user.getName());
        msg.append(" is not authorized to use this portlet. -->");
        ServletResponse res = mRequest.getResponse();
        res.setContentType("text/html");
        res.getWriter().print(msg.toString());
        return;
      }
      else {
        PortletReference portletRef = null;
        // When the mode is MODE_EDIT_DEFAULTS the reference gets a null user; every other mode
        // passes the request's user to the renderer.
        int requestMode = mRequest.getMode();
        // In translate mode the reference is built without a user.
        if (requestMode == PortletRenderer.MODE_EDIT_DEFAULTS) {
          portletRef = new PortletReference(pProvider, portlet, mRequest.getPortletName(), null,
                                            mRequest.getAcceptLanguage(), mRequest.getDefaultLanguage(),
                                            mRequest.getTranslateMode());
        }
        else
          portletRef = new PortletReference(pProvider, portlet, mRequest.getPortletName(), user,
                                            mRequest.getAcceptLanguage(), mRequest.getDefaultLanguage(),
                                            mRequest.getTranslateMode());
        portlet.getRenderer().render(new ServletPortletRenderRequest(portletRef, mRequest));
      }
    }
    catch (Throwable ex)
    {
      // Any failure during lookup or rendering becomes a 500 whose reason is the first line of the
      // translated exception.
      setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
    }
  }



  // Protected Classes .................................................................................................


  protected class SoapWriter
  {

    // Member variables .................................................................................................

    private CharArrayWriter mOutBuff;
    /**
     * The PrintWriter writes into mOutBuff; nothing reaches the servlet response until commit
     * copies the buffer out.
     */
    private PrintWriter     mOut;



    // Constructor ......................................................................................................

    private SoapWriter()
    {
      // Each writer is used for one response; commit closes both streams, so it must not be
      // written to afterwards.
      mOutBuff = new CharArrayWriter();
      mOut = new PrintWriter(mOutBuff);
    }



    // Private Methods - Emitter low level ..............................................................................

    private void commit()
    {
      try
      {
        // An empty buffer means the operation produced no result element, and the client receives
        // 204 instead of an empty XML body.
        if (mOutBuff.size() > 0)
        {
          emitHeader();
          ((ServletResponse)mRequest.getResponse()).getWriter().print(mOutBuff.toString());
        }
        else
          setStatus(HttpServletResponse.SC_NO_CONTENT);
      }
      catch (IOException ex) { ex.printStackTrace(System.err); }
      finally         { close(); }
    }


    private void reset()
    {
      // Closing the old PrintWriter and wrapping the emptied buffer in a new one lets writing
      // start over from an empty body after a failure.
      mOut.close();
      mOutBuff.reset();
      mOut = new PrintWriter(mOutBuff);
    }


    private void close()
    {
      mOut.close();
      mOutBuff.close();
    }


    // Protected Methods SOAP Errors .....................................................................................

    protected void setFault(int pCode, Throwable pError)
    {
      // Converts the exception with the outer class's translateException, so the detail holds a
      // stack trace only when debugging is on.
      setFault(pCode, ServletProviderResponse.this.translateException(pError));
    }

    protected void setFault(int pCode, String pText)
    {
      // Faults travel with HTTP 200; the error text also goes into the status reason, trimmed to
      // its first line.
      ServletProviderResponse.this.setStatus(HttpServletResponse.SC_OK, pText);
      try
      {
        // emitEnvelopeHead returns 2, and the faultcode, faultstring and detail elements are
        // written at that same indent.
        int nIndent = emitEnvelopeHead("SOAP-ENV:Fault");
        String code = null;
        String string = null;

        switch (pCode)
        {
          case HttpProviderConstants.SOAP_FAULT_TYPE_VERSION_MISMATCH:
                code   = "SOAP-ENV:VersionMismatch";
                string = "Error: version mismatch";
                break;

          case HttpProviderConstants.SOAP_FAULT_TYPE_MUST_UNDERSTAND:
                code   = "SOAP-ENV:MustUnderstand";
                string = "Error: must understand";
                break;

          case HttpProviderConstants.SOAP_FAULT_TYPE_SERVER:
                code   = "SOAP-ENV:Server";
                string = "Error: server";
                break;

          // This code uses the portal: prefix, which is why emitEnvelopeHead declares the portal
          // namespace on the envelope only for faults.
          case HttpProviderConstants.SOAP_FAULT_TYPE_AUTH_FAILURE:
                // Signals the Portal that the failure was an authentication failure.
                code   = "portal:AuthenticationFailure";
                string = "Error: Failed to authenticate user with external application";
                break;

          // Any code without its own case, including the client code the operations pass, becomes
          // SOAP-ENV:Client.
          default:
                code   = "SOAP-ENV:Client";
                string = "Error: client";
                break;
        }

        emitString("faultcode"   , code  , nIndent);
        emitString("faultstring" , string, nIndent);
        // The full caller text is sent here as the detail; a null or empty text becomes an
        // xsi:null detail.
        emitString("detail"      , pText , nIndent);

        emitEnvelopeTail("SOAP-ENV:Fault");
      }
      catch (Exception ex) {} // ignore error
    }



    // Private Methods Marshalling .......................................................................................

    private void marshalRegisterProvider(Provider pProvider) throws IOException, ProviderException
    {
      // register is called while the envelope head is already buffered; if it throws, the caller's
      // reset removes that head before the fault is written.
      int nIndent = emitEnvelopeHead("registerProvider");
      marshalSubscriber(pProvider.register(mRequest.getSubscriberId(), mRequest.getPortalVersion()), nIndent);
      emitEnvelopeTail("registerProvider");
    }



    private void marshalSubscriber(ProviderSubscriber pSubscriber, int pIndent)
                  throws IOException, ProviderException
    {
      // A null subscriber still yields both elements, each marked xsi:null.
      emitString("subscriberId",
                    pSubscriber != null ? pSubscriber.getId() : null,
                          pIndent + 1);

      emitString("encryptionKey",
                    pSubscriber != null ? pSubscriber.getEncryptionKey() : null,
                          pIndent + 1);
    }



    private void marshalGetPortlets(Provider pProvider) throws IOException, ProviderException
    {
      int nIndent = emitEnvelopeHead("getPortletList");
      // The request's start value is passed minus one, so a start of 1 reaches getPortlets as 0.
      marshalPortletInfos(pProvider.getPortlets(mRequest.getStart() - 1,
                                                mRequest.getCount(),
                                                mRequest.isByUser(),
                                                mRequest.getProviderUser()),
                        nIndent);
      emitEnvelopeTail("getPortletList");
    }



    private void marshalPortletInfos(Portlet[] pPortlets, int pIndent) throws IOException
    {
      // Indent trace: the envelope returns 2, this raises it to 3 for the array element, and
      // marshalPortletInfo raises it again so each portletInfo tag sits at 4 with its fields at 5.
      ++pIndent;
      if (pPortlets != null && pPortlets.length != 0)
      {
        emitArrayHead("portletInfoList", "portletInfo", pPortlets.length, pIndent);
        for (int i = 0; i < pPortlets.length; i++)
          marshalPortletInfo(pPortlets[i], pIndent);
        emitArrayTail("portletInfoList", pIndent);
      }
      else
        emitString("portletInfoList", null, pIndent);
    }



    private void marshalGetPortlet(Portlet pPortlet) throws IOException
    {
      int nIndent = emitEnvelopeHead("getPortlet");
      // A portlet not found for the user is answered with an xsi:null portletInfo element, not a
      // fault.
      if (pPortlet == null)
        emitString("portletInfo", null, nIndent+1);
      else
        marshalPortletInfo(pPortlet, nIndent + 1);
      emitEnvelopeTail("getPortlet");
    }



    private void marshalPortletInfo(Portlet pPortlet, int pIndent) throws IOException
    {
      ++pIndent;
      // The request language is used for every localized field: name, title, description and
      // timeout message.
      Locale lang = mRequest.getLanguage();
      boolean bMobileDevice = pPortlet instanceof MobilePortlet;

      int nIndent = pIndent + 1;
      emitTagHead("portletInfo", nIndent - 1);
      emitLong("id"                          , pPortlet.getId                  ()  , nIndent);
      emitLong("providerId"                  , pPortlet.getProvider            ().getProviderId()    , nIndent);
      emitString("name"                        , pPortlet.getName     (lang)                         , nIndent);
      emitString("title"                       , pPortlet.getTitle    (lang)                         , nIndent);
      emitString("description"                 , pPortlet.getDescription(lang)                       , nIndent);
      // The image, thumbnail and help URLs and the created/updated fields below are always null,
      // so each is written as an xsi:null element.
      emitString("imageUrl"                    , null                                                , nIndent);
      emitString("thumbnailUrl"                , null                                                , nIndent);
      emitString("helpUrl"                     , null                                                , nIndent);
      emitInt("timeout"                       , pPortlet.getTimeout             ()                  , nIndent);
      emitString("timeoutMsg"                  , pPortlet.getTimeoutMessage(lang)                    , nIndent);

      // Both helpers receive the field indent, so their array elements sit at the same level as
      // the fields around them.
      marshalAcceptContentTypes(pPortlet, nIndent);
      marshalInputParameters(pPortlet, nIndent);

      emitBoolean("showEdit"                  , pPortlet.hasShowEdit            ()                  , nIndent);
      emitBoolean("showEditDefault"           , pPortlet.hasShowEditDefault     ()                  , nIndent);
      emitBoolean("showPreview"               , pPortlet.hasShowPreview         ()                  , nIndent);

      emitString("createdOn"                   , null                                                , nIndent);
      emitString("createdBy"                   , null                                                , nIndent);
      emitString("updatedOn"                   , null                                                , nIndent);
      emitString("updatedBy"                   , null                                                , nIndent);

      // The three extra flags are written only for MobilePortlet instances; other portlets omit
      // those elements entirely.
      if (bMobileDevice) {
        emitBoolean("showLinkMode"             , ((MobilePortlet)pPortlet).hasShowLinkMode     ()  , nIndent);
        emitBoolean("callIsRunnable"           , ((MobilePortlet)pPortlet).callIsRunnable      ()  , nIndent);
        emitBoolean("callGetPortlet"           , ((MobilePortlet)pPortlet).callGetPortlet      ()  , nIndent);
      }

      emitTagTail("portletInfo", nIndent - 1);
    }



    private void marshalAcceptContentTypes(Portlet pPortlet, int pIndent) throws IOException
    {
      String[] contentTypes = pPortlet.getAcceptContentTypes();
      // A portlet declaring no content types is advertised as accepting text/html, so the array
      // always has at least one item.
      if (contentTypes == null || contentTypes.length == 0)
      {
        contentTypes = new String[1];
        contentTypes[0] = "text/html";
      }

      emitArrayHead("acceptContentTypes", "string", contentTypes.length, pIndent);
      for (int i = 0; i < contentTypes.length; i++)
      {
        // Items go one level deeper than the array element, which carries the count in its
        // arrayType, for example string[1] for the default.
        emitString("item", contentTypes[i], pIndent + 1);
      }
      emitArrayTail("acceptContentTypes", pIndent);
    }



    private void marshalInputParameters(Portlet pPortlet, int pIndent) throws IOException
    {
      PortletParameter[] inputParams = pPortlet.getInputParameters();
      // Without parameters the element is written as xsi:null, matching how an empty portlet list
      // is sent.
      if (inputParams != null && inputParams.length != 0)
      {
        emitArrayHead("inputParameters", "inputParameter", inputParams.length, pIndent);
        for (int i = 0; i < inputParams.length; i++)
        {
          marshalInputParameter(inputParams[i], pIndent);
        }
        emitArrayTail("inputParameters", pIndent);
      }
      else
        emitString("inputParameters", null, pIndent);
    }



    private void marshalInputParameter(PortletParameter pParam, int pIndent) throws IOException
    {
      // Each parameter element sits one level below the array, and its name, type and description
      // two levels below.
      emitTagHead("parameter", pIndent + 1);
      emitString("name"       , pParam.getName       ()                          , pIndent + 2);
      // The numeric type is turned into its name through PortletParameter.getTypeName before being
      // written.
      emitString("type"       , PortletParameter.getTypeName(pParam.getType())   , pIndent + 2);
      emitString("description", pParam.getDescription()                          , pIndent + 2);
      emitTagTail("parameter", pIndent + 1);
    }



    private void marshalIsPortletRunnable(boolean pIsRunnable) throws IOException
    {
      int nIndent = emitEnvelopeHead("isPortletRunnable");
      emitBoolean("isRunnable", pIsRunnable, nIndent + 1);
      emitEnvelopeTail("isPortletRunnable");
    }



    private void marshalGetAPIVersion(String pVersion) throws IOException
    {
      int nIndent = emitEnvelopeHead("getApiVersion");
      emitString("version", pVersion, nIndent + 1);
      emitEnvelopeTail("getApiVersion");
    }



    private void marshalInitSession(long sessionTimeout) throws IOException
    {
      int nIndent = emitEnvelopeHead("initSession");

      // Only a positive timeout is written as a number; 0, including the default when no session
      // exists, becomes xsi:null.
      if (sessionTimeout > 0) {
        emitLong("sessionTimeout", sessionTimeout, nIndent + 1);
      } else
        emitString("sessionTimeout", null, nIndent + 1);

      emitEnvelopeTail("initSession");
    }



    // Private Methods Emitters ..........................................................................................

    private int emitEnvelopeHead(String pTag) throws IOException
    {
      // Writes the envelope and Body start tags; the matching emitEnvelopeTail must be called with
      // the same tag so the closing elements pair up.
      mOut.println("<SOAP-ENV:Envelope");
      mOut.println("\txmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"");
      mOut.println("\txmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\"");
      if (pTag.equals("SOAP-ENV:Fault"))
        mOut.println("\txmlns:portal=\"http://www.oracle.com/portal\"");

      mOut.println("\tSOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/ http://www.oracle.com/portal/encoding/\" >");
      mOut.println("\n\t<SOAP-ENV:Body>");

      // Non-fault results are wrapped in an element named after the tag plus "Response", for
      // example getApiVersion becomes portal:getApiVersionResponse, which declares the portal
      // namespace itself.
      if (!pTag.equals("SOAP-ENV:Fault"))
        mOut.println("\t\t<portal:" + pTag + "Response xmlns:portal=\"http://www.oracle.com/portal\" >");
      else
        emitTagHead("SOAP-ENV:Fault", 2);

      // Returns the fixed depth of the result element; callers indent its children from this
      // value.
      return 2;
    }



    private void emitEnvelopeTail(String pTag) throws IOException
    {
      // Must receive the same tag given to emitEnvelopeHead, or the closing element will not match
      // the opening one.
      if (!pTag.equals("SOAP-ENV:Fault"))
        mOut.println("\t\t</portal:" + pTag + "Response >");
      else
        emitTagTail("SOAP-ENV:Fault", 2);

      mOut.println("\t</SOAP-ENV:Body>");
      mOut.println("</SOAP-ENV:Envelope>");
    }



    private void emitArrayHead(String pName, String pArrayType, int pLength, int pIndent) throws IOException
    {
      // Writes one tab per indent level, then the start tag with the item type and count, for
      // example inputParameter[3] for three parameters.
      for (int i = 0; i < pIndent; i++) mOut.print("\t");
      mOut.println("<" +  pName +
                              " SOAP-ENV:arrayType=\"" +  pArrayType +  "["
                              +  String.valueOf(pLength) +  "]\" >");
    }



    private void emitArrayTail(String pName, int pIndent) throws IOException
    {
      emitTagTail(pName, pIndent);
    }



    private void emitTagHead(String pName, int pIndent) throws IOException
    {
      for (int i = 0; i < pIndent; i++) mOut.print("\t");
      mOut.println("<" +  pName +  ">");
    }



    private void emitTagTail(String pName, int pIndent) throws IOException
    {
      for (int i = 0; i < pIndent; i++) mOut.print("\t");
      mOut.println("</" +  pName +  ">");
    }



    private void emitString(String pName, String pValue, int pIndent) throws IOException
    {
      // Indentation only shapes the text layout; nesting depth comes from the order of the emit
      // calls.
      for (int i = 0; i < pIndent; i++) mOut.print("\t");

      // Null and empty strings are treated alike and both become a self-closing element with
      // xsi:null="true".
      if (pValue != null && pValue.length() > 0)
      {
        // The value is printed through a text node from the shared factory rather than being
        // concatenated into the markup directly.
        XMLNode node = mNodeFactory.createTextNode(pValue);
        mOut.print("<" +  pName +  ">");
        node.print(mOut);

        mOut.println("</" +  pName +  ">");
      }
      else
        mOut.println("<" +  pName +   " xsi:null=\"true\" />");
    }



    private void emitBoolean(String pName, boolean pValue, int pIndent) throws IOException
    {
      // Booleans become the literal strings true or false, so they are never written as xsi:null.
      emitString(pName, String.valueOf(pValue), pIndent);
    }



    private void emitLong(String pName, long pValue, int pIndent) throws IOException
    {
      // Numbers go through String.valueOf, so 0 is written as "0"; marshalInitSession checks for
      // zero itself before calling this.
      emitString(pName, String.valueOf(pValue), pIndent);
    }



    private void emitInt(String pName, int pValue, int pIndent) throws IOException
    {
      emitString(pName, String.valueOf(pValue), pIndent);
    }



    private void emitDate(String pName, Calendar pValue, int pIndent) throws IOException
    {
      if (pValue != null)
      {
        String dys, mos, yrs;
        // Year, month and day are read separately; the month index is raised by one and month and
        // day are zero-padded, so month index 2 becomes "03" and day 7 becomes "07", while the
        // year is not padded.
        yrs = String.valueOf(pValue.get(Calendar.YEAR));
        mos = String.valueOf(pValue.get(Calendar.MONTH) + 1); // Month is zero-based ...
        dys = String.valueOf(pValue.get(Calendar.DATE));
        if (mos.length() == 1)
          mos = "0" + mos;
        if (dys.length() == 1)
          dys = "0" + dys;
        // Emitted as yyyy-mm-dd.
        emitString(pName, yrs + "-" + mos + "-" + dys, pIndent);
      }
      else
        emitString(pName, null, pIndent);
    }


  } // emitter ..





} // ServletProviderResponse ...
