/*
 * Supplies a scheduler picked by a fixed kind. Kinds 1, 2 and 3 select the schedulers held by
 * SchedulerHolderOne, SchedulerHolderTwo and SchedulerHolderThree, and any other kind selects the
 * default holder's. get() returns null for kind 0 and otherwise defers to selectScheduler().
 */
package rx.util;

import rx.core.Scheduler;
import rx.functions.ValueSupplier;
import rx.schedulers.DefaultSchedulerHolder;
import rx.schedulers.SchedulerHolderOne;
import rx.schedulers.SchedulerHolderThree;
import rx.schedulers.SchedulerHolderTwo;

public final class SchedulerSupplier implements ValueSupplier {
	public final int kind;

	public SchedulerSupplier(final int kind) {
		super();
		this.kind = kind;
	}
	
	public final Scheduler selectScheduler() {
		int kind = this.kind;
		// Example: kind 2 returns SchedulerHolderTwo.SCHEDULER, while kinds 0 and 7 both reach the
		// default branch here.
		switch(kind) {
			case 1: {
				return SchedulerHolderOne.SCHEDULER;
			}
			case 2: {
				return SchedulerHolderTwo.SCHEDULER;
			}
			case 3: {
				return SchedulerHolderThree.SCHEDULER;
			}
			default: {
				return DefaultSchedulerHolder.SCHEDULER;
			}
		}
	}

	@Override
	public final Object get() {
		SchedulerSupplier supplier = this;
		// Kind 0 is the only case that differs from selectScheduler(): it yields null, where
		// selectScheduler would give the default scheduler.
		switch(supplier.kind) {
			case 0: {
				return null;
			}
			case 1: {
				return supplier.selectScheduler();
				
			}
			case 2: {
				return supplier.selectScheduler();
			}
			case 3: {
				return supplier.selectScheduler();
			}
			default: {
				return supplier.selectScheduler();
			}
		}
	}
}
