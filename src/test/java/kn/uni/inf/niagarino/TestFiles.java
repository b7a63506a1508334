package kn.uni.inf.niagarino;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the input files a program reads where it reads them, reads its output, captures what
 * it prints and deletes what it wrote.
 */
public final class TestFiles {

	private TestFiles() {
	}

	/** The files write wrote and the folders it created, in that order, until clean deletes them. */
	private static final List<File> WRITTEN = new ArrayList<File>();

	/** Writes the lines to the path, creating its missing folders. */
	public static File write(String path, String... lines) throws IOException {
		File file = new File(path);
		createFolders(file.getParentFile());
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		WRITTEN.add(file);
		return file;
	}

	/** Creates the folder and the missing ones above it. */
	public static void createFolders(File folder) {
		if (folder != null && !folder.exists()) {
			createFolders(folder.getParentFile());
			folder.mkdir();
			WRITTEN.add(folder);
		}
	}

	/** Splits printed text into its lines. */
	public static List<String> lines(String text) {
		return Arrays.asList(text.split("\\R"));
	}

	public static List<String> read(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Deletes the files a program produced and the files write wrote, then the folders it created
	 * if they are left empty; nothing else.
	 */
	public static void clean(String... produced) {
		for (String path : produced) {
			new File(path).delete();
		}
		for (int i = WRITTEN.size() - 1; i >= 0; i--) {
			WRITTEN.remove(i).delete();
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
