/*
 * Reads a whole XML property list from a stream, cleans the text, parses it with a DOM parser and
 * turns the root dict or array into a tree of PList value objects held in answerInPlist. The
 * constructor runs the steps in this order: buffer all bytes, decode decimal character references,
 * collapse "%%", strip comments, parse, then find the first plist element and its first dict or
 * array child. parsePListNode then recurses through that DOM, and getPListNodeId picks a branch
 * for each element name. Any exception along the way is printed, and answerInPlist stays null.
 */
package com.dorsatix.velneria.plist;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PList {
	/**
	 * Parsed DOM; parsePListNode removes whitespace text nodes from it while converting.
	 */
	Document plistDoc = null;
	Context context = null;
	/**
	 * Root of the converted tree, a PListDictionary or PListArray, or null when no dict or array
	 * root was found or conversion failed.
	 */
	public Object answerInPlist = null;
	public PList(Context pContext, InputStream answerInput){
		context = pContext;
	    try {
		 	DocumentBuilderFactory plistDBF = DocumentBuilderFactory.newInstance();
		 	// External entities and external DTD loading are switched off before
		 	// newDocumentBuilder, because factory features apply only to builders created
		 	// afterwards.
		 	disableFeature(plistDBF, "http://xml.org/sax/features/external-general-entities");
		 	disableFeature(plistDBF, "http://xml.org/sax/features/external-parameter-entities");
		 	disableFeature(plistDBF, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		 	DocumentBuilder plistDB = plistDBF.newDocumentBuilder();
		 	
		    // The whole stream is read into memory before any parsing; the loop ends only at end
		    // of stream, and partial reads are appended with their actual length.
		    BufferedInputStream reader = new BufferedInputStream(answerInput, 25600);
			ByteArrayBuffer line = new ByteArrayBuffer(80);
			byte[] buffer = new byte[16384]; 
			int current = 0;
			
		    while ((current = reader.read(buffer)) != -1) {
		            line.append(buffer, 0, current);
		    }
			
			// Bytes become text here in the platform default charset, and getBytes below turns
			// them back with the same charset.
			String answerInputString = new String(line.toByteArray());

		    // Decimal character references are decoded before XML parsing, so "&#65;" becomes "A"
		    // ('<' and '&' become "&lt;" and "&amp;"),
		    // and every copy of one reference is replaced at once. A missing ';' ends the decoding;
		    // a non-decimal body is left to the XML parser.
		    int pos = answerInputString.indexOf("&#");
			
			while (pos != -1){
				int endPos =  answerInputString.indexOf(";", pos);
				if (endPos == -1) break;
				String replace;
				try {
					// Integer.valueOf and Character.toChars both throw IllegalArgumentException
					// subtypes, so "&#x41;" or an out-of-range code such as "&#9999999;" is
					// stepped over rather than replaced.
					int code = Integer.valueOf(answerInputString.substring(pos + 2, endPos));
					replace = code == '<' ? "&lt;" : (code == '&' ? "&amp;" : String.valueOf(Character.toChars(code)));
				} catch (IllegalArgumentException e) {
					pos = answerInputString.indexOf("&#", pos + 2);
					continue;
				}
				
				String search = answerInputString.substring(pos, endPos + 1);

				answerInputString = answerInputString.replace(search, replace);
				
				// Scanning restarts from the beginning, so references skipped earlier are found
				// and skipped again. Writing '&' as "&amp;" stops a decoded '&' from forming a new
				// "&#" for this rescan: "&#38;#65;" becomes "&amp;#65;", not "A".
				pos = answerInputString.indexOf("&#");
			}  
			
			// Runs once over the text, so "%%%%" becomes "%%"; PListString repeats the same step
			// on string values.
			answerInputString = answerInputString.replace("%%", "%");
			
			Log.i("Answer = ", "parseContinue");
			
			pos = answerInputString.indexOf("<!--");
			
			while (pos != -1){
				int endPos = answerInputString.indexOf("-->", pos);
				if (endPos == -1){
					break;
				}
				
				// Everything from "<!--" through "-->" is cut out, delimiters included; an
				// unclosed "<!--" ends the loop and is left to the parser.
				answerInputString = answerInputString.substring(0, pos) + answerInputString.substring(endPos + "-->".length());

				pos = answerInputString.indexOf("<!--");
			}
			
			Log.i("Answer = ", "parseEnd");
			
			byte[] bytes;
			bytes = answerInputString.getBytes();	
			InputSource answerInputSource = new InputSource(new ByteArrayInputStream(bytes));
				
			plistDoc = plistDB.parse(answerInputSource);
			
			if (plistDoc != null && plistDoc.hasChildNodes()){
				// Only the first plist element is used; if there is none, item(0) is null and the
				// resulting exception goes to the catch below.
				NodeList children = plistDoc.getElementsByTagName("plist");
				
				NodeList mainContainer = children.item(0).getChildNodes();
				
				Node mainElement = null;
				int len = mainContainer.getLength();
				// The first dict or array child becomes the root; a plist whose only child is some
				// other type leaves answerInPlist null.
				for(int i = 0 ; i < len; i++) {
					if (mainContainer.item(i).getNodeName().equals("dict") || mainContainer.item(i).getNodeName().equals("array") ) {
						mainElement = mainContainer.item(i);
						break;
					}
				}
				if (mainElement != null) {
					answerInPlist = parsePListNode(mainElement);
				}
			}

			Log.i("Answer = ", "parseFinish");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Turns off a parser feature; parsers that do not know the feature are left as they are.
	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
	}

	/**
	 * Converts one DOM node recursively into a PListArray, PListDictionary, PListString,
	 * PListDate, PListBoolean, PListInteger or PListReal, and returns null for data, key, unknown
	 * element names and non-element nodes.
	 */
	private Object parsePListNode(Node pListCurNode) {
		Object newObject = null;
		
		int type = pListCurNode.getNodeType();
		switch (type) {
		  case Node.ELEMENT_NODE: {
			  switch (getPListNodeId(pListCurNode.getNodeName())){
			  case PListNodes.ARRAY:
					  PListArray array = new PListArray();
					  newObject = array;
					  NodeList childrenArray = pListCurNode.getChildNodes();
					  int i = 0;
					  int len = childrenArray.getLength();
					  // Text children, the whitespace between elements, are removed from the DOM,
					  // walking backwards so each removal does not shift indexes still to be
					  // visited.
					  for (i = len - 1; i >= 0; i--) {
						  if (childrenArray.item(i).getNodeName().equals("#text")){
							  pListCurNode.removeChild(childrenArray.item(i)); 
						  }
					  }
					  childrenArray = pListCurNode.getChildNodes();
					  i = 0;
					  len = childrenArray.getLength();
					  // A null result, for example from a data element, is stored as a null entry.
					  for (i = 0; i < len; i++) {
					      newObject = parsePListNode(childrenArray.item(i));
					      array.add(newObject);
					  }
					  newObject = array;
				  break;
			  case PListNodes.DICTIONARY:
				  PListDictionary curPListDictionary = new PListDictionary();
				  NodeList childrenDic = pListCurNode.getChildNodes();
				  i = 0;
				  len = childrenDic.getLength();
				  for (i = len - 1; i >= 0; i--) {
					  if (childrenDic.item(i).getNodeName().equals("#text")){
						  pListCurNode.removeChild(childrenDic.item(i)); 
					  }
				  }
				  childrenDic = pListCurNode.getChildNodes();
				  i = 0;
				  len = childrenDic.getLength();
				  // Children are read as pairs, with the key at i and its value at i+1; a pair
				  // whose first node is not key is skipped whole.
				  for (i = 0; i < len; i = i + 2) {
					  if (childrenDic.item(i).getNodeName().equals("key")){
						  String newKey = null;
						  NodeList childrenKey = childrenDic.item(i).getChildNodes();
						  int lenM = childrenKey.getLength();
						  
						  // The key is taken from the value of the key element's last child node.
						  for (int keyIndex = 0; keyIndex < lenM; keyIndex++) {
							  if (childrenKey != null){
								  newKey = childrenKey.item(keyIndex).getNodeValue();
							  }
						  }
						  newObject = parsePListNode(childrenDic.item(i+1));
						  curPListDictionary.put(newKey, newObject);
					  }
				  }
				  newObject = curPListDictionary;
				  break;
			  case PListNodes.STRING:
				  // All child node values are joined, so text the parser split into several nodes
				  // comes back whole; an element with no children gives an empty PListString.
				  if (pListCurNode.hasChildNodes()){
					  NodeList childrenString = pListCurNode.getChildNodes();
					  StringBuilder sb = new StringBuilder("");
					  len = childrenString.getLength();
					  for (i = 0; i < len; i++) {
						  if (childrenString != null){
							  sb.append(childrenString.item(i).getNodeValue());
						  }
					  }
					  if (!sb.equals("")){
						  newObject = new PListString(sb.toString());
					  }
				  }else{
					  newObject = new PListString("");
				  }
				  break;
			  case PListNodes.DATA:
				  break;
			  case PListNodes.DATE:
					   NodeList childrenDate = pListCurNode.getChildNodes();
					   len = childrenDate.getLength();
					   // Only the first child's text is used, because the loop breaks on its first
					   // pass.
					   for (i = 0; i < len; i++) {
						  if (childrenDate != null){
							  newObject = new PListDate(childrenDate.item(i).getNodeValue());
							  break;
						  }
					   }
					   // an empty date element yields a false boolean
					   if (newObject == null){
						   newObject = new PListBoolean(false);
					   }
				   break;
			  case PListNodes.TRUE:
				  // This branch and the FALSE branch both look at the exact element name, so
				  // "true" gives true and any other casing that maps here, such as "TRUE", gives
				  // false.
				  if (pListCurNode.getNodeName().equals("true")){
					  newObject = new PListBoolean(true);
				  }else{
					  newObject = new PListBoolean(false);
				  }
				  break;
			  case PListNodes.FALSE:
				  if (pListCurNode.getNodeName().equals("true")){
					  newObject = new PListBoolean(true);
				  }else{
					  newObject = new PListBoolean(false);
				  }
				  break;
			  case PListNodes.INTEGER:
				  if (pListCurNode.hasChildNodes()){
					  NodeList childrenInt = pListCurNode.getChildNodes();
					  len = childrenInt.getLength();
					  for (i = 0; i < len; i++) {
						  if (childrenInt != null){
							  // The first child's text is parsed as a long and then narrowed by
							  // PListInteger; non-numeric text throws, and the constructor's catch
							  // ends the whole parse.
							  newObject = new PListInteger(Long.parseLong(childrenInt.item(i).getNodeValue()));
							  break;
						  }
					  }					
				  }else{
					  newObject = new PListInteger(0);
				  }
				  break;
			  case PListNodes.REAL:
				  if (pListCurNode.hasChildNodes()){
					  NodeList childrenReal = pListCurNode.getChildNodes();
					  len = childrenReal.getLength();
					  for (i = 0; i < len; i++) {
						  if (childrenReal != null){
							  // Same pattern as integer, parsed as a float; an element with no
							  // children gives 0.
							  newObject = new PListReal(Float.parseFloat(childrenReal.item(i).getNodeValue()));
							  break;
						  }
					  }		
				  }else{
					  newObject = new PListReal(0);  
				  }
				  break;
			  default: break;
			  }
			  break;
		  } 
		  default: break;
		}		
	    return newObject;
	}
	
	/**
	 * Maps element names to PListNodes codes without regard to case, and returns -1 for any other
	 * name, so the switch falls to default and yields null.
	 */
	private int getPListNodeId(String plistNode){
			  String plistNodeLower = plistNode.toLowerCase();
			  return (plistNodeLower.equals("array") ? PListNodes.ARRAY :
				  		(plistNodeLower.equals("dict") ? PListNodes.DICTIONARY :
				  			(plistNodeLower.equals("string") ? PListNodes.STRING :
				  					(plistNodeLower.equals("data") ? PListNodes.DATA :
				  							(plistNodeLower.equals("date") ? PListNodes.DATE :
				  									(plistNodeLower.equals("integer") ? PListNodes.INTEGER :
				  											(plistNodeLower.equals("real") ? PListNodes.REAL :
				  													(plistNodeLower.equals("true") ? PListNodes.TRUE :
				  															(plistNodeLower.equals("false") ? PListNodes.FALSE :
				  																	(plistNodeLower.equals("key") ? PListNodes.KEY : -1)
				  																		)
				  																)
				  														)
				  													)										  							  
				  											)										  							  
				  									    )
				  							)
				  					)
				  	);
	}
		
}
