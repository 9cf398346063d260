package com.welbelix.gaian.welbelix.model;

import com.sun.net.httpserver.HttpServer;
import com.welbelix.gaian.welbelix.model.User.Bootstrap;
import com.welbelix.gaian.welbelix.service.RestfulService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Registration and Bootstrap as the app reads them: through RestfulService and Retrofit's Gson
 * converter (as UtilDeclarartions.getRetrofit builds it), from the JSON the server sends.
 */
public class ServerEnvelopeTest {

    private HttpServer server;
    private RestfulService service;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        service = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestfulService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void registrationReadsErrCodeAndMsg() throws Exception {
        body = "{\"errCode\":0,\"msg\":\"OTP sent\"}";
        Response<Registration> sent = service.GenerateOTP("app", "9876543210").execute();
        assertEquals(0, sent.body().geterrorCode());
        assertEquals("OTP sent", sent.body().getMessage());

        // A refusal that comes with HTTP 200 must not read as success.
        body = "{\"errCode\":1,\"msg\":\"Mobile number already registered\"}";
        Response<Registration> refused = service.GenerateOTP("app", "9876543210").execute();
        assertTrue(refused.isSuccessful());
        assertEquals(1, refused.body().geterrorCode());
        assertEquals("Mobile number already registered", refused.body().getMessage());
    }

    @Test
    public void bootstrapReadsUpdateDateAndKmlUrls() throws Exception {
        body = "{\"errCode\":0,\"msg\":\"ok\",\"data\":{\"updatedOn\":\"2024-01-01T00:00:00\","
                + "\"sectorKMLUrl\":\"http://127.0.0.1/files/kml/sector.kml\","
                + "\"boundaryKMLUrl\":\"http://127.0.0.1/files/kml/boundary.kml\"}}";
        Bootstrap bootstrap = service.getBootstapInfo("app").execute().body();
        assertEquals(0, bootstrap.getErrCode());
        assertEquals("2024-01-01T00:00:00", bootstrap.getData().getUpdatedOn());
        assertEquals("http://127.0.0.1/files/kml/sector.kml", bootstrap.getData().getSectorKMLUrl());
        assertEquals("http://127.0.0.1/files/kml/boundary.kml", bootstrap.getData().getBoundaryKMLUrl());

        body = "{\"errCode\":1,\"msg\":\"Bootstrap unavailable\"}";
        assertEquals(1, service.getBootstapInfo("app").execute().body().getErrCode());
    }
}
