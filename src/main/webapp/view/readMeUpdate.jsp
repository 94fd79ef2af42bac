<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="header.jspf" %>
<h2><%= IUpdatesManager.MESSAGE_README_UPDATE %></h2>
<pre><%= esc.escapeHtml(String.valueOf(session.getAttribute("readUpdate"))) %></pre>
<%@ include file="footer.jspf" %>
