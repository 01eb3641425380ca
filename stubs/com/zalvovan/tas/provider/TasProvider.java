/*
 * Stand-in for the TAS app's content provider (authority com.zalvovan.tas.provider) and its local
 * server, which belong to another app on the device. insert() answers a URI whose last segment is the
 * port of a loopback HTTP server that serves the expansion jar at /sdk (classes.dex of
 * stubs/com/zalvovan/tas/expansion/TasExpansion.smali, which the build assembles beside this class).
 */
package com.zalvovan.tas.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TasProvider extends ContentProvider {
    private HttpServer server;

    @Override
    public boolean onCreate() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            return false;
        }
        server.createContext("/sdk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] jar;
                try (InputStream in = TasProvider.class.getResourceAsStream("expansion.jar")) {
                    jar = in.readAllBytes();
                }
                exchange.sendResponseHeaders(200, jar.length);
                exchange.getResponseBody().write(jar);
                exchange.close();
            }
        });
        server.start();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void shutdown() {
        server.stop(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
