// Stand-in for AndroidX SimpleArrayMap: a compact key/value map, handed on to the framework android.util.ArrayMap.
package androidx.collection;

import android.util.ArrayMap;

/**
 * equals and hashCode are not overridden here, so maps with equal entries compare unequal, unlike
 * AndroidX.
 */
public class SimpleArrayMap<K, V> {
    final ArrayMap<K, V> mMap = new ArrayMap<>();

    public SimpleArrayMap() {
    }

    public V get(Object key) {
        return mMap.get(key);
    }

    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> array) {
        for (int i = 0; i < array.size(); i++) mMap.put(array.keyAt(i), array.valueAt(i));
    }

    public V remove(Object key) {
        return mMap.remove(key);
    }

    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    public int size() {
        return mMap.size();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    public void clear() {
        mMap.clear();
    }

    public K keyAt(int index) {
        return mMap.keyAt(index);
    }

    public V valueAt(int index) {
        return mMap.valueAt(index);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
