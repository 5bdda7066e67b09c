/*
 * Immutable lookup key built only through the static factory. The hash is computed once in the
 * constructor from the three final fields, and equals compares the same fields, so equal keys
 * share a hash.
 */
package app.lifecycle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Api.ApiOptions;
import com.google.android.gms.common.internal.Objects;

/**
 * Map key built from an api, its options and a key. Equality and hash use exactly these three fields.
 */
public final class ApiKey {

	private final Api api;
	private final ApiOptions options;

	private final String key;
	private final int hash;

	private ApiKey(Api api,
			ApiOptions options,
			String key) {
		this.api = api;
		this.options = options;
		this.key = key;
		// The hash is computed once here and never goes stale, because every field it covers is
		// final and set in this constructor.
		this.hash = Objects.hashCode(api, options, key);
	}

	public static ApiKey of(Api api, ApiOptions options, String key){
		return new ApiKey(api, options, key);
	}

	public final String getName() {
		return this.api.zad();
	}

	@Override
	public final boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (this == object) {
			return true;
		}
		if (!(object instanceof ApiKey)) {
			return false;
		}

		ApiKey other = (ApiKey) object;
		return Objects.equal(this.api, other.api) && Objects.equal(this.options, other.options)
				&& Objects.equal(this.key, other.key);
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}
}
