// Stand-in for Glide's Transition: the animation handed with a loaded resource (the app's GlideManager loads without one).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
