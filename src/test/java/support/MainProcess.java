package support;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main in a child JVM with the given folder as its working folder, as a user
 * does from a shell there, and keeps what it printed.
 */
public final class MainProcess {
	public String out;
	public String err;

	public static MainProcess run(File dir, Class<?> program, String... args) throws Exception {
		String classes = Paths.get(program.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		List<String> command = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classes, program.getName()));
		command.addAll(Arrays.asList(args));
		File out = File.createTempFile("out", ".txt");
		File err = File.createTempFile("err", ".txt");
		Process process = new ProcessBuilder(command).directory(dir).redirectOutput(out).redirectError(err).start();
		process.waitFor();
		MainProcess result = new MainProcess();
		result.out = new String(Files.readAllBytes(out.toPath()));
		result.err = new String(Files.readAllBytes(err.toPath()));
		out.delete();
		err.delete();
		return result;
	}
}
