package com.cylavel.rod;

/** Stand-in for the middleware's serialisable struct base: each struct writes and reads itself. */
public abstract class Serializer {
    public abstract void Serialize(Archive archive);

    public abstract void Deserialize(Archive archive);
}
