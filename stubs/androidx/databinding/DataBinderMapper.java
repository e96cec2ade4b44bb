/*
 * Stand-in for the androidx data binding runtime, which no registry here serves: the layout-id to
 * binding mapper base, with only the member this app calls.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
