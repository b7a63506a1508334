/*
 * Reads a tab-separated result file and queries the New York Times article search API for each
 * line after linestart that has at least three columns. Each query uses the third column's terms
 * and a fixed date range, and prints the line followed by the reported hit count. The constructor
 * drives the loop, and executeQuery builds the URL, reads the first response line and pauses 50
 * ms. On an exception, the constructor prints current-1, the number of lines finished before the
 * failing one, which is the value linestart skips.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NYTimesPrecision {
	private final String nytimesuri="http://api.nytimes.com/svc/search/v2/articlesearch.json?q=";
	
	private BufferedWriter bw;
	
	private int current=0;
	/**
	 * Lines numbered up to linestart, counting from 1, are skipped, so 0 processes every line.
	 */
	private int linestart=0;
	
	private String[] keys= {"YOUR_NYTIMES_API_KEY_1","YOUR_NYTIMES_API_KEY_2","YOUR_NYTIMES_API_KEY_3"};
	
	
	public static void main(String[] args) {
		new NYTimesPrecision();
	}
	
	private NYTimesPrecision() {
		try {
			String fileName="/Users/researcher/Desktop/ENB_ds2_c3.txt";
			String startdate="20150221";
			String enddate="20150226";
			
			File check=new File(fileName);
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(check)));
			String line;

			while ((line=in.readLine())!=null) {
				current++;

				if (current>linestart) {
					String[] items=line.split("\t");
					if (items.length<3) continue;
					
					// Commas and double spaces collapse to single spaces, which then become plus
					// signs, so "iran,nuclear, talks" becomes "iran+nuclear+talks".
					String search=items[2].replace(",", " ").replace("  ", " ").replace(" ", "+");
					
					executeQuery(line,search,startdate,enddate,0);
				}		

			}
			in.close();
		}
		catch (Exception e) {
			System.out.println(current-1);
			e.printStackTrace();
		}

	}
	
	private void executeQuery(final String line, final String search, final String d1, final String d2, int k) throws Exception {
		// The dates are in the yyyyMMdd form of the fixed strings, and k picks the API key from
		// keys.
		String surl=nytimesuri+search+"&facet_field=source"+"&begin_date="+d1+"&end_date="+d2+"&api-key="+keys[k];

		URL url=new URL(surl);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				
		int code=conn.getResponseCode();
		// A non-200 response prints nothing, so that input line is absent from the printed
		// results.
		if (code==200) {
			BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			String rline=br.readLine();
			
			// the digits after the hits key; a response without the key gets an empty count
			String tmp="hits\":";
			int spos=rline.indexOf(tmp);
			
			// For example, a response containing "hits":37,"offset" prints 37 after the line.
			System.out.println(line+"\t"+(spos<0?"":rline.substring(spos+tmp.length()).replaceFirst("\\D.*", "")));
		}
		
		Thread.sleep(50);
	}
	

}
