<?xml version="1.0" encoding="UTF-8"?>
<!-- MetadataXML2HTMLDoc: one entry of the list page for a model class's metadata file (its root
     element is named by the class, e.g. oracle.dbtools.crest.model.design.relational.Table):
     a link to the class's part of the details page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" omit-xml-declaration="yes"/>
  <xsl:template match="/*">
    <xsl:variable name="simple">
      <xsl:call-template name="simple-name"><xsl:with-param name="name" select="name()"/></xsl:call-template>
    </xsl:variable>
    <div><a href="details.html#{name()}" target="details"><xsl:value-of select="$simple"/></a></div>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
  <xsl:template name="simple-name">
    <xsl:param name="name"/>
    <xsl:choose>
      <xsl:when test="contains($name, '.')">
        <xsl:call-template name="simple-name"><xsl:with-param name="name" select="substring-after($name, '.')"/></xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$name"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
