/*
 * A set of stopwords filled at construction from a file, one entry per line, kept exactly as read
 * without trimming or lower-casing.
 */
package kn.uni.inf.niagarino.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;

public class Stopwords extends HashSet<String> {

	public Stopwords(){
		readStopWords();
	}
	
	private void readStopWords() {
		  
		  try {
			  	FileReader input = new FileReader("src/main/resources/eatd/stopwords.txt");
				BufferedReader bufRead = new BufferedReader(input);
				
			  
			    String s;
			    
			    while ((s = bufRead.readLine()) != null) {
			      if (!this.contains(s)){
			    	 
			    	  this.add(s);
			      }
			    }
			    
			    bufRead.close();
			    
			  } catch (Exception e) {
			    // On a missing or unreadable file the error is printed and the set keeps only the
			    // lines read so far, possibly none.
			    e.printStackTrace();
			  }
		
	}
}
