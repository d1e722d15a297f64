/*
 * Builds the main drawing UI over the camera preview and hands its parts to presenters.
 * onCreateView inflates one of two layouts and keeps the views that later get margins.
 * onViewCreated creates the presenters into one ordered map, but only when cameraContext is
 * already set. Every lifecycle, configuration, preview and flex-state callback is then passed to
 * each presenter in insertion order. onResume registers the flex-state, preview-layout and
 * broadcast listeners, and onPause removes them under the same conditions. A change in flex state
 * also moves guidelines and margins through updateMainFragmentLayout.
 */
package beltetra.main.fragment

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment

import app.ar.drawing.ArEngine
import app.ar.drawing.BaseListener
import app.ar.drawing.DrawingHost
import app.ar.drawing.IntCallback
import app.ar.drawing.PreviewBoundsListener
import app.ar.drawing.TransitionPhase

import app.beltetra.ui.MultiBroadcastReceiver

import app.camera.util.SystemUtil

import app.presenter.BasePresenter
import app.presenter.BottomPanelPresenter
import app.presenter.CaptureViewPresenter
import app.presenter.DrawingToolbarPresenter
import app.presenter.GifDrawerPresenter
import app.presenter.GifDrawerPresenter2
import app.presenter.NotifierPresenter
import app.presenter.ObjectPickerPresenter
import app.presenter.PenDrawerPresenter
import app.presenter.PreviewActionBarPresenter
import app.presenter.PreviewAnimationPresenter
import app.presenter.QuickSettingsPresenter
import app.presenter.RecordingIndicatorPresenter
import app.presenter.RoiPresenter
import app.presenter.StrokePreviewPresenter
import app.presenter.SubScreenForFoldPresenter
import app.presenter.TextEditorPresenter
import app.presenter.ToastGuidePresenter

import contract.BottomPanelComponent
import contract.BottomPanelView
import contract.CaptureView2
import contract.CaptureViewComponent
import app.dispatch2.DispatchConsumer
import contract.DrawingToolbarComponent
import app.contract.DrawingToolbarView
import app.contract.GestureEventPresenter
import app.contract.GestureEventView
import contract.GifDrawerComponent
import contract.GifDrawerView
import contract.NotifierComponent
import contract.NotifierView
import app.ui.contract.ObjectPickerComponent
import app.ui.contract.ObjectPickerView2
import app.contract.OverlayComponent
import contract.PenDrawerComponent
import contract.PenDrawerContract
import contract.PreviewActionBarView
import contract.PreviewAnimationComponent
import contract.PreviewAnimationView
import app.ui.QuickSettingsView
import app.ui.contract.QuickSettingsComponent
import contract.RecordingIndicatorComponent
import contract.RecordingIndicatorView
import contract.RoiComponent
import contract.RoiLayoutView
import contract.StrokePreviewComponent
import contract.StrokePreviewContract
import app.contract.TextEditorComponent
import app.contract.TextEditorView
import app.contract.ToastGuideComponent
import app.contract.ToastGuideContract



import com.samsung.android.beltetra.R
import com.samsung.android.beltetra.main.BelteTraActivity
import com.samsung.android.beltetra.main.ui.view.DrawingToolbar
import com.samsung.android.ardrawing.main.ui.view.PenDrawerView

import camera.feature.FeatureFlags

import app.camera.CameraManager2

import app.ui.listeners.RecordingIndicatorView as SubScreenView

import ui.ViewAlphaUtils

/**
 * The fragment is its own listener for flex-state results (onResult), preview layout changes and
 * preview bounds transitions. It registers itself only while resumed.
 */
class MainFragment : Fragment(), IntCallback, ArEngine, PreviewBoundsListener {
    private val TAG = "MainFragment"

    // member variables
    @JvmField
    var cameraContext: DrawingHost? = null
    /**
     * Set in onCreateView and read by updateMainFragmentLayout, so calling that method before the
     * view exists throws an uninitialized-property error.
     */
    lateinit var baseMenuRoot: ViewGroup
    lateinit var textEditorLayout: ViewGroup
    lateinit var gifDrawerLayout: ViewGroup
    /**
     * Stays null unless isPhoneLayout and isDexDisplayActive were both true at inflation;
     * updateMainFragmentLayout skips the capture-view margins while it is null.
     */
    var captureViewLayout: ViewGroup? = null

    /**
     * Values are stored as Any and cast to BasePresenter on every fan-out, so a value of any other
     * type would throw ClassCastException. The LinkedHashMap keeps insertion order, and writing to
     * an existing key replaces that presenter.
     */
    @JvmField
    val presenters: LinkedHashMap<Class<*>, Any> = linkedMapOf()
    /**
     * Passed unchanged to each presenter. Null is allowed except where GifDrawerPresenter2 is
     * built, which asserts it non-null.
     */
    @JvmField
    var cameraSession: BaseListener? = null
    /**
     * The full-screen layouts that take text input (text editor, GIF drawer), by view id. When
     * MainLayout turns the screen to keep the camera layout, it turns these back so they stand
     * as the display and its keyboard do.
     */
    @JvmField
    val rotatableViews: LinkedHashMap<Int, View> = linkedMapOf()
    /**
     * The last state accepted by onResult. It starts at NO_FLEX_STATE, so a first onResult(0)
     * reaches the presenters but changes no layout.
     */
    var flexState = NO_FLEX_STATE
    /**
     * Stays -1 until onResume runs with a phone layout and stores the display rotation.
     */
    @JvmField
    var savedRotation = -1

    /**
     * One receiver per fragment, built with the fragment itself. It is registered only between
     * onResume and onPause, for the local configuration-changed action.
     */
    val cameraReceiver = MultiBroadcastReceiver(8, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.v(TAG, "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.v(TAG, "onCreateView")
        // When isPhoneLayout is true the fragment_main_ui_tablet layout is inflated; otherwise
        // fragment_main_ui is inflated. Only the first branch looks up the capture view layout.
        val view = if (SystemUtil.isPhoneLayout(context)) {
            val view = inflater.inflate(R.layout.fragment_main_ui_tablet, container, false)
            if (SystemUtil.isDexDisplayActive(context))
                captureViewLayout = view.findViewById(R.id.capture_view_layout)
            view
        } else {
            inflater.inflate(R.layout.fragment_main_ui, container, false)
        }

        // These three ids must exist in whichever layout was inflated, because the results go into
        // non-null lateinit properties.
        baseMenuRoot = view.findViewById(R.id.base_menu_root)
        textEditorLayout = view.findViewById(R.id.text_editor_layout)
        gifDrawerLayout = view.findViewById(R.id.gif_drawer_layout)
        // Both full-screen input layouts are keyed by their own view ids.
        rotatableViews[R.id.text_editor_layout] = textEditorLayout
        rotatableViews[R.id.gif_drawer_layout] = gifDrawerLayout

        // The pen drawer is added to the toolbar's layout listeners, so toolbar layout changes
        // reach it. Both views must exist in the inflated layout.
        val drawingToolbar = view.findViewById<DrawingToolbar>(R.id.drawing_toolbar_layout)
        val penDrawer = view.findViewById<PenDrawerView>(R.id.pen_drawer_layout)
        drawingToolbar.layoutListeners.add(penDrawer)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.v(TAG, "onDestroy")
        // Presenters get onDestroy, but the map is not cleared afterwards.
        presenters.values.forEach { (it as BasePresenter).onDestroy() }
    }

    /**
     * Undoes onResume: each presenter is paused and the fragment stops listening. The
     * BelteTraActivity casts throw if cameraContext is null or of another type.
     */
    override fun onPause() {
        super.onPause()
        Log.v(TAG, "onPause")
        presenters.values.forEach { (it as BasePresenter).onPause() }
        (cameraContext as BelteTraActivity).flexStateManager.removeListener(this)

        // This is the same condition onResume uses to register, so removal happens only where
        // registration did.
        if (FeatureFlags.isFoldOrFlipDevice || FeatureFlags.isFoldOrFlip) {
            // MainFragment를 listener로부터 삭제
            (cameraContext as BelteTraActivity).previewLayoutManager.previewListeners.remove(this)
            (cameraContext as BelteTraActivity).previewLayoutManager.roiListeners.remove(this)
        }

        // Pairs with the registerReceiver call in onResume and passes the same cameraReceiver instance.
        LocalBroadcastManager.getInstance((cameraContext as BelteTraActivity).applicationContext).unregisterReceiver(cameraReceiver)
    }

    override fun onResume() {
        super.onResume()
        Log.v(TAG, "onResume")
        // Presenters are resumed before any listener is added.
        presenters.values.forEach { (it as BasePresenter).onResume() }
        (cameraContext as BelteTraActivity).flexStateManager.addListener(this)

        if (FeatureFlags.isFoldOrFlipDevice || FeatureFlags.isFoldOrFlip) {
            // MainFragment를 listener로 등록
            (cameraContext as BelteTraActivity).previewLayoutManager.addListener(this)
            (cameraContext as BelteTraActivity).previewLayoutManager.roiListeners.add(this)
        }

        // The receiver is registered for this one local action only.
        val localIntentFilter = IntentFilter()
        localIntentFilter.addAction("camera.action.CONFIGURATION_CHANGED")

        LocalBroadcastManager.getInstance((cameraContext as BelteTraActivity).applicationContext).registerReceiver(cameraReceiver, localIntentFilter)
        // On a phone layout, the current display rotation is stored and pushed to every presenter
        // each time the fragment resumes.
        if (SystemUtil.isPhoneLayout(context)) {
            savedRotation = (cameraContext as BelteTraActivity).getDisplayRotation()
            presenters.values.forEach {(it as BasePresenter).updateOrientation(savedRotation)}
        }
    }

    override fun onStart() {
        super.onStart()
        Log.v(TAG, "onStart")
        // Lifecycle fan-out follows map order, so presenters are started and stopped in the order
        // onViewCreated added them.
        presenters.values.forEach { (it as BasePresenter).onStart() }
    }

    override fun onStop() {
        super.onStop()
        Log.v(TAG, "onStop")
        presenters.values.forEach { (it as BasePresenter).onStop() }
    }

    /**
     * Returns before creating presenters if cameraContext is still null. In that case every later
     * fan-out loops over an empty map.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.v(TAG, "onViewCreated")
        if (cameraContext == null) {
            Log.w(TAG, "mCameraContext is null")
            return
        }

        val context = requireContext()
        // Shared instance, created once under a class lock
        val penModel = CameraManager2.instance ?: synchronized(CameraManager2::class) {
            CameraManager2.instance
                ?: CameraManager2(context.applicationContext).also { CameraManager2.instance = it }
        }

        // With isFoldable2 off, no presenter is stored under DispatchConsumer.
        if (FeatureFlags.isFoldable2) {
            // 1. Preview ActionBar Presenter
            presenters[DispatchConsumer::class.java] =
                PreviewActionBarPresenter(
                    cameraContext,
                    cameraSession,
                    view.findViewById<View>(R.id.preview_actionbar_layout) as PreviewActionBarView
                )
        }

        // 2. QuickSettings Presenter
        presenters[QuickSettingsComponent::class.java] =
            QuickSettingsPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.quick_settings_layout) as QuickSettingsView
            )

        // 3. Notifier Presenter
        presenters[NotifierComponent::class.java] =
            NotifierPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.notifier_layout) as NotifierView
            )

        // 4. RecordingIndicator Presenter
        presenters[RecordingIndicatorComponent::class.java] =
            RecordingIndicatorPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.recording_indicator_layout) as RecordingIndicatorView
            )

        // 5. StrokePreview Presenter
        presenters[StrokePreviewComponent::class.java] =
            StrokePreviewPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.stroke_preview_layout) as StrokePreviewContract
            )

        // 6. PenDrawer Presenter
        presenters[PenDrawerComponent::class.java] =
            PenDrawerPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.pen_drawer_layout) as PenDrawerContract,
                penModel
            )

        // Both !! assertions throw if cameraContext or cameraSession is null. Only cameraContext
        // was checked above.
        if (FeatureFlags.isNotChina) {
            // 7. GifDrawer Presenter
            presenters[GifDrawerComponent::class.java] =
                GifDrawerPresenter2(
                    cameraContext!!,
                    cameraSession!!,
                    view.findViewById<View>(R.id.gif_drawer_layout) as GifDrawerView
                )
        }

        // 8. DrawingToolbar Presenter
        presenters[DrawingToolbarComponent::class.java] =
            DrawingToolbarPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.drawing_toolbar_layout) as DrawingToolbarView,
                penModel
            )
        // 9. BottomPanel Presenter
        presenters[BottomPanelComponent::class.java] =
            BottomPanelPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.bottom_panel_layout) as BottomPanelView
            )
        // 10. GestureEvent Presenter
        presenters[GestureEventPresenter::class.java] =
            GifDrawerPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.preview_event_panel_layout) as GestureEventView
            )
        // 11. PreviewAnimation Presenter
        presenters[PreviewAnimationComponent::class.java] =
            PreviewAnimationPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.preview_animation_root) as PreviewAnimationView
            )
        // 12. TextEditor Presenter
        presenters[TextEditorComponent::class.java] =
            TextEditorPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.text_editor_layout) as TextEditorView
            )
        // 13. Roi Presenter
        presenters[RoiComponent::class.java] =
            RoiPresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.roi_layout) as RoiLayoutView
            )

        // The object picker presenter exists only under imgPicking, so its layout cast happens
        // only then.
        if (FeatureFlags.imgPicking) {
            presenters[ObjectPickerComponent::class.java] =
                ObjectPickerPresenter(
                    cameraContext,
                    cameraSession,
                    view.findViewById<View>(R.id.object_picker_layout) as ObjectPickerView2
                )
        }

        // This presenter's view is built from the application context rather than found in the
        // inflated layout.
        if (FeatureFlags.subScreenPresentation) {
            presenters[OverlayComponent::class.java] =
                SubScreenForFoldPresenter(
                    cameraContext,
                    cameraSession,
                    SubScreenView((cameraContext as BelteTraActivity).applicationContext)
                )
        }

        // The toast guide presenter is added in every case.
        presenters[ToastGuideComponent::class.java] =
            ToastGuidePresenter(
                cameraContext,
                cameraSession,
                view.findViewById<View>(R.id.toast_guide_layout) as ToastGuideContract
            )

        // Needs a capture_view in whichever layout was inflated, since a missing view fails the
        // CaptureView2 cast.
        if (SystemUtil.isDexDisplayActive(context)) {
            presenters[CaptureViewComponent::class.java] =
                CaptureViewPresenter(
                    cameraContext,
                    cameraSession,
                    view.findViewById<View>(R.id.capture_view) as CaptureView2
                )
        }
    }

    /**
     * Lays out the menus for a flex state. Example: portrait, flexState 2, screen width 1080 gives
     * a left margin of 540 for the base menu, the gesture guideline, the text editor and the GIF
     * drawer. In landscape, flexState 1 uses capture_view_mode_left_area_width instead. Any other
     * nonzero landscape state uses the flex_mode_expand margins and leaves the gesture guideline
     * and editors at 0.
     */
    fun updateMainFragmentLayout(flexState: Int) {
        Log.v(TAG, "updateMainFragmentLayout, flexState = $flexState")
        // The top guideline is used without a null check. The right guideline is only used when
        // the left and gesture guidelines exist, so it must be present alongside them.
        val quickSettingsTopGuideline = baseMenuRoot.findViewById<Guideline>(R.id.quick_settings_top_guideline)
        val baseMenuLeftGuideline = baseMenuRoot.findViewById<Guideline>(R.id.base_menu_left_guideline)
        val baseMenuRightGuideline = baseMenuRoot.findViewById<Guideline>(R.id.base_menu_right_guideline)
        val gestureLeftGuideline = baseMenuRoot.findViewById<Guideline>(R.id.gesture_left_guideline)
        // The casts require both layouts to sit in FrameLayout parents. Their margins are changed
        // in place on the existing params objects.
        val textEditorLayoutParams = textEditorLayout.layoutParams as FrameLayout.LayoutParams
        val gifDrawerLayoutParams = gifDrawerLayout.layoutParams as FrameLayout.LayoutParams

        // getDimension returns pixels as a float, and toInt truncates the fraction.
        val quickSettingTopMargin = resources.getDimension(R.dimen.quick_settings_top_margin).toInt()
        quickSettingsTopGuideline.setGuidelineBegin(quickSettingTopMargin)
        textEditorLayoutParams.topMargin = quickSettingTopMargin
        gifDrawerLayoutParams.topMargin = quickSettingTopMargin

        if (baseMenuLeftGuideline != null && gestureLeftGuideline != null) {
            val screenWidth: Int = SystemUtil.getScreenWidth((cameraContext as BelteTraActivity).applicationContext)
            // NO_FLEX_STATE resets every left offset and the right guideline to 0, whatever the
            // orientation.
            if (flexState == NO_FLEX_STATE) {
                baseMenuLeftGuideline.setGuidelineBegin(0)
                baseMenuRightGuideline.setGuidelineEnd(0)
                gestureLeftGuideline.setGuidelineBegin(0)
                textEditorLayoutParams.leftMargin = 0
                gifDrawerLayoutParams.leftMargin = 0
            } else {
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (flexState == 1) {
                        val leftMarginAreaWidth =
                            resources.getDimensionPixelSize(R.dimen.capture_view_mode_left_area_width)
                        baseMenuLeftGuideline.setGuidelineBegin(leftMarginAreaWidth)
                        baseMenuRightGuideline.setGuidelineEnd(0)
                        gestureLeftGuideline.setGuidelineBegin(leftMarginAreaWidth)
                        textEditorLayoutParams.leftMargin = leftMarginAreaWidth
                        gifDrawerLayoutParams.leftMargin = leftMarginAreaWidth
                    } else {
                        val leftMargin = resources
                            .getDimensionPixelOffset(R.dimen.flex_mode_expand_left_margin)
                        val rightMargin =
                            resources
                                .getDimensionPixelOffset(R.dimen.flex_mode_expand_right_margin)
                        baseMenuLeftGuideline.setGuidelineBegin(leftMargin)
                        baseMenuRightGuideline.setGuidelineEnd(rightMargin)
                        gestureLeftGuideline.setGuidelineBegin(0)
                        textEditorLayoutParams.leftMargin = 0
                        gifDrawerLayoutParams.leftMargin = 0
                    }
                } else {
                    val leftMargin = screenWidth / 2
                    baseMenuLeftGuideline.setGuidelineBegin(leftMargin)
                    baseMenuRightGuideline.setGuidelineEnd(0)
                    gestureLeftGuideline.setGuidelineBegin(leftMargin)
                    textEditorLayoutParams.leftMargin = leftMargin
                    gifDrawerLayoutParams.leftMargin = leftMargin
                }
            }
        }

        // The property is copied to a local val so the null check below smart-casts it.
        val captureViewLayout = captureViewLayout
        if (SystemUtil.isDexDisplayActive(context) && captureViewLayout != null) {
            Log.v(TAG, "updateCaptureViewLayout, flexState = $flexState")
            val captureViewLayoutParams =
                captureViewLayout.layoutParams as FrameLayout.LayoutParams

            // With NO_FLEX_STATE the params are assigned back unchanged, so the capture view keeps
            // the margins from the previous state.
            if (flexState != NO_FLEX_STATE) {
                if (SystemUtil.isLandscape((cameraContext as BelteTraActivity).applicationContext)) {
                    val screenWidth: Int = SystemUtil.getScreenWidth((cameraContext as BelteTraActivity).applicationContext)
                    // The status bar height is subtracted only when the activity reports a display
                    // cutout. Example: width 2400 and status bar 100 give 2300.
                    val captureViewWidth: Int =
                        screenWidth - (((cameraContext as BelteTraActivity)?.let {
                            (if (it.hasDisplayCutout) SystemUtil.getStatusBarHeight((cameraContext as BelteTraActivity).applicationContext) else 0)
                        }) as Int)
                    if (flexState == 1) {
                        val leftMarginAreaWidth =
                            resources.getDimensionPixelSize(R.dimen.capture_view_mode_left_area_width)
                        captureViewLayoutParams.setMarginStart(
                            resources
                                .getDimensionPixelOffset(R.dimen.capture_view_layout_start_margin)
                        )
                        // Example: captureViewWidth 2300 and a left area of 600 give an end margin
                        // of 1700.
                        captureViewLayoutParams.setMarginEnd(captureViewWidth - leftMarginAreaWidth)
                        captureViewLayoutParams.topMargin = 0
                        captureViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        captureViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        // In other landscape flex states the view takes half of captureViewWidth
                        // and the lower half of the screen height.
                        captureViewLayoutParams.setMarginStart(0)
                        captureViewLayoutParams.setMarginEnd(captureViewWidth / 2)
                        captureViewLayoutParams.topMargin =
                            SystemUtil.getScreenHeight((cameraContext as BelteTraActivity).applicationContext) / 2
                        captureViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        captureViewLayoutParams.height =
                            SystemUtil.getScreenHeight((cameraContext as BelteTraActivity).applicationContext) / 2
                    }
                } else {
                    // Portrait flex states give the capture view the start half of the screen
                    // width at full height.
                    captureViewLayoutParams.setMarginStart(0)
                    captureViewLayoutParams.setMarginEnd(
                        SystemUtil.getScreenWidth((cameraContext as BelteTraActivity).applicationContext) / 2
                    )
                    captureViewLayoutParams.topMargin = 0
                    captureViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    captureViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            // Reassigning the params makes the view apply them and request a new layout.
            captureViewLayout.layoutParams = captureViewLayoutParams
        }
    }

    /**
     * Computes the preview rectangles for the current aspect ratio and passes the same list to
     * every presenter.
     */
    override fun onPreviewLayoutChanged() {
        val previewLayoutManager = (cameraContext as BelteTraActivity).previewLayoutManager
        val rectList = previewLayoutManager.getPreviewRect(
            (cameraContext as BelteTraActivity).cameraSettings.getAspectRatio()
        )
        presenters.values.forEach {(it as BasePresenter).onPreviewAreaChanged(rectList)}
    }

    override fun onPreviewBoundsChanged(phase: TransitionPhase, originalRoi: Rect) {
        // Only the TRANSIT phase is forwarded; other phases are ignored.
        if (phase == TransitionPhase.TRANSIT) {
            presenters.values.forEach {(it as BasePresenter).onTransit(originalRoi)}
        }
    }

    override fun onResult(flexState: Int) {
        Log.v(TAG, "onFlexStateChanged flexState=$flexState")

        // Presenters are updated before the duplicate check, so they see every callback, repeats
        // included.
        presenters.values.forEach {(it as BasePresenter).updateCurrentScreen(flexState)}

        // Layout and alpha work runs only when the state actually changes. For example, 0 then 1
        // relays out, and a second 1 does not.
        if (this.flexState == flexState)
            return
        else
            this.flexState = flexState

        // Guidelines and margins are recomputed only on isFoldable2 devices.
        if (FeatureFlags.isFoldable2) {
            updateMainFragmentLayout(flexState)
        }

        // The safe cast skips the alpha update when the view is gone or is not a BottomPanelView.
        // The alpha comes from ViewAlphaUtils and the flex state manager's count.
        val bottomPanel = view?.findViewById<View>(R.id.bottom_panel_layout) as? BottomPanelView
        bottomPanel?.setButtonsAlpha(
            ViewAlphaUtils.getAlpha(
                context,
                (cameraContext as BelteTraActivity).flexStateManager.getCount()
            )
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Presenters exist only if cameraContext was set by onViewCreated, and this check skips
        // the fan-out otherwise.
        if (cameraContext != null)
            presenters.values.forEach {(it as BasePresenter).onConfigurationChanged(newConfig)}
    }

    companion object {
        /**
         * Zero means no flex state. updateMainFragmentLayout treats every other value as flexed,
         * and 1 has its own landscape layout.
         */
        const val NO_FLEX_STATE: Int = 0
    }
}
