/*
 * Converts a line-based dump of DBpedia abstracts into one XML file with an entry element per line
 * under a single entries root. cleanDBPedia drops the resource prefix from each line and takes the
 * title up to the first '>'. The content is the text after a fixed predicate-and-quote string,
 * minus the last six characters of the line.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.caise;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringEscapeUtils;

public final class DBPediaCreator {
    
	
	public static void main(String[] args) {
    	
    	try {
			new DBPediaCreator();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	
	
	// ********************************************************************* //
	
	
    private DBPediaCreator() throws Exception {
    	
    	cleanDBPedia();
    }
    
    
    
    private void cleanDBPedia() throws Exception {
    	
		BufferedWriter bw = new BufferedWriter(
				new FileWriter(new File(
						"/Users/jdoe/Desktop/debs2015/evaluation/"+
						"long_abstracts.xml")));
		
		File check = new File("/Users/jdoe/Desktop/debs2015/evaluation/"+
				"long_abstracts_en.ttl");
		
		BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(check)));
		
		bw.write("<entries>\n");
		
		String line;
		while((line = in.readLine()) != null) {
			
			// The prefix is removed by its length without checking that it is present; lines
			// shorter than the prefix throw.
			line = line.substring("<http://dbpedia.org/resource/".length());
			
			int pos = line.indexOf(">");
			if(pos > -1) {
				
				String title = line.substring(0, pos);
				
				// Title and content are XML-escaped, so markup characters in the abstract cannot
				// break the entry elements; lines with no '>' after the prefix produce no entry.
				bw.write("<entry><title>"+StringEscapeUtils.escapeXml(title)+
						"</title><content>"+StringEscapeUtils.escapeXml(
						line.substring(pos+"> <http://dbpedia.org/ontology/abstract> \"".
								length(), line.length()-6))+
						"</content></entry>\n");
			}
			
    	}
		bw.write("</entries>\n");
		
		bw.close();
		in.close();
    }
}
