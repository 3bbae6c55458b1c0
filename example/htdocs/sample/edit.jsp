<%@ page import="oracle.portal.provider.v1.*, oracle.portal.provider.v1.http.*" %>
<%
  PortletRenderRequest pr = (PortletRenderRequest) request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
  String titleParam = HttpPortletRendererUtil.portletParameter(request, "title");
  BaseCustomization data = (BaseCustomization) PortletRendererUtil.getEditData(pr);
  if (request.getParameter(PortletRendererUtil.getEditFormParameter(pr)) != null)
  {
    data.setTitle(request.getParameter(titleParam));
    PortletRendererUtil.submitEditData(pr, data);
    return;
  }
%>
<P>Title: <INPUT TYPE="text" NAME="<%= titleParam %>" VALUE="<%= data.getTitle() %>"></P>
