<%@ page contentType="text/html; charset=UTF-8" import="java.text.SimpleDateFormat" %><%@ include file="header.jspf" %>
<% SimpleDateFormat format = new SimpleDateFormat(ISystemSettings.TIMESTAMP_FORMAT); %>
<h2><%= IUpdatesManager.MESSAGE_LOGS_CAPTION %></h2>
<% for (IDeployment deployment : updater.listDeployments()) { %>
<h3><%= esc.escapeHtml(deployment.getDeploymentPath()) %></h3>
<table>
<tr><th><%= IUpdatesManager.MESSAGE_LOG_FILE %></th><th><%= IUpdatesManager.MESSAGE_LOG_UPDATE_ID %></th><th><%= IUpdatesManager.MESSAGE_LOG_CREATED_DATE %></th><th></th></tr>
<% for (Log log : updater.listLogs(deployment)) { %>
<tr><td><%= esc.escapeHtml(log.getFileName()) %></td><td><%= esc.escapeHtml(String.valueOf(log.getUpdateId())) %></td>
<td><%= format.format(log.getCreated()) %></td>
<td><a href="<%= console %>?cmd=download_log&amp;fileName=<%= url(log.getFileName()) %>"><%= IUpdatesManager.MESSAGE_DOWNLOAD_LOG %></a></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="footer.jspf" %>
