package de.bramezo.configuration;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * The XmlFileConfiguration is a <b>very</b> simple implementation of a configuration.
 * It only supports xpath navigration into single value elements. 
 * It does not use any meta data. So the array handling with comma becomes harder to handle. <br> 
 * <b>Example:</b> <br>
 * 
 * <code>
 * &lt;CONFIG&gt;
 * 		&lt;test&gt;
 * 			&lt;myentry&gt;value&lt;/myentry&gt;
 *			&lt;myarray&gt;val1, val2&lt;/myarray&gt;
 *		&lt;/test&gt
 * &lt;/CONFIG&gt.
 * </code> 
 * getString("test.myentry") returns "value" <br>
 * getString("test.myarray") returns "val1, val2" <br>
 * 
 * using getArray("test.myarray") or getList("test.myarray") does the split on comma.
 *
 */
public class XmlFileConfiguration extends AbstractConfiguration
{
	private URL url;
	private Document document;
	
	public XmlFileConfiguration(URL url)
	{
		this.url = url;
		try (InputStream in = url.openStream())
		{
			InputStreamReader ireader = new InputStreamReader(in, "UTF-8");
			SAXReader reader = new SAXReader();
			//Do not resolve external entities.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Parsing from the reader keeps UTF-8 decoding. Any read or parse failure becomes a
			// ConfigurationException without its cause.
			document = reader.read(ireader);
		}
		catch (IOException e)
		{
			throw new ConfigurationException();
		}
		catch (SAXException e)
		{
			throw new ConfigurationException();
		}
		catch (DocumentException e)
		{
			throw new ConfigurationException();
		}
	}
	
	@Override
	public void setStringInternal(String key, String value)
	{
		// As a result, setString, and copyValues into this class, always throw.
		throw new UnsupportedOperationException("Setting on XML Configuration is currently not supported.");
	}
	
	private Element createElement(String key)
	{
		return null;
	}
	
	private void save()
	{
		try
		{
			String filename = url.toURI().getPath();
			try (OutputStream out = new FileOutputStream(filename))
			{
				out.write(document.asXML().getBytes());
			}
		}
		catch (Exception e)
		{
			throw new ConfigurationException("Could not save FileConfiguration");
		}
	}
	
	public Element getElement(String key)
	{
		// Dots become path steps under the CONFIG root, so "test.myentry" becomes
		// "/CONFIG/test/myentry". Only the first matching element is used.
		String s = "/CONFIG/" + key.replaceAll("\\.", "/");
		Element element = (Element) document.selectSingleNode(s);
		return element;
	}
	
    public String getStringInternal(String key)
    {
		String value = null;
		Element element = getElement(key);
    	if(element != null)
    		value = element.getTextTrim();
    	return value;
    }
    
    public List<String> getAllKeys()
    {
    	List<String> keys = new ArrayList<String>();
    	Element root = document.getRootElement();
    	Stack<Element> stack = new Stack<Element>();
    	// Depth-first walk over all descendants. Only elements with non-blank text are reported,
    	// and not in document order.
    	stack.addAll(root.elements());
    	while(!stack.isEmpty())
    	{
    		Element el = stack.pop();
    		if(el.getTextTrim().length() > 0)
    			keys.add(getKeyFromElement(el));
    		stack.addAll(el.elements());
    	}
    	return keys;
    }
    
    private String getKeyFromElement(Element el)
    {
    	StringBuilder sb = new StringBuilder(el.getName());
    	Element parent = el.getParent();
    	// Climbs to the root and leaves its name out, producing the same dotted form that
    	// getElement expects.
    	while(parent.getParent() != null)
    	{
    		sb.insert(0, ".");
    		sb.insert(0, parent.getName());
    		parent = parent.getParent();
    	}
    	return sb.toString();
    }
}
