<%@ page contentType="text/html; charset=UTF-8" import="com.dalvavo.util.OperationProgress, com.dalvavo.util.ProgressInfo" %><%@ include file="header.jspf" %>
<h2>Progress</h2>
<table>
<% OperationProgress progress = (OperationProgress) session.getAttribute("installUpdateProgress");
if (progress != null) { synchronized (progress.getProgress()) { for (ProgressInfo step : progress.getProgress()) { %>
<tr><td><%= Math.round(step.getProgressPercentage() * 100) %>%</td><td><%= esc.escapeHtml(step.getProgressMessage()) %></td></tr>
<% } } } %>
</table>
<%@ include file="footer.jspf" %>
