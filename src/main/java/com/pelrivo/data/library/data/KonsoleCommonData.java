/*
 * Realm-stored copy of a server item: the constructor copies the id, version, sort text, ten ints
 * and ten keys from a KonsoleServerData, and leaves out its JSON payload, which this type has no
 * field for.
 */
package com.pelrivo.data.library.data;

import io.realm.RealmObject;

public class KonsoleCommonData extends RealmObject {

	protected long i;
	protected String s;
	protected Integer i0, i1, i2, i3, i4, i5, i6, i7, i8, i9;
	protected String k0, k1, k2, k3, k4, k5, k6, k7, k8, k9;
	protected long v;

	/**
	 * Realm needs a public no-argument constructor to create managed instances.
	 */
	public KonsoleCommonData() {
	}

	public KonsoleCommonData(KonsoleServerData data) {
		this.i = data.i;
		this.v = data.v;
		this.s = data.s;

		this.i0 = data.i0;
		this.i1 = data.i1;
		this.i2 = data.i2;
		this.i3 = data.i3;
		this.i4 = data.i4;
		this.i5 = data.i5;
		this.i6 = data.i6;
		this.i7 = data.i7;
		this.i8 = data.i8;
		this.i9 = data.i9;

		this.k0 = data.k0;
		this.k1 = data.k1;
		this.k2 = data.k2;
		this.k3 = data.k3;
		this.k4 = data.k4;
		this.k5 = data.k5;
		this.k6 = data.k6;
		this.k7 = data.k7;
		this.k8 = data.k8;
		this.k9 = data.k9;
	}
}
