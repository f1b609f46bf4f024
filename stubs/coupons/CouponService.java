// Stand-in for the coupon web service (http://coupons.example/ws/public/...), which can't be had here:
// suppliers and coupons come from a data file and live in memory.
// Start: java stubs/coupons/CouponService.java [port, default 8080] [data file, default stubs/coupons/coupons.txt]
package coupons;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CouponService {

    private final Map<String, String[]> suppliers = new HashMap<>(); // id: mail, password, type
    private final Map<String, String[]> coupons = new HashMap<>(); // code: supplier id, name, surname, CI, used

    public static HttpServer start(int port, String dataFile) throws IOException {
        CouponService service = new CouponService();
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("supplier")) service.suppliers.put(fields[1], Arrays.copyOfRange(fields, 2, 5));
            if (fields[0].equals("coupon")) service.coupons.put(fields[1], Arrays.copyOfRange(fields, 2, 7));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/coupons/coupons.txt");
        System.out.println("Coupon service on port " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) form.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String reply = path.endsWith("/login/supplier") ? login(form)
                : path.endsWith("/cupons/client_data") ? clientData(form)
                : path.endsWith("/cupons/validate") ? validate(form) : error("Servicio desconocido");
        byte[] body = reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String login(Map<String, String> form) {
        for (Map.Entry<String, String[]> supplier : suppliers.entrySet()) {
            if (Arrays.equals(supplier.getValue(),
                    new String[] {form.get("mail"), form.get("password"), form.get("clientType")})) {
                return "{\"status\":\"ok\",\"data\":{\"user\":{\"id\":" + quote(supplier.getKey()) + "}}}";
            }
        }
        return error("Email, password o tipo de proveedor incorrecto");
    }

    private String clientData(Map<String, String> form) {
        String[] coupon = coupons.get(form.get("cupon_code"));
        if (coupon == null) return error("El cupon no existe");
        return "{\"status\":\"ok\",\"data\":{\"user\":" + quote(coupon[1]) + ",\"apellido\":" + quote(coupon[2])
                + ",\"ci\":" + quote(coupon[3]) + ",\"id_empresa\":" + quote(coupon[0]) + "}}";
    }

    private String validate(Map<String, String> form) {
        String[] coupon = coupons.get(form.get("cupon_code"));
        if (coupon == null) return error("El cupon no existe");
        if (!coupon[0].equals(form.get("id"))) return error("El cupon es de otro proveedor");
        if (coupon[4].equals("1")) return error("El cupon ya fue usado");
        coupon[4] = "1";
        return "{\"status\":\"ok\",\"message\":\"exito\"}";
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
