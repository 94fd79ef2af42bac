<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the console's RSS feed of available updates as a page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/rss/channel">
		<html>
			<head>
				<title><xsl:value-of select="title"/></title>
				<link rel="stylesheet" type="text/css" href="view/xsl/itemcontent.css"/>
			</head>
			<body>
				<h1><a href="{link}"><xsl:value-of select="title"/></a></h1>
				<p><xsl:value-of select="description"/> (<xsl:value-of select="pubDate"/>)</p>
				<xsl:for-each select="item">
					<h3><a href="{link}"><xsl:value-of select="title"/></a></h3>
					<p><xsl:value-of select="description"/><br/><small><xsl:value-of select="pubDate"/></small></p>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
