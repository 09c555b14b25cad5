/*
 * Checks SettingsManager against a MockWebServer: saved settings and their empty defaults, connect
 * posting a service form, startDialog fetching a dialog, and push messages syncing a service
 * action. The handler records each dial and error in events and tags dials run on the main thread,
 * so a test can check both what arrived and on which thread. Answers are queued on the server
 * before each call, and awaitEvents waits for the expected number of callbacks before asserting.
 */
package com.daldario.gms.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.daldario.gms.mobile.client.SettingsHandler;
import com.daldario.gms.mobile.data.api.pojo.DialogResponse;
import com.daldario.gms.mobile.data.exception.MessageException;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * A new server for each test, since JUnit makes a new instance per test method; started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /** What the handler received, in order: "dial:ACTION" (":main" on the main thread) or the error. */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private SettingsManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        manager = TestHost.newSettingsManager(new SettingsHandler() {
            @Override
            public void dial(DialogResponse dialog) {
                events.add("dial:" + (dialog == null ? null : dialog.getAction())
                        + (Looper.getMainLooper().isCurrentThread() ? ":main" : ""));
            }

            @Override
            public void onError(Exception exception) {
                events.add(exception);
            }
        });
        // Points the manager at the mock server and sets the user and key the tests expect in the
        // request headers.
        manager.saveDatas(new Settings().setHostname(server.getHostName()).setPort(server.getPort())
                .setUserName("alice").setApiKey("key1"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits until at least count callbacks have been recorded; more may still arrive afterwards.
     */
    private void awaitEvents(int count) throws InterruptedException {
        TestHost.idleUntil(() -> events.size() >= count);
    }

    @Test
    public void keepsSettingsAndReadsUnsetOnesAsEmpty() {
        // The save methods override single settings after saveDatas, and getDatas reads them all
        // back.
        manager.saveString(PreferenceType.LAST_NAME, "Doe");
        manager.saveInt(PreferenceType.PORT, 8443);
        manager.saveBoolean(PreferenceType.PUSH_NOTIFICATION, true);

        Settings settings = manager.getDatas();
        assertEquals(server.getHostName(), settings.getHostname());
        assertEquals("alice", settings.getUserName());
        assertEquals("Doe", settings.getLastName());
        assertEquals(8443, settings.getPort());
        assertTrue(settings.isPushNotification());
        // Strings never set read back as "", not null, and unset booleans as false.
        assertEquals("", settings.getFirstName());
        assertEquals("", settings.getApp());
        assertFalse(settings.isSecureProtocol());
    }

    @Test
    public void connectPostsTheServiceFormAndDialsOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"_id\":\"s1\",\"_action\":\"DialNumber\",\"_tel_url\":\"tel:555\"}"));

        // connect returns once the dialog has arrived; the handler gets it on the main thread.
        assertTrue(manager.connect("callback", Collections.singletonMap("first_name", "Ann")));
        awaitEvents(1);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST /daldario/1/service/callback HTTP/1.1", request.getRequestLine());
        // The options map is sent as a form-encoded body, one key=value pair per entry.
        assertEquals("first_name=Ann", request.getBody().readUtf8());
        assertEquals("alice", request.getHeader("gms_user"));
        assertEquals("key1", request.getHeader("apikey"));
        // Exactly one callback arrives: a dial on the main thread with the answer's action.
        assertEquals(List.of("dial:DialNumber:main"), events);
    }

    @Test
    public void connectToAnUnknownServiceReportsAnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));

        // An error answer makes connect return false and reports one exception to onError.
        assertFalse(manager.connect("nothing", Collections.emptyMap()));
        awaitEvents(1);

        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof Exception);
    }

    @Test
    public void startDialogGetsTheDialogWithTheUserHeader() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"_id\":\"s1\",\"_action\":\"ConfirmRecontact\"}"));

        manager.startDialog(server.url("/daldario/1/service/s1").toString());
        awaitEvents(1);

        RecordedRequest request = server.takeRequest();
        // startDialog sends a GET to the URL it is given.
        assertEquals("GET /daldario/1/service/s1 HTTP/1.1", request.getRequestLine());
        assertEquals("alice", request.getHeader("gms_user"));
        // Unlike connect, this dial is not recorded as running on the main thread.
        assertEquals(List.of("dial:ConfirmRecontact"), events);
    }

    @Test
    public void startDialogOnANegativeAnswerReportsThenDialsNull() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));

        manager.startDialog(server.url("/daldario/1/service/none").toString());
        // Two callbacks arrive: the error from the 404 and then dial(null).
        awaitEvents(2);

        assertTrue(events.get(0) instanceof MessageException);
        assertEquals("dial:null", events.get(1));
    }

    @Test
    public void pushMessageSyncsTheServiceActionNestedOrAtTopLevel() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"_id\":\"s1\",\"_action\":\"Wait\"}"));
        server.enqueue(new MockResponse().setBody("{\"_id\":\"s2\",\"_action\":\"Done\"}"));

        // The nested message object gives id s1 and action Wait, posted to service/s1/Wait.
        manager.handleMessage("{\"message\":{\"_id\":\"s1\",\"_action\":\"Wait\"}}");
        awaitEvents(1);
        assertEquals("POST /daldario/1/service/s1/Wait HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals(List.of("dial:Wait:main"), events);

        // Cleared so the next counts start from zero; the server still holds the second answer.
        events.clear();
        manager.handleMessage("{\"_id\":\"s2\",\"_action\":\"Done\"}");
        awaitEvents(2);
        assertEquals("POST /daldario/1/service/s2/Done HTTP/1.1", server.takeRequest().getRequestLine());
        // The missing "message" key is reported before the top-level keys are used.
        assertTrue(events.get(0) instanceof JSONException);
        assertEquals("dial:Done:main", events.get(1));
    }

    @Test
    public void badPushMessageOnlyReportsAnError() throws Exception {
        manager.handleMessage("not json");
        // The condition never holds, so this idles for the full wait and lets any late callback
        // land before the asserts.
        TestHost.idleUntil(() -> false);

        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof JSONException);
        // The bad message ends before any request is sent.
        assertEquals(0, server.getRequestCount());
    }
}
