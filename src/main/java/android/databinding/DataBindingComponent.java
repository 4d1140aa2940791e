package android.databinding;

/**
 * The component that data binding library 1.3.1 leaves to the app. Every binding adapter of the
 * app is static, so it holds none.
 */
public interface DataBindingComponent {
}
