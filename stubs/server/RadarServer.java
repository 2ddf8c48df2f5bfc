// Stand-in for the radar tile server and the weather server.
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class RadarServer implements HttpHandler {
    static Path places;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        places = Path.of(args.length > 1 ? args[1] : "stubs/server/places.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", new RadarServer());
        server.start();
        System.out.println("RadarServer listening on http://127.0.0.1:" + port);
    }

    // Minutes between frames, 0: unknown api
    static int step(String api) {
        return "NWS_RADAR".equals(api) ? 5 : "FORECA_PRECIP_FORECAST".equals(api) ? 10 : 0;
    }

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) q.put(kv[0], kv[1]);
        }
        String[] path = ex.getRequestURI().getPath().split("/");
        long now = System.currentTimeMillis();
        try {
            if (path.length == 2 && path[1].equals("frames")) {
                long ms = step(q.get("api")) * 60000L;
                if (ms == 0) {
                    send(ex, 400, "text/plain", "unknown api".getBytes());
                    return;
                }
                long live = now / ms * ms;
                int future = ms == 300000 ? 0 : 6;
                StringBuilder sb = new StringBuilder("{\"frames\":[");
                for (int i = future == 0 ? -11 : -6; i <= future; i++) {
                    sb.append("{\"time\":").append(live + i * ms).append(",\"live\":").append(i == 0)
                            .append(i < future ? "}," : "}]}");
                }
                send(ex, 200, "application/json", sb.toString().getBytes());
                return;
            }
            if (path.length == 7 && path[1].equals("tile") && step(path[2]) > 0 && path[6].endsWith(".png")) {
                long t = Long.parseLong(path[3]) / 60000;
                int x = Integer.parseInt(path[5]);
                int y = Integer.parseInt(path[6].replace(".png", ""));
                BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                int cx = (int) Math.floorMod(t * 4 + x * 90L, 256L);
                int cy = (int) Math.floorMod(t + y * 70L + Integer.parseInt(path[4]) * 30L, 256L);
                g.setColor(new Color(30, 90, 255, 120));
                g.fillOval(cx - 70, cy - 50, 140, 100);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                send(ex, 200, "image/png", out.toByteArray());
                return;
            }
            if (path.length == 2 && path[1].equals("weather")) {
                long minute = now / 60000 * 60000;
                boolean current = "foreca-nowcasting".equals(q.get("provider"));
                for (String line : Files.readAllLines(places)) {
                    String[] f = line.split(" ");
                    if (!f[0].equals(q.get("location"))) continue;
                    StringBuilder sb = new StringBuilder("{\"timezone\":").append(Float.parseFloat(f[1]))
                            .append(",\"points\":[");
                    String sep = "";
                    for (int i = 2; i < f.length; i++) {
                        String[] s = f[i].split("\\.\\.|:");
                        long start = minute + Long.parseLong(s[0]) * 60000;
                        long end = minute + Long.parseLong(s[1]) * 60000;
                        if (current && (minute < start || minute >= end)) continue;
                        sb.append(sep).append("{\"start\":").append(start).append(",\"end\":").append(end)
                                .append(",\"precip\":\"").append(s[2]).append("\"}");
                        sep = ",";
                    }
                    send(ex, 200, "application/json", sb.append("]}").toString().getBytes());
                    return;
                }
            }
        } catch (NumberFormatException e) {
        }
        send(ex, 404, "text/plain", "not found".getBytes());
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
