// Stand-in for the air-quality site whose pages the app reads (it can't be reached from here).
// It serves the 24-hour PSI page (regional 24-hour readings and 3-hour readings) and the 1-hour
// PM2.5 page as the tables with class "noalter" that ServerManager parses, built on each request
// from the readings it holds. The app reaches it as its HTTP proxy
// (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so the app's URLs stay as they are.
//
// Readings are properties: "24hr.north" ... "24hr.central", "3hr", "pm25.north" ...
// "pm25.central", each a comma-separated list of up to 24 hourly values from 1am; hours without a
// value show "-". A page with none of its readings has no table.
//
// Run: java -cp target/classes site.AirQualitySite PORT READINGS_FILE
package site;

import com.jalneto.cksgpsi.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AirQualitySite {
    public static final String[] REGIONS = {"north", "south", "east", "west", "central"};
    private static final String[] HOURS = new String[24];

    static {
        for (int i = 0; i < 24; i++)
            HOURS[i] = (i % 12 + 1) + (i < 11 || i == 23 ? "am" : "pm");
    }

    /** The readings served; a change shows on the next request. */
    public final Properties readings;
    private HttpServer mServer;

    public AirQualitySite(Properties readings) {
        this.readings = readings;
    }

    /** Starts serving on the given port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext(URI.create(Constants.URL_24HRPSI).getPath(), new Page() {
            String body() {
                return regionalTable("24hr", true) + table("3hr", "3-hr PSI");
            }
        });
        mServer.createContext(URI.create(Constants.URL_PM25).getPath(), new Page() {
            String body() {
                return regionalTable("pm25", false);
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private abstract class Page implements HttpHandler {
        abstract String body();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] page = ("<html><body>" + body() + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        }
    }

    private String[] values(String key) {
        String[] cells = new String[24];
        String given = readings.getProperty(key, "").trim();
        String[] values = given.isEmpty() ? new String[0] : given.split("\\s*,\\s*");
        for (int i = 0; i < 24; i++)
            cells[i] = i < values.length ? values[i] : "-";
        return cells;
    }

    private static String row(String label, String[] cells, int half, String tag) {
        StringBuilder row = new StringBuilder("<tr><" + tag + ">" + label + "</" + tag + ">");
        for (int i = half * 12; i < half * 12 + 12; i++)
            row.append("<").append(tag).append(">").append(cells[i]).append("</").append(tag).append(">");
        return row.append("</tr>").toString();
    }

    /** One table of five regional rows in two halves of the day, each half under its hour row. */
    private String regionalTable(String page, boolean overall) {
        String[][] cells = new String[REGIONS.length][];
        boolean given = false;
        for (int r = 0; r < REGIONS.length; r++) {
            given |= readings.containsKey(page + "." + REGIONS[r]);
            cells[r] = values(page + "." + REGIONS[r]);
        }
        if (!given)
            return "";
        StringBuilder table = new StringBuilder("<table class=\"noalter\">");
        for (int half = 0; half < 2; half++) {
            table.append(row("Time", HOURS, half, "th"));
            for (int r = 0; r < REGIONS.length; r++)
                table.append(row(Character.toUpperCase(REGIONS[r].charAt(0)) + REGIONS[r].substring(1), cells[r], half, "td"));
            if (overall && half == 0)
                table.append(row("Overall Singapore", range(cells), half, "td"));
        }
        return table.append("</table>").toString();
    }

    /** Each hour's lowest and highest regional reading, "lo-hi", or one value where they agree. */
    private static String[] range(String[][] cells) {
        String[] range = new String[24];
        for (int i = 0; i < 24; i++) {
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            for (String[] region : cells) {
                if (region[i].equals("-"))
                    continue;
                lo = Math.min(lo, Integer.parseInt(region[i]));
                hi = Math.max(hi, Integer.parseInt(region[i]));
            }
            range[i] = lo > hi ? "-" : lo == hi ? String.valueOf(lo) : lo + "-" + hi;
        }
        return range;
    }

    /** One row of readings in two halves of the day, each half under its hour row. */
    private String table(String key, String label) {
        if (readings.getProperty(key) == null)
            return "";
        String[] cells = values(key);
        return "<table class=\"noalter\">" + row("Time", HOURS, 0, "th") + row(label, cells, 0, "td")
                + row("Time", HOURS, 1, "th") + row(label, cells, 1, "td") + "</table>";
    }

    public static void main(String[] args) throws IOException {
        Properties readings = new Properties();
        try (Reader in = new FileReader(args[1])) {
            readings.load(in);
        }
        int port = new AirQualitySite(readings).start(Integer.parseInt(args[0]));
        System.out.println("Serving the air-quality pages as a proxy on localhost:" + port);
    }
}
