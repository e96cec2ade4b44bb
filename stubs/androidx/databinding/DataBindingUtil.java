/*
 * Stand-in for the androidx data binding runtime, which no registry here serves: sets an
 * activity's layout and hands its root to the app's mapper, with only the member this app calls.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Binds only the first child; the library also handles layouts with several root views.
        return (T) sMapper.getDataBinder(null, content.getChildAt(0), layoutId);
    }
}
