<%@ page contentType="text/html; charset=UTF-8" import="com.dalvavo.system.ServiceLocator, com.dalvavo.updater.api.IUpdatesManager, com.dalvavo.webframework.api.IStringEscape, com.dalvavo.webframework.gui.Input, com.dalvavo.webframework.gui.property.FieldProperty" %><%
	IStringEscape esc = (IStringEscape) ServiceLocator.getInstance().singleton(IStringEscape.class.getName());
	Exception error = (Exception) request.getAttribute("Exception");
	FieldProperty property = new FieldProperty();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= IUpdatesManager.MESSAGE_TITLE %></title></head>
<body style="font-family: sans-serif; margin: 1em 2em;">
<h1><%= IUpdatesManager.MESSAGE_TITLE %></h1>
<% if (error != null) { %><p style="color: #b00;"><%= esc.escapeHtml(String.valueOf(error.getMessage())) %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/console?cmd=deployment">
<input type="hidden" name="invoker" value="login">
<%
	property.setId("userid");
	property.setTextLabel("User");
	property.setDisplayMode(FieldProperty.DISPLAY_MODE_WRITE);
	out.print(new Input().InputTag(property));
	property.setId("password");
	property.setTextLabel("Password");
	property.setDisplayMode(FieldProperty.DISPLAY_MODE_WRITE);
	property.setIsPasswordFlag(true);
	out.print(new Input().InputTag(property));
%>
<p><button type="submit">Log in</button></p>
</form>
</body>
</html>
