/*
 * Routes events, named by id strings, to registered objects through event sets. register maps an
 * object to an event-set class, creates one instance of that class on first use, subscribes it to
 * the EventCaller of each event name it reports, and then adds the object to it. triggerEventCall
 * records the id in the shared initStates set and has that event's EventCaller call every
 * subscribed set. EventCallers are built lazily from the static eventInterfaces map.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.support.annotation.Keep;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * An Event Manager
 * Dispatches events to registered objects through their event sets.
 * Each object is able to register and unregister itself to the dispatcher.
 */
public abstract class ImglyEventDispatcher implements EventHandlerInterface {
    /**
     * Static, so every dispatcher instance looks up the same id-to-EventCall entries.
     */
    public static HashMap<String, EventCall> eventInterfaces = new HashMap<>();
    protected Lock eventAccessorLock = new ReentrantLock();
    // Events are triggered from several threads, so the set is written and read under its lock.
    private HashSet<String> initStates = new HashSet<String>() {
        @Override
        public synchronized boolean add(String eventID) {
            return super.add(eventID);
        }

        @Override
        public synchronized boolean contains(Object eventID) {
            return super.contains(eventID);
        }
    };
    /**
     * One EventCaller per event id, created on first use in getEventCaller and guarded by
     * eventCallerLock.
     */
    private HashMap<String, EventCaller> eventCallerList = new HashMap<>();
    /**
     * One event-set instance per event-set class, shared by all objects that map to that class.
     */
    private HashMap<Class<?>, EventSetInterface> eventAccessors = new HashMap<>();
    private ReadWriteLock eventCallerLock = new ReentrantReadWriteLock();
    private Lock eventCallerReadLock = eventCallerLock.readLock();
    private Lock eventCallerWriteLock = eventCallerLock.writeLock();
    private StateHandler stateHandler;

    @Keep
    public ImglyEventDispatcher() {

    }

    @Keep
    public ImglyEventDispatcher(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    @Override
    public void register(Object object) {
        Class<?> accessorKlass = getEventSetClass(object);

        eventAccessorLock.lock();
        EventSetInterface eventAccessor = eventAccessors.get(accessorKlass);
        // Only the first registration for a class builds its set; a null class, or one whose
        // no-argument constructor can't be called, leaves the object unregistered without an
        // error.
        if (eventAccessor == null) {
            if (accessorKlass == null) {
                eventAccessorLock.unlock();
                return;
            }
            try {
                eventAccessor = (EventSetInterface) accessorKlass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (eventAccessor == null) {
                eventAccessorLock.unlock();
                return;
            }

            String[] syncronEventNames = eventAccessor.getSyncronEventNames();
            String[] mainThreadEventNames = eventAccessor.getMainThreadEventNames();

            // An event without a caller is logged and skipped; the set is still subscribed to the
            // remaining events.
            for (String event : syncronEventNames) {
                EventCaller eventCaller = getEventCaller(event);
                if (eventCaller != null) {
                    eventCaller.add(eventAccessor);
                } else {
                    Log.e("ImglyEventDispatcher", "can't register \"" + event + "\", caller is not available.");
                }
            }
            for (String event : mainThreadEventNames) {
                EventCaller eventCaller = getEventCaller(event);
                if (eventCaller != null) {
                    eventCaller.addInMainThread(eventAccessor);
                } else {
                    Log.e("ImglyEventDispatcher", "can't register \"" + event + "\", caller is not available.");
                }
            }
            // EventCaller.add already binds the set, so this call matters for a set that names no
            // events at all.
            eventAccessor.setHandler(stateHandler, initStates);
            eventAccessors.put(accessorKlass, eventAccessor);
        }
        eventAccessorLock.unlock();

        // Later objects of the same class reuse the cached set, which is already subscribed, so
        // only this add runs for them.
        eventAccessor.add(object);
    }

    @Override
    public void unregister(Object object) {
        Class<?> accessorKlass = getEventSetClass(object);

        eventAccessorLock.lock();
        EventSetInterface eventAccessor = eventAccessors.get(accessorKlass);
        eventAccessorLock.unlock();

        // Only the object leaves the set; the set itself stays cached and subscribed to its
        // events.
        if (eventAccessor != null) {
            eventAccessor.remove(object);
        }
    }

    @Override
    public void triggerEventCall(final String eventID) {
        // Recorded before the callers run, so sets that read initStates during the call find the
        // id; it is kept even when no caller exists.
        initStates.add(eventID);
        EventCaller eventCaller = getEventCaller(eventID);
        if (eventCaller != null) {
            eventCaller.callAll();
        } else {
            Log.e("ImglyEventDispatcher", "can't call \"" + eventID + "\", caller is not available.");
        }
    }

    /**
     * Double-checked lookup: the read lock serves the common hit, and on a miss the map is checked
     * again under the write lock because another thread may have created the caller in between.
     * When no EventCall is found, null is returned and nothing is cached, so a later call tries
     * again.
     */
    private EventCaller getEventCaller(String eventID) {
        EventCaller caller;
        eventCallerReadLock.lock();
        caller = eventCallerList.get(eventID);
        eventCallerReadLock.unlock();
        if (caller == null) {
            eventCallerWriteLock.lock();
            caller = eventCallerList.get(eventID);
            if (caller == null) {
                EventCall eventCall = eventInterfaces.get(eventID);

                if (eventCall == null) {
                    // Loading the generated class registers its EventCall in eventInterfaces
                    try {
                        // For example, the id "a.b" loads ly.img.android.events.$EventCall_a_b.
                        Class.forName("ly.img.android.events.$EventCall_" + eventID.replace(".", "_"));
                        eventCall = eventInterfaces.get(eventID);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        eventCallerWriteLock.unlock();
                        return null;
                    }
                }
                // Reached when the class loaded but put no entry for this id.
                if (eventCall == null) {
                    Log.e("ImglyEventDispatcher", "can't find EventCall for: " + eventID);
                    eventCallerWriteLock.unlock();
                    return null;
                }
                caller = new EventCaller(stateHandler, initStates, eventCall);
                eventCallerList.put(eventID, caller);
            }
            eventCallerWriteLock.unlock();
        }
        return caller;
    }

    /**
     * Returning null makes register ignore the object.
     */
    protected abstract Class<?> getEventSetClass(Object components);

    @Override
    public abstract void init(SettingsHolderInterface settingsList);
}
