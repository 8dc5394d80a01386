/*
 * Runs one Android foreground service at a time: it promotes itself with a caller-supplied
 * notification and tears the run down on stop intents, framework timeouts or a diagnostic alarm.
 * The static start path records a PendingStart under a random UUID request id, then starts the
 * service, and onStartCommand consumes that record, calls startForeground and posts a
 * ForegroundServiceEvent whose callback later ends the run. Shared static state is guarded by
 * commandLock and, inside it, stateLock, while startLock serializes start requests. A generation
 * counter, per-instance epochs and identity tokens let every late callback compare a snapshot and
 * do nothing if ownership moved. Event publication is queued per thread and runs only after all
 * locks are released.
 */
package app.miraren.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.miraren.core.event.ForegroundServiceEvent;
import app.miraren.core.event.NotificationEvent;
import app.miraren.core.interfaces.MethodCallResult;
import app.miraren.core.model.NotificationAndroidModel;
import app.miraren.core.model.NotificationModel;
import app.miraren.core.utility.BundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Instance fields describe the run this service object is serving, and static fields describe the
 * instance the framework created most recently. Nearly every mutation happens while commandLock is
 * held.
 */
public class ForegroundService extends Service {
  private static final String TAG = "ForegroundService";

  /**
   * Inner lock for run ownership checks. Wherever both locks are held, commandLock is taken first.
   * Java monitors are reentrant, so helpers such as isCurrentRun can take it again inside an outer
   * stateLock block.
   */
  private static final Object stateLock = new Object();
  private static final Object commandLock = new Object();
  private static final Object startLock = new Object();

  /**
   * Maps a start request id to its PendingStart. An entry is added before the framework start call
   * and removed when the start fails, is never delivered, or a promoted command clears the entries
   * this instance owns. While the map is non-empty, stops and conditional stopSelf calls are
   * postponed.
   */
  private static final Map<String, PendingStart> pendingStarts = new HashMap<>();
  // Callbacks queued while a lock is held; run once no lock is held.
  private static final ThreadLocal<List<Runnable>> deferredActions = new ThreadLocal<>();
  /**
   * Bumped by every stop command and by invalidatePendingRuns. A PendingStart captures it, so a
   * start requested before a stop can later be recognised as belonging to an older generation.
   */
  private static long generation;
  /**
   * Counts start requests. The stop path compares it before and after releasing the promotion to
   * notice a start registered in between.
   */
  private static long startRequestCount;
  /**
   * The instance whose onCreate ran last. onDestroy clears it only if it still points at that
   * instance, so a replacement is never unset by its predecessor.
   */
  private static ForegroundService activeService;
  /**
   * Same instance as activeService, but written under stateLock and read by snapshots and
   * ownership checks.
   */
  private static ForegroundService createdService;
  /**
   * Identity token for a pending stop. A stop arriving while starts are pending installs a fresh
   * object, and deliverPendingStop acts only if the token it was handed is still the current one.
   */
  private static Object pendingToken;

  /**
   * Start ids whose timeout has already been handled, so a repeated timeout for the same id is
   * never eligible to stop the service again.
   */
  private final Set<Integer> handledStartIds = new java.util.HashSet<>();
  private volatile boolean notificationShown = false;
  private String instanceId;

  /**
   * Generation value of the run this instance serves. It is adopted from the PendingStart's
   * startGeneration, or from the current generation for untracked intents.
   */
  private long runEpoch;
  /**
   * runEpoch at the moment the current notification was installed. handleStart treats
   * currentNotificationId as belonging to this run only while the two epochs are equal.
   */
  private long activeRunEpoch;
  /**
   * startId of the most recent onStartCommand. Because stopSelfResult only succeeds for the latest
   * id, comparing against this field detects any newer command.
   */
  private int lastStartId;
  /**
   * lastStartId recorded when a run was successfully promoted. It is non-zero once a run exists,
   * and timeouts for earlier start ids are ignored.
   */
  private int requiredStartId;
  /**
   * Identity of the promoted run. The ForegroundServiceEvent callback stops the run only while
   * this still holds the object created with it.
   */
  private Object runToken;
  private ActiveRun activeRun;
  /**
   * Ledger authority for the best-effort stop alarm. It is set only after arming succeeds and is
   * disarmed whenever it is taken.
   */
  private ForegroundPromotionLedger.Authority promotionAuthority;
  /**
   * Epoch in which arming was last attempted, so the same epoch is not armed twice unless the
   * policy asks for a new run.
   */
  private long lastArmedRunEpoch = Long.MIN_VALUE;
  /**
   * True while this instance believes it is in the foreground. promoted is reset at each command
   * to this value and set again by every successful startForeground.
   */
  private boolean foregroundActive;
  private boolean promoted;
  /**
   * True when the last command threw before promoting. It blocks pending-stop delivery, timeout
   * stops, alarm stops and isCurrentPromotion.
   */
  private boolean startFailed;
  /**
   * Set once stopSelfResult was accepted for the current state. A later START clears it.
   */
  private boolean stopInitiated;
  /**
   * Holds a start whose startForeground was rejected. It is processed later, when the service is
   * idle and no starts are pending.
   */
  private DeferredDenial deferredDenial;

  /**
   * Static notification state of the current run. resetState restores these defaults, which isIdle
   * also requires.
   */
  public static String currentNotificationId = null;
  public static int foregroundType = -1;
  private static Bundle currentBundle = null;
  private static Notification currentNotification = null;
  private static int currentStartId = 0;

  /**
   * One promotion of the service. Callers compare runs by identity to tell whether work they
   * captured still applies.
   */
  private static final class ActiveRun {
    final long generation;
    final long createdAt;
    final boolean diagnosticArmed;
    /**
     * Start ids that ran while this run was promoted. A timeout may stop the service only for an
     * id in this set.
     */
    final Set<Integer> satisfiedStartIds = new java.util.HashSet<>();
    int satisfiedStartId;
    /**
     * demotionInProgress is set by the timeout and alarm paths, and demoted only by the alarm
     * path. released is set by releaseRun, after which the run is never treated as current.
     */
    boolean demotionInProgress;
    boolean demoted;
    boolean released;

    /**
     * createdAt uses elapsedRealtime, a monotonic clock that keeps counting through device sleep,
     * and is passed to the ledger authority.
     */
    ActiveRun(long generation, boolean diagnosticArmed, int startId) {
      this.generation = generation;
      this.createdAt = SystemClock.elapsedRealtime();
      this.diagnosticArmed = diagnosticArmed;
      satisfiedStartIds.add(startId);
      satisfiedStartId = startId;
    }
  }

  /**
   * Record of one start request, created before the framework call. onStartCommand claims it by
   * setting owner and cancelling it.
   */
  private static final class PendingStart {
    final long startGeneration;
    final Object token;
    ForegroundService owner;
    /**
     * detached marks a record removed for deferred recovery, and cancelled marks it consumed. Both
     * make cancelStart a no-op.
     */
    boolean detached;
    boolean cancelled;
    /**
     * Linked to the ActiveRun it promoted, and only when a diagnostic policy exists. Arming
     * requires this link to match the current run.
     */
    ActiveRun run;
    ForegroundPromotionLedger.DiagnosticPolicy diagnosticPolicy;

    PendingStart(long startGeneration, Object token) {
      this.startGeneration = startGeneration;
      this.token = token;
    }
  }

  /**
   * Captures the generation, epoch and start id at the moment of a rejected start, so the later
   * stop attempt can confirm nothing has moved since.
   */
  private static final class DeferredDenial {
    final long generation;
    final long runEpoch;
    final int startId;
    final int flags;
    final RuntimeException cause;
    final String requestId;
    final String notificationId;
    final int type;

    DeferredDenial(long generation, long runEpoch, int startId, int flags,
        RuntimeException cause, String requestId, String notificationId,
        int type) {
      this.generation = generation;
      this.runEpoch = runEpoch;
      this.startId = startId;
      this.flags = flags;
      this.cause = cause;
      this.requestId = requestId;
      this.notificationId = notificationId;
      this.type = type;
    }
  }

  /**
   * Captured under stateLock and compared by matchesSnapshot around stopSelfResult. The service
   * field is taken from getCreatedService() when the object is built, and the constructor argument
   * supplies the remaining values.
   */
  private static final class RunSnapshot {
    final ForegroundService service = getCreatedService();
    final ActiveRun run;
    final long generation;
    final long runEpoch;
    final int startId;
    final Object token;

    RunSnapshot(ForegroundService service) {
      run = getActiveRun(service);
      generation = getGeneration();
      runEpoch = getRunEpoch(service);
      startId = getLastStartId(service);
      token = getPendingToken();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is driven only through start commands.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // A new instance takes over from any earlier one: it drops that instance's deferred denial and
    // promotion, starts its epoch at the current generation, and clears the static notification
    // state so it begins idle.
    synchronized (commandLock) {
      ForegroundService previous = activeService;
      if (previous != null) {
        previous.deferredDenial = null;
        previous.releasePromotion();
      }
      activeService = this;
      runEpoch = generation;
      synchronized (stateLock) {
        createdService = this;
        resetState();
      }
    }
  }

  @Override
  public void onDestroy() {
    // Releases the promotion and the pending starts this instance owns. pendingToken is cleared
    // only when no other start is waiting for it. releaseRun must run before createdService is
    // cleared, because it does nothing unless createdService is this instance.
    synchronized (commandLock) {
      releasePromotion();
      deferredDenial = null;
      pendingStarts.values().removeIf(this::belongsToThis);
      if (activeService == this) {
        activeService = null;
        if (pendingStarts.isEmpty()) pendingToken = null;
      }
      releaseRun();
      foregroundActive = false;
      synchronized (stateLock) {
        if (createdService == this) createdService = null;
      }
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Callbacks queued during dispatch run in the finally block, after every lock has been
    // released, even when dispatch throws.
    try {
      return dispatchStartCommand(intent, flags, startId);
    } finally {
      drainDeferredActions();
    }
  }

  /**
   * Classifies the command as a stop, a fresh start or a redelivery from an earlier run, chooses
   * the start path, then records the outcome for timeouts and arming. The whole decision runs
   * under commandLock.
   */
  private int dispatchStartCommand(Intent intent, int flags, int startId) {
    synchronized (commandLock) {
      deferredDenial = null;
      // Recorded first, so every later check that compares lastStartId with a saved id detects a
      // newer command.
      lastStartId = startId;
      // A null intent, which the framework sends when it restarts a sticky service, is treated as
      // a stop.
      boolean isStop =
          intent == null || "app.miraren.core.ForegroundService.STOP".equals(intent.getAction());
      if (isStop) {
        // A stop bumps generation, which marks every PendingStart captured earlier as older.
        // Releasing the promotion calls into the ledger, so all ownership values are compared
        // afterwards; if any of them moved, the stop is abandoned.
        long previousGeneration = ++generation;
        long previousStartRequests = startRequestCount;
        long previousRunEpoch = runEpoch;
        ActiveRun previousRun = activeRun;
        releasePromotion();
        if (activeService != this
            || createdService != this
            || generation != previousGeneration
            || startRequestCount != previousStartRequests
            || runEpoch != previousRunEpoch
            || activeRun != previousRun
            || lastStartId != startId) {
          return START_STICKY_COMPATIBILITY;
        }
      }
      // A stop cannot complete while starts are still pending. A fresh token is installed instead,
      // and postPendingEvents later hands it to deliverPendingStop once the starts settle.
      if (isStop && !pendingStarts.isEmpty()) {
        pendingToken = new Object();
        return START_STICKY_COMPATIBILITY;
      }
      if (!isStop) {
        stopInitiated = false;
      }

      // A missing extra gives a null id, and the pendingStarts lookup then returns null as well.
      String requestId =
          intent != null
              ? intent.getStringExtra("miraren.foregroundServiceStartRequestId")
              : null;
      PendingStart pendingStart = pendingStarts.get(requestId);
      // A tracked START that the framework redelivered or retried on API 31+ after its
      // PendingStart was already removed. handleStart uses this to decide whether a timeout-class
      // failure may be deferred.
      boolean recoveryStart = intent != null
          && "app.miraren.core.ForegroundService.START".equals(intent.getAction())
          && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
          && (flags & (START_FLAG_REDELIVERY | START_FLAG_RETRY)) != 0
          && isUuid(requestId)
          && pendingStart == null;

      boolean redeliveryFromPreviousRun = false;
      if (!isStop) {
        // Generation at request time for tracked starts, otherwise the current one. Cancelling
        // claims the record so no other command consumes it.
        long ownerGeneration = pendingStart == null ? generation : pendingStart.startGeneration;
        if (pendingStart != null) {
          pendingStart.owner = this;
          cancelStart(pendingStart);
        }
        // Redelivery of a start from an earlier epoch, detected once a run exists. Example: a
        // START captured generation 3, a stop raised generation to 4 and a newer start set
        // runEpoch to 4; since 3 < 4, the old intent is a redelivery.
        redeliveryFromPreviousRun =
            requiredStartId != 0 && ownerGeneration < runEpoch;
        // A start for another generation discards any armed promotion and adopts that generation
        // as the run's epoch.
        if (!redeliveryFromPreviousRun && runEpoch != ownerGeneration) {
          releasePromotion();
          runEpoch = ownerGeneration;
        }
      }

      // A command that leaves an existing foreground state intact counts as promoted. Each
      // successful startForeground sets promoted again.
      boolean wasPromoted = promoted = foregroundActive;
      try {
        // A redelivery that is already in the foreground returns without acting. Otherwise it must
        // still call startForeground, as a service started with startForegroundService is required
        // to, and startForegroundFromExtras then demotes at once.
        int result = redeliveryFromPreviousRun
            ? wasPromoted ? START_NOT_STICKY : startForegroundFromExtras(intent)
            : handleStart(intent, flags, startId, recoveryStart, requestId, pendingStart);
        startFailed = false;
        // After a promotion, fresh starts record their start id as satisfied. The deferred denial
        // and the owned pending starts are cleared, and arming is attempted only for fresh starts.
        if (promoted) {
          if (!isStop && !redeliveryFromPreviousRun) recordSatisfiedStartId(startId);
          clearDeferredDenial();
          if (!isStop && !redeliveryFromPreviousRun) armDiagnosticPromotion(pendingStart);
        }
        // A redelivery that promoted and then demoted, with no run or pending start left, installs
        // a token so the posted handler stops the service.
        if (redeliveryFromPreviousRun && promoted && !foregroundActive && runToken == null
            && pendingStarts.isEmpty() && pendingToken == null) pendingToken = new Object();
        if (!isStop) postPendingEvents();
        return result;
      } catch (RuntimeException exception) {
        // If promotion happened before the exception, the command still counts as satisfied.
        // Otherwise startFailed blocks later stop paths until the next command succeeds.
        boolean redelivered = promoted;
        startFailed = !redelivered;
        if (redelivered) {
          if (!isStop && !redeliveryFromPreviousRun) recordSatisfiedStartId(startId);
          clearDeferredDenial();
        }
        throw exception;
      }
    }
  }

  /**
   * Adds the id only while this instance still owns a live, promoted, undemoted run from the
   * current epoch and the id is still the latest command.
   */
  private void recordSatisfiedStartId(int startId) {
    synchronized (stateLock) {
      ActiveRun run = activeRun;
      if (activeService == this && createdService == this && run != null
          && !run.demotionInProgress && !run.released && foregroundActive && promoted
          && lastStartId == startId && run.generation == runEpoch) {
        run.satisfiedStartIds.add(startId);
        run.satisfiedStartId = startId;
      }
    }
  }

  /**
   * Demotes after a framework timeout and stops the service when the run is unchanged. Without a
   * precise type, as with the one-argument onTimeout, shortService is assumed. Example: if
   * foregroundType is DATA_SYNC and the requested type is SHORT_SERVICE, the bitwise AND is 0 and
   * the timeout is ignored.
   */
  private void handleTimeout(int startId, int fgsType, boolean preciseTypeUnavailable) {
    ActiveRun expectedRun;
    Object taskToken;
    boolean eligibleForDemotion;
    int expectedStartId;
    RuntimeException failure = null;
    String demotionResult = "failed";
    String stopResult = "deferred";
    Bundle bundle;
    ForegroundPromotionLedger.Authority authority;
    synchronized (commandLock) {
      taskToken = pendingToken;
      synchronized (stateLock) {
        expectedRun = activeRun;
        int requestedType = preciseTypeUnavailable
            ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
            : fgsType;
        // Timeouts are ignored for start ids older than the current run and for runs already
        // released or demoted by the alarm path.
        if (activeService != this || createdService != this || expectedRun == null
            || expectedRun.demotionInProgress && !expectedRun.demoted || expectedRun.released
            || !foregroundActive || requiredStartId != 0 && startId < requiredStartId
            || requestedType <= 0 || foregroundType <= 0 || (requestedType & foregroundType) == 0) return;
        // A stop is allowed only for runs not flagged diagnosticArmed, for an id not handled
        // before, and for an id satisfied in this run. Demotion itself happens in every case that
        // passed the checks above.
        eligibleForDemotion = !expectedRun.diagnosticArmed
            && !handledStartIds.contains(startId)
            && expectedRun.satisfiedStartIds.contains(startId);
        expectedStartId = expectedRun.satisfiedStartId;
        // Copied because releaseRun's resetState clears currentBundle before the queued event
        // reads it.
        bundle = currentBundle == null ? null : new Bundle(currentBundle);
        handledStartIds.add(startId);
        expectedRun.demotionInProgress = true;
        expectedRun.demoted = false;
        // The authority is detached under the lock but released only after both locks are dropped.
        authority = takePromotionAuthority();
      }
      try {
        // demotionResult "returned" means only that the call returned without throwing.
        stopForegroundCompat();
        demotionResult = "returned";
        stopForegroundIfCurrent(expectedRun);
      } catch (RuntimeException exception) {
        failure = exception;
      }
      // The conditional stop requires that nothing moved during demotion: same run and
      // generations, same token, no pending starts, the latest start id being the satisfied one,
      // and no failed or already initiated stop.
      if (eligibleForDemotion && isCurrentRun(expectedRun) && expectedRun.generation == runEpoch
          && expectedRun.generation == generation
          && taskToken == pendingToken && pendingStarts.isEmpty() && lastStartId == expectedStartId
          && expectedStartId != 0 && !startFailed && !stopInitiated) {
        stopResult = "failed";
        try {
          // stopSelfResult stops only when the id is the most recent start id. The snapshot taken
          // before the call confirms that no command slipped in between.
          RunSnapshot snapshot = captureSnapshot();
          boolean accepted = stopSelfResult(expectedStartId);
          stopResult = accepted ? "accepted" : "refused";
          if (accepted && isCurrentRun(expectedRun) && matchesSnapshot(snapshot)) {
            stopInitiated = true;
            stopForegroundIfCurrent(expectedRun);
          }
        } catch (RuntimeException exception) {
          if (failure == null) failure = exception;
          else if (failure != exception) failure.addSuppressed(exception);
        }
      }
    }
    // Released outside both locks so ledger code runs without them.
    if (authority != null) {
      ForegroundPromotionLedger.release(authority);
    }
    Bundle timeoutBundle = bundle;
    // expectedRun cannot be null here, because the early return rejects a null run.
    String diagnostic = "Foreground timeout (startId="
        + startId
        + ", type="
        + fgsType
        + ", runGeneration="
        + expectedRun.generation
        + ", demotion="
        + demotionResult
        + ", stop="
        + stopResult
        + ").";
    RuntimeException failureCopy = failure;
    // The callback posts event type 9 with startId and fgsType extras, then logs. Publication
    // failures are logged and attached as suppressed to the timeout failure, if there is one.
    List<Runnable> callbacks = deferredActions.get();
    if (callbacks == null) {
      callbacks = new ArrayList<>();
      deferredActions.set(callbacks);
    }
    callbacks.add(() -> {
      if (timeoutBundle != null) {
        try {
          NotificationModel model = NotificationModel.fromBundle(timeoutBundle);
          Bundle extras = new Bundle();
          extras.putInt("startId", startId);
          extras.putInt("fgsType", fgsType);
          EventBus.post(new NotificationEvent(9, model, extras));
        } catch (RuntimeException exception) {
          if (failureCopy != null && failureCopy != exception) failureCopy.addSuppressed(exception);
          Logger.w(TAG, "Timeout event publication failed", exception);
        }
      }
      try {
        if (failureCopy == null) Logger.e(TAG, diagnostic);
        else Logger.e(TAG, diagnostic, failureCopy);
      } catch (RuntimeException exception) {
        if (failureCopy != null && failureCopy != exception) failureCopy.addSuppressed(exception);
        Logger.w(TAG, "Timeout diagnostic publication failed", exception);
      }
    });
    // handleTimeout is entered without locks, so the queued callback runs here, before a stored
    // failure is rethrown.
    drainDeferredActions();
    if (failure != null) throw failure;
  }

  /**
   * Marks a start consumed. It is idempotent through the detached and cancelled flags. The token
   * is cleared only if it is the one captured at request time. Callers hold commandLock.
   */
  private static void cancelStart(PendingStart pending) {
    if (pending.detached || pending.cancelled) return;
    pending.cancelled = true;
    ForegroundService service = activeService;
    if (service != null) service.deferredDenial = null;
    if (pendingToken == pending.token) pendingToken = null;
  }

  /**
   * On API 35+, recovery is allowed only for a tracked START that this command consumed and that
   * is still mapped, with generation, epoch and start id unchanged and the service idle.
   * handleStart evaluates it before and again after startForeground.
   */
  private boolean canRecoverStart(Intent intent, String requestId, PendingStart pending,
      long startGeneration, long epoch, int startId) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
        && "app.miraren.core.ForegroundService.START".equals(intent.getAction()) && isUuid(requestId)
        && pending != null && pendingStarts.get(requestId) == pending && pending.owner == this
        && pending.cancelled && !pending.detached
        && pending.startGeneration == epoch && generation == startGeneration
        && runEpoch == epoch && lastStartId == startId && !stopInitiated && isIdle();
  }

  /**
   * Creates the silent, badge-less, minimum-importance channel only when none exists under that
   * id, so an existing channel keeps its settings.
   */
  private void ensureChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null
          && manager.getNotificationChannel("miraren_fg_default") == null) {
        NotificationChannel channel =
            NotificationChannels.create("miraren_fg_default", "Foreground Service", NotificationManager.IMPORTANCE_MIN);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
      }
    }
  }

  /**
   * Taken under stateLock so that every field is read consistently.
   */
  private RunSnapshot captureSnapshot() {
    synchronized (stateLock) {
      return new RunSnapshot(this);
    }
  }

  /**
   * Also requires an empty pendingStarts, so a start registered after the snapshot blocks the stop
   * that follows.
   */
  private boolean matchesSnapshot(RunSnapshot snapshot) {
    synchronized (stateLock) {
      return activeService == this
          && createdService == snapshot.service
          && activeRun == snapshot.run
          && generation == snapshot.generation
          && runEpoch == snapshot.runEpoch
          && lastStartId == snapshot.startId
          && pendingToken == snapshot.token
          && pendingStarts.isEmpty();
    }
  }

  private boolean isCurrentRun(ActiveRun run) {
    synchronized (stateLock) {
      return activeService == this && createdService == this && activeRun == run;
    }
  }

  /**
   * Idle means no foreground state, no run token, no required start id, and the static
   * notification fields at their reset defaults. It reads without locking, so callers hold
   * commandLock.
   */
  private boolean isIdle() {
    return activeService == this && createdService == this && !notificationShown
        && !foregroundActive && !promoted && runToken == null && requiredStartId == 0
        && currentNotificationId == null
        && foregroundType == -1 && currentBundle == null
        && currentNotification == null && currentStartId == 0;
  }

  /**
   * Both branches remove the notification together with the foreground state.
   */
  private void stopForegroundCompat() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      stopForeground(STOP_FOREGROUND_REMOVE);
    } else {
      stopForeground(true);
    }
  }

  /**
   * Clears foreground state and releases the run only if the captured run is still current.
   */
  private void stopForegroundIfCurrent(ActiveRun run) {
    synchronized (stateLock) {
      if (isCurrentRun(run)) {
        foregroundActive = false;
        releaseRun();
      }
    }
  }

  /**
   * Demotes unconditionally but clears foregroundActive only if the run did not change. The run
   * itself is kept.
   */
  private void stopForegroundAndClear() {
    ActiveRun expectedRun = activeRun;
    stopForegroundCompat();
    if (activeService == this && createdService == this && activeRun == expectedRun) foregroundActive = false;
  }

  /**
   * Returns the first of four types fully present in the mask, in the listed order, or else the
   * mask unchanged. Example: DATA_SYNC | MEDIA_PLAYBACK returns DATA_SYNC, because it is checked
   * before MEDIA_PLAYBACK.
   */
  private static int normalizeDefensiveType(int type) {
    int[] knownTypes =
        new int[] {
          ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING
        };
    for (int knownType : knownTypes) {
      if (hasFlag(type, knownType)) return knownType;
    }
    return type;
  }

  /**
   * NONE and MANIFEST are not concrete types that startForeground can be given.
   */
  private static boolean isValidForegroundType(int type) {
    return type != ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE
        && type != ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST;
  }

  private static boolean hasFlag(int flags, int flag) {
    return (flags & flag) == flag;
  }

  /**
   * Returns NONE when the component cannot be found.
   */
  private int readForegroundServiceType() {
    try {
      ComponentName componentName = new ComponentName(this, ForegroundService.class);
      ServiceInfo serviceInfo =
          getPackageManager()
              .getServiceInfo(componentName, PackageManager.GET_META_DATA);
      return serviceInfo.getForegroundServiceType();
    } catch (PackageManager.NameNotFoundException exception) {
      return ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE;
    }
  }

  /**
   * Meets the startForeground obligation with a placeholder notification and demotes at once. It
   * runs at most once per instance. On API 34+ a missing manifest type throws. A SecurityException
   * is logged and swallowed, a start-not-allowed failure is swallowed only when rejectNotAllowed
   * is set, and any other failure is rethrown wrapped.
   */
  private void startDefensiveForeground(boolean rejectNotAllowed) {
    if (notificationShown) return;

    int declaredType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        ? readForegroundServiceType()
        : ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        && !isValidForegroundType(declaredType)) {
      String notSetUpMessage =
          "react-native-notify-kit: ForegroundService cannot start \u2014 no foregroundServiceType declared in AndroidManifest.xml on API 34+. See https://docs.example/react-native-notify-kit#foreground-service-setup-android-14";
      Logger.e(TAG, notSetUpMessage);
      throw new RuntimeException(notSetUpMessage);
    }

    ensureChannel();

    // Placeholder using a stock system icon on the default channel.
    Notification notification =
        new NotificationCompat.Builder(this, "miraren_fg_default")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .build();

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        // Fixed notification id for the placeholder, with the manifest mask narrowed to one type.
        startForeground(
            0x7ffffffe, notification, normalizeDefensiveType(declaredType));
      } else {
        startForeground(0x7ffffffe, notification);
      }
    } catch (SecurityException exception) {
      Logger.w(
          TAG,
          "Defensive startForeground() was denied by Android while stopping the service; continuing with stopSelf() to avoid a fatal app crash.",
          exception);
      return;
    } catch (Exception exception) {
      if (rejectNotAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
          && ForegroundStartExceptions.isStartNotAllowed(exception)) {
        Logger.w(
            TAG,
            "Defensive startForeground() was not allowed by Android while stopping; continuing with stopSelf().",
            exception);
        return;
      }
      String defensiveErrorMessage =
          "react-native-notify-kit: defensive startForeground() failed. This indicates an inconsistent service state and the process cannot recover.";
      Logger.e(TAG, defensiveErrorMessage, exception);
      throw new RuntimeException(defensiveErrorMessage, exception);
    }

    // Marked promoted so dispatchStartCommand counts the command as satisfied, then demoted
    // immediately.
    notificationShown = true;
    foregroundActive = true;
    promoted = true;
    stopForegroundAndClear();
  }

  /**
   * Redelivery path: promotes with the intent's notification so the framework requirement is met,
   * then demotes. Missing extras or a missing notification or bundle do nothing.
   */
  private int startForegroundFromExtras(Intent intent) {
    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      return START_NOT_STICKY;
    }

    Notification notification =
        BundleUtils.getParcelable(bundle, "notification", Notification.class);
    Bundle notificationBundle = bundle.getBundle("notificationBundle");

    if (notification != null && notificationBundle != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        NotificationModel notificationModel =
            NotificationModel.fromBundle(notificationBundle);
        // -1 means no explicit type, in which case the manifest type is used.
        int explicitForegroundServiceType =
            notificationModel.getAndroid().getForegroundServiceType();
        int requiredForegroundServiceType =
            explicitForegroundServiceType == -1
                ? ForegroundService.resolveForegroundServiceType()
                : explicitForegroundServiceType;
        // On API 34+, NONE cannot be passed to startForeground, so the placeholder path takes
        // over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            && requiredForegroundServiceType
                == ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
          startDefensiveForeground(false);
          return START_NOT_STICKY;
        }
        startForeground(
            bundle.getInt("hashCode"), notification, requiredForegroundServiceType);
      } else {
        startForeground(bundle.getInt("hashCode"), notification);
      }
      notificationShown = true;
      foregroundActive = true;
      promoted = true;
      stopForegroundAndClear();
    }

    return START_NOT_STICKY;
  }

  /**
   * Handles stop, notification update and fresh promotion. Framework calls and event queueing
   * happen under commandLock, which the caller holds.
   */
  private int handleStart(Intent intent, int flags, int startId,
      boolean deferredRecovery, String requestId, PendingStart pendingStart) {
    android.os.Trace.beginSection("miraren:ForegroundService.onStartCommand");
    try {
      if (intent == null
          || "app.miraren.core.ForegroundService.STOP".equals(intent.getAction())) {
        // A stop must promote first, because the service may have been started with
        // startForegroundService. The run is marked stopped only if the snapshot matches both
        // before and after stopSelfResult.
        RunSnapshot snapshot = captureSnapshot();
        startDefensiveForeground(true);
        if (matchesSnapshot(snapshot) && stopSelfResult(snapshot.startId)
            && matchesSnapshot(snapshot)) {
          stopInitiated = true;
          foregroundActive = false;
          releaseRun();
        }
        return START_STICKY_COMPATIBILITY;
      }

      Bundle bundle = intent.getExtras();
      if (bundle == null) {
        return START_NOT_STICKY;
      }

      // hashCode serves as the notification id for startForeground.
      int notificationId = bundle.getInt("hashCode");
      Notification notification =
          BundleUtils.getParcelable(bundle, "notification", Notification.class);
      Bundle notificationBundle = bundle.getBundle("notificationBundle");

      if (notification == null || notificationBundle == null) {
        return START_NOT_STICKY;
      }

      NotificationModel notificationModel = NotificationModel.fromBundle(notificationBundle);
      String newNotificationId = notificationModel.getId();
      Object event = null;
      RuntimeException startFailure = null;
      boolean recoverStart = false;
      boolean aborted = false;
      int resolvedFgsType = -1;

      // If a notification of this epoch is showing and no demotion is under way, it is updated or
      // a different id is rejected. Otherwise a fresh promotion starts.
      synchronized (stateLock) {
        ActiveRun currentRun = activeRun;
        if (currentNotificationId != null && activeRunEpoch == runEpoch
            && (currentRun == null || !currentRun.demotionInProgress)) {
          if (currentNotificationId.equals(newNotificationId)) {
            // Same notification: update it in place, restarting foreground only when needed.
            ActiveRun expectedRun = activeRun;
            long expectedGeneration = generation;
            // Below API 31 startForeground is always called again. On 31+ it is called only when
            // the type changes, and otherwise the notification is just re-posted.
            boolean restartForeground = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
            int updatedType = foregroundType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              int requestedType = notificationModel.getAndroid().getForegroundServiceType();
              if (requestedType == -1) {
                requestedType = resolveForegroundServiceType();
              }
              // On API 34+ a resolved NONE keeps the current type instead of failing.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                  && requestedType == ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
                Logger.e(TAG,
                    "Resolved foreground service type is NONE on API 34+; skipping type change.");
              } else if (requestedType != foregroundType) {
                updatedType = requestedType;
                restartForeground = true;
              }
            }
            if (restartForeground) {
              android.os.Trace.beginSection("miraren:startForeground");
              try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  // currentStartId is the notification id the run was promoted with, so the same
                  // notification slot is replaced.
                  startForeground(currentStartId, notification, updatedType);
                } else {
                  startForeground(currentStartId, notification);
                }
              } finally {
                android.os.Trace.endSection();
              }
            } else {
              NotificationManagerCompat.from(ApplicationContextHolder.get())
                  .notify(currentStartId, notification);
            }
            // If the framework call overlapped a change of run, epoch, generation or command,
            // nothing is recorded.
            if (!isCurrentRun(expectedRun) || expectedRun == null
                || expectedRun.demotionInProgress || expectedRun.released
                || lastStartId != startId || runEpoch != expectedRun.generation
                || generation != expectedGeneration) {
              return START_NOT_STICKY;
            }
            if (restartForeground) {
              notificationShown = true;
              foregroundActive = true;
              promoted = true;
              // A restart replaces the ActiveRun. If state moved during that, the update is
              // dropped.
              if (!rearmRun()) return START_NOT_STICKY;
            }
            foregroundType = updatedType;
            currentNotification = notification;
            currentBundle = notificationBundle;
          } else {
            // A different notification id while a run is active posts event type 8 and does not
            // promote.
            event = new NotificationEvent(8, notificationModel);
          }
        } else {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int explicitForegroundServiceType =
                notificationModel.getAndroid().getForegroundServiceType();
            int requiredForegroundServiceType =
                explicitForegroundServiceType == -1
                    ? ForegroundService.resolveForegroundServiceType()
                    : explicitForegroundServiceType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && requiredForegroundServiceType
                    == ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
              Logger.e(TAG,
                  "Resolved foreground service type is NONE on API 34+; aborting startForeground to avoid InvalidForegroundServiceTypeException.");
              aborted = true;
            } else {
              // Traced recovery is a redelivered tracked START that arrives while the service is
              // idle.
              boolean tracedRecoverStart = deferredRecovery && isIdle();
              long recoveryEpoch = generation;
              long recoveryRunEpoch = runEpoch;
              boolean plannedRecovery = canRecoverStart(
                  intent, requestId, pendingStart, recoveryEpoch, recoveryRunEpoch, startId);
              android.os.Trace.beginSection("miraren:startForeground");
              try {
                startForeground(notificationId, notification,
                    requiredForegroundServiceType);
              } catch (RuntimeException activityFailure) {
                recoverStart = plannedRecovery && canRecoverStart(
                    intent, requestId, pendingStart, recoveryEpoch, recoveryRunEpoch, startId);
                // Rethrown unless a recovery case applies, the API is 31+ and the exception class
                // is exactly ForegroundTimeoutExceptions.timeoutClass(). Otherwise the failure is
                // deferred to a denial.
                if (!recoverStart && (!tracedRecoverStart || !isIdle())
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || activityFailure.getClass() != ForegroundTimeoutExceptions.timeoutClass()) {
                  throw activityFailure;
                }
                startFailure = activityFailure;
                resolvedFgsType = requiredForegroundServiceType;
              } finally {
                android.os.Trace.endSection();
              }
              if (startFailure == null) {
                notificationShown = true;
                foregroundActive = true;
                promoted = true;
                foregroundType = requiredForegroundServiceType;
              }
            }
          } else {
            android.os.Trace.beginSection("miraren:startForeground");
            try {
              startForeground(notificationId, notification);
            } finally {
              android.os.Trace.endSection();
            }

            notificationShown = true;
            foregroundActive = true;
            promoted = true;
          }
          // A successful promotion installs a new ActiveRun, the notification state,
          // requiredStartId and a new token. The event's callback ignores its arguments and, on
          // any completion, stops the run only while that token and epoch still match.
          if (!aborted && startFailure == null) {
            if (!rearmRun()) return START_NOT_STICKY;
            // This link lets armDiagnosticPromotion confirm the run it is arming is the one this
            // start created.
            if (pendingStart != null && pendingStart.diagnosticPolicy != null)
              pendingStart.run = activeRun;

            currentNotificationId = newNotificationId;
            currentBundle = notificationBundle;
            currentNotification = notification;
            currentStartId = notificationId;

            final long postEpoch = activeRunEpoch = runEpoch;
            requiredStartId = lastStartId;
            final Object postToken = runToken = new Object();
            MethodCallResult<Void> callback =
                (exception, result) -> postStopIfCurrentRun(postToken, postEpoch);
            event = new ForegroundServiceEvent(notificationModel, callback);
          }
        }
      }

      // A recovered start is detached and removed so no later command can consume it. The denial
      // is stored, then processed right away. Callbacks queued while commandLock is held wait for
      // the drain in onStartCommand.
      if (startFailure != null) {
        if (recoverStart) {
          pendingStart.detached = true;
          pendingStarts.remove(requestId, pendingStart);
        }
        DeferredDenial denial = deferredDenial =
            new DeferredDenial(
                generation,
                runEpoch,
                startId,
                flags,
                startFailure,
                recoverStart ? requestId : null,
                newNotificationId,
                resolvedFgsType);
        handleDeferredDenial(denial);
        return START_NOT_STICKY;
      }
      // A start aborted by a NONE type still has to meet the startForeground obligation, so the
      // placeholder is shown and removed.
      if (aborted) {
        startDefensiveForeground(false);
        return START_NOT_STICKY;
      }
      if (event != null) {
        // Queued while commandLock is held, and posted by the drain in onStartCommand.
        Object queuedEvent = event;
        List<Runnable> callbacks = deferredActions.get();
        if (callbacks == null) {
          callbacks = new ArrayList<>();
          deferredActions.set(callbacks);
        }
        callbacks.add(() -> EventBus.post(queuedEvent));
      }
      return START_NOT_STICKY;
    } finally {
      android.os.Trace.endSection();
    }
  }

  /**
   * Demotes and releases the run only if the token, generation and live run are unchanged. It does
   * not call stopSelf.
   */
  private void stopIfCurrentRun(Object expectedToken, long expectedGeneration) {
    try {
      synchronized (commandLock) {
        ActiveRun expectedRun = activeRun;
        if (activeService != this || runToken != expectedToken
            || generation != expectedGeneration || expectedRun == null
            || expectedRun.demotionInProgress || expectedRun.released) return;
        stopForegroundAndClear();
        if (activeService == this && activeRun == expectedRun && runToken == expectedToken) {
          releaseRun();
        }
      }
    } finally {
      drainDeferredActions();
    }
  }

  private void postStopIfCurrentRun(Object expectedToken, long expectedGeneration) {
    Runnable stopRunnable =
        () -> stopIfCurrentRun(expectedToken, expectedGeneration);
    // Runs inline on the main thread, otherwise posts to the main looper.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      stopRunnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(stopRunnable);
    }
  }

  private void handleDeferredDenial(DeferredDenial denial) {
    try {
      processDeferredDenial(denial);
    } finally {
      drainDeferredActions();
    }
  }

  /**
   * Drops the denial if it was superseded, if the service is no longer idle with the same
   * generation, epoch and start id, or if a stop already began. The stop is attempted only when no
   * starts are pending. Otherwise the denial stays for a later postPendingEvents.
   */
  private void processDeferredDenial(DeferredDenial denial) {
    synchronized (commandLock) {
      if (deferredDenial != denial) return;
      String stopResult = "deferred";
      synchronized (stateLock) {
        if (!(isIdle() && generation == denial.generation && runEpoch == denial.runEpoch
            && lastStartId == denial.startId) || stopInitiated) {
          deferredDenial = null;
          return;
        }
      }

      try {
        if (pendingStarts.isEmpty()) {
          RunSnapshot snapshot = captureSnapshot();
          deferredDenial = null;
          stopResult = "failed";
          boolean accepted = stopSelfResult(denial.startId);
          stopResult = accepted ? "accepted" : "refused";
          synchronized (stateLock) {
            if (accepted && matchesSnapshot(snapshot) && isIdle()) stopInitiated = true;
          }
        }
      } finally {
          // The finally block logs every path that passed the checks. With a request id, the
          // message gains the id, notification id, API level, type and generations. stop is
          // "deferred", "failed", "accepted" or "refused".
          Logger.w(TAG,
            (denial.requestId == null
              ? "Framework redelivered START promotion denied (startId="
              : "Tracked START PROMOTION_DENIED (cause=UNKNOWN, requestId="
              + denial.requestId + ", notificationId=" + denial.notificationId
              + ", api=" + Build.VERSION.SDK_INT + ", type=" + denial.type
              + ", generation=" + denial.generation + ", runGeneration="
              + denial.runEpoch + ", startId=") + denial.startId
              + ", flags=" + denial.flags + ", stop=" + stopResult + ").",
            denial.cause);
      }
    }
  }

  /**
   * Callers hold commandLock, and the posted handlers take the locks again later, on the main
   * thread.
   */
  private static void postPendingEvents() {
    ForegroundService service = activeService;
    Object token = pendingToken;
    if (service != null && token != null) {
      new Handler(Looper.getMainLooper()).post(
          () -> service.handlePendingToken(token));
    }
    // The denial is re-posted only once no starts are pending, matching processDeferredDenial's
    // own requirement.
    if (service != null && service.deferredDenial != null && pendingStarts.isEmpty()) {
      DeferredDenial denial = service.deferredDenial;
      new Handler(Looper.getMainLooper()).post(
          () -> service.handleDeferredDenial(denial));
    }
  }

  private void handlePendingToken(Object token) {
    try {
      deliverPendingStop(token);
    } finally {
      drainDeferredActions();
    }
  }

  /**
   * The token is consumed before stopping. If the stop is refused and the snapshot still matches,
   * the token is restored so a later delivery can retry.
   */
  private void deliverPendingStop(Object token) {
    synchronized (commandLock) {
      if (activeService != this || pendingToken != token || !pendingStarts.isEmpty()
          || lastStartId == 0 || stopInitiated || startFailed) return;

      pendingToken = null;
      RunSnapshot snapshot = captureSnapshot();
      boolean accepted = false;
      try {
        accepted = stopSelfResult(snapshot.startId);
        if (accepted && matchesSnapshot(snapshot)) {
          stopInitiated = true;
          foregroundActive = false;
          releaseRun();
        }
      } finally {
        if (!accepted && matchesSnapshot(snapshot)) pendingToken = token;
      }
    }
  }

  private void releasePromotion() {
    ForegroundPromotionLedger.Authority authority = takePromotionAuthority();
    if (authority != null) {
      ForegroundPromotionLedger.release(authority);
    }
  }

  /**
   * Detaches and disarms the authority. The caller decides when to release it, which may be after
   * the locks are dropped.
   */
  private ForegroundPromotionLedger.Authority takePromotionAuthority() {
    ForegroundPromotionLedger.Authority authority = promotionAuthority;
    promotionAuthority = null;
    if (authority != null) {
      authority.armed = false;
    }
    return authority;
  }

  /**
   * Arms the best-effort stop alarm on API 35+ for a start carrying a policy. Each rejection is
   * recorded in the ledger. lastArmedRunEpoch is set before the stricter checks, so a rejected
   * attempt still uses up the epoch.
   */
  private void armDiagnosticPromotion(PendingStart pendingStart) {
    if (pendingStart == null || pendingStart.diagnosticPolicy == null
        || Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return;
    synchronized (stateLock) {
      ActiveRun expectedRun = activeRun;
      boolean newPromotion = pendingStart.diagnosticPolicy.newRun;
      if ((!newPromotion && lastArmedRunEpoch == runEpoch)
          || pendingStart.run != expectedRun) {
        ForegroundPromotionLedger.record("ARM_REJECTED", null, "no new diagnostic promotion/run");
        return;
      }
      lastArmedRunEpoch = runEpoch;
      if (activeService != this || createdService != this || expectedRun == null
          || expectedRun.demotionInProgress
          || expectedRun.released || !foregroundActive || !promoted
          || expectedRun.generation != runEpoch || generation != runEpoch
          || expectedRun.satisfiedStartId != lastStartId || stopInitiated
          || foregroundType != ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC) {
        ForegroundPromotionLedger.record("ARM_REJECTED", null, "requires current single dataSync epoch");
        return;
      }
      ForegroundPromotionLedger.Authority authority = null;
      Exception failure;
      try {
        // A new-run policy first retires any diagnostic left from an earlier run.
        if (newPromotion) ForegroundPromotionLedger.retireDiagnostic(this);
        authority = new ForegroundPromotionLedger.Authority(
            this, expectedRun, generation, runEpoch, pendingStart.diagnosticPolicy,
            expectedRun.createdAt);
        // Ownership is checked again because the ledger calls above ran in between.
        if (activeService != this || createdService != this || activeRun != expectedRun
            || expectedRun.demotionInProgress || expectedRun.released
            || generation != authority.generation || runEpoch != authority.runEpoch) {
          ForegroundPromotionLedger.release(authority);
          return;
        }
        promotionAuthority = authority;
        // An authority the ledger does not consider armed, or one that is no longer current, is
        // released instead of kept.
        if (!ForegroundPromotionLedger.isArmed(authority) || !isCurrentPromotion(authority)) {
          if (promotionAuthority == authority) promotionAuthority = null;
          ForegroundPromotionLedger.release(authority);
        }
        return;
      } catch (JSONException | RuntimeException exception) {
        failure = exception;
      }
      // Ledger failures release any half-built authority, and the failure text is recorded.
      if (authority != null) {
        if (promotionAuthority == authority) promotionAuthority = null;
        ForegroundPromotionLedger.release(authority);
      }
      ForegroundPromotionLedger.record("ARM_FAILED", authority, failure.toString());
    }
  }

  /**
   * True only for the authority held by the live, promoted, dataSync-typed run of the current
   * epoch whose latest start id was satisfied, with no failed or initiated stop.
   */
  private boolean isCurrentPromotion(ForegroundPromotionLedger.Authority authority) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
        || activeService != this || createdService != this || authority.service != this
        || promotionAuthority != authority
        || !authority.armed || authority.run != activeRun || generation != authority.generation
        || runEpoch != authority.runEpoch || activeRun == null
        || activeRun.generation != authority.runEpoch
        || activeRun.demotionInProgress || activeRun.released || !foregroundActive
        || foregroundType != ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC || !promoted
        || lastStartId == 0 || lastStartId != activeRun.satisfiedStartId
        || startFailed || stopInitiated) return false;
    return true;
  }

  private static void resetState() {
    currentNotificationId = null;
    foregroundType = -1;
    currentBundle = null;
    currentNotification = null;
    currentStartId = 0;
  }

  /**
   * Does nothing unless this is the created instance. The ActiveRun object is kept but marked
   * released, so identity checks still match while released checks fail.
   */
  private void releaseRun() {
    ForegroundPromotionLedger.Authority authority = null;
    synchronized (stateLock) {
      if (createdService != this) return;
      authority = takePromotionAuthority();
      deferredDenial = null;
      resetState();
      runToken = null;
      if (activeRun != null) activeRun.released = true;
    }
    if (authority != null) {
      ForegroundPromotionLedger.release(authority);
    }
  }

  /**
   * Replaces the ActiveRun after retiring any armed authority, and refuses if releasing changed
   * ownership. diagnosticArmed is set when the previous run shared this epoch. Example: the first
   * promotion in epoch 5 gives false, and a type-change restart in epoch 5 gives true.
   */
  private boolean rearmRun() {
    ActiveRun previous = activeRun;
    long expectedGeneration = generation;
    long expectedEpoch = runEpoch;
    int expectedStartId = lastStartId;
    ForegroundPromotionLedger.Authority old = promotionAuthority;
    if (old != null) {
      ForegroundPromotionLedger.record("ARM_RETIRED", old, "promotion epoch replaced; no automatic rearm");
    }
    releasePromotion();
    if (activeService != this || createdService != this || activeRun != previous
        || generation != expectedGeneration || runEpoch != expectedEpoch
        || lastStartId != expectedStartId) {
      return false;
    }
    activeRun =
        new ActiveRun(
            runEpoch,
            previous != null && previous.generation == runEpoch,
            lastStartId);
    return true;
  }

  private void clearDeferredDenial() {
    deferredDenial = null;
    // Also removes every pending start this instance claimed.
    pendingStarts.values().removeIf(this::isOwnedByThis);
  }

  private boolean isOwnedByThis(PendingStart pendingStart) {
    return pendingStart.owner == this;
  }

  private boolean belongsToThis(PendingStart pendingStart) {
    return pendingStart.owner == this;
  }

  /**
   * UUID.fromString accepts shorter forms, so the 36-character length check plus a
   * case-insensitive round trip limit matches to the canonical layout.
   */
  private static boolean isUuid(String requestId) {
    if (requestId == null || requestId.length() != 36) return false;
    try {
      return java.util.UUID.fromString(requestId).toString().equalsIgnoreCase(requestId);
    } catch (IllegalArgumentException exception) {
      return false;
    }
  }

  String getInstanceId() {
    // Created lazily without locking.
    if (instanceId == null) instanceId = java.util.UUID.randomUUID().toString();
    return instanceId;
  }

  @Override
  public void onTimeout(int startId) {
    try {
      // The one-argument variant gives no type, so handleTimeout assumes shortService.
      handleTimeout(startId, -1, true);
    } finally {
      drainDeferredActions();
    }
  }

  @Override
  public void onTimeout(int startId, int fgsType) {
    try {
      handleTimeout(startId, fgsType, false);
    } finally {
      drainDeferredActions();
    }
  }

  /**
   * Re-posts the current notification under its original id when the dismissed id matches and no
   * demotion is under way. Returns false otherwise.
   */
  static boolean resubmitDismissedNotification(String notificationId) {
    try {
      synchronized (commandLock) { synchronized (stateLock) {
        ForegroundService pending = createdService;
        if (currentNotificationId == null
            || pending != null && pending.activeRun != null && pending.activeRun.demotionInProgress
            || !currentNotificationId.equals(notificationId)
            || currentNotification == null) {
          return false;
        }

        Logger.w(TAG, "Submitting dismissed foreground service notification for re-post");
        NotificationManagerCompat.from(ApplicationContextHolder.get())
            .notify(currentStartId, currentNotification);
        return true;
      } }
    } finally {
      drainDeferredActions();
    }
  }

  /**
   * Returns the manifest type. When it is absent or the context is null, the fallback is NONE on
   * API 34+, where callers then refuse to promote, and -1 below.
   */
  private static int resolveForegroundServiceType() {
    try {
      Context context = ApplicationContextHolder.get();
      if (context == null) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            ? ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE
            : -1;
      }
      ComponentName componentName = new ComponentName(context, ForegroundService.class);
      ServiceInfo serviceInfo =
          context
              .getPackageManager()
              .getServiceInfo(componentName, PackageManager.GET_META_DATA);
      if (serviceInfo.getForegroundServiceType()
          != ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
        return serviceInfo.getForegroundServiceType();
      }
    } catch (PackageManager.NameNotFoundException exception) {
      Logger.e(TAG, "ForegroundService not found in manifest", exception);
    }
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        ? ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE
        : -1;
  }

  /**
   * Accessors used to fill RunSnapshot fields. They read without locking, so callers hold
   * stateLock.
   */
  static ActiveRun getActiveRun(ForegroundService service) {
    return service.activeRun;
  }

  static long getGeneration() {
    return generation;
  }

  static long getRunEpoch(ForegroundService service) {
    return service.runEpoch;
  }

  static int getLastStartId(ForegroundService service) {
    return service.lastStartId;
  }

  static ForegroundService getCreatedService() {
    return createdService;
  }

  static Object getPendingToken() {
    return pendingToken;
  }

  /**
   * Invalidates all in-flight work: drops the deferred denial, installs a fresh stop token, bumps
   * generation so pending starts become older, and posts handlers that deliver the stop.
   */
  static void invalidatePendingRuns() {
    synchronized (commandLock) {
      if (activeService == null && pendingStarts.isEmpty()) return;
      ForegroundService service = activeService;
      if (service != null) service.deferredDenial = null;
      pendingToken = new Object();
      generation++;
      if (service != null) service.releasePromotion();
      postPendingEvents();
    }
  }

  /**
   * A policy is created only when a stop-after duration is set, and that requires API 35+. A type
   * of -1 is resolved from the manifest before the ledger builds the policy.
   */
  static void startWithPromotion(
      int id, Notification notification, Bundle bundle) {
    NotificationModel model = NotificationModel.fromBundle(bundle);
    NotificationAndroidModel android = model.getAndroid();
    Long durationMs = android.getForegroundServiceBestEffortStopAfterMs();
    ForegroundPromotionLedger.DiagnosticPolicy policy = null;
    if (durationMs != null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        throw new IllegalArgumentException(
            "notification.android.foregroundServiceBestEffortStopAfterMs requires API 35+");
      }
      int type = android.getForegroundServiceType();
      if (type == -1)
        type = resolveForegroundServiceType();
      policy = ForegroundPromotionLedger.createDiagnosticPolicy(
          ApplicationContextHolder.get(), durationMs, type);
    }
    startForegroundServiceIntent(id, notification, bundle, policy);
  }

  private static void startForegroundServiceIntent(
      int id,
      Notification notification,
      Bundle bundle,
      ForegroundPromotionLedger.DiagnosticPolicy policy) {
    Context context = ApplicationContextHolder.get();
    if (context == null) {
      Logger.e(TAG, "Application context is null; cannot start ForegroundService.");
      return;
    }

    // On API 34+ a start without a declared manifest type is refused up front.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      try {
        ComponentName componentName = new ComponentName(context, ForegroundService.class);
        ServiceInfo serviceInfo =
            context
                .getPackageManager()
                .getServiceInfo(componentName, PackageManager.GET_META_DATA);
        if (serviceInfo.getForegroundServiceType()
            == ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE) {
          Logger.e(TAG, "No foregroundServiceType declared for app.miraren.core.ForegroundService in your AndroidManifest.xml. Android 14+ requires an explicit foregroundServiceType. Add <service android:name=\"app.miraren.core.ForegroundService\" android:foregroundServiceType=\"yourType\" /> to your app manifest. Aborting foreground service start.");
          return;
        }
      } catch (PackageManager.NameNotFoundException exception) {
        Logger.e(TAG, "ForegroundService not found in manifest", exception);
        return;
      }
    }

    Intent serviceIntent = new Intent(context, ForegroundService.class);
    serviceIntent.setAction("app.miraren.core.ForegroundService.START");
    serviceIntent.putExtra("hashCode", id);
    serviceIntent.putExtra("notification", notification);
    serviceIntent.putExtra("notificationBundle", bundle);
    // startLock keeps registration and the framework call together, so requests are handled one at
    // a time.
    synchronized (startLock) {
      ComponentName startedService;
      String requestId = java.util.UUID.randomUUID().toString();
      PendingStart pendingStart;
      serviceIntent.putExtra("miraren.foregroundServiceStartRequestId", requestId);
      synchronized (commandLock) {
        // Asking for a policy while a run is active or pending is allowed only when it matches the
        // armed promotion exactly. The policy is then dropped so nothing is re-armed.
        if (policy != null
            && (!pendingStarts.isEmpty()
                || activeService != null
                    && (activeService.foregroundActive
                        || activeService.runToken != null))) {
          if (!policy.newRun)
            throw new IllegalStateException(
                "Diagnostic arming requires a new quiescent run");
          synchronized (stateLock) {
            ForegroundService active = activeService;
            String requestedId = NotificationModel.fromBundle(bundle).getId();
            boolean identical = pendingStarts.isEmpty()
                && active != null
                && active.promotionAuthority != null
                && active.isCurrentPromotion(active.promotionAuthority)
                && requestedId.equals(currentNotificationId)
                && policy.durationMs == active.promotionAuthority.requestedDurationMs;
            if (!identical)
              throw new IllegalArgumentException("notification.android.foregroundServiceBestEffortStopAfterMs cannot be enabled or changed during an active/pending run; stop and start a new run");
          }
          policy = null;
        }
        // Captures the current generation and stop token. The record is registered before the
        // framework can deliver the command.
        pendingStart = new PendingStart(generation, pendingToken);
        pendingStart.diagnosticPolicy = policy;
        pendingStarts.put(requestId, pendingStart);
        startRequestCount++;
      }
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          startedService = context.startForegroundService(serviceIntent);
        } else {
          startedService = context.startService(serviceIntent);
        }
      } catch (RuntimeException exception) {
        synchronized (commandLock) {
          boolean disallowed = exception instanceof SecurityException
              || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                  && ForegroundStartExceptions.isStartNotAllowed(exception);
          if (!pendingStart.cancelled && disallowed) {
            pendingStarts.remove(requestId);
          }
          postPendingEvents();
        }
        throw exception;
      }
      // A returned component means the service exists, so the record is marked consumed. A null
      // result means nothing was started, so an unconsumed record is removed.
      synchronized (commandLock) {
        if (startedService != null) cancelStart(pendingStart);
        else if (!pendingStart.cancelled) pendingStarts.remove(requestId);
        postPendingEvents();
      }
    }
  }

  /**
   * Routes an alarm intent to the live instance under commandLock, or records a cold delivery when
   * none exists.
   */
  static void deliverLiveIntent(Intent intent) {
    try {
      synchronized (commandLock) {
        ForegroundService service = activeService;
        if (service == null) {
          ForegroundPromotionLedger.record("NO_MATCHING_LIVE_INSTANCE", null, "cold delivery");
          return;
        }
        service.handleAlarmDelivery(intent);
      }
    } finally {
      drainDeferredActions();
    }
  }

  /**
   * Validates the armed authority against the alarm, ignores early deliveries and records late
   * ones. It disarms and demotes, then calls stopSelf if the run is unchanged, and queues event
   * type 10 when the authority allows teardown.
   */
  private void handleAlarmDelivery(Intent intent) {
    ForegroundPromotionLedger.Authority authority;
    long deliveredAt;
    ActiveRun expectedRun;
    RunSnapshot snapshot;
    Bundle eventBundle;
    String demotionResult = "failed";
    String stopResult = "deferred";
    synchronized (stateLock) {
      authority = promotionAuthority;
      if (authority == null || !isCurrentPromotion(authority)
          || !ForegroundPromotionLedger.matchesAlarm(authority, intent)) {
        ForegroundPromotionLedger.record("ALARM_STALE", null, "no matching live authority");
        return;
      }
      ForegroundPromotionLedger.record("ALARM_DELIVERED", authority, "native receiver");
      if (!ForegroundPromotionLedger.hasTeardownAuthority(authority)) {
        if (promotionAuthority == authority) releasePromotion();
        ForegroundPromotionLedger.record("LEDGER_INVALID", authority, "no teardown authority");
        return;
      }
      deliveredAt = SystemClock.elapsedRealtime();
      // Example: deadline 10000 and delivery at 10250 give a recorded delayMs of 250.
      if (deliveredAt < authority.deadlineElapsed) {
        ForegroundPromotionLedger.record("ALARM_EARLY", authority, "no demotion");
        return;
      }
      if (deliveredAt > authority.deadlineElapsed) {
        ForegroundPromotionLedger.record("ALARM_LATE", authority,
            "delayMs=" + (deliveredAt - authority.deadlineElapsed));
      }
      if (!isCurrentPromotion(authority)) {
        ForegroundPromotionLedger.record("ALARM_STALE", authority, "owner changed during validation");
        return;
      }
      expectedRun = activeRun;
      snapshot = captureSnapshot();
      eventBundle = currentBundle == null ? null : new Bundle(currentBundle);
      // Disarmed before leaving the lock, so a repeated delivery finds no authority.
      promotionAuthority = null;
      authority.armed = false;
      expectedRun.demotionInProgress = true;
      expectedRun.demoted = true;
    }

    try {
      // These steps run outside stateLock but still under the commandLock held by
      // deliverLiveIntent.
      ForegroundPromotionLedger.record("DEMOTION_ATTEMPTED", authority,
          "REMOVE notificationId=" + currentNotificationId + " startId=" + snapshot.startId
              + " satisfiedStartId=" + expectedRun.satisfiedStartId + " pendingStarts="
              + pendingStarts.size());
      try {
        stopForegroundCompat();
        demotionResult = "returned";
        ForegroundPromotionLedger.record("DEMOTION_RETURNED", authority, "not an AMS acknowledgement");
        stopForegroundIfCurrent(expectedRun);
      } catch (RuntimeException exception) {
        ForegroundPromotionLedger.record("DEMOTION_FAILED", authority, exception.toString());
      }

      if (isCurrentRun(expectedRun) && expectedRun.generation == runEpoch
          && expectedRun.generation == generation && matchesSnapshot(snapshot)
          && lastStartId == expectedRun.satisfiedStartId
          && lastStartId != 0 && !startFailed && !stopInitiated) {
        stopResult = "failed";
        try {
          boolean accepted = stopSelfResult(snapshot.startId);
          stopResult = accepted ? "accepted" : "refused";
          ForegroundPromotionLedger.record(accepted ? "STOP_ACCEPTED" : "STOP_REFUSED", authority,
              "startId=" + snapshot.startId);
          if (accepted && isCurrentRun(expectedRun) && matchesSnapshot(snapshot)) {
            stopInitiated = true;
            stopForegroundIfCurrent(expectedRun);
          }
        } catch (RuntimeException exception) {
          ForegroundPromotionLedger.record("STOP_FAILED", authority, exception.toString());
        }
      } else {
        ForegroundPromotionLedger.record("STOP_DEFERRED", authority,
            "pending/unknown START or ownership changed");
      }
      ForegroundPromotionLedger.record("NATIVE_FINAL_STATE", authority,
          "sameEpoch=" + isCurrentRun(expectedRun) + " foregroundActive=" + foregroundActive
              + " stopInitiated=" + stopInitiated + " pendingStarts=" + pendingStarts.size());
    } finally {
      // The authority is released however demotion and stop turned out.
      ForegroundPromotionLedger.release(authority);
    }

    // The event carries the requested duration, the deadline, the delivery time and both outcome
    // strings. It runs on the drain in deliverLiveIntent.
    if (authority.teardown && eventBundle != null) {
      Bundle runLimit = new Bundle();
      runLimit.putLong("requestedDurationMs", authority.requestedDurationMs);
      runLimit.putLong("deadlineElapsed", authority.deadlineElapsed);
      runLimit.putLong("deliveredElapsed", deliveredAt);
      runLimit.putString("demotion", demotionResult);
      runLimit.putString("conditionalStop", stopResult);
      Bundle model = eventBundle;
      List<Runnable> callbacks = deferredActions.get();
      if (callbacks == null) {
        callbacks = new ArrayList<>();
        deferredActions.set(callbacks);
      }
      callbacks.add(() -> {
        try {
          Bundle data = new Bundle();
          data.putBundle("foregroundServiceRunLimit", runLimit);
          EventBus.post(new NotificationEvent(10, NotificationModel.fromBundle(model), data));
        } catch (RuntimeException exception) {
          ForegroundPromotionLedger.record("EVENT_FAILED", authority, exception.toString());
        }
      });
    }
  }

  private static void drainDeferredActions() {
    // While a lock is held the queue is left untouched, so a drain later on the same thread runs
    // it.
    if (Thread.holdsLock(commandLock) || Thread.holdsLock(stateLock)) return;
    List<Runnable> actions = deferredActions.get();
    if (actions == null) return;
    deferredActions.remove();
    for (Runnable action : actions) action.run();
  }
}
