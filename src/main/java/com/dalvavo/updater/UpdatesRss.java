/*
 * Builds an RSS 2.0 DOM document that lists every available update of every deployment the
 * repository held at construction. The document has a channel header, an atom self link and one
 * item per update, whose link and enclosure point at the console's download command. feed stores
 * the base URL and output document in fields that channel and createItems then read, so those
 * helpers only work inside a feed call. The date arguments of feed are not used.
 */
package com.dalvavo.updater;

import com.dalvavo.system.Inject;
import com.dalvavo.system.Logger;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IDeploymentsRepository;
import com.dalvavo.updater.api.ISystemSettings;
import com.dalvavo.updater.api.IUpdatesRss;
import com.dalvavo.updater.data.Deployment;
import com.dalvavo.updater.data.UpdateMetadata;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of the IUpdatesRss interface that builds an RSS 2.0
 * feed as a DOM document.
 * 
 */
public class UpdatesRss implements IUpdatesRss{
	/**
	 * Replaced on each feed call; every element the helpers create belongs to this document.
	 */
	private Document outDoc_ = null;
	/**
	 * Read from the deployments repository once, when this object is constructed.
	 */
	private Collection<IDeployment> applications_ = null;
	private ISystemSettings settings_= null;
	static {
		ServiceLocator.getInstance().register(IUpdatesRss.class.getName(),
				UpdatesRss.class.getName());
	}
	
	@Inject
	public UpdatesRss(IDeploymentsRepository deploymentsRepository, 
			ISystemSettings settings){
		applications_ = deploymentsRepository.getDeployments();
		settings_ = settings;
	}
	/**
	 * Entry point into creating the RSS feed.
	 * This implementation lists the available updates of the deployments
	 * from the deployment repository. The data source is an Object array
	 * whose first element is the base URL.
	 */
	 @Override
	 public Document feed(Date from, Date to, Object dataSource) throws UpdaterException{
		 // dataSource must be an Object[] whose first element is a String, otherwise a
		 // ClassCastException is thrown.
		 baseUrl = (String) ((Object[])dataSource)[0];
		 
		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setNamespaceAware(true);
         
         DocumentBuilder db = null;
         try {
			db = dbf.newDocumentBuilder();
			 outDoc_ = db.newDocument();
			 outDoc_.createProcessingInstruction("xml", "version=\"1.0\"");
			 // The stylesheet instructions are appended before the rss element, so they come first
			 // in document order.
			 outDoc_.appendChild(outDoc_.createProcessingInstruction("xml-stylesheet", "href=\""+baseUrl+"/view/xsl/updates_rss.xsl\" type=\"text/xsl\" media=\"screen\" "));
			 outDoc_.appendChild(outDoc_.createProcessingInstruction("xml-stylesheet", "href=\""+baseUrl+"/view/xsl/itemcontent.css\" type=\"text/css\" media=\"screen\" "));
			 Element rootElem = outDoc_.createElement("rss");
			 rootElem.setAttribute("version", "2.0");
			 rootElem.setAttribute("xmlns:atom", "http://www.w3.org/2005/Atom");
			 rootElem.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
			 
			 // The channel, with all its items, is built before the root is attached to the
			 // document.
			 Element channElem = channel("Dalvavo Software Updates", baseUrl+"/console?cmd=rss_feed","Latest Software Update Releases");
			 rootElem.appendChild(channElem);
			 
			 outDoc_.appendChild(rootElem);
		} catch (ParserConfigurationException e) {
			throw new UpdaterException(e.toString(),e);
		}
		return outDoc_;
	 }
	 /**
	  * Makes the Channel element
	  * @param title 
	  * @param link
	  * @param description
	  * @return
	  */
	 private Element channel(String title, String link, String description)throws UpdaterException{
		 Element channelElem = outDoc_.createElement("channel");
		 Date now = new Date(System.currentTimeMillis());
		 // The quoted literals fix the comma, spaces and colons, and Locale.ENGLISH fixes the day
		 // and month names, giving the RFC 822 style that RSS pubDate uses.
		 SimpleDateFormat format = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH':'mm':'ss' 'z", Locale.ENGLISH);
		 String pubDate = format.format(now);
		 
		 String[][] children =
			{   {"title", title},
			    {"link", link},
			    {"description", description},
			    {"language", "en-us"},
			    {"pubDate", pubDate}
			};
		createTextChildren(channelElem, children);
		
		// With the atom prefix, this becomes an atom:link in the Atom namespace whose href points
		// back at the feed itself.
		Element atomNs = outDoc_.createElementNS("http://www.w3.org/2005/Atom", "link");
		atomNs.setPrefix("atom");
		atomNs.setAttribute("href", link);
		atomNs.setAttribute("rel", "self");
		atomNs.setAttribute("type", "application/rss+xml");
		channelElem.appendChild(atomNs);
		
		createItems(channelElem);
		
		return channelElem;
	 }
	 /**
	  * Adds the item elements to the feed
	  * @param channel
	  */
	 private void createItems(Element channel)throws UpdaterException{
		 for(IDeployment application : applications_){
			 // Each deployment is re-created from its stored path, and its available updates are
			 // listed from that new object.
			 application = new Deployment(application.getDeploymentPath());
			 UpdateMetadata[] updates = application.listAvailableUpdates();
			 String pubDate = "";
			 for(UpdateMetadata update : updates){
				 Element itemElem = outDoc_.createElement("item");
				 SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
				 Date created;
				 // A date that is missing, empty or not parseable as MM/dd/yyyy falls back to the
				 // current time and is logged, so every item still gets a pubDate.
				 if(update.getDate() == null || update.getDate().length() == 0){
					 Logger.log("Using todays date for Update : "+update.getId()+" because date value is null.", "system", Logger.LEVEL_WARN);
					 created = new Date(System.currentTimeMillis());
				 }else{
					 String tmpDate = update.getDate();
					 tmpDate = tmpDate.trim();
					 try {
						created = new Date(df.parse(tmpDate).getTime());
					} catch (ParseException e) {
						created = new Date(System.currentTimeMillis());
						Logger.log("Cannot convert date value ["+update.getDate()+"] in Update : "+update.getId()+" . Valid date format is MM/dd/YYYY.", "system", Logger.LEVEL_ERROR);
						Logger.log("Using todays date for Update : "+update.getId()+".", "system", Logger.LEVEL_WARN);
					}
				 }
				 SimpleDateFormat format = new SimpleDateFormat("EEE', 'dd MMM yyyy HH':'mm':'ss' 'z", Locale.ENGLISH);
				 pubDate = format.format(created);
				 String updateId = update.getId();
				 String link;
					try {
						// All three query values are UTF-8 encoded; the fallback uses the
						// single-argument encode, which relies on the platform default encoding.
						link = "/console?cmd=download_update&applicationName="+URLEncoder.encode(application.getApplicationName(), "UTF-8")+"&applicationVersion="+URLEncoder.encode(application.getApplicationVersion(), "UTF-8")+"&updateId="+URLEncoder.encode(updateId, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Logger.log("Cannot encode URLs in UTF-8. Encoding with default.", "system", Logger.LEVEL_WARN);
						link = "/console?cmd=download_update&applicationName="+URLEncoder.encode(application.getApplicationName())+"&applicationVersion="+URLEncoder.encode(application.getApplicationVersion())+"&updateId="+URLEncoder.encode(updateId);
					}
				 // Prefixing the base URL gives one absolute URL, used both as the item link and
				 // as the enclosure url.
				 link = baseUrl+link;
				 String description = update.getApplicationName()+" "+application.getApplicationVersion()+" - "+update.getName();
				 String[][] children =
					{   {"title", updateId},
					    {"link", link},
					    {"pubDate", pubDate},
					    {"description", description}
					};
				 
				createTextChildren(itemElem, children);
				
				Element enclElem = outDoc_.createElement("enclosure");
				enclElem.setAttribute("url", link);
				enclElem.setAttribute("length", Long.toString(update.getSize()));
				enclElem.setAttribute("type", "dalvavo/update");
				itemElem.appendChild(enclElem);
				
				channel.appendChild(itemElem);
			 }
		 }
	 }
	 
	 
	 /**
	  * Set by feed and read by createItems for every item link.
	  */
	 String baseUrl;
	 /**
	  * Adds text elements for the supplied string array
	  */
	 private void createTextChildren(Element parent, String[][] children){
	     Document doc = parent.getOwnerDocument();
	     for (String[] items : children){
	    	 String tag = items[0];
	    	 String text = items[1];
	    	 Element tagElem = doc.createElement(tag);
	         tagElem.appendChild(doc.createTextNode(text));
	         parent.appendChild(tagElem);
	     }
	 }
	
}
