/*
 * Wraps a java.nio PathMatcher as a Predicate so it can filter Path values. Whatever the kind
 * holds, test casts each value to Path and returns the matcher's result.
 */
package com.samsung.android.camera.core2.processor;

import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.function.Predicate;

public final class PathMatcherPredicate implements Predicate {
   public final int kind;
   public final PathMatcher matcher;

   public PathMatcherPredicate(PathMatcher matcher, int kind) {
      this.kind = kind;
      this.matcher = matcher;
   }

   public final boolean test(Object value) {
      switch (this.kind) {
         default :
            return this.matcher.matches((Path) value);
      }
   }
}
