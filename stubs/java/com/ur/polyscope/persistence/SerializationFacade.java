// Stand-in for the host program (PolyScope): hands out the host's serializers.
package com.ur.polyscope.persistence;

public final class SerializationFacade {
    private SerializationFacade() {
    }

    public static Serialization createMarshaller() {
        return new Serialization();
    }

    public static Serialization createUnmarshaller() {
        return new Serialization();
    }
}
