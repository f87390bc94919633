/*
 * Standalone program that builds a three-page HTML reference from the XML metadata files:
 * index.html is a frameset that shows list.html on the left and details.html on the right. Each
 * .xml file in the metadata directory, taken in file-name order, goes through two XSL transforms.
 * Their output is appended between a fixed header and footer in the list page and in the details
 * page. A second pass takes each file's first line that contains parentClass and builds a map from
 * class to parent. It then rereads details.html and, after every "Parent class" line, inserts
 * links to the subclasses of the class whose anchor came last. All paths are relative to the
 * working directory.
 */
package oracle.dbtools.crest.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class MetadataXML2HTMLDoc {

	/**
	 * Every exception inside the try is caught and only printed, so a failure part-way leaves
	 * whatever pages were already written; only the closes in the finally block can throw out of
	 * main.
	 */
	public static void main(String[] args) throws TransformerException, 
										TransformerConfigurationException, 
										FileNotFoundException, 
										IOException {
		String indexName,listName,detailsName,xmlMetadataDir, 
					   xmlFileName, tempStr = "";
		File currFile;
		FileOutputStream indexOutStream = null, listOutStream = null, detailsOutStream = null;
		try{
			// Create transformer factory
			TransformerFactory factory = TransformerFactory.newInstance();	
			
			// Use the factory to create a transformer from the xsl file
			File metadataListXSL = new File("src/oracle/dbtools/crest/util/metadata_list.xsl"); 
			// Each stylesheet is compiled once and its transformer is reused for every XML file.
			Transformer listTransformer = factory.newTransformer(new StreamSource(metadataListXSL));
			
			// details view
			File metadataDetailsXSL = new File("src/oracle/dbtools/crest/util/metadata_details.xsl"); 
			Transformer detailsTrasformer = factory.newTransformer(new StreamSource(metadataDetailsXSL));
			
			// This directory must already exist; otherwise opening the output streams throws
			// FileNotFoundException, which the catch block prints.
			String docDir = "ide/datamodeler/xmlmetadata/doc/";
			
			/**
			 * Start index file which is a frameset.
			 */ 
			indexName = "index.html";
			currFile = new File(docDir+indexName);		
			if(currFile.exists()){
				currFile.delete();
			}
			indexOutStream = new FileOutputStream(docDir+indexName);
			// The frame sources match listName and detailsName, which are written next.
			tempStr = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+
					  "	<head>\n"+
					  "		<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"+
					  "		<title>XML Metadata</title>\n"+
					  "	</head>\n"+
					  "	<frameset cols=\"20%,80%\">\n"+
				      "		<frame name=\"list\" src=\"list.html\">\n"+
					  "		<frame name=\"details\" src=\"details.html\">\n"+
					  "	</frameset>\n"+
					  "</html>";
			indexOutStream.write(tempStr.getBytes());
			indexOutStream.flush();
			indexOutStream.close();
			
			/**
			 * Start list file
			 */
			listName = "list.html";
			currFile = new File(docDir+listName);		
			if(currFile.exists()){
				currFile.delete();
			}
			// The list header leaves the toc_list div open for the transform output. Typing in the
			// search box calls $d_Find on toc_list with tag 'a'. That function treats the typed
			// text as a case-insensitive regular expression and hides each link whose inner HTML
			// does not match it.
			tempStr = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+
					  "	<head>\n"+
					  "		<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n"+
					  "		<style>\n"+
					  "			div.tab div{height:21px;float:left;margin:0;}\n"+
					  "			div.tab div a{margin:0 8px;height:21px;line-height:21px;display:block;text-decoration:none;vertical-align:middle;float:left;}\n"+
					  "		</style>\n"+
					  "		<script>\n"+
					  
					  "		function $x(pNd){\n"+
					  
					  "			var lThis;\n"+

					  "			switch(typeof (pNd)){\n"+
					  "				case 'string':lThis = document.getElementById(pNd);break;\n"+
					  "				case 'object':lThis = pNd;break;\n"+
					  "				default:return false;break;\n"+
					  "			}\n"+

					  "			return (lThis.nodeType == 1)?lThis:false;\n"+

					  "		}\n"+


					  "		var gRegex=false;\n"+
					  "		var gHeight=0;\n"+// Need to remember the original height for the show operation

					  "		function $d_Find(pThis,pString,pTags,pClass){\n"+

					  "		       if(!pTags){pTags = 'DIV';}\n"+//Default to DIV tags

					  "		       pThis = $x(pThis);\n"+

					  "		       if(pThis){\n"+
					  "		           var d=pThis.getElementsByTagName(pTags);\n"+
					  "		           pThis.style.display=\"none\";\n"+

					  "		           if(!gRegex){gRegex =new RegExp(\"test\");}\n"+

					  "		           gRegex.compile(pString,\"i\");\n"+

					  "		           for(var i=0,len=d.length ;i<len;i++){\n"+
					  "		               if(gRegex.test(d[i].innerHTML)){\n"+
					  "		                   d[i].style.display=\"table-row\";\n"+
					  "		                   d[i].style.visiblilty=\"visible\";\n"+
					  "		                   d[i].style.height=gHeight;\n"+
					  "		               } else{\n"+
					  "		                   if ( gHeight==0)  gHeight=d[i].style.height;\n"+
					  "		                   d[i].style.height='0';\n"+
					  "		                   d[i].style.display=\"none\";\n"+
					  "		                   d[i].style.visiblilty=\"hidden\";\n"+
					  "		               }\n"+
					  "		           }\n"+
					  "		       pThis.style.display=\"block\";\n"+
					  "		   }\n"+
					  "		   return;\n"+
					  "		}\n"+

					  "		</script>\n"+

					  "	</head>\n"+

					  "	<body>\n"+
					  "		<table id=\"toc_table\" width=\"100%\" style=\"empty-cells:show; font-family:Tahoma; font-size:small; text-align:left; vertical-align:top; word-wrap:break-word;\">\n"+
					  "			<tr>\n"+
					  "				<td style=\"color:navy; font-family:Tahoma; font-size:small; font-style:italic; font-weight:bold;\">Content</td>\n"+
					  "			</tr>\n"+
					  "			<tr>\n"+
					  "				<td style=\"color:navy; font-family:Tahoma; font-size:small; font-style:italic; font-weight:bold;\"><input type=\"text\" onkeyup=\"$d_Find('toc_list',this.value,'a')\"/></td>\n"+
					  "			</tr>\n"+
					  "			<tr><td>&nbsp;</td></tr>\n"+
					  "		</table>\n"+
					  "		<div id=\"toc_list\">\n";
			// This stream stays open through the transform loop, so each file's list output is
			// appended in turn.
			listOutStream = new FileOutputStream(docDir+listName);
			listOutStream.write(tempStr.getBytes());
			listOutStream.flush();
			
			/**
			 * Start details file
			 */
			detailsName = "details.html";
			currFile = new File(docDir+detailsName);		
			if(currFile.exists()){
				currFile.delete();
			}
			tempStr = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"+
					  "	<head>\n"+
					  "		<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n"+
					  "	</head>\n"+
					  "	<body>\n";
			// The details header leaves the body element open; the footer after the loop closes
			// it.
			detailsOutStream = new FileOutputStream(docDir+detailsName);
			detailsOutStream.write(tempStr.getBytes());
			detailsOutStream.flush();

			// Get the xml files from the location
			xmlMetadataDir = "ide/datamodeler/xmlmetadata";
			File xmlDir = new File(xmlMetadataDir);
			// If the directory is missing, listFiles returns null and Arrays.asList throws, which
			// ends the run through the catch block.
			List xmlMetadataFileList = Arrays.asList(xmlDir.listFiles());
			// Sorting by name fixes the order of entries in both pages, whatever order the file
			// system lists them in.
			Collections.sort(xmlMetadataFileList, new FileComparator());
			
			//transform all xml files
			for(int i=0; i<xmlMetadataFileList.size(); i++){
				if(((File)xmlMetadataFileList.get(i)).isFile()) {
					File xmlFile = (File)xmlMetadataFileList.get(i);
					xmlFileName = xmlFile.getName();
					// Takes the text after the last dot, e.g. "Table.xml" gives idx 6 and "xml". A
					// name with no dot gives idx 0, so the whole name is compared. The test is
					// case-sensitive, so ".XML" files are skipped.
					int idx = xmlFileName.lastIndexOf(".")+1;
					if(xmlFileName.substring(idx, xmlFileName.length()).equals("xml")){
						listTransformer.transform(new StreamSource(xmlFile), new StreamResult(listOutStream));
						detailsTrasformer.transform(new StreamSource(xmlFile), new StreamResult(detailsOutStream));
					}
				}
			}
			//finish list html file
			tempStr = "\n"+
					  "		</div>\n"+
					  "	</body>\n"+
					  "</html>";
			listOutStream.write(tempStr.getBytes());
			listOutStream.flush();
			// The list and details streams must be closed here, before details.html is reread
			// below; the later closes in finally then act on streams that are already closed.
			listOutStream.close();
			//finish details html file
			tempStr = "\n"+
					  "	</body>\n"+
					  "</html>";
			detailsOutStream.write(tempStr.getBytes());
			detailsOutStream.flush();
			detailsOutStream.close();
			
			/**
			 * add the subclasses to the details file.
			 */
			String nameClass;
			String parentClass;
			String anchorName = "";
			String detailsFileName = docDir+detailsName;
			// Keys are class names and values are parent names, kept in sorted key order; if two
			// files name the same class, the later file's parent replaces the earlier one.
			TreeMap mapClass = new TreeMap();
			File allXmlFiles;
			
			// Unlike the transform loop, this pass scans every regular file, not only .xml files.
			for(int i=0; i<xmlMetadataFileList.size(); i++){
				if(((File)xmlMetadataFileList.get(i)).isFile()) {
					Scanner scn; 
					allXmlFiles = (File)xmlMetadataFileList.get(i);
					nameClass = null;
					boolean found = false;
					scn = new Scanner(new FileReader(allXmlFiles));
					// Stops at the first line that contains parentClass, so each file adds at most
					// one entry.
					while(scn.hasNextLine() && !found){
						String line = scn.nextLine();
						int nameClassIndex = line.indexOf("parentClass");
						if(nameClassIndex >= 0) {
							// Takes the text from the second character up to two characters before
							// "parentClass". For the line <oracle.X parentClass="oracle.Y">,
							// parentClass starts at 10, so this yields "oracle.X".
							nameClass = line.substring(1,nameClassIndex-1);
							// Adding 13 skips parentClass=" (11 letters plus =") and reads up to
							// the next quote. In the same example it starts at 23 and yields
							// "oracle.Y".
							parentClass = line.substring(nameClassIndex+13, line.indexOf("\"", nameClassIndex+13));
							System.out.println("Class = "+nameClass);
							System.out.println("Parent = "+parentClass);
							System.out.println("----------------------------");
							mapClass.put(nameClass, parentClass);
							found = true;
						}
					}					
					scn.close();
				}
			}
			
			////////////////////////////////////////////////////////////////////
			ArrayList<String>arrLines = new ArrayList<String>();
		    BufferedReader brr = new BufferedReader(new FileReader(detailsFileName));
		    String line;

		    while ((line = brr.readLine()) != null)
		    {
		      arrLines.add(line);
		      // anchorName keeps the most recent anchor seen, so the subclass list inserted below
		      // belongs to the class whose section opened last.
		      if(line.contains("<a name="))
		    	  // the html output percent-encodes the anchor's name (UTF-8) where it holds letters past ASCII
		    	  anchorName = java.net.URLDecoder.decode(line.substring(line.indexOf("<a name=")+9, line.indexOf("\">")), "UTF-8");
		      // The subclass lines are added right after the parent line, so they appear in that
		      // position when the file is rewritten.
		      if(line.contains("Parent class : <a href=")){
		    	  arrLines.add("<br/>");
		    	  arrLines.add("Subclasses :");
		    	  List list = getSubclasses(mapClass, anchorName);
		    	  for(Object s : list){
		    		  nameClass = (String)s;
		    		  // The link text is the simple name after the last dot, while the href keeps
		    		  // the full name.
		    		  String str = nameClass.substring(nameClass.lastIndexOf(".")+1, nameClass.length());
		    		  arrLines.add("<a href=\"#"+nameClass+"\">"+str+"</a>");
		    	  }
		      }
		    }
		    brr.close();
		    
		    // FileWriter truncates details.html and writes all collected lines back, each ended
		    // with CRLF.
		    BufferedWriter bww = new BufferedWriter(new FileWriter(detailsFileName));
		    for (int i = 0; i < arrLines.size(); i++)
		    {
		      line = arrLines.get(i);
		      bww.write(line+"\r\n");
		    }

		    bww.flush();
		    bww.close();
		    System.out.println("Completed.");
		}
		catch (Exception e){
			System.out.println(e);
		}
		finally{
			// These closes cover the paths where an exception skipped the normal closes; closing
			// an already closed FileOutputStream has no effect.
			if(indexOutStream != null)
				indexOutStream.close();
			if(listOutStream != null)
				listOutStream.close();
			if(detailsOutStream != null)
				detailsOutStream.close();
		}
	}
		
    // Get subclasses for base_name
    public static List getSubclasses(Map map1, Object base_name) {
        // Walks every map entry and keeps each key whose parent value equals base_name; it returns
        // an empty list when no class names it as parent.
        List sub = new ArrayList();

        Set keys = map1.keySet();
        for (Iterator iterator = keys.iterator();iterator.hasNext();) {
            Object name = iterator.next();

            Object obj = map1.get(name);
            if (obj.equals(base_name))
                sub.add((String) name);
        }
        // Orders the subclasses by simple name rather than by full name, which is the order the
        // map's keys were in.
        Collections.sort(sub, new NComparator());
        return sub;
    }

    static class NComparator implements Comparator {
        public int compare(Object x, Object y) {
            //Comparing x and y
        	String objX = (String)x;
        	String objY = (String)y;
        	String nX, nY;
        	int n1 = objX.lastIndexOf(".");
        	int n2 = objX.length();
        	// Compares from the last dot onward, so only the simple names decide. For example,
        	// "c.Alpha" sorts before "a.b.Zeta" because ".Alpha" precedes ".Zeta".
        	nX = objX.substring(n1, n2);
        	n1 = objY.lastIndexOf(".");
        	n2 = objY.length();
        	nY = objY.substring(n1, n2);
        	return nX.compareTo(nY);
        }
    }

/**
 * Comparator for files. 
 */
	static class FileComparator implements Comparator {
        /**
         * Compares names with String.compareTo, which is case-sensitive, so "Zeta.xml" sorts
         * before "alpha.xml"; directory parts of the path are ignored.
         */
        public int compare(Object x, Object y) {
            //Comparing x and y
        	File objX = (File)x;
        	File objY = (File)y;
        	return objX.getName().compareTo(objY.getName());
        }
    }

}
