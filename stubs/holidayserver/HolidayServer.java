package holidayserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the holiday download server that app.dialogs.HolidayLoader fetches from. It serves
 * one JSON list of holidays, [{"date":"yyyy-MM-dd","name":"..."}] as the app's holidays.Holiday
 * reads it, on 127.0.0.1. Runs and tests point the system property obvito.holiday.url at url().
 */
public final class HolidayServer {

    private final HttpServer server;

    /** Starts serving the given JSON at every path, on a free port (or the given one if not 0). */
    public HolidayServer(String json, int port) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to set as obvito.holiday.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/calendar/android_date.json";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the JSON file given as first argument on the port given as second (default 8765). */
    public static void main(String[] args) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        HolidayServer server = new HolidayServer(json, args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Serving holidays at " + server.url());
    }
}
