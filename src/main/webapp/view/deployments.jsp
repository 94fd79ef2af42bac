<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="header.jspf" %>
<h2><%= IUpdatesManager.MESSAGE_DEPLOYMENTS_TABLE_CAPTION %></h2>
<table>
<tr><th><%= IUpdatesManager.MESSAGE_DEPLOYMENT_PATH %></th><th><%= IUpdatesManager.MESSAGE_DEPLOYMENT_APPLICATION %></th>
<th><%= IUpdatesManager.MESSAGE_DEPLOYMENT_APPLICATION_VERSION %></th><th><%= IUpdatesManager.MESSAGE_DEPLOYMENT_ALIAS %></th><th></th></tr>
<% for (IDeployment deployment : updater.listDeployments()) { String root = url(deployment.getDeploymentPath()); %>
<tr><td><%= esc.escapeHtml(deployment.getDeploymentPath()) %></td><td><%= esc.escapeHtml(String.valueOf(deployment.getApplicationName())) %></td>
<td><%= esc.escapeHtml(String.valueOf(deployment.getApplicationVersion())) %></td><td><%= esc.escapeHtml(String.valueOf(deployment.getAlias())) %></td>
<td><a href="<%= console %>?cmd=connect_to_deployment&amp;deploymentRoot=<%= root %>"><%= IUpdatesManager.MESSAGE_EDIT_DEPLOYMENT %></a>
<a href="<%= console %>?cmd=delete_deployment&amp;deploymentRoot=<%= root %>"><%= IUpdatesManager.MESSAGE_DELETE_DEPLOYMENT %></a></td></tr>
<% } %>
</table>
<h2><%= IUpdatesManager.MESSAGE_ADD_NEW_DEPLOYMENT %></h2>
<form method="post" action="<%= console %>">
<input type="hidden" name="cmd" value="add_deployment">
<%= field("deploymentRoot", IUpdatesManager.MESSAGE_DEPLOYMENT_PATH, "", false) %>
<%= field("applicationName", IUpdatesManager.MESSAGE_DEPLOYMENT_APPLICATION, "", false) %>
<%= field("applicationVersion", IUpdatesManager.MESSAGE_DEPLOYMENT_APPLICATION_VERSION, "", false) %>
<%= field("alias", IUpdatesManager.MESSAGE_DEPLOYMENT_ALIAS, "", false) %>
<p><button type="submit"><%= IUpdatesManager.MESSAGE_SAVE_DEPLOYMENT %></button></p>
</form>
<%@ include file="footer.jspf" %>
