/*
 * Stand-in for the data binding runtime's ViewDataBinding: the runtime is not served from Maven
 * Central and its class generator needs Gradle. It holds the root view of a bound layout; the
 * binding classes in com.cyleto.deluxe.databinding look their views up under it.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    /**
     * The outermost view of the bound layout.
     */
    public View getRoot() {
        return root;
    }
}
