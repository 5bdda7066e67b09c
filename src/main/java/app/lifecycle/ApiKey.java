package app.lifecycle;

import api.ClientApi;
import api.ClientApi.ClientCallbacks;

import objects.ObjectUtil;

/**
 * Map key built from client, listener and key. Equality and hash use exactly these three fields.
 */
public final class ApiKey {

	private final ClientApi client;
	private final ClientCallbacks listener;

	private final String key;
	private final int hash;

	private ApiKey(ClientApi client,
			ClientCallbacks listener,
			String key) {
		this.client = client;
		this.listener = listener;
		this.key = key;
		// The hash is computed once; this is consistent because every field is final.
		this.hash = ObjectUtil.hash(client, listener, key);
	}

	public static ApiKey of(ClientApi api, ClientCallbacks listener, String str){
		return new ApiKey(api, listener, str);
	}

	public final String getName() {
		return this.client.getName();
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
		return ObjectUtil.equal(this.client, equals.client) && ObjectUtil.equal(this.listener, equals.listener)
				&& ObjectUtil.equal(this.key, equals.key);
	}

	@Override
	public final int hashCode() {
		return this.hash;
	}
}
