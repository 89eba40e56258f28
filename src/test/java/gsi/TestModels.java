package gsi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: writes a model to a file, reads it with Gsi.readModel, and captures what a step
 * prints to System.out.
 */
final class TestModels {

	static String out(Runnable step) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush and UTF-8 on both ends so every printed byte is decoded back unchanged.
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			step.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	static String write(Path dir, String model) {
		try {
			// Created inside the JUnit TempDir, so the file is removed with it; unique names let
			// one test write several models.
			Path file = Files.createTempFile(dir, "model", ".txt");
			return Files.writeString(file, model).toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Gsi read(Path dir, String model) {
		Gsi g = new Gsi();
		String file = write(dir, model);
		// Reading output is dropped; callers check g.ok or what later steps print.
		out(() -> g.readModel(file));
		return g;
	}

	/** Checks, simulates and prints the statistics of a read model as Main does; returns the output. */
	static String run(Gsi g) {
		return out(() -> {
			g.checkModel();
			g.simulate();
			g.printStatistics();
		});
	}
}
