package com.midatia.calribex.player.launcher;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plug-in (META-INF/services) for code on Apache's legacy HttpClient (DefaultHttpClient):
 * android-all holds a few old org.apache.http classes (its SSLSocketFactory is no SchemeSocketFactory)
 * that would hide the client library's own, so that package comes from the test class path, where the
 * library stands before android-all.
 */
public class LegacyHttpConfigurer extends AndroidConfigurer {
    public LegacyHttpConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
