/*
 * Fetches one news archive page over HTTP and, for each line holding a feature div, writes the
 * text that follows a two-spaces-then-angle-bracket marker as one record. Each record is a leading
 * 0, a tab, and the text cleaned token by token. All the work runs in the private constructor that
 * main calls. The output file is created even when the response code is not 200.
 */
package kn.uni.inf.niagarino.operator.eatd.evaluation.bicod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kn.uni.inf.niagarino.util.TokensDerivationFunction;

public final class CrawlReutersStories {

	public static void main(String[] args) {
		
		try {
			new CrawlReutersStories();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CrawlReutersStories() throws Exception {
		BufferedWriter bw=new BufferedWriter(new FileWriter(new File("/Users/researcher/Desktop/results/reuters/RT_ds0_d5.txt")));
		
		URL url=new URL("http://www.reuters.com/news/archive/worldNews?date=02052015/");
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		int code=conn.getResponseCode();
		if (code==200) {
			BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			String line;
			while ((line=br.readLine())!=null) {
				if (line.contains("<div class=\"feature\">")) {
					int pos=line.indexOf("  >");
					if (pos>-1) {
						String sline=line.substring(pos+3);
						// Cuts the last four characters off the remainder before it is split on
						// spaces.
						sline=sline.substring(0,sline.length()-4);
						StringBuilder story=new StringBuilder();
						for (String token:sline.split(" ")) {
							String clean=TokensDerivationFunction.getCleanTerm(token);
							// Tokens for which getCleanTerm returns null are dropped, and the rest
							// are joined with comma-space, so kept tokens a, b and c give "a, b,
							// c".
							if (clean!=null) {
								if (story.length()>0) story.append(", "+clean);
								else story.append(clean);
							}
						}
						bw.write("0\t"+story.toString()+"\n");
					}
				}
			}
			br.close();
		}
		
		bw.close();
		conn.disconnect();
	}
	
}
