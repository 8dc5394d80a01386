/*
 * The runner: the JavaScript side and the device for the app, no more. It starts MainActivity under
 * Robolectric and reads a calls file (-Dcalls=FILE), one call a line: "Module.method arg ..." with
 * JSON arguments (several calls on a line are split by " ; " and run before the device moves),
 * "# ..." a comment, and "!action ..." a host or user action (see README). After
 * each line it lets the main looper run, starts and stops the services that the app asked for, and
 * prints each call's result, each event, each started activity or service, notification and toast.
 */
package me.melledex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativecommunity.webview.RNCWebViewWrapper;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.RevokeAccessRequest;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Drives MainActivity from a calls file and reports what each line caused. Its fields remember
 * what has already been reported, so each settle prints only what is new since the line before.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsRunner {
    /**
     * Kept so that !close can run pause, stop and destroy on the same activity that start() built.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by start(). Any later !close leaves it pointing at the destroyed instance, and calls
     * still go to it.
     */
    public MainActivity activity;
    public Application app;
    /**
     * Calls whose result was a PromiseImpl, keyed "Module.method#n" with n the map's size when the
     * call was added. Insertion order makes settled calls print in the order they were made; the
     * "#n" part is cut off before printing.
     */
    private final Map<String, PromiseImpl> pending = new LinkedHashMap<>();
    /**
     * One controller per service class: created on the first start, reused by later starts, and
     * removed once the service is stopped.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Notifications, toasts, dialogs, log items and marker strings already printed; a false return
     * from add means the item was printed before and is skipped.
     */
    private final Set<Object> printed = new HashSet<>();
    /**
     * Index into activity.events of the first event not yet printed.
     */
    private int events;
    /**
     * Start id for each startCommand, counted over the whole run from 1.
     */
    private int startId;
    /**
     * Last reported keep-screen-on state. It starts false, so the first report is always a switch
     * to on.
     */
    private boolean screenOn;
    /** The microphone's samples that the app has not read yet, and whether its next read fails. */
    private final ArrayDeque<Short> microphone = new ArrayDeque<>();
    /**
     * Cleared by the read that fails, so one "!mic fail" fails exactly one read.
     */
    private boolean microphoneFails;
    /**
     * The single HTTPS server started by !server, or null when none is listening.
     */
    private HttpsServer server;

    /**
     * Needs -Dcalls pointing to the calls file; each line's output is printed as soon as that line
     * has run.
     */
    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            System.out.print(run(line));
        }
    }

    /**
     * Must run before run(String). It builds the activity through setup(), which takes it through
     * create, start and resume; installs the microphone source; and registers the system apps. It
     * returns this so calls can be chained.
     */
    public CallsRunner start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = activity.getApplication();
        // As on a device, a start that no installed activity answers fails; the settings and permission
        // apps are there.
        shadowOf(app).checkActivities(true);
        // Every AudioRecord created afterwards reads from this source, so the app hears only what
        // !mic queued.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                if (microphoneFails) {
                    microphoneFails = false;
                    return AudioRecord.ERROR_DEAD_OBJECT;
                }
                int read = 0;
                // Hands out up to size queued samples. For example, 3200 queued and size 1600 give
                // two full reads and then 0. An empty queue returns 0 rather than blocking.
                for (; read < size && !microphone.isEmpty(); read++) {
                    data[offset + read] = microphone.poll();
                }
                return read;
            }
        });
        // All three actions go to one package; addApp keeps its single activity and adds one
        // filter per action.
        for (String screen : new String[] {Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_ADD_ACCOUNT,
                Settings.ACTION_BATTERY_SAVER_SETTINGS}) {
            addApp("com.android.settings", screen, null);
        }
        // Permission requests from the activity resolve to whatever package the package manager
        // names as permission controller.
        addApp(app.getPackageManager().getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS, null);
        return this;
    }

    /** Runs one line of a calls file and answers what it printed. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        // Blank and "#" lines return before settle, so the looper does not run for them and they
        // print nothing.
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return "";
        }
        out.append("> ").append(line).append('\n');
        try {
            if (line.startsWith("!")) {
                // "!name rest" splits into the action name and everything after it; the rest may
                // be absent.
                action(line.substring(1).trim().split("\\s+", 2), out);
            } else {
                // Only " ; " with spaces separates calls, so "a;b" stays one call. All calls of a
                // line run before settle, so the looper does not run between them.
                for (String call : line.split(" ; ")) {
                    call(call, out);
                }
            }
        } catch (Exception e) {
            // The first failing call ends the line, and later calls on it do not run. The message
            // falls back to the exception's own text when it has none.
            out.append("error ").append(e.getMessage() != null ? e.getMessage() : e.toString()).append('\n');
        }
        // Runs even after an error, so whatever the failing line already caused is still printed.
        settle(out);
        return out.toString();
    }

    /**
     * In "Mod.m 1 \"x\" {\"k\":2}", the text before the first dot is the module and the rest of
     * the first word is the method. The args are three JSON values read one after another. A first
     * word without a dot makes substring(0, -1) throw, which run reports as an error.
     */
    private void call(String line, StringBuilder out) throws Exception {
        String[] parts = line.split("\\s+", 2);
        int dot = parts[0].indexOf('.');
        List<Object> args = new ArrayList<>();
        // nextValue yields strings, numbers, booleans, JSON objects and arrays, and
        // JSONObject.NULL for null. An empty argument text gives no arguments.
        JSONTokener tokener = new JSONTokener(parts.length > 1 ? parts[1].trim() : "");
        while (tokener.more()) {
            args.add(tokener.nextValue());
        }
        Object result = activity.call(parts[0].substring(0, dot), parts[0].substring(dot + 1), args.toArray());
        // Promises wait in pending until settle finds them settled. Other results print at once as
        // JSON, and a null result prints nothing.
        if (result instanceof PromiseImpl) {
            pending.put(parts[0] + "#" + pending.size(), (PromiseImpl) result);
        } else if (result != null) {
            out.append("= ").append(PromiseImpl.json(result)).append('\n');
        }
    }

    /**
     * The first word picks the action, and arg is the remaining text, or "" when there is none.
     */
    private void action(String[] action, StringBuilder out) throws Exception {
        String arg = action.length > 1 ? action[1] : "";
        switch (action[0]) {
            case "wait":
                // "!wait 500" moves the main looper's clock 500 ms forward and runs every task
                // that comes due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            case "close":
                controller.pause().stop().destroy();
                break;
            // "!install PKG PERM..." adds the package with each listed permission both requested
            // and granted; with no permissions both arrays are empty.
            case "install": {
                String[] words = arg.split("\\s+");
                PackageInfo info = new PackageInfo();
                info.packageName = words[0];
                info.requestedPermissions = Arrays.copyOfRange(words, 1, words.length);
                info.requestedPermissionsFlags = new int[words.length - 1];
                Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
                shadowOf(app.getPackageManager()).installPackage(info);
                break;
            }
            case "app": {
                String[] words = arg.split("\\s+");
                addApp(words[0], words[1], words.length > 2 ? words[2] : null);
                break;
            }
            case "powersave":
                // Any word but "on" turns the mode off; the same holds for notifications below.
                shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(arg.equals("on"));
                break;
            case "notifications":
                shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(arg.equals("on"));
                break;
            // Answers the latest permission request. "grant" grants all its permissions, and any
            // other word denies them all. The results array starts as zeros, which equal
            // PERMISSION_GRANTED, so only the deny branch has to fill it.
            case "permission": {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (arg.equals("grant")) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(app).denyPermissions(request.requestedPermissions);
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // As the system answers: through the activity, which then takes a new request.
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                // The method is not public, so it is called by reflection with the request's own
                // code, to reach the activity's result path as a system answer would.
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                    ReflectionHelpers.ClassParameter.from(Intent.class, answer));
                break;
            }
            case "mic": {
                String[] words = arg.split("\\s+");
                microphoneFails = words[0].equals("fail");
                // A square wave: its RMS level is LEVEL; 16 kHz samples for MS milliseconds.
                for (int i = 0; !microphoneFails && i < Integer.parseInt(words[1]) * 16; i++) {
                    // The sign flips every 8 samples while the magnitude stays the same. For "!mic
                    // 0.5 100", 0.5 × 32767 = 16383.5 rounds to 16384, so 1600 samples of ±16384
                    // are queued.
                    microphone.add((short) ((i / 8 % 2 == 0 ? 1 : -1) * Math.round(Double.parseDouble(words[0]) * Short.MAX_VALUE)));
                }
                break;
            }
            case "result": {
                // The user answers the screen that the app started for a result.
                String[] words = arg.split("\\s+", 2);
                Intent data = new Intent();
                if (words[0].equals("error")) {
                    data.putExtra("error", words.length > 1 ? words[1] : "error");
                }
                // The answer goes to the next activity started for a result. When there is none,
                // the null intent throws and the line reports an error.
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    words[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            }
            case "account": {
                // The user adds a Google account to the device, or revokes its access to the app.
                String[] words = arg.split("\\s+");
                // "!account add NAME" puts the account on the device; any other first word revokes
                // the app's access for that account through the Play services client.
                Account account = new Account(words[1], "com.google");
                if (words[0].equals("add")) {
                    shadowOf(AccountManager.get(app)).addAccount(account);
                } else {
                    Identity.getAuthorizationClient(activity).revokeAccess(RevokeAccessRequest.builder().setAccount(account).build());
                }
                break;
            }
            case "dialog":
                // The latest dialog is cast to AlertDialog; when no dialog was shown, answer fails
                // on null and the line reports an error.
                answer((AlertDialog) ShadowDialog.getLatestDialog(), arg);
                break;
            case "server":
                // Any running server is stopped first, so at most one listens. "!server off" only
                // stops it.
                if (server != null) {
                    server.stop(0);
                    server = null;
                }
                if (!arg.equals("off")) {
                    server = serve(arg);
                }
                break;
            case "view": {
                String[] words = arg.split("\\s+");
                // "!view NAME URL": the URL is a single word.
                view(words[0], words[1], out);
                break;
            }
            case "speech":
                // "!speech KIND REST": REST keeps its spaces, so partial results can contain them.
                speech(arg.split("\\s+", 2));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action[0]);
        }
    }

    /** Answers a shown dialog as the user: by a button or list item of that text, or "back". */
    private static void answer(AlertDialog dialog, String choice) {
        // "back" cancels, as the back key would; otherwise buttons are tried in positive,
        // negative, neutral order, then list items, and the first with matching text is clicked.
        if (choice.equals("back")) {
            dialog.cancel();
            return;
        }
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            if (dialog.getButton(which) != null && choice.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                return;
            }
        }
        // Items are read only when the dialog has a list view, so a plain message dialog skips
        // straight to the error.
        CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
        for (int i = 0; items != null && i < items.length; i++) {
            if (choice.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new IllegalArgumentException("no answer " + choice + " in the dialog");
    }

    /** Opens the view registered under the name and lets its page ask for the URL, printing the answer. */
    private void view(String name, String url, StringBuilder out) throws Exception {
        // Only the first manager with that name is used. Its view must be an RNCWebViewWrapper, or
        // the cast throws.
        for (ViewManager manager : activity.getViewManagers()) {
            if (!manager.getName().equals(name)) {
                continue;
            }
            WebView webView = ((RNCWebViewWrapper) manager.createView(new ThemedReactContext(activity.getReactContext(), activity))).getWebView();
            // A main-frame GET that comes with a user gesture and is not a redirect, as a tapped
            // link would be.
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Accept", "text/html"); }
            };
            // When the client overrides loading, the app took the URL itself; the line shows what
            // the web view then loaded, if anything.
            if (webView.getWebViewClient().shouldOverrideUrlLoading(webView, request)) {
                String loaded = shadowOf(webView).getLastLoadedUrl();
                out.append("page handled by the app").append(loaded == null ? "" : ", loaded " + loaded).append('\n');
                return;
            }
            // A null response means the WebView would load the page itself. Otherwise the body is
            // decoded as UTF-8, whatever encoding is printed before it.
            WebResourceResponse response = webView.getWebViewClient().shouldInterceptRequest(webView, request);
            out.append(response == null ? "page default\n" : "page answered " + response.getMimeType() + " " + response.getEncoding()
                + " " + new String(response.getData().readAllBytes(), StandardCharsets.UTF_8) + "\n");
            return;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** The stand-in for www.youtube.com: answers every HTTPS request on this machine with the page. */
    private static HttpsServer serve(String page) throws Exception {
        char[] password = "changeit".toCharArray();
        // The keystore comes from -Dserver.keystore, and the same password opens the store and its
        // keys.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; only the server's own key is
        // configured.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Listens on loopback port 443 only; backlog 0 leaves the queue length to the system.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // "charset=NAME PAGE" serves the page in that charset and names it in the content type.
        String charset = page.startsWith("charset=") ? page.substring(8, page.indexOf(' ')) : null;
        // The "/" context matches every path, so any request gets the same page.
        server.createContext("/", exchange -> {
            byte[] body = charset == null ? page.getBytes(StandardCharsets.UTF_8) : page.substring(page.indexOf(' ') + 1).getBytes(charset);
            exchange.getResponseHeaders().add("Content-Type", charset == null ? "text/html" : "text/html; charset=" + charset);
            // The exact byte count is sent as a fixed length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Installs an activity of the package that opens the action, for links of the scheme if given. */
    private void addApp(String packageName, String action, String scheme) {
        // The activity is named PACKAGE.Main. It is added only once, so repeated calls for one
        // package add further filters to that same activity.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Both categories are required on a filter for it to match an implicit start and a
        // browsable link.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Answers as the device's speech service: to the listener of the latest recognizer. */
    private void speech(String[] answer) throws Exception {
        // "!speech service" registers a recognition service, so a query for
        // RecognitionService.SERVICE_INTERFACE finds one. It answers no recognizer.
        if (answer[0].equals("service")) {
            ComponentName service = new ComponentName("com.google.android.tts", "Recognition");
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
            return;
        }
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The listener sits in the shadow's non-public state, read by reflection. Without any
        // recognizer the shadow lookup fails and the line reports an error.
        RecognitionListener listener = ReflectionHelpers.getField(
            ReflectionHelpers.callInstanceMethod(shadowOf(recognizer), "getState"), "recognitionListener");
        switch (answer[0]) {
            case "ready": listener.onReadyForSpeech(new Bundle()); break;
            case "begin": listener.onBeginningOfSpeech(); break;
            // The buffer is 320 zero bytes; only its arrival matters here.
            case "buffer": listener.onBufferReceived(new byte[320]); break;
            case "rms": listener.onRmsChanged(Float.parseFloat(answer[1])); break;
            case "end": listener.onEndOfSpeech(); break;
            case "error": listener.onError(Integer.parseInt(answer[1])); break;
            case "partial": {
                Bundle results = new Bundle();
                // The limit -1 keeps empty alternatives: "a||b" gives ["a", "", "b"] and "a|"
                // gives ["a", ""].
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(answer[1].split("\\|", -1))));
                listener.onPartialResults(results);
                break;
            }
            default: throw new IllegalArgumentException("unknown speech answer " + answer[0]);
        }
    }

    /** Lets the device run, then prints what changed. A stop finds only the services that run. */
    private void settle(StringBuilder out) {
        // Runs everything the line posted before the started and stopped services are collected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Stops are taken before starts. A stop in the same line as a service's first start finds
        // no controller and is dropped, then the start creates the service.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(classOf(intent));
            if (service != null) {
                service.destroy();
                out.append("service stopped ").append(service.get().getClass().getSimpleName()).append('\n');
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The intent must name a component whose class is a Service, or classOf or asSubclass
            // throws.
            Class<? extends Service> type = classOf(intent).asSubclass(Service.class);
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                // create() runs onCreate only when the controller is first built; later starts
                // reuse it and only run onStartCommand.
                services.put(type, service = Robolectric.buildService(type, intent).create());
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // Reports whether the most recent wake lock is held just after onStartCommand, and
            // false when none was ever made.
            PowerManager.WakeLock wakeLock = shadowOf(app.getSystemService(PowerManager.class)).getLatestWakeLock();
            out.append("service started ").append(type.getSimpleName())
                .append(" wakeLock=").append(wakeLock != null && wakeLock.isHeld()).append('\n');
        }
        // Services that called stopSelf are destroyed and dropped, so the next start of that class
        // builds a fresh one.
        services.values().removeIf(service -> {
            if (!shadowOf(service.get()).isStoppedBySelf()) {
                return false;
            }
            service.destroy();
            out.append("service stopped itself ").append(service.get().getClass().getSimpleName()).append('\n');
            return true;
        });
        // The second idle runs what onStartCommand and onDestroy posted, before the rest is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each started activity is taken from the queue and printed as its intent URI, once.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            out.append("activity started ").append(intent.toUri(0)).append('\n');
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (printed.add(notification)) {
                out.append("notification ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" / ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (printed.add(toast)) {
                out.append("toast ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            // A cancel is remembered by the toast's identity hash, so it prints once even though
            // the toast stays listed.
            if (shadowOf(toast).isCancelled() && printed.add("cancelled " + System.identityHashCode(toast))) {
                out.append("toast cancelled\n");
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs still showing, each once, for example "dialog Title: A | B [OK]
            // [Cancel]". Buttons with empty text are left out.
            if (dialog.isShowing() && dialog instanceof AlertDialog && printed.add(dialog)) {
                AlertDialog alert = (AlertDialog) dialog;
                out.append("dialog ").append(shadowOf(alert).getTitle());
                CharSequence[] items = alert.getListView() == null ? null : shadowOf(alert).getItems();
                for (int i = 0; items != null && i < items.length; i++) {
                    out.append(i == 0 ? ": " : " | ").append(items[i]);
                }
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    if (alert.getButton(which) != null && alert.getButton(which).getText().length() > 0) {
                        out.append(" [").append(alert.getButton(which).getText()).append(']');
                    }
                }
                out.append('\n');
            }
        }
        // Compares the window's keep-screen-on flag with the last state reported and prints only a
        // change.
        boolean keepOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        if (keepOn != screenOn) {
            out.append("screen kept on ").append(screenOn = keepOn).append('\n');
        }
        // The "killed" marker makes this print at most once per run.
        if (ShadowProcess.wasKilled(Process.myPid()) && printed.add("killed")) {
            out.append("process killed\n");
        }
        // Only entries logged under the tag "AppEventsLogger" are printed, each once.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AppEventsLogger")) {
            if (printed.add(log)) {
                out.append("log ").append(log.msg).append('\n');
            }
        }
        // Prints the events added since the last settle and moves the index past them.
        for (; events < activity.events.size(); events++) {
            out.append("event ").append(activity.events.get(events)).append('\n');
        }
        // Settled calls print as "Module.method -> value" and leave the map. Unsettled ones stay
        // and are checked again after later lines.
        pending.entrySet().removeIf(call -> {
            if (call.getValue().settled) {
                out.append(call.getKey().replaceAll("#.*", "")).append(" -> ").append(call.getValue()).append('\n');
            }
            return call.getValue().settled;
        });
    }

    private static Class<?> classOf(Intent intent) {
        // Loads the class named by the intent's explicit component through the test's class
        // loader; an intent with no component throws here.
        return ReflectionHelpers.loadClass(CallsRunner.class.getClassLoader(), intent.getComponent().getClassName());
    }
}
