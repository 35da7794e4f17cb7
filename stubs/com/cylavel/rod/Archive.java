package com.cylavel.rod;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the middleware's byte stream: values are read back in the order they were put,
 * big-endian, strings and int arrays length-prefixed (-1 for null).
 */
public class Archive {
    private byte[] data = new byte[64];
    private int size;
    private int position;

    public void put(byte value) {
        reserve(1);
        data[size++] = value;
    }

    public void put(int value) {
        reserve(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[size++] = (byte) (value >>> shift);
        }
    }

    public void put(String value) {
        if (value == null) {
            put(-1);
            return;
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        put(utf8.length);
        reserve(utf8.length);
        System.arraycopy(utf8, 0, data, size, utf8.length);
        size += utf8.length;
    }

    public void put(int[] values) {
        put(values == null ? -1 : values.length);
        if (values != null) {
            for (int value : values) {
                put(value);
            }
        }
    }

    public byte getByte() {
        take(1);
        return data[position++];
    }

    public int getInt() {
        take(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | data[position++] & 0xff;
        }
        return value;
    }

    public String getString() {
        int length = getInt();
        if (length < 0) {
            return null;
        }
        take(length);
        String value = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }

    public int[] getIntArray() {
        int length = getInt();
        if (length < 0) {
            return null;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = getInt();
        }
        return values;
    }

    private void reserve(int bytes) {
        if (size + bytes > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + bytes));
        }
    }

    private void take(int bytes) {
        if (position + bytes > size) {
            throw new IllegalStateException("archive has no more values");
        }
    }
}
