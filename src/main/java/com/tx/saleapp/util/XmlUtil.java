/*
 * Turns a flat field map into the pay service's XML for a request, and reads the flat XML of its
 * reply back into a map. Values are escaped on the way out, but keys are written as they are and
 * so must be valid element names.
 */
package com.tx.saleapp.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The WeChat pay service's XML: a flat <xml> element whose children are the fields.
 */
public class XmlUtil {

    /**
     * {appid=wx1, total_fee=100} gives <xml><appid>wx1</appid><total_fee>100</total_fee></xml>.
     */
    public static String mapToXml(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        // Fields appear in the map's iteration order, so a TreeMap writes them sorted by key.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append("<").append(entry.getKey()).append(">")
                    .append(escape(entry.getValue()))
                    .append("</").append(entry.getKey()).append(">");
        }
        sb.append("</xml>");
        return sb.toString();
    }

    /**
     * The children of the root element as name to text (CDATA read as text). A reply that is not
     * XML throws an unchecked exception.
     */
    public static Map<String, String> doXMLParse(String xml) {
        Map<String, String> map = new HashMap<>();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            NodeList nodes = document.getDocumentElement().getChildNodes();
            // Only element children are kept, so whitespace text between fields is skipped; a
            // repeated name keeps its last value.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(node.getNodeName(), node.getTextContent());
                }
            }
        } catch (Exception e) {
            // Parser and I/O errors are wrapped unchecked, so callers need no try block, but a bad
            // reply ends the call.
            throw new RuntimeException(e);
        }
        return map;
    }

    private static String escape(String value) {
        // The ampersand is replaced first so that the entities added next are not escaped again; a
        // null value becomes an empty element.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
