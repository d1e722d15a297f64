/*
 * Keeps its own linked copy of a list of items and counts how many match FilterPredicate kind 4
 * and kind 5. Each count streams the whole list and narrows the long result to int.
 */
package app.camera.sensors;

import app.core.FilterPredicate;
import app.presenter.CaptureViewPresenter;

import java.util.ArrayList;
import java.util.LinkedList;

public final class CaptureViewManagerImpl {
  public final LinkedList items = new LinkedList();
  public CaptureViewPresenter itemSource;

  public CaptureViewManagerImpl(ArrayList list) {
    this.items.addAll(list);
  }

  public final int countFirstKind() {
    return (int)this.items.stream().filter(new FilterPredicate(4)).count();
  }

  public final int countSecondKind() {
    return (int)this.items.stream().filter(new FilterPredicate(5)).count();
  }
}
