/*
 * Getter and setter contract for a Drawable, restricted to the library group.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface DrawableHolder {
    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}
