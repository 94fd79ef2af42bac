<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="header.jspf" %>
<% ISystemSettings settings = updater.getSystemSettings(); %>
<h2><%= IUpdatesManager.MESSAGE_SETTINGS %></h2>
<form method="post" action="<%= console %>">
<input type="hidden" name="cmd" value="change_settings">
<%= field("dataRoot", IUpdatesManager.MESSAGE_SETTINGS_CONFIG_PATH, settings.getDataRoot(), false) %>
<%= field("onlineRepositoryUrl", IUpdatesManager.MESSAGE_SETTINGS_ONLINE_UPDATES_URL, settings.getOnlineRepositoryAddress(), false) %>
<%= field("proxyServer", IUpdatesManager.MESSAGE_SETTINGS_PROXY_SERVER, settings.getProxyServer(), false) %>
<%= field("proxyPort", IUpdatesManager.MESSAGE_SETTINGS_PROXY_PORT, settings.getProxyPort(), false) %>
<%= field("protectOnUpload", "Protect on upload (TRUE or FALSE)", settings.getProtectOnUpload(), false) %>
<%= field("oldAdminPwd", IUpdatesManager.MESSAGE_SETTINGS_OLD_ADMIN_PASSWORD, "", true) %>
<%= field("newAdminPwd", IUpdatesManager.MESSAGE_SETTINGS_NEW_ADMIN_PASSWORD, "", true) %>
<p><button type="submit"><%= IUpdatesManager.MESSAGE_SETTINGS_SAVE %></button></p>
</form>
<%@ include file="footer.jspf" %>
