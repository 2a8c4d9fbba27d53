/*
 * Static helpers that read XML with the JDK's DOM parser and query it with XPath. Each call builds
 * a new factory and XPath object, so calls share no state. Failures become
 * IllegalArgumentException with the URL or expression in the message, and
 * EntityManager.loadConfiguration turns these into a ConfigurationException.
 */
package de.bramezo.log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads XML documents into the W3C DOM and selects nodes of them by XPath.
 */
public class W3CDomUtils
{
	private W3CDomUtils()
	{
	}

	/**
	 * The document at the URL; an unreadable document is an IllegalArgumentException.
	 */
	public static Document read(URL url)
	{
		try (InputStream in = url.openStream())
		{
			// The default factory is not namespace aware, so XPath expressions match plain element
			// names.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Cannot read the XML document " + url, ex);
		}
	}

	/**
	 * The first node that the XPath selects from the node, null for none.
	 */
	public static Node selectSingleNode(Node node, String xpath)
	{
		try
		{
			return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE);
		}
		catch (XPathExpressionException ex)
		{
			throw new IllegalArgumentException("Invalid XPath " + xpath, ex);
		}
	}

	/**
	 * The nodes that the XPath selects from the node, in document order.
	 */
	public static List<Node> selectNodes(Node node, String xpath)
	{
		NodeList nodes;
		try
		{
			nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
		}
		catch (XPathExpressionException ex)
		{
			throw new IllegalArgumentException("Invalid XPath " + xpath, ex);
		}
		// The node list is copied into a list so callers can use for-each; the list is sized to
		// the node count.
		List<Node> list = new ArrayList<Node>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++)
		{
			list.add(nodes.item(i));
		}
		return list;
	}
}
