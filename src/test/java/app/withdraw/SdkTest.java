package app.withdraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.withdraw.core.AppContext;
import app.withdraw.preload.WithdrawDataPreloader;
import app.withdraw.state.WithdrawState;

import com.sun.net.httpserver.HttpServer;
import com.to.base.network2.NetworkApi;
import com.to.base.network2.UserConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as a host app does, against a local backend whose replies a test sets.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    private final HttpServer server;

    private final Map<String, String> replies = new ConcurrentHashMap<>();

    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    public SdkTest() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            received(path).add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] reply = replies.getOrDefault(path, "{\"code\":0,\"data\":{}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
    }

    @Before
    public void startSdk() {
        server.start();
        NetworkApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppContext.init(app);
        UserConfig.current = null;
        WithdrawDataPreloader.sceneConfig = null;
        WithdrawState.listener = null;
        WithdrawState.userLevel = 0;
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    protected void reply(String path, String data) {
        replies.put(path, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    protected void refuse(String path, int code, String msg) {
        replies.put(path, "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }

    protected List<String> received(String path) {
        return received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>());
    }

    protected JSONObject body(String path, int index) throws Exception {
        return new JSONObject(received(path).get(index));
    }

    /**
     * Runs the main looper until the condition holds, for five seconds at most.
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
