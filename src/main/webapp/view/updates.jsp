<%@ page contentType="text/html; charset=UTF-8" import="java.text.SimpleDateFormat" %><%@ include file="header.jspf" %>
<% SimpleDateFormat format = new SimpleDateFormat(ISystemSettings.TIMESTAMP_FORMAT); %>
<h2><%= IUpdatesManager.MESSAGE_UPDATES %></h2>
<p><%= IUpdatesManager.MESSAGE_UPDATES_DEPLOYMENT_SELECTOR %>: <%= esc.escapeHtml(updater.getConnectedDeploymentPath()) %></p>
<h3><%= IUpdatesManager.MESSAGE_AVAILABLE_UPDATES %></h3>
<table>
<tr><th><%= IUpdatesManager.MESSAGE_UPDATE_ID %></th><th><%= IUpdatesManager.MESSAGE_UPDATE_NAME %></th><th><%= IUpdatesManager.MESSAGE_UPDATE_ISSUE %></th>
<th><%= IUpdatesManager.MESSAGE_UPDATE_DATE %></th><th>Status</th><th></th></tr>
<% for (UpdateMetadata update : updater.listAvailableUpdates()) { String id = url(update.getId()); %>
<tr><td><%= esc.escapeHtml(String.valueOf(update.getId())) %></td><td><%= esc.escapeHtml(String.valueOf(update.getName())) %></td>
<td><%= esc.escapeHtml(String.join(", ", update.getIssues())) %></td><td><%= esc.escapeHtml(String.valueOf(update.getDate())) %></td>
<td><%= UpdateMetadata.STATUS_TEXT[update.getStatus()] %></td>
<td><a href="<%= console %>?cmd=install_update&amp;updateId=<%= id %>"><%= IUpdatesManager.MESSAGE_INSTALL_UPDATE %></a>
<a href="<%= console %>?cmd=read_update&amp;updateId=<%= id %>"><%= IUpdatesManager.MESSAGE_README_UPDATE %></a></td></tr>
<% } %>
</table>
<p><a href="<%= console %>?cmd=progress_info">Progress of the last installation</a></p>
<h3><%= IUpdatesManager.MESSAGE_INSTALLED_UPDATES %></h3>
<table>
<tr><th><%= IUpdatesManager.MESSAGE_UPDATE_ID %></th><th><%= IUpdatesManager.MESSAGE_UPDATE_NAME %></th><th><%= IUpdatesManager.MESSAGE_UPDATE_ISSUE %></th>
<th><%= IUpdatesManager.MESSAGE_UPDATE_INSTALLED_DATE %></th><th></th></tr>
<% for (UpdateMetadata update : updater.listInstalledUpdates()) { %>
<tr><td><%= esc.escapeHtml(String.valueOf(update.getId())) %></td><td><%= esc.escapeHtml(String.valueOf(update.getName())) %></td>
<td><%= esc.escapeHtml(String.join(", ", update.getIssues())) %></td>
<td><%= update.getInstalledDate() == null ? "" : format.format(update.getInstalledDate()) %></td>
<td><a href="<%= console %>?cmd=uninstall_update&amp;updateId=<%= url(update.getId()) %>"><%= IUpdatesManager.MESSAGE_UNINSTALL_UPDATE %></a></td></tr>
<% } %>
</table>
<h3><%= IUpdatesManager.MESSAGE_ADD_NEW_UPDATE %></h3>
<form method="post" action="<%= console %>" enctype="multipart/form-data">
<input type="hidden" name="cmd" value="add_update">
<input type="hidden" name="deploymentRoot" value="<%= esc.escapeHtml(updater.getConnectedDeploymentPath()) %>">
<input type="file" name="update"> <button type="submit"><%= IUpdatesManager.MESSAGE_ADD_NEW_UPDATE %></button>
</form>
<h3><%= IUpdatesManager.MESSAGE_IMPORT_UPDATE %></h3>
<form method="post" action="<%= console %>">
<input type="hidden" name="cmd" value="import_updates">
<%= field("repositoryUrl", IUpdatesManager.MESSAGE_SETTINGS_ONLINE_UPDATES_URL, updater.getSystemSettings().getOnlineRepositoryAddress(), false) %>
<p><button type="submit"><%= IUpdatesManager.MESSAGE_IMPORT_UPDATE %></button></p>
</form>
<%@ include file="footer.jspf" %>
