/*
 * Carries a VizAR info callback from VizArListener.onInfo onto the UI thread and applies it there,
 * with code holding the message and flag holding its argument. run() dispatches on the message. It
 * may update selection or touch state on the listener's ArProcessorImpl, remove a pen through the
 * FacialStickerEngine, or log usage events keyed by the category the activity's displayMonitor
 * reports for objectId. It may also move a doodle id between the engine's active and removed
 * lists. Those lists come in pairs for face and pet doodles, and each pair has a recorded twin
 * that changes too while the engine is recording.
 */
package app.ar.engine;

import android.util.Log;

import com.arcsoft.libpetsticker.jni.ArcPetSticker;
import com.samsung.android.beltetra.main.BelteTraActivity;

import app.logging.EventLogger;

import java.util.AbstractMap;

import javax.vecmath.Vector2f;

/**
 * Runs one deferred callback chosen by action. 0 handles a VizAR info message for a VizArListener
 * owner; no other action does anything. The types of owner and value depend on action, so a
 * mismatched pair throws ClassCastException only when run() executes.
 */
public final class ArActionTask implements Runnable {
    /**
     * Selects the branch in run(); the instance posted from VizArListener uses 0.
     */
    public final int action;
    public final Object owner;
    public final Object value;
    public final int code;
    public final int flag;

    public ArActionTask(Object owner, int code, int flag, int action, Object value) {
        this.action = action;
        this.owner = owner;
        this.code = code;
        this.flag = flag;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                VizArListener listener = (VizArListener) this.owner;
                int message = this.code;
                int argument = this.flag;
                // objectId is read from value for every message, so a non-String value throws
                // here, before any message is checked.
                String objectId = (String) this.value;
                if (message == 8) {
                    Log.i("ARProcessorImpl", "Object Select::" + objectId);
                    // Stores the id of the selected object on the shared processor, where other
                    // code reading impl can see it.
                    listener.impl.selectedFaceId = objectId;
                } else if (message == 18) {
                    // Only an argument of exactly 1 disables drawing (the doodle limit is
                    // reached); every other value, including 2, enables it again.
                    listener.impl.touchDisabled = argument == 1;
                } else if (message == 41) {
                    Log.i("ARProcessorImpl", "Object deselect::" + objectId);
                } else if (message == 53) {
                    // When no sticker engine exists, the removal is skipped without any log.
                    FacialStickerEngine engine = listener.impl.stickerEngine;
                    if (engine != null) {
                        int result = engine.facialSticker.RemovePen(objectId);
                        Log.i("FacialStickerEngine", "Remove action ID::" + objectId + ", Result: " + result);
                        // A nonzero result from the face sticker makes it retry the same id on the
                        // pet sticker, but only when a pet sticker exists; a zero result ends the
                        // removal there.
                        if (result != 0) {
                            ArcPetSticker petSticker = engine.petSticker;
                            if (petSticker != null) {
                                Log.i("FacialStickerEngine",
                                        "Remove action ID(Pet)::" + objectId + ", Result: " + petSticker.RemovePen(objectId));
                            }
                        }
                    }
                } else if (message == 55) {
                    // Category 1, 2 or 3 picks the event id and the detail is always "2"; any
                    // other category logs nothing.
                    int category = ((BelteTraActivity) listener.impl.host.activity).displayMonitor.getCategory(objectId);
                    if (category == 1) {
                        EventLogger.logEventWithDetail("0601", "2");
                    } else if (category == 2) {
                        EventLogger.logEventWithDetail("0239", "2");
                    } else if (category == 3) {
                        EventLogger.logEventWithDetail("0503", "2");
                    }
                } else {
                    switch (message) {
                        case 21:
                            // The active object is deleted first, then a picking at (0, 0) with a
                            // null first argument is added to the VizAR processor.
                            listener.impl.vizProcessor.deleteActiveObject();
                            listener.impl.vizProcessor.addPicking(null, new Vector2f(0.0F, 0.0F));
                            break;
                        case 22: {
                            ArProcessorImpl processor = listener.impl;
                            int mode = processor.drawSettings.brushType;
                            boolean faceMode = processor.dragActive;
                            // Brush types 0 and 10 each log one brush event; any other brush type
                            // logs only the face-or-space event below.
                            if (mode == 0) {
                                EventLogger.logEventWithDetail("0407", "5");
                            } else if (mode == 10) {
                                EventLogger.logEventWithDetail("0407", "1");
                            }
                            // dragActive picks the detail: true gives "Face", false gives "Space".
                            EventLogger.logEventWithDetail("0402", faceMode ? "Face" : "Space");
                            break;
                        }
                        case 23: {
                            int category = ((BelteTraActivity) listener.impl.host.activity).displayMonitor.getCategory(objectId);
                            // Any nonzero argument maps to "1", so an argument of 5 logs the same
                            // detail as 1.
                            String state = argument == 0 ? "0" : "1";
                            if (category == 1) {
                                EventLogger.logEventWithDetail("0601", state);
                            } else if (category == 2) {
                                EventLogger.logEventWithDetail("0239", state);
                            } else if (category == 3) {
                                EventLogger.logEventWithDetail("0503", state);
                            }
                            break;
                        }
                        case 24: {
                            int category = ((BelteTraActivity) listener.impl.host.activity).displayMonitor.getCategory(objectId);
                            if (category == 1) {
                                EventLogger.logEventWithDetail("0601", "3");
                            } else if (category == 2) {
                                // Category 2 logs a plain event with no detail here, unlike
                                // categories 1 and 3.
                                EventLogger.logEvent("0238");
                            } else if (category == 3) {
                                EventLogger.logEventWithDetail("0503", "3");
                            }
                            break;
                        }
                        case 25: {
                            // Face doodle removed: move its id from the active list to the removed list
                            FacialStickerEngine engine = listener.impl.stickerEngine;
                            // With no active face actions there is nothing to remove, so the
                            // lookup is skipped.
                            if (engine != null && engine.faceActions.size() > 0) {
                                String doodleId = "";
                                // Finds the doodle key whose mapped value contains objectId as a
                                // substring, and the first match in the map's iteration order
                                // wins; for objectId "7", a value "17" would also match.
                                for (String key : ((AbstractMap<String, ?>) engine.vizArProcessor.getFaceDoodleIDList()).keySet()) {
                                    if (key != null && ((String) engine.vizArProcessor.getFaceDoodleIDList().get(key)).contains(objectId)) {
                                        doodleId = key;
                                        break;
                                    }
                                }
                                engine.removedFaceActions.add(doodleId);
                                engine.faceActions.remove(doodleId);
                                // While recording, the same id also moves between the recorded
                                // pair, so the recorded lists follow the live ones for this id.
                                if (engine.isRecording) {
                                    engine.removedRecordedFaceActions.add(doodleId);
                                    engine.recordedFaceActions.remove(doodleId);
                                }
                            }
                            break;
                        }
                        case 32: {
                            // Face doodle restored: move its id back from the removed list to the active list
                            FacialStickerEngine engine = listener.impl.stickerEngine;
                            // Restoring needs at least one removed face action; an empty removed
                            // list makes the restore do nothing.
                            if (engine != null && engine.removedFaceActions.size() > 0) {
                                String doodleId = "";
                                // Uses the same substring lookup as the removal branch, reading
                                // the face doodle map.
                                for (String key : ((AbstractMap<String, ?>) engine.vizArProcessor.getFaceDoodleIDList()).keySet()) {
                                    if (key != null && ((String) engine.vizArProcessor.getFaceDoodleIDList().get(key)).contains(objectId)) {
                                        doodleId = key;
                                        break;
                                    }
                                }
                                // Reverses the removal: the id returns to faceActions and leaves
                                // removedFaceActions.
                                engine.faceActions.add(doodleId);
                                engine.removedFaceActions.remove(doodleId);
                                if (engine.isRecording) {
                                    engine.recordedFaceActions.add(doodleId);
                                    engine.removedRecordedFaceActions.remove(doodleId);
                                }
                            }
                            break;
                        }
                        case 33: {
                            // Pet doodle removed
                            FacialStickerEngine engine = listener.impl.stickerEngine;
                            // The pet branches also require a pet sticker, and they look the id up
                            // in the face doodle map just like the face branches.
                            if (engine != null && engine.petSticker != null && engine.petActions.size() > 0) {
                                String doodleId = "";
                                for (String key : ((AbstractMap<String, ?>) engine.vizArProcessor.getFaceDoodleIDList()).keySet()) {
                                    if (key != null && ((String) engine.vizArProcessor.getFaceDoodleIDList().get(key)).contains(objectId)) {
                                        doodleId = key;
                                        break;
                                    }
                                }
                                engine.removedPetActions.add(doodleId);
                                engine.petActions.remove(doodleId);
                                if (engine.isRecording) {
                                    engine.removedRecordedPetActions.add(doodleId);
                                    engine.recordedPetActions.remove(doodleId);
                                }
                            }
                            break;
                        }
                        case 34: {
                            // Pet doodle restored
                            FacialStickerEngine engine = listener.impl.stickerEngine;
                            // Restoring a pet doodle needs a pet sticker and a non-empty removed
                            // pet list.
                            if (engine != null && engine.petSticker != null && engine.removedPetActions.size() > 0) {
                                String doodleId = "";
                                for (String key : ((AbstractMap<String, ?>) engine.vizArProcessor.getFaceDoodleIDList()).keySet()) {
                                    if (key != null && ((String) engine.vizArProcessor.getFaceDoodleIDList().get(key)).contains(objectId)) {
                                        doodleId = key;
                                        break;
                                    }
                                }
                                engine.petActions.add(doodleId);
                                engine.removedPetActions.remove(doodleId);
                                // While recording, the recorded pet lists take the same move as
                                // the live ones.
                                if (engine.isRecording) {
                                    engine.recordedPetActions.add(doodleId);
                                    engine.removedRecordedPetActions.remove(doodleId);
                                }
                            }
                            break;
                        }
                        // Messages not listed in either switch do nothing.
                        default:
                            break;
                    }
                }
                return;
            }
            // Any action other than 0 returns without doing any work.
            default:
                return;
        }
    }
}
