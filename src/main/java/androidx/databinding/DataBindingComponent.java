package androidx.databinding;

/**
 * Generated for the app: it declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
