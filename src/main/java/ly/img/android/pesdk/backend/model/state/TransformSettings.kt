package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.AnyThread
import android.support.annotation.FloatRange
import android.support.annotation.MainThread
import android.support.annotation.VisibleForTesting
import android.util.Log

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

import ly.img.android.Feature
import ly.img.android.pesdk.annotations.ImglyEvents
import ly.img.android.pesdk.backend.layer.TransformUILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * This model holds the state of the rotation, crop, flip and matrix operations for the backend as ui.
 * Please check and use [ TransformSettings.Event] event for all setter
 */
class TransformSettings : LayerListSettings.LayerSettings {
    /**
     * Rotation, of the image in 90 degrees steps.
     */
    protected var orientationRotationValue by value(0)

    private var aspect by value<CropAspectAsset?>(null)
    private var aspectRationValue by value(-1.0, isHasChangesMarker = false)
    /**
     * Get the current crop aspect, or a matching default aspect if none is set.
     */
    val aspectConfig: CropAspectAsset
        get() {
            var aspect = this@TransformSettings.aspect
            if (aspect == null) {
                val assetConfig = getStateModel(AssetConfig::class.java)
                val editorLoadSettings = getSettingsModel(EditorLoadSettings::class.java)
                val imageWidth = editorLoadSettings.getSourceWidth()
                val imageHeight = editorLoadSettings.getSourceHeight()
                // A source width of -1 means the size is not known yet, so free crop is used
                // instead of comparing ratios.
                if (imageWidth == -1) {
                    aspect = CropAspectAsset.FREE_CROP
                } else if (forcePortraitCrop == null) {
                    val imageAspect = imageWidth.toFloat() / imageHeight.toFloat()
                    var minDiff = Float.MAX_VALUE
                    // Picks the asset whose ratio is nearest the image ratio, but a free crop
                    // asset found first ends the search and wins outright.
                    LOOK_FOR_ASPECT@ for (cropAspectAsset in assetConfig.getAssetMap(CropAspectAsset::class.java)) {
                        val diff = Math.abs(cropAspectAsset.aspect.toFloat() - imageAspect)

                        // check if current aspect should be used
                        when {
                            cropAspectAsset.isFreeCrop -> {
                                aspect = cropAspectAsset
                                break@LOOK_FOR_ASPECT
                            }
                            minDiff > diff -> {
                                aspect = cropAspectAsset
                                minDiff = diff
                            }
                        }
                    }
                } else {
                    // Integer division: only an image at least twice as wide as tall counts as > 1
                    // here, so e.g. 1920x1080 gives 1 and selects forceLandscapeCrop.
                    aspect = if (imageWidth / imageHeight > 1) {
                        forcePortraitCrop
                    } else {
                        forceLandscapeCrop
                    }
                }

                // Falls back to free crop when the asset map is empty or a forced aspect could not
                // be resolved.
                if (aspect == null) {
                    aspect = CropAspectAsset.FREE_CROP
                }
            }

            return aspect
        }

    private var horizontalFlippedValue by value(false)
    /** Set/get if current image is horizontal flipped*/
    var isHorizontalFlipped: Boolean
        get() = horizontalFlippedValue
        set(horizontalFlipped) {
            horizontalFlippedValue = horizontalFlipped
            // Cached crop rect depends on flip, so it is invalidated on every change.
            isCropRectCacheValid.set(false)
            dispatchEvent(Event.HORIZONTAL_FLIP)
        }

    private var hasFixedAspect: Boolean by value(false)
    /**
     * Gets if the aspect of the crop is fixed.
     */
    fun hasFixedAspect(): Boolean {
        return hasFixedAspect
    }

    private var orientationOffset by value(0.0f)

    /**
     * The total rotation of the image. Orientation + Offset combined.
     */
    var rotation: Float
        get() {
            transformLock.readLock().lock()
            try {
                // Adding 360 before the modulo keeps the result non-negative for a negative
                // offset, e.g. 0 + (-10) gives 350.
                return (orientationRotationValue + orientationOffset + 360) % 360
            } finally {
                transformLock.readLock().unlock()
            }
        }
        set(rotation) {
            transformLock.writeLock().lock()
            // Splits an arbitrary angle into a 90 degree step plus a residual offset; e.g. 100
            // becomes orientation 90 and offset 10, and 135 rounds to 180 with offset -45.
            orientationRotationValue = Math.round(rotation.rem(360).toDouble() / 90).toInt() * 90
            orientationOffset = rotation - orientationRotationValue
            transformLock.writeLock().unlock()
            // Invalidation and dispatch happen after the write lock is released, so listeners can
            // read rotation without blocking on this lock.
            isCropRectCacheValid.set(false)

            dispatchEvent(Event.ROTATION)
        }

    val orientationOffsetRotation: Float
        get() = orientationOffset

    fun setOrientationOffsetRotation(@FloatRange(from = -360.0, to = 360.0) orientationOffset: Float) {
        this.orientationOffset = orientationOffset
        isCropRectCacheValid.set(false)
        dispatchEvent(Event.ROTATION)
        dispatchEvent(Event.ORIENTATION_OFFSET)
    }

    // Relative crop Rect
    private var currentRelativeCropRect by value(RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0), revertStrategy = RevertStrategy.CLONE_REVERT)

    private val cropRectCache = MultiRect.permanent()
    private val isCropRectCacheValid = AtomicBoolean(false)
    /**
     * Gets the current relative crop boundary as [RelativeRectFast]
     * You should prevent calls to this method, because the return value has not any guarantee for thread safety
     *
     * @return A relative rect that represents the current crop boundary.
     */
    @get:Deprecated("")
    var relativeCropRect: RelativeRectFast
        get() = currentRelativeCropRect
        set(cropRect) {
            // Enforces a minimum relative size while keeping the center and aspect; e.g. min 0.1
            // and a 0.05 x 0.025 rect (ratio 2) grows to 0.2 x 0.1.
            if (cropRect.width() < minRelativeSize || cropRect.height() < minRelativeSize) {
                val aspectRatio = cropRect.width() / cropRect.height()
                var scaleX = if (aspectRatio > 1) minRelativeSize * aspectRatio else minRelativeSize
                var scaleY = if (aspectRatio > 1) minRelativeSize else minRelativeSize / aspectRatio
                scaleX /= 2.0
                scaleY /= 2.0
                cropRect.set(cropRect.centerX() - scaleX,
                        cropRect.centerY() - scaleY,
                        cropRect.centerX() + scaleX,
                        cropRect.centerY() + scaleY)
            }

            currentRelativeCropRect = cropRect

            isCropRectCacheValid.set(false)
            dispatchEvent(Event.CROP_RECT_TRANSLATE)
        }

    /**
     * Cached crop rect may describe the state before the revert, so it must be recomputed.
     */
    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        isCropRectCacheValid.set(false)
    }

    override val isAllowedWithLicensed: Boolean
        get() = hasFeature(Feature.TRANSFORM)

    override fun layerCanvasMode(): Int? {
        return 48
    }

    override fun hasNonDefaults(): Boolean {
        val currentRelativeCropRect = currentRelativeCropRect
        // Crop compared with tolerance via similarValues; offsets below 0.001 degrees count as
        // default.
        return !currentRelativeCropRect.similarValues(0.0, 0.0, 1.0, 1.0)
                || Math.abs(orientationOffset) > 0.001f
                || this@TransformSettings.aspect != null && !this@TransformSettings.aspect!!.isFreeCrop
                || orientationRotationValue != 0
                || horizontalFlippedValue
    }

    @Deprecated("", ReplaceWith(""))
    @VisibleForTesting
    override fun bringToFront() {}

    override fun getScaleDownFactor(): Float {
        return DOWN_SCALE_FACTOR_IN_CROP_MODE
    }

    // Copy of the image rect of the EditorShowState, guarded by imageLock
    private val imageRect = Rect()
    private val transformLock = ReentrantReadWriteLock(true)
    private val imageLock = ReentrantReadWriteLock(true)
    private val cropCacheReadWriteLock = ReentrantReadWriteLock()
    private val translateAllocation = RectF()
    private var minRelativeSize: Double = 0.0

    fun obtainImageTransformation(): Transformation {
        val cropRect = obtainCropRect()
        val px = cropRect.centerX()
        val py = cropRect.centerY()
        cropRect.recycle()

        val transformation = Transformation.obtain()
        transformation.setRotate(rotation, px, py)
        if (isHorizontalFlipped) {
            transformation.postScale(-1f, 1f, px, py)
        }

        return transformation
    }

    /**
     * Call to set the main image rect from the current show state.
     *
     * @param showState   The current ShowState
     * @param loadSettings A loadSettings model
     */
    @MainThread
    fun onImageRectChanged(showState: EditorShowState, loadSettings: EditorLoadSettings) {
        imageLock.writeLock().lock()
        imageRect.set(showState.imageRect)
        imageLock.writeLock().unlock()
        // The aspect is resolved only after the image rect is stored, because needForceCrop and
        // the crop limits read imageRect.
        val aspect = aspectConfig
        setAspect(aspect)

        // The smallest crop edge is 64 source pixels, relative to the shorter side and capped at
        // 1; e.g. a 640x480 image gives 64/480 = 0.1333.
        minRelativeSize = Math.min(64.0 / Math.min(loadSettings.getSourceWidth(), loadSettings.getSourceHeight()), 1.0)
        // Saved as the init state so that reverting returns to the aspect and limits derived from
        // this image.
        saveInitState()
    }

    private var forcePortraitCrop by value<CropAspectAsset?>(null)
    private var forceLandscapeCrop by value<CropAspectAsset?>(null)
    /**
     * Force an crop aspect ratio in the aspect loop
     */
    @MainThread
    fun setForceCrop(forceLandscapeCrop: String, forcePortraitCrop: String) {
        val assetConfig = getSettingsModel(AssetConfig::class.java)
        this.forcePortraitCrop = assetConfig.getAssetById(CropAspectAsset::class.java, forcePortraitCrop)
        this.forceLandscapeCrop = assetConfig.getAssetById(CropAspectAsset::class.java, forceLandscapeCrop)

        // A missing asset is only logged, so the field stays null.
        if (this.forceLandscapeCrop == null) {
            Log.e("PESDK", "Can't find aspect asset with id:" + forceLandscapeCrop)
        }
        if (this.forcePortraitCrop == null) {
            Log.e("PESDK", "Can't find aspect asset with id:" + forcePortraitCrop)
        }
    }

    /**
     * Reset all values to default, and broadcast the changes to the UI.
     */
    @MainThread
    fun resetAll() {
        resetRotation()
        resetCrop()
    }

    /**
     * Reset just rotation and flip to default, and broadcast the changes to the UI.
     */
    @MainThread
    fun resetRotation() {
        rotation = 0f
        isHorizontalFlipped = false
        // Called after rotation = 0 has already set orientation to 0, so the orientation call
        // takes the no-swap branch.
        setOrientationRotation(0)
    }

    /**
     * Reset just the crop aspect to default, and broadcast the changes to the UI.
     */
    @MainThread
    fun resetCrop() {
        aspect = null
        aspectRationValue = -1.0
        hasFixedAspect = false
        currentRelativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)
        isCropRectCacheValid.set(false)

        dispatchEvent(Event.ASPECT)
        dispatchEvent(Event.CROP_RECT)
    }

    /**
     * Set the current crop aspect ratio.
     *
     * @param aspect The new aspect for the crop
     * @return This model instance
     */
    @MainThread
    fun setAspect(aspect: CropAspectAsset): TransformSettings {
        this.aspect = aspect
        if (aspect.isFreeCrop) {
            hasFixedAspect = false
        } else {
            hasFixedAspect = true
            aspectRationValue = aspect.aspect
        }
        isCropRectCacheValid.set(false)
        dispatchEvent(Event.ASPECT)
        return this
    }

    /**
     * @return The aspect ratio of the current set crop, by the fix aspect or the current crop...
     */
    val aspectRation: Double
        get() = if (aspectRationValue != -1.0) {
            aspectRationValue
        } else {
            val loadState = getStateModel(LoadState::class.java)
            loadState.sourceSize.aspect
        }

    override fun createLayer(): TransformUILayer {
        return TransformUILayer(settingsHandler)
    }

    override fun getLayerToolId(): String {
        return "imgly_tool_transform"
    }

    override fun isSingleton(): Boolean {
        return true
    }

    /**
     * Simply mirrors the image horizontally
     */
    @MainThread
    fun flipHorizontal() {
        isHorizontalFlipped = !isHorizontalFlipped
    }

    /**
     * Simply flips the image by 180 degrees and flip horizontal
     */
    @MainThread
    fun flipVertical() {
        // A vertical flip is expressed as a 180 degree turn plus a horizontal mirror.
        rotation = rotation + 180
        isHorizontalFlipped = !isHorizontalFlipped
    }

    /**
     * Should only be used by the internal Layer and Backend implementation.
     * You even should come not in the situation that requires a manual notifying
     */
    fun notifyCropChanged() {
        dispatchEvent(Event.CROP_RECT)
    }

    // Orientation section
    /**
     * Rotates the orientation of the image clockwise in 90 degrees steps.
     */
    fun changeOrientationCW() {
        var orientation = getOrientationRotation()

        // While mirrored, a clockwise turn on screen is a counterclockwise step of the stored
        // orientation; any value not a multiple of 90 resets to 0.
        if (isHorizontalFlipped) {
            when (orientation) {
                0 -> orientation = 270
                90 -> orientation = 0
                180 -> orientation = 90
                270 -> orientation = 180
                else -> orientation = 0
            }
        } else {
            when (orientation) {
                0 -> orientation = 90
                90 -> orientation = 180
                180 -> orientation = 270
                270 -> orientation = 0
                else -> orientation = 0
            }
        }
        setOrientationRotation(orientation)
    }

    /**
     * Rotates the orientation of the image counterclockwise in 90 degrees steps.
     */
    fun changeOrientationCCW() {
        var orientation = getOrientationRotation()

        // Mirror image of changeOrientationCW: with a flip the stored orientation steps clockwise.
        if (isHorizontalFlipped) {
            when (orientation) {
                0 -> orientation = 90
                90 -> orientation = 180
                180 -> orientation = 270
                270 -> orientation = 0
                else -> orientation = 0
            }
        } else {
            when (orientation) {
                0 -> orientation = 270
                90 -> orientation = 0
                180 -> orientation = 90
                270 -> orientation = 180
                else -> orientation = 0
            }
        }
        setOrientationRotation(orientation)
    }


    /**
     * Get the orientation in 90 degrees steps.
     *
     * @return the current orientation
     */
    fun getOrientationRotation(): Int {
        return orientationRotationValue
    }

    /**
     * Set the orientation in 90 degrees steps.
     * The value is between 0 and 270.
     * The validation of all fix and free crop will validate and dispatch...
     *
     * @param orientationRotation the orientation in degrees
     */
    fun setOrientationRotation(orientationRotation: Int) {
        // True only when switching between portrait-like (0/180) and landscape-like (90/270)
        // orientations; e.g. 90 -> 180 gives 90 != 0, so the crop rect must swap width and height.
        val is90DegreeSwitch = orientationRotationValue % 180 != orientationRotation % 180
        if (is90DegreeSwitch) {
            val cropRect = obtainCropRect()
            // Swaps width and height around the same center, e.g. a 200x100 crop centered at
            // (150,150) becomes 100x200 centered at (150,150).
            cropRect.set(
                    cropRect.centerX() - cropRect.height() / 2f,
                    cropRect.centerY() - cropRect.width() / 2f,
                    cropRect.centerX() + cropRect.height() / 2f,
                    cropRect.centerY() + cropRect.width() / 2f)

            if (!hasFixedAspect) {
                // Everything fine. just update the crop rect, inv ratio
                setCropRect(cropRect)
                // Free crop keeps its shape, so the stored ratio is inverted; e.g. 1.5 becomes
                // 0.6667. With the unset marker -1.0 this yields -1.0 again.
                aspectRationValue = 1 / aspectRationValue
                orientationRotationValue = orientationRotation

                isCropRectCacheValid.set(false)
                dispatchEvent(Event.ROTATION)
                dispatchEvent(Event.ORIENTATION)
                dispatchEvent(Event.CROP_RECT_TRANSLATE)
            } else {
                // For a fixed aspect, the rotated crop needs the inverse ratio; only an asset
                // within 0.01 of it is accepted, and the last matching asset in the map wins.
                val rationOfInterest = 1 / aspectRationValue
                var hasFoundRotatedCrop = false

                val aspectConfigList = getSettingsModel(AssetConfig::class.java).getAssetMap(CropAspectAsset::class.java)
                for (aspectConfig in aspectConfigList) {
                    if (Math.abs(aspectConfig.aspect - rationOfInterest) < 0.01) {
                        aspect = aspectConfig
                        aspectRationValue = aspectConfig.aspect
                        hasFoundRotatedCrop = true
                    }
                }

                orientationRotationValue = orientationRotation
                isCropRectCacheValid.set(false)
                dispatchEvent(Event.ROTATION)
                dispatchEvent(Event.ORIENTATION)
                // When no asset matches the inverted ratio, the crop rect and aspect stay
                // unchanged and only the orientation events are sent.
                if (hasFoundRotatedCrop) {
                    setCropRect(cropRect)
                    isCropRectCacheValid.set(false)
                    dispatchEvent(Event.CROP_RECT_TRANSLATE)
                    dispatchEvent(Event.ASPECT)
                }
            }
            cropRect.recycle()
        } else {
            orientationRotationValue = orientationRotation
            isCropRectCacheValid.set(false)
            dispatchEvent(Event.ROTATION)
            dispatchEvent(Event.ORIENTATION)
        }
    }

    /**
     * Set the relative crop area inside the limits of the current image
     * This might modify the [.currentRelativeCropRect]
     *
     * @param imageRect the current image area
     * @return The limited and set crop rect
     */
    fun getRelativeCropRectInLimits(imageRect: Rect): RelativeRectFast {
        val rect = MultiRect.obtain()
        // Computes the limited absolute crop, then writes it back as the relative crop, so
        // currentRelativeCropRect is modified in place.
        getCropRect(rect, imageRect)
        val relativeLimitedRect = currentRelativeCropRect
        relativeLimitedRect.set(imageRect, rect)
        relativeCropRect = relativeLimitedRect
        rect.recycle()

        isCropRectCacheValid.set(false)
        return relativeLimitedRect
    }

    /**
     * Maps the screen boundaries back with the inverted fit matrix and sets them as the relative crop rect
     *
     * @param transformation the fit matrix
     * @param screenRect     the fit boundaries
     */
    fun setFitRect(transformation: Transformation, screenRect: MultiRect) {
        translateAllocation.set(screenRect)

        val inverted = transformation.obtainInverted()
        // Maps the screen rect back into image space without rotation before it is made relative
        // to imageRect.
        inverted.mapRectWithoutRotation(translateAllocation, false)
        inverted.recycle()

        imageLock.readLock().lock()
        val relativeRect = currentRelativeCropRect
        // The relative rect object is updated in place under the image read lock, then passed
        // through the setter to apply the minimum size and events.
        relativeRect.set(imageRect, translateAllocation)
        imageLock.readLock().unlock()
        relativeCropRect = relativeRect
    }

    /**
     * This method should be called after and NOT before a translate of the current crop boundaries
     *
     * @param cropRect the current crop boundaries
     * @return the fit boundaries
     * @see .obtainFitRect
     */
    fun getFitRect(cropRect: MultiRect): MultiRect {
        // Obtained before taking the image lock, because obtainImageTransformation itself locks
        // imageLock when reading the crop rect.
        val fitTransformation = obtainImageTransformation()
        imageLock.readLock().lock()
        try {
            return getFitRect(cropRect, fitTransformation, imageRect)
        } finally {
            imageLock.readLock().unlock()
            fitTransformation.recycle()
        }
    }

    /**
     * This method should be called after and NOT before a translate of the current crop boundaries
     *
     * @param transformation the fit matrix
     * @return the fit boundaries. Please call [MultiRect.recycle] while you don't need this anymore
     */
    fun obtainFitRect(transformation: Transformation): MultiRect {
        imageLock.readLock().lock()
        try {
            val crop = MultiRect.obtain()
            return getFitRect(crop, transformation, imageRect)
        } finally {
            imageLock.readLock().unlock()
        }
    }

    /**
     * This method should be called after and NOT before a translate of the current crop boundaries
     *
     * @param cropRect the current crop boundaries
     * @return the fit boundaries
     * @see .obtainFitRect
     */
    fun getFitRect(cropRect: MultiRect, transformation: Transformation): MultiRect {
        imageLock.readLock().lock()
        try {
            return getFitRect(cropRect, transformation, imageRect)
        } finally {
            imageLock.readLock().unlock()
        }
    }

    /**
     * The caller's rect is overwritten with the limited crop and then mapped in place; the same
     * instance is returned.
     */
    fun getFitRect(cropRect: MultiRect, transformation: Transformation, imageRect: Rect): MultiRect {
        getCropRect(cropRect, imageRect)
        transformation.mapRectWithoutRotation(cropRect, false)
        return cropRect
    }

    /**
     * Returns the current calculated crop rect.
     * Please call [MultiRect.recycle] while you don't need this anymore
     */
    fun obtainCropRect(): MultiRect {
        imageLock.readLock().lock()
        try {
            return getCropRect(MultiRect.obtain())
        } finally {
            imageLock.readLock().unlock()
        }
    }

    /**
     * Set an Crop Rect to rect and returns the set crop rect
     *
     * @return the set crop rect
     */
    fun getCropRect(multiRect: MultiRect): MultiRect {
        // The flag is cleared by every setter that changes rotation, flip, aspect or crop; reading
        // it before the lock lets cached reads run concurrently with each other.
        if (isCropRectCacheValid.get()) {
            cropCacheReadWriteLock.readLock().lock()
            try {
                multiRect.set(cropRectCache)
                return multiRect
            } finally {
                cropCacheReadWriteLock.readLock().unlock()
            }
        } else {
            cropCacheReadWriteLock.writeLock().lock()
            try {
                if (isCropRectCacheValid.compareAndSet(false, true)) {
                    imageLock.readLock().lock()
                    // Computes straight into the caller's rect and copies it into the cache; the
                    // compareAndSet means only one thread rebuilds, a loser copies the cache
                    // filled by the winner under the same write lock.
                    cropRectCache.set(getCropRect(multiRect, imageRect))
                    imageLock.readLock().unlock()
                    return multiRect
                } else {
                    multiRect.set(cropRectCache)
                    return multiRect
                }
            } finally {
                cropCacheReadWriteLock.writeLock().unlock()
            }
        }
    }

    /**
     * Set an Crop Rect to rect and returns the set crop rect
     *
     * @return the set crop rect
     */
    fun getCropRect(multiRect: MultiRect, imageRect: Rect): MultiRect {
        val cropRect = currentRelativeCropRect
        cropRect.getMultiRect(multiRect, imageRect)
        checkCropRectLimits(multiRect, imageRect)
        return multiRect
    }

    /**
     * Set the crop boundaries as an [MultiRect].
     * This will calculate the relative crop rect and call [.setRelativeCropRect]
     */
    fun setCropRect(cropRect: MultiRect) {
        val relativeRect = currentRelativeCropRect
        imageLock.readLock().lock()
        relativeRect.set(imageRect, cropRect)
        imageLock.readLock().unlock()
        relativeCropRect = relativeRect
    }

    /**
     * Set the crop boundaries as an [MultiRect].
     * This will calculate the relative crop rect and call [.setRelativeCropRect]
     */
    fun setCropRect(cropRect: MultiRect, imageRect: Rect) {
        val relativeRect = currentRelativeCropRect
        imageLock.readLock().lock()
        relativeRect.set(imageRect, cropRect)
        imageLock.readLock().unlock()
        relativeCropRect = relativeRect
    }

    fun needForceCrop(): Boolean {
        // Resolves and stores the default aspect, so later reads see a non-null aspect.
        if (aspect == null) {
            aspect = aspectConfig
        }
        imageLock.readLock().lock()
        val imgAspect = imageRect.width().toFloat() / imageRect.height().toFloat()
        imageLock.readLock().unlock()

        val cropAspect = Math.abs(aspect!!.aspect.toFloat() - imgAspect)
        // True only for a fixed aspect whose ratio differs from the displayed image ratio by more
        // than 0.01.
        return !aspect!!.isFreeCrop && cropAspect > 0.01
    }

    private val limitTransform = Transformation.permanent()

    /**
     * This method set the crop boundaries in the limits of the current image,
     * It removes the white border of image that contains no pixels and cut the image boundaries into the edit able
     * area
     *
     * @param crop the current crop boundaries
     * @param limits The Limits
     */
    @AnyThread
    private fun checkCropRectLimits(crop: MultiRect, limits: Rect) {
        // check cropRect aspect ratio
        var changed = false
        var width = crop.width().toDouble()
        var height = crop.height().toDouble()
        var aspect = width / height
        val cropAspectConfig = aspectConfig

        if (!cropAspectConfig.isFreeCrop) {
            val relativeCropRectAspect = cropAspectConfig.aspect
            if (aspect != relativeCropRectAspect) {
                // Fits the crop to the fixed ratio by shrinking one side; e.g. 300x300 with ratio
                // 1.5 keeps width and sets height to 200.
                if (relativeCropRectAspect >= aspect) {
                    height = width / relativeCropRectAspect
                    changed = true
                } else if (relativeCropRectAspect < aspect) {
                    width = height * relativeCropRectAspect
                    changed = true
                }
                aspect = relativeCropRectAspect
            }
        }

        val limitRect = MultiRect.obtain(crop)
        // Finds the largest rect with the crop's center that fits inside the image when rotated by
        // the current rotation.
        limitTransform.setRotate(rotation, crop.centerX(), crop.centerY())
        limitTransform.mapRectInside(limitRect, limits, true)

        val rectWidth = limitRect.width().toDouble()
        val rectHeight = limitRect.height().toDouble()
        val rectAspect = rectWidth / rectHeight
        // Shrinks the crop to the fitting rect on the limiting side while keeping the aspect; e.g.
        // aspect 2, fit 400x300, width 600 becomes 400x200.
        if (aspect >= rectAspect && width > rectWidth) {
            changed = true
            width = rectWidth
            height = rectWidth / aspect
        } else if (aspect <= rectAspect && height > rectHeight) {
            changed = true
            height = rectHeight
            width = rectHeight * aspect
        }

        if (changed) {
            crop.set((crop.centerX() - width / 2).toFloat(),
                    (crop.centerY() - height / 2).toFloat(),
                    (crop.centerX() + width / 2).toFloat(),
                    (crop.centerY() + height / 2).toFloat())
        }

        // Rotates the resized crop, clamps it inside the limits and moves the unrotated crop to
        // the clamped center, so only position changes here.
        limitRect.set(crop)
        limitTransform.setRotate(rotation, limitRect.centerX(), limitRect.centerY())
        limitTransform.mapRect(limitRect)
        limitRect.setLimits(limits)
        crop.setCenter((limitRect.centerX()).toFloat(),
                (limitRect.centerY()).toFloat())
        limitRect.recycle()
    }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
    }

    /**
     * Dispatched at construction so listeners compute the initial crop.
     */
    constructor() : super() {
        dispatchEvent(Event.CROP_RECT)
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        dispatchEvent(Event.CROP_RECT)
    }

    @ImglyEvents
    object Event {
        private const val CLASS = "TransformSettings"

        const val STATE_REVERTED = CLASS + ".STATE_REVERTED"

        /**
         * Will be called on any state change if the crop aspect is changed
         */
        const val ASPECT = CLASS + ".ASPECT"

        /**
         * Will be called on any position state change of the crop boundaries
         */
        const val CROP_RECT = CLASS + ".CROP_RECT"

        /**
         * Will be called on any rotation change of the image
         */
        const val ROTATION = CLASS + ".ROTATION"

        /**
         * Will be called on rotation change in 90 degrees steps
         */
        const val ORIENTATION = CLASS + ".ORIENTATION"


        /**
         * Will be called on rotation change in degrees steps
         */
        const val ORIENTATION_OFFSET = CLASS + ".ORIENTATION_OFFSET"


        /**
         * Will be called on flip state toggle
         */
        const val HORIZONTAL_FLIP = CLASS + ".HORIZONTAL_FLIP"

        /**
         * Will be called on position state change of the crop boundaries
         */
        internal const val CROP_RECT_TRANSLATE = CLASS + ".CROP_RECT_TRANSLATE"


        // transformation

        /**
         * Will be called on change of the transformation matrix
         */
        internal const val TRANSFORMATION = CLASS + ".TRANSFORMATION"
    }


    companion object {
        @JvmField
        var DOWN_SCALE_FACTOR_IN_CROP_MODE = 1.25f


        @JvmField
        @SuppressWarnings("unused")
        val CREATOR: Parcelable.Creator<TransformSettings> =
                object : Parcelable.Creator<TransformSettings> {
                    override fun createFromParcel(source: Parcel): TransformSettings {
                        return TransformSettings(source)
                    }

                    override fun newArray(size: Int): Array<TransformSettings?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
