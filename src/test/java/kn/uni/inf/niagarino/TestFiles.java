package kn.uni.inf.niagarino;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the input files a program reads where it reads them, reads its output and captures
 * what it prints.
 */
public final class TestFiles {

	private TestFiles() {
	}

	/** Writes the lines to the path, creating its folders. */
	public static File write(String path, String... lines) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/** Splits printed text into its lines. */
	public static List<String> lines(String text) {
		return Arrays.asList(text.split("\\R"));
	}

	public static List<String> read(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
	}

	/** Deletes the file or folder with everything in it. */
	public static void delete(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child.getPath());
			}
		}
		file.delete();
	}

	/** Deletes the file or folder, then the folders above it that are left empty. */
	public static void deleteWithEmptyParents(String path) {
		delete(path);
		for (File dir = new File(path).getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
		}
	}

	/** A task that may throw. */
	public interface Task {
		void run() throws Exception;
	}

	/** Runs the task and returns what it printed to System.out. */
	public static String captureOut(Task task) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			task.run();
		} finally {
			System.setOut(original);
		}
		return bytes.toString("UTF-8");
	}
}
