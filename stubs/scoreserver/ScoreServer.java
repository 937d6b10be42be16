/*
 * Stand-in for the game's online high-score server, which can't be had. It speaks the protocol of
 * SolvaNor.ServerRequest: the client sends a short text whole, "?plain&data=<text>", and a long one
 * in chunks "?splain&data=<chunk>&seq=<n>&id=<chunkId>"; every chunk but the last (seq 255) is
 * answered "1,<seq>,<chunkId>". The text, percent-encoded UTF-8, is
 * "version,docId,key,mobile,serial,<count>," then the rows "id,name,points,type," then the count of
 * rows wanted back. The whole text or the last chunk is answered with each sent row's rank in this
 * server's table, then "name,points" for each wanted row.
 * The table lives in memory. Java SE; start: java -cp target/classes scoreserver.ScoreServer PORT
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final int LAST_CHUNK = 255;
    /** name and points, highest points first */
    private final List<String[]> table = new ArrayList<String[]>();
    private final Map<Integer, StringBuilder> chunks = new HashMap<Integer, StringBuilder>();
    private int lastChunkId = 0;

    public static HttpServer start(int port) throws Exception {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> scores.answer(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        boolean whole = query.containsKey("plain");
        byte[] body = receive(query.get("data"), whole ? LAST_CHUNK : Integer.parseInt(query.get("seq")),
                whole ? 0 : Integer.parseInt(query.get("id"))).getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized String receive(String data, int seq, int id) throws java.io.IOException {
        if (id == 0) {
            id = ++lastChunkId;
            chunks.put(id, new StringBuilder());
        }
        StringBuilder text = chunks.get(id);
        if (text == null) {
            return "0," + seq + "," + id;
        }
        text.append(data);
        if (seq != LAST_CHUNK) {
            return "1," + seq + "," + id;
        }
        chunks.remove(id);
        return scores(URLDecoder.decode(text.toString(), "UTF-8").split(","));
    }

    private String scores(String[] fields) {
        int count = Integer.parseInt(fields[5]);
        List<String[]> sent = new ArrayList<String[]>();
        for (int row = 0; row < count; row++) {
            String[] entry = {fields[7 + row * 4], fields[8 + row * 4]};
            sent.add(entry);
            if (rank(entry) == 0) {
                int at = 0;
                while (at < table.size() && Integer.parseInt(table.get(at)[1]) >= Integer.parseInt(entry[1])) {
                    at++;
                }
                table.add(at, entry);
            }
        }
        StringBuilder reply = new StringBuilder();
        for (String[] entry : sent) {
            reply.append(rank(entry)).append(',');
        }
        int wanted = Integer.parseInt(fields[6 + count * 4]);
        for (int row = 0; row < wanted && row < table.size(); row++) {
            reply.append(table.get(row)[0]).append(',').append(table.get(row)[1]).append(',');
        }
        return reply.toString();
    }

    /** 1-based place of the entry in the table, or 0 when the table does not hold it. */
    private int rank(String[] entry) {
        for (int at = 0; at < table.size(); at++) {
            if (table.get(at)[0].equals(entry[0]) && table.get(at)[1].equals(entry[1])) {
                return at + 1;
            }
        }
        return 0;
    }
}
