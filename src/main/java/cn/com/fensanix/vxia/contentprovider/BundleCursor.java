package cn.com.fensanix.vxia.contentprovider;

import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * An empty cursor that carries the provider's answer as its extras.
 */
public class BundleCursor extends MatrixCursor {
    private final Bundle bundle;

    public BundleCursor(Bundle bundle) {
        super(new String[0], 0);
        this.bundle = bundle;
    }

    @Override
    public Bundle getExtras() {
        return bundle;
    }
}
