package ly.img.android.pesdk.backend.model.state.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.layer.WatermarkGlLayer;
import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * A list that controls the layers on export time
 */
public final class LayerList extends ArrayList<LayerListSettings.LayerSettings> {
    /**
     * Fixed at construction from the product, so size() stays consistent for the list's lifetime.
     */
    private final boolean hasWatermark;
    private LayerListSettings layerListSettings;
    private LayerListSettings.LayerSettings watermarkSettings;

    public LayerList(LayerListSettings layerListSettings) {
        this.layerListSettings = layerListSettings;
        hasWatermark = layerListSettings.getProduct().hasWatermark();
        // The watermark layer is never stored in the backing list. It is appended virtually by get
        // and size and is left out of parcels.
        watermarkSettings = hasWatermark ? new LayerListSettings.LayerSettings() {
            @NonNull
            @Override
            protected LayerI createLayer() {
                return new WatermarkGlLayer(LayerList.this.getStateHandler());
            }

            @Nullable
            @Override
            public String getLayerToolId() {
                return null;
            }

            @Override
            public boolean isSingleton() {
                return false;
            }

            @Override
            public boolean hasNonDefaults() {
                return false;
            }

            @Override
            public boolean excludeInParcel() {
                return true;
            }

            @Override
            protected boolean hasStateHandler() {
                // This always reports a handler. If none is bound yet, it binds the list's handler
                // first.
                boolean has = super.hasStateHandler();
                if (!has) {
                    crossBind(LayerList.this.getStateHandler());
                }
                return true;
            }
        } : null;
    }

    public StateHandler getStateHandler() {
        return layerListSettings.getSettingsHandler();
    }

    /**
     * The index equal to the backing size maps to the watermark. Any other index goes to the
     * backing list and its bounds checks.
     */
    @Override
    public LayerListSettings.LayerSettings get(int index) {
        int size = super.size();
        // The watermark is always served as the last element
        if (index == size && hasWatermark) {
            return watermarkSettings;
        }

        return super.get(index);
    }

    @Override
    public int size() {
        // For example, 3 stored layers plus a watermark gives 4.
        return super.size() + (hasWatermark ? 1 : 0);
    }

    @Override
    @NonNull
    public final Iterator<LayerListSettings.LayerSettings> iterator() {
        return obtainIterator();
    }

    /**
     * Takes a recycled iterator from this list's pool and resets it. A pooled entry that is not
     * recycled is removed from the pool, not returned, and a new iterator is created.
     */
    public Itr obtainIterator() {
        synchronized (reusePool) {
            for (int i = 0; i < REUSE_COUNT; i++) {
                Itr it = reusePool[i];
                if (it != null) {
                    reusePool[i] = null;
                    if (it.isRecycled) {
                        it.reset();
                        return it;
                    }
                }
            }
        }
        return new Itr();
    }


    /**
     * Each list keeps its own pool, because an iterator walks the list that made it. At most 40
     * idle iterators are kept.
     */
    private final static int REUSE_COUNT = 40;
    private final Itr[] reusePool = new Itr[REUSE_COUNT];

    /**
     * An iterator that returns itself to the reuse pool once it is exhausted
     */
    private class Itr implements Iterator<LayerListSettings.LayerSettings> {
        /**
         * Set once the iterator is exhausted or released. Only recycled iterators are handed out
         * again.
         */
        private volatile boolean isRecycled = false;
        /**
         * Number of elements to iterate and index of the element returned by the next call to next.
         */
        private int limit = size(), cursor = 0;

        /**
         * The limit is captured at reset, so elements added during iteration are not visited.
         */
        public void reset() {
            limit = size();
            cursor = 0;
        }

        /**
         * Reaching the end returns the iterator to the pool. An iterator that is abandoned early
         * is never pooled.
         */
        @Override
        public boolean hasNext() {
            if (cursor < limit) {
                return true;
            }
            recycle();
            return false;
        }

        /**
         * Idempotent. If all 40 slots are full, the iterator is simply dropped.
         */
        public void recycle() {
            if (isRecycled) {
                return;
            }
            isRecycled = true;
            synchronized (reusePool) {
                for (int i = 0; i < REUSE_COUNT; i++) {
                    if (reusePool[i] == null) {
                        reusePool[i] = this;
                        break;
                    }
                }
            }
        }

        @Override
        public LayerListSettings.LayerSettings next() {
            // Goes through the overridden get, so the last step yields the watermark.
            return get(cursor++);
        }
    }
}
