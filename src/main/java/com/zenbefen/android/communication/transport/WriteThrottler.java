/*
 * Limits how often writes to one pin reach the transport. tryThrottleWrite either lets a write
 * through now and stamps its time, or holds it as that pin's pending write, and a newer write
 * replaces the held one, so only the latest value is sent. A self-reposting check task on the
 * transport's handler flushes held writes through queueAction once their interval has passed, and
 * it stops when nothing is held.
 */
package com.zenbefen.android.communication.transport;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.WriteFrequencyWidget;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public final class WriteThrottler {

    private final ConcurrentHashMap<ActionKey, PendingWrite> pendingWrites = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<ActionKey, Long> lastWriteTimes = new ConcurrentHashMap<>();

    private final BaseTransport transport;
    private final WeakHandler handler;
    private boolean scheduled = false;

    public WriteThrottler(BaseTransport transport, WeakHandler handler) {
        this.handler = handler;
        this.transport = transport;
    }

    /**
     * Returns true when the write is held and the caller must not send it, false when the caller
     * should send it now. At 500 ms a write at 0 passes and one at 200 is held. The first check at
     * 300 finds 300 < 500 and reposts after 250, so at 550 the write is queued and stamped.
     */
    public boolean tryThrottleWrite(WriteValueAction action, WriteFrequencyWidget widget) {
        ActionKey key = new ActionKey(action);

        // An immediate write drops any held write for its pin and restarts the interval; the check
        // task is cancelled if nothing else is held.
        if (action.isImmediate()) {
            pendingWrites.remove(key);
            lastWriteTimes.put(key, System.currentTimeMillis());
            if (pendingWrites.size() == 0 && scheduled) {
                handler.removeCallbacks(checkTask);
                scheduled = false;
            }
            return false;
        }

        PendingWrite pending = pendingWrites.get(key);
        int freq = widget.getFrequency();

        if (pending != null) {
            // The held entry keeps the frequency it had when first held; only its action changes.
            pending.action = action;
            pendingWrites.put(key, pending);

            if (!scheduled) {
                handler.postDelayed(checkTask, 100L);
                scheduled = true;
            }
            return true;
        } else {
            Long lastTime = lastWriteTimes.get(key);
            if (lastTime != null && System.currentTimeMillis() - lastTime <= freq) {
                pendingWrites.put(key, new PendingWrite(action, freq));

                if (!scheduled) {
                    handler.postDelayed(checkTask, 100L);
                    scheduled = true;
                }
                return true;
            } else {
                lastWriteTimes.put(key, System.currentTimeMillis());
                return false;
            }
        }
    }

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (pendingWrites.size() > 0) {
                int loopDelay = 1000;
                for (Enumeration<ActionKey> keys = pendingWrites.keys(); keys.hasMoreElements();) {
                    ActionKey key = keys.nextElement();
                    PendingWrite pending = pendingWrites.get(key);
                    Long lastTime = lastWriteTimes.get(key);

                    loopDelay = Math.min(loopDelay, pending.frequency);

                    if (lastTime == null || System.currentTimeMillis() - lastTime >= pending.frequency) {
                        pendingWrites.remove(key);
                        lastWriteTimes.put(key, System.currentTimeMillis());
                        transport.queueAction(pending.action);
                    }
                }
                // The repost delay is half the smallest held frequency, capped at 1000: frequency
                // 300 rechecks every 150 ms, and 2000 every 500 ms.
                handler.postDelayed(this, loopDelay / 2);
            } else {
                scheduled = false;
            }
        }
    };

    public void reset() {
        handler.removeCallbacks(checkTask);
        scheduled = false;
        lastWriteTimes.clear();
    }

    private static class PendingWrite {
        WriteValueAction action;
        int frequency;

        PendingWrite(WriteValueAction action, int frequency) {
            this.action = action;
            this.frequency = frequency;
        }
    }
}
