package android.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * The mapper that data binding library 1.3.1 leaves to the app: DataBindingUtil creates it with
 * new DataBinderMapper(), and it hands each call on to the app's DataBinderMapperImpl, which
 * extends it and overrides every call.
 */
public class DataBinderMapper {
    /** The app's minSdkVersion, which ViewDataBinding reads. */
    public static final int TARGET_MIN_SDK = 21;

    private DataBinderMapper impl;

    private DataBinderMapper impl() {
        if (impl == null) {
            impl = new com.briviza.srm4m.android.DataBinderMapperImpl();
        }
        return impl;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return impl().getDataBinder(component, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return impl().getDataBinder(component, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return impl().getLayoutId(tag);
    }

    public String convertBrIdToString(int localId) {
        return impl().convertBrIdToString(localId);
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
