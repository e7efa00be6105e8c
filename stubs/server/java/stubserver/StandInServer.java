/*
 * Stand-in for the app's backend API (the real server can't be had here): a small HTTP server on
 * 127.0.0.1 that keeps its data in memory. Each part of the API is one Api class, listed below.
 * Run: java -cp <classes and gson> stubserver.StandInServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

public class StandInServer {

    /** The port that the app's base_url setting (res/values/config.xml) names. */
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer mHttp;
    public final Store store = new Store();
    private final VitalApi mVitals = new VitalApi();
    private final List<Api> mApis = Arrays.<Api>asList(
            new VersionApi(),
            new AccountApi(mVitals),
            mVitals,
            new MedicineApi(),
            new InfoApi());

    public StandInServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/api/", exchange -> {
            Call call = new Call(exchange);
            try {
                boolean handled = false;
                for (Api api : mApis) {
                    if (api.handle(call, store)) {
                        handled = true;
                        break;
                    }
                }
                if (!handled) {
                    call.error(404, "not found");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                call.error(500, String.valueOf(e));
            }
        });
    }

    /** The part of the API of this class, for tests that look at what it holds. */
    public <T extends Api> T api(Class<T> type) {
        for (Api api : mApis) {
            if (type.isInstance(api)) {
                return type.cast(api);
            }
        }
        return null;
    }

    public StandInServer start() {
        mHttp.start();
        return this;
    }

    public void stop() {
        mHttp.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port).start();
        System.out.println("Stand-in server listening on http://127.0.0.1:" + port + "/api/");
    }
}
