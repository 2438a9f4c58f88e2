/*
 * Configures Robolectric's instrumentation as the default AndroidConfigurer does, then excludes
 * the org.apache.http package so its classes come from the ordinary class path.
 */
package com.garteza.leo;

import javax.inject.Inject;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's sandbox with the org.apache.http package left to the class path, where the pom
 * puts httpclient 4.5 before android-all: android-all holds Android's own older copies of a few of
 * its classes, org.apache.http.conn.ssl.SSLSocketFactory among them, which the sandbox would load
 * over httpclient's, and those break its https:// requests. Robolectric finds this class through
 * META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class HttpClientAndroidConfigurer extends AndroidConfigurer {

  /**
   * Robolectric injects the same ShadowProviders that the default configurer receives.
   */
  @Inject
  public HttpClientAndroidConfigurer(ShadowProviders shadowProviders) {
    super(shadowProviders);
  }

  @Override
  public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
    super.configure(builder, interceptors);
    // This runs after the default setup, so the exclusion is added on top of its rules. The
    // trailing dot limits it to that package and its subpackages.
    builder.doNotAcquirePackage("org.apache.http.");
  }
}
