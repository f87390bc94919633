/**
 * Puts every JAXB-mapped class in this package into one XML namespace, with namespace-qualified
 * element names.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/odmr11", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.dmt.dataminer.workflow.xmlschema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
