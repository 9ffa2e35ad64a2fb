/*
 * Runs the error-report upload worker synchronously against an in-process HTTP server on a free
 * local port, after saving a report into the app's main Cupboard database. server() starts the
 * endpoint and points the report URL setting at it, so it runs before the worker; laufe() then
 * calls doWork directly. Each test checks the worker's result, the request body the server
 * received and how many reports are still stored. The server is stopped in finally so its port is
 * released even when an assertion fails.
 */
package de.norlania.f3.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.helpers.CupboardOpener;
import com.sun.net.httpserver.HttpServer;
import de.norlania.core.app.Config;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.Fehlerbericht;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error-report upload worker against a local stand-in of the report endpoint: success once the server took
 * every open report, retry while one is left (the server gave a blank answer).
 */
@RunWith(RobolectricTestRunner.class)
public class FehlerberichtUploadWorkerTest {

    private static ListenableWorker.Result laufe() {
        Context context = RuntimeEnvironment.getApplication();
        // Both executors are Runnable::run, so any task handed to them runs on the test's thread
        // instead of a background pool.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                null, null, null);
        return (ListenableWorker.Result) new FehlerberichtUploadWorker(context, params).doWork(null);
    }

    private static CupboardDao dao() {
        return CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
    }

    /** Answers every POST to the report path with the given body and keeps what it was sent. */
    private static HttpServer server(String antwort, AtomicReference<String> empfangen) throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back from
        // getAddress for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobil/fehlerbenachrichtigung", exchange -> {
            // Keeps the raw request body so a test can check that the report text was sent.
            empfangen.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = antwort.getBytes(StandardCharsets.UTF_8);
            // For an empty body the length -1 tells the server that no response body follows,
            // whereas 0 would announce a chunked body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Points the report URL setting at this server.
        Config.setString(TransmitFehlerberichte.reportUrl,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/mobil/fehlerbenachrichtigung");
        return server;
    }

    @Test
    public void nimmtDerServerDenBerichtAnIstDerUploadErfolgreich() throws Exception {
        // Starts as an empty string, so the assertion message is never null even if no request
        // arrives.
        AtomicReference<String> empfangen = new AtomicReference<>("");
        HttpServer server = server("ok", empfangen);
        try {
            dao().saveFehlerberichte(new Fehlerbericht[] {new Fehlerbericht("IllegalStateException beim Dienstende")});

            assertEquals(ListenableWorker.Result.success(), laufe());
            assertTrue(empfangen.get(), empfangen.get().contains("IllegalStateException beim Dienstende"));
            // The accepted report is removed from the store: none remain.
            assertEquals(0, dao().listFehlerberichte().length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eineLeereServerantwortLaesstDenBerichtOffenUndDerWorkerWiederholt() throws Exception {
        AtomicReference<String> empfangen = new AtomicReference<>("");
        HttpServer server = server("", empfangen);
        try {
            dao().saveFehlerberichte(new Fehlerbericht[] {new Fehlerbericht("NullPointerException in Tour")});
            // Counted after saving, so an equal count afterwards shows that the upload removed
            // nothing.
            int offen = dao().listFehlerberichte().length;

            // A blank answer makes the worker ask for a retry even though the status was 200 and
            // the report was sent.
            assertEquals(ListenableWorker.Result.retry(), laufe());
            assertTrue(empfangen.get(), empfangen.get().contains("NullPointerException in Tour"));
            assertEquals(offen, dao().listFehlerberichte().length);
        } finally {
            server.stop(0);
        }
    }
}
