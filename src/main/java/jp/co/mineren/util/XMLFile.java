/*
 * Reads an XML file into a DOM document with the JDK's default parser, and writes a document back
 * to a file through an identity transformer. Writing serialises into memory first, so every line
 * break can be rewritten to the caller's separator before the text is encoded and saved.
 */
package jp.co.mineren.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML ファイルの読み書き (JAXP)。
 */
public class XMLFile {

	/*-----------------------<read>-----------------------*/
	public static Document read(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(file);
	}

	/*-----------------------<create>-----------------------*/
	public static void create(Document doc, String filename, String encoding,
			String lineSeparator, boolean indent) throws Exception {
		if (indent) {
			// 要素間の空白テキストを除き、インデントが重ならないようにする
			removeWhitespace(doc);
		}
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		StringWriter sw = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(sw));
		// The pattern tries "\r\n" before its single characters, so a CRLF pair becomes one
		// separator, not two; e.g. "a\r\nb" with "\n" gives "a\nb".
		String text = sw.toString().replaceAll("\r\n|\r|\n", lineSeparator);
		Writer out = new OutputStreamWriter(new FileOutputStream(filename),
				encoding);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}

	/**
	 * Walks the tree recursively and removes whitespace-only text nodes that have a sibling; a
	 * lone whitespace child, such as the spaces in <a>  </a>, is kept, so that element's content
	 * is unchanged.
	 */
	private static void removeWhitespace(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			// The next sibling is read before any removal, since removeChild detaches the node and
			// its sibling link can no longer continue the walk.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE
					&& child.getNodeValue().trim().length() == 0
					&& (child.getPreviousSibling() != null || next != null)) {
				node.removeChild(child);
			} else {
				removeWhitespace(child);
			}
			child = next;
		}
	}
}
