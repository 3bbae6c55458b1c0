<P>Help for the Hello portlet, from a JSP page.</P>
