/*
 * Immutable key made through of() from a Play services Api, its options and a string key. equals
 * compares all three fields with Objects.equal. The hash is computed once in the constructor from
 * the same three fields, which keeps hashCode consistent with equals so instances can serve as map
 * keys, as ResultCollector uses them.
 */
package app.connect;

public final class ApiKey<O extends com.google.android.gms.common.api.Api.ApiOptions>
{
    private final int hash;
    private final com.google.android.gms.common.api.Api<O> api;
    private final O options;
    private final String key;


    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        // The instanceof check ignores the type parameter, so keys with equal fields are equal
        // whatever O is.
        if (!(object instanceof ApiKey)) {
            return false;
        }
        ApiKey<?> apiKey = (ApiKey<?>) object;
        return com.google.android.gms.common.internal.Objects.equal(this.api, apiKey.api)
                && com.google.android.gms.common.internal.Objects.equal(this.options, apiKey.options)
                && com.google.android.gms.common.internal.Objects.equal(this.key, apiKey.key);
    }

    private ApiKey(com.google.android.gms.common.api.Api<O> api, O options, String key) {
        this.api = api;
        this.options = options;
        this.key = key;
        this.hash = com.google.android.gms.common.internal.Objects.hashCode(api, options, key);
    }

    public static <O extends com.google.android.gms.common.api.Api.ApiOptions> ApiKey<O> of(com.google.android.gms.common.api.Api<O> api, O options, String key) {
        return new ApiKey<O>(api, options, key);
    }


    public final String getApiName() {
        return this.api.zad();
    }


    @Override
    public final int hashCode() {
        return this.hash;
    }
}
