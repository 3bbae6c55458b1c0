<%@ page import="oracle.portal.provider.v1.*, oracle.portal.provider.v1.http.HttpProvider" %>
<% PortletRenderRequest pr = (PortletRenderRequest) request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST); %>
<P>Hello <%= pr.getUser().getName() %>, this is <%= PortletRendererUtil.getTitle(pr) %>.</P>
