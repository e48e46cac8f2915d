/*
 * Fixed-capacity circular byte queue: write appends after the stored bytes and read consumes from
 * readIndex, both wrapping past the array end. readIndex and size are the only state, and the
 * write position is derived from them. Unread bytes are therefore never overwritten, and each call
 * returns how many bytes actually moved.
 */
package unnamed;

import java.util.Arrays;

public class RingBuffer 
{
    private byte[] buffer;
    private int readIndex = 0;
    private int size = 0;

    public RingBuffer(int size) {
        buffer = new byte[size]; 
    }

    public RingBuffer(byte[] data){
        buffer = data;
    }

    /**
     * Wraps existing data as already holding size bytes starting at readIndex, taken as given.
     */
    public RingBuffer(byte[] data, int readIndex, int size){
        buffer = data;
        this.readIndex = readIndex;
        this.size = size;
    }

    public int write(byte[] input, int offset, int length) {
        int writePosition = (readIndex + size) % buffer.length;
        int frontToWrite = buffer.length - writePosition;
        // Writes are clipped to free space; e.g. capacity 8, readIndex 6, size 1, length 5 writes
        // 1 byte at 7, then 4 at 0..3.
        int toWrite = Math.min(length, buffer.length - size);
        if (toWrite > frontToWrite) {
            System.arraycopy(input, offset, buffer , writePosition, frontToWrite);
            System.arraycopy(input, offset+frontToWrite, buffer, 0, toWrite - frontToWrite);
        } else {
            System.arraycopy(input, offset, buffer , writePosition, toWrite);
        }
        size = size + toWrite;
        return toWrite;
    }

    public int read(byte[] output, int offset, int length) {
        int backToRead = buffer.length - readIndex;
        int toRead = Math.min(length, size);
        if (toRead > backToRead) {
            System.arraycopy(buffer, readIndex, output, offset, backToRead);
            System.arraycopy(buffer, 0, output, offset + backToRead, toRead - backToRead);
        } else {
            System.arraycopy(buffer, readIndex, output, offset, toRead);
        }
        readIndex = (readIndex + toRead) % buffer.length;
        size = size - toRead;
        return toRead;
    }

    public int getSize(){
        return size;
    }

    public int getCapacity() {
        return buffer.length;
    }

    public int getFreeSpace() {
        return buffer.length - size;
    }

    public byte[] getData() {
        return buffer;
    }
    
    public int getReadIndex() {
        return readIndex;
    }

    @Override
    public String toString(){

        return Arrays.toString(buffer) + ", " + readIndex + ", " + size;

    }
    
}
