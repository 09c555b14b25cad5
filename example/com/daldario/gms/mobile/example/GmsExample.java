/*
 * Runs the library end to end as an app would, under Robolectric, against a GMS server already
 * listening on 127.0.0.1. It saves settings and starts a voice service, then places the call. Next
 * it replays a push sync and a dialog fetch, uploads, lists, downloads and deletes a stored file,
 * and handshakes the CometD chat endpoint. Each library call reports through the SettingsHandler
 * and StorageHandler callbacks, which print the result and queue it. next() takes one queued
 * result, so each call is followed by one next() before a later step uses its answer.
 */
package com.daldario.gms.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.daldario.gms.mobile.client.SettingsHandler;
import com.daldario.gms.mobile.client.StorageHandler;
import com.daldario.gms.mobile.data.api.pojo.DialogResponse;
import com.daldario.gms.mobile.data.api.pojo.storage.CreateStorageResponse;
import com.daldario.gms.mobile.stubs.MediaProviderStub;
import com.daldario.gms.mobile.utils.ApiUtils;
import com.daldario.gms.mobile.utils.CallbackApi;
import com.daldario.gms.mobile.utils.ScenarioType;
import com.daldario.gms.mobile.utils.Settings;
import com.daldario.gms.mobile.utils.SettingsManager;
import com.daldario.gms.mobile.utils.StorageManager;

import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the library, against a running server (the stand-in in stubs/):
 * mvn -q test -Dtest=GmsExample -Dgms.port=8080
 */
@RunWith(RobolectricTestRunner.class)
public class GmsExample implements SettingsHandler, StorageHandler {

    /**
     * The Robolectric application, used as the Context for every manager and as the source of the
     * cache directory and of started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler callbacks and drained one item per next(); a blocking queue, so
     * callbacks on other threads can add while the test polls.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        // Reads the system property gms.port, e.g. -Dgms.port=9090, and falls back to 8080 when it
        // is unset or not a number.
        int port = Integer.getInteger("gms.port", 8080);
        Settings settings = new Settings().setHostname("127.0.0.1").setPort(port).setUserName("ann")
                .setApiKey("example-key").setFirstName("Ann").setLastName("Lee").setPhoneNumber("+33123456789");
        // This test object is the handler that receives dialogs and errors; the settings are saved
        // before connect so its request goes to the saved host and port.
        SettingsManager manager = SettingsManager.createInstance(app, this);
        manager.saveDatas(settings);

        CallbackApi callbackApi = new CallbackApi(app);
        manager.connect(ScenarioType.VOICE_NOW_USERORIG.toString(),
                callbackApi.getScenarioParams(settings, ScenarioType.VOICE_NOW_USERORIG));
        // The first result is expected to be the dialog the service answered; its tel URL and id
        // drive the next steps.
        DialogResponse dialog = (DialogResponse) next();
        callbackApi.makeCall(Uri.parse(dialog.getTelUrl()));
        // Robolectric records started activities instead of launching them, so this prints the
        // intent makeCall started.
        System.out.println("call placed: " + shadowOf(app).getNextStartedActivity());

        // Replays a push sync message for this dialog; the library posts its id and action back to
        // the server and reports the answer, which the following next() consumes.
        manager.handleMessage("{\"message\":{\"_id\":\"" + dialog.getId() + "\",\"_action\":\"DialNumber\"}}");
        next();
        manager.startDialog("http://127.0.0.1:" + port + "/daldario/1/service/" + dialog.getId());
        next();

        MediaProviderStub.register();
        File file = new File(app.getCacheDir(), "note.txt");
        Files.writeString(file.toPath(), "hello storage");
        StorageManager storage = new StorageManager(app, this);
        storage.create(60, MediaProviderStub.uriFor(file));
        // The storage id from the create answer is the key for every later storage call.
        String id = ((CreateStorageResponse) next()).getId();
        storage.queryAllKeys(id);
        next();
        storage.queryBinary(id, "note.txt");
        next();
        storage.delete(id);
        next();

        // WebSocket is listed before long polling, so CometD tries it first and falls back; the
        // print shows which transport was negotiated.
        BayeuxClient chat = new BayeuxClient("http://127.0.0.1:" + port + "/daldario/cometd",
                ApiUtils.getWebSocketTransport(), new LongPollingTransport(null, ApiUtils.createJettyHttpClient()));
        chat.handshake();
        System.out.println("chat handshake: " + chat.waitFor(10000, BayeuxClient.State.CONNECTED)
                + " over " + chat.getTransport().getName());
        chat.disconnect(1000);
    }

    /** Pumps the main looper, where the results arrive, until the next one; 10 s at most. */
    private Object next() throws InterruptedException {
        // 200 rounds of a 50 ms poll bound the wait to about 10 s (200 × 50 ms = 10000 ms), plus
        // the time the looper tasks take.
        for (int i = 0; i < 200; i++) {
            // Idling runs the tasks posted so far, letting a pending callback add its result
            // before the poll.
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        // After 200 empty rounds the test fails instead of hanging.
        throw new AssertionError("no answer from the server");
    }

    /** Prints what a handler received and hands it to next(). */
    private void print(String what, Object shown, Object result) {
        System.out.println(what + ": " + shown);
        // LinkedBlockingQueue refuses null elements, so a null result, such as dial(null), is
        // queued as the string "null" and still counts as an answer.
        results.add(result == null ? "null" : result);
    }

    @Override
    public void dial(DialogResponse dialog) {
        // The dialog can be null, e.g. after a negative answer to startDialog, so it is printed as
        // null rather than dereferenced.
        print("dialog", dialog == null ? null : "id=" + dialog.getId() + " action=" + dialog.getAction()
                + " tel=" + dialog.getTelUrl() + " label=" + dialog.getLabel(), dialog);
    }

    @Override
    public void onError(Exception exception) {
        print("error", exception, exception);
    }

    @Override
    public void createResponse(CreateStorageResponse response) {
        print("storage created", response.getId(), response);
    }

    @Override
    public void updateResponse(boolean success) {
        print("storage updated", success, success);
    }

    @Override
    public void updateBinaryResponse(boolean success) {
        print("storage binary updated", success, success);
    }

    @Override
    public void queryAllKeysResponse(Map<String, String> keys) {
        print("storage keys", keys, keys);
    }

    @Override
    public void queryOneKeyResponse(String value) {
        print("storage value", value, value);
    }

    @Override
    public void queryBinaryResponse(File file) {
        print("downloaded", file + " (" + file.length() + " bytes)", file);
    }

    @Override
    public void deleteResponse(boolean success) {
        print("storage deleted", success, success);
    }

    @Override
    public void error(Exception exception) {
        print("storage error", exception, exception);
    }
}
