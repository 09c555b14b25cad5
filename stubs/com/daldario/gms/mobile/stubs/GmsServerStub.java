package com.daldario.gms.mobile.stubs;

import com.daldario.gms.mobile.utils.ScenarioType;
import com.google.gson.Gson;

import org.cometd.server.CometDServlet;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Stand-in for the mobile-services REST server, which can't be had here. It listens on 127.0.0.1
 * and serves, under /APP/1/, the services (one for each scenario that ScenarioType names) and the
 * key/value storage, and at /APP/cometd a CometD endpoint (WebSocket and long polling). State lives
 * in memory. Every request is logged on one line: method, path with query, gms_user, apikey.
 * Arguments: PORT [ACCESS_NUMBER, the number a user-originated call dials] [APP].
 */
public class GmsServerStub extends HttpServlet {

    private static final Gson GSON = new Gson();

    private final String accessNumber;
    /** Service id to its form fields, with "_id" and the current "_action". */
    private final Map<String, Map<String, String>> services = new ConcurrentHashMap<>();
    private final Map<String, Storage> storages = new ConcurrentHashMap<>();

    /** One uploaded multipart part. */
    static class Content {
        final String type;
        final byte[] bytes;

        Content(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static class Storage {
        final Map<String, Content> parts = new ConcurrentHashMap<>();
        volatile long expiresAt;
    }

    GmsServerStub(String accessNumber) {
        this.accessNumber = accessNumber;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "+15550100",
                args.length > 2 ? args[2] : "daldario");
        System.out.println("GMS server stand-in on " + server.getURI());
        server.join();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one, which port(server) tells. */
    public static Server start(int port, String accessNumber, String app) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/" + app);
        ServletHolder rest = new ServletHolder(new GmsServerStub(accessNumber));
        context.addServlet(rest, "/1/*");
        rest.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        ServletHolder cometd = context.addServlet(CometDServlet.class, "/cometd/*");
        cometd.setInitParameter("cometdURLMapping", "/cometd/*");
        cometd.setInitOrder(1);
        server.setHandler(context);
        WebSocketServerContainerInitializer.configureContext(context);
        server.setRequestLog((request, response) -> System.out.println(request.getMethod() + " "
                + request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString())
                + " gms_user=" + request.getHeader("gms_user") + " apikey=" + request.getHeader("apikey")));
        server.start();
        return server;
    }

    public static int port(Server server) {
        return ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String[] path = request.getPathInfo() == null ? new String[]{""} : request.getPathInfo().substring(1).split("/");
        String method = request.getMethod();
        Object answer = null;
        if (path[0].equals("service")) {
            answer = services(method, path, request);
        } else if (path[0].equals("storage")) {
            answer = storage(method, path, request);
        }
        if (answer == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else if (answer instanceof Content) {
            response.setContentType(((Content) answer).type);
            response.getOutputStream().write(((Content) answer).bytes);
        } else {
            response.setContentType(answer instanceof String ? "text/plain;charset=utf-8" : "application/json");
            response.getWriter().write(answer instanceof String ? (String) answer : GSON.toJson(answer));
        }
    }

    /** POST service/NAME starts a service, POST service/ID/ACTION moves it on, GET service/ID reads it. */
    private Map<String, String> services(String method, String[] path, HttpServletRequest request) {
        if (method.equals("POST") && path.length == 2 && ScenarioType.fromString(path[1]) != null) {
            Map<String, String> service = new ConcurrentHashMap<>();
            request.getParameterMap().forEach((key, values) -> service.put(key, values[0]));
            service.put("_id", UUID.randomUUID().toString());
            service.put("_action", "USERTERMINATED".equals(service.get("_call_direction")) ? "ConfirmRecontact" : "DialNumber");
            services.put(service.get("_id"), service);
            return dialog(service);
        }
        Map<String, String> service = path.length > 1 ? services.get(path[1]) : null;
        if (service != null && method.equals("POST") && path.length == 3) {
            service.put("_action", path[2]);
            return dialog(service);
        }
        return service != null && method.equals("GET") && path.length == 2 ? dialog(service) : null;
    }

    private Map<String, String> dialog(Map<String, String> service) {
        Map<String, String> dialog = new LinkedHashMap<>();
        dialog.put("_id", service.get("_id"));
        dialog.put("_action", service.get("_action"));
        if (service.get("_action").equals("DialNumber")) {
            dialog.put("_tel_url", "tel:" + accessNumber);
        } else if (service.get("_action").equals("ConfirmRecontact")) {
            String time = service.get("_desired_time");
            dialog.put("_label", "We will call you back on " + service.get("_customer_number")
                    + (time == null ? "" : " at " + time));
        }
        return dialog;
    }

    /**
     * POST storage/TTL creates, POST storage/ID/TTL and storage/binary/ID/TTL update, GET
     * storage/ID, storage/ID/KEY and storage/binary/ID/KEY read, DELETE storage/ID deletes.
     */
    private Object storage(String method, String[] path, HttpServletRequest request) throws ServletException, IOException {
        boolean binary = path.length == 4 && path[1].equals("binary");
        String id = binary ? path[2] : path.length > 1 ? path[1] : null;
        boolean create = method.equals("POST") && path.length == 2;
        Storage storage = create ? new Storage() : id == null ? null : storages.get(id);
        if (storage != null && !create && storage.expiresAt < System.currentTimeMillis()) {
            storages.remove(id);
            storage = null;
        }
        if (storage == null) {
            return null;
        }
        String last = path[path.length - 1];
        if (method.equals("POST")) {
            long ttl = Long.parseLong(last);
            for (Part part : request.getParts()) {
                storage.parts.put(part.getName(), new Content(part.getContentType() == null ? "text/plain" : part.getContentType(),
                        part.getInputStream().readAllBytes()));
            }
            storage.expiresAt = System.currentTimeMillis() + ttl * 1000;
            id = create ? UUID.randomUUID().toString() : id;
            storages.put(id, storage);
            return Map.of("id", id);
        }
        if (method.equals("DELETE") && path.length == 2) {
            storages.remove(id);
            return Map.of("id", id);
        }
        if (!method.equals("GET")) {
            return null;
        }
        if (path.length == 2) {
            Map<String, String> keys = new LinkedHashMap<>();
            storage.parts.forEach((key, content) -> keys.put(key, new String(content.bytes, StandardCharsets.UTF_8)));
            return keys;
        }
        Content content = storage.parts.get(last);
        return content == null ? null : binary ? content : new String(content.bytes, StandardCharsets.UTF_8);
    }
}
