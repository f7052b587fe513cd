/*
 * radiko のサーバーのスタンドイン。本物の radiko には接続できないので、アプリが使う 4 つのパスに答える:
 *   /area                                   起動時に与えた地域 ID
 *   /v3/program/today/{area}.xml            DATA_DIR/{area}.xml (ft/to の時刻に今日の日本の日付を付ける)
 *   /v2/static/station/logo/{id}/lrtrim/... 番組表にある放送局ごとに色の違う角丸の PNG
 *   /stream/{id}?ft=...&to=...              長さが ft..to に従う無音の WAV
 * 起動: java stubs/radiko/RadikoServer.java PORT AREA DATA_DIR
 */
package radiko;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RadikoServer {
    static final int RATE = 8000;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("radiko stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final String area, final File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                URI uri = ex.getRequestURI();
                String[] path = uri.getPath().split("/");
                byte[] body = null;
                if (uri.getPath().equals("/area")) {
                    body = ("document.write('<span class=\"" + area + "\">" + area + " JAPAN</span>');")
                            .getBytes(StandardCharsets.UTF_8);
                } else if (uri.getPath().startsWith("/v3/program/today/")) {
                    String guide = guide(new File(dataDir, path[4]));
                    body = guide == null ? null : guide.getBytes(StandardCharsets.UTF_8);
                } else if (uri.getPath().startsWith("/v2/static/station/logo/") && hasStation(dataDir, path[5])) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    BufferedImage logo = new BufferedImage(224, 100, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = logo.createGraphics();
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, 224, 100);
                    g.setColor(Color.getHSBColor((path[5].hashCode() & 0xff) / 256f, 0.7f, 0.8f));
                    g.fillRoundRect(8, 8, 208, 84, 24, 24);
                    ImageIO.write(logo, "png", png);
                    body = png.toByteArray();
                } else if (uri.getPath().startsWith("/stream/") && hasStation(dataDir, path[2])) {
                    // Any request with parseable ft and to values gets audio here, with no
                    // authentication headers checked, whereas radiko requires an auth token before
                    // it will serve a stream.
                    body = silence(uri.getQuery());
                }
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static String guide(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replaceAll("(ft|to)=\"(\\d{6})\"", "$1=\"" + day.format(new Date()) + "$2\"");
    }

    static boolean hasStation(File dataDir, String station) throws IOException {
        File[] guides = dataDir.listFiles();
        for (int i = 0; guides != null && i < guides.length; i++) {
            if (guide(guides[i]).contains("<station id=\"" + station + "\"")) {
                return true;
            }
        }
        return false;
    }

    // 8kHz 8bit モノラルの無音 WAV
    static byte[] silence(String query) {
        Matcher ft = Pattern.compile("ft=(\\d{14})").matcher(query == null ? "" : query);
        Matcher to = Pattern.compile("to=(\\d{14})").matcher(query == null ? "" : query);
        if (!ft.find() || !to.find()) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        long seconds;
        try {
            seconds = Math.max(0, (fmt.parse(to.group(1)).getTime() - fmt.parse(ft.group(1)).getTime()) / 1000);
        } catch (ParseException e) {
            return null;
        }
        int n = (int) (seconds * RATE);
        byte[] wav = new byte[44 + n];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }
}
