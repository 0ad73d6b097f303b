/*
 * Holds a key, path and name for a resource, where equality and hashing use only the key, so two
 * instances with the same key but different paths or names count as one in sets and maps.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_bean;

public class ResourceKey {

    String key;
    String path;
    String name;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceKey that = (ResourceKey) o;

        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0.
        return key != null ? key.hashCode() : 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
