package com.lordalin.speed;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Starts the Shot stand-in and its Redis (stubs/shot-server/start.sh) once per test JVM, on the
 * port of the speed.shot.url setting that JedisService connects to, and stops them when the JVM
 * ends. redis() runs a command on that Redis, as the README's steps by hand do.
 */
public class ShotStandIn {

	private static final String REDIS_PORT = System.getProperty("speed.redis.port", "6390");
	private static boolean started;

	public static synchronized void start() throws IOException, InterruptedException {
		if (!started) {
			run("stubs/shot-server/start.sh");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					run("stubs/shot-server/start.sh", "stop");
				} catch (Exception e) {
					// the JVM is ending
				}
			}));
			started = true;
		}
	}

	/** Ends the stand-in and its Redis and starts them again: the clients lose their connection and the data. */
	public static synchronized void restart() throws IOException, InterruptedException {
		run("stubs/shot-server/start.sh");
	}

	public static String redis(String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 3];
		command[0] = "redis-cli";
		command[1] = "-p";
		command[2] = REDIS_PORT;
		System.arraycopy(args, 0, command, 3, args.length);
		return run(command).trim();
	}

	private static String run(String... command) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		int shotPort = URI.create(System.getProperty("speed.shot.url", "http://127.0.0.1:8022")).getPort();
		builder.environment().put("SHOT_PORT", String.valueOf(shotPort));
		builder.environment().put("REDIS_PORT", REDIS_PORT);
		builder.environment().put("SHOT_RUN_DIR", System.getProperty("java.io.tmpdir") + "/shot-server-" + shotPort);
		Process process = builder.start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IllegalStateException(String.join(" ", command) + ": " + out);
		}
		return out;
	}
}
