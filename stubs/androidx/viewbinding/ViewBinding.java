/*
 * Stand-in for androidx.databinding:viewbinding, which the registry does not serve: the one
 * interface that the binding classes implement.
 */
package androidx.viewbinding;

import android.view.View;

/** A binding of a layout's views; getRoot is the layout's outermost view. */
public interface ViewBinding {
    View getRoot();
}
