// Stand-in for the album service (named in stubs/hosts): serves a folder's albums, a
// sub-folder a key, its files in name order; an unknown key gets an error carrying "Exception".
package com.nortetia.in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

public class AlbumService {

    public static HttpServer start(File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api/Ebook/ClientFile", exchange -> {
            String[] names = new File(root, exchange.getRequestURI().getQuery().substring(4)).list();
            reply(exchange, names == null ? 404 : 200, names == null ? "Exception: unknown key".getBytes() : Arrays.stream(names)
                    .sorted().map(name -> "{\"_imgname\":\"" + name + "\"}").collect(Collectors.joining(",", "{\"Data\":[", "]}")).getBytes());
        });
        server.createContext("/RootImage/", exchange -> {
            reply(exchange, 200, Files.readAllBytes(new File(root, exchange.getRequestURI().getPath().substring(11)).toPath()));
        });
        server.start();
        return server;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
