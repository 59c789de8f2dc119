/*
 * A growable byte writer and a separate byte reader over java.nio ByteBuffers, both big-endian by
 * ByteBuffer default. Writes go only to byteBufferContent and reads come only from
 * byteBufferTotal, so written data can be read back only after it is passed to fromBytes.
 */
package com.quavotro.util;

import java.nio.ByteBuffer;

public class Bytes {
    /**
     * Write buffer whose capacity equals the bytes written so far, because each write grows it by
     * exactly its own size; null until the first write.
     */
    protected ByteBuffer byteBufferContent;
    protected ByteBuffer byteBufferTotal;

    public byte readByte() {
        return byteBufferTotal.get();
    }

    public int readInt() {
        return byteBufferTotal.getInt();
    }

    public long readLong() {
        return byteBufferTotal.getLong();
    }

    public float readFloat() {
        return byteBufferTotal.getFloat();
    }

    /**
     * Expects the layout that writeString produces: a 4-byte length, then that many bytes, decoded
     * with the platform default charset.
     */
    public String readString() {
        int strLen = byteBufferTotal.getInt();
        byte[] strData = readBytes(strLen);

        return new String(strData);
    }

    public byte[] readBytes(int len) {
        byte[] buff = new byte[len];
        byteBufferTotal.get(buff);

        return buff;
    }

    public void fromBytes(byte[] array) {
        byteBufferTotal = ByteBuffer.wrap(array);
    }

    public void writeBytes(byte[] array) {
        extendByteBuffer(array.length);
        byteBufferContent.put(array);
    }

    public int getCurrentDataSize() {
        return byteBufferContent.position();
    }

    /**
     * Allocates old capacity plus additionalSize and copies the whole old array, which leaves the
     * position at the old end; for example, writeInt then writeLong gives capacity 12 with the
     * long at offset 4.
     */
    private void extendByteBuffer(int additionalSize) {
        if (byteBufferContent == null) {
            byteBufferContent = ByteBuffer.allocate(additionalSize);

            return;
        }

        byte[] old = byteBufferContent.array();
        byteBufferContent = ByteBuffer.allocate(old.length + additionalSize);
        byteBufferContent.put(old);
    }

    public void writeByte(byte b) {
        extendByteBuffer(Byte.BYTES);
        byteBufferContent.put(b);
    }

    public void writeInt(int n) {
        extendByteBuffer(Integer.BYTES);
        byteBufferContent.putInt(n);
    }

    public void writeLong(long l) {
        extendByteBuffer(Long.BYTES);
        byteBufferContent.putLong(l);
    }

    public void writeFloat(float f) {
        extendByteBuffer(Float.BYTES);
        byteBufferContent.putFloat(f);
    }

    /**
     * The length prefix counts encoded bytes, not characters.
     */
    public void writeString(String str) {
        byte[] strData = str.getBytes();

        extendByteBuffer(Integer.BYTES + strData.length);
        byteBufferContent.putInt(strData.length);
        byteBufferContent.put(strData);
    }

    public ByteBuffer getByteBufferContent() {
        return byteBufferContent;
    }

    public ByteBuffer getByteBufferTotal() {
        return byteBufferTotal;
    }
}
