package com.samsung.android.camera.core2.jsonData;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that JsonUtils.createDataClass skips when it reads JSON
 * (JsonUtils.JsonExclusionStrategy); the other JsonUtils methods still handle it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Exclude {
}
