// Stand-in for Fresco's ImagePipelineConfig: the context and request listeners of the image pipeline.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.imagepipeline.listener.RequestListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps only the context and request listeners, unlike Fresco's config, which also holds caches,
 * executors and decoders.
 */
public class ImagePipelineConfig {
    private final Context context;
    private final Set<RequestListener> requestListeners;

    private ImagePipelineConfig(Builder builder) {
        this.context = builder.context;
        this.requestListeners = Collections.unmodifiableSet(new HashSet<>(builder.requestListeners));
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public Set<RequestListener> getRequestListeners() {
        return requestListeners;
    }

    public static class Builder {
        private final Context context;
        private Set<RequestListener> requestListeners = new HashSet<>();

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setRequestListeners(Set<RequestListener> listeners) {
            this.requestListeners = listeners;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
