/*
 * Downloads one day's archive page of news headlines over HTTP and writes each headline as a line
 * of cleaned terms. Every page line containing the headline marker is cut between the marker and
 * the closing tags, split on spaces and passed token by token through
 * TokensDerivationFunction.getCleanTerm. Terms that come back null are dropped.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.caise;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kn.uni.inf.niagarino.util.TokensDerivationFunction;

public final class CrawlBloombergStories {

	
	// ********************************************************************* //
    
    
	public static void main(String[] args) {
    	
    	try {
			new CrawlBloombergStories();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	
	
	// ********************************************************************* //
	
	
    private CrawlBloombergStories() throws Exception {

    	// The output file is created before the request, so a response other than 200 leaves it
    	// empty.
    	BufferedWriter bw = new BufferedWriter(
    			new FileWriter(new File(
    					"/Users/jdoe/Desktop/debs2015/evaluation/bloomberg/day3.txt")));
    	
    	URL url = new URL(
    			"http://www.businessweek.com/archive/2015-01/bbg/day19.html");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        int code = conn.getResponseCode();
        if(code == 200) {
            
            BufferedReader br = new BufferedReader(
            		new InputStreamReader(conn.getInputStream(), "UTF-8"));
            
            String line;
            while((line = br.readLine()) != null) {
            	
            	String marker = "class=\"headline\">";
            	int pos = line.indexOf(marker);
            	
            	if(pos > -1) {
            		
            		// Assumes the line ends with the closing tags: class="headline">Oil
            		// falls</a></h1> gives Oil falls, and a shorter remainder throws.
            		String sline = line.substring(pos+marker.length(), 
            				line.length()-"</a></h1>".length());
            		
            		StringBuilder story = new StringBuilder();
            		for(String token : sline.split(" ")) {

						String clean = TokensDerivationFunction.getCleanTerm(token);
						
						if(clean != null)
							if(story.length() > 0) story.append(", "+clean);
							else story.append(clean); 
					}	
            		
            		// Each output line is a zero, a tab and the terms joined by comma and space.
            		bw.write("0\t"+story.toString()+"\n");
            	}
            }
            
            br.close();
        }
    	
        bw.close();
         
        conn.disconnect();
    }
}
