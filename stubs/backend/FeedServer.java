// Stand-in for the app's backend, which can't be had here: a small HTTP server that answers
// GET /<path> with the file <folder>/<path> (404 when there is none) and prints each request line.
// It takes absolute-form request URIs too, so it also answers as the HTTP proxy that the launcher
// and the tests set for the report's fixed address.
//
// Start: java stubs/backend/FeedServer.java <folder> [port]   (port 18080 by default)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer
{
	private final Path folder;
	private final HttpServer server;
	/** Every request line served so far. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public FeedServer(Path folder, int port) throws IOException
	{
		this.folder = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		requests.add(line);
		System.out.println(line);
		// getPath() drops the scheme, host and query of an absolute-form URI.
		Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!Files.isRegularFile(file))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		// Not image/*: on the JVM, URL.getContent() turns that into an image producer, while the
		// app casts what it returns to InputStream.
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.err.println("usage: java stubs/backend/FeedServer.java <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		new FeedServer(Paths.get(args[0]), port).start();
		System.out.println("serving " + Paths.get(args[0]).toAbsolutePath() + " on 127.0.0.1:" + port);
	}
}
