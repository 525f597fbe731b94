/*
 * Stand-in for the ASN.1 runtime's object identifier (the runtime is served by no registry).
 */
package com.objsys.asn1j.runtime;

import java.util.Arrays;

public class Asn1ObjectIdentifier {

    public final int[] value;

    public Asn1ObjectIdentifier(int[] value) {
        this.value = value.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Asn1ObjectIdentifier && Arrays.equals(value, ((Asn1ObjectIdentifier) other).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

}
