/*
 * Checks ApiUtils under Robolectric: the Retrofit clients it builds from saved preferences, the
 * URL rules of getUrl, the Gson setup for chat events and their UTC times, and the two CometD
 * transports. A MockWebServer plays the REST server and records each request, so its path and
 * headers can be checked. GmsServerStub serves the CometD endpoint.
 */
package com.daldario.gms.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.daldario.gms.mobile.data.api.CallbackApi;
import com.daldario.gms.mobile.data.api.pojo.ChatV2;
import com.daldario.gms.mobile.data.api.pojo.ChatV2Response;
import com.daldario.gms.mobile.data.api.pojo.EntryType;
import com.daldario.gms.mobile.data.api.pojo.TranscriptEntry;
import com.google.gson.Gson;

import com.daldario.gms.mobile.stubs.GmsServerStub;

import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.server.Server;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    /**
     * A chat event template whose %s takes the wire type; its utcTime is the instant built in the
     * chat test below.
     */
    private static final String CHAT_EVENT =
            "{\"from\":\"agent\",\"index\":3,\"text\":\"hi\",\"type\":\"%s\",\"utcTime\":\"2026-12-16T13:05:07.123Z\"}";

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void restClientCarriesUserKeyAndSimpleParams() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"_id\":\"s1\"}"));
        server.start();
        // getRetrofit reads host, port, user, key and simple params from the default shared
        // preferences, so they are written first; apply updates the in-memory values at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PreferenceType.HOSTNAME.toString(), server.getHostName())
                .putInt(PreferenceType.PORT.toString(), server.getPort())
                .putString(PreferenceType.USER_NAME.toString(), "bob")
                .putString(PreferenceType.API_KEY.toString(), "key1")
                .putString(PreferenceType.SIMPLE_SERVICE_PARAM.toString(), "a=1,b=2").apply();

        // Passing false gives API version 1 under the app path daldario.
        assertEquals(server.url("/daldario/1/"), ApiUtils.getRetrofit(context, false).baseUrl());
        // Passing true builds the chat client, whose base URL uses version 2, as the recorded path
        // shows.
        Retrofit chat = ApiUtils.getRetrofit(context, true);
        assertEquals("s1", chat.create(CallbackApi.class).startCallback("service/s1/Next").blockingGet().getId());

        RecordedRequest request = server.takeRequest();
        // The relative sync URL resolves under /daldario/2/, and the SIMPLE_SERVICE_PARAM list
        // "a=1,b=2" is appended as the query a=1&b=2.
        assertEquals("/daldario/2/service/s1/Next?a=1&b=2", request.getPath());
        // The request carries the user name as gms_user and the key as apikey.
        assertEquals("bob", request.getHeader("gms_user"));
        assertEquals("key1", request.getHeader("apikey"));
        server.shutdown();
    }

    @Test
    public void urlNeedsAHostAndAnApp() {
        assertEquals("https://h:443/app/1/", ApiUtils.getUrl(true, "h", "443", "app", "1"));
        // An empty host or app gives null instead of a URL.
        assertNull(ApiUtils.getUrl(false, "", "80", "app", "1"));
        assertNull(ApiUtils.getUrl(false, "h", "80", "", "1"));
    }

    @Test
    public void chatEventsParseWithTheirTypeAndUtcTime() {
        Gson gson = ApiUtils.provideGson();
        DateTime time = new DateTime(2026, 12, 16, 13, 5, 7, 123, DateTimeZone.UTC);

        // getChatV2 copies the fields and turns the wire type "Message" into EntryType.MESSAGE.
        ChatV2 chat = ApiUtils.getChatV2(gson.fromJson(String.format(CHAT_EVENT, "Message"), ChatV2Response.class));
        assertEquals("agent", chat.getFrom());
        assertEquals(3, chat.getIndex());
        assertEquals("hi", chat.getText());
        assertEquals(EntryType.MESSAGE, chat.getType());
        // isEqual compares instants, so a zone difference between the two values would not fail
        // it.
        assertTrue(time.isEqual(chat.getUtcTime()));

        // Parsing straight to TranscriptEntry goes through its registered deserializer, which maps
        // "ParticipantJoined" to PARTICIPANT_JOINED.
        TranscriptEntry entry = gson.fromJson(String.format(CHAT_EVENT, "ParticipantJoined"), TranscriptEntry.class);
        assertEquals(EntryType.PARTICIPANT_JOINED, entry.getType());
        assertTrue(time.isEqual(entry.getUtcTime()));
        // The same instant held at +02:00 is written back as the UTC text.
        assertEquals("\"2026-12-16T13:05:07.123Z\"", gson.toJson(time.withZone(DateTimeZone.forOffsetHours(2))));
    }

    @Test
    public void unknownChatTypeGivesNull() {
        ChatV2Response response = ApiUtils.provideGson().fromJson(String.format(CHAT_EVENT, "Bogus"), ChatV2Response.class);
        // An unknown wire type leaves the type null instead of failing the parse.
        assertNull(ApiUtils.getChatV2(response).getType());
    }

    @Test
    public void chatTransportsHandshakeWithTheCometdEndpoint() throws Exception {
        Server server = GmsServerStub.start(0, "+15550100", "daldario");
        // The URL uses the port the started server reports, not the 0 passed to start.
        String url = "http://127.0.0.1:" + GmsServerStub.port(server) + "/daldario/cometd";
        HttpClient httpClient = ApiUtils.createJettyHttpClient();
        // The Jetty client's connect timeout is 15000 ms.
        assertEquals(15000, httpClient.getConnectTimeout());
        BayeuxClient webSocket = new BayeuxClient(url, ApiUtils.getWebSocketTransport());
        BayeuxClient longPolling = new BayeuxClient(url, new LongPollingTransport(null, httpClient));

        webSocket.handshake();
        longPolling.handshake();

        assertTrue(webSocket.waitFor(10000, BayeuxClient.State.CONNECTED));
        assertTrue(longPolling.waitFor(10000, BayeuxClient.State.CONNECTED));
        // Each client has a single transport, so the names show that both were used.
        assertEquals("websocket", webSocket.getTransport().getName());
        assertEquals("long-polling", longPolling.getTransport().getName());
        webSocket.disconnect(1000);
        longPolling.disconnect(1000);
        // The shared Jetty client and the server are stopped only after both clients disconnect.
        httpClient.stop();
        server.stop();
    }
}
