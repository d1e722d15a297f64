package com.samsung.android.camera.core2.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** A parametrized task sequencer */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class Sequencer {
    private static final CLog.Tag TAG = new CLog.Tag("Sequencer");

    private ExecutorService mCallbackExecutorService;
    private final Configuration mConfiguration;
    private SequenceCallback mSequenceCallback;
    private boolean mSequenceStarted;
    private boolean mIsReleased;
    /**
     * Starts at -1 so the first startSequence makes it 0. Every start, including a restart, takes
     * the next id.
     */
    private long mCurrentSequenceId = -1;
    private SequenceBundle mCurrentSequenceBundle;
    /**
     * A private copy of the configured step whose condition set shrinks as conditions complete. It
     * is EMPTY_STEP whenever no sequence is running.
     */
    private Step mCurrentStep = Step.EMPTY_STEP;

    /**
     * Constructor
     *
     * @param configuration Configuration
     */
    public Sequencer(@NonNull Configuration configuration) {
        ConditionChecker.checkNotNull(configuration, "configuration");
        // A configuration with no steps is rejected here, so progressStepLocked always has a step
        // at index 0 to move to.
        ConditionChecker.checkCollectionMinimumSize(configuration.getSteps(), 1, "steps");

        mConfiguration = configuration;
    }

    /**
     * Completes a condition of a {@link Step}.
     * <p>
     * If the condition is the last condition of the current step then
     * the step is completed and proceeds to the next step by initiating {@link SequenceCallback#onStepCompleted(SequenceInfo)}.
     * If the condition is the last condition of the current step and also the last condition of the
     * configuration then the {@link SequenceCallback#onSequenceCompleted(SequenceInfo)} will be triggered.
     * <p>
     * If the give {@link Step} doesn't have the given condition then it is ignored.
     *
     * @param stepName      name of the {@link Step}
     * @param conditionName name of the condition
     * @return {@link SequenceInfo} if the step completes, else null
     */
    @Nullable
    public synchronized SequenceInfo completeCondition(@NonNull String stepName, @NonNull String conditionName) {
        return completeCondition(stepName, conditionName, null);
    }

    public SequenceInfo completeCondition(@NonNull String stepName, @NonNull String conditionName, @Nullable Object conditionData) {
        synchronized (this) {
            // A condition that was already dropped no longer passes isCurrentCondition, so
            // completing it twice returns null and stores nothing.
            if (mIsReleased || !mSequenceStarted || !isCurrentCondition(stepName, conditionName)) {
                return null;
            }

            log("completeCondition", String.format(Locale.UK, "step %s[%d], condition %s, conditionData %s", mCurrentStep.getStepName(), mCurrentStep.getStepIndex(), conditionName, conditionData));

            // Only the private copy changes. The Step objects held by mConfiguration keep all
            // their conditions.
            Step.dropCondition(mCurrentStep, conditionName);

            // Null data is skipped because the bundle's ConcurrentHashMap rejects null values.
            // stepName equals the current step's name here, because of the guard above.
            Optional.ofNullable(conditionData).ifPresent((value) -> storeConditionData(this, stepName, conditionName, value));

            return checkAndProgressStepLocked();
        }
    }

    /**
     * Completes a {@link Step} once it has no remaining conditions.
     * <p>
     * If the step is the last step of the configuration then the {@link SequenceCallback#onSequenceCompleted(SequenceInfo)} will be triggered.
     * <p>
     * If the give {@link Step} is not the current step then it is ignored.
     *
     * @param stepName name of the {@link Step}
     * @return {@link SequenceInfo} if the step completes, else null
     */
    @Nullable
    public synchronized SequenceInfo completeStep(@NonNull String stepName) {
        return completeStep(stepName, null);
    }

    /**
     * This does not drop conditions. If any remain, stepData is still stored, the step stays
     * current and null is returned. A step added with no condition names can only be finished
     * here, since no condition can match it.
     */
    public SequenceInfo completeStep(@NonNull String stepName, @Nullable Object stepData) {
        synchronized (this) {
            if (mIsReleased || !mSequenceStarted || !isCurrentStep(stepName)) {
                return null;
            }

            log("completeStep", String.format(Locale.UK, "step %s[%d], stepData %s", stepName, mCurrentStep.getStepIndex(), stepData));

            Optional.ofNullable(stepData).ifPresent((value) -> storeStepData(this, stepName, value));

            return checkAndProgressStepLocked();
        }
    }

    /**
     * Checks if a condition belongs to the current step.
     *
     * @param stepName      name of the {@link Step}
     * @param conditionName name of the condition
     * @return true if the step is the current step and the condition belongs to it
     */
    public synchronized boolean isCurrentCondition(@NonNull String stepName, @NonNull String conditionName) {
        return isCurrentStep(stepName) && (mCurrentStep.getConditions()).contains(conditionName);
    }

    /**
     * Checks if the given step is the current step in the sequence.
     *
     * @param stepName step to check if it is the current step in the sequence
     * @return true if the current {@link Step} is the given one
     */
    public boolean isCurrentStep(@NonNull String stepName) {
        synchronized (this) {
            return !mIsReleased && (mCurrentStep.getStepName()).equals(stepName);
        }
    }

    /**
     * Aborts the currently running sequence and calls {@link #abortSequence()} and
     * marks the {@link Sequencer} as releases so that it cannot be used anymore.
     */
    public synchronized void release() {
        if (mIsReleased) {
            return;
        }

        // abortSequence returns early once mIsReleased is set, so it must run before the flag is
        // set for onSequenceAborted to be sent.
        abortSequence();
        mIsReleased = true;
    }

    /**
     * Restarts the currently to the configuration provided sequence of {@link Sequencer}.
     *
     * @return true if the sequencer restarted the sequence, false if the {@link #release()} has been called
     */
    public boolean restartSequence() {
        synchronized (this) {
            if (mIsReleased) {
                return false;
            }

            log("restartSequence");

            // Aborting first sends onSequenceAborted for the running sequence. Without it,
            // startSequence would refuse and return false.
            if (mSequenceStarted) {
                abortSequence();
            }

            return startSequence();
        }
    }

    /**
     * Sets or replaces the sequence callbacks.
     * <p>
     * Note: Changing the callback while a sequence is running, might result in undefined behaviour.
     *
     * @param callback               callback. Pass null to unset the callback.
     * @param callbackExecutorService {@link ExecutorService} that the callbacks will run on
     */
    public synchronized void setSequenceCallback(@NonNull SequenceCallback callback, @NonNull ExecutorService callbackExecutorService) {
        if (mIsReleased) {
            return;
        }

        mSequenceCallback = callback;
        mCallbackExecutorService = callbackExecutorService;
    }

    /**
     * Starts the configuration-ed sequence from the first step.
     * <p>
     * Requires the callbacks to be set before starting it.
     *
     * @return true if the sequencer started sequence execution, false if the sequence is already
     * running or if the {@link #release()} has been called
     */
    public boolean startSequence() {
        synchronized (this) {
            if (mIsReleased || mSequenceStarted) {
                return false;
            }

            mSequenceStarted = true;
            mCurrentSequenceId++;
            // Each sequence gets a fresh bundle. Infos from an earlier sequence keep their own
            // bundle reference.
            mCurrentSequenceBundle = new SequenceBundle();

            log("startSequence");

            // This info is built while mCurrentStep is still EMPTY_STEP. progressStepLocked then
            // moves to index 0 and sends onStepStarted.
            forwardSequenceCallbackLocked(mSequenceCallback == null ? null : mSequenceCallback::onSequenceStarted, createCurrentSequenceInfoLocked());
            progressStepLocked();
        }

        return true;
    }

    /**
     * Reached only after progressStepLocked returned false, so mCurrentStep is already EMPTY_STEP.
     * The completed info carries EMPTY_STEP together with the finished bundle, which is cleared
     * only after the info captured it.
     */
    private void completeSequenceLocked() {
        log("completeSequence");

        forwardSequenceCallbackLocked(mSequenceCallback == null ? null : mSequenceCallback::onSequenceCompleted, createCurrentSequenceInfoLocked());

        mSequenceStarted = false;
        mCurrentSequenceBundle = null;
    }

    /**
     * Aborts the current sequence. Once this is called all the {@code completeCondition} and
     * {@code completeStep} calls are ignored until {@code startSequence} is called.
     * <p>
     * Does nothing if the {@link #release()}} has been called.
     */
    public synchronized void abortSequence() {
        if (mIsReleased || !mSequenceStarted) {
            return;
        }

        log("abortSequence");

        // The info is created before mCurrentStep is reset, so onSequenceAborted reports the step
        // that was running.
        forwardSequenceCallbackLocked(mSequenceCallback == null ? null : mSequenceCallback::onSequenceAborted, createCurrentSequenceInfoLocked());
        mCurrentStep = Step.EMPTY_STEP;

        mSequenceStarted = false;
        mCurrentSequenceBundle = null;
    }

    /**
     * Returns the info of the step that just completed, or null while conditions remain. Callbacks
     * are submitted in this order: onStepCompleted, then either onStepStarted for the next step or
     * onSequenceCompleted after the last one.
     */
    private SequenceInfo checkAndProgressStepLocked() {
        SequenceInfo info = null;
        if (checkIfCurrentStepCompletedLocked()) {
            // Built before progressing so that it describes the finished step, not the next one.
            info = createCurrentSequenceInfoLocked();

            forwardSequenceCallbackLocked(mSequenceCallback == null ? null : mSequenceCallback::onStepCompleted, info);

            if (!progressStepLocked()) {
                completeSequenceLocked();
            }
        }
        return info;
    }

    private boolean checkIfCurrentStepCompletedLocked() {
        return Step.hasNoConditions(mCurrentStep);
    }

    /**
     * From EMPTY_STEP (index -1) the next index is 0, and EMPTY_STEP is never flagged last, so a
     * start always moves on. After the last step it parks on EMPTY_STEP and returns false.
     */
    private boolean progressStepLocked() {
        if (mCurrentStep.isLastStep()) {
            log("progressStep", String.format(Locale.UK, "Last step %s[%d]", mCurrentStep.getStepName(), mCurrentStep.getStepIndex()));
            mCurrentStep = Step.EMPTY_STEP;
            return false;
        }

        Step next = getStepAt(mConfiguration, mCurrentStep.getStepIndex() + 1);
        if (mCurrentStep.isEmptyStep()) {
            log("progressStep", String.format(Locale.UK, "First step %s[%d]", next.getStepName(), next.getStepIndex()));
        } else {
            log("progressStep"
                    , String.format(Locale.UK, "%s[%d] -> %s[%d]", mCurrentStep.getStepName(), mCurrentStep.getStepIndex(), next.getStepName(), next.getStepIndex()));

        }

        // A copy, so removing conditions never touches the unmodifiable configuration that every
        // sequence reuses.
        mCurrentStep = new Step(next);

        forwardSequenceCallbackLocked(mSequenceCallback == null ? null : mSequenceCallback::onStepStarted, createCurrentSequenceInfoLocked());

        return true;
    }

    /**
     * Callbacks run later on the executor, not on the caller's thread. Nothing is sent when the
     * callback or the executor is unset.
     */
    private void forwardSequenceCallbackLocked(@Nullable Consumer<SequenceInfo> action, @Nullable SequenceInfo sequenceInfo) {
        if (mSequenceCallback != null && mCallbackExecutorService != null) {
            try {
                // The executor can still shut down between this check and submit, hence the catch
                // below. Either way the notification is silently dropped.
                if (!mCallbackExecutorService.isShutdown()) {
                    mCallbackExecutorService.submit(() -> notifyConsumer(action, sequenceInfo));
                }
            } catch (RejectedExecutionException ignored) {
                // NOOP - executor rejected execution
            }
        }
    }

    /**
     * The step is taken from the configuration rather than the private copy, so callbacks see the
     * step's full condition set, not what is left of it. EMPTY_STEP is passed through because
     * index -1 has no entry.
     */
    private SequenceInfo createCurrentSequenceInfoLocked() {
        return new SequenceInfo(mConfiguration.getSequenceName(),
                mCurrentSequenceId, mCurrentSequenceBundle,
                mCurrentStep.isEmptyStep() ? Step.EMPTY_STEP
                        : getStepAt(mConfiguration, mCurrentStep.getStepIndex()));
    }

    private void log(@NonNull String action) {
        log(action, null);
    }

    private void log(@NonNull String action, @Nullable String detail) {
        StringBuilder builder = new StringBuilder(String.format(Locale.UK, "%s(%d) %s", mConfiguration.getSequenceName(), mCurrentSequenceId, action));
        Optional.ofNullable(detail).ifPresent((v) -> appendLogDetail(builder, detail, v));
        CLog.d(TAG, builder.toString());
    }

    /**
     * Callbacks to be invoked by {@link Sequencer}
     */
    public interface SequenceCallback {
        /**
         * Callback for when a sequence is aborted by calling {@link Sequencer#abortSequence()}.
         *
         * @param sequenceInfo Current sequence info
         */
        void onSequenceAborted(@NonNull SequenceInfo sequenceInfo);

        /**
         * Callback for when a sequence is completed successfully.
         * <p>
         * Called right after the last condition of the last step is fulfilled
         *
         * @param sequenceInfo Current sequence info
         */
        void onSequenceCompleted(@NonNull SequenceInfo sequenceInfo);

        /**
         * Callback for when a sequence started.
         * <p>
         * Called right after {@link Sequencer#startSequence()} is called.
         *
         * @param sequenceInfo Current sequence info
         */
        void onSequenceStarted(@NonNull SequenceInfo sequenceInfo);

        /**
         * Callback for when the current step of the sequence is completed.
         * <p>
         * Called right after the last condition of the current step is fulfilled.
         *
         * @param sequenceInfo Current sequence info
         */
        void onStepCompleted(@NonNull SequenceInfo sequenceInfo);

        /**
         * Callback for when a new step of the sequence starts.
         * <p>
         * Called right after {@link Sequencer#startSequence()} is called for the first step
         * of the sequence or right after {@link #onStepCompleted(SequenceInfo)} is called
         * for any other consecutive step.
         *
         * @param sequenceInfo Current sequence info
         */
        void onStepStarted(@NonNull SequenceInfo sequenceInfo);
    }

    /**
     * Configuration for {@link Sequencer}
     */
    public static class Configuration {
        private final String mSequenceName;
        private final List<Step> mSteps;

        /**
         * Only the Builder creates instances. getStep relies on each step's index equalling its
         * position in mSteps.
         */
        private Configuration(String sequenceName, List<Step> steps) {
            mSequenceName = sequenceName;
            mSteps = steps;
        }

        private Step getStep(int stepIndex) {
            return mSteps.get(stepIndex);
        }

        public String getSequenceName() {
            return mSequenceName;
        }

        public List<Step> getSteps() {
            return mSteps;
        }

        /**
         * Builder for {@link Configuration}
         */
        public static class Builder {
            private final String mSequenceName;
            private final List<Step> mSteps;

            private int mStepIndex;

            /**
             * Constructor.
             *
             * @param sequenceName name of the sequence
             */
            public Builder(@NonNull String sequenceName) {
                mSteps = new ArrayList<>();
                mSequenceName = sequenceName;
            }


            /**
             * Appends a sequence step consisting of a unique step name and
             * a unique condition names.
             *
             * @param stepName name to be given to step
             * @param names    names of conditions to be given to step
             * @return the modified {@link Builder}
             */
            @NonNull
            public synchronized Builder addStep(@NonNull String stepName, @NonNull String... names) {
                // Every added step starts flagged as last, and clearing the previous one keeps
                // only the final step flagged. For example, adding A, B, C leaves only C with
                // isLastStep true.
                if (!mSteps.isEmpty()) {
                    Step last = mSteps.get(mSteps.size() - 1);
                    Step.clearLastStepFlag(last);
                }

                // Indexes run 0, 1, 2 in insertion order, matching the list positions used by
                // getStep. Duplicate condition names collapse into one, because conditions are
                // held in a set.
                mSteps.add(new Step(stepName, mStepIndex++, names));

                return this;
            }

            /**
             * Builds and return an immutable {@link Configuration}.
             *
             * @return a {@link Configuration}
             */
            @NonNull
            public synchronized Configuration build() {
                // Steps are copied, so a later addStep that clears the last flag on the builder's
                // own step does not affect configurations already built.
                return new Configuration(mSequenceName, Collections.unmodifiableList(mSteps.stream().map(Builder::copyStep).collect(Collectors.toList())));
            }

            private static Step copyStep(Step step) {
                return new Step(step);
            }
        }
    }

    /**
     * Immutable version of a step in the sequence
     */
    public static class Step {
        /**
         * Placeholder step used while no step of the sequence is the current one.
         * <p></p>
         * {@link #isEmptyStep()}
         */
        public static final Step EMPTY_STEP = new Step("", -1, false);
        /**
         * Conditions can be removed and the last flag cleared, but only from within Sequencer.
         */
        private final Set<String> mConditions = new HashSet<>();
        private final int mStepIndex;
        private final String mStepName;

        private boolean mIsLastStep;

        /**
         * Steps made here are flagged as last until the Builder clears it.
         */
        public Step(String stepName, int index, String[] names) {
            this(stepName, index, true, names);
        }

        private Step(String stepName, int index, boolean isLast, String... names) {
            mStepName = stepName;
            mStepIndex = index;
            mIsLastStep = isLast;
            mConditions.addAll(Arrays.asList(names));
        }

        private Step(Step other) {
            mStepName = other.getStepName();
            mStepIndex = other.getStepIndex();
            mIsLastStep = other.isLastStep();

            mConditions.addAll(other.getConditions());
        }

        /**
         * Drops the given conditionName from the given step.
         *
         * @param step          a {@link Step} that we want to drop a condition
         * @param conditionName name of the condition to be dropped from {@code step}
         */
        private static void dropCondition(@NonNull Step step, @NonNull String conditionName) {
            step.removeCondition(conditionName);
        }

        /**
         * Returns true if the step has no remaining conditions.
         *
         * @param step {@link Step}
         * @return true if the step has no conditions left, false otherwise
         */
        private static boolean hasNoConditions(@NonNull Step step) {
            return step.isEmptyConditions();
        }

        private static void clearLastStepFlag(Step step) {
            step.resetLastStep();
        }

        private boolean isEmptyConditions() {
            return mConditions.isEmpty();
        }

        private void removeCondition(@NonNull String name) {
            mConditions.remove(name);
        }

        private void resetLastStep() {
            mIsLastStep = false;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Identity check first, then field-by-field comparison.
            if (super.equals(obj)) {
                return true;
            }

            if (!(obj instanceof Step)) {
                return false;
            }

            Step other = (Step) obj;
            return mStepName.equals(other.mStepName)
                    && mStepIndex == other.mStepIndex
                    && mIsLastStep == other.mIsLastStep
                    && mConditions.equals(other.mConditions);
        }

        /**
         * A read-only live view that reflects conditions removed later.
         */
        public Set<String> getConditions() {
            return Collections.unmodifiableSet(mConditions);
        }

        public int getStepIndex() {
            return mStepIndex;
        }

        public String getStepName() {
            return mStepName;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mStepName, mStepIndex, mIsLastStep, mConditions);
        }

        /**
         * Returns true if the {@link Step} is {@link Step#EMPTY_STEP}.
         *
         * @return true if the step is same as {@link Step#EMPTY_STEP}, false otherwise
         */
        public boolean isEmptyStep() {
            // Compared by value: a step counts as empty if every field matches EMPTY_STEP. Builder
            // indexes start at 0, so configured steps never match.
            return equals(EMPTY_STEP);
        }

        /**
         * Returns true if the step is the last one in the list of steps for sequence in configuration.
         *
         * @return true if the step is the last one in the list of steps
         */
        public boolean isLastStep() {
            return mIsLastStep;
        }
    }

    /**
     * Info reported back in to callback methods
     */
    public static class SequenceInfo {
        private final Step mCurrentStep;
        private final SequenceBundle mSequenceBundle;
        private final long mSequenceId;
        private final String mSequenceName;

        /**
         * The bundle is held by reference, so data stored after this info was made is visible
         * through it.
         */
        private SequenceInfo(String sequenceName, long sequenceId, SequenceBundle bundle, Step currentStep) {
            mSequenceName = sequenceName;
            mSequenceId = sequenceId;
            mSequenceBundle = bundle;
            mCurrentStep = currentStep;
        }

        public SequenceBundle getSequenceBundle() {
            return mSequenceBundle;
        }

        public long getSequenceId() {
            return mSequenceId;
        }

        public String getSequenceName() {
            return mSequenceName;
        }

        public Step getStep() {
            return mCurrentStep;
        }
    }

    /**
     * Per-sequence store for data passed to completeStep and completeCondition. Concurrent maps
     * let callbacks read on the executor thread while the sequencer writes. Null keys and values
     * are rejected.
     */
    public static class SequenceBundle {
        private final Map<String, Object> mStepDataMap = new ConcurrentHashMap<>();
        private final Map<String, Map<String, Object>> mStepConditionDataMap = new ConcurrentHashMap<>();

        /**
         * Returns null when the step has no condition map or the condition has no entry.
         */
        public Object getConditionData(String stepName, String conditionName) {
            return Optional.ofNullable(mStepConditionDataMap.get(stepName))
                    .map(contextMap -> contextMap.get(conditionName))
                    .orElse(null);
        }

        public Object getStepData(String stepName) {
            return mStepDataMap.get(stepName);
        }

        /**
         * The inner map is created on first use for each step. A later put for the same names
         * replaces the earlier value.
         */
        public void putConditionData(String stepName, String conditionName, Object value) {
            mStepConditionDataMap.computeIfAbsent(stepName, SequenceBundle::createConditionMap)
                    .put(conditionName, value);
        }

        public void putStepData(String name, Object value) {
            mStepDataMap.put(name, value);
        }

        private static Map<String, Object> createConditionMap(String stepName) {
            return new ConcurrentHashMap<>();
        }
    }

    private static void appendLogDetail(StringBuilder builder, @NonNull String detail, String v) {
        builder.append(String.format(Locale.UK, " - %s", detail));
    }

    private static void notifyConsumer(Consumer<SequenceInfo> action, SequenceInfo sequenceInfo) {
        action.accept(sequenceInfo);
    }

    private static void storeConditionData(Sequencer sequencer, String stepName, @NonNull String conditionName, Object v) {
        // The bundle is non-null only while a sequence is started, and callers reach this only
        // after checking that.
        sequencer.mCurrentSequenceBundle.putConditionData(stepName, conditionName, v);
    }

    private static void storeStepData(Sequencer sequencer, String stepName, Object v) {
        sequencer.mCurrentSequenceBundle.putStepData(stepName, v);
    }

    private static Step getStepAt(Sequencer.Configuration configuration, int index) {
        return configuration.getStep(index);
    }
}
