package pl.daldazo.bestwifikeeper;

import android.content.Context;
import android.util.Log;

import com.quavotro.lib.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Command server of the keep service on port 8080; besides /cmd/ it serves the app's assets.
 */
public class BWKHttpServer extends HttpServer {
    private static final String TAG = BWKHttpServer.class.getSimpleName();
    public static final int PORT = 8080;

    private final Context context;

    public BWKHttpServer(Context pContext) {
        super(PORT);
        context = pContext;
    }

    /**
     * @return the asset at pPath, or null when the app has no such asset
     */
    @Override
    protected InputStream getInputStream(String pPath) {
        try {
            return context.getAssets().open(pPath);
        } catch (IOException e) {
            Log.w(TAG, "getInputStream: no asset " + pPath);
            return null;
        }
    }
}
