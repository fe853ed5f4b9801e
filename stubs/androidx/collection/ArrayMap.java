// Stand-in for AndroidX ArrayMap: SimpleArrayMap that is also a java.util.Map (views handed on to the framework android.util.ArrayMap).
package androidx.collection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    public ArrayMap() {
    }

    @Override
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        mMap.putAll(map);
    }

    @Override
    public Set<K> keySet() {
        return mMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return mMap.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        // A plain SimpleArrayMap with the same entries compares unequal here, unlike AndroidX,
        // whose equals also accepts a SimpleArrayMap.
        return o == this || (o instanceof Map && mMap.equals(o));
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }
}
