/*
 * Serves the RSS feed of the local repository's available updates inline as XML. The updater
 * builds the feed from a base URL derived from this request.
 */
package com.dalvavo.updater.control.command;

import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdaterException;
import com.dalvavo.util.XmlUtil;
import com.dalvavo.webframework.FileServe;
import com.dalvavo.webframework.api.ICommand;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Rss channel of available updates in local repository.
 */
public class RssFeed extends BaseCommand {
	public static final String	COMMAND_KEY	= "rss_feed";

	static {
		ServiceLocator.getInstance().register(ICommand.class.getName(), COMMAND_KEY, RssFeed.class.getName());
	}

	@Override
	public String getKey() {
		return COMMAND_KEY;
	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.process(req, res);
		String baseUrl = req.getRequestURL().toString();
		// Cutting at the last slash drops the final path segment, so a request URL ending in
		// /ctx/servlet yields a base ending in /ctx.
		baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/'));
		Document dom = updater.rssFeed(baseUrl);
		// A null document is reported as an UpdaterException rather than served as an empty
		// response.
		if (dom != null) {
			InputStream is = XmlUtil.DOM2InputStream(dom);
			FileServe fs = new FileServe();
			fs.writeFile(res, is, "dalvavo-updates.rss.xml", "text/xml", "inline");
		}
		else {
			throw new UpdaterException("Rss document is null.");
		}
	}

}
