package app.withdraw;

import static org.robolectric.Shadows.*;

import android.app.*;
import android.os.*;
import app.withdraw.core.*;
import app.withdraw.preload.*;
import com.sun.net.httpserver.*;
import com.to.base.network2.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

/** Starts the SDK as a host app does, against a local backend whose replies a test sets. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected final Map<String, String> replies = new ConcurrentHashMap<>();

    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private HttpServer server;

    @Before
    public void startSdk() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            received(path).add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] reply = replies.getOrDefault(path, "{\"code\":0,\"data\":{}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        NetworkApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppContext.init(app);
        UserConfig.current = null;
        WithdrawDataPreloader.sceneConfig = null;
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    protected void reply(String path, String data) {
        replies.put(path, "{\"code\":0,\"data\":" + data + "}");
    }

    protected List<String> received(String path) {
        return received.computeIfAbsent(path, key -> new CopyOnWriteArrayList<>());
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets replies already on their way arrive, for checks that nothing changed. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
