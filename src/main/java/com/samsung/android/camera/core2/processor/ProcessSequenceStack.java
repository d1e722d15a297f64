/*
 * A thread-safe store of post-processing requests grouped by pp sequence id. Each Sequence is a
 * LinkedList that holds the requests for one id, and an outer list orders those sequences. A
 * request joins the existing Sequence with its id or starts a new one, placed either at the tail
 * or ahead of the first sequence whose head matches a predicate. pollProcessRequest drains from
 * the last sequence in the outer list: it pins that sequence as current and keeps polling it until
 * the sequence has taken and released its full total count, then drops it.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.function.Predicate;

public class ProcessSequenceStack<E extends ProcessRequestImpl<?>> {
    private static final CLog.Tag TAG = new CLog.Tag("ProcessSequenceStack");

    /**
     * Compares the sequence's fixed id with the target. It is public and static, so callers can
     * use it as a filter.
     */
    public static boolean isPpSequenceIdEqual(int targetPpSequenceId, Sequence sequence) {
        return matchesPpSequenceId(targetPpSequenceId, sequence);
    }

    /**
     * Holds at most one Sequence per pp sequence id, because both add methods look up an existing
     * sequence before creating one.
     */
    private final LinkedList<Sequence<E>> mSequenceLinkedList = new LinkedList<>();
    /**
     * Stays set across calls until the sequence completes or setForcedCurrentSequenceComplete
     * clears it. As a result, new sequences, or moving another sequence to last, do not interrupt
     * a sequence that is already being drained.
     */
    private Sequence<E> mCurrentSequence;

    /**
     * A linear scan that returns the first sequence with the id, or null. It is not synchronized
     * itself, but every caller holds the instance lock.
     */
    private Sequence<E> getSequenceFromPpId(int targetPpSequenceId) {
        return mSequenceLinkedList.stream().filter(
                sequence -> isPpSequenceIdEqual(targetPpSequenceId, sequence))
                .findFirst().orElse(null);
    }

    private static boolean matchesPpSequenceId(int targetPpSequenceId, Sequence sequence) {
        return Sequence.getPpSequenceId(sequence) == targetPpSequenceId;
    }

    public synchronized void addFirstProcessRequest(E processRequest, Predicate<E> recoveryRequestMatcher) {
        int ppSequenceId = processRequest.getPpSequenceId();
        Sequence<E> sequence = getSequenceFromPpId(ppSequenceId);
        if (sequence == null) {
            // new sequence goes before the first sequence whose head matches the predicate
            int indexToAdd = 0;
            // Example: with sequences A, B, C where only B's head matches, the loop stops at index
            // 1 and the new sequence lands between A and B. With no match, the index reaches the
            // list size and the sequence is appended. A sequence that is drained but not yet
            // complete peeks as null, so the predicate must accept null.
            for (LinkedList<E> sequenceEntry : mSequenceLinkedList) {
                if (recoveryRequestMatcher.test(sequenceEntry.peek())) {
                    break;
                }
                indexToAdd++;
            }
            // The total count comes from whichever request creates the sequence. The totals
            // carried by later requests with the same id are ignored.
            sequence = new Sequence<>(ppSequenceId, processRequest.getTotalProcessCount());
            mSequenceLinkedList.add(indexToAdd, sequence);
        }
        // Throws InvalidOperationException once the sequence has already accepted its total, for
        // example a third request when the total is 2.
        sequence.add(processRequest);
        PLog.i(TAG, "addFirstProcessRequest - element(ppSequenceId %d, add/total count %d/%d)",
                Sequence.getPpSequenceId(sequence), Sequence.getAddCount(sequence),
                Sequence.getTotalProcessCount(sequence));
    }

    public synchronized void addProcessRequest(E processRequest) {
        int ppSequenceId = processRequest.getPpSequenceId();
        Sequence<E> sequence = getSequenceFromPpId(ppSequenceId);
        if (sequence == null) {
            sequence = new Sequence<>(ppSequenceId, processRequest.getTotalProcessCount());
            mSequenceLinkedList.addLast(sequence);
        }
        sequence.add(processRequest);
        PLog.i(TAG, "addProcessRequest - element(ppSequenceId %d, add/total count %d/%d)",
                Sequence.getPpSequenceId(sequence), Sequence.getAddCount(sequence),
                Sequence.getTotalProcessCount(sequence));
    }

    /**
     * Returns the live iterator of the outer list. Iteration runs outside the lock, so a
     * concurrent add or poll can make it throw ConcurrentModificationException.
     */
    public synchronized Iterator<Sequence<E>> getSequenceIterator() {
        return mSequenceLinkedList.iterator();
    }

    public synchronized boolean isEmpty() {
        return mSequenceLinkedList.isEmpty();
    }

    /**
     * Makes the sequence the next one that peekSequence returns. It leaves mCurrentSequence
     * unchanged.
     */
    public synchronized boolean moveSequenceToLast(int ppSequenceId) {
        Sequence<E> targetSequence = getSequenceFromPpId(ppSequenceId);

        if (targetSequence == null) {
            PLog.e(TAG, "moveSequenceToLast - can't find ppSequence id %d", ppSequenceId);
            return false;
        }

        if (!mSequenceLinkedList.remove(targetSequence)) {
            PLog.e(TAG, "moveSequenceToLast - remove failed %d", ppSequenceId);
            return false;
        }

        PLog.i(TAG, "moveSequenceToLast - last ppSequence id %d", ppSequenceId);
        mSequenceLinkedList.addLast(targetSequence);
        return true;
    }

    /**
     * Reads the head of the last sequence without removing it. That sequence can differ from the
     * pinned mCurrentSequence. Returns null when there are no sequences or when that sequence is
     * empty.
     */
    public E peekProcessRequest() {
        synchronized (this) {
            LinkedList<E> sequenceEntry = peekSequence();
            if (sequenceEntry != null) {
                return sequenceEntry.peek();
            }
        }
        return null;
    }

    public synchronized Sequence<E> peekSequence() {
        return mSequenceLinkedList.peekLast();
    }

    public synchronized E pollProcessRequest() {
        if (mCurrentSequence == null) {
            mCurrentSequence = peekSequence();

            if (mCurrentSequence == null) {
                return null;
            }
        }

        // Once a sequence is pinned, polling continues on it even while it is empty. In that case
        // poll returns null without counting, and the sequence stays pinned until more requests
        // are added and polled.
        E payload = mCurrentSequence.poll();
        PLog.i(TAG, "pollProcessRequest - element(ppSequenceId %d, add/total count %d/%d, poll count %d)",
                Sequence.getPpSequenceId(mCurrentSequence), Sequence.getAddCount(mCurrentSequence),
                Sequence.getTotalProcessCount(mCurrentSequence), Sequence.getPollCount(mCurrentSequence));

        // Example: with a total of 3, after three adds and three polls both counters are 3 and the
        // list is empty. The sequence is then removed, and the next call pins the new last
        // sequence.
        if (mCurrentSequence.isComplete()) {
            mSequenceLinkedList.remove(mCurrentSequence);
            mCurrentSequence = null;
        }

        return payload;
    }

    public synchronized int processRequestSize() {
        // Counts only the requests still queued across all sequences; requests already polled are
        // not included.
        return mSequenceLinkedList.stream().mapToInt(LinkedList::size).sum();
    }

    public synchronized int sequenceSize() {
        return mSequenceLinkedList.size();
    }

    /**
     * Removes the pinned sequence even if it still holds requests, which discards them. Does
     * nothing when no sequence is pinned.
     */
    public synchronized void setForcedCurrentSequenceComplete() {
        if (mCurrentSequence != null) {
            mSequenceLinkedList.remove(mCurrentSequence);
            mCurrentSequence = null;
        }
    }

    /**
     * Holds one pp sequence's requests in arrival order. Its counters track how many requests were
     * added and polled against a fixed total.
     */
    public static class Sequence<E extends ProcessRequestImpl<?>> extends LinkedList<E> {
        private final int mPpSequenceId;
        private final int mTotalProcessCount;

        private int mAddCount;
        private int mPollCount;

        private Sequence(int ppSequenceId, int totalProcessCount) {
            mPpSequenceId = ppSequenceId;
            mTotalProcessCount = totalProcessCount;
        }

        public static int getAddCount(Sequence sequence) {
            return sequence.mAddCount;
        }

        public static int getPollCount(Sequence sequence) {
            return sequence.mPollCount;
        }

        public static int getPpSequenceId(Sequence sequence) {
            return sequence.mPpSequenceId;
        }

        public static int getTotalProcessCount(Sequence sequence) {
            return sequence.mTotalProcessCount;
        }

        @Override
        public boolean add(E element) {
            // mAddCount only grows, because polling never lowers it. So the cap applies to every
            // add over the sequence's life, not to its current size.
            if (mAddCount >= mTotalProcessCount) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "element(sequenceId %d) can't be added over Sequence's totalProcessCount(%d)",
                        element.getPpSequenceId(), mTotalProcessCount));
            }
            mAddCount++;
            return super.add(element);
        }

        @Override
        public E poll() {
            // Only non-null polls are counted, so polling an empty sequence leaves mPollCount
            // unchanged.
            E e = super.poll();
            if (e != null) {
                mPollCount++;
            }
            return e;
        }

        /**
         * True only when the full total has been both added and polled and no requests remain.
         * With a total of 0, an empty sequence is complete immediately.
         */
        public boolean isComplete() {
            return (mAddCount >= mTotalProcessCount
                    && mPollCount >= mTotalProcessCount
                    && isEmpty());
        }
    }
}
