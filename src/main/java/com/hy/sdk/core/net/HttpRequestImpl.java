/*
 * Sends GET and POST requests from a shared worker pool and hands each outcome back to the main
 * thread through the caller's callback. Both methods run every registered interceptor over the
 * parameters and the shared headers before connecting. A 200 body then passes through each
 * interceptor's afterResponse in registration order. Timeouts, retry count and common headers are
 * instance fields read when each request runs, so setters affect connections opened after the
 * change. POST retries with growing pauses, while GET makes one attempt.
 */
package com.hy.sdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.hy.sdk.core.net.interceptor.Interceptor;
import com.hy.sdk.core.net.interceptor.LoggingInterceptor;
import com.hy.sdk.core.net.interceptor.SignInterceptor;
import com.hy.sdk.inner.HYUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class HttpRequestImpl implements IHttpRequest {
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them: 10000 is ten seconds.
     */
    private static final int DEFAULT_READ_TIMEOUT = 10000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    /**
     * Total POST attempts, not extra retries: 3 means one try plus at most two repeats.
     */
    private static final int DEFAULT_RETRY_TIMES = 3;
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 30;

    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever worker finished
     * the request.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static volatile HttpRequestImpl instance;
    private final ExecutorService executor;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int maxRetryTimes = DEFAULT_RETRY_TIMES;
    /**
     * Sent on every request; interceptors receive this same map and can change it, and such
     * changes stay for all later requests.
     */
    private final Map<String, String> commonHeaders = new HashMap<>();
    /**
     * Run in insertion order, both before the request and on the response body.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();

    private HttpRequestImpl() {
        // Every request, GET included, starts with a JSON content type unless addCommonHeader
        // replaces it.
        commonHeaders.put("Content-Type", "application/json");
        // Because the queue is unbounded, the executor never grows past the four core threads;
        // further tasks wait in the queue.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        // Numbers run HttpRequest-1, HttpRequest-2 and so on across every thread
                        // the pool creates, including replacements for threads that timed out.
                        thread.setName("HttpRequest-" + count.getAndIncrement());
                        return thread;
                    }
                }
        );
        // Lets even core threads exit after 30 idle seconds, so an idle pool holds no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.executor = threadPoolExecutor;
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance; the signing
     * interceptor is added before logging, so logged parameters already contain the sign.
     */
    public static HttpRequestImpl getInstance() {
        if (instance == null) {
            synchronized (HttpRequestImpl.class) {
                if (instance == null) {
                    instance = new HttpRequestImpl();
                    instance.addInterceptor(new SignInterceptor());
                    instance.addInterceptor(new LoggingInterceptor());
                }
            }
        }
        return instance;
    }

    /**
     * When a connection exists the message becomes the status line, e.g. "HTTP 500: Internal
     * Server Error"; if reading it throws, the exception's own message is kept.
     */
    private void handleError(HttpURLConnection connection, Exception e, IHttpRequest.Callback callback) {
        String errorMessage = e.getMessage();
        try {
            if (connection != null) {
                errorMessage = "HTTP " + connection.getResponseCode() + ": " +
                        connection.getResponseMessage();
            }
        } catch (Exception ignore) {
        }

        HYUtils.getInstance().hyLog("Network Error: " + errorMessage);
        onErrorToMain(callback, errorMessage);
    }

    private void onErrorToMain(IHttpRequest.Callback callback, String error) {
        mHandler.post(() -> {
            // A null callback makes the posted task do nothing; the request itself still ran.
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    private void onFinishToMain(IHttpRequest.Callback callback, String msg) {
        mHandler.post(() -> {
            if (callback != null) {
                callback.onSuccess(msg);
            }
        });
    }

    /**
     * Joins lines with no separator, so a body "a\nb" arrives as "ab"; bytes are decoded with the
     * platform default charset, and the reader closes the stream.
     */
    private String readResponse(InputStream inputStream) throws IOException {
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        }
        return response.toString();
    }

    /**
     * Reads the timeout fields at this moment, so a setter called while a request is running
     * affects only connections opened afterwards.
     */
    private void setupConnection(HttpURLConnection conn, String method) throws IOException {
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);

        for (Map.Entry<String, String> header : commonHeaders.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }

        if ("POST".equals(method)) {
            // Output must be enabled before writeRequestBody calls getOutputStream, or the
            // connection will not supply a stream.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
        }
    }

    private void writeRequestBody(HttpURLConnection conn, String body) throws IOException {
        // The body is encoded as UTF-8, and closing the writer also closes the connection's output
        // stream before the response is read.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8))) {
            writer.write(body);
            writer.flush();
        }
    }

    public void addCommonHeader(String key, String value) {
        // A repeated key replaces the earlier value.
        commonHeaders.put(key, value);
    }

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public void get(String url, Map<String, Object> params, IHttpRequest.Callback callback) {

        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {

                // The interceptors run first, so the query carries the entries they add, such as
                // "sign".
                for (Interceptor interceptor : interceptors) {
                    interceptor.beforeRequest(url, params, commonHeaders);
                }

                // Example: url "u" with {a=1, b="x y"} gives "u?a=1&b=x+y", in map iteration
                // order, with each key and value's text URL-encoded (null becomes "null").
                StringBuilder urlBuilder = new StringBuilder(url);
                if (params != null && !params.isEmpty()) {
                    urlBuilder.append("?");
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        urlBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append("=")
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                                .append("&");
                    }
                    urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                }

                connection = (HttpURLConnection) new URL(urlBuilder.toString()).openConnection();
                setupConnection(connection, "GET");

                // This call sends the request and blocks until the status line arrives; a timeout
                // throws and lands in the catch below.
                int responseCode = connection.getResponseCode();

                HYUtils.getInstance().hyLog("GET Response Code: " + responseCode);

                // Only 200 counts as success; any other status, including other 2xx codes, goes to
                // handleError.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String response = readResponse(connection.getInputStream());

                    for (Interceptor interceptor : interceptors) {
                        response = interceptor.afterResponse(response);
                    }
                    onFinishToMain(callback, response);
                } else {
                    handleError(connection, new IOException("HTTP " + responseCode), callback);
                }

            } catch (Exception e) {
                handleError(connection, e, callback);
            } finally {
                // Runs after both success and failure, so the connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    @Override
    public void post(String url, Map<String, Object> params, IHttpRequest.Callback callback) {
        executor.execute(() -> {
            // With maxRetryTimes of zero or less the loop makes no attempt and the callback is
            // never called.
            for (int i = 0; i < maxRetryTimes; i++) {
                HttpURLConnection connection = null;
                try {
                    for (Interceptor interceptor : interceptors) {
                        // Runs on every attempt; SignInterceptor adds sign only when it is
                        // missing, so retries reuse the sign from the first attempt.
                        interceptor.beforeRequest(url, params, commonHeaders);
                    }

                    connection = (HttpURLConnection) new URL(url).openConnection();
                    setupConnection(connection, "POST");

                    // The params map, including any sign an interceptor added, becomes the JSON
                    // body.
                    JSONObject jsonObject = new JSONObject(params);
                    writeRequestBody(connection, jsonObject.toString());

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String response = readResponse(connection.getInputStream());
                        for (Interceptor interceptor : interceptors) {
                            response = interceptor.afterResponse(response);
                        }
                        // An empty body after interceptors is reported at once with no retry, and
                        // with a null connection so the message stays "Empty response".
                        if (response.isEmpty()) {
                            handleError(null, new IOException("Empty response"), callback);
                            return;
                        }

                        onFinishToMain(callback, response);
                        return;
                    } else {
                        // Failures on earlier attempts are silent; only the last attempt's status
                        // or exception reaches the callback.
                        if (i == maxRetryTimes - 1) {
                            handleError(connection, new IOException("HTTP " + responseCode), callback);
                        }
                    }
                } catch (Exception e) {
                    if (i == maxRetryTimes - 1) {
                        handleError(connection, e, callback);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // Wait longer after each failed attempt before retrying
                if (i < maxRetryTimes - 1) {
                    try {
                        // The pause is 1000 ms times the attempt number: with three attempts, 1 s
                        // after the first failure, 2 s after the second, none after the last. An
                        // interrupt only ends the pause early.
                        Thread.sleep(1000 * (i + 1));
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * After shutdown the executor rejects new tasks, so later get or post calls throw
     * RejectedExecutionException on the caller's thread; queued requests still run.
     */
    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
