package com.lorredex.navad.common.base;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope of the screen components, which depend on the app-wide DataRepositoryComponent.
 */
@Documented
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ScreenScoped {
}
