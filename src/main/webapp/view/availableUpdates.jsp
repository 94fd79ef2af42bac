<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true" import="com.dalvavo.updater.api.IUpdatesManager, com.dalvavo.updater.data.UpdateMetadata" %><%
	StringBuilder ids = new StringBuilder();
	for (UpdateMetadata update : ((IUpdatesManager) session.getAttribute("updater")).listAvailableUpdates()) {
		ids.append(ids.length() > 0 ? "|" : "").append(update.getId());
	}
	out.print(ids);
%>
