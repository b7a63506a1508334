package kn.uni.inf.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

public class TokensDerivationFunction extends AbstractDerivationFunction{
	
	/**
	 * the position in the tuple of the operators source for derivation
	 */
	private final int attributePosition;
	private final String separator; // if text is separate by this.
	private final Function<String, String> function; // valid token (in this case)
	private final ArrayList<String> exclusions; // token that we want to exclude from derivation. 


	/**
	 * Class constructor to create a new DerivationFunction.
	 * @param attributePosition, position in schema
	 * @param separator, text separation method (based on split delimiter)
	 * @param function, Lambda function as string function
	 * @param exclusions, String array of preserved tokes. it will be excluded from derivation result
	 */
	
	public TokensDerivationFunction(int attributePosition,String separator, Function<String, String> function, String [] exclusions){
		this.attributePosition = attributePosition;
		this.separator = separator;
		this.function = function;
		this.exclusions = new ArrayList<String>();
		// Exclusions are copied at construction; a null array throws NullPointerException here.
		Collections.addAll(this.exclusions, exclusions);
	}
	
	public TokensDerivationFunction(int attributePosition,String separator, Function<String, String> function){
		this(attributePosition, separator, function, new String []{});
	}
		
	

	@Override
	public boolean isApplicable(List<Attribute> schema) {
		return schema.get(attributePosition).getType().equals(String.class);
	}

	@Override
	public Object derive(List<Object> tuple, ElementMetadata metadata) {
		String content = String.valueOf(tuple.get(attributePosition));
		// The separator is a regular expression, so "." or "|" must be escaped. Trailing empty
		// pieces are dropped, but inner ones ("a,,b") reach the function. A null source splits as
		// the text "null".
		String[] items = content.split(this.separator);

		ArrayList<String> output = new ArrayList<String>();// result
		
		for (String item:items){ // try to get a valid token
			String vc = null; // valide token
			// With no function, no token is produced and the result is an empty list.
			if (this.function != null)vc = this.function.apply(item); //apply the function
			
			if (vc != null){
				// Exclusions are matched against the function's output, not the raw piece; a null
				// result drops the piece.
				if (!exclusions.contains(vc)){
					output.add(vc);
				}
			}
		}
		return output;						
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> arg) {
		// Declared type is ArrayList, matching the list derive returns.
		return new Attribute("tokens", ArrayList.class);
	}


	private static final Pattern LOWER_CASE_WORD = Pattern.compile("^[a-z]+$");
	private static final Pattern REPEATED_CHARACTER = Pattern.compile("\\w*(\\w)\\1{2,}\\w*"); // words with a character repeated three or more times in a row
	private static ArrayList<String> vowels = new ArrayList<String>(Arrays.asList("a", "e", "i", "o", "u"));
	/**
	 * Built once at class initialisation, so the stopwords file is read when this class first
	 * loads.
	 */
	private static final Stopwords STOPWORDS = new Stopwords();
	
	static public String getCleanTerm(String str){ // use this method
		return getCleanTerm(str, 1, Integer.MAX_VALUE, true);
	}
	
	static public String getCleanTerm(String str, int minLength, int maxLength, boolean stopwords){
		// Lower-cases and trims, so "  Foo " becomes "foo"; null if the term is out of length,
		// not only a-z, repeats a character three times in a row, is a stopword or fails checkToken.
		String term = str.toLowerCase().trim();
		if (term.length() < minLength || term.length() > maxLength || !LOWER_CASE_WORD.matcher(term).matches()
				|| REPEATED_CHARACTER.matcher(term).find() || (stopwords && STOPWORDS.contains(term)) || !checkToken(term)) return null;
		return term;
	}
	
	private static boolean checkToken(String str) {
		boolean hasVowel = false;
		
		HashSet<Character> set = new HashSet<Character>();
		for (int i=0;i<str.length();i++){
			
			char now = str.charAt(i);
			
			set.add(now);
			
			if (vowels.contains(now+"")) hasVowel = true;
			
		}
		
		if (set.size() > 2 && hasVowel) return true; // if the token has more than 2 characters with vowels then it can be token
		return false;
	}

}
