package app.lifecycle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Api.ApiOptions;
import com.google.android.gms.common.internal.Objects;

/**
 * Map key built from client, listener and key. Equality and hash use exactly these three fields.
 */
public final class ApiKey {

	private final Api client;
	private final ApiOptions listener;

	private final String key;
	private final int hash;

	private ApiKey(Api client,
			ApiOptions listener,
			String key) {
		this.client = client;
		this.listener = listener;
		this.key = key;
		// The hash is computed once; this is consistent because every field is final.
		this.hash = Objects.hashCode(client, listener, key);
	}

	public static ApiKey of(Api api, ApiOptions listener, String str){
		return new ApiKey(api, listener, str);
	}

	public final String getName() {
		return this.client.zad();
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

		ApiKey equals = (ApiKey) object;
		// Only another ApiKey can be equal, and all three fields must match.
		return Objects.equal(this.client, equals.client) && Objects.equal(this.listener, equals.listener)
				&& Objects.equal(this.key, equals.key);
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}
}
