/*
 * Checks that each EbcAiService method posts the expected JSON to its configured URL and returns
 * the reply unchanged. Before the context loads, a JDK HttpServer on a free local port starts, and
 * every ebc.ai URL property points at a path named after that property. The handler keeps only the
 * last path and body, so each check must follow its own call directly.
 */
package com.ai.bss.components.ebcai;

import com.ai.bss.components.ebcai.service.EbcAiService;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Loads the component as a Spring Boot application does, its URLs pointing at a server here that
 * records what each call posts.
 */
@SpringBootTest
class EbcAiServiceTest {
    private static final String IMG = "aW1n";
    /**
     * Sent as the reply to every request, and each service result must equal it exactly.
     */
    private static final String ANSWER = "{\"result\":1}";
    private static HttpServer server;
    /**
     * Volatile because the handler writes it on a server thread and the test thread reads it.
     */
    private static volatile String path;
    private static volatile String body;

    /**
     * Configuration for both the test context and the extra context built in faceAiRecog.
     */
    @SpringBootApplication
    static class App {
    }

    @Autowired
    private EbcAiService ebcAiService;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the system choose a free port; url reads the real port back when the context
        // calls the registered suppliers.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            body = new String(exchange.getRequestBody().readAllBytes());
            // ANSWER is ASCII, so its character count equals the number of bytes written.
            exchange.sendResponseHeaders(200, ANSWER.length());
            exchange.getResponseBody().write(ANSWER.getBytes());
            exchange.close();
        });
        server.start();
        // Each URL ends in its property name, so the recorded path shows which property a call
        // used.
        for (String name : new String[]{"smokingdet-url", "helmet-det-url", "head-det-url",
                "work-clothes-det-url", "instrument-det-url", "face-recog-service-url"}) {
            registry.add("ebc.ai." + name, () -> url(name));
        }
        // Expected in the face body as the string '0.8'.
        registry.add("ebc.ai.face-recog-mincosin-value", () -> "0.8");
    }

    private static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Strict mode fails on any missing or extra field but ignores key order and spacing.
     */
    private static void assertPosted(String response, String name, String json) throws Exception {
        assertEquals(ANSWER, response);
        assertEquals("/" + name, path);
        JSONAssert.assertEquals(json, body, true);
    }

    @Test
    void smokingDetect() throws Exception {
        assertPosted(ebcAiService.smokingDetect(IMG), "smokingdet-url", "{img_input:'aW1n'}");
    }

    @Test
    void instrumentDetect() throws Exception {
        assertPosted(ebcAiService.instrumentDetect(IMG, "0.5", "0", "100"), "instrument-det-url",
                "{IMG_BASE64:'aW1n',SCORE_THRES:'0.5',METER_MINVAL:'0',METER_MAXVAL:'100'}");
        // An empty threshold and a null minimum both drop their keys from the body.
        assertPosted(ebcAiService.instrumentDetect(IMG, "", null, "100"), "instrument-det-url",
                "{IMG_BASE64:'aW1n',METER_MAXVAL:'100'}");
    }

    @Test
    void helmetDetect() throws Exception {
        assertPosted(ebcAiService.helmetDetect(IMG, "0.9", "1"), "helmet-det-url",
                "{img_input:'aW1n',helmet_conf_thres:'0.9',helmet_short:'1'}");
        // With nulls, the confidence falls back to '0.6' and helmet_short is left out.
        assertPosted(ebcAiService.helmetDetect(IMG, null, null), "helmet-det-url",
                "{img_input:'aW1n',helmet_conf_thres:'0.6'}");
    }

    @Test
    void workClothesDetect() throws Exception {
        // The flags and the score go out as JSON booleans and a number, not as strings.
        assertPosted(ebcAiService.workClothesDetect(IMG, true, false, 0.5f), "work-clothes-det-url",
                "{img_input:'aW1n',obdet_on:true,clothes_on:false,obdet_minscore:0.5}");
    }

    @Test
    void headDetect() throws Exception {
        // The head call adds a fixed class list holding only person.
        assertPosted(ebcAiService.headDetect(IMG, true, 0.3f), "head-det-url",
                "{img_input:'aW1n',obdet_on:true,obdet_output_classes:['person'],obdet_conf_thres:0.3}");
    }

    @Test
    void faceAiRecog() throws Exception {
        assertPosted(ebcAiService.faceAiRecog(IMG), "face-recog-service-url",
                "{img_input:'aW1n',ins_mincosin:'0.8',ins_type:'RECOGINTION'}");
        // threshold property unset
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
                .web(WebApplicationType.NONE)
                .properties("ebc.ai.face-recog-service-url=" + url("face-recog-service-url")).run()) {
            // This context is non-web and sets only the service URL, so the body carries no
            // ins_mincosin key.
            assertPosted(context.getBean(EbcAiService.class).faceAiRecog(IMG), "face-recog-service-url",
                    "{img_input:'aW1n',ins_type:'RECOGINTION'}");
        }
    }
}
