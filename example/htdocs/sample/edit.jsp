<%@ page import="oracle.portal.provider.v1.*, oracle.portal.provider.v1.http.*" %>
<%
  PortletRenderRequest pr = (PortletRenderRequest) request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
  String titleParam = HttpPortletRendererUtil.portletParameter(request, "title");
  Object data = PortletRendererUtil.getEditData(pr);
  if (request.getParameter(PortletRendererUtil.getEditFormParameter(pr)) != null)
  {
    String title = request.getParameter(titleParam);
    if (data instanceof PersonalizationObject)
      ((PersonalizationObject) data).setPortletTitle(title);
    else
      ((BaseCustomization) data).setTitle(title);
    PortletRendererUtil.submitEditData(pr, data);
    return;
  }
%>
<P>Title: <INPUT TYPE="text" NAME="<%= titleParam %>" VALUE="<%= PortletRendererUtil.getTitle(pr) %>"></P>
