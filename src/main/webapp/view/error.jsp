<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="header.jspf" %>
<h2>Error</h2>
<p class="error"><%= esc.escapeHtml(String.valueOf(request.getAttribute("Exception"))) %></p>
<%@ include file="footer.jspf" %>
