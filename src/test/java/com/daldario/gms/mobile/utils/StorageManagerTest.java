/*
 * Tests StorageManager against a local MockWebServer rather than the real service. setUp saves the
 * server's host and port as the app settings and writes a five-byte cache file exposed through
 * MediaProviderStub. It also builds a manager whose handler records each callback as a
 * "method:argument" string. Each test queues answers, calls the manager, pumps the main looper
 * until enough events arrive, and then checks the recorded requests and the exact event order.
 */
package com.daldario.gms.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.daldario.gms.mobile.client.StorageHandler;
import com.daldario.gms.mobile.data.api.pojo.storage.CreateStorageResponse;
import com.daldario.gms.mobile.stubs.MediaProviderStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, port and answer
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    /** Each handler call as "method:argument", in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A copy-on-write list, so the test thread can read and compare it while callbacks append to
     * it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private StorageManager manager;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        server.start();
        // newSettingsManager drops the singleton left by an earlier test's application, so these
        // settings belong to this test's application.
        TestHost.newSettingsManager(null).saveDatas(new Settings().setHostname(server.getHostName()).setPort(server.getPort()));
        MediaProviderStub.register();
        File file = new File(context.getCacheDir(), "photo.txt");
        // "hello" is the 5 bytes that the multipart checks look for as the part content and as
        // "Content-Length: 5".
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The stub guesses a type from the name, so ".txt" makes the part carry "Content-Type:
        // text/plain".
        photo = MediaProviderStub.uriFor(file);
        manager = new StorageManager(context, new StorageHandler() {
            public void createResponse(CreateStorageResponse response) { events.add("create:" + response.getId()); }
            public void updateResponse(boolean success) { events.add("update:" + success); }
            public void updateBinaryResponse(boolean success) { events.add("updateBinary:" + success); }
            public void queryAllKeysResponse(Map<String, String> keys) { events.add("keys:" + keys); }
            public void queryOneKeyResponse(String value) { events.add("key:" + value); }
            public void queryBinaryResponse(File file) { events.add("binary:" + file); }
            public void deleteResponse(boolean success) { events.add("delete:" + success); }
            // The exception is dropped, so tests can only check that an error came and where it
            // falls in the order.
            public void error(Exception exception) { events.add("error"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(int code, String body) {
        // MockWebServer serves queued answers first in, first out, one per request, so tests
        // enqueue them in call order.
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Callbacks reach the list only while the main looper is pumped. If count is not reached
        // within about 5 s this returns anyway, and the asserts that follow then fail.
        TestHost.idleUntil(() -> events.size() >= count);
    }

    @Test
    public void createUploadsTheFileAsAPartNamedAfterIt() throws Exception {
        answer(200, "{\"id\":\"st1\"}");

        manager.create(60, photo);
        awaitEvents(1);

        RecordedRequest request = server.takeRequest();
        // The 60 passed to create appears as the last path segment.
        assertEquals("POST /daldario/1/storage/60 HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        // The part's name and filename are both the file's last path segment.
        assertTrue(body, body.contains("name=\"photo.txt\"; filename=\"photo.txt\"\r\nContent-Type: text/plain\r\n"));
        assertTrue(body, body.contains("\r\nhello\r\n"));
        assertEquals(List.of("create:st1"), events);

        // A file URI has no type in the resolver: the part goes without one.
        answer(200, "{\"id\":\"st2\"}");
        manager.create(60, Uri.fromFile(new File(context.getCacheDir(), "photo.txt")));
        awaitEvents(2);
        body = server.takeRequest().getBody().readUtf8();
        // Content-Length follows the disposition line directly, which shows that no Content-Type
        // header was written.
        assertTrue(body, body.contains("name=\"photo.txt\"; filename=\"photo.txt\"\r\nContent-Length: 5\r\n"));
        assertEquals("create:st2", events.get(1));
    }

    @Test
    public void updatesPostToTheStorageAndReportTrueOrFalseThenError() throws Exception {
        answer(200, "");
        answer(200, "");
        // Each "gone" call gets one 404.
        answer(404, "");
        answer(404, "");

        manager.update("st1", 30, photo);
        awaitEvents(1);
        manager.updateBinary("st1", 30, photo);
        awaitEvents(2);
        manager.update("gone", 30, photo);
        // A failed update reports two events, "update:false" and then "error", so the count jumps
        // from 2 to 4.
        awaitEvents(4);
        manager.updateBinary("gone", 30, photo);
        awaitEvents(6);

        // Only the two successful requests are taken; the two 404 requests stay in the server's
        // queue unchecked.
        assertEquals("/daldario/1/storage/st1/30", server.takeRequest().getPath());
        assertEquals("/daldario/1/storage/binary/st1/30", server.takeRequest().getPath());
        assertEquals(List.of("update:true", "updateBinary:true", "update:false", "error", "updateBinary:false", "error"), events);
    }

    @Test
    public void queriesReadAllKeysAsJsonAndOneKeyAsText() throws Exception {
        answer(200, "{\"photo.txt\":\"hello\"}");
        answer(200, "hello world");
        answer(404, "");

        manager.queryAllKeys("st1");
        awaitEvents(1);
        manager.queryOneKey("st1", "photo.txt");
        awaitEvents(2);
        manager.queryAllKeys("gone");
        // Unlike update, a failed query reports only "error", with no "keys" event.
        awaitEvents(3);

        assertEquals("/daldario/1/storage/st1", server.takeRequest().getPath());
        assertEquals("/daldario/1/storage/st1/photo.txt", server.takeRequest().getPath());
        assertEquals(List.of("keys:{photo.txt=hello}", "key:hello world", "error"), events);
    }

    @Test
    public void queryBinaryWritesTheKeyToDownloadsOrReportsNoContent() throws Exception {
        answer(200, "bytes");
        answer(404, "");

        // Drains pending main-thread work first, so the loop below only stops waiting once the
        // answer's task has been posted.
        shadowOf(Looper.getMainLooper()).idle();
        manager.queryBinary("st1", "photo.txt");
        // The main-thread task that takes the answer hands the writing to the io scheduler, so
        // the handler is not called within it.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        // Runs exactly that one task. The empty list afterwards shows the handler was not called
        // inside it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of(), events);
        // Keeps pumping until the io work finishes and its callback reaches the main thread.
        awaitEvents(1);
        manager.queryBinary("gone", "photo.txt");
        awaitEvents(2);

        assertEquals("/daldario/1/storage/binary/st1/photo.txt", server.takeRequest().getPath());
        // The event text after "binary:" is the File's toString, taken here as its path.
        File file = new File(events.get(0).substring("binary:".length()));
        assertEquals("photo.txt", file.getName());
        assertEquals("Download", file.getParentFile().getName());
        assertEquals("bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("error", events.get(1));
    }

    @Test
    public void deleteReportsTrueOrErrorThenFalse() throws Exception {
        answer(200, "");
        answer(404, "");

        manager.delete("st1");
        awaitEvents(1);
        manager.delete("gone");
        // For delete, a 404 gives "error" before "delete:false", the reverse of update's order.
        awaitEvents(3);

        assertEquals("DELETE /daldario/1/storage/st1 HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals(List.of("delete:true", "error", "delete:false"), events);
    }
}
