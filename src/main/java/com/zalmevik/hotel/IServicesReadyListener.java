package com.zalmevik.hotel;

/** Told once every TV manager the SDK uses has connected. */
public interface IServicesReadyListener {
    void allServicesReady();
}
