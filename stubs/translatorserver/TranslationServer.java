/*
 * Stand-in for the online translation and speech service that the app's TranslationFetcher asks,
 * which cannot be had here. It hands the work to Debian's apertium (apertium-fr-es) and espeak-ng:
 *   GET /translate?from=fr&to=es&q=TEXT  the translation, as UTF-8 text
 *   GET /speech?lang=fr&q=TEXT           the spoken text, as WAV audio
 * A pair or a language that it lacks gets 400. It listens on the loopback address only.
 * Run: java -cp target/classes translatorserver.TranslationServer [port] (default 8088).
 */
package translatorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class TranslationServer {
    private static final List<String> LANGUAGES = List.of("fr", "es");

    private interface Command {
        /** The command line that does the work for the query, or null when it lacks the pair or language. */
        List<String> of(Map<String, String> query);
    }

    /** Starts the server on the given port (0: any free one); getAddress() tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", exchange -> answer(exchange, query -> {
            String from = query.get("from"), to = query.get("to");
            boolean known = LANGUAGES.contains(from) && LANGUAGES.contains(to) && !from.equals(to);
            return known ? List.of("apertium", "-u", from + "-" + to) : null;
        }));
        server.createContext("/speech", exchange -> answer(exchange, query ->
                LANGUAGES.contains(query.get("lang")) ? List.of("espeak-ng", "-v", query.get("lang"), "--stdout") : null));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Runs the command with the query's text q on its standard input and answers with its output. */
    private static void answer(HttpExchange exchange, Command command) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        List<String> line = query.containsKey("q") ? command.of(query) : null;
        byte[] body = new byte[0];
        int status = 400;
        if (line != null) {
            try {
                Process process = new ProcessBuilder(line).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                try (OutputStream in = process.getOutputStream()) {
                    in.write(query.get("q").getBytes(StandardCharsets.UTF_8));
                }
                body = process.getInputStream().readAllBytes();
                status = process.waitFor() == 0 ? 200 : 500;
            } catch (IOException | InterruptedException e) {
                status = 500;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Translation server stand-in on http://localhost:" + server.getAddress().getPort());
    }
}
