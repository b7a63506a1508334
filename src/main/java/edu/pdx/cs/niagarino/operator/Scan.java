package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Control;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Stream;
import edu.pdx.cs.niagarino.stream.Tuple;
import edu.pdx.cs.niagarino.util.TypeSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The source of a plan: reads a file, or every file of a directory in name order, line by line and
 * pushes one tuple per line, then EOF.
 */
public class Scan extends AbstractOperator {
	private final Schema schema;
	private final String file;
	private final boolean header;
	private final String separator;

	/**
	 * @param header whether the first line of each file names the columns and is skipped
	 * @param separator the regular expression that splits a line into its fields
	 */
	public Scan(String operatorId, Schema schema, String file, boolean header, String separator) {
		super(operatorId, Collections.<Schema>emptyList(), 0, 1);
		this.schema = schema;
		this.file = file;
		this.header = header;
		this.separator = separator;
	}

	public Scan(String operatorId, Schema schema, String file, String separator) {
		this(operatorId, schema, file, false, separator);
	}

	public Scan(Schema schema, String file) {
		this(Scan.class.getSimpleName(), schema, file, ",");
	}

	@Override
	public Schema getOutputSchema() {
		return schema;
	}

	@Override
	protected void process(boolean sink) {
		File path = new File(file);
		File[] files = path.isDirectory() ? path.listFiles() : new File[] { path };
		Arrays.sort(files);
		for (File input : files) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), StandardCharsets.UTF_8))) {
				if (header) {
					reader.readLine();
				}
				String line;
				while ((line = reader.readLine()) != null) {
					pushTuple(toTuple(line.split(separator, -1)));
					getQueryPlan().increaseTuples();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		pushControl(Stream.Flow.FORWARD, new Control(Control.Type.EOF));
		super.process(sink);
	}

	/**
	 * Missing fields become null and extra fields are ignored.
	 */
	private Tuple toTuple(String[] fields) {
		List<Object> values = new ArrayList<Object>(schema.getSize());
		for (int i = 0; i < schema.getSize(); i++) {
			values.add(i < fields.length ? TypeSystem.convertValue(schema.getAttribute(i).getType(), fields[i]) : null);
		}
		return new Tuple(schema, values);
	}
}
