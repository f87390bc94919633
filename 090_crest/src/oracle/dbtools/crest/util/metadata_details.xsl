<?xml version="1.0" encoding="UTF-8"?>
<!-- MetadataXML2HTMLDoc: a model class's part of the details page: its anchor (on a line of its
     own, which the tool reads back), its parent class and a table of its properties (the root's
     child elements, with their name, type and description attributes). The tool adds the
     subclasses after the parent class line. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" omit-xml-declaration="yes"/>
  <xsl:template match="/*">
    <xsl:text>&#10;</xsl:text>
    <a name="{name()}"><xsl:value-of select="name()"/></a>
    <xsl:text>&#10;</xsl:text>
    <h3><xsl:value-of select="name()"/></h3>
    <xsl:text>&#10;</xsl:text>
    <xsl:text>Parent class : </xsl:text><a href="#{@parentClass}"><xsl:value-of select="@parentClass"/></a>
    <xsl:text>&#10;</xsl:text>
    <table border="1">
      <tr><th>Property</th><th>Type</th><th>Description</th></tr>
      <xsl:for-each select="*">
        <tr><td><xsl:value-of select="@name"/></td><td><xsl:value-of select="@type"/></td><td><xsl:value-of select="@description"/></td></tr>
      </xsl:for-each>
    </table>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>
</xsl:stylesheet>
