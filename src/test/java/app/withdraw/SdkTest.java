package app.withdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.withdraw.core.AppContext;
import app.withdraw.preload.WithdrawDataPreloader;
import app.withdraw.state.WithdrawState;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.to.base.network2.NetworkApi;
import com.to.base.network2.UserConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as a host app does, against a local backend whose replies a test sets and whose
 * received bodies it reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected Application app;

    private HttpServer server;

    private final Map<String, String> replies = new ConcurrentHashMap<>();

    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        UserConfig.current = null;
        WithdrawDataPreloader.sceneConfig = null;
        WithdrawState.listener = null;
        WithdrawState.userLevel = 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        NetworkApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            JSONObject body = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            received(path).add(body);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        byte[] reply = replies.getOrDefault(path, "{\"code\":0,\"msg\":\"ok\",\"data\":{}}").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    protected void reply(String path, String data) {
        replies.put(path, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    protected void refuse(String path, int code, String msg) {
        replies.put(path, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }

    protected List<JSONObject> received(String path) {
        return received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>());
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Lets replies already on their way arrive, for checks that nothing changed.
     */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
