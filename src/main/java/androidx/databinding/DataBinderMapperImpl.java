/*
 * Picks the binding class for an inflated layout. Only activity_main whose root view carries the
 * tag "layout/activity_main_0" gets an ActivityMainBindingImpl; any other layout id or tag gives
 * null.
 */
package androidx.databinding;

import android.view.View;

import com.obreria.receiver.R;
import com.obreria.receiver.databinding.ActivityMainBindingImpl;

/**
 * Generated for the app: maps each data binding layout to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(view.getTag())) {
            return new ActivityMainBindingImpl(bindingComponent, view);
        }
        return null;
    }
}
