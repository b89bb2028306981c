/*
 * Holds, for one event, two groups of event sets: one called on the thread that triggers the event
 * and one called on the main thread. add and addInMainThread bind each set to the state handler
 * and the triggered-event set before storing it. callAll runs eventCall on every synchronous set,
 * then queues a main-thread pass unless one is already pending. Each group has its own read-write
 * lock, so adding a set waits until any iteration over that group has finished.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.CallSet;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EventCaller {
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();
    private CallSet<EventSetInterface> objects;
    private CallSet<EventSetInterface> mainThreadObjects;
    private final ReadWriteLock readWriteMainThreadLock = new ReentrantReadWriteLock();
    private final Lock readMainThreadLock = readWriteMainThreadLock.readLock();
    private final Lock writeMainThreadLock = readWriteMainThreadLock.writeLock();
    protected EventCall eventCall;

    /**
     * True from the moment a main-thread pass is queued until that pass starts; for example, three
     * callAll calls before the main thread runs produce a single pass.
     */
    private AtomicBoolean waitForCalled = new AtomicBoolean(false);

    protected StateHandler stateHandler;
    protected HashSet<String> initStates;

    public EventCaller(StateHandler stateHandler, HashSet<String> initStates, EventCall eventCall) {
        this.stateHandler = stateHandler;
        this.eventCall = eventCall;
        this.initStates = initStates;
        objects = new CallSet<EventSetInterface>() {

        };
        mainThreadObjects = new CallSet<EventSetInterface>() {

        };
    }

    public void add(EventSetInterface object) {
        // Bound before it is stored, so no call can reach a set that lacks its handler.
        object.setHandler(stateHandler, initStates);
        writeLock.lock();
        objects.add(object);
        writeLock.unlock();
    }

    public void addInMainThread(EventSetInterface object) {
        object.setHandler(stateHandler, initStates);
        writeMainThreadLock.lock();
        mainThreadObjects.add(object);
        writeMainThreadLock.unlock();
    }

    private ThreadUtils.MainThreadRunnable mainThreadRunnable = new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
            // Cleared before the loop, not after, so a callAll arriving mid-pass queues another
            // pass instead of being dropped.
            waitForCalled.set(false);
            readMainThreadLock.lock();
            for (EventSetInterface object : mainThreadObjects) {
                eventCall.callInMainThread(object);
            }
            readMainThreadLock.unlock();
        }
    };

    public void callAll() {
        readLock.lock();
        for (EventSetInterface object : objects) {
            eventCall.call(object);
        }
        readLock.unlock();
        // Only one main thread dispatch is queued at a time
        if (waitForCalled.compareAndSet(false, true)) {
            ThreadUtils.runOnMainThread(mainThreadRunnable);
        }
    }
}
